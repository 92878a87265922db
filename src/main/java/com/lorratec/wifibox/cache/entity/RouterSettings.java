/*
 * Carries a router's SSID and key, copied from the database entity. The no-argument form starts
 * both as empty strings rather than null.
 */
package com.lorratec.wifibox.cache.entity;

public class RouterSettings implements Cloneable{
	
	public String ssid = "";
	public String key = "";
	
	public RouterSettings() {
		super();
	}
	
	public RouterSettings(com.lorratec.wifibox.db.entity.RouterSettings settings) {
		this.ssid = settings.ssid;
		this.key = settings.key;
	}
	
	@Override
	public RouterSettings clone() {
		RouterSettings settings = null;
		try {
			settings = (RouterSettings) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return settings;
	}

}
