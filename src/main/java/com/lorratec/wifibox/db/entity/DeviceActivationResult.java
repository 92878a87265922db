/*
 * One table row pairing a device id with its activation state. ORMLite uses the no-argument
 * constructor to build rows on reads, and the other constructor copies both fields from the
 * cache-side result.
 */
package com.lorratec.wifibox.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class DeviceActivationResult {
	@DatabaseField(id = true)
	public String deviceId;
	@DatabaseField
	public int activationState;

	public DeviceActivationResult() {
		super();
	}

	public DeviceActivationResult(com.lorratec.wifibox.cache.entity.DeviceActivationResult d) {
		super();
		this.deviceId = d.deviceId;
		this.activationState = d.activationState;
	}

}
