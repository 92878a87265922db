package com.lorratec.wifibox.db.dao;

import android.content.Context;

import com.lorratec.wifibox.db.DatabaseDao;
import com.lorratec.wifibox.db.entity.DeviceConStateResult;

import java.sql.SQLException;

public class DeviceResultDao extends DatabaseDao<DeviceConStateResult, String> {

	public DeviceResultDao(Context context) {
		super(context);
	}

	/**
	 * Returns the first row, or null if the table is empty or the query fails.
	 */
	public DeviceConStateResult find() {
		DeviceConStateResult d = null;
		try {
			d = dao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return d;
	}

	/**
	 * Keeps the table to a single row: existing rows are deleted before d is written. If the write
	 * fails, the table stays empty.
	 */
	public void save(DeviceConStateResult d) {
		try {
			dao.deleteBuilder().delete();
			dao.createOrUpdate(d);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
