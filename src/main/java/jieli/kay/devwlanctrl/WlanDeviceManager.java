/*
 * Keeps the set of connected WLAN devices, links each one to its database rows and forwards user
 * commands to it. addDevice makes a DeviceFoo and connects it with deviceStatusHandler. That
 * handler's case 10 puts the device into foosList and stores a row if one is missing. The
 * heartbeat monitor, started in the constructor and shared with foosList, reports timeouts to a
 * listener. The listener posts what 0, arg1 4 to the same handler, which disconnects that device.
 * Lookups match version, username and uuid; when no connected device matches, command methods send
 * code 8197 to the UI.
 */
package jieli.kay.devwlanctrl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jieli.kay.devwlanctrl.db.bean.DbDevices;
import jieli.kay.devwlanctrl.db.bean.DbUsers;
import jieli.kay.devwlanctrl.db.data.OrmLiteDbOP;
import jieli.kay.devwlanctrl.debug.Jlog;
import jieli.kay.devwlanctrl.heartBeat.HeartBeatCallbackListener;
import jieli.kay.devwlanctrl.heartBeat.WlanHeartBeatMonitor;
import jieli.kay.devwlanctrl.message.DispatchPlainttext;
import jieli.kay.devwlanctrl.message.UpToUI;
import jieli.kay.devwlanctrl.searchDevice.UdpWlanServer;
import jieli.kay.devwlanctrl.wlanDeviceInfo.WlanDevice;

/**
 *
 * {@link DeviceFoo}对设备的管理
 *
 * <p>
 * <p>添加wlan设备thread对象开始的
 * </p>
 *
 */

public class WlanDeviceManager {
    private String TAG = "WlanDeviceManager";
    /**
     * addDevice returns only these two values: -1 when a duplicate is rejected, 1 when a new
     * connection is started.
     */
    private int ERROR_CODE = -1, DEV_ADD_SUSS = 1;
    private String ftpPwd;
    @SuppressWarnings("unused")
    private boolean WLAN_SERVER = false;
    private Context ctx;

    private Handler h;
    private OrmLiteDbOP operate;
    private DispatchPlainttext departMsg;
    /**
     * 向UI发送消息
     * */
    private UpToUI toUI;
    private UdpWlanServer mWlanServer;
    /**  已经连接的设备  */
    private DeviceFooList foosList;
    private List<DeviceFoo> mOldDevList;

    /** 设备关系管理  */
    private List<WlanDevice> netDevicesls = new ArrayList<WlanDevice>();

    /** 心跳管理 */
    private WlanHeartBeatMonitor mHeartBeatMonitor;

    /**
     * Field initializers run before this body, so mHeartBeatCallbackListener is already set when
     * it is registered. The monitor is started before foosList is built with it, so both use one
     * monitor instance.
     */
    public WlanDeviceManager(Context c, Handler handler) {
        ctx = c;
        h = handler;
        departMsg = new DispatchPlainttext(ctx, h);
        toUI = new UpToUI(h, c);
        operate = new OrmLiteDbOP(ctx);

        mHeartBeatMonitor = new WlanHeartBeatMonitor();
        mHeartBeatMonitor.registerListener(mHeartBeatCallbackListener);
        mHeartBeatMonitor.start();
        foosList = new DeviceFooList(mHeartBeatMonitor);
    }

    /**
     * 获得心跳超时参数时设置超时时间
     * @param c
     * @param handler
     * @param mHeartBeatTimes
     */
    public WlanDeviceManager(Context c, Handler handler, long mHeartBeatTimes) {
        ctx = c;
        h = handler;
        departMsg = new DispatchPlainttext(ctx, h);
        toUI = new UpToUI(h, c);
        operate = new OrmLiteDbOP(ctx);

        // This is the only difference from the other constructor: the given timeout goes to the
        // heartbeat monitor instead of its default.
        mHeartBeatMonitor = new WlanHeartBeatMonitor(mHeartBeatTimes);
        mHeartBeatMonitor.registerListener(mHeartBeatCallbackListener);
        mHeartBeatMonitor.start();
        foosList = new DeviceFooList(mHeartBeatMonitor);
    }

