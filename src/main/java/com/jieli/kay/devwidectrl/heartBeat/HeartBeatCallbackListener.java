/*
 * Callback through which the heartbeat monitor reports a device that stopped answering.
 */
package com.jieli.kay.devwidectrl.heartBeat;

import com.jieli.kay.devwidectrl.WideDevice;

public interface HeartBeatCallbackListener {
	/***
	 * 心跳包接收不到时的回调
	 * @param stopDevice
	 */
	void onNetDeviceHeartBeatStop(WideDevice stopDevice);
}
