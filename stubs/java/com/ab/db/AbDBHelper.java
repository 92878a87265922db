// Stand-in for AndBase's com.ab.db.AbDBHelper (not served by any registry): the app's media-list database.
package com.ab.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local database that holds the MUSIC table. The callers name no database, so the name
 * here is this stand-in's choice. The callers also create MUSIC themselves ("create table if not
 * exists" with the same columns); onCreate makes it too, so screens that only insert or query find it.
 */
public class AbDBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "wifibox_media.db";
	private static final int DB_VERSION = 1;

	public AbDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists MUSIC(_id INTEGER primary key autoincrement,name varchar(20),ext varchar(11),"
				+ "raw varchar(11),_index varchar(11),type integer,format integer,father integer,sclust integer,time double)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
