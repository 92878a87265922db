/*
 * One table row pairing a device id with its connection state. ORMLite uses the empty constructor
 * when reading, and the other constructor copies both fields from the cache-side result.
 */
package com.lorratec.wifibox.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class DeviceConStateResult {
	@DatabaseField(id = true)
	public String deviceId;
	@DatabaseField
	public int connState;

	public DeviceConStateResult() {
		super();
	}

	public DeviceConStateResult(com.lorratec.wifibox.cache.entity.DeviceConStateResult d) {
		super();
		this.deviceId = d.deviceId;
		this.connState = d.connState;
	}

}
