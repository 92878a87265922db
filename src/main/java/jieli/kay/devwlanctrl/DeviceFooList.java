/*
 * Keeps the list of DeviceFoo objects plus a separately set current one, and mirrors list changes
 * into the WlanHeartBeatMonitor: each add passes it the whole list, and each single removal passes
 * it the removed device.
 */
package jieli.kay.devwlanctrl;

import java.util.ArrayList;
import java.util.List;

import jieli.kay.devwlanctrl.heartBeat.WlanHeartBeatMonitor;

public class DeviceFooList {
	private DeviceFoo devicefoo;
	private List<DeviceFoo> mDevFooList = new ArrayList<DeviceFoo>();
	private WlanHeartBeatMonitor mHeartBeatMonitor ;

	public DeviceFooList(WlanHeartBeatMonitor heartMonitor) {
		this.mHeartBeatMonitor = heartMonitor;
	}

	/*
	 * Set Device
	 */
	public void setDeviceFoo(DeviceFoo devfoo) {

		this.devicefoo = devfoo;
	}

	/*
	 * Get Device
	 */
	public DeviceFoo getDeviceFoo() {
		return devicefoo;
	}

	public List<DeviceFoo> deviceFoosList() {

		return mDevFooList;
	}

	public void removeDevFoo(DeviceFoo devfoo) {
		mDevFooList.remove(devfoo);
		mHeartBeatMonitor.removeDevice(devfoo);
	}

	public void addDevFoo(DeviceFoo devfoo) {
		mDevFooList.add(devfoo);
		mHeartBeatMonitor.setDevList(mDevFooList);
	}

	public void removeDevFooList(List<DeviceFoo> deviceFoosList) {
		mDevFooList.removeAll(deviceFoosList);
		// Bulk removal leaves the monitor untouched; it wakes one thread waiting on the list, and
		// notify requires holding the list's lock.
		synchronized (mDevFooList) {
			mDevFooList.notify();
		}
	}
}
