/*
 * Stores one router settings record. save deletes every row and then writes the given one. find
 * returns the first row, or null when none exists or the query throws.
 */
package com.lorratec.wifibox.db.dao;

import android.content.Context;

import com.lorratec.wifibox.db.DatabaseDao;
import com.lorratec.wifibox.db.entity.RouterSettings;

import java.sql.SQLException;

public class RouterSettingsDao extends DatabaseDao<RouterSettings, String> {

	public RouterSettingsDao(Context context) {
		super(context);
	}

	public RouterSettings find() {
		RouterSettings r = null;
		try {
			r = dao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return r;
	}

	public void save(RouterSettings r) {
		try {
			dao.deleteBuilder().delete();
			dao.createOrUpdate(r);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
