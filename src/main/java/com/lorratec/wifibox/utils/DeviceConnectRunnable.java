/*
 * Runs on a worker thread and waits one second first. It then broadcasts the stop-search action
 * and reads all cached devices. If the list is not empty and its first entry is not null, it
 * stores that uuid and broadcasts an ACTION_MAIN intent with the device's version, uuid, ip, port
 * and msg 6. Otherwise it posts message 0 to LinkPopwindow.handler so the next button comes back.
 */
package com.lorratec.wifibox.utils;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.fragments.MainFragment;

import java.util.List;

// 等待1秒后停止搜索，并连接找到的第一个设备
class DeviceConnectRunnable implements Runnable{
	@Override
	public void run() {
		SystemClock.sleep(1000L);
		// Uses LinkPopwindow.mContext, so LinkPopwindow.show must have run first.
		LinkPopwindow.mContext.sendBroadcast(new Intent("com.jieli.wifibox.pop.stopfinddevices"));
		List<Device> devices = CacheHelper.getInstance(LinkPopwindow.mContext).findDeviceAll();
		for(Device device:devices){
			CacheHelper.getInstance(LinkPopwindow.mContext).addDevice(device);
		}
		
		if(devices != null && devices.size() != 0){
			Device device = devices.get(0);
			if (device==null) {
				Log.e("linkpop", "device is null");
				LinkPopwindow.handler.sendEmptyMessage(0);
			} else {
				Log.e("linkpop", "send connect");
				Intent i = new Intent(Intent.ACTION_MAIN);
				Log.e("tester_devicef", "uuid: "+device.uuid+" ip: "+ device.ip);
				SPUtils.put(LinkPopwindow.mContext, "uuid", device.uuid);//将uuid保存在本地
				MainFragment.uid = device.uuid;
				i.putExtra("version", device.version);
				i.putExtra("uuid", device.uuid);
				i.putExtra("ip", device.ip);
				i.putExtra("port", device.port);
				i.putExtra("msg", 6);
				LinkPopwindow.mContext.sendBroadcast(i);// 连接device
			}
		}else{
			Log.e("linkpop", "devices is null");
			LinkPopwindow.handler.sendEmptyMessage(0);
		}
	}
}
