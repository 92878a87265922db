/*
 * Stored virtual device credentials keyed by virtualDeviceSsid. The copying constructor takes both
 * fields from the cache object, ORMLite uses the empty one for reads, and VirtualSmallDeviceDao
 * keeps a single such row.
 */
package com.lorratec.wifibox.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class VirtualSmallDevice {
	@DatabaseField(id = true)
	public String virtualDeviceSsid;
	@DatabaseField
	public String virtualDevicePwd;

	public VirtualSmallDevice() {
		super();
	}

	public VirtualSmallDevice(com.lorratec.wifibox.cache.entity.VirtualSmallDevice v) {
		super();
		this.virtualDeviceSsid = v.virtualDeviceSsid;
		this.virtualDevicePwd = v.virtualDevicePwd;
	}

}
