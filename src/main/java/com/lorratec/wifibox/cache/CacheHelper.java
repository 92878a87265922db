/*
 * Holds one process-wide in-memory cache of devices, radio entries, the user and four
 * single-record entities, created lazily by getInstance and filled from the database DAOs by
 * onLoad. onSave writes the data back through the same DAOs, saving each single-record entity only
 * when its identifying string is non-empty. Several readers return clones, while getDevicesMemory,
 * getRadioCache, findDeviceByUuid and findUser hand out live objects whose changes reach the cache
 * directly. The synchronized methods and findDeviceAll share the instance's lock; findAllRadio
 * locks the radio map, and the remaining methods take no lock.
 */
package com.lorratec.wifibox.cache;

import android.content.Context;

import com.jieli.kay.devwidectrl.deviceInfo.NetDevice;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.cache.entity.DeviceActivationResult;
import com.lorratec.wifibox.cache.entity.DeviceConStateResult;
import com.lorratec.wifibox.cache.entity.RadioCache;
import com.lorratec.wifibox.cache.entity.RouterSettings;
import com.lorratec.wifibox.cache.entity.User;
import com.lorratec.wifibox.cache.entity.VirtualSmallDevice;
import com.lorratec.wifibox.db.dao.DeviceActivationDao;
import com.lorratec.wifibox.db.dao.DeviceDao;
import com.lorratec.wifibox.db.dao.DeviceResultDao;
import com.lorratec.wifibox.db.dao.RadioDao;
import com.lorratec.wifibox.db.dao.RouterSettingsDao;
import com.lorratec.wifibox.db.dao.UserDao;
import com.lorratec.wifibox.db.dao.VirtualSmallDeviceDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jieli.kay.devwlanctrl.wlanDeviceInfo.WlanDevice;

public class CacheHelper {
    /**
     * Stays null until the first getInstance call; nothing in this class sets it back to null.
     */
    private static Cache instance;

    /**
     * Creates and loads the cache under the class lock, so concurrent first calls build it once;
     * only the first call's Context reaches onLoad, and later calls ignore their argument.
     */
    public static synchronized Cache getInstance(Context context) {
        if (instance == null) {
            instance = new CacheImpl();
            instance.onLoad(context);
        }
        return instance;
    }

    private static class CacheImpl implements Cache {
        /**
         * Assigned by onLoad; onSave builds its own DeviceDao rather than using this field.
         */
        private DeviceDao deviceDao;
        private User user;
        private RouterSettings routerSettings;
        private VirtualSmallDevice virtualSmallDevice;
        private DeviceConStateResult connStateResult;
        private DeviceActivationResult dActivation;
        /**
         * Replaced with a new empty map at each onLoad.
         */
        private Map<String, Device> deviceMap;
        private int versionCode;
        private String versionName;
        /**
         * Radio entries keyed by their url, as addRadio stores them.
         */
        private Map<String, RadioCache> radios;

        @Override
        public synchronized int findVersionCode() {
            return versionCode;
        }

        @Override
        public synchronized String findVersionName() {
            return versionName;
        }

        @Override
        public synchronized void onSave(Context context) {
            // Device, user and radio data are saved unconditionally first; the four single-record
            // entities follow, each guarded by a check on its key string.
            DeviceDao deviceDao = new DeviceDao(context);
            deviceDao.save();
            UserDao userDao = new UserDao(context);
            userDao.save();
            RadioDao radioDao = new RadioDao(context);
            radioDao.save();
            // These field reads rely on onLoad, which always assigns virtualSmallDevice,
            // routerSettings, connStateResult and dActivation, falling back to a default instance
            // when nothing is stored.
            if (virtualSmallDevice.virtualDeviceSsid != null && virtualSmallDevice.virtualDeviceSsid.length() != 0) {
                com.lorratec.wifibox.db.entity.VirtualSmallDevice vir = new com.lorratec.wifibox.db.entity.VirtualSmallDevice(virtualSmallDevice);
                VirtualSmallDeviceDao virDao = new VirtualSmallDeviceDao(context);
                virDao.save(vir);
            }
            // This step runs regardless of whether the virtual ssid is set.
            if (routerSettings.key != null && routerSettings.key.length() != 0) {
                com.lorratec.wifibox.db.entity.RouterSettings rr = new com.lorratec.wifibox.db.entity.RouterSettings(routerSettings);
                RouterSettingsDao rDao = new RouterSettingsDao(context);
                rDao.save(rr);
            }
            // This step runs regardless of the earlier checks.
            if (connStateResult.deviceId != null && connStateResult.deviceId.length() != 0) {
                com.lorratec.wifibox.db.entity.DeviceConStateResult dd = new com.lorratec.wifibox.db.entity.DeviceConStateResult(connStateResult);
                DeviceResultDao dDao = new DeviceResultDao(context);
                dDao.save(dd);
            }
            // This step runs regardless of the earlier checks.
            if (dActivation.deviceId == null) {
                return;
            }
            if (dActivation.deviceId.length() == 0) {
                return;
            }
            com.lorratec.wifibox.db.entity.DeviceActivationResult d = new com.lorratec.wifibox.db.entity.DeviceActivationResult(dActivation);
            DeviceActivationDao ddDao = new DeviceActivationDao(context);
            ddDao.save(d);
        }

