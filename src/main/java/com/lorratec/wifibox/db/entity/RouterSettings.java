/*
 * Router settings row whose id column is key, not ssid. The copying constructor takes both fields
 * from the cache object, and ORMLite uses the no-argument one to create instances when reading.
 */
package com.lorratec.wifibox.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class RouterSettings {
	@DatabaseField
	public String ssid;
	@DatabaseField(id = true)
	public String key;

	public RouterSettings() {
		super();
	}

	public RouterSettings(com.lorratec.wifibox.cache.entity.RouterSettings r) {
		super();
		this.ssid = r.ssid;
		this.key = r.key;
	}

}
