/*
 * Builds user-centred operations on top of UsersDao and DeviceDao. Most methods first turn a user
 * name plus an Android version into the user's id through UsersDao.queryName, then read, add,
 * rekey or delete that user's devices through DeviceDao. New user and device rows get ids from
 * nextId, which scans both tables, so users and devices draw from one id sequence. Missing users
 * or devices come back as null, or -1 for numeric results. The device, listUser and devChange
 * fields are overwritten by each lookup that uses them.
 */
package com.jieli.kay.devwidectrl.db;

import android.content.Context;
import android.util.Log;

import com.jieli.kay.devwidectrl.db.bean.DbDevices;
import com.jieli.kay.devwidectrl.db.bean.DbUsers;
import jieli.kay.devwlanctrl.debug.Jlog;

import java.util.List;

public class OrmLiteDbOP {

    private Context ctx;
    /**
     * Ids are taken from this counter, which is shared by users and devices and is moved past the
     * highest id already stored before each new id is handed out.
     */
    private int i = 0;
    private UsersDao mUsersDao;
    private DeviceDao mDeviceDao;
    private DbDevices device;
    private DbUsers listUser;
    private DbDevices devChange;
    private DbUsers userll;

    private String TAG = "OrmLiteDbOP";


    /**
     * 添加设备（WiFi直连测试,openWifi）时分配key
     *
     * @param dev_uuid
     * @param androidVersion
     * @param E_key
     */
    public void addDeviceWlantest(String curruser, String dev_uuid, int androidVersion, String E_key) {
        // Always inserts a new row and does not check for an existing device with this uuid. E_key
        // is stored as both dkey and ekey. If curruser is unknown, the row gets userid -1.
        DbDevices dev = new DbDevices();
        dev.setId(nextId());
        dev.setDBuuid(dev_uuid);
        dev.setDBversion(androidVersion);
        int userid = queryUserId(androidVersion, curruser);

        dev.setUserid(userid);
        dev.setDBdkey(E_key);
        dev.setDBekey(E_key);
        mDeviceDao.add(dev);
    }

    /**
     * 添加设备端相关信息
     *
     * @param dev_uuid
     * @param androidVersion
     * @param devType
     * @param mdev_class
     * @param dev_num
     * @param devName
     */
    public void insertDeviceMsg(int androidVersion, String curruser, String dev_uuid, int devType, String mdev_class, String dev_num, String devName) {
        // Only an existing device is updated; if the user or device is not found, nothing is
        // written.
        device = queryDevice(androidVersion, dev_uuid, curruser);
        if (device != null) {
            device.setDevicesMsg(devType, mdev_class, dev_num, devName);
            mDeviceDao.update(device);
        }
    }

    /*
     * @param dev_uuid
     * @param androidVersion
     */
    public void addDeviceWlan(String curruser, String dev_uuid, int androidVersion) {
        // Same insert as addDeviceWlantest, but dkey and ekey are left unset.
        DbDevices dev = new DbDevices();
        dev.setId(nextId());
        dev.setDBuuid(dev_uuid);
        dev.setDBversion(androidVersion);
        int userid = queryUserId(androidVersion, curruser);
        dev.setUserid(userid);
        mDeviceDao.add(dev);
    }

    /**
     * The uuid comes before the user name here, the reverse of queryDeviceDekey and
     * queryDeviceEnkey.
     */
    public DbDevices queryDevice(int android, String uui, String curruser) {
        int userid = queryUserId(android, curruser);
        device = mDeviceDao.queryDevice(android, userid, uui);
        return device;
    }

    public List<DbDevices> queryDevices(int android, String curruser) {
        List<DbDevices> devs;
        int userid = queryUserId(android, curruser);
        devs = mDeviceDao.queryDevices(android, userid);
        return devs;
    }

    /**
     * 添加key
     *
     * @param curr_user
     * @param dev_uuid       uuid
     * @param androidVersion 版本
     * @param mKey           key
     */
    public void addDownloadDevice(int androidVersion, String curr_user, String dev_uuid, String mKey) {
        DbUsers user = queryUser(androidVersion, curr_user);
        if (user != null) {
            // Uses the overload that takes the user id directly, so the user name is not looked up
            // a second time.
            DbDevices dev = queryDevice(androidVersion, user.getId(), dev_uuid);
            if (dev != null) {
                Jlog.e(TAG, "=====dev !=null ============USER DB : " + dev.getDBdkey());
            } else {
                // A new row is built only when the user has no device with this uuid. An existing
                // row keeps its id and other fields and gets only new keys.
                dev = new DbDevices();
                dev.setId(nextId());
                dev.setDBuuid(dev_uuid);
                dev.setDBversion(androidVersion);
                int userid = queryUserId(androidVersion, curr_user);
                dev.setUserid(userid);
            }
            dev.setDBdkey(mKey);
            dev.setDBekey(mKey);
            // update uses createOrUpdate, so this one call inserts the new row or overwrites the
            // existing one.
            mDeviceDao.update(dev);
        }
    }

