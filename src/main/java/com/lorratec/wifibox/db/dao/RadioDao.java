/*
 * Mirrors the radio table in the shared RadioCache map from CacheHelper. load rebuilds the map
 * from every stored row, keyed by url. save empties the table and rewrites it from the map in one
 * transaction, so after a successful save the table holds exactly the cached stations. Both
 * methods hold the map's lock while copying.
 */
package com.lorratec.wifibox.db.dao;

import android.content.Context;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.cache.entity.RadioCache;
import com.lorratec.wifibox.db.DatabaseDao;
import com.lorratec.wifibox.db.entity.Radio;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RadioDao extends DatabaseDao<Radio, String> {

	private Context context;

	public RadioDao(Context context) {
		super(context);
		this.context = context;
	}

	public void load() {
		try {
			QueryBuilder<Radio, String> builder = dao.queryBuilder();
			List<Radio> radios = builder.query();

			Map<String, RadioCache> cacheRadio = CacheHelper.getInstance(
					context).getRadioCache();

			synchronized (cacheRadio) {
				cacheRadio.clear();

				for (Radio radio : radios) {
					RadioCache r = new RadioCache();
					r._id = radio._id;
					r.category = radio.category;
					r.info = radio.info;
					r.name = radio.name;
					r.url = radio.url;

					// Keyed by url rather than _id, so two rows with the same url leave only the
					// later one in the map, and the next save drops the other.
					cacheRadio.put(r.url, r);

				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void save() {
		AndroidDatabaseConnection ac = null;
		try {
			ac = new AndroidDatabaseConnection(
					databaseHelper.getWritableDatabase(), true);
			dao.setAutoCommit(ac, false);
			// The delete runs inside the same transaction as the inserts, so a failure partway
			// through rolls back to the old table instead of leaving it empty.
			DeleteBuilder<Radio, String> delete = dao.deleteBuilder();
			delete.delete();
			Map<String, RadioCache> radios = CacheHelper.getInstance(context)
					.getRadioCache();
			synchronized (radios) {
				Set<String> keys = radios.keySet();
				for (String key : keys) {
					RadioCache radio = radios.get(key);
					Radio r = new Radio();
					r._id = radio._id;
					r.category = radio.category;
					r.info = radio.info;
					r.name = radio.name;
					r.url = radio.url;
					// Rows match by _id, so two cached entries sharing an _id end up as one row
					// holding the values written last.
					dao.createOrUpdate(r);
				}
			}

			dao.commit(ac);
			dao.setAutoCommit(ac, true);
		} catch (SQLException e) {
			e.printStackTrace();
			if (ac != null) {
				try {
					dao.rollBack(ac);
					dao.setAutoCommit(ac, true);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
