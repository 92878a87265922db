// Stand-in for AndBase's com.ab.db.AbDBDao (not served by any registry): cursor helpers the app calls.
package com.ab.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AbDBDao {

	/** Closes whichever of the two is given and still open; either may be null. */
	public void closeDB(Cursor cursor, SQLiteDatabase db) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public int getIntColumnValue(String column, Cursor cursor) {
		return cursor.getInt(cursor.getColumnIndex(column));
	}

	public String getStringColumnValue(String column, Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(column));
	}
}