        @Override
        public synchronized void onLoad(Context context) {
            // New maps discard earlier entries, so a repeated onLoad rebuilds state rather than
            // merging into it.
            deviceMap = new HashMap<>();
            radios = new HashMap<>();
            deviceDao = new DeviceDao(context);
            deviceDao.load();
            RadioDao radioDao = new RadioDao(context);
            radioDao.load();
            // The user object gets empty ssid and password strings before userDao.load runs.
            user = new User();
            user.ssid = "";
            user.ssidPwd = "";
            UserDao userDao = new UserDao(context);
            userDao.load();
            VirtualSmallDeviceDao virDao = new VirtualSmallDeviceDao(context);
            com.lorratec.wifibox.db.entity.VirtualSmallDevice vir = virDao.find();
            // A missing stored record yields a default instance; the same fallback is used below
            // for router settings, connection state and activation result.
            if (vir != null) {
                virtualSmallDevice = new VirtualSmallDevice(vir);
            } else {
                virtualSmallDevice = new VirtualSmallDevice();
            }
            RouterSettingsDao rDao = new RouterSettingsDao(context);
            com.lorratec.wifibox.db.entity.RouterSettings rr = rDao.find();
            if (rr != null) {
                routerSettings = new RouterSettings(rr);
            } else {
                routerSettings = new RouterSettings();
            }
            DeviceResultDao ddDao = new DeviceResultDao(context);
            com.lorratec.wifibox.db.entity.DeviceConStateResult dd = ddDao.find();
            if (dd != null) {
                connStateResult = new DeviceConStateResult(dd);
            } else {
                connStateResult = new DeviceConStateResult();
            }
            DeviceActivationDao dddDao = new DeviceActivationDao(context);
            com.lorratec.wifibox.db.entity.DeviceActivationResult ddd = dddDao.find();
            if (ddd != null) {
                dActivation = new DeviceActivationResult(ddd);
            } else {
                dActivation = new DeviceActivationResult();
            }
        }

        @Override
        public List<Device> findDeviceAll() {
            List<Device> data = new ArrayList<Device>();
            // This block locks the cache instance, as the methods marked synchronized do, so the
            // two exclude each other. Each device is cloned so
            // that callers cannot change cached entries.
            synchronized (this) {
                for (String key : deviceMap.keySet()) {
                    Device device = deviceMap.get(key).clone();
                    data.add(device);
                }
            }
            return data;
        }

        @Override
        public synchronized void addDevice(Device device) {
            // Keyed by the device's uuid, so adding a device whose uuid is already present
            // replaces the old entry.
            deviceMap.put(device.uuid, device);
        }

        @Override
        public synchronized void deleteDevice(String deviceId) {
            deviceMap.remove(deviceId);
        }

        @Override
        public VirtualSmallDevice findVirtualSmallDevice() {
            // Returns a copy; changes go through updateVirtualSmallDevice, which writes into the
            // cached object instead of replacing it.
            return virtualSmallDevice.clone();
        }

        @Override
        public void updateVirtualSmallDevice(VirtualSmallDevice v) {
            this.virtualSmallDevice.virtualDeviceSsid = v.virtualDeviceSsid;
            this.virtualSmallDevice.virtualDevicePwd = v.virtualDevicePwd;
        }

        @Override
        public RouterSettings findRouterSettings() {
            return routerSettings.clone();
        }

        @Override
        public void updateRouterSettings(RouterSettings r) {
            // Copies only key and ssid into the cached settings; onSave persists them only when
            // key is non-empty.
            this.routerSettings.key = r.key;
            this.routerSettings.ssid = r.ssid;
        }