    //查询用户的SRID
    public int queryUserSrid(int androidVersion, String curr_user) {
        listUser = mUsersDao.queryName(androidVersion, curr_user);
        return listUser != null ? listUser.getDBSrid() : -1;
    }

    //查询设备的DRID
    public int queryDeviceDrid(int androidVersion, String uuid, String currname) {
        device = queryDevice(androidVersion, uuid, currname);
        // A drid of 0, for example after clearSridDrid, returns -1 just like a missing device; a
        // drid of 5 returns 5.
        return ((device != null) && (device.getDBDrid() > 0)) ? device.getDBDrid() : -1;
    }

    /**
     * 查询最后登录的用户
     *
     * @return
     */
    public int queryLastUser() {
        // Returns the id of the user with the newest lastest value, which addUserInform sets to
        // the current time in milliseconds.
        return mUsersDao.queryLastUser();
    }

    public DbUsers queryUser(int user_id) {
        return mUsersDao.queryUser(user_id);
    }

    //查询UID
    public int queryUserId(int And_version, String curr_user) {
        // Runs queryName and returns -1 when no user matches. DeviceDao treats -1 as out of range
        // and returns null without querying.
        return mUsersDao.queryName(And_version, curr_user) != null ? mUsersDao.queryName(And_version, curr_user).getId() : -1;
    }

    //查询用户
    public DbUsers queryUser(int And_version, String curr_user) {
        return mUsersDao.queryName(And_version, curr_user);
    }

    //查询用户
    private DbUsers queryUser(int And_version, int srSrid) {
        return mUsersDao.query(And_version, srSrid);
    }

    //由用户和设备的UUID查询设备的version
    public int queryDeviceVersion(int androidVersion, String currUserName, String deviceUuid) {
        DbDevices mDevice = queryDevice(androidVersion, deviceUuid, currUserName);
        return mDevice == null ? -1 : mDevice.getDBversion();
    }

    //由用户和设备的UUID查询设备的dkey
    public String queryDeviceDekey(int android, String curruser, String dev_uuid) {
        DbDevices devi = queryDevice(android, dev_uuid, curruser);
        return devi == null ? null : devi.getDBdkey();
    }

    public String queryDeviceEnkey(int android, String curruser, String dev_uuid) {
        DbDevices devi = queryDevice(android, dev_uuid, curruser);
        return devi == null ? null : devi.getDBekey();
    }

    public String queryDeviceDekey(int androidVersion, String curr_user, int user_drid) {
        //根据用户和DRID查询设备的dkey
        DbDevices mDevice = queryDevice(androidVersion, curr_user, user_drid);
        return mDevice == null ? null : mDevice.getDBdkey();
    }

    /**
     * Finds the user by name, then finds the device by that user's id and drid.
     */
    public DbDevices queryDevice(int androidVersion, String curr_user, int user_drid) {
        //根据用户序列号DRID查设备;对象查询
        DbUsers mUser = queryUser(androidVersion, curr_user);
        return mUser == null ? null : mDeviceDao.query(mUser.getId(), user_drid);
    }

    /**
     * Finds the user by the srid that UpDateUserRID stores, then finds the device by user id and
     * drid.
     */
    public DbDevices queryDevice(int androidVersion, int srid, int user_drid) {
        //根据用户序列号DRID查设备;对象查询
        DbUsers mUser = queryUser(androidVersion, srid);
        return mUser == null ? null : mDeviceDao.query(mUser.getId(), user_drid);
    }

    public void queryallUser() {
        List<DbUsers> userll = mUsersDao.queryAll();
        Log.i(TAG, (userll.toString() + "\n"));
    }

    public void queryallTBDevice() {
        List<DbDevices> devll = mDeviceDao.queryAll();
        Log.i(TAG, (devll.toString() + "\n"));
    }

    public void delallUser() {
        mUsersDao.deleteAll();
    }

    public void delallDevices() {
        mDeviceDao.deleteAll();
    }

    /**
     * An unknown user name gives userid -1, and -1 is passed on as the filter value.
     */
    public void delDevices(int android, String curruser, String uuid) {
        int userid = queryUserId(android, curruser);
        mDeviceDao.delete(android, userid, uuid);
    }

    public DbDevices queryDevice(int android, int userId, String uuid) {
        return mDeviceDao.queryDevice(android, userId, uuid);
    }

    /**
     * Both resets have no filter, so they zero srid and drid for every user and device in every
     * version.
     */
    public void clearSridDrid() {
        mUsersDao.updateSrid();
        mDeviceDao.updateDrid();
    }

