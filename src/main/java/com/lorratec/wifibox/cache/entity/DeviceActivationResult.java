/*
 * Pairs a deviceId with its activation state. The second constructor copies both from the database
 * entity of the same name, and clone gives a separate copy, since the fields are a String and an
 * int.
 */
package com.lorratec.wifibox.cache.entity;

public class DeviceActivationResult implements Cloneable{
	
	public String deviceId = "";
	public int activationState;
	
	public DeviceActivationResult() {
		super();
	}
	
	public DeviceActivationResult(com.lorratec.wifibox.db.entity.DeviceActivationResult deviceActivationResult) {
		this.deviceId = deviceActivationResult.deviceId;
		this.activationState = deviceActivationResult.activationState;
	}
	
	@Override
	public DeviceActivationResult clone() {
		DeviceActivationResult deviceActivationResult = null;
		try {
			deviceActivationResult = (DeviceActivationResult) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return deviceActivationResult;
	}

}
