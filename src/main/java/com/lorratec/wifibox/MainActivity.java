/*
 * Hosts the app's single screen and links its page fragments to two device links: a local WLAN
 * controller (control) and a network controller (netControl). Both controllers report back through
 * devHandler. Most actions travel as ACTION_MAIN broadcasts carrying an integer "msg" extra, which
 * mReceiver turns into device commands or page switches. devHandler turns controller replies into
 * further broadcasts, cache updates and, through onDevDataReceived, handling for each command
 * code. devCtrlSendBuf routes a device command to the link the cached device reports (state 3 or
 * 7). Camera commands go to a native command server, built only once the device has returned its
 * ports. The current page index is kept in the "which" preference so onCreate can rebuild the
 * fragments after recreation, and a media directory listing is parsed into microMediaFiles and
 * copied into a MUSIC SQLite table on background threads that share mShownItemList, tN and
 * lastSclust.
 */
package com.lorratec.wifibox;

import DeviceFile.DeviceFile_2;
import DeviceFile.FileDirReader;
import DeviceFile.JsonFile;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ab.db.AbDBDao;
import com.ab.db.AbDBHelper;
import com.ab.util.AbMd5;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jieli.kay.devwidectrl.NetCtrl;
import com.jieli.kay.devwidectrl.deviceInfo.NetDevice;
import com.jieli.kay.devwidectrl.deviceInfo.NetDeviceKeyInfo;
import com.jieli.kay.devwidectrl.network.NetWorkMonitor;
import com.jieli.toylib.CMDClient;
import com.jieli.toylib.ManagerListener;
import com.jieli.toylib.NativeManager;
import com.jieli.toylib.ServerNetInfo;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.db.MyDeviceDBHelper;
import com.lorratec.wifibox.fragments.ConfigFragment;
import com.lorratec.wifibox.fragments.DevicesFragment;
import com.lorratec.wifibox.fragments.Fragment;
import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.fragments.ManuallyFragment;
import com.lorratec.wifibox.fragments.ProgressFragment;
import com.lorratec.wifibox.fragments.SelectFragment;
import com.lorratec.wifibox.fragments.SettingsFragment;
import com.lorratec.wifibox.fragments.SuccessFragment;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.impl.FastTrackHelper;
import com.lorratec.wifibox.impl.HttpHelper;
import com.lorratec.wifibox.utils.IConstant;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import hub.WifiBoxHub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import jieli.kay.devwlanctrl.WlanCtrl;
import jieli.kay.devwlanctrl.wlanDeviceInfo.DeviceKeyInfo;
import jieli.kay.devwlanctrl.wlanDeviceInfo.WlanDevice;

import org.json.JSONException;
import org.json.JSONObject;

import server.FastTrackListener;

/**
 * The WifiBoxHub.DataHub side is onCBWPackaged and onCSWPackaged: the hub hands packed buffers
 * back here, and they are sent to the current device with command 254 or 0.
 */