        @Override
        public synchronized void updateDevices(Context context, List<WlanDevice> devices, int netType) {
            // A Device is created only when nothing is stored under the WlanDevice's uuid; the new
            // entry goes under its deviceId, and an existing entry is left unchanged.
            for (WlanDevice device : devices) {
                if (deviceMap.get(device.getDeviceUuid()) == null) {
                    Device de = new Device(context, device, netType);
                    deviceMap.put(de.deviceId, de);
                }
            }
        }

        @Override
        public synchronized void updateNetDevices(Context context, List<NetDevice> devices, int netType) {
            // Same rule as updateDevices, applied to NetDevice input.
            for (NetDevice device : devices) {
                if (deviceMap.get(device.getDeviceUuid()) == null) {
                    Device de = new Device(context, device, netType);
                    deviceMap.put(de.deviceId, de);
                }
            }
        }

        @Override
        public void updateUuid(String deviceId, String uuid) {
            // Looks up by map key and does nothing for an unknown id; the cached Device changes in
            // place, so clones returned earlier keep the old value. The other single-field updates
            // below follow this pattern.
            Device device = deviceMap.get(deviceId);
            if (device != null) {
                device.uuid = uuid;
            }
        }

        @Override
        public void updateKey(String deviceId, String key) {
            Device device = deviceMap.get(deviceId);
            if (device != null) {
                device.key = key;
            }
        }

        @Override
        public Map<String, Device> getDevicesMemory() {
            // Returns the live map itself, so callers see later changes and their own edits alter
            // the cache directly.
            return deviceMap;
        }

        @Override
        public Device findDeviceByUuid(String uuid) {
            // Unlike findDevice and findDeviceAll, this returns the cached object itself rather
            // than a clone.
            Device device = deviceMap.get(uuid);
            return device;
        }

        @Override
        public void updateActivationState(String deviceId, int a) {
            Device device = deviceMap.get(deviceId);
            if (device != null) {
                device.activationState = a;
            }
        }

        @Override
        public void updateConnState(String deviceId, int a) {
            Device device = deviceMap.get(deviceId);
            if (device != null) {
                device.connState = a;
            }
        }

        @Override
        public void updateBuf(String deviceId, byte a) {
            Device device = deviceMap.get(deviceId);
            if (device != null) {
                device.buf = a;
            }
        }

        @Override
        public void updateDeviceName(String deviceId, String deviceName) {
            Device device = deviceMap.get(deviceId);
            if (device != null) {
                device.deviceName = deviceName;
            }
        }

        @Override
        public User findUser() {
            // Returns the shared User object, so caller edits change the cached user directly.
            return user;
        }

        @Override
        public void updateNetType(String deviceId, int t) {
            Device device = deviceMap.get(deviceId);
            if (device != null) {
                device.netType = t;
            }
        }

        @Override
        public Device findDevice() {
            // Returns a clone of the first non-null value in HashMap iteration order, which is
            // unspecified, so with several devices any one may come back; an empty map gives null.
            Collection<Device> devices = deviceMap.values();
            for (Device d : devices) {
                if (d != null) {
                    return d.clone();
                }
            }
            return null;
        }

        @Override
        public synchronized void clearDevices() {
            deviceMap.clear();
        }

        @Override
        public void addRadio(RadioCache radio) {
            // Keyed by url: adding a radio whose url is already present replaces the earlier
            // entry.
            radios.put(radio.url, radio);
        }

        @Override
        public List<RadioCache> findAllRadio() {
            List<RadioCache> data = new ArrayList<>();
            // Locks the radio map itself, not the cache instance, so it does not exclude the
            // synchronized methods.
            synchronized (radios) {
                for (String key : radios.keySet()) {
                    RadioCache radio = radios.get(key).clone();
                    data.add(radio);
                }
            }
            return data;
        }

        @Override
        public Map<String, RadioCache> getRadioCache() {
            // Live map, not a copy; edits by callers change the cache.
            return radios;
        }

        @Override
        public List<RadioCache> getRadioCache(String category) {
            List<RadioCache> data = new ArrayList<>();
            // Each entry is cloned before the category test and matches are kept; for example
            // entries with categories music, news and music and the argument music give a list of
            // the two music clones, in map iteration order.
            for (String key : radios.keySet()) {
                RadioCache radio = radios.get(key).clone();
                if (radio.category.equals(category)) {
                    data.add(radio);
                }
            }
            return data;
        }
    }

}