    /**
     * 心跳超时监听
     */
    private HeartBeatCallbackListener mHeartBeatCallbackListener = new HeartBeatCallbackListener() {
        @Override
        public void onWlanDeviceHeartBeatStop(DeviceFoo device) { //心跳超时后的设备
            // Posting to deviceStatusHandler moves the disconnect onto the looper thread that
            // created that handler, instead of the monitor's callback thread.
            sendMsgToHandler(deviceStatusHandler, 0, 4, device);
        }
    };

    /**
     * 设备状态更新
     */
    private Handler deviceStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Two message kinds are handled: what 0 is a heartbeat event from the listener, and
            // what 10 carries a DeviceFoo to register.
            switch (msg.what) {
                case 0:
                    // The monitor's device-list lock is held while disconnectDevice removes the
                    // device from foosList, which was built on the same monitor.
                    synchronized (mHeartBeatMonitor.mDevicelistLocker) {    //心跳超时后
                        // Only arg1 4, the value the timeout listener sends, leads to a
                        // disconnect. Other arg1 values are ignored.
                        if (msg.arg1 == 4) {
                            DeviceFoo wlanDisConnectDevice = (DeviceFoo) msg.obj;
                            disConnectDevice(wlanDisConnectDevice.getDversion(), wlanDisConnectDevice.getUsername(), wlanDisConnectDevice.getUuid());
                        }
                    }
                    break;
                case 10:
                    DeviceFoo wlanDevice = (DeviceFoo) msg.obj;
                    // A device is added to foosList only here, so a connection started by
                    // addDevice counts as connected only after this message arrives.
                    foosList.addDevFoo(wlanDevice);
                    // A row is written only when no row with this uuid exists for the device's
                    // version and username. A repeated what 10 for the same device therefore adds
                    // no second row.
                    if (!isExistDB(wlanDevice)) {   //数据库里是否存在
                        operate.addDeviceWlan(wlanDevice.getUsername(),wlanDevice.getUuid(),wlanDevice.getDversion());
                    }
                default:
                    break;
            }
        }

        /**
         * @param wlanDevice 查找设备是否存在数据库里面
         * @return true 存在，false 不存在
         */
        private boolean isExistDB(DeviceFoo wlanDevice) {
            boolean idExist = false;
            // A null result, and null entries in it, count as not found. The uuid comparison calls
            // equals on the stored uuid, so a row with a null uuid would throw.
            List<DbDevices> devlist = operate.queryDevices(wlanDevice.getDversion(),wlanDevice.getUsername());
            if (devlist != null){
                for (DbDevices dev:devlist){
                    if((dev != null) && (dev.getDBuuid().equals(wlanDevice.getUuid()))){
                        idExist = true;
                        break;
                    }
                }
            }
            return idExist;
        }
    };

    /**
     * @param target 目标Handler
     * @param msg  msg.what命令id
     * @param arg  arg1
     * @param obj  传递数据
     */
    private void sendMsgToHandler(Handler target, int msg, int arg, Object obj) {
        // A new Message is built on every call, and nothing is sent when target is null.
        Message ipMsg = new Message();
        ipMsg.what = msg;
        ipMsg.arg1 = arg;
        ipMsg.obj = obj;
        if (target != null)
            target.sendMessage(ipMsg);
    }

    /**
     * @param Dversion 空间所在版本
     * @return DeviceFoo对象或者null
     */
    private DeviceFoo getTmpDevice(int Dversion, String username, String uuid) {
        // The scan returns the first entry whose version, username and uuid all match. Because
        // equals is called on the arguments, a null username or uuid throws NullPointerException
        // once the list is not empty.
        if (foosList.deviceFoosList().size() > 0) {
            for (DeviceFoo dTemp : foosList.deviceFoosList()) {
                if ((Dversion == dTemp.getDversion()) && (username.equals(dTemp.getUsername())) && uuid.equals(dTemp.getUuid())) {
                    return dTemp;
                }
            }
        }
        return null;
    }

    /**
     * @param Dversion 空间所在版本
     * @return true(存在)  false(不存在)
     */
    private boolean getTmplistDevice(int Dversion, String username, String uuid) {
        // This uses the same three-field match as getTmpDevice, but only reports whether a match
        // exists.
        if (foosList.deviceFoosList().size() > 0) {
            for (DeviceFoo dTemp : foosList.deviceFoosList()) {
                if ((Dversion == dTemp.getDversion()) && (username.equals(dTemp.getUsername())) && uuid.equals(dTemp.getUuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param srVersion  服务器 版本
     * @param userid     用户id
     * @param uuid       设备Uuid
     * @return          DeviceFoo或者null
     */
    private DeviceFoo getTmpDevice(int srVersion, int userid, String uuid) {
        // This overload matches the numeric user ID in place of the username.
        if (foosList.deviceFoosList().size() > 0) {
            for (DeviceFoo dTemp : foosList.deviceFoosList()) {
                if ((srVersion == dTemp.getDversion()) && (userid == dTemp.getUserID()) && uuid.equals(dTemp.getUuid())) {
                    return dTemp;
                }
            }
        }
        return null;
    }

    /**
     * 删除所有设备wlan 线程
     * @return boolean true  false
     */
    private boolean disConnectAllTmpDevices() {
        // Every entry is passed to disConnectDevice, which closes it and removes it from foosList.
        // The result is true if at least one disconnect was tried, and false for an empty list.
        boolean result = false;
        if (foosList.deviceFoosList().size() > 0) {
            Iterator<DeviceFoo> iterator = foosList.deviceFoosList().iterator();
            while (iterator.hasNext()) {
                DeviceFoo d = iterator.next();
                disConnectDevice(d.getDversion(), d.getUsername(),d.getUuid());
                result = true;
                // The loop stops as soon as the removals have emptied the list.
                if (foosList.deviceFoosList().size() == 0)
                    break;
            }
        }
        return result;
    }

    /**
     * 查询设备和用户
     */
    public void queryDeviceUser() {
        operate.queryallTBDevice();
        operate.queryallUser();
    }

    /**
     * 添加设备进来开始wlan 连接
     * @param username        账号
     * @param version         服务器版本
     * @param uuid            设备ID
     * @param ip              设备IP
     * @param port            设备端口
     * @return                DEV_ADD_SUSS 或 ERROR_CODE
     */
    public int addDevice(String username, int version, String uuid, String ip, int port) {
        int state = ERROR_CODE;
        // This makes sure a user row exists for version and username. Both branches store the same
        // fixed password, so "guest" is treated like any other name.
        DbUsers duser = operate.queryUser(version, username);
        if(duser == null){
            if (username.compareTo("guest") == 0) {
                operate.addUserInform(username, "12345678",version);
            } else {
                operate.addUserInform(username, "12345678",version);
            }
        }
        // Duplicates are checked only against devices already in foosList. The element taken from
        // the iterator is not used; hasNext only confirms the list is not empty before the check.
        if ( foosList.deviceFoosList().size() > 0 ) {
            Iterator<DeviceFoo> iterator = foosList.deviceFoosList().iterator();
            if (iterator.hasNext()) {
                @SuppressWarnings("unused")
                DeviceFoo d = iterator.next();
                if (getTmplistDevice(version, username, uuid)) {
                    // If version 1, user "guest", uuid "A" is already connected, a second add
                    // sends 4100 with arg 3 and uuid "A" to the UI and returns -1.
                    toUI.setMsgArg(4100, 3, uuid);  //已经添加过重复添加
                    state = ERROR_CODE;
                } else {
                    // The new DeviceFoo is not put into foosList here; only deviceStatusHandler's
                    // case 10 adds it.
                    DeviceFoo deviceThread = new DeviceFoo(ctx, h);
                    deviceThread.connect(version, username, uuid, ip, port, h,deviceStatusHandler);
                    state = DEV_ADD_SUSS;
                }
            }
        } else {
            DeviceFoo deviceThread = new DeviceFoo(ctx, h);
            deviceThread.connect(version, username, uuid, ip, port, h,deviceStatusHandler);
            state = DEV_ADD_SUSS;
        }
        return state;
    }

    /**
     * 删除设备并且取消wlan 连接
     * @return boolean
     */
    public boolean deleteDevice(int version, String username, String uuid) {
        // If the device is not in foosList, nothing happens and false is returned. Its database
        // row is left in place even if it exists.
        Jlog.d("wlandev", "==========================> deleteDevice ==>" + uuid);
        boolean state = false;
        DeviceFoo d = getTmpDevice(version, username, uuid);
        if (d != null) {
            disConnectDevice(version, username, uuid);
            // Deleting the row after the disconnect means a later case-10 message for the same
            // device would write the row again.
            operate.delDevices(version, username, uuid);
            state = true;
        }
        return state;
    }

    /**
     * 清除当前账号所有设备
     * @param version    服务器版本
     * @param username   服务器账号
     */
    public void deleteAllDevices(int version, String username) {
        // The in-memory devices are disconnected first, then whatever is left in foosList is
        // cleared, then this user's rows are deleted.
        disConnectAllTmpDevices();
        foosList.removeDevFooList(foosList.deviceFoosList());;
        operate.delDevsOfUser(version, username);
    }

    /**
     * 删除设备并且
     * 关闭线程，
     * 从管理list里面删除设备
     * @return boolean
     */
    public boolean disConnectDevice(int version, String username, String uuid) {
        // This closes the device's thread and drops it from foosList, but keeps its database row.
        // deleteDevice is the path that also removes the row.
        Jlog.e(TAG, "=====%%%%%%%%%%%%%%%%%%%%%%%%%%======> disConnectDevice ");
        boolean result = false;
        DeviceFoo d = getTmpDevice(version, username, uuid);

        if (d != null) {
            d.closeWlanThread(uuid);
            foosList.removeDevFoo(d);
            result = true;
        }
        return result;
    }

    /**
     * 删除当前添加的所有设备
     */
    public void  disConnectAllDevices(){
        // The boolean from disConnectAllTmpDevices is dropped, so callers cannot tell whether
        // anything was connected.
        disConnectAllTmpDevices();
    }

    /**
     * 发送密码给设备，验证设备密码，激活设备
     * @param version            服务器版本
     * @param username           账号
     * @param uuid               设备ID
     * @param init_codekey       密码
     * @param filePort           端口
     */
    public void sendActKeyCmd(int version, String username, String uuid, String init_codekey, int filePort) {
        // The activation data must be set on the device before actKeyFun runs, because both calls
        // act on the same DeviceFoo.
        DeviceFoo dev = getTmpDevice(version, username, uuid);
        Jlog.d(TAG, "? sendActKeyCmd dev ? =>" + dev);
        if (dev != null) {
            dev.setInputActData(version, username, uuid, init_codekey);
            dev.actKeyFun(uuid,username,filePort);
        } else {
            // Code 8197 with arg 0 is the same not-connected reply that sendChangeKeyCmd and
            // sendCmdBuf send.
            toUI.setMsgArg(8197, 0);
        }
    }

    /**
     * 改变设备密码
     * @param version           服务器版本
     * @param username          账号
     * @param uuid              设备ID
     * @param new_codekey       新的密码
     * @param port              端口
     */
    public void sendChangeKeyCmd(int version, String username, String uuid, String new_codekey, int port) {
        DeviceFoo dev = getTmpDevice(version, username, uuid);
        if (dev != null) {
            // As with activation, the new key is stored on the device before changeKeyFun is
            // called.
            dev.setInputChangeData(version, username, uuid, new_codekey);
            dev.changeKeyFun(uuid,username,port);
        } else {
            toUI.setMsgArg(8197, 0);
        }
    }

    /**
     * 发送报文
     * @param version        服务器版本
     * @param username       账号
     * @param uuid           设备id
     * @param devClass       设备类别
     * @param num            序号
     * @param devCmd         命令ID
     * @param data           报文数据
     * @param bufNoEncode    数据是否不加密
     * @param bigDataCode    是否大数据
     */
    public void sendCmdBuf(int version, String username, String uuid, int devClass, int num, short devCmd, byte[] data, boolean bufNoEncode, boolean bigDataCode) {
        DeviceFoo dev = getTmpDevice(version, username, uuid);
        if (dev != null) {
            // All command fields, including the encryption and big-data flags, go to the connected
            // device unchanged. This method does no validation of its own.
            dev.listenJData(version, username, uuid, devClass, num, devCmd, data, bufNoEncode, bigDataCode);
        } else {
            toUI.setMsgArg(8197, 0);
        }
    }
}
