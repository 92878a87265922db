/*
 * Pairs a deviceId with its connection state, filled from the database entity of the same name.
 * deviceId starts as an empty string rather than null, and clone gives an independent copy.
 */
package com.lorratec.wifibox.cache.entity;

public class DeviceConStateResult implements Cloneable{
	
	public String deviceId = "";
	public int connState;
	
	public DeviceConStateResult() {
		super();
	}
	
	public DeviceConStateResult(com.lorratec.wifibox.db.entity.DeviceConStateResult deviceConStateResult) {
		this.deviceId = deviceConStateResult.deviceId;
		this.connState = deviceConStateResult.connState;
	}
	
	@Override
	public DeviceConStateResult clone() {
		DeviceConStateResult deviceConStateResult = null;
		try {
			deviceConStateResult = (DeviceConStateResult) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return deviceConStateResult;
	}

}
