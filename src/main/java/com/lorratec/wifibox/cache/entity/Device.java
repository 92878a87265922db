/*
 * Holds the in-memory record of one discovered box, built from either a WLAN or a net discovery
 * result. Both constructors store the UUID as deviceId and then call the matching update. Each
 * update copies address, version, name and buffer fields from the discovery object and carries
 * connState and activationState over from the entry CacheHelper already holds for the same UUID.
 * clone copies every field; all fields are primitives or Strings, so the copy shares no mutable
 * state with the original.
 */
package com.lorratec.wifibox.cache.entity;

import android.content.Context;

import com.jieli.kay.devwidectrl.deviceInfo.NetDevice;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.utils.Utils;

import jieli.kay.devwlanctrl.wlanDeviceInfo.WlanDevice;

public class Device implements Cloneable{
	public int version;
	public int port;
	public String ip;
	public String deviceId;
	public String uuid;
	public String uuid32;
	public int u_tag;
	public String deviceName;
	/**
	 * -1 means no state is known yet. update overwrites it only when CacheHelper already has a
	 * record for this UUID, so a rediscovered device keeps its earlier state.
	 */
	public int connState = -1;
	public int activationState = -1;
	public int cmd = 0;
	public byte buf = 0;
	public int netType = 1;
	public String key;
	public boolean apSp ;//是否是直连设备

	public String classBuf;
	public String numBuf;

	public String loginName;
	public String loginFtpPwd;

	public Device() {
		super();
	}

	public Device(Context context, NetDevice netDevice, int type) {
		this.deviceId = netDevice.getDeviceUuid();
		update(context, netDevice, type);
	}

	public Device(Context context, WlanDevice wlanDevice, int type) {
		this.deviceId = wlanDevice.getDeviceUuid();
		update(context, wlanDevice, type);
	}

	public void update(Context context, WlanDevice wlanDevice, int type) {
		version = wlanDevice.getDeviceVersion();
		port = wlanDevice.getDevicePort();
		ip = wlanDevice.getDeviceIp();
		uuid = wlanDevice.getDeviceUuid();
		// uuid and uuid32 both receive the same getDeviceUuid value. deviceId is set only by the
		// constructors and is not refreshed here.
		uuid32 = wlanDevice.getDeviceUuid();
		u_tag = wlanDevice.getDeviceType();
		deviceName = wlanDevice.getDeviceName();
		deviceName = Utils.interceptChar0Before(deviceName);
		// The state comes from the record CacheHelper already holds. With no cached match, both
		// states keep their current values, which is -1 for a freshly constructed device.
		if (CacheHelper.getInstance(context).findDeviceByUuid(uuid) != null) {
			connState = CacheHelper.getInstance(context).findDeviceByUuid(uuid).connState;
		}
		if (CacheHelper.getInstance(context).findDeviceByUuid(uuid) != null) {
			activationState = CacheHelper.getInstance(context).findDeviceByUuid(uuid).activationState;
		}
		classBuf = wlanDevice.getDeviceClassBuf();
		numBuf = wlanDevice.getDeviceNumBuf();
		netType = type;
		apSp = wlanDevice.getModeApSp();
	}
	
	public void update(Context context, NetDevice netDevice, int type) {
		version = netDevice.getDeviceVersion();
		port = netDevice.getDevicePort();
		ip = netDevice.getDeviceIp();
		uuid = netDevice.getDeviceUuid();
		uuid32 = netDevice.getDeviceUuid();
		u_tag = netDevice.getDeviceType();
		deviceName = netDevice.getDeviceName();
		// Only this net path sets key. The WLAN path leaves key untouched, and this path stores
		// the name without passing it through Utils.interceptChar0Before.
		key = netDevice.getDeviceKey();
		if (CacheHelper.getInstance(context).findDeviceByUuid(uuid) != null) {
			connState = CacheHelper.getInstance(context).findDeviceByUuid(uuid).connState;
		}
		if (CacheHelper.getInstance(context).findDeviceByUuid(uuid) != null) {
			activationState = CacheHelper.getInstance(context).findDeviceByUuid(uuid).activationState;
		}
		classBuf = netDevice.getClassBuf();
		numBuf = netDevice.getNumbuf();
		netType = type;
		apSp = netDevice.getModeApSp();
	}

	@Override
	public Device clone() {
		Device device = null;
		try {
			device = (Device) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return device;
	}

}
