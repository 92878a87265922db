package com.jieli.kay.devwidectrl.deviceInfo;

import jieli.kay.devwlanctrl.wlanDeviceInfo.DeviceKeyInfo;

/**
 * The key-exchange result of a device reached through the cloud server; same content as the LAN
 * DeviceKeyInfo, kept as its own type so that the UI can tell the two paths apart.
 */
public class NetDeviceKeyInfo extends DeviceKeyInfo {
}
