/*
 * Keeps one activation result in its table. save clears the table and then writes the given row.
 * find returns the first stored row, or null when the table is empty or the query throws.
 */
package com.lorratec.wifibox.db.dao;

import android.content.Context;

import com.lorratec.wifibox.db.DatabaseDao;
import com.lorratec.wifibox.db.entity.DeviceActivationResult;

import java.sql.SQLException;

public class DeviceActivationDao extends DatabaseDao<DeviceActivationResult, String> {

	public DeviceActivationDao(Context context) {
		super(context);
	}

	public DeviceActivationResult find() {
		DeviceActivationResult r = null;
		try {
			r = dao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return r;
	}

	public void save(DeviceActivationResult d) {
		try {
			// The delete and the write run as separate statements with no transaction, so if the
			// write throws after the delete, the table is left empty.
			dao.deleteBuilder().delete();
			dao.createOrUpdate(d);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
