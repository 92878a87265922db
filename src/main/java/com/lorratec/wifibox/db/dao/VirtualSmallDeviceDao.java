/*
 * Keeps one virtual device record. save clears the table before writing the given row, and find
 * returns the first row, or null when the table is empty or the query throws.
 */
package com.lorratec.wifibox.db.dao;

import android.content.Context;

import com.lorratec.wifibox.db.DatabaseDao;
import com.lorratec.wifibox.db.entity.VirtualSmallDevice;

import java.sql.SQLException;

public class VirtualSmallDeviceDao extends
		DatabaseDao<VirtualSmallDevice, String> {

	public VirtualSmallDeviceDao(Context context) {
		super(context);
	}

	public VirtualSmallDevice find() {
		VirtualSmallDevice r = null;
		try {
			r = dao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return r;
	}

	public void save(VirtualSmallDevice r) {
		try {
			dao.deleteBuilder().delete();
			dao.createOrUpdate(r);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
