/*
 * Callback the heartbeat monitor calls when sending a device's heartbeat package fails.
 */
package jieli.kay.devwlanctrl.heartBeat;

import jieli.kay.devwlanctrl.DeviceFoo;

public interface HeartBeatCallbackListener {

	void onWlanDeviceHeartBeatStop(DeviceFoo device);
}
