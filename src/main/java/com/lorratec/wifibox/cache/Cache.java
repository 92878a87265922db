/*
 * Declares the operations of the app's shared cache: loading and saving it with an Android
 * Context, reading and updating devices by id or uuid, the virtual small device, router settings,
 * user, version data, and radio entries listed in full or by category. Single-device updates each
 * take an id and one new field value.
 */
package com.lorratec.wifibox.cache;

import android.content.Context;

import com.jieli.kay.devwidectrl.deviceInfo.NetDevice;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.cache.entity.RadioCache;
import com.lorratec.wifibox.cache.entity.RouterSettings;
import com.lorratec.wifibox.cache.entity.User;
import com.lorratec.wifibox.cache.entity.VirtualSmallDevice;

import java.util.List;
import java.util.Map;

import jieli.kay.devwlanctrl.wlanDeviceInfo.WlanDevice;

public interface Cache {
    /**
     * Fills the cache from storage; CacheHelper calls it once, when it first creates the instance.
     */
    void onLoad(Context context);

    void onSave(Context context);

    List<Device> findDeviceAll();

    void addDevice(Device device);

    void deleteDevice(String deviceId);

    VirtualSmallDevice findVirtualSmallDevice();

    void updateVirtualSmallDevice(VirtualSmallDevice v);

    void updateRouterSettings(RouterSettings s);

    RouterSettings findRouterSettings();

    /**
     * The int is passed through as the net type of each newly created Device in the CacheHelper
     * implementation.
     */
    void updateDevices(Context context, List<WlanDevice> d, int i);

    void updateNetDevices(Context context, List<NetDevice> d, int i);

    void updateUuid(String deviceId, String uuid);

    void updateKey(String deviceId, String key);

    Map<String, Device> getDevicesMemory();

    Device findDeviceByUuid(String uuid);

    void updateActivationState(String deviceId, int a);

    void updateConnState(String deviceId, int a);

    void updateBuf(String deviceId, byte a);

    void updateDeviceName(String deviceId, String deviceName);

    User findUser();

    void updateNetType(String deviceId, int t);

    Device findDevice();

    void clearDevices();

    int findVersionCode();

    String findVersionName();

    void addRadio(RadioCache radio);

    List<RadioCache> findAllRadio();

    Map<String, RadioCache> getRadioCache();

    List<RadioCache> getRadioCache(String category);
}