    /**
     * Unlike queryDevices, the result covers every Android version of the user's devices.
     */
    public List<DbDevices> queryListDevices(int android, String currusername) {
        int userid = queryUserId(android, currusername);
        return mDeviceDao.queryAllUUID(userid);
    }

    public void addUserInform(String curr_user, String psswd, int androidVersion) {
        DbUsers u = queryUser(androidVersion, curr_user);
        // An existing user keeps their id; the password, version and timestamp are refreshed,
        // which also makes this user the one queryLastUser returns.
        if (u != null) {
            u.setDBUname(curr_user);
            u.setDBpwd(psswd);
            u.setUversion(androidVersion);
            u.setLastUser(System.currentTimeMillis());
            mUsersDao.updategrade(u);
        } else {
            DbUsers user = new DbUsers();
            // A new user gets the next free id; createIfNotExists leaves an existing row
            // with that id in place.
            user.setId(nextId());
            user.setDBUname(curr_user);
            user.setDBpwd(psswd);
            user.setUversion(androidVersion);
            user.setLastUser(System.currentTimeMillis());
            mUsersDao.add(user);
        }
    }

    public void UpDateUserRID(int android, String curruser, int sr_id) {
        listUser = mUsersDao.queryName(android, curruser);
        // Only a positive sr_id is stored; a zero or negative sr_id writes the same log line as a
        // missing user.
        if ((sr_id > 0) && (listUser != null)) {
            listUser.setDBSrid(sr_id);
            mUsersDao.updategrade(listUser);
        } else {
            Log.d(TAG, "=====> list user == null ");
        }

    }

    public void UpDateDeviceDRID(int android, String curruser, String dev_uuid, int sr_drid) {
        device = queryDevice(android, dev_uuid, curruser);
        // A non-positive sr_drid leaves the stored drid unchanged.
        if ((sr_drid > 0) && (device != null)) {
            device.setDBDrid(sr_drid);
        }
        mDeviceDao.update(device);
    }

    /**
     * Sets both keys to the same value; UpDateDeviceNewKey changes only dkey and leaves ekey as it
     * was.
     */
    public void updateDeviceKey(int android, String curruser, String dev_uuid, String key) {
        devChange = queryDevice(android, dev_uuid, curruser);
        if (devChange != null) {
            devChange.setDBdkey(key);
            devChange.setDBekey(key);
            mDeviceDao.update(devChange);
        }
    }

    public void UpDateDeviceNewKey(int androidVersion, String curr_user, String device_uuid, String new_codekey) {
        devChange = queryDevice(androidVersion, device_uuid,curr_user);
        if (devChange != null) {
            devChange.setDBdkey(new_codekey);
            mDeviceDao.update(devChange);
        }
    }

    /**
     * Takes the user id directly instead of resolving a user name.
     */
    public void updateDevice(int dbVersion, int userId, String dbUuid, String initKey) {
        devChange = mDeviceDao.queryDevice(dbVersion, userId, dbUuid);
        if (devChange != null) {
            devChange.setDBdkey(initKey);
            devChange.setDBekey(initKey);
            mDeviceDao.update(devChange);
        }
    }

    public void updateDevice(DbDevices device) {
        mDeviceDao.update(device);
    }

    /**
     * 删除用户及设备
     * @param android
     * @param curruser
     */
    public void delUserAndDevs(int android, String curruser) {
        // The user id is resolved once and used for both deletes, devices first and then the user
        // row. For an unknown user the id is -1, so deleteDevs does nothing.
        int userid = queryUserId(android, curruser);
        mDeviceDao.deleteDevs(android, userid);
        UsersDao mUsersDao = new UsersDao(ctx);
        mUsersDao.deleteUser(android, userid);
    }

    /**
     * 删除用户的设备
     * @param android
     * @param curruser
     */
    public void delDevsOfUser(int android, String curruser) {
        int userid = queryUserId(android, curruser);
        mDeviceDao.deleteDevs(android, userid);
    }


    /**
     * Rescans both tables on every call, so a fresh instance whose counter starts at 0 still moves
     * past the stored ids. Example: users 0 and 1 and device 4 give i = 5; the method returns 5
     * and the counter becomes 6. Empty tables and a counter of 0 return 0. A null list from a
     * failed query is skipped.
     */
    private int nextId() {
        List<DbUsers> users = mUsersDao.queryAll();
        if (users != null) {
            for (DbUsers u : users) {
                i = Math.max(i, u.getId() + 1);
            }
        }
        List<DbDevices> devs = mDeviceDao.queryAll();
        if (devs != null) {
            for (DbDevices d : devs) {
                i = Math.max(i, d.getId() + 1);
            }
        }
        return i++;
    }

    public OrmLiteDbOP(Context context) {
        ctx = context;
        mDeviceDao = new DeviceDao(ctx);
        mUsersDao = new UsersDao(ctx);
    }

}
