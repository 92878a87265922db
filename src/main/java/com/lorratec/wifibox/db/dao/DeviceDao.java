/*
 * Moves device records between the database table and the shared in-memory device map held by
 * CacheHelper. load replaces the map's contents with every stored row, keyed by deviceId. save
 * writes every map entry back inside one transaction. Both methods hold the map's lock while
 * copying, so other code that locks the same map never sees it half rebuilt and cannot change it
 * mid-write.
 */
package com.lorratec.wifibox.db.dao;

import android.content.Context;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.db.DatabaseDao;
import com.lorratec.wifibox.db.entity.Device;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceDao extends DatabaseDao<Device, String> {

	/**
	 * Kept so that each call can look up the CacheHelper singleton through it.
	 */
	private Context context;

	public DeviceDao(Context context) {
		super(context);
		this.context = context;
	}

	public void load() {
		try {
			QueryBuilder<Device, String> builder = dao.queryBuilder();
			List<Device> devices = builder.query();
			Map<String, com.lorratec.wifibox.cache.entity.Device> mDevices = CacheHelper
					.getInstance(context).getDevicesMemory();
			synchronized (mDevices) {
				mDevices.clear();
				for (Device d : devices) {
					com.lorratec.wifibox.cache.entity.Device devs = new com.lorratec.wifibox.cache.entity.Device();
					devs.deviceId = d.deviceId;
					devs.version = d.version;
					devs.port = d.port;
					devs.ip = d.ip;
					devs.uuid = d.uuid;
					devs.uuid32 = d.uuid32;
					devs.connState = d.conn_state;
					devs.netType = d.net_type;
					devs.activationState = d.activation_state;
					devs.classBuf = d.classBuf;
					devs.numBuf = d.numBuf;
					devs.buf = d.buf;
					devs.key = d.key;
					devs.deviceName = d.deviceName;
					devs.u_tag = d.u_tag;
					// deviceId is the table's id column, so each stored row lands under its own
					// map key.
					mDevices.put(devs.deviceId, devs);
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
			// Auto-commit is turned off so that every row written in the loop is committed at once
			// by commit(ac). If an SQLException is thrown, the transaction is rolled back and
			// auto-commit is restored.
			dao.setAutoCommit(ac, false);

			Map<String, com.lorratec.wifibox.cache.entity.Device> devices = CacheHelper
					.getInstance(context).getDevicesMemory();

			synchronized (devices) {
				Set<String> keys = devices.keySet();
				for (String key : keys) {
					com.lorratec.wifibox.cache.entity.Device devs = devices.get(key);
					Device d = new Device();
					d.deviceId = devs.deviceId;
					d.version = devs.version;
					d.port = devs.port;
					d.ip = devs.ip;
					d.conn_state = devs.connState;
					d.net_type = devs.netType;
					d.activation_state = devs.activationState;
					d.classBuf = devs.classBuf;
					d.numBuf = devs.numBuf;
					d.buf = devs.buf;
					d.uuid = devs.uuid;
					d.uuid32 = devs.uuid32;
					d.key = devs.key;
					d.deviceName = devs.deviceName;
					d.u_tag = devs.u_tag;
					// This inserts only devices whose id is not stored yet. An existing row keeps
					// its old column values unless the check below forces an update.
					dao.createIfNotExists(d);

					// An existing row is overwritten only when the cached device has no key, or
					// has an activation or connection state of -1. For example, a stored device
					// whose cached copy has a key and conn_state 1 keeps its old database values.
					// save never deletes, so rows for ids absent from the map stay in the table.
					if (d.key == null || d.activation_state == -1
							|| d.conn_state == -1)
						dao.createOrUpdate(d);
				}
			}

			// The inserts and updates from the loop become visible together here; auto-commit is
			// then switched back on for later users of the connection.
			dao.commit(ac);
			dao.setAutoCommit(ac, true);
		} catch (SQLException e) {
			e.printStackTrace();
			if (ac != null) {
				try {
					dao.rollBack(ac);
					dao.setAutoCommit(ac, true);
				} catch (SQLException e2) {
					e2.printStackTrace();
				}
			}
		}
	}
}
