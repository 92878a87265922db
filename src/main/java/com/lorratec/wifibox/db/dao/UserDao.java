/*
 * Copies the Wi-Fi user record between the user table and the user object held by CacheHelper.
 * load fills only the ssid, password and type of the cached user from the first stored row, and
 * leaves that user unchanged when the table is empty. save writes the same three fields back.
 */
package com.lorratec.wifibox.db.dao;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.db.DatabaseDao;
import com.lorratec.wifibox.db.entity.User;

import java.sql.SQLException;

public class UserDao extends DatabaseDao<User, String> {

	private Context context;

	public UserDao(Context context) {
		super(context);
		this.context = context;
	}

	public void load() {
		QueryBuilder<User, String> builder = dao.queryBuilder();
		try {
			User user = builder.queryForFirst();
			if (user == null)
				return;
			com.lorratec.wifibox.cache.entity.User u = CacheHelper
					.getInstance(context).findUser();
			u.ssid = user.ssid;
			u.ssidPwd = user.ssidpwd;
			u.type = user.type;

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void save() {
		User u = new User();
		com.lorratec.wifibox.cache.entity.User user = CacheHelper.getInstance(
				context).findUser();
		u.ssid = user.ssid;
		u.ssidpwd = user.ssidPwd;
		u.type = user.type;
		try {
			// ssid is the id column, so saving a different ssid adds a second row instead of
			// replacing the first. load then reads whichever row the database returns first.
			dao.createOrUpdate(u);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
