/*
 * Opens the app's ORMLite SQLite database and manages its schema for seven entities: devices,
 * virtual small devices, router settings, user, radio, activation results and connection-state
 * results. Android calls onCreate when the file is first created and onUpgrade when the stored
 * version is older than DATABASE_VERSION. onUpgrade drops all seven tables and then calls
 * onCreate, so an upgrade rebuilds the schema from the entity classes and discards every stored
 * row.
 */
package com.lorratec.wifibox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lorratec.wifibox.db.entity.Device;
import com.lorratec.wifibox.db.entity.DeviceActivationResult;
import com.lorratec.wifibox.db.entity.DeviceConStateResult;
import com.lorratec.wifibox.db.entity.Radio;
import com.lorratec.wifibox.db.entity.RouterSettings;
import com.lorratec.wifibox.db.entity.User;
import com.lorratec.wifibox.db.entity.VirtualSmallDevice;

import java.sql.SQLException;

/**
 * 数据库帮助类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// 数据库名称
	private static final String DATABASE_NAME = "jl_smarthome_box.db";

	// 数据库版本号
	private static final int DATABASE_VERSION = 257;

	/**
	 * The null argument selects the default cursor factory.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Device.class);
			TableUtils.createTable(connectionSource, VirtualSmallDevice.class);
			TableUtils.createTable(connectionSource, RouterSettings.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Radio.class);
			TableUtils.createTable(connectionSource, DeviceActivationResult.class);
			TableUtils.createTable(connectionSource, DeviceConStateResult.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Passing true ignores errors, so a table missing from an older schema does not stop
			// the remaining drops.
			TableUtils.dropTable(connectionSource, Device.class, true);
			TableUtils.dropTable(connectionSource, VirtualSmallDevice.class, true);
			TableUtils.dropTable(connectionSource, RouterSettings.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, Radio.class, true);
			TableUtils.dropTable(connectionSource, DeviceActivationResult.class, true);
			TableUtils.dropTable(connectionSource, DeviceConStateResult.class, true);
			// This recreates tables from the same list as onCreate. A new entity must be added
			// both here and in onCreate, or an upgrade will not drop its old table.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
