/*
 * Stores the SSID and password of a virtual small device, copied from its database entity. Both
 * fields default to empty strings, and clone returns a separate copy.
 */
package com.lorratec.wifibox.cache.entity;

public class VirtualSmallDevice implements Cloneable{
	
	public String virtualDeviceSsid = "";
	public String virtualDevicePwd = "";
	
	public VirtualSmallDevice() {
		super();
	}
	
	public VirtualSmallDevice(com.lorratec.wifibox.db.entity.VirtualSmallDevice virtualSmallDevice) {
		this.virtualDeviceSsid = virtualSmallDevice.virtualDeviceSsid;
		this.virtualDevicePwd = virtualSmallDevice.virtualDevicePwd;
	}
	
	@Override
	public VirtualSmallDevice clone() {
		VirtualSmallDevice virtualSmallDevice = null;
		try {
			virtualSmallDevice = (VirtualSmallDevice) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return virtualSmallDevice;
	}

}
