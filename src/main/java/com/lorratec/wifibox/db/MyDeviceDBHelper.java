/*
 * Keeps a separate plain SQLite file of WLAN devices per login name, independent of the ORMLite
 * database. onCreate builds the wlan_devices table with an autoincrement id and one column per
 * constant. insert adds a row only when no row already has the same username and uuid, then reruns
 * query to log that user's rows. query reads every row for a name back into cache Device objects.
 * Callers pass in the SQLiteDatabase and keep ownership of it.
 */
package com.lorratec.wifibox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorratec.wifibox.cache.entity.Device;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceDBHelper extends SQLiteOpenHelper {

	/**
	 * onCreate, insert and query share these column names. onCreate runs only for a new database
	 * file, so renaming a column leaves existing files on the old schema.
	 */
	public static final String USERNAME = "username";
	public static final String PWD = "pwd";
	public static final String DEVNAME = "devname";
	public static final String UUID = "uuid";
	public static final String DEVVERSION = "version";
	public static final String IP = "ip";
	public static final String PORT = "port";
	public static final String CLASSNUM = "classnum";
	public static final String CMD = "cmd";
	public static final String KEY = "key";
	public static final String FTPPWD = "ftppwd";
	public String TABLE_NAME = "wlan_devices";
	public static final int VERSION = 1;
	public static final String DATABASE_NAME = "wlan_devices.db";

	public MyDeviceDBHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists " + TABLE_NAME + "(id INTEGER primary key autoincrement," + DEVNAME
				+ " varchar(20)," + KEY + " varchar(20)," + USERNAME + " varchar(20)," + PWD + " varchar(20)," + FTPPWD + " varchar(20)," + UUID
				+ " varchar(48)," + IP + " varchar(16)," + DEVVERSION + " integer," + PORT + " integer," + CLASSNUM
				+ " integer," + CMD + " integer);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This only logs, so raising VERSION leaves the existing table and its rows as they are.
		Log.v("MyDeviceDBHelper", "onUpgrade");
	}

	public void insert(SQLiteDatabase db, String devname, String username, String key, String pwd,String ftppwd, String uuid, int version,
			String ip, int port, int classnum, int cmd) {
		String sql = "select * from wlan_devices where username = ? and uuid = ?";
		// String.valueOf binds a null username or uuid as the text "null", so rows whose column is
		// SQL NULL are not matched.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(username), String.valueOf(uuid) });
		// A null cursor, or one with no first row, means the username/uuid pair is new. An
		// existing pair is left unchanged, so a changed ip or port is not written.
		if (cursor == null || !cursor.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put(DEVNAME, devname);
			cv.put(USERNAME, username);
			cv.put(PWD, pwd);
			cv.put(UUID, uuid);
			cv.put(KEY, key);
			cv.put(DEVVERSION, version);
			cv.put(IP, ip);
			cv.put(PORT, port);
			cv.put(CLASSNUM, classnum);
			cv.put(CMD, cmd);
			cv.put(FTPPWD, ftppwd);

			db.insert(TABLE_NAME, null, cv);
			Log.e("deviceDBHelper", "[insert--->" + username + "--" + devname + "--" + uuid + "--"
					+ version + "--" + ip + "--" + port + "--" + classnum + "]");

			// The returned list is discarded; this call only logs the user's rows.
			query(db, username);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	public List<Device> query(SQLiteDatabase db, String name) {
		List<Device> devices = new ArrayList<Device>();
		String sql = "select * from wlan_devices where username = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name) });
		// When no rows match, the result is an empty list, not null.
		while (cursor.moveToNext()) {
			Device device = new Device();
			String devname = cursor.getString(cursor.getColumnIndex(DEVNAME));
			String username = cursor.getString(cursor.getColumnIndex(USERNAME));
			String pwd = cursor.getString(cursor.getColumnIndex(PWD));
			String uuid = cursor.getString(cursor.getColumnIndex(UUID));
			int version = cursor.getInt(cursor.getColumnIndex(DEVVERSION));
			String ip = cursor.getString(cursor.getColumnIndex(IP));
			int port = cursor.getInt(cursor.getColumnIndex(PORT));
			int classnum = cursor.getInt(cursor.getColumnIndex(CLASSNUM));
			int cmd = cursor.getInt(cursor.getColumnIndex(CMD));
			String key = cursor.getString(cursor.getColumnIndex(KEY));
			device.deviceName = devname;
			// The classnum column maps to u_tag and username maps to loginName. Fields the table
			// does not store, such as connState, keep their Device defaults.
			device.u_tag = classnum;
			device.ip = ip;
			device.uuid = uuid;
			device.port = port;
			device.version = version;
			device.cmd = cmd;
			device.loginName = username;
			device.key = key;
			devices.add(device);
			Log.e("deviceDBHelper", "[query--->" + username + "--" + devname + "--" + uuid + "--" + version
					+ "--" + ip + "--" + port + "--" + classnum + "]");
		}
		if (cursor != null) {
			cursor.close();
		}
		return devices;
	}
}