public class MainActivity extends BaseActivity implements WifiBoxHub.DataHub,
        IConstant, Iconst {
    private static final String TAG = "MainActivity";
    /**
     * What musicHandler handles: the freshReceiver posts this code with a directory file path as
     * msg.obj.
     */
    private static final int MSG_MEDIA_DIR = 0x1111;
    public static MainActivity mainActivity = new MainActivity();
    /**
     * These are static, so they keep their values across activity instances in the same process.
     * The task sets both to true when it fires. onKeyDown reads isExit to choose between warning
     * and exiting, and reads hasTask so the TimerTask is scheduled at most once; scheduling a
     * TimerTask twice throws.
     */
    private static Boolean isExit = false;
    private static Boolean hasTask = false;
    private final static String APP_ID = "YOUR_QQ_APP_ID"; // 腾讯平台
    private final static String SCOPE = "all";
    /**
     * The WLAN controller. It is created in onCreate with devHandler as its callback handler, so
     * every WLAN reply arrives as a devHandler message.
     */
    public WlanCtrl control;
    /**
     * Passed to the cache with each device list: devHandler sets 1 before storing a WLAN list
     * (4098) and 0 before storing a net list (8214).
     */
    public int netType = -1;
    /**
     * The last connection status taken from a status message's arg1. Case 1 of mReceiver uses it
     * to choose WLAN activation (3) or net activation (7).
     */
    public int conn_status;
    /**
     * Broadcast handled by mRequestReceiver. Its "msg" extra becomes mode_id, and the device is
     * then asked for its media ports.
     */
    public static String ACTION_REQUEST_CONNECT_CMD_SERVER = "com.jieli.wifibox.REQUEST_CONNECT_CMD";
    private MyApplication mApplication;
    private NetCtrl netControl;
    private boolean isSave;
    /**
     * Index of the visible page, also stored under the "which" preference: 0 select, 1 main, 2
     * config, 3 progress, 4 manually, 5 devices, 6 success, 7 settings. onCreate reads the
     * preference, not this field, when the activity is recreated.
     */
    private int whichFragment;
    private int num;
    private int dev_cmd;
    private int devClass;
    /**
     * The uuid of the device last asked to bind or connect in mReceiver case 6.
     */
    private String mConnUUid = null;
    /**
     * Scratch buffer with several writers. The outgoing cases of mReceiver and userTakePhoto fill
     * it before sending, and onDevDataReceived overwrites it with each incoming payload, so its
     * contents are only meaningful right after the write that precedes the read.
     */
    private byte[] buf;
    private int mVersion;
    /**
     * Protocol version passed with almost every command; only the bind and connect calls in
     * mReceiver case 6 use mVersion from the intent instead.
     */
    private int defaultVersion = 1;
    private SQLiteDatabase deviceDB;
    private MyDeviceDBHelper deviceDBHelper;
    /**
     * arg1 of the last key reply (4101/8213), forwarded as the "activation" extra of the
     * ACTIVITION broadcast.
     */
    private int key_status;
    /**
     * Hold the padded keys sent for a key change (changePwd) or an activation (activePwd).
     * devHandler compares the key returned by the device with each one to tell which request
     * succeeded, then resets the matched field to null.
     */
    private String changePwd = null;
    private String activePwd = null;
    private Tencent mTencent;
    private WifiBoxHub mWifiBoxHub;
    private String usernamelogin;
    private String passwordlogin;

    // 设备命令端口和媒体端口
    private int cmd_port;
    /**
     * Media ports decoded by onReceivePorts from the device's reply. connectCMDServer reads them
     * when it builds ServerNetInfo, and they stay 0 until the first reply arrives.
     */
    private int audio_port_0;
    private int audio_port_1;
    private int video_port_0;
    private int video_port_1;
    private int talkback_port;
    private int download_port;

    /**
     * One instance per page. Each is added under a tag equal to its field name, and onCreate uses
     * those tags with findFragmentByTag to get the instances back after recreation.
     */
    private ConfigFragment configFragment;
    private ProgressFragment progressFragment;
    private SuccessFragment successFragment;
    private MainFragment mainFragment;
    private SelectFragment selectFragment;
    private ManuallyFragment manuallyFragment;
    private DevicesFragment devicesFragment;
    private SettingsFragment settingsFragment;

    /**
     * The page that receives onUpdate ticks, back presses, activity results and onMyDestroy. Every
     * page switch must assign it, or those calls go to the old page.
     */
    protected Fragment fragment;
    /**
     * Used once in onCreate to add or show the starting page. Later switches each open their own
     * transaction.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    public boolean firstEnter = false;
    // 二次点击退出
    Timer tExit = new Timer();
    /**
     * Fires 2000 ms after the first back press (scheduled in onKeyDown).
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            isExit = true;
            hasTask = true;
        }
    };
    /**
     * Set true when a key reply arrives. The next 0xff status reply logs its second byte and
     * clears it. The mic version message (case 55) also clears it.
     */
    private boolean isChecked;

    private String registerUsername;
    /**
     * Set true when pages are restored from saved state, and false when case 54 rebuilds the main
     * page.
     */
    private boolean clearMian;

    /**
     * Handles camera requests from other components. Each action sets the mode used for the
     * command server and then either asks the device for its ports or sends a camera command.
     */
    private BroadcastReceiver mRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The "msg" extra (default 1) becomes mode_id, which onReceivePorts later passes to
            // connectCMDServer. The request goes straight through the WLAN controller, not through
            // devCtrlSendBuf's routing.
            if (ACTION_REQUEST_CONNECT_CMD_SERVER.equals(action)) {
                mode_id = intent.getIntExtra("msg", 1);
                String name = CacheHelper.getInstance(MainActivity.this).findUser().loginName;
                name = "demo_user";
                String activation_uuid = (String) SPUtils.get(
                        MainActivity.this, "uuid", "");
                L.e("mRequestReceiver",
                        "getbroadcoat============CMD_NETWORK_MODE_VIDEO_READY");
                // (short) -32762 has the same bits as 0x8006, the command sendCameraCMD uses to
                // ask the device for its ports. The reply comes back as dev_cmd -32762 and reaches
                // onReceivePorts.
                control.sendCmdBuf(defaultVersion, name, activation_uuid, 4, 0,
                        (short) -32762, null, false);
            } else if ("com.jieli.juson.libtoycamera.ACTION_TAKE_PICTURE"
                    .equals(action)) {
                // Command 28 in mode 5 with the picture count as its single parameter (default 1).
                // If the server is not yet connected, sendCameraCMD queues it.
                mode_id = 5;
                sendCameraCMD(28, 5,
                        intent.getIntExtra("count", 1));
            } else if ("com.jieli.juson.libtoycamera.ACTION_TOGGLE_VIDEO"
                    .equals(action)) {
                // A parameter of -1 tells sendCameraCMD to send command 5 with no argument.
                sendCameraCMD(5, 5, -1);
            }
        }
    };
    String[] items;
    /**
     * Internal message bus: many places, including this class, send Intent.ACTION_MAIN with an int
     * "msg" extra, and each value is one action. The receiver is registered with a permission
     * string, so only senders holding that permission reach it.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int msg = intent.getIntExtra("msg", -1);
            // 通过缓存获取当前用户名
            String username = CacheHelper.getInstance(MainActivity.this)
                    .findUser().loginName;
            String password = CacheHelper.getInstance(MainActivity.this)
                    .findUser().loginPwd;
            username = "demo_user";
            // Values not listed fall to default and are ignored. There is no case for values such
            // as 3, 12, 13, 24 to 28 or 35.
            switch (msg) {
                // Starts local device discovery; found devices arrive in devHandler as 4098.
                case 0:
                    startFindDevice();
                    break;
                case 1: {
                    String ssid = intent.getStringExtra("ssid");
                    // Eight '0' characters are appended to the entered password, and the result is
                    // kept in activePwd so the key returned by the 4101/8213 reply can be matched
                    // against it. For example, "1234" becomes "123400000000".
                    activePwd = intent.getStringExtra("pwd") + "00000000";
                    // conn_status picks the link. For any value other than 3 (WLAN, which also
                    // passes the port 4545 the FastTrack server listens on) or 7 (net), nothing is
                    // sent.
                    switch (conn_status) {
                        case 3:
                            control.sendActKeyCmd(defaultVersion, username, ssid,
                                    activePwd, 4545);
                            break;
                        case 7:
                            netControl.sendNetActKeyCmd(defaultVersion, username,
                                    ssid, activePwd);
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 2:
                    removeAllDevices();
                    control.disconnectAllDevices();
                    break;
                case 4: {
                    String old_pwd = intent.getStringExtra("old_pwd");
                    changePwd = intent.getStringExtra("new_pwd");
                    // Both keys are right-padded with '0' to 16 characters. For example, "abc"
                    // becomes "abc0000000000000". Keys of 16 or more characters are left
                    // unchanged.
                    if (old_pwd.length() < 16) {
                        old_pwd = calcuKeyString(16, old_pwd);
                    }
                    if (changePwd.length() < 16) {
                        changePwd = calcuKeyString(16, changePwd);
                    }
                    String ssid = intent.getStringExtra("activation_uuid");
                    // The net type recorded by case 6 picks the link. The WLAN path sends only the
                    // new key, while the net path also sends the old one.
                    int CurrentNetType = mApplication.getCurrentNetType();
                    if (CurrentNetType == 1) {
                        control.sendChangeKeyCmd(defaultVersion, username, ssid,
                                changePwd, 4545);
                    } else {
                        netControl.sendNetChangeKeyCmd(defaultVersion, username,
                                ssid, old_pwd, changePwd);
                    }
                }
                break;
                case 5: {
                    String uuid = intent.getStringExtra("uuid");
                    boolean type = intent.getBooleanExtra("netType", false);
                    // A false "netType" means a WLAN device, which is disconnected; true removes
                    // the device from the net controller's local list. disconnectWlanDeviceById
                    // sends this case with false.
                    if (!type) {
                        control.disconnectDevice(defaultVersion, username, uuid);
                    } else {
                        netControl.removeLocalNetDevice(defaultVersion, username,
                                uuid);
                    }
                }
                break;
                case 6: {
                    mConnUUid = intent.getStringExtra("uuid");
                    String ip = intent.getStringExtra("ip");
                    mVersion = intent.getIntExtra("version", -1);
                    int port = intent.getIntExtra("port", 0);
                    // A null ip together with port 0 marks a device reached through the server, so
                    // it is bound by uuid; otherwise the device is connected directly over WLAN.
                    // The choice is stored as the current net type (0 net, 1 WLAN), which case 4
                    // and onDevDataReceived read later.
                    if (ip == null && port == 0) {
                        L.e("mainactivity", "bind for net");
                        Log.e("mainactivity", "bindnet mVersion: " + mVersion
                                + " name: " + username + " mConnuuid: "
                                + mConnUUid);
                        netControl.sendBindCmd(mVersion, username, mConnUUid);
                        mApplication.setCurrentNetType(0);
                    } else {
                        L.e("mainactivity", "bind for wlan");
                        Log.e("mainf", "uuid: " + mConnUUid + " ip: "
                                + ip + " mversion: " + mVersion + " name: "
                                + username + " port: " + port);
                        control.connectDevice(mVersion, username, mConnUUid,
                                ip, port);
                        mApplication.setCurrentNetType(1);
                    }
                }
                break;
                // Registers with the credentials that actionRegisterSubit stored in the cache.
                // Success arrives in devHandler as 8194, which then triggers a login.
                case 7: {
                    username = CacheHelper.getInstance(MainActivity.this)
                            .findUser().registerName;
                    password = CacheHelper.getInstance(MainActivity.this)
                            .findUser().registerPwd;
                    netControl.sendRegisterCmd(defaultVersion, username, password);
                }
                break;
                // Acts only when the active device is cached with WLAN state 3. Operation 9 sends
                // a fixed stream address as the payload, operation 11 sends no payload, and other
                // operations do nothing.
                case 8: {
                    String currActUuid = mApplication.getCurrActiveDevUUID();
                    Device currDevice = CacheHelper.getInstance(MainActivity.this)
                            .findDeviceByUuid(currActUuid);
                    int connStatus = currDevice != null ? currDevice.connState : -1;
                    if (currActUuid != null
                            && connStatus == 3) {
                        intent.getExtras().getString(
                                "net_radio_url", "");
                        int net_op = intent.getExtras().getInt(
                                "net_radio_operation", 11);
                        switch (net_op) {
                            case 9:
                                devCtrlSendBuf(defaultVersion, username,
                                        currActUuid, 4, 0, (short) 9,
                                        ("rtsp://audio1.hebradio.com/live1")
                                                .getBytes(), false);
                                break;
                            case 11:
                                devCtrlSendBuf(defaultVersion, username,
                                        currActUuid, 4, 0, (short) 11, null,
                                        false);
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
                case 9: {
                    // Firmware update traffic uses device class 0xfffd with the kill_multi_thread
                    // flag set. Command 18 opens the update and 20 carries one chunk from
                    // "update_data". Device answers come back under the same class in
                    // onDevDataReceived.
                    int update_cmd = intent.getExtras().getInt("update_cmd", -1);
                    String update_uuid = mApplication.getCurrActiveDevUUID();
                    if (update_cmd == 18) {
                        devCtrlSendBuf(defaultVersion, username, update_uuid,
                                0xfffd, 0, (short) 18, null, true);
                    } else if (update_cmd == 20) {
                        byte[] update_content = intent.getExtras().getByteArray(
                                "update_data");
                        devCtrlSendBuf(defaultVersion, username, update_uuid,
                                0xfffd, 0, (short) 20, update_content, true);
                    }
                }
                break;
                case 10: {
                    // Logs in with the cached credentials; the reply is 8193 in devHandler. The
                    // values are kept in fields as well.
                    usernamelogin = CacheHelper.getInstance(MainActivity.this)
                            .findUser().loginName;
                    passwordlogin = CacheHelper.getInstance(MainActivity.this)
                            .findUser().loginPwd;
                    netControl.sendLoginCmd(defaultVersion, usernamelogin,
                            passwordlogin);
                    L.e("wifibox", usernamelogin + "---");
                }
                break;
                case 11: {
                    String currActUuid_Net = mApplication.getCurrActiveDevUUID();
                    String login_ftpPwd = CacheHelper.getInstance(MainActivity.this)
                            .findUser().loginFtpPwd;
                    byte[] information;
                    // Payload is "name,ftpPassword." as bytes. For example, user "u1" with FTP
                    // password "p" gives "u1,p.". sendLoginFtpInfo builds the same frame.
                    String app_information = username + "," + login_ftpPwd + ".";
                    information = app_information.getBytes();
                    devCtrlSendBuf(defaultVersion, username, currActUuid_Net, 4,
                            0, (short) 0x8005, information, false);
                }
                break;
                // Ends the session with the command server through the net controller.
                case 14:
                    netControl.logoutCmdServer();
                    break;
                case 15: {
                    String currUuidNet = mApplication.getCurrActiveDevUUID();
                    String fileName = intent.getStringExtra("fileName");
                    // Without a "fileName" extra nothing is sent, but the log line still runs.
                    if (fileName != null) {
                        devCtrlSendBuf(defaultVersion, username, currUuidNet, 4,
                                0, (short) 0x8003, fileName.getBytes(), false);
                    }
                    L.e("wifibox", "-32765Send fileName :" + fileName);
                }
                break;
                case 16:
                    byte[] record_data = new byte[2];
                    byte[] port_data = new byte[2];
                    byte[] port_result = new byte[4];
                    record_data[0] = 0x16;
                    record_data[1] = 0x2e;
                    port_data[0] = 0x04;
                    port_data[1] = (byte) 0xd2;
                    // The four-byte payload is two fixed two-byte fields placed one after the
                    // other, in the order written.
                    System.arraycopy(record_data, 0, port_result, 0, 2);
                    System.arraycopy(port_data, 0, port_result, 2, 2);
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 4, 0,
                            (short) 0x8021, port_result, false);
                    break;
                // This and cases 43 and 59 to 62 differ only in the command (0x32, 0x33, 0x35,
                // 0x36, 0x37, 0x38). Each sends class 0x33 with the same four filler bytes 0x63.
                // Replies come back as 0xff status frames whose first byte selects the preference
                // to update.
                case 17:
                    buf = new byte[4];
                    buf[0] = 0x63;
                    buf[1] = 0x63;
                    buf[2] = 0x63;
                    buf[3] = 0x63;
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 0x33, 0,
                            (short) 0x32, buf, false);
                    break;
                case 18:
                    int take_times = intent.getExtras().getInt("takeTimes", -1);
                    byte[] take_pic = new byte[2];
                    // Only the low byte of the count is sent, and the second byte stays 0. For
                    // example, 300 gives 0x2C, and a missing extra (-1) gives 0xFF.
                    take_pic[0] = (byte) (take_times & 0xff);
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 4, 0,
                            (short) 0x8022, take_pic, false);
                    break;
                case 19:
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 4, 0,
                            (short) 0x8024, null, false);
                    break;
                case 20:
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 4, 0,
                            (short) 0x8025, null, false);
                    break;
                case 21:
                    // Only logs; nothing is sent to the device here.
                    Log.e("mainA", "-----send cmd to get media.dir");
                    break;
                case 22:
                    // The long extra is cast to int, so a value of 0x80000000 or more turns
                    // negative and fails the sclust > 0 check. When all three values pass, the
                    // payload is the sclust in four bytes, high byte first, then the media type
                    // byte and the screen byte. For example, 0x00012345, 1 and 0 give 00 01 23 45
                    // 01 00.
                    int sclust = (int) intent.getLongExtra("sclust", -1);
                    int moreFile_flag = intent.getIntExtra("mediaType", -1);
                    int connect_type = intent.getIntExtra("screen", -1);
                    if (sclust > 0 && moreFile_flag >= 0 && connect_type >= 0) {
                        byte[] dir_info = new byte[6];
                        dir_info[0] = (byte) (sclust >> 24);
                        dir_info[1] = (byte) (sclust >> 16);
                        dir_info[2] = (byte) (sclust >> 8);
                        dir_info[3] = (byte) (sclust & 0xff);
                        dir_info[4] = (byte) (moreFile_flag & 0xff);
                        dir_info[5] = (byte) (connect_type & 0xff);
                        devCtrlSendBuf(defaultVersion, username,
                                mApplication.getCurrActiveDevUUID(), 4, 0,
                                (short) 0x8044, dir_info, false);
                    }
                    break;
                case 23:
                    // The sclust is packed high byte first, as in case 22.
                    int idfile_sclust = (int) intent.getLongExtra("sclust", -1);
                    if (idfile_sclust > 0) {
                        byte[] sclust_info = new byte[4];
                        sclust_info[0] = (byte) (idfile_sclust >> 24);
                        sclust_info[1] = (byte) (idfile_sclust >> 16);
                        sclust_info[2] = (byte) (idfile_sclust >> 8);
                        sclust_info[3] = (byte) (idfile_sclust & 0xff);
                        int operation = intent.getIntExtra("opt", -1);
                        short msg_mess = -1;
                        // The int extra is compared with short constants, which are negative.
                        // (short) 0x8040 is -32704, so a sender must put -32704, not 32832, in
                        // "opt".
                        if ((short) 0x8040 == operation) {
                            msg_mess = (short) 0x8040;
                        } else if ((short) 0x8045 == operation) {
                            msg_mess = (short) 0x8045;
                        } else if ((short) 0x8055 == operation) {
                            msg_mess = (short) 0x8055;
                        }
                        devCtrlSendBuf(defaultVersion, username,
                                mApplication.getCurrActiveDevUUID(), 4, 0,
                                msg_mess, sclust_info, false);
                    }
                    break;
                case 29:
                    Random r = new Random();
                    // The handle is a random number from 0 to 9998. The JSON text, for example
                    // {"filehdl":42,"name":"a.mp3"}, is ended with a NUL character and encoded as
                    // GBK before it is sent as command 0x8048.
                    int hdl = r.nextInt(9999);
                    String filename = intent.getStringExtra("name");
                    String have_hdl = null;
                    JSONObject json = new JSONObject();
                    try {
                        json.putOpt("filehdl", hdl);
                        json.putOpt("name", filename);
                    } catch (JSONException e) {
                    }
                    try {
                        have_hdl = json + "\0";
                        devCtrlSendBuf(defaultVersion, username,
                                mApplication.getCurrActiveDevUUID(), 4, 0,
                                (short) 0x8048, have_hdl.getBytes("GBK"), false);
                    } catch (UnsupportedEncodingException e) {

                    }
                    break;
                case 30:
                case 31:
                case 32:
                case 33:
                // Bind management through the net controller. 30 downloads the bound list using
                // the password (the reply is 8215), 31 and 40 both delete the bind for the uuid,
                // 33 unbinds the device, and 32 does nothing.
                case 40: {
                    String bind_uuid = intent.getStringExtra("uuid");
                    if (msg == 31) {
                        netControl.sendBindDelCmd(defaultVersion, username,
                                bind_uuid);
                    } else if (msg == 32) {
                        // 无需操作
                    } else if (msg == 30) {
                        netControl.sendBindDownloadCmd(defaultVersion, username,
                                password);
                    } else if (msg == 33) {
                        netControl.sendUnbindDevice(defaultVersion, username,
                                bind_uuid);
                    } else if (msg == 40) {
                        netControl.sendBindDelCmd(defaultVersion, username,
                                bind_uuid);
                    }
                }
                break;
                case 34:
                    // Only clears the logged-in flag; the net session itself is not touched here.
                    mApplication.setLogined(false);
                    break;
                case 36:
                    // onDevDataReceived sends the same command after it stores an FTP password
                    // from a -32688 reply.
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 4, 0,
                            (short) 0x8051, null, false);
                    L.e("wifibox", "====kkk" + username + mApplication.getCurrActiveDevUUID());
                    break;
                case 37: {
                    byte[] buff = intent.getByteArrayExtra("buf");

                    // Sends the caller's raw buffer as command 0x30 of class 0x33, always through
                    // the WLAN controller, whatever link the device uses.
                    control.sendCmdBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 0x33, 0,
                            (short) 0x30, buff, false);
                }
                break;
                case 38: {
                    int cmd_id = intent.getIntExtra("cmd", -1);
                    byte[] buffer = intent.getByteArrayExtra("buf");
                    byte[] bufspeed = new byte[4];
                    bufspeed[0] = 0x00;
                    bufspeed[1] = 0x64;
                    // Two frames go out in order over the WLAN controller: the caller's command
                    // with its buffer, then command 0x45 with the fixed four bytes 00 64 00 00.
                    control.sendCmdBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 0x32, 0,
                            (short) cmd_id, buffer, false);
                    control.sendCmdBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 0x32, 0,
                            (short) 0x45, bufspeed, false);
                }
                break;
                case 39: {
                    // Starts the Tencent SDK login unless a session is already valid;
                    // BaseUIListener then continues with volleyLogin.
                    login();
                }
                break;
                case 41: {
                    boolean isjump = intent.getBooleanExtra("intent", true);
                    // 为真则跳到设置界面，否则回到主界面
                    if (isjump) {
                        switchContent(mApplication.getCurrentView(),
                                settingsFragment, "settingsFragment");
                        fragment = settingsFragment;
                        whichFragment = 7;
                        if (devicesFragment != null) {
                            removeFragment(devicesFragment);
                        }
                        SPUtils.put(MainActivity.this, "which", whichFragment);
                        mApplication.setCurrentView(settingsFragment);
                    } else {
                        switchContent(mApplication.getCurrentView(), mainFragment,
                                "mainFragment");
                        fragment = mainFragment;
                        whichFragment = 1;
                        if (devicesFragment != null) {
                            removeFragment(devicesFragment);
                        }
                        SPUtils.put(MainActivity.this, "which", whichFragment);
                        mApplication.setCurrentView(mainFragment);
                    }
                }
                break;
                case 42: {
                    // 对讲的状态和手机状态
                    talkUi = intent.getIntExtra("talk", 0);
                    // talkUi 2 or 3 schedules one extra updateUiTask run in 500 ms to send the
                    // LOGING broadcast once. directLogin registers the fetched account only for
                    // these two values. onResume sends this case with talk 1, which logs in
                    // without registering.
                    if (talkUi == 2 || talkUi == 3) {
                        isSendBrocastToLoginView = true;
                        handler.postDelayed(updateUiTask, 500);
                    }
                    directLogin();
                }
                break;
                case 43:
                    buf = new byte[4];
                    buf[0] = 0x63;
                    buf[1] = 0x63;
                    buf[2] = 0x63;
                    buf[3] = 0x63;
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 0x33, 0,
                            (short) 0x33, buf, false);
                    break;
                case 44:
                    // Sends the caller's command to class 0x34 with no payload; case 50 uses it
                    // with 0x50 after a returning device reaches the main page.
                    int cmd_upgrade = intent.getIntExtra("cmd", -1);
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 0x34, 0,
                            (short) cmd_upgrade, null, false);
                    break;
                // The config page is recreated on every visit, so any state from an earlier visit
                // is dropped. Cases 47, 49 and 53 follow the same remove, recreate and switch
                // pattern.
                case 45: {
                    if (configFragment != null)
                        removeFragment(configFragment);
                    configFragment = new ConfigFragment();
                    switchContent(mApplication.getCurrentView(),
                            configFragment, "configFragment");
                    fragment = configFragment;
                    whichFragment = 2;
                    SPUtils.put(MainActivity.this, "which", whichFragment);
                    L.e("wifibox",
                            "which====" + whichFragment + configFragment.getTag());
                    mApplication.setCurrentView(configFragment);
                }
                break;
                case 46: {
                    // Removes every flow page (all except settings) before showing a fresh select
                    // page, so none of them keeps state.
                    if (mainFragment != null)
                        removeFragment(mainFragment);
                    if (selectFragment != null)
                        removeFragment(selectFragment);
                    if (configFragment != null)
                        removeFragment(configFragment);
                    if (progressFragment != null)
                        removeFragment(progressFragment);
                    if (devicesFragment != null)
                        removeFragment(devicesFragment);
                    if (manuallyFragment != null)
                        removeFragment(manuallyFragment);
                    if (successFragment != null)
                        removeFragment(successFragment);
                    selectFragment = new SelectFragment();
                    switchContent(mApplication.getCurrentView(),
                            selectFragment, "selectFragment");
                    fragment = selectFragment;
                    whichFragment = 0;
                    L.e("wifibox", "which====" + whichFragment);
                    SPUtils.put(MainActivity.this, "which", whichFragment);
                    mApplication.setCurrentView(selectFragment);
                }
                break;
                case 47: {
                    if (progressFragment != null)
                        removeFragment(progressFragment);
                    progressFragment = new ProgressFragment();
                    switchContent(mApplication.getCurrentView(),
                            progressFragment, "progressFragment");
                    fragment = progressFragment;
                    whichFragment = 3;
                    SPUtils.put(MainActivity.this, "which", whichFragment);
                    L.e("wifibox", "which====" + whichFragment);
                    mApplication.setCurrentView(progressFragment);
                }
                break;
                case 48: {
                    // The previous manually page is not removed before a new one is created, so an
                    // older instance may stay in the fragment manager.
                    manuallyFragment = new ManuallyFragment();
                    switchContent(mApplication.getCurrentView(),
                            manuallyFragment, "manuallyFragment");
                    fragment = manuallyFragment;
                    whichFragment = 4;
                    SPUtils.put(MainActivity.this, "which", whichFragment);
                    L.e("wifibox", "which====" + whichFragment);
                    mApplication.setCurrentView(manuallyFragment);
                }
                break;
                case 49: {
                    if (devicesFragment != null)
                        removeFragment(devicesFragment);
                    devicesFragment = new DevicesFragment();
                    switchContent(mApplication.getCurrentView(),
                            devicesFragment, "devicesFragment");
                    fragment = devicesFragment;
                    whichFragment = 5;
                    SPUtils.put(MainActivity.this, "which", whichFragment);
                    L.e("wifibox", "which====" + whichFragment);
                    mApplication.setCurrentView(devicesFragment);
                }
                break;
                case 50: {
                    Bundle succ_bundle = intent.getExtras();
                    // 设备首次连接时进入成功界面，否则直接进入主界面
                    String auto_time = (String) SPUtils.get(MainActivity.this,
                            "uuid", "");
                    boolean showOrHide = (Boolean) SPUtils.get(
                            MainActivity.this, auto_time, true);
                    if (showOrHide) {
                        SPUtils.put(MainActivity.this, auto_time, false);
                        if (successFragment != null)
                            removeFragment(successFragment);
                        successFragment = new SuccessFragment();
                        successFragment.setArguments(succ_bundle);
                        switchContent(mApplication.getCurrentView(),
                                successFragment, "successFragment");
                        fragment = successFragment;
                        whichFragment = 6;
                        SPUtils.put(MainActivity.this, "which", whichFragment);
                        L.e("wifibox", "which====" + whichFragment);
                        mApplication.setCurrentView(successFragment);
                    } else {
                        if (mainFragment != null)
                            removeFragment(mainFragment);
                        if (selectFragment != null)
                            removeFragment(selectFragment);
                        if (configFragment != null)
                            removeFragment(configFragment);
                        if (progressFragment != null)
                            removeFragment(progressFragment);
                        if (devicesFragment != null)
                            removeFragment(devicesFragment);
                        if (manuallyFragment != null)
                            removeFragment(manuallyFragment);
                        if (successFragment != null)
                            removeFragment(successFragment);
                        intent.getExtras();

                        mainFragment = new MainFragment();
                        mainFragment.setArguments(succ_bundle);
                        switchContent(mApplication.getCurrentView(),
                                mainFragment, "mainFragment");
                        fragment = mainFragment;
                        whichFragment = 1;
                        SPUtils.put(MainActivity.this, "which", whichFragment);
                        L.e("wifibox", "which====" + whichFragment);
                        mApplication.setCurrentView(mainFragment);
                        // After the main page is shown, the flags are reset and a msg 44 broadcast
                        // with cmd 0x50 goes back through this receiver, which sends that command
                        // to class 0x34 of the active device.
                        SPUtils.put(MainActivity.this, "isShowOrHide", true);
                        SPUtils.put(MainActivity.this, "AUTO", false);
                        SPUtils.put(MainActivity.this, "uuid", auto_time);
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.putExtra("msg", 44);
                        i.putExtra("cmd", 0x50); // 80
                        sendBroadcast(i);
                    }
                }
                break;
                case 51: {
                    // Rebuilds the main page from a clean state, passing the incoming extras as
                    // its arguments.
                    if (mainFragment != null)
                        removeFragment(mainFragment);
                    if (selectFragment != null)
                        removeFragment(selectFragment);
                    if (configFragment != null)
                        removeFragment(configFragment);
                    if (progressFragment != null)
                        removeFragment(progressFragment);
                    if (devicesFragment != null)
                        removeFragment(devicesFragment);
                    if (manuallyFragment != null)
                        removeFragment(manuallyFragment);
                    if (successFragment != null)
                        removeFragment(successFragment);
                    Bundle bundle = intent.getExtras();
                    mainFragment = new MainFragment();
                    mainFragment.setArguments(bundle);
                    switchContent(mApplication.getCurrentView(),
                            mainFragment, "mainFragment");
                    fragment = mainFragment;
                    whichFragment = 1;
                    SPUtils.put(MainActivity.this, "which", whichFragment);
                    L.e("wifibox", "which====" + whichFragment);
                    mApplication.setCurrentView(mainFragment);
                }
                break;
                case 52: {
                    int m_cmd = intent.getIntExtra("cmd", -1);
                    // intToBytes packs the value low byte first, so 600 becomes 58 02 00 00.
                    // Commands 600 and 700 are sent with num 1, all others with num 0.
                    byte[] cmd_buf = intToBytes(m_cmd);
                    L.e("wifibox", "=========DEVCMD===" + m_cmd);
                    if (m_cmd == 600) {
                        devCtrlSendBuf(defaultVersion, username,
                                mApplication.getCurrActiveDevUUID(), 0x33, 1,
                                (short) 0x31, cmd_buf, false);
                    } else if (m_cmd == 700) {
                        Log.e("camera", "send 700 cmd");
                        devCtrlSendBuf(defaultVersion, username,
                                mApplication.getCurrActiveDevUUID(), 0x33, 1,
                                (short) 0x31, cmd_buf, false);
                    } else {
                        devCtrlSendBuf(defaultVersion, username,
                                mApplication.getCurrActiveDevUUID(), 0x33, 0,
                                (short) 0x31, cmd_buf, false);
                    }
                }
                break;
                case 53: {
                    if (settingsFragment != null)
                        removeFragment(settingsFragment);
                    settingsFragment = new SettingsFragment();
                    // Full screen is left before the settings page is shown, since case 56 may
                    // have set it for another page.
                    cancelFullScreen();
                    switchContent(mApplication.getCurrentView(),
                            settingsFragment, "settingsFragment");
                    fragment = settingsFragment;
                    whichFragment = 7;
                    SPUtils.put(MainActivity.this, "which", whichFragment);
                    L.e("wifibox", "which====" + whichFragment);
                    mApplication.setCurrentView(settingsFragment);
                }
                break;
                case 54: {
                    if (mainFragment != null)
                        removeFragment(mainFragment);
                    mainFragment = new MainFragment();
                    String activation_uuid_1 = (String) SPUtils.get(
                            MainActivity.this, "uuid", "");
                    Bundle activation_bundle = new Bundle();
                    activation_bundle.putString("activation_uuid",
                            activation_uuid_1);
                    // activation_enter mirrors the application's offline flag. That flag is set
                    // true after a key reply and false after certain WLAN errors.
                    if (mApplication.isOffLine()) {
                        activation_bundle.putBoolean("activation_enter", true);
                    } else {
                        activation_bundle.putBoolean("activation_enter", false);
                    }
                    mainFragment.setArguments(activation_bundle);
                    L.e("wifibox", "MSG_JUST_CHANGE_TO_MAIN====");
                    switchContent(mApplication.getCurrentView(),
                            mainFragment, "mainFragment");
                    fragment = mainFragment;
                    whichFragment = 1;
                    SPUtils.put(MainActivity.this, "which", whichFragment);
                    L.e("wifibox", "which====" + whichFragment);
                    clearMian = false;
                    mApplication.setCurrentView(mainFragment);
                }
                break;
                case 55: // 检测麦克风版本
                {
                    isChecked = false;
                    // The "power" extra must hold at least six bytes when its first byte is 0x50.
                    // Byte 5 is the mic version, bytes 2 and 3 are the total and current file
                    // counts stored on the application, and byte 1 is only logged. checkVersion
                    // then queries the device with msg 17.
                    byte[] b = intent.getByteArrayExtra("power");
                    for (int i = 0; i < b.length; i++) {
                        L.e("wifibox",
                                "MSG_MIC_VER version===========buf value" + i
                                        + ": " + b[i]);
                    }
                    if ((intent.getByteArrayExtra("power")[0] & 0xff) == 0x50) {
                        int mic_version = intent.getByteArrayExtra("power")[5] & 0xff;
                        mApplication.file_count_all = intent
                                .getByteArrayExtra("power")[2] & 0xff;
                        mApplication.file_count_cur = intent
                                .getByteArrayExtra("power")[3] & 0xff;
                        int bogo_status = intent.getByteArrayExtra("power")[1] & 0xff;
                        Log.e("mainAstate", "bogo state: " + bogo_status);
                        checkVersion(mic_version);
                    }
                }
                break;
                case 56: {
                    // Cases 56 and 57 switch the window into and out of full screen for the
                    // fragments.
                    setFullScreen();
                }
                break;
                case 57: {
                    cancelFullScreen();
                }
                break;
                case 59: {
                    buf = new byte[4];
                    buf[0] = 0x63;
                    buf[1] = 0x63;
                    buf[2] = 0x63;
                    buf[3] = 0x63;
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 0x33, 0,
                            (short) 0x35, buf, false);
                }
                break;
                case 60: {
                    buf = new byte[4];
                    buf[0] = 0x63;
                    buf[1] = 0x63;
                    buf[2] = 0x63;
                    buf[3] = 0x63;
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 0x33, 0,
                            (short) 0x36, buf, false);
                }
                break;
                case 61: {
                    buf = new byte[4];
                    buf[0] = 0x63;
                    buf[1] = 0x63;
                    buf[2] = 0x63;
                    buf[3] = 0x63;
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 0x33, 0,
                            (short) 0x37, buf, false);
                }
                break;
                case 62: {
                    buf = new byte[4];
                    buf[0] = 0x63;
                    buf[1] = 0x63;
                    buf[2] = 0x63;
                    buf[3] = 0x63;
                    devCtrlSendBuf(defaultVersion, username,
                            mApplication.getCurrActiveDevUUID(), 0x33, 0,
                            (short) 0x38, buf, false);
                }
                break;
                default:
                    break;
            }
        }
    };
    private LocationManager lm;
    /**
     * Logs GPS provider status and position changes; the location itself is read once in
     * onCreate's GPS thread, not through this listener.
     */
    private LocationListener locationListener = new LocationListener() {
        // Provider的状态改变时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.i(TAG, "当前GPS状态为可见状态");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.i(TAG, "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.i(TAG, "当前GPS状态为暂停服务状态");
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Location location = lm.getLastKnownLocation(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        // 当坐标发生变化时触发此函数
        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "时间：" + location.getTime());
            Log.i(TAG, "经度：" + location.getLongitude());
            Log.i(TAG, "纬度：" + location.getLatitude());
            Log.i(TAG, "海拔：" + location.getAltitude());
        }
    };

    @SuppressWarnings("null")
    GpsStatus.Listener listener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Only the satellite-status event does work. It walks the satellites reported by
            // getGpsStatus and logs how many it saw.
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.i(TAG, "第一次定位");
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.i(TAG, "定位启动");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.i(TAG, "定位结束");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.i(TAG, "卫星状态改变");
                    // 获取当前状态
                    GpsStatus gpsStatus = lm.getGpsStatus(null);
                    // 获取卫星颗数的默认最大值
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    // 创建一个迭代器保存所有卫星
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
                            .iterator();
                    int count = 0;
                    // The count stops at maxSatellites + 1 even if the iterator has more entries;
                    // the satellites are only counted, not read.
                    for (count = 0; iters.hasNext() && count <= maxSatellites; count++) {
                        GpsSatellite satellite = iters.next();
                    }
                    System.out.println("搜索到：" + count + "颗卫星");
                    break;
            }

        }
    };
    /**
     * The full file tree parsed from a media directory listing. Each entry points to its parent
     * through father and is identified by sclust.
     */
    List<DeviceFile_2> microMediaFiles = new ArrayList<>();
    /**
     * The listing being walked. queryRootLs and queryDirLs clear and refill this same list object,
     * so anyone holding a reference to it, such as addInfo's ls parameter, sees every refill.
     */
    List<DeviceFile_2> mShownItemList = new ArrayList<>();
    /**
     * sclust of the directory last entered by enterDir. addInfo uses it to climb back to that
     * directory's parent.
     */
    private long lastSclust = -1;
    private AbDBHelper openHelper;
    /**
     * Shared database handle. createTable sets it first in onCreate, insert and the delete helpers
     * reset it from openHelper, and addInfo and the GET_STORY thread open transactions on it.
     */
    private SQLiteDatabase db = null;
    private AbDBDao abDBDao;
    /**
     * Root entry whose name contains "IMAGE.BIN", remembered by queryRootLs and inserted by
     * addInfo for one category.
     */
    private DeviceFile_2 imagebin;
    private DeviceFile_2 itemInfo;
    /**
     * Value written to the _index column of every inserted row. enterDir sets it for six category
     * directory names, and the GET_STORY thread and fillAllDataToBD set it directly.
     */
    String tN;
    /**
     * Registered by fliter for six actions. It turns media directory files into database rows and
     * starts or stops local device discovery.
     */
    public BroadcastReceiver freshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both the FastTrack directory action and FRESH_LIST_VIEW pass a file path to
            // musicHandler, which parses it on the main thread.
            if (FastTrackHelper.ACTION_MEDIA_DIR_FILES.equals(intent.getAction())) {
                String strReceiveFileName = intent.getStringExtra("media");
                musicHandler.obtainMessage(MSG_MEDIA_DIR, strReceiveFileName).sendToTarget();
            } else if ("com.jieli.wifibox.MEDIA_OPT_FILES".equals(intent.getAction())) {
                // A media operation broadcast whose msg is 24 (sent by optMediaFiles for a -32702
                // reply) is turned into msg 21 for mReceiver.
                if (24 == intent.getIntExtra("msg", -1)) {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.putExtra("msg", 21);
                    sendBroadcast(i);
                }
            } else if (action.equals("com.jieli.wifibox.FRESH_LIST_VIEW")) {
                String strReceiveFileName = intent.getStringExtra("dir");
                musicHandler.obtainMessage(MSG_MEDIA_DIR, strReceiveFileName).sendToTarget();
            } else if (action.equals("com.jieli.wifibox.GET_STORY")) {
                // Second import stage, reached from the broadcast refreshShowList sends after the
                // music categories are written. The root listing is rebuilt, the story category
                // labels are loaded and "AGS" is entered before the worker thread starts.
                mShownItemList = queryRootLs(microMediaFiles);
                items = getResources().getStringArray(R.array.title_list_story);
                enterDir("AGS");
                // The worker writes each story category through addInfo. It then goes back to the
                // root, enters "ATK" and inserts that directory's files in one transaction under
                // _index "ATK".
                new Thread() {
                    public void run() {
                        for (int i = 0; i < items.length; i++) {
                            addInfo(items[i], mShownItemList);
                        }
                        mShownItemList = queryRootLs(microMediaFiles);
                        enterDir("ATK");
                        tN = "ATK";
                        db.beginTransaction();
                        try {
                            for (int i = 0; i < mShownItemList.size(); i++) {
                                itemInfo = mShownItemList.get(i);
                                if (itemInfo.type == DeviceFile_2.FILE_TYPE) {
                                    long x = insert(mShownItemList.get(i));
                                    L.e("wifibox", "L2224 insert==>" + x);
                                }
                            }
                            db.setTransactionSuccessful(); // 设置事务成功
                            // Marks the import as done, so onCreate does not start insetDirData
                            // again on later launches. This is skipped if an insert step throws.
                            SPUtils.put(MainActivity.this, "db_finish", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.endTransaction(); // 结束事务
                        }
                    }
                }.start();
            } else if (action.equals("com.jieli.wifibox.pop.finddevices")) {
                startFindDevice();
            } else if (action.equals("com.jieli.wifibox.pop.stopfinddevices")) {
                stopFindDevice();
            }
        }
    };
    /**
     * Handler created on the main thread. Only MSG_MEDIA_DIR does work; other codes fall to
     * default.
     */
    private Handler musicHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_MEDIA_DIR:
                    Log.e("mainA", "have got media.dir");
                    String strname = (String) msg.obj;
                    String dirdata;
                    if (strname != null) {
                        File dirFile = new File(strname);
                        // A missing path or file is ignored silently. Otherwise the JSON listing
                        // replaces the contents of microMediaFiles.
                        if (dirFile.exists()) {
                            Log.e("mainA", "media.dir is exists");
                            dirdata = FileDirReader.readFile(dirFile);
                            {
                                if (!microMediaFiles.isEmpty())
                                    microMediaFiles.clear();
                                JsonFile.parseFilesJson(dirdata, microMediaFiles);
                                // queryRootLs returns mShownItemList itself, so refreshShowList
                                // gets that same shared list. The import starts only when the
                                // parse produced at least one entry.
                                List<DeviceFile_2> mShownItemList_1 = queryRootLs(microMediaFiles);
                                if (microMediaFiles.size() > 0) {
                                    items = getResources().getStringArray(
                                            R.array.title_list_music);
                                    refreshShowList(mShownItemList_1, "AYY");
                                }
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered on the application in onCreate. Pull progress is posted to musicHandler with the
     * current and total sizes cast to int as arg1 and arg2; push events do nothing.
     */
    public FastTrackListener mFastTrackListener = new FastTrackListener() {

        @Override
        public void OnPullFileProgress(long FileTotalSize, long currentSize) {
            musicHandler.obtainMessage(22, (int) currentSize,
                    (int) FileTotalSize).sendToTarget();
        }

        @Override
        public void OnPullFileFinished() {
            musicHandler.obtainMessage(23).sendToTarget();
        }

        @Override
        public void OnPushFileProgress(long FileTotalSize, long currentSize) {

        }

        @Override
        public void OnPushFileFinished() {

        }
    };

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        firstEnter = true;
        mApplication = (MyApplication) abApplication;
        // Both controllers report through devHandler, so WLAN and net replies are handled in one
        // place on the main thread.
        netControl = NetCtrl.getInstance(this, devHandler);// NetCtrl构造函数实例化
        // The third argument, 3 * 1000L, is the value 3000 passed to the WLAN controller.
        control = new WlanCtrl(this, devHandler, 3 * 1000L);// wlanCtrl构造函数实例化
        mWifiBoxHub = mApplication.getWifiBoxHub();
        // Registers this activity for the hub's packed CBW/CSW buffers. onResume registers it
        // again if the hub reference is lost.
        mWifiBoxHub.setOnDataHubListener(this);
        mApplication.addActivity(this);
        mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
        fragmentManager = getSupportFragmentManager();
        // The entry transaction is committed once at the end of either branch below, after the
        // starting page has been added or shown.
        transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        boolean isshow = (Boolean) SPUtils.get(MainActivity.this, "isShowOrHide",
                false);
        String activation_uuid = (String) SPUtils
                .get(MainActivity.this, "uuid", "");
        // Recreation path. Page instances are fetched by tag and all hidden, and then the one
        // named by the "which" preference is shown. The saved "cache" flag only feeds isSave.
        if (savedInstanceState != null) {
            isSave = savedInstanceState.getBoolean("cache");
            whichFragment = (Integer) SPUtils.get(MainActivity.this, "which",
                    0);
            mainFragment = (MainFragment) fragmentManager
                    .findFragmentByTag("mainFragment");
            selectFragment = (SelectFragment) fragmentManager
                    .findFragmentByTag("selectFragment");
            configFragment = (ConfigFragment) fragmentManager
                    .findFragmentByTag("configFragment");
            progressFragment = (ProgressFragment) fragmentManager
                    .findFragmentByTag("progressFragment");
            manuallyFragment = (ManuallyFragment) fragmentManager
                    .findFragmentByTag("manuallyFragment");
            devicesFragment = (DevicesFragment) fragmentManager
                    .findFragmentByTag("devicesFragment");
            successFragment = (SuccessFragment) fragmentManager
                    .findFragmentByTag("successFragment");
            settingsFragment = (SettingsFragment) fragmentManager
                    .findFragmentByTag("settingsFragment");
            clearMian = true;
            if (mainFragment != null)
                transaction.hide(mainFragment);
            if (selectFragment != null)
                transaction.hide(selectFragment);
            if (configFragment != null)
                transaction.hide(configFragment);
            if (progressFragment != null)
                transaction.hide(progressFragment);
            if (devicesFragment != null)
                transaction.hide(devicesFragment);
            if (manuallyFragment != null)
                transaction.hide(manuallyFragment);
            if (successFragment != null)
                transaction.hide(successFragment);
            if (settingsFragment != null)
                transaction.hide(settingsFragment);

            // Pages 0 and 2 to 7 are shown as they were restored. Page 1 is removed and replaced
            // by a new MainFragment with activation_enter true, so the main page always restarts
            // on its activation view.
            if (whichFragment == 0) {
                fragment = selectFragment;
                transaction.show(selectFragment);
            } else if (whichFragment == 1) {
                fragment = mainFragment;
                // 主界面fragment已存在，先移除再重新添加
                transaction.remove(mainFragment);
                mainFragment = new MainFragment();
                Bundle activation_bundle = new Bundle();
                activation_bundle.putString("activation_uuid", activation_uuid);
                activation_bundle.putBoolean("activation_enter", true);
                mainFragment.setArguments(activation_bundle);
                transaction.add(R.id.app_main_body_container, mainFragment,
                        "mainFragment");
                fragment = mainFragment;
                whichFragment = 1;
                SPUtils.put(MainActivity.this, "which", whichFragment);
            } else if (whichFragment == 2) {
                fragment = configFragment;
                transaction.show(configFragment);
            } else if (whichFragment == 3) {
                fragment = progressFragment;
                transaction.show(progressFragment);
            } else if (whichFragment == 4) {
                fragment = manuallyFragment;
                transaction.show(manuallyFragment);
            } else if (whichFragment == 5) {
                fragment = devicesFragment;
                transaction.show(devicesFragment);
            } else if (whichFragment == 6) {
                fragment = successFragment;
                transaction.show(successFragment);
            } else if (whichFragment == 7) {
                fragment = settingsFragment;
                transaction.show(settingsFragment);
            }
            // The value 10000 in "which" removes every page except settings.
            if (whichFragment == 10000) {
                if (mainFragment != null)
                    removeFragment(mainFragment);
                if (selectFragment != null)
                    removeFragment(selectFragment);
                if (configFragment != null)
                    removeFragment(configFragment);
                if (progressFragment != null)
                    removeFragment(progressFragment);
                if (devicesFragment != null)
                    removeFragment(devicesFragment);
                if (manuallyFragment != null)
                    removeFragment(manuallyFragment);
                if (successFragment != null)
                    removeFragment(successFragment);
            }
            // The application's current view has to match fragment, because switchContent uses it
            // as the page to hide.
            mApplication.setCurrentView(fragment);
            transaction.commit();
        } else {
            // First start. The "AUTO" flag is set, and a main page is added with the saved
            // activation uuid and activation_enter true.
            SPUtils.put(MainActivity.this, "AUTO", true);
            if (mainFragment == null) {
                mainFragment = new MainFragment();
                Bundle activation_bundle = new Bundle();
                activation_bundle.putString("activation_uuid", activation_uuid);
                activation_bundle.putBoolean("activation_enter", true);
                mainFragment.setArguments(activation_bundle);
                transaction.add(R.id.app_main_body_container, mainFragment,
                        "mainFragment");
            } else {
                transaction.show(mainFragment);
            }
            fragment = mainFragment;
            whichFragment = 1;
            SPUtils.put(MainActivity.this, "which", whichFragment);
            mApplication.setCurrentFragment(mainFragment, 0);
            mApplication.setCurrentView(mainFragment);
            transaction.commit();
        }
        // 定位服务的初始化
        lm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);// 获取定位服务
        if (lm != null) {
            // The GPS setup runs on its own thread with a Looper, so the GPS status listener has a
            // looper to deliver to. Looper.loop then keeps this thread alive. When GPS is off, the
            // thread exits at once.
            new Thread() {
                public void run() {
                    if (isGpsOpen()) {// 判断gps是否打开
                        Looper.prepare();
                        String best = lm.getBestProvider(getCriteria(), true);// 选择最优的定位方式
                        Location localtion = lm.getLastKnownLocation(best);// 读取此时的GPS坐标
                        if (localtion != null)
                            updateWithNewLocation(localtion);// 基于新的位置更新
                        lm.addGpsStatusListener(listener);// 添加状态改变监控
                        Looper.loop();
                    }
                }

            }.start();
        }
        // Device entries cached by an earlier run are dropped before discovery starts, so the list
        // is rebuilt from this launch's replies.
        removeAllDevices();// 去除数据库所有设备记录
        startFindDevice();// 启动搜索本地设备
        // 请求连接cmdserver
        IntentFilter intentFilter2 = new IntentFilter(
                ACTION_REQUEST_CONNECT_CMD_SERVER);
        intentFilter2.addAction("com.jieli.juson.libtoycamera.ACTION_TAKE_PICTURE");
        intentFilter2.addAction("com.jieli.juson.libtoycamera.ACTION_TOGGLE_VIDEO");
        registerReceiver(mRequestReceiver, intentFilter2);
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_MAIN);
        // Only broadcasts from senders holding this package's APP_BROADCAST permission reach
        // mReceiver.
        registerReceiver(mReceiver, intentFilter, getPackageName() + ".permission.APP_BROADCAST", null);
        mFastTrackHelper = new FastTrackHelper(MainActivity.this);
        // Port 4545 is also passed with the WLAN activation and key-change commands in mReceiver.
        mFastTrackHelper.startServer(4545);
        mFastTrackHelper.setDownloadDir(APP_MEDIA_PATH_DIR);
        mFastTrackHelper.setDevMediaFile("micro_local_media.dir");
        mFastTrackHelper.setImageBinFile("IMAGE.BIN");
        // Registers freshReceiver; onDestroy unregisters it along with the other two receivers.
        fliter();
        mApplication.setFastTrackListener(mFastTrackListener);
        openHelper = new AbDBHelper(this);
        abDBDao = new AbDBDao();
        // The MUSIC table is created if it does not exist, so that insert has a table before the
        // one-time import below runs.
        createTable("MUSIC");
        boolean isDbInsert = (Boolean) SPUtils.get(this, "db_finish", false);
        // The "db_finish" preference keeps the asset import, which runs on a worker thread, to a
        // single run across launches.
        if (!isDbInsert) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    insetDirData();
                }
            }).start();
        }

        CacheHelper.getInstance(MainActivity.this).findUser().loginName = "demo_user";
        getConnectedType(this);
    }

    /**
     * Only logs the type and subtype of the active network when it is connected or connecting;
     * nothing is returned or stored.
     */
    public void getConnectedType(Context context) {
        NetWorkMonitor.NetState state = NetWorkMonitor.NetState.NET_NO;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);// 获取网络连接管理对象
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();// 获取当前网络状态信息对象
        if (mNetworkInfo != null
                && mNetworkInfo.isConnectedOrConnecting()) {// 如果不为空且在连接状态下
            Log.e("mainactivity",
                    "nettype: " + mNetworkInfo.getType() + "   netsubtype: "
                            + mNetworkInfo.getSubtype());
        }
    }

    /**
     * Marks the saved state with "cache", which onCreate reads into isSave when restoring.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putBoolean("cache", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Thread-policy checks are lifted for the UI thread from here on.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Restarts the once-a-second onUpdate loop that onPause stops.
        startUpdateUi();
        if (mWifiBoxHub == null) {
            Log.e("mainA", "mWifiBoxHub init");
            mWifiBoxHub = mApplication.getWifiBoxHub();
            mWifiBoxHub.setOnDataHubListener(this);
        }
        // Sends msg 42 with talk 1 to mReceiver, which starts directLogin without the follow-up
        // registration.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.putExtra("msg", 42);
        i.putExtra("talk", 1);
        sendBroadcast(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The current page is told first, then the receivers, the UI loop, the database, the
        // FastTrack server and the native listener are released.
        fragment.onMyDestroy();
        unregisterReceiver(mReceiver);
        unregisterReceiver(mRequestReceiver);
        unregisterReceiver(freshReceiver);
        stopUpdateUi();
        if (abDBDao != null) {
            abDBDao.closeDB((Cursor) null, db);
        }
        if (mFastTrackHelper != null) {
            mFastTrackHelper.stopServer();
        }
        if (mNativeManager != null) {
            mNativeManager.unregisterManagerListener(mNativeManagerListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopUpdateUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The current page decides. Only when it returns true, and more than one entry is on the
        // back stack, is the top entry popped.
        if (fragment.onBackPressed()) {
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 1) {
                this.getSupportFragmentManager().popBackStack();
            }
        }
    }

    // 设置全屏
    private void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 取消全屏
    private void cancelFullScreen() {
        // With FULLSCREEN as the mask, the FORCE_NOT_FULLSCREEN value lies outside it, so this
        // call only clears the FULLSCREEN bit.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 小端序转换为4字节
    private byte[] intToBytes(int n) {
        // Little-endian: b[0] holds the lowest byte. For example, 600 (0x258) gives 58 02 00 00,
        // and -1 gives FF FF FF FF.
        byte[] b = new byte[4];
        b[3] = (byte) (n >> 24 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[0] = (byte) (n & 0xff);
        return b;
    }

    // 清除缓存中的所有设备
    public void removeAllDevices() {
        // The cache is cleared and saved only when it holds at least one device; a null or empty
        // list leaves the saved file untouched.
        List<Device> alldevices = CacheHelper.getInstance(MainActivity.this)
                .findDeviceAll();
        if (alldevices != null)
            if (alldevices.size() > 0) {
                CacheHelper.getInstance(MainActivity.this).clearDevices();
                CacheHelper.getInstance(MainActivity.this).onSave(
                        MainActivity.this);
            }
    }

    public void removeInvalidDevices() {
        List<Device> alldevices = CacheHelper.getInstance(MainActivity.this)
                .findDeviceAll();
        for (Device d : alldevices) {
            // Keeps devices that are connected (state 3 or 7) or activated (activationState 1),
            // and deletes every other device from the cache. The cache is saved after each
            // deletion.
            if (d.connState != 7
                    && d.connState != 3
                    && d.activationState != 1) {
                CacheHelper.getInstance(MainActivity.this).deleteDevice(d.uuid);
                CacheHelper.getInstance(MainActivity.this).onSave(
                        MainActivity.this);
            }

        }
    }

    public void removeDevices() {
        List<Device> alldevices = CacheHelper.getInstance(MainActivity.this)
                .findDeviceAll();
        if (alldevices != null)
            for (Device d : alldevices) {
                if (d.connState != 3
                        && d.connState != 7) {
                    CacheHelper.getInstance(MainActivity.this).clearDevices();
                } else {
                    CacheHelper.getInstance(MainActivity.this).deleteDevice(
                            d.uuid);
                }
                CacheHelper.getInstance(MainActivity.this).onSave(
                        MainActivity.this);
            }
    }

    /**
     * Goes through mReceiver case 5 with netType false, which disconnects the device over WLAN.
     */
    private void disconnectWlanDeviceById(String uuid) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.putExtra("msg", 5);
        i.putExtra("uuid", uuid);
        i.putExtra("netType", false);
        sendBroadcast(i);
    }

    // 切换碎片(默认模式)
    public void changeFragment(Fragment fragment) {
        // Replaces the page container and records the change on the back stack, so back can return
        // to it. commitAllowingStateLoss lets this run after state is saved, at the cost that such
        // a change may be lost on recreation.
        this.fragment = fragment;
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.app_main_body_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);// 设置切换动画
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Same replace without a back stack entry, so back does not return to the previous page.
     */
    public void changeFragmentNoStack(Fragment fragment) {
        this.fragment = fragment;
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.app_main_body_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);// 设置切换动画
        transaction.commitAllowingStateLoss();
    }

    // 隐藏当前fragment并显示目标fragment，未添加时先添加
    public void switchContent(Fragment from, Fragment to, String str) {
        // Does nothing when either fragment is null. A target not yet added is added under tag
        // str, the tag onCreate later uses to find it after recreation; an added target is only
        // shown, so its state is kept.
        if (from != null && to != null) {
            FragmentTransaction trasaction = getSupportFragmentManager()
                    .beginTransaction().setCustomAnimations(
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
            if (!to.isAdded()) {
                trasaction.hide(from)
                        .add(R.id.app_main_body_container, to, str)
                        .commitAllowingStateLoss();
            } else {
                trasaction.hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Null is accepted and ignored, which lets callers pass fields that may not have been created.
     */
    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction trasaction = getSupportFragmentManager()
                    .beginTransaction();
            trasaction.remove(fragment);
            trasaction.commitAllowingStateLoss();
        }
    }

    public void hideFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction trasaction = getSupportFragmentManager()
                    .beginTransaction();
            trasaction.hide(fragment);
            trasaction.commitAllowingStateLoss();
        }
    }

    /**
     * Sends "username,ftpPassword." to the given device as command 0x8005. devHandler calls it
     * after an activation reply whose key matches activePwd.
     */
    public void sendLoginFtpInfo(String username, String uuid) {
        byte[] information;
        String login_ftpPwd = CacheHelper.getInstance(MainActivity.this)
                .findUser().loginFtpPwd;
        String app_information = username + "," + login_ftpPwd + ".";
        information = app_information.getBytes();
        devCtrlSendBuf(defaultVersion, username, uuid, 4, 0, (short) 0x8005,
                information, false);
    }

    public void startFindDevice() {
        // The argument 3 is passed as given to the WLAN controller's search. Results arrive as
        // 4098 messages.
        control.startSearchDevices(3);
    }

    public void stopFindDevice() {
        control.stopSearchDevcies();
    }

    public void startFindNetDevice() {
        String username = CacheHelper.getInstance(MainActivity.this)
                .findUser().loginName;
        username = "demo_user";
        String key_password = CacheHelper.getInstance(MainActivity.this)
                .findUser().loginFtpPwd;
        // Searches for net devices only for a non-null user other than "guest" who has an FTP
        // password in the cache. The list comes back as 8214.
        if (username != null && !username.equals("guest")
                && key_password != null)
            netControl.searchNetDevices(defaultVersion, username);
    }

    /**
     * These three read the most recent user recorded by the net controller.
     */
    public int getLastUser() {
        return netControl.queryLastestUserId();
    }

    public String getLastUserName() {
        return netControl.queryLastestUserName();
    }

    public String getLastUserPwd() {
        return netControl.queryLastestUserPwd();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Log.e("wifibox", "ActivityResult resultCode====++++》" + resultCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }

        // Passes the result to the Tencent SDK as well, so a login that returns to this activity
        // completes in BaseUIListener.
        Tencent.onActivityResultData(requestCode, resultCode, intent,
                new BaseUIListener());
    }

    // 按设备当前连接方式（wlan或net）发送命令
    private void devCtrlSendBuf(int version, String username, String uuid,
                                int dev_class, int num, short dev_cmd, byte[] buffer,
                                boolean kill_multi_thread) {
        // Drops the command (only logging) when the user, the uuid or either controller is
        // missing.
        if (username == null || uuid == null || control == null
                || netControl == null) {
            Log.e("mainactivity", "devCtrlSendBuf failed");
            return;
        }
        int connType = -1;
        // The link is chosen from the device's cached connState: 3 sends through WLAN, 7 through
        // the net controller. A device that is not cached, or is in any other state, gets nothing.
        // The cache is saved on every call.
        if (CacheHelper.getInstance(MainActivity.this).findDeviceByUuid(uuid) != null)
            connType = CacheHelper.getInstance(MainActivity.this)
                    .findDeviceByUuid(uuid).connState;
        CacheHelper.getInstance(MainActivity.this).onSave(MainActivity.this);
        if (connType == 3) {
            L.e("wifibox", connType + "wlan=========sendbuf");
            control.sendCmdBuf(version, username, uuid, dev_class, num,
                    dev_cmd, buffer, kill_multi_thread);
        } else if (connType == 7) {
            L.e("wifibox", connType + "net-------");
            netControl.sendNetCmdBuf(version, username, uuid, dev_class, num,
                    dev_cmd, buffer, kill_multi_thread);
        }
    }

    public void stopUpdateUi() {
        handler.removeCallbacks(updateUiTask);
    }

    /**
     * Any pending run is removed first, so repeated calls never start a second loop; the first
     * tick comes after 300 ms.
     */
    public void startUpdateUi() {
        handler.removeCallbacks(updateUiTask);
        handler.postDelayed(updateUiTask, 300);
    }

    /**
     * Receives every reply from both controllers on the main thread. A message's what value names
     * the event, and arg1 and obj carry a status code and a uuid, key info or device list.
     */
    private Handler devHandler = new Handler() {
        public void handleMessage(Message msg) {
            String username = CacheHelper.getInstance(MainActivity.this)
                    .findUser().loginName;
            username = "demo_user";
            String password = CacheHelper.getInstance(MainActivity.this)
                    .findUser().loginPwd;
            // Message codes not listed fall to default and are ignored.
            switch (msg.what) {
                case 4098: {
                    List<WlanDevice> devWlanlist = (List<WlanDevice>) msg.obj;
                    if (devWlanlist != null && devWlanlist.size() > 0) {
                        for (int i = 0; i < devWlanlist.size(); i++) {
                            // A NEW_DEVICE broadcast is sent once for each listed device reporting
                            // simple configuration. The whole list is then stored in the cache
                            // with netType 1.
                            if (devWlanlist.get(i).getSimpleConfigure()) {
                                Intent ii = new Intent(
                                        "com.jieli.wifibox.NEW_DEVICE"); // 发现新设备的广播
                                sendBroadcast(ii);
                            }
                            netType = 1;
                        }
                        CacheHelper.getInstance(MainActivity.this)
                                .updateDevices(MainActivity.this, devWlanlist,
                                        netType);
                        CacheHelper.getInstance(MainActivity.this).onSave(
                                MainActivity.this);
                    }
                }
                break;
                // Data frames from a WLAN device (4099) or net device (8216) share one parser.
                case 4099:
                case 8216:
                    onDevDataReceived(msg);
                    break;
                // Status codes sit in arg1: 0 activation failed, 4 WLAN disconnect, 8 or 9 net
                // connection error, 3 or 7 connected.
                case 4100:
                case 8195:
                case 8212:
                case 8224:
                case 8225: {
                    L.e("wifibox", "device status = " + msg.arg1);
                    switch (msg.arg1) {
                        case 0: {
                            Intent mIntent_active_failed = new Intent(
                                    "com.jieli.wifibox.active_failed");
                            sendBroadcast(mIntent_active_failed);
                        }
                        break;
                        case 4: {
                            Log.e("mainActivity", ":L1119 wlan device disconnect");
                            // A WLAN disconnect also stops the native command client if it is
                            // connected, then reports WLAN_CONNECT_ERROR with the status and uuid
                            // and clears the offline flag.
                            if (NativeManager.getInstanse().isServerConnected()) {
                                NativeManager.getInstanse().getCMDClient().stop();
                            }
                            Log.e("mainActivity", "L1125 net delete bind device succ");
                            conn_status = msg.arg1;
                            String disconnectUuid = (String) msg.obj;
                            Intent mIntent_conn_status_wlan = new Intent(
                                    "com.jieli.wifibox.WLAN_CONNECT_ERROR");
                            mIntent_conn_status_wlan.putExtra("conn_status",
                                    conn_status);
                            mIntent_conn_status_wlan.putExtra("conn_uuid",
                                    disconnectUuid);
                            sendBroadcast(mIntent_conn_status_wlan);
                            Log.e("mainactivity", "l1161 conn_status" + conn_status);
                            mApplication.setIsOffLine(false);
                        }
                        break;
                        case 8:
                        case 9: {
                            Log.e("mainActivity", "L1125 net delete bind device succ");
                            conn_status = msg.arg1;
                            String disconnectUuid_net = (String) msg.obj;
                            Intent mIntent_conn_status_net = new Intent(
                                    "com.jieli.wifibox.CONNECT_ERROR");
                            mIntent_conn_status_net.putExtra("conn_status",
                                    conn_status);
                            mIntent_conn_status_net.putExtra("conn_uuid",
                                    disconnectUuid_net);
                            sendBroadcast(mIntent_conn_status_net);
                            Log.e("mainactivity", "l1137_setIsoffLine false");
                        }
                        break;
                        // No break here, so a WLAN connect (3) also runs the net-connect (7)
                        // handling. Both store the new state in the cache, which devCtrlSendBuf
                        // reads to route commands, and broadcast CONNECT.
                        case 3:
                            Log.e("camera", "mainActivity:L1119 wlan device connected");
                        case 7: {
                            conn_status = msg.arg1;
                            String connectedUuid = (String) msg.obj;
                            L.e("wifibox", "conn_status :" + conn_status);
                            CacheHelper.getInstance(MainActivity.this)
                                    .updateConnState(connectedUuid, conn_status);
                            CacheHelper.getInstance(MainActivity.this).onSave(
                                    MainActivity.this);
                            Intent mIntent_conn_status_succ = new Intent(
                                    "com.jieli.wifibox.CONNECT");
                            mIntent_conn_status_succ.putExtra("conn_status",
                                    conn_status);
                            mIntent_conn_status_succ.putExtra("conn_uuid",
                                    connectedUuid);
                            sendBroadcast(mIntent_conn_status_succ);
                        }
                        break;
                        default:
                            break;
                    }
                }
                break;
                case 4101:
                case 8213: {
                    String uuid = null;
                    String key_string;
                    isChecked = true;
                    // 8213 carries net key info and 4101 WLAN key info. Each sets the
                    // application's connectedState to the matching link code (7 or 3); the WLAN
                    // path also writes a row to the device database when the cache lookup finds a
                    // device.
                    if (msg.what == 8213) {
                        Log.e("mainc", "l1184---net激活成功");
                        mApplication.connectedState = 7;
                        uuid = ((NetDeviceKeyInfo) msg.obj).getUuid();
                        key_string = ((NetDeviceKeyInfo) msg.obj).getKey();
                    } else {
                        Log.e("mainc", "l1189---wlan激活成功");
                        mApplication.connectedState = 3;
                        uuid = ((DeviceKeyInfo) msg.obj).getUuid();
                        key_string = ((DeviceKeyInfo) msg.obj).getKey();
                        deviceDBHelper = new MyDeviceDBHelper(MainActivity.this);
                        deviceDB = deviceDBHelper.getWritableDatabase();
                        Device device = CacheHelper
                                .getInstance(MainActivity.this).findDeviceByUuid(
                                        key_string);
                        if (device != null) {
                            deviceDBHelper.insert(deviceDB, device.deviceName,
                                    CacheHelper.getInstance(MainActivity.this)
                                            .findUser().loginName, device.key,
                                    CacheHelper.getInstance(MainActivity.this)
                                            .findUser().loginPwd,
                                    CacheHelper.getInstance(MainActivity.this)
                                            .findUser().loginFtpPwd, uuid,
                                    device.version, device.ip, device.port,
                                    device.u_tag, device.cmd);
                        }

                    }
                    key_status = msg.arg1;
                    String name = CacheHelper.getInstance(MainActivity.this)
                            .findUser().loginName;
                    name = "demo_user";
                    // 激活或修改密码成功后建立绑定关系
                    Device device = CacheHelper.getInstance(MainActivity.this)
                            .findDeviceByUuid(uuid);
                    boolean isChangeKey = false;
                    if (device != null) {
                        SPUtils.put(MainActivity.this, "uuid", device.uuid);
                        // The returned key shows which request succeeded. A match with activePwd
                        // is an activation, so the FTP login frame is sent. A match with changePwd
                        // is a key change, announced to the UI. Any other key is still stored.
                        if (key_string.equals(activePwd)) {
                            sendLoginFtpInfo(name, device.uuid);
                            activePwd = null;
                        } else if (key_string.equals(changePwd)) {
                            Intent mIntentChangeKeySuccPop = new Intent(
                                    "com.jieli.smarthome.changepwd");
                            sendBroadcast(mIntentChangeKeySuccPop);
                            changePwd = null;
                            isChangeKey = true;
                        }
                        CacheHelper.getInstance(MainActivity.this).updateKey(
                                device.uuid, key_string);
                        CacheHelper.getInstance(MainActivity.this).onSave(
                                MainActivity.this);
                        // After a key reply the device becomes the active one. Later mReceiver
                        // commands that use getCurrActiveDevUUID target it.
                        mApplication.setIsOffLine(true);
                        Intent mIntent = new Intent(
                                "com.jieli.wifibox.ACTIVITION");
                        mIntent.putExtra("activation", key_status);
                        sendBroadcast(mIntent);
                        mApplication.setCurrActiveDevUUID(uuid);
                        mFastTrackHelper.setImageBinFile("IMAGE.BIN");
                        boolean isDbInsert_1 = (Boolean) SPUtils.get(MainActivity.this, "db_finish", false);
                        device = CacheHelper.getInstance(MainActivity.this)
                                .findDeviceByUuid(uuid);
                        // Only when logged in to the server is the bind updated after a key
                        // change, or created after an activation, using the new key.
                        if (mApplication.getLogined()) {
                            if (isChangeKey) {
                                netControl.sendUpdateBindCmd(device.version,
                                        username, device.uuid, device.key);
                            } else {
                                netControl.sendBindDeviceCmd(device.version,
                                        username, device.uuid, device.key);
                            }
                        }
                    }
                }
                break;
                // Login succeeded: the UI is told, the bound-device list is requested (answered by
                // 8215), and cached devices are pruned.
                case 8193: {
                    mApplication.setLogined(true);
                    Intent mIntent_login = new Intent(
                            "com.jieli.wifibox.LOGIN");
                    sendBroadcast(mIntent_login);
                    Log.e("mainActivity", "Msg_RCV_NET_LOGIN username:　"
                            + username);
                    netControl.sendBindDownloadCmd(defaultVersion, username,
                            password);
                    removeDevices();
                }
                break;
                // Registration succeeded: the UI gets the registered name, then msg 10 logs in
                // through mReceiver.
                case 8194: { // 注册成功下发命令
                    registerUsername = (String) msg.obj;
                    Intent mIntent_register = new Intent(
                            "com.jieli.wifibox.REGISTER");
                    mIntent_register.putExtra("register", registerUsername);
                    sendBroadcast(mIntent_register);

                    Intent mIntent_toLogin_from_main = new Intent(
                            Intent.ACTION_MAIN);
                    mIntent_toLogin_from_main.putExtra("msg", 10);
                    sendBroadcast(mIntent_toLogin_from_main);
                }
                break;
                case 8196:
                case 12289: {
                    int connError = msg.arg1;
                    Log.e("mainactivity", "msg.what: " + msg.what);
                    Log.e("mainactivity", "msg.arg1: " + msg.arg1);
                    String conn_uuid = null;
                    try {
                        // obj is not always a String for these codes; a failed cast leaves
                        // conn_uuid null.
                        conn_uuid = (String) msg.obj;
                    } catch (Exception e) {

                    }
                    if (conn_uuid != null) {
                        // The value "0405" in obj is treated as "account already exists", so a
                        // login is started with msg 10.
                        if (conn_uuid.equals("0405")) {
                            Log.e("mainactivity", "账户已存在，可以直接登录");
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.putExtra("msg", 10);
                            sendBroadcast(i);
                        }
                    }
                    if (NativeManager.getInstanse().isServerConnected()) {
                        Log.e("MainA", "isServerConnected is true");
                        NativeManager.getInstanse().getCMDClient().stop();
                    }
                    // Only statuses 6 and -3 are reported as CONNECT_ERROR; the command client is
                    // stopped for any status here.
                    if (connError == 6
                            || connError == -3) {
                        Intent mIntent_connError = new Intent(
                                "com.jieli.wifibox.CONNECT_ERROR");
                        Log.e("mainactivity", "l1157-----connError: " + connError);
                        mIntent_connError.putExtra("conn_status",
                                connError);
                        mIntent_connError.putExtra("conn_uuid", conn_uuid);
                        sendBroadcast(mIntent_connError);
                        Log.e("mainactivity", "l1028_setIsoffLine false");
                    }
                }

                break;
                case 8197: {
                    Log.e("mainactivity", "l1000-----connError:MSG_RCV_WLAN_ERROR");
                    int connError = msg.arg1;
                    String conn_uuid = null;
                    try {
                        conn_uuid = (String) msg.obj;
                    } catch (Exception e) {

                    }
                    if (conn_uuid != null) {
                        if (conn_uuid.equals("0405")) {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.putExtra("msg", 10);
                            sendBroadcast(i);
                        }
                    }
                    if (NativeManager.getInstanse().isServerConnected()) {
                        NativeManager.getInstanse().getCMDClient().stop();
                    }
                    // Only WLAN errors 4 and 12 reach the UI, and they also clear the offline
                    // flag.
                    if (connError == 4
                            || connError == 12) {
                        Intent mIntent_connError = new Intent(
                                "com.jieli.wifibox.WLAN_CONNECT_ERROR");
                        Log.e("mainactivity", "l1123-----connError: " + connError);
                        mIntent_connError.putExtra("conn_status",
                                connError);
                        mIntent_connError.putExtra("conn_uuid", conn_uuid);
                        sendBroadcast(mIntent_connError);
                        Log.e("mainactivity", "l1028_setIsoffLine false");
                        mApplication.setIsOffLine(false);
                    }
                }
                break;
                case 8211: {
                    // Client status 6 logs the user out and asks the UI to show a tip.
                    if (6 == msg.arg1) {
                        mApplication.setLogined(false);
                        Intent mIntent_toLogin_from_main = new Intent("com.jieli.wifibox.SHOW_TIPS");
                        sendBroadcast(mIntent_toLogin_from_main);
                    }
                    L.e("wifibox", "client status = " + msg.arg1);
                }
                break;
                case 8214: {
                    List<NetDevice> list = (List<NetDevice>) msg.obj;
                    if (list != null && list.size() > 0) {
                        // A non-empty net device list is stored with netType 0; an empty list
                        // leaves the cache as it is.
                        netType = 0;
                        CacheHelper.getInstance(MainActivity.this)
                                .updateNetDevices(MainActivity.this, list,
                                        netType);
                        CacheHelper.getInstance(MainActivity.this).onSave(
                                MainActivity.this);
                    }
                }
                break;
                case 8215: {
                    // 13 means the bound-device download succeeded, so a net device search
                    // follows; 14 is only logged.
                    if (13 == msg.arg1) {
                        startFindNetDevice();
                        Log.e("mainActivity", "MSG_RCV_NET_DOWNLOAD绑定设备成功");
                    } else if (14 == msg.arg1) {
                        Log.e("mainActivity", "MSG_RCV_NET_DOWNLOAD绑定设备失败");
                    }
                }
                break;
                default:
                    break;
            }

        }
    };
    private Handler handler = new Handler();
    /**
     * One-shot flag: updateUiTask sends the LOGING broadcast on its next run and clears it.
     */
    private boolean isSendBrocastToLoginView;
    /**
     * Talk state from msg 42. directLogin reads it to decide whether to register the fetched
     * account.
     */
    private int talkUi;
    // 更新ui的任务（每秒刷新一次）
    private Runnable updateUiTask = new Runnable() {
        @Override
        public void run() {
            // The current page is refreshed only while it is attached, and the task reposts itself
            // every 1000 ms until stopUpdateUi removes it.
            if (fragment.isAdded()) {
                fragment.onUpdate();
            }
            handler.postDelayed(updateUiTask, 1000);
            if (isSendBrocastToLoginView) {
                Intent mIntent = new Intent(
                        "com.jieli.wifibox.LOGING");
                sendBroadcast(mIntent);
                isSendBrocastToLoginView = false;
            }
        }
    };

    @Override
    public void onCBWPackaged(byte[] buf) {
        String username = CacheHelper.getInstance(MainActivity.this)
                .findUser().loginName;
        username = "demo_user";
        String uuid = mApplication.getCurrActiveDevUUID();
        if (CacheHelper.getInstance(MainActivity.this).findDeviceByUuid(uuid) != null) {
            int connType = CacheHelper.getInstance(MainActivity.this)
                    .findDeviceByUuid(uuid).connState;
            // Hub output is sent as command 254 (0xfe), only to an active device that is cached
            // and connected. Incoming 0xfe frames go back to the hub in onDevDataReceived.
            if (uuid != null
                    && (connType == 3 || connType == 7)) {
                devCtrlSendBuf(defaultVersion, username, uuid, 4, 0,
                        (short) 254, buf, false);
            }
        }
    }

    @Override
    public void onCSWPackaged(byte[] buf) {
        String username = CacheHelper.getInstance(MainActivity.this)
                .findUser().loginName;
        username = "demo_user";
        String uuid = mApplication.getCurrActiveDevUUID();
        // The CSW reply goes to the active device as command 0. devCtrlSendBuf drops it unless the
        // device is cached as connected.
        if (uuid != null) {
            devCtrlSendBuf(defaultVersion, username, uuid, 4, 0,
                    (short) 0, buf, false);
        }
    }

    /**
     * Receives the Tencent SDK login result from both login and onActivityResult. Only success
     * does work: its openid and access_token go to volleyLogin, and the LOGING broadcast is
     * queued.
     */
    class BaseUIListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            String result = response.toString();
            try {
                L.e("wifibox", "qq login complete");
                JSONObject jsonObject = new JSONObject(result);
                String openId = jsonObject.getString("openid");
                String accessToken = jsonObject.getString("access_token");
                String expiresIn = jsonObject.getString("expires_in");
                volleyLogin(openId, accessToken);
                isSendBrocastToLoginView = true;
                handler.postDelayed(updateUiTask, 500);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Mode passed to connectCMDServer when the port reply arrives. It is set by mRequestReceiver
     * and by the -32761 and -32736 replies, and starts at 5.
     */
    private int mode_id = 5;
    /**
     * Camera commands waiting for the command server. sendCameraCMD adds to it, and
     * onServerConnected empties it in arrival order.
     */
    private Queue<CommandTask> mCommandTasks = new ArrayDeque<>();
    private ManagerListener mNativeManagerListener = new ManagerListener() {
        @Override
        public void onServerConnected(ServerNetInfo server_netinfo) {
            CMDClient cmdClient = NativeManager.getInstanse().getCMDClient();
            if (cmdClient != null) {
                // On connection, command 0 is sent in mode 5 before CONNECTED is broadcast.
                cmdClient.setMode(5);
                cmdClient.send(0);
                cmdClient.resetMode();
                sendBroadcast(new Intent("com.jieli.toylib.ACTION_SERVER_CONNECTED"));
            }
            L.e("wifibox", "onServerConnected");
            // Each queued task is sent like a live one in sendCameraCMD: set its mode, send
            // command 4 with 8000, then its id with or without the saved parameter, and reset the
            // mode.
            while (!mCommandTasks.isEmpty()) {
                CommandTask task = mCommandTasks.remove();
                if (cmdClient != null) {
                    cmdClient.setMode(task.mode);
                    cmdClient.send(4, "%d", Integer.valueOf(8000));
                    if (task.params != null) {
                        // The parameter was stored as text by CommandTask.setUp and is parsed back
                        // here. For example, a count of 3 is kept as "3" and sent as 3.
                        cmdClient.send(task.id, "%d", Integer.valueOf(task.params[0]));
                    } else {
                        cmdClient.send(task.id);
                    }
                    cmdClient.resetMode();
                }
            }
        }

        @Override
        public void onServerDisconnected(ServerNetInfo server_netinfo) {
            mApplication.getCurrentNetType();
            L.e("wifibox", "onServerDisconnected");
        }

    };
    private NativeManager mNativeManager;

    private FastTrackHelper mFastTrackHelper;
    private long lastcheckversion = -1;

    /**
     * lm must be set before this is called; onCreate calls it only after checking lm is not null.
     */
    private boolean isGpsOpen() {
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks for fine accuracy at low power, with no speed, bearing or altitude and no provider
     * cost.
     */
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        // 设置定位精确度为高精度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    /**
     * Starts from a latitude/longitude text, or a fixed "no location" text for null. The text is
     * replaced by a geocoded address line when any address is found, and the result is stored on
     * the application.
     */
    private void updateWithNewLocation(Location localption) {
        String latLongString = null;
        if (localption != null) {
            double lat = localption.getLatitude();
            double lng = localption.getLongitude();
            latLongString = "纬度:" + lat + "\n经度:" + lng;
        } else {
            latLongString = "无法获取地理信息";
        }
        List<Address> addList = null;
        Geocoder ge = new Geocoder(this);
        if (localption != null) {
            try {
                // Up to five addresses are requested. A geocoder IOException leaves the coordinate
                // text in place.
                addList = ge.getFromLocation(localption.getLatitude(),
                        localption.getLongitude(), 5);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (addList != null) {
            if (addList.size() > 0) {
                for (int i = 0; i < addList.size(); i++) {
                    Address ad = addList.get(i);
                    latLongString = ad.getAddressLine(i);
                }
            }
        }
        mApplication.setADDR(latLongString);
        L.e("wifibox", "your location is:" + latLongString);
    }

    /**
     * Starts the Tencent SDK login only without a valid session; the result reaches
     * BaseUIListener.
     */
    private void login() {
        if (!mTencent.isSessionValid()) {
            mTencent.login(MainActivity.this, SCOPE, new BaseUIListener());
        }
    }

    private void volleyLogin(final String openId, final String accessToken) {
        // Earlier requests still tagged "volleyLogin" are cancelled, so only the newest response
        // is handled.
        HttpHelper.getInstance(MainActivity.this).getmVolleyQueue().cancelAll("volleyLogin");
        String beginTime = Utils.getTimeDate();
        long timestamp = Utils.getTimeTicks(beginTime);
        // The request is signed with the MD5 of openId, accessToken and the timestamp joined in
        // that order, sent along with the timestamp itself.
        String md5str = openId + accessToken + timestamp;
        final String md5 = AbMd5.MD5(md5str);
        String mUrl = "http://login.server.example:8080/R1/user/qqLogin?openId=" + openId + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&md5=" + md5;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.e("wifibox", "QQLoginString received");
                            JSONObject json = new JSONObject(s);
                            JSONObject data_json = json.getJSONObject("data");
                            // The account string is split: its first 11 characters are the
                            // username and its last 6 the password. For example,
                            // "12345678901ABCDEF" gives "12345678901" and "ABCDEF".
                            String username = data_json.getString("account").substring(0, 11);
                            String password = data_json.getString("account").substring(data_json.getString("account").length() - 6, data_json.getString("account").length());
                            String msg = json.getString("msg");
                            int rc = json.getInt("rc");
                            // Only rc 200 stores the credentials, records the sign-in for
                            // analytics and starts registration through msg 7; other codes leave
                            // everything unchanged.
                            if (rc == 200) {
                                // 统计QQ登录用户
                                MobclickAgent.onProfileSignIn("QQ", username);
                                CacheHelper.getInstance(MainActivity.this).findUser().loginName = username;
                                CacheHelper.getInstance(MainActivity.this).findUser().loginPwd = password;
                                CacheHelper.getInstance(MainActivity.this).onSave(MainActivity.this);
                                actionRegisterSubit(username, password);
                                L.e("wifibox", "begin to register==>" + username);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        stringRequest.setTag("volleyLogin");
        HttpHelper.getInstance(MainActivity.this).getmVolleyQueue().add(stringRequest);
    }

    /**
     * Logs in by phone model instead of a third-party account. The response is split the same way
     * as in volleyLogin.
     */
    private void directLogin() {
        Log.e("Mainactivity", "volley 获取用户名和密码");
        HttpHelper.getInstance(MainActivity.this).getmVolleyQueue().cancelAll("directLogin");
        // Spaces are removed from the model name, so "AB 12" is sent as "AB12".
        String mUrl = "http://login.server.example:8080/R1/user/deviceIdLogin?deviceId=" + Utils
                .getPhoneModel().replace(" ",
                        "");
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.e("wifibox", "directLogin response received");
                            JSONObject json = new JSONObject(s);
                            JSONObject data_json = json.getJSONObject("data");
                            String username = data_json.getString("account").substring(0, 11);
                            String password = data_json.getString("account").substring(data_json.getString("account").length() - 6, data_json.getString("account").length());
                            String msg = json.getString("msg");
                            int rc = json.getInt("rc");
                            if (rc == 200) {
                                SPUtils.put(MainActivity.this, "username", username);
                                SPUtils.put(MainActivity.this, "password", password);
                                CacheHelper.getInstance(MainActivity.this).findUser().loginName = username;
                                CacheHelper.getInstance(MainActivity.this).findUser().loginPwd = password;
                                CacheHelper.getInstance(MainActivity.this).onSave(MainActivity.this);
                                // The credentials are always saved on success, but registration
                                // runs only for talk states 2 and 3.
                                if (talkUi == 2 || talkUi == 3) {
                                    actionRegisterSubit(username, password);
                                    L.e("wifibox", "begin to register==>" + username);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        stringRequest.setTag("directLogin");
        HttpHelper.getInstance(MainActivity.this).getmVolleyQueue().add(stringRequest);
    }

    /**
     * Asks the device for its 0x32 status frame through mReceiver case 17.
     */
    private void checkVersion(int mic_version) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.putExtra("msg", 17);
        sendBroadcast(i);
    }

    /**
     * The credentials are cached before msg 7 is sent, because case 7 reads them back from the
     * cache.
     */
    private void actionRegisterSubit(String username, String pwd) {
        CacheHelper.getInstance(MainActivity.this).findUser().registerName = username;
        CacheHelper.getInstance(MainActivity.this).findUser().registerPwd = pwd;
        CacheHelper.getInstance(MainActivity.this).onSave(MainActivity.this);
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.putExtra("msg", 7);
        sendBroadcast(i);
    }

    /**
     * Returns (16 - len) '0' characters. For example, len 10 gives "000000", and len 16 or more
     * gives "".
     */
    private String calcu0(int len) {
        len = 16 - len;
        String value = "";
        for (int i = 0; i < len; i++) {
            value += "0";
        }
        return value;
    }

    // 用0补足长度为keyLen的密码字符串
    private String calcuKeyString(int keyLen, String key) {
        // Right-pads with '0' to keyLen characters. For example, (16, "abc") gives "abc" and 13
        // zeros; a key already keyLen long or longer comes back unchanged.
        int len = keyLen - key.length();
        for (int i = 0; i < len; i++) {
            key += "0";
        }
        return key;
    }

    private void onReceivePorts(byte[] data) {
        // Each port is two bytes, high byte first. The & 0xff00 drops the sign bits a negative
        // byte brings with it: data[0] = (byte) 0x90 with data[1] = 0x10 gives 0x9010, not a
        // negative number. data must hold at least 14 bytes.
        cmd_port = data[0] << 8 & 0xff00 | data[1] & 0xff;
        audio_port_0 = data[2] << 8 & 0xff00 | data[3] & 0xff;
        audio_port_1 = data[4] << 8 & 0xff00 | data[5] & 0xff;
        video_port_0 = data[6] << 8 & 0xff00 | data[7] & 0xff;
        video_port_1 = data[8] << 8 & 0xff00 | data[9] & 0xff;
        talkback_port = data[10] << 8 & 0xff00 | data[11] & 0xff;
        download_port = data[12] << 8 & 0xff00 | data[13] & 0xff;
        // The ports are decoded before the server is built, since connectCMDServer reads them from
        // the fields.
        connectCMDServer(mode_id);
    }

    private void connectCMDServer(int mode) {
        L.e("wifibox", "mode_id=" + mode);
        mNativeManager = NativeManager.getInstanse();
        // When already connected, the mode is only switched and CONNECTED is broadcast; otherwise
        // a new connection is requested for the active device.
        if (!mNativeManager.isServerConnected()) {
            // The listener is removed and added again before each attempt, so its
            // onServerConnected can drain mCommandTasks once the server comes up.
            mNativeManager.unregisterManagerListener(mNativeManagerListener);
            mNativeManager.registerManagerListener(mNativeManagerListener);
            Device device = CacheHelper.getInstance(MainActivity.this)
                    .findDeviceByUuid(mApplication.getCurrActiveDevUUID());
            if (device != null) {
                String ip;
                // The cached device IP is used when known; otherwise the net controller's address
                // is used. With neither, no connection is requested.
                if (device.ip != null) {
                    ip = device.ip;
                } else {
                    ip = netControl.getNetIp();
                }
                if (ip != null) {
                    // Uses the ports from the latest onReceivePorts; download_port is not among
                    // them.
                    ServerNetInfo mServerNetInfo = new ServerNetInfo(ip, cmd_port,
                            audio_port_0, audio_port_1, video_port_0, video_port_1,
                            talkback_port);
                    Log.e("toy", mServerNetInfo.toString());
                    Log.e("toy", mApplication.getCurrActiveDevUUID().substring(0, 5));
                    try {
                        mNativeManager.requestBuildServerComunication(mServerNetInfo, mode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            NativeManager.getInstanse().detectComunicationMode(mode);
            sendBroadcast(new Intent("com.jieli.toylib.ACTION_SERVER_CONNECTED"));
        }
    }

    /**
     * Queues the command when the server is down and asks the device for its ports with 0x8006.
     * The port reply leads to connectCMDServer, and onServerConnected then sends the queued
     * command.
     */
    private void sendCameraCMD(final int cmd, final int mode, final int param) {
        if (!NativeManager.getInstanse().isServerConnected()) {
            Log.e("camera", "NativeManager.getInstanse.ifServerConnected is false");
            CommandTask mCommandTask = new CommandTask();
            // A param of -1 means "no argument". Any other value is kept as text and parsed back
            // when the task is sent.
            if (param != -1) {
                mCommandTask.setUp(mode, cmd, Integer.toString(param));
            } else {
                mCommandTask.setUp(mode, cmd);
            }
            mCommandTasks.add(mCommandTask);
            String username = CacheHelper.getInstance(MainActivity.this)
                    .findUser().loginName;
            username = "demo_user";

            devCtrlSendBuf(defaultVersion, username,
                    mApplication.getCurrActiveDevUUID(), 4, 0,
                    (short) 0x8006, null, false);

        } else {
            Log.e("camera", "NativeManager.getInstanse.ifServerConnected is true");
            CMDClient cmdClient = NativeManager.getInstanse().getCMDClient();
            if (cmdClient != null) {
                cmdClient.setMode(mode);
                // Every camera command is preceded by command 4 with 8000 in the same mode.
                cmdClient.send(4, "%d", Integer.valueOf(8000));
                if (param != -1) {
                    cmdClient.send(cmd, "%d", Integer.valueOf(param));
                } else {
                    cmdClient.send(cmd);
                }
                cmdClient.resetMode();
            }
            else {
                Log.e("camera", "NativeManager.getInstanse().getCMDClient() is null");
            }
        }

    }

    /**
     * Same queue-and-request step as the disconnected branch of sendCameraCMD, with no direct send
     * when the server is already up.
     */
    private void prepareCameraServe(final int cmd, final int mode, final int param) {
        if (!NativeManager.getInstanse().isServerConnected()) {
            Log.e("camera", "NativeManager.getInstanse.ifServerConnected is false");
            CommandTask mCommandTask = new CommandTask();
            if (param != -1) {
                mCommandTask.setUp(mode, cmd, Integer.toString(param));
            } else {
                mCommandTask.setUp(mode, cmd);
            }
            mCommandTasks.add(mCommandTask);
            String username = CacheHelper.getInstance(MainActivity.this)
                    .findUser().loginName;
            username = "demo_user";
            devCtrlSendBuf(defaultVersion, username,
                    mApplication.getCurrActiveDevUUID(), 4, 0,
                    (short) 0x8006, null, false);
        }

    }

    /**
     * Parses a data frame from either link. Frames from any device other than the active one are
     * answered through the hub; for the active device, the device class and command pick a
     * broadcast, a preference write or a further command.
     */
    private void onDevDataReceived(Message msg) {
        String username = CacheHelper.getInstance(MainActivity.this)
                .findUser().loginName;
        username = "demo_user";
        String returnuuid = null;
        int netType = mApplication.getCurrentNetType();
        NetDevice mNetDevice = null;
        WlanDevice mWlanDevice = null;
        // 4099 carries a WlanDevice and 8216 a NetDevice. Any other code leaves returnuuid null,
        // and the method returns.
        if (msg.what == 4099) {
            Log.e("mainc", "msg_rcv_wlan_cmd_buf");
            mWlanDevice = (WlanDevice) msg.obj;
            returnuuid = mWlanDevice.getDeviceUuid();
            buf = mWlanDevice.getDeviceData();
        } else if (msg.what == 8216) {
            Log.e("mainc", "msg_rcv_net_cmd_buf");
            mNetDevice = (NetDevice) msg.obj;
            returnuuid = mNetDevice.getDeviceUuid();
            buf = mNetDevice.getDeviceData();
        }
        if (returnuuid == null) {
            return;
        }
        // 非当前设备的数据，作为CBW交给hub生成CSW回复
        if (mApplication.getCurrActiveDevUUID() == null
                || !mApplication.getCurrActiveDevUUID().equals(returnuuid)) {
            // The payload of a device that is not the active one is treated as a CBW. When the hub
            // produces a CSW, it is sent straight back to that device as command 0.
            byte[] csw = mWifiBoxHub.getCSWFromDevCBW(buf);
            if (csw != null) {
                devCtrlSendBuf(defaultVersion, username, returnuuid, 4, 0,
                        (short) 0, csw, false);
                L.d("MainActivity", "csw from cbw:" + BufChangeHex.encodeHexStr(csw));
            }
            return;
        }
        // Command, class and num are kept in fields; num is added to the 0xff device_cmd
        // broadcast.
        if (msg.what == 4099) {
            dev_cmd = mWlanDevice.getDeviceCMD();
            devClass = mWlanDevice.getDeviceClass();
            num = mWlanDevice.getDeviceNum();
        } else if (msg.what == 8216) {
            dev_cmd = mNetDevice.getDeviceCMD();
            devClass = mNetDevice.getDeviceClass();
            num = mNetDevice.getDeviceNum();
        }
        switch (devClass) {
            // Firmware update replies: 18 is a request from the device, while 19 and 21 carry the
            // transfer answer and result bytes for the update UI.
            case 0xfffd:
                Intent intent_update = new Intent();
                switch (dev_cmd) {
                    case 18:
                        intent_update.setAction("com.jieli.wifibox.UPDATE_FIRMWARE_REQUEST");
                        sendBroadcast(intent_update);
                        break;
                    case 19:
                        intent_update.setAction("com.jieli.wifibox.FIRMWARE_TRANSFER_ANSWER");
                        intent_update.putExtra("upg_answer", buf);
                        sendBroadcast(intent_update);
                        break;
                    case 21:
                        intent_update.setAction("com.jieli.wifibox.FIRMWARE_TRANSFER_RESULT");
                        intent_update.putExtra("upg_result", buf);
                        sendBroadcast(intent_update);
                        break;
                    default:
                        break;
                }
                break;
            default:
                // Command 0xfe frames are not logged here; they are logged at info level in their
                // own case.
                if (dev_cmd != 0xfe) {
                    Log.e("MainActivity", "dev_cmd:" + dev_cmd + " devClass:" + devClass + ",buf :" + buf);
                }
                switch (dev_cmd) {
                    // The negative values are 0x80xx commands seen as signed shorts. For example,
                    // -32762 has the bits of 0x8006, the port request sent by sendCameraCMD.
                    case -32767:
                        sendAppMainBroadcast("com.jieli.wifibox.DEVICE_FTP_FILE",
                                "fileName", buf);
                        break;
                    // The port reply. onReceivePorts decodes it and connects the command server
                    // with the current mode_id.
                    case -32762: {
                        onReceivePorts(buf);
                    }
                    break;
                    case -32761: {
                        Log.e("mainA", "CMD_TALKBACK_MODE_READY======CMD_TALK_AND_VIDEO_PORTS");
                        // Talkback (mode 1) and network video (mode 2, below) only record the mode
                        // and ask for ports again, so the next port reply connects in that mode.
                        mode_id = 1;
                        devCtrlSendBuf(defaultVersion, username,
                                mApplication.getCurrActiveDevUUID(), 4, 0,
                                (short) 0x8006, null, false);
                    }
                    break;
                    case -32736: {
                        Log.e("mainA", "CMD_NETWORK_MODE_VIDEO_READY======CMD_TALK_AND_VIDEO_PORTS");
                        mode_id = 2;
                        devCtrlSendBuf(defaultVersion, username,
                                mApplication.getCurrActiveDevUUID(), 4, 0,
                                (short) 0x8006, null, false);
                    }
                    break;
                    case -32733:
                        sendAppMainBroadcast("com.jieli.wifiboxIMAGE_ERROR",
                                "camera_video", buf);
                        break;
                    case -32732:
                        sendAppMainBroadcast("com.jieli.wifiboxVIDEO_START ",
                                "camera_video", buf);
                        break;
                    case -32731:
                        sendAppMainBroadcast("com.jieli.wifiboxVIDEO_STOP",
                                "camera_video", buf);
                        break;
                    case -32730:
                        sendAppMainBroadcast("com.jieli.wifiboxVIDEO_ERROR",
                                "camera_video", buf);
                        break;
                    case -32719:
                    case -32698:
                    case -32695: {
                        Log.e("maic", netType + "CMD_GET/SEND_DIR/FILE ----------ERR!-->" + dev_cmd);
                    }
                    break;
                    case -32717: {
                        Log.e("MainActivity", "-32717"
                                + "CMD_MUSIC_MODE_TYPE =" + new String(buf));
                    }
                    break;
                    // The first four bytes form a sclust with buf[0] as the highest byte,
                    // forwarded as media operation 25 here and 24 in the next case.
                    case -32703:
                        if (buf != null) {
                            int errsclust = ((buf[0] << 24) | (buf[1] << 16)
                                    | (buf[2] << 8) | (buf[3] & 0xff));
                            optMediaFiles(25, errsclust);
                        }
                        break;
                    case -32702:
                        if (buf != null) {
                            int sclust = ((buf[0] << 24) | (buf[1] << 16)
                                    | (buf[2] << 8) | (buf[3] & 0xff));
                            optMediaFiles(24, sclust);
                        }
                        break;
                    // Stores the FTP password from the "pwd" field of the JSON reply, then sends
                    // 0x8051 to the active device, the same command as mReceiver case 36.
                    case -32688: {
                        String login_ftp_str = new String(buf);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(login_ftp_str);
                        } catch (JSONException e) {
                        }
                        String login_ftpPwd = jsonObject.optString("pwd");
                        L.e("wifibox", "ftpPwd received");
                        CacheHelper.getInstance(MainActivity.this)
                                .findUser().loginFtpPwd = login_ftpPwd;
                        CacheHelper.getInstance(MainActivity.this).onSave(
                                MainActivity.this);

                        devCtrlSendBuf(defaultVersion, username,
                                mApplication.getCurrActiveDevUUID(), 4, 0,
                                (short) 0x8051, null, false);
                    }
                    break;
                    // Parses the users bound to the device. A non-empty list updates the
                    // application's bind count and group chat users.
                    case -32687: {
                        String devices_information = new String(buf);
                        List<String> userNames = new ArrayList<String>();
                        JsonFile.parseUsersJson(devices_information, userNames);
                        if (userNames != null) {
                            if (userNames.size() > 0) {
                                mApplication.setCurrActiveDevBindNum(userNames
                                        .size());
                                mApplication.setGroupChatUsers(userNames);
                            }
                        }
                    }
                    break;
                    case -32686:
                    case -32685:
                        L.e("wifibox", "error form device :" + dev_cmd);
                        break;
                    // Forwards the status bytes as the "power" extra and stores buf[2] as
                    // current_power; buf needs at least three bytes.
                    case 0x32:
                        sendAppMainBroadcast("com.jieli.wifiboxDEVICE_SETTING",
                                "power", buf);
                        SPUtils.put(MainActivity.this, "current_power",
                                (int) (buf[2] & 0xFF));
                        break;
                    case 0x35:
                        Log.e("mainActivity", "user_photo_start========");
                        for (int i = 0; i < buf.length; i++) {
                            Log.e("mainActivity", "buf[" + i + "]: " + buf[i]);
                        }
                        break;
                    // Hub data from the device goes to WifiBoxHub. Hub output comes back through
                    // onCBWPackaged and onCSWPackaged.
                    case 0xfe: {
                        if (buf != null) {
                            L.i("RCVMainActivity", "Receive:" + BufChangeHex.encodeHexStr(buf));
                        }
                        mWifiBoxHub.onBoxDataReceived(buf);
                    }
                    break;
                    // Device status sync. The frame is broadcast twice (raw with num, and as
                    // "power"). Then buf[0] picks a preference and buf[2] is its value: 0x32
                    // current_power, 0x35 photo_state, 0x36 showme_state, 0x37 maze_state, 0x38
                    // quiz_state.
                    case 0xff: {
                        // 同步设备状态
                        Intent i = new Intent("com.jieli.smarthome.device_cmd");
                        i.putExtra("buf", buf);
                        i.putExtra("num", num);
                        sendBroadcast(i);
                        sendAppMainBroadcast("com.jieli.wifiboxDEVICE_SETTING",
                                "power", buf);
                        if (buf.length > 2) {
                            if ((int) (buf[0] & 0xFF) == 0x32)
                                SPUtils.put(MainActivity.this, "current_power",
                                        (int) (buf[2] & 0xFF));
                        }
                        if ((int) (buf[0] & 0xFF) == 0x35) {
                            SPUtils.put(MainActivity.this, "photo_state",
                                    (int) (buf[2] & 0xFF));
                        }
                        if ((int) (buf[0] & 0xFF) == 0x38) {
                            SPUtils.put(MainActivity.this, "quiz_state",
                                    (int) (buf[2] & 0xFF));
                        }
                        if ((int) (buf[0] & 0xFF) == 0x37) {
                            SPUtils.put(MainActivity.this, "maze_state",
                                    (int) (buf[2] & 0xFF));
                        }
                        if ((int) (buf[0] & 0xFF) == 0x36) {
                            for (int j = 0; j < buf.length; j++) {
                                Log.e("mainActivity", "buf[" + j + "]: " + buf[j]);
                            }
                            Log.e("mainc", "photo state:　" + (buf[2] & 0xff));
                            int origin_showmeState = (Integer) SPUtils.get(MainActivity.this,
                                    "showme_state", -1);
                            SPUtils.put(MainActivity.this, "showme_state",
                                    (int) (buf[2] & 0xFF));
                        }
                        // Consumes the flag set by a key reply, so the status byte is logged only
                        // for the first 0xff frame after it.
                        if (isChecked) {
                            isChecked = false;
                            int bogo_status = buf[1] & 0xff;
                            Log.e("mainAstate", "bogo state: " + bogo_status);
                        }
                    }
                    break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * The payload is put under the key msg, so each action has its own extra name.
     */
    private void sendAppMainBroadcast(String action, String msg, byte[] smsgValue) {
        Intent i = new Intent(action);
        i.putExtra(msg, smsgValue);
        sendBroadcast(i);
    }

    /**
     * The sclust is sent as a long extra; freshReceiver turns msg 24 into mReceiver msg 21.
     */
    public void optMediaFiles(int msg_dir, long sclust) {
        Intent mIntent = new Intent("com.jieli.wifibox.MEDIA_OPT_FILES");
        mIntent.putExtra("msg", msg_dir);
        mIntent.putExtra("sclust", sclust);
        sendBroadcast(mIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press sets isExit and shows a toast. Once isExit is set, the next
            // back press clears application state, finishes the activities and ends the process.
            // Every key returns false.
            if (!isExit) {
                isExit = true;
                showToast("再按一次退出程序");
                // A TimerTask can be scheduled only once, so hasTask stops a second schedule after
                // the task has run.
                if (!hasTask) {
                    tExit.schedule(task, 2000);
                }
            } else {
                clearApplication();
                mApplication.finishActivity();
                System.exit(0);
            }
        }
        return false;
    }

    /**
     * Clears the references the application holds to this activity and to the active device before
     * exit.
     */
    private void clearApplication() {
        mApplication.setActivityHandler(null);
        mApplication.setCurrActiveDevUUID(null);
        mApplication.setCurrentActivity(null);
        mApplication.setCurrentActivityFragment(null);
    }

    /**
     * The action list for freshReceiver; onDestroy unregisters it.
     */
    private void fliter() {
        IntentFilter infliter = new IntentFilter();
        infliter.addAction("com.jieli.wifibox.FRESH_LIST_VIEW");
        infliter.addAction(FastTrackHelper.ACTION_MEDIA_DIR_FILES);
        infliter.addAction("com.jieli.wifibox.MEDIA_OPT_FILES");
        infliter.addAction("com.jieli.wifibox.GET_STORY");
        infliter.addAction("com.jieli.wifibox.pop.finddevices");
        infliter.addAction("com.jieli.wifibox.pop.stopfinddevices");
        registerReceiver(freshReceiver, infliter);
    }

    // 从assets中的dir.bin读取媒体目录并写入数据库
    private void insetDirData() {
        // One-time import from the bundled asset: the JSON listing is parsed into microMediaFiles,
        // and the music categories are written through refreshShowList. It runs on the worker
        // thread started by onCreate.
        Log.e("mainc", "insertDirData");
        new File("file:///android_asset/dir.bin");
        try {
            InputStream is = getResources().getAssets().open("dir.bin");
            // The buffer is sized by available() and filled by one read, and the text is decoded
            // as UTF-8.
            byte[] dirBuf = new byte[is.available()];
            is.read(dirBuf);
            String str = new String(dirBuf, "UTF-8");
            System.out.print("dir.bin : " + str);
            JsonFile.parseFilesJson(str, microMediaFiles);
            Log.e("mainc", "micromediaFiles: ");
            for (DeviceFile_2 mediaFile : microMediaFiles) {
                Log.e("mainc", mediaFile.toString());
            }
            // The preference is set before the categories are written; the GET_STORY thread sets
            // it again after the "ATK" rows.
            SPUtils.put(this, "db_finish", true);
            List<DeviceFile_2> mShownItemList_1 = queryRootLs(microMediaFiles);
            if (microMediaFiles.size() > 0) {
                items = getResources().getStringArray(R.array.title_list_music);
                // "AYY" is entered first, so the category directories are searched among its
                // children.
                refreshShowList(mShownItemList_1, "AYY");
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Refills the shared mShownItemList with entries whose father is DIR_ROOT and returns that
     * same list. A root entry whose name contains "IMAGE.BIN" is remembered in imagebin on the
     * way.
     */
    private List<DeviceFile_2> queryRootLs(List<DeviceFile_2> ls) {
        if (mShownItemList != null) {
            mShownItemList.clear();
        }
        for (DeviceFile_2 devFile : ls) {
            if (devFile.getFather() == DeviceFile_2.DIR_ROOT) {
                Log.e("L2288", devFile.getFileName());
                if (devFile.getFileName().contains("IMAGE.BIN")) {
                    imagebin = devFile;
                }
                mShownItemList.add(devFile);
            }
        }
        return mShownItemList;
    }

    /**
     * Only the six category names change tN; other names, such as "AYY" or "ATK", leave it as it
     * was.
     */
    private void enterDir(String name) {
        if (name.equals("BJD") || name.equals("BTS") || name.equals("BXG") || name.equals("BZW") || name.equals("BWW")
                || name.equals("BGD")) {
            tN = name;
        }
        // queryDirLs replaces the contents of mShownItemList inside this loop, so after a match
        // the scan goes on over the directory's children, not the original list.
        for (int i = 0; i < mShownItemList.size(); i++) {
            if (mShownItemList.get(i).getFileName().equals(name)) {
                itemInfo = mShownItemList.get(i);
                // Only a directory entry is entered; a file with the same name is skipped.
                if (itemInfo.type == DeviceFile_2.DIR_TYPE) {
                    lastSclust = itemInfo.getSclust();
                    queryDirLs(microMediaFiles, lastSclust);
                }
            }
        }
    }

    /**
     * Refills mShownItemList with the direct children of father and returns it.
     */
    public List<DeviceFile_2> queryDirLs(List<DeviceFile_2> ls, long father) {
        mShownItemList.clear();
        for (DeviceFile_2 devFile : ls) {
            if (devFile.father == father) {
                mShownItemList.add(devFile);
            }
        }
        return mShownItemList;
    }

    /**
     * Returns the parent of the entry with this sclust, or 0 when none matches.
     */
    public long queryFather(List<DeviceFile_2> ls, long sclust) {
        for (DeviceFile_2 devFile : ls) {
            if (devFile.sclust == sclust) {
                return devFile.father;
            }
        }
        return 0L;
    }

    /**
     * list is normally mShownItemList itself, as returned by queryRootLs. The worker writes each
     * label in items and then broadcasts GET_STORY, which starts the story stage in freshReceiver.
     */
    private void refreshShowList(List<DeviceFile_2> list, String str) {
        mShownItemList = list;
        enterDir(str);
        mApplication.setMediaList(microMediaFiles);
        new Thread() {
            public void run() {
                for (int i = 0; i < items.length; i++) {
                    addInfo(items[i], mShownItemList);
                }
                Intent intentGetStory = new Intent("com.jieli.wifibox.GET_STORY");
                MainActivity.this.sendBroadcast(intentGetStory);
            }
        }.start();
    }

    // 按分类进入对应目录并把其中的文件写入数据库
    private void addInfo(String g, List<DeviceFile_2> ls) {
        // ls is the shared mShownItemList, so the enterDir call below refills it with the
        // category's files before they are inserted. For example, one label enters "BZW", its
        // files are written with _index "BZW", and the list is reset to BZW's parent listing so
        // the next label can find its sibling directory.
        db.beginTransaction();
        try {
            // The labels are compared with escaped text constants. A label matching none of them
            // leaves the listing unchanged, and the files at the current level are inserted.
            if (g.equals("\u4e2d\u6587\u513f\u6b4c")) {
                enterDir("BZW");
            } else if (g.equals("\u5916\u6587\u513f\u6b4c")) {
                // imagebin is inserted along with this category, under whatever tN is current at
                // that moment.
                insert(imagebin);
                enterDir("BWW");
            } else if (g.equals("\u53e4\u5178\u97f3\u4e50")) {
                enterDir("BGD");
            } else if (g.equals("\u7ecf\u5178\u6545\u4e8b")) {
                enterDir("BJD");
            } else if (g.equals("\u63a2\u7d22\u6545\u4e8b")) {
                enterDir("BTS");
            } else if (g.equals("\u4e60\u60ef\u517b\u6210")) {
                enterDir("BXG");
            }
            // Only FILE_TYPE entries become rows; subdirectories are skipped.
            for (int i = 0; i < ls.size(); i++) {
                Log.e("L2358-----", ls.get(i).getFileName());
                itemInfo = ls.get(i);
                if (itemInfo.type == DeviceFile_2.FILE_TYPE) {
                    insert(ls.get(i));
                }
            }
            db.setTransactionSuccessful();
            L.e("wifibox", "row finish:" + ls.size() + tN);
            // Climbs back to the parent of lastSclust. When lastSclust is not found, queryFather
            // returns 0 and the listing becomes the children of father 0.
            queryDirLs(microMediaFiles, queryFather(microMediaFiles, lastSclust));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * synchronized because both the UI thread and worker threads insert. Returns the new row id,
     * -1 if SQLite rejects the row, or 0 if an exception is thrown first.
     */
    private synchronized long insert(DeviceFile_2 deviceFile) {
        long row = 0L;
        Date dt = new Date();
        dt.getTime();
        try {
            db = openHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // _index takes the current tN, so callers must set tN (directly or through enterDir)
            // before inserting.
            values.put("_index", tN);
            values.put("name", deviceFile.getFileName());
            values.put("ext", deviceFile.getExt());
            values.put("raw", deviceFile.getRawName());
            values.put("type", Integer.valueOf(deviceFile.getType()));
            values.put("format", Integer.valueOf(deviceFile.getFormat()));
            values.put("father", Integer.valueOf(deviceFile.getFather()));
            values.put("sclust", Long.valueOf(deviceFile.getSclust()));
            values.put("time", Long.valueOf(System.currentTimeMillis()));
            // time holds the current epoch milliseconds, although the column is declared double.
            row = db.insert("MUSIC", (String) null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Column names match the keys insert writes; _id is assigned by SQLite.
     */
    private void createTable(String tName) {
        db = openHelper.getWritableDatabase();
        String sql = "create table if not exists " + tName
                + "(_id INTEGER primary key autoincrement,name varchar(20),ext varchar(11),raw varchar(11),_index varchar(11),type integer,format integer,father integer,sclust integer,time double)";
        db.execSQL(sql);
    }

    /**
     * Empties the table but keeps its schema.
     */
    private void deleteData(String tName) {
        db = openHelper.getWritableDatabase();
        String sql = "DELETE FROM " + tName;
        db.execSQL(sql);
        L.e("wifibox", "delete table:" + tName);
    }

    /**
     * The sclust is quoted into the SQL text. For example, l = 1234 gives DELETE FROM MUSIC WHERE
     * sclust = '1234' for table MUSIC.
     */
    private void deleteRow(String tName, long l) {
        db = openHelper.getWritableDatabase();
        String sql = "DELETE FROM " + tName + " WHERE sclust = '" + l + "'";
        db.execSQL(sql);
    }

    /**
     * Inserts every FILE_TYPE entry under _index "MUSIC"; directories are skipped.
     */
    private void fillAllDataToBD(List<DeviceFile_2> date) {
        for (int i = 0; i < date.size(); i++) {
            DeviceFile_2 fileInfo = date.get(i);
            if (fileInfo.type == DeviceFile_2.FILE_TYPE) {
                tN = "MUSIC";
                long x = insert(fileInfo);
                L.e("wifibox", x + "L2437 insert row" + fileInfo.getFileName());
            }
        }
    }

    /**
     * true sets FULLSCREEN and LAYOUT_NO_LIMITS, and false clears both.
     */
    private void full(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Same frame as mReceiver case 59: class 0x33, command 0x35, four 0x63 bytes.
     */
    public void userTakePhoto() {
        buf = new byte[4];
        buf[0] = 0x63;
        buf[1] = 0x63;
        buf[2] = 0x63;
        buf[3] = 0x63;
        devCtrlSendBuf(defaultVersion, "demo_user", mApplication.getCurrActiveDevUUID(), 0x33, 0,
                (short) 0x35, buf, false);
    }

    // 服务器未连接时缓存的相机命令
    private class CommandTask {
        /**
         * id is the camera command, mode the command-server mode, and params holds optional text
         * arguments (only params[0] is sent).
         */
        public int id;
        public int mode;
        public String[] params;

        /**
         * Values are given as mode then id, the reverse of the field order.
         */
        public void setUp(int mode, int id, String... params) {
            this.id = id;
            this.mode = mode;
            // params stays null when no argument is given, and that null is what makes
            // onServerConnected send the command without a value.
            if (params.length > 0) {
                this.params = new String[params.length];
                System.arraycopy(params, 0, this.params, 0, params.length);
            }
        }
    }
}
