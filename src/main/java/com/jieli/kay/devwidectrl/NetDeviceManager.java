/*
 * Manages a user's network-connected devices: it sends login, register, bind, unbind, key and data
 * commands through one WideClient connection, and turns the server's replies into database changes
 * and UI messages. Replies enter at dispatchServerMsg, which parses the frame and routes it by
 * command either into upToUIMsg or, for relayed device data, back through deviceExistHandler into
 * deliverServerMsg2UI. Changes to the live device list and to the connection flags are made inside
 * deviceExistHandler, which also receives heartbeat results and connect and disconnect events. The
 * live list sits in a WideDeviceAdapter that shares the heartbeat monitor. The login reply's
 * loginName and loginSrid are kept in fields and reused by later bind and download replies.
 */
package com.jieli.kay.devwidectrl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jieli.kay.devwlanctrl.coder.AESTest;
import jieli.kay.devwlanctrl.coder.BufChangeHex;
import com.jieli.kay.devwidectrl.coder.ComTools;
import com.jieli.kay.devwidectrl.coder.RcvProtocal;
import com.jieli.kay.devwidectrl.coder.RcvServerProtocl;
import com.jieli.kay.devwidectrl.coder.SendProtocal;
import com.jieli.kay.devwidectrl.db.OrmLiteDbOP;
import com.jieli.kay.devwidectrl.db.bean.DbDevices;
import com.jieli.kay.devwidectrl.db.bean.DbUsers;
import jieli.kay.devwlanctrl.debug.Jlog;
import com.jieli.kay.devwidectrl.deviceInfo.NetDevice;
import com.jieli.kay.devwidectrl.deviceInfo.NetDeviceKeyInfo;
import com.jieli.kay.devwidectrl.heartBeat.HeartBeatCallbackListener;
import com.jieli.kay.devwidectrl.heartBeat.NetHeartBeatMonitor;
import com.jieli.kay.devwidectrl.message.DispatchPlainttext;
import com.jieli.kay.devwidectrl.message.UpToUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetDeviceManager implements NConstants {
    private static final String TAG = "NetDeviceManager";

    private Context ctx;
    private Handler mHandler;
    private ComTools tools;
    private DispatchPlainttext departMsg;
    private UpToUI toUI;
    private OrmLiteDbOP operate;
    private NetHeartBeatMonitor mHeartBeatMonitor;
    private WideDeviceAdapter foosList;
    private List<WideDevice> mOldDevList;

    /**
     * loginSrid and loginName are set only by the login reply (case 1). Bind, download and
     * key-update replies and searchNetDevices read loginName, so until a login reply arrives they
     * use null.
     */
    private int loginSrid;
    private String loginName;
    /**
     * strUUID, bindKey, decodeDeviceKey, valuedecode and bindsDrid are scratch values that each
     * reply using them overwrites; they carry nothing meaningful from one reply to the next.
     */
    private String strUUID, bindKey;
    private byte[] decodeDeviceKey, valuedecode, bindsDrid;
    private static NetDeviceManager mNetDeviceManager;
    private WideClient netWideClient;
    /**
     * Set true only when deviceExistHandler receives what 20, and false on what 21 or
     * logoutCmdServer. The send methods that talk to netWideClient directly check it and report
     * 8196 with -3 when it is false.
     */
    private boolean netConnected = false;

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so the
     * arguments of later calls are ignored.
     */
    public static NetDeviceManager getInstance(Context ctx, Handler cb) {
        if (mNetDeviceManager == null) {
            mNetDeviceManager = new NetDeviceManager(ctx, cb);
        }
        return mNetDeviceManager;
    }

    /**
     * Builds the helpers, registers the heartbeat listener and starts the monitor, then creates
     * the adapter that shares it, then opens the server connection. Field initializers such as
     * deviceExistHandler run before this body, so the handler passed to WideClient already exists.
     */
    public NetDeviceManager(Context ctx, Handler cb) {
        this.ctx = ctx;
        this.mHandler = cb;
        tools = new ComTools();
        departMsg = new DispatchPlainttext(ctx, cb);
        toUI = new UpToUI(cb, ctx);
        operate = new OrmLiteDbOP(ctx);
        mHeartBeatMonitor = new NetHeartBeatMonitor();
        mHeartBeatMonitor.registerListener(mHeartBeatCallbackListener);
        mHeartBeatMonitor.start();
        // The adapter gets the same monitor, and deviceExistHandler holds that monitor's
        // mDevicelistLocker while it changes the adapter's list.
        foosList = new WideDeviceAdapter(mHeartBeatMonitor);
        connectCmdServer();
    }

    /**
     * Does not touch the list itself: it posts what 0 with arg1 8, so the removal runs in
     * deviceExistHandler under the list lock like the other removals.
     */
    private HeartBeatCallbackListener mHeartBeatCallbackListener = new HeartBeatCallbackListener() {

        @Override
        public void onNetDeviceHeartBeatStop(WideDevice device) {
            Jlog.e(TAG, "========onNetDeviceHeartBeatStop =============>");
            sendMsgToHandler(deviceExistHandler, 0, 8, device);
        }
    };

    /**
     * Scans the live list in order and returns the first device whose version, numeric user id and
     * uuid all match. Returns null when none matches or the list is empty.
     */
    private WideDevice getTmpDevice(int srVersion, int userid, String uuid) {
        if (foosList.getWideDevicesList().size() > 0) {
            for (WideDevice devFoo : foosList.getWideDevicesList()) {
                if (srVersion == devFoo.getVersion() && userid == devFoo.getUserID() && uuid.equals(devFoo.getUuid())) {
                    return devFoo;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as the user-id overload but matched by username; command methods and most replies
     * use this form to find the live WideDevice for a uuid.
     */
    private WideDevice getTmpDevice(int version, String username, String uuid) {
        if (foosList.getWideDevicesList().size() > 0) {
            for (WideDevice devFoo : foosList.getWideDevicesList()) {
                Jlog.d(TAG, devFoo.getUuid().substring(0, 5) + "======getTmpDevice====" + uuid.equals(devFoo.getUuid()));
                if (version == devFoo.getVersion() && username.equals(devFoo.getUsername()) && uuid.equals(devFoo.getUuid())) {
                    Jlog.d(TAG, devFoo.getUuid().substring(0, 5) + "===========> ok return");
                    return devFoo;
                }
            }
        }
        return null;
    }

    /**
     * Takes a whole server frame carried in netDevice; a frame that fails to parse is dropped. The
     * order of the checks matters: the error tag is checked first, then a command equal to the one
     * the device sent, then relayed data (command 7), and last the online/offline notice (command
     * 8). Relayed data is reposted raw as what 23, so it is parsed again on the handler.
     */
    public void dispatchServerMsg(NetDevice netDevice) {
        RcvProtocal ser = RcvProtocal.createRcvSrPro(netDevice.getDeviceData());
        if (ser != null) {
            RcvServerProtocl charterSer = RcvServerProtocl.createNetSrCharterBuf(ser.SrCharterBuf);
            // deviceTag is read statically right after the charter buffer is parsed. Tag 9 sends
            // the server's error text as 12289/22 without looking at the command.
            if (RcvServerProtocl.deviceTag == 9) {
                Log.e(TAG, "ATTR_ERROR INFO :" + charterSer.valueData);
                toUI.setMsgArg(12289, 22, charterSer.valueData);
            } else if (tools.checkCMD(ser.SrCmd, netDevice.getDeviceCMD())) {
                upToUIMsg(ser.SrVersion, ser.SrDrid, ser.SrSrid, netDevice.getDeviceCMD(), ser.SrCharterBuf, netDevice);
            } else if (7 == ser.SrCmd) {
                sendMsgToHandler(deviceExistHandler, 23, 7, netDevice.getDeviceData());
            } else if (tools.checkSrCMD(ser.SrCmd, (short) 8)) {
                upToUIMsg(ser.SrVersion, ser.SrDrid, ser.SrSrid, 8, ser.SrCharterBuf, netDevice);
            }
        }
    }

    /**
     * Handles one reply by command. Each case reads its own tag-length-value layout from
     * charterData and ends in database updates, UI messages through toUI, or messages to
     * deviceExistHandler. Cases that take lengths from the data check them with fitsIn first and
     * stop quietly when the data is too short.
     */
    private void upToUIMsg(int version, int srid, int drid, int cmd, byte[] charterData, NetDevice netDevice) {
        switch (cmd) {
            // login reply
            case 1:
                RcvProtocal mRcv = new RcvProtocal();
                mRcv = RcvProtocal.createRcvSr2Values(charterData);
                if (mRcv == null) {
                    new Exception("RcvProtocal value format is not right").printStackTrace();
                    break;
                }
                Jlog.i(TAG, "===>connectClient==>" + BufChangeHex.encodeHexStr(charterData));
                // Later replies and searchNetDevices read these fields, so a login reply must
                // arrive before download, bind or key-update replies for their devices to be filed
                // under the right user.
                loginSrid = mRcv.NetValues_srid;
                loginName = mRcv.NetloginName;
                String ftpPwd = mRcv.NetFtpPwd;
                Jlog.d(TAG, "loginName ==>" + loginName
                        + ",loginSrid==>" + loginSrid);

                // The password saved with the user comes from the NetDevice that carried the
                // reply, not from the reply itself. The srid the server assigned is then stored in
                // the database and on the client.
                operate.addUserInform(loginName, netDevice.getUserPwd(), version);
                operate.UpDateUserRID(version, loginName, loginSrid);
                netDevice.getWClient().setUserSocketId(loginSrid);
                netDevice.getWClient().setUserpwd(netDevice.getUserPwd());
                toUI.setMsgArg(8193, -1, ftpPwd);
                break;

            // device online/offline notice
            case 8:
                // Layout: 2-byte tag, 2-byte length, 4-byte drid at offset 4 and 4-byte status at
                // offset 8, so at least 12 bytes are required.
                if (!fitsIn(charterData, 0, 12)) {
                    break;
                }
                byte[] inform_tag = new byte[2];
                System.arraycopy(charterData, 0, inform_tag, 0, 2);
                byte[] inform_Len = new byte[2];
                System.arraycopy(charterData, 2, inform_Len, 0, 2);
                int informforlen = SendProtocal.bytesToInt(inform_Len);
                byte[] inform_value = new byte[4];
                System.arraycopy(charterData, 4, inform_value, 0, 4);
                int inform_drid = SendProtocal.bytesToInt(inform_value);
                byte[] status_value = new byte[4];
                System.arraycopy(charterData, 8, status_value, 0, 4);
                int inform_status = SendProtocal.bytesToInt(status_value);
                DbDevices dev = operate.queryDevice(version, netDevice.getUsername(), inform_drid);
                // Status 1 reports the device online as 8225/15 and stops. Any other status counts
                // as offline: a drid with no stored device gives 8225/16; otherwise the matching
                // live device is posted as what 0 with arg1 16 for removal. The live lookup can
                // return null, and the handler skips a null device.
                if (1 == inform_status) {
                    toUI.setMsgArg(8225, 15, netDevice.getDeviceUuid());
                    break;
                }
                if (dev == null) {
                    toUI.setMsgArg(8225, 16, netDevice.getDeviceUuid());
                } else {
                    String off_net_uuid = dev.getDBuuid();
                    int sSrid = operate.queryUserSrid(version, netDevice.getUsername());
                    NetDevice mNet = new NetDevice(version,
                            netDevice.getUsername(), off_net_uuid, sSrid, inform_drid);
                    WideDevice deviceNet = getTmpDevice(version, netDevice.getUsername(), off_net_uuid);
                    sendMsgToHandler(deviceExistHandler, 0, 16, deviceNet);
                }
                break;

            // register reply
            case 15:
                RcvProtocal mRcv1 = RcvProtocal.createRcvSrValues(charterData);
                if (mRcv1 != null) {
                    String charterStr = mRcv1.NetValuesString;
                    toUI.setMsgArg(8194, 11, charterStr);
                    Jlog.e(TAG, ",REGISTER = " + charterStr);
                }
                break;

            // bound devices download: JSON of uuid -> encrypted key
            case 18:
                // Layout: 2-byte tag, 2-byte length n, then n bytes of a JSON object that maps
                // each uuid to a hex-encoded encrypted key. Each part is bounded with fitsIn, so
                // with 20 bytes of data n = 16 is read but n = 17 reports 8215/14 instead of
                // throwing.
                if (!fitsIn(charterData, 0, 4)) {
                    toUI.setMsgArg(8215, 14, null);
                    break;
                }
                byte[] downtag = new byte[2];
                System.arraycopy(charterData, 0, downtag, 0, 2);
                byte[] downLen = new byte[2];
                System.arraycopy(charterData, 2, downLen, 0, 2);
                int downforlen = SendProtocal.bytesToInt(downLen);
                if (!fitsIn(charterData, 4, downforlen)) {
                    toUI.setMsgArg(8215, 14, null);
                    break;
                }
                byte[] charterAllUUIDKeys = new byte[downforlen];
                System.arraycopy(charterData, 4, charterAllUUIDKeys, 0, downforlen);

                JSONObject ja = null;
                try {
                    ja = new JSONObject(new String(charterAllUUIDKeys));
                } catch (JSONException e1) {
                    toUI.setMsgArg(8215, 14, null);
                }
                if (ja == null) {
                    toUI.setMsgArg(8215, 14, null);
                    break;
                }
                String pwd = null;
                // downloadOk becomes false on any bad entry. Good entries are still saved, but
                // 8215/13 is reported only when every entry succeeded.
                boolean downloadOk = true;
                Jlog.e(TAG, "ATTR_UUID = " + ja.toString());
                Jlog.e(TAG, "ATTR_UUID = " + ja.names());
                if (ja.names() != null) {
                    for (int i = 0; i < ja.names().length(); i++) {
                        try {
                            strUUID = ja.names().getString(i);
                            pwd = ja.getString(strUUID);
                            Jlog.e(TAG, "ATTR_UUID = " + strUUID);
                        } catch (JSONException e) {
                            toUI.setMsgArg(8215, 14, null);
                            downloadOk = false;
                            continue;
                        }
                        try {
                            // Each key is hex-decoded and decrypted, then passed through
                            // byteToHexString and hex2Str to form the stored string. An entry
                            // whose decryption throws is skipped with 8215/14.
                            decodeDeviceKey = AESTest.decrypt(tools.hexStringToByte(pwd));
                        } catch (Exception e) {
                            e.printStackTrace();
                            toUI.setMsgArg(8215, 14, null);
                            downloadOk = false;
                            continue;
                        }
                        bindKey = ComTools.hex2Str(RcvProtocal.byteToHexString(decodeDeviceKey));
                        Log.e("loginInfo", " download bindKey received");
                        // Stored under the version of this reply and the loginName from the last
                        // login reply.
                        operate.addDownloadDevice(version, loginName, strUUID, bindKey);
                    }
                }
                if (downloadOk) {
                    toUI.setMsgArg(8215, 13, null);
                }
                // Runs after any JSON that parsed, even if some entries failed, so the UI gets the
                // current stored list as 8214/11.
                searchNetDevices(version, loginName);
                break;

            // bind reply: records of 24-byte uuid + 4-byte drid
            case 9:
                // Layout: 2-byte tag, 2-byte length n, then n bytes of 28-byte records, each a
                // 24-byte uuid followed by a 4-byte drid. For n = 56 the loop reads uuids at 0 and
                // 28 and drids at 24 and 52. Integer division drops a partial trailing record, so
                // n = 60 still gives two records.
                if (!fitsIn(charterData, 0, 4)) {
                    break;
                }
                byte[] bindtag = new byte[2];
                System.arraycopy(charterData, 0, bindtag, 0, 2);
                byte[] bindLen = new byte[2];
                System.arraycopy(charterData, 2, bindLen, 0, 2);
                int bindforlen = SendProtocal.bytesToInt(bindLen);
                if (!fitsIn(charterData, 4, bindforlen)) {
                    break;
                }
                byte[] charterAllUUID = new byte[bindforlen];
                System.arraycopy(charterData, 4, charterAllUUID, 0, bindforlen);
                int nUUID = bindforlen / 28;

                for (int i = 0; i < nUUID; i++) {
                    strUUID = tools.calcuUUID(charterAllUUID, i * 28);
                    bindsDrid = tools.calcuDrid(charterAllUUID, i * 28 + 24);
                    Jlog.v("wide", loginName + ",bind name"
                            + netDevice.getUsername() + "======================" + strUUID + ";" + SendProtocal.bytesToInt(bindsDrid));
                    byte[] errorDridBytes = new byte[]{
                            (byte) 0XFF, (byte) 0XFF, (byte) 0XFF, (byte) 0XFF
                    };

                    // A drid of four 0xFF bytes is reported to the UI as 8212/-1 with a text
                    // message, and no device is created for that record.
                    if (Arrays.equals(bindsDrid, errorDridBytes)) {
                        String charterbindStr = "not exist this devices on server!";
                        toUI.setMsgArg(8212, -1, charterbindStr);
                    } else {
                        WideDevice deviceNet = new WideDevice(ctx, mHandler, netWideClient);
                        WideDevice tmpDev = getTmpDevice(version, netDevice.getUsername(), strUUID);
                        Jlog.v(TAG, "tmpDev==>" + tmpDev);
                        // The drid goes to the UI as 8217 before the justBindNouseNet check, so
                        // replies to bind and key-update requests report it too.
                        toUI.setMsgArg(8217, SendProtocal.bytesToInt(bindsDrid), null);
                        Jlog.e("wide", "BIND = " + justBindNouseNet);
                        // The flag is set by sendBindDeviceCmd and sendUpdateBindCmd. The first
                        // valid record clears it, and the break leaves the record loop, so no live
                        // device is created and any later records in this reply are skipped.
                        if (justBindNouseNet) {
                            justBindNouseNet = false;
                            break;
                        }

                        toUI.setMsgArg(8212, 7, strUUID);
                        // A live device is set up only when none with this version, user and uuid
                        // is listed, so repeated bind replies do not duplicate it. It is added to
                        // the list on the handler as what 12, which also marks it networked.
                        if (deviceNet != null && tmpDev == null) {
                            deviceNet.setNetDevice(version, loginName, strUUID, SendProtocal.bytesToInt(bindsDrid));
                            sendMsgToHandler(deviceExistHandler, 12, -1, deviceNet);
                            operate.UpDateDeviceDRID(version, netDevice.getUsername(), strUUID, SendProtocal.bytesToInt(bindsDrid));
                        }
                    }
                }
                break;

            // bind delete reply
            case 17:
                // Layout: 2-byte tag, 2-byte length n, then n uuid bytes, which byteToHexString
                // turns into the hex string form used for stored uuids.
                if (!fitsIn(charterData, 0, 4)) {
                    break;
                }
                byte[] deltag = new byte[2];
                System.arraycopy(charterData, 0, deltag, 0, 2);
                byte[] delLen = new byte[2];
                System.arraycopy(charterData, 2, delLen, 0, 2);
                int delforlen = SendProtocal.bytesToInt(delLen);
                if (!fitsIn(charterData, 4, delforlen)) {
                    break;
                }
                byte[] charterDelUUID = new byte[delforlen];
                System.arraycopy(charterData, 4, charterDelUUID, 0, delforlen);
                String off_net_uuid = RcvProtocal.byteToHexString(charterDelUUID);
                DbDevices deviceDel = operate.queryDevice(version, off_net_uuid, netDevice.getUsername());
                if (deviceDel == null) {
                    Jlog.e("wide", "NetDeviceManager,CMD_BIND_DELETE NULL===>" + deviceDel);
                    toUI.setMsgArg(8224, 10, " no exist device !");
                } else {
                    WideDevice device = getTmpDevice(version, netDevice.getUsername(), off_net_uuid);
                    Log.e(TAG, device + ",CMD_BIND_DELETE ===>" + off_net_uuid);
                    // The stored row is deleted before the handler runs. The handler then removes
                    // the live device (arg1 9) or only passes on the uuid (arg1 10), and both
                    // paths end as 8224/9.
                    operate.delDevices(netDevice.getDeviceVersion(), netDevice.getUsername(), off_net_uuid);
                    if (device != null) {
                        sendMsgToHandler(deviceExistHandler, 0, 9, device);
                    } else
                        sendMsgToHandler(deviceExistHandler, 0, 10, off_net_uuid);
                }
                break;

            // bind key update reply
            case 16:
                Jlog.d("loginInfo", "======CMD_BIND_UPDATE_KEY============>" + BufChangeHex.encodeHexStr(charterData));
                if (!fitsIn(charterData, 0, 4)) {
                    break;
                }
                byte[] updateltag = new byte[2];
                System.arraycopy(charterData, 0, updateltag, 0, 2);
                byte[] updateLen = new byte[2];
                System.arraycopy(charterData, 2, updateLen, 0, 2);
                int updateforlen = SendProtocal.bytesToInt(updateLen);
                // Layout: tag, length n and n uuid bytes, then a second tag and length m at offset
                // n + 4, followed by m encrypted key bytes at n + 8. The second check makes sure
                // that 4-byte header exists; for n = 12 the header is at 16 and 18 and the key
                // starts at 20.
                if (!fitsIn(charterData, 4, updateforlen) || !fitsIn(charterData, updateforlen + 4, 4)) {
                    break;
                }
                byte[] charterUpdateUUID = new byte[updateforlen];
                System.arraycopy(charterData, 4, charterUpdateUUID, 0, updateforlen);
                String update_net_uuid = RcvProtocal.byteToHexString(charterUpdateUUID);

                byte[] updateCodeltag = new byte[2];
                System.arraycopy(charterData, updateforlen + 4, updateCodeltag, 0, 2);
                byte[] updateCodeLen = new byte[2];
                System.arraycopy(charterData, updateforlen + 4 + 2, updateCodeLen, 0, 2);
                int updateCodeforlen = SendProtocal.bytesToInt(updateCodeLen);
                if (!fitsIn(charterData, updateforlen + 4 + 2 + 2, updateCodeforlen)) {
                    break;
                }
                byte[] charterUpdateKey = new byte[updateCodeforlen];
                System.arraycopy(charterData, updateforlen + 4 + 2 + 2, charterUpdateKey, 0, updateCodeforlen);
                // Unlike the download reply, this key arrives as raw bytes and is decrypted
                // without hex decoding; a decryption failure reports 8195/12.
                try {
                    decodeDeviceKey = AESTest.decrypt(charterUpdateKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    toUI.setMsgArg(8195, 12, null);
                    break;
                }
                String update_key = ComTools.hex2Str(RcvProtocal.byteToHexString(decodeDeviceKey));
                Jlog.e("loginInfo", ",update_net_uuid ===>" + update_net_uuid);
                Jlog.e("loginInfo", "update_key received");
                // Saved the same way as a downloaded key, then the UI receives version, user, uuid
                // and key together as 8195/11.
                operate.addDownloadDevice(version, loginName, update_net_uuid, update_key);
                NetDeviceKeyInfo updateNetDev = new NetDeviceKeyInfo();
                updateNetDev.setVersion(version);
                updateNetDev.setName(loginName);
                updateNetDev.setUuid(update_net_uuid);
                updateNetDev.setKey(update_key);
                toUI.setMsgArg(8195, 11, updateNetDev);
                break;

            default:
                break;

        }
    }

    /**
     * Reached through what 23 on the handler, and only command 7 is processed. The value part must
     * be longer than 4 bytes; it is tied to a stored device by version, srid and drid, then to
     * that device's live WideDevice by user id and uuid. Data for a device not found either way is
     * dropped.
     */
    private void deliverServerMsg2UI(int srVersion, int srSrid, int srDrid, int srHighSid, byte[] charterData, short cmd) {
        if (7 == cmd) {
            if (charterData == null || charterData.length <= 4) {
                return;
            }
            byte[] rcvdata = new byte[2];
            System.arraycopy(charterData, 0, rcvdata, 0, 2);
            byte[] rcvdataLen = new byte[2];
            System.arraycopy(charterData, 2, rcvdataLen, 0, 2);
            int rcvdataforlen = SendProtocal.bytesToInt(rcvdataLen);
            if (!fitsIn(charterData, 4, rcvdataforlen)) {
                return;
            }
            byte[] rcvdatavalue = new byte[rcvdataforlen];
            System.arraycopy(charterData, 4, rcvdatavalue, 0, rcvdataforlen);
            DbDevices onlineDev = operate.queryDevice(srVersion, srSrid, srDrid);
            if (onlineDev != null) {
                WideDevice devFoo = getTmpDevice(srVersion, onlineDev.getUserid(), onlineDev.getDBuuid());
                if (devFoo != null) {
                    // A nonzero high sid passes the payload on as it is. Otherwise the payload is
                    // decrypted with the device's encode key, and a decryption failure drops the
                    // packet.
                    if (srHighSid != 0) {
                        Jlog.i(TAG, "==============rcv plaintext data = \n" + BufChangeHex.encodeHexStr(valuedecode));
                        departMsg.setAppTCPUIMessage(rcvdatavalue, devFoo);
                    } else {
                        try {
                            valuedecode = AESTest.decryptTCP(rcvdatavalue, devFoo.getEncodekey().getBytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        departMsg.setAppTCPUIMessage(valuedecode, devFoo);
                    }
                }
            }
        }
    }

    /**
     * Inserts only when no row with this version, uuid and user exists, so a repeated insert
     * leaves the first row as it was.
     */
    public void insertDevice(int version, String username, String uuid,
                             int type, String classBuf, String numBuf, String deviceName) {
        DbDevices device = operate.queryDevice(version, uuid, username);
        Jlog.d("wide", " insertDevice = " + device);
        if (device == null) {
            operate.insertDeviceMsg(version, username, uuid, type, classBuf, numBuf, deviceName);
        }
    }

    /**
     * Changes the key only for an existing row; an unknown device is ignored.
     */
    public void updateDevice(int version, String username, String uuid, String key) {
        DbDevices device = operate.queryDevice(version, uuid, username);
        Jlog.d("wide", " updateDevice = " + device);
        if (device != null) {
            operate.updateDeviceKey(version, username, uuid, key);
        }
    }

    /**
     * The input is stored on the live device whether or not it is networked, but it is sent on
     * only when getTagNet is true, which is set for devices added through the handler's what 12. A
     * device missing from the live list reports 8196/0.
     */
    public void sendNetActKeyCmd(int version, String username, String uuid, String init_codekey) {
        WideDevice dev = getTmpDevice(version, username, uuid);
        Jlog.d("iii", "? sendActKeyCmd dev ? =>" + dev);
        if (dev != null) {
            dev.setInputActData(version, username, uuid, init_codekey);
            Jlog.d("iii", "dev.getTagNet()==>" + dev.getTagNet());
            if (dev.getTagNet()) {
                dev.actSrKeyFun(version, username, uuid, init_codekey);
            }
        } else {
            toUI.setMsgArg(8196, 0);
        }
    }

    /**
     * Follows the same pattern as sendNetActKeyCmd, but for a new key.
     */
    public void sendNetChangeKeyCmd(int version, String username, String uuid, String new_codekey) {
        WideDevice dev = getTmpDevice(version, username, uuid);
        if (dev != null) {
            dev.setInputChangeData(version, username, uuid, new_codekey);
            if (dev.getTagNet()) {
                dev.changeSrKeyFun(version, username, uuid, new_codekey);
            }
        } else {
            toUI.setMsgArg(8196, 0);
        }
    }

    /**
     * Forwards the command only for a listed device that is networked. A device missing from the
     * list reports 8196/0, while a listed device whose tagNet is false is skipped without a
     * message.
     */
    public void sendNetCmdBuf(int version, String username, String uuid, int devClass, int num, short devCmd, byte[] data, boolean pkgCode, boolean bigDataCode) {
        WideDevice dev = getTmpDevice(version, username, uuid);
        if (dev != null) {
            if (dev.getTagNet()) {
                dev.listenNetData(version, username, uuid, devClass, num, devCmd, data, pkgCode, bigDataCode);
            }
        } else {
            toUI.setMsgArg(8196, 0);
        }
    }

    /**
     * Sends the key kept in the database for this device. Both a server connection and a stored
     * row are needed; otherwise the UI gets 8196/-3.
     */
    public void sendBindCmd(int version, String username, String uuid) {
        DbDevices dev = operate.queryDevice(version, uuid, username);
        if (netConnected && dev != null) {
            netWideClient.sendBindKeyCmd(version, uuid, dev.getDBekey());
        } else {
            toUI.setMsgArg(8196, -3);
        }
    }

    public void sendBindDelCmd(int version, String username, String uuid) {
        Jlog.e("wide", "NetDeviceManager,sendBindDelCmd = ");
        DbDevices device = operate.queryDevice(version, uuid, username);
        // The uuid comparison checks that the row found is for this same uuid before the server is
        // asked to unbind it.
        if (netConnected && device != null && uuid.equals(device.getDBuuid())) {
            netWideClient.sendBindDelCmd(version, username, uuid);
        } else {
            toUI.setMsgArg(8196, -3);
        }
    }

    /**
     * Stored srid and drid values are cleared first, even when the login cannot be sent. The
     * credentials are handed to the client before the login command goes out.
     */
    public void sendLoginCmd(int version, String username, String pwd) {
        operate.clearSridDrid();
        if (netConnected) {
            netWideClient.setDataFromUI(version, username, pwd);
            netWideClient.sendLoginCmd(version, username, pwd);
        } else {
            toUI.setMsgArg(8196, -3);
        }
    }

    public void sendRegisterCmd(int version, String username, String pwd) {
        if (netConnected) {
            netWideClient.sendRegisterCmd(version, username, pwd);
        } else {
            toUI.setMsgArg(8196, -3);
        }
    }

    public void sendDownloadCmd(int version, String username, String pwd) {
        if (netConnected) {
            netWideClient.sendBindDownloadCmd(version, username, pwd);
        } else {
            toUI.setMsgArg(8196, -3);
        }
    }

    /**
     * Sets justBindNouseNet, so the next valid record in a bind reply (case 9) only reports its
     * drid as 8217 and adds no live device.
     */
    public void sendUpdateBindCmd(int version, String username, String uuid, String key) {
        if (netConnected) {
            netWideClient.sendUpdateKeyCmd(version, uuid, key);
            justBindNouseNet = true;
            Jlog.e("loginInfo", "sendUpdateBindCmd");
        } else {
            toUI.setMsgArg(8196, -3);
        }
    }

    public void sendBindDeviceCmd(int version, String username, String uuid, String key) {
        if (netConnected) {
            netWideClient.sendBindKeyCmd(version, uuid, key);
            justBindNouseNet = true;
        } else {
            toUI.setMsgArg(8196, -3);
        }
    }

    /**
     * Read and cleared only in the bind reply case.
     */
    boolean justBindNouseNet = false;

    /**
     * Closing and dropping the client lets a later connectCmdServer open a new one. netConnected
     * becomes false at once, without waiting for a what 21 message.
     */
    public void logoutCmdServer() {
        if (netWideClient != null) {
            netWideClient.closeClient();
            netWideClient = null;
            netConnected = false;
        }
    }

    /**
     * Does nothing while a client exists. netConnected stays false until deviceExistHandler
     * receives what 20, so commands sent before then report 8196/-3.
     */
    public void connectCmdServer() {
        if (null == netWideClient) {
            netWideClient = new WideClient(mHandler, deviceExistHandler, ctx);
            netWideClient.connectClient("cmd-proxy.example", 3478);
        }
    }

    /**
     * Copies every stored device for this version and user into a NetDevice and sends the list as
     * 8214/11. An empty result still sends an empty list, while a null result sends nothing.
     */
    public void searchNetDevices(int version, String loginName) {
        List<NetDevice> netDevicesls = new ArrayList<NetDevice>();
        List<DbDevices> devicels = operate.queryListDevices(version, loginName);
        if (devicels != null) {
            Log.w("wide", "============>devicels===>" + devicels.size());
            for (DbDevices de : devicels) {
                NetDevice netDeviceInfoFormDb = new NetDevice();
                netDeviceInfoFormDb.setDeviceVersion(de.getDBversion());
                netDeviceInfoFormDb.setDeviceUuid(de.getDBuuid());
                netDeviceInfoFormDb.setDeviceType(de.getDBtype());
                netDeviceInfoFormDb.setClassBuf(de.getDBclass());
                netDeviceInfoFormDb.setNumbuf(de.getDBnum());
                netDeviceInfoFormDb.setDeviceName(de.getDBdeviceName());
                netDeviceInfoFormDb.setDeviceKey(de.getDBdkey());
                netDevicesls.add(netDeviceInfoFormDb);
            }
            toUI.setMsgArg(8214, 11, netDevicesls);
        }
    }

    /**
     * queryLastUser returns -1 when no last user is recorded. These helpers run that query again
     * for each check rather than keeping the result.
     */
    public DbUsers queryLastUser() {
        if (operate.queryLastUser() != -1) {
            return operate.queryUser(operate.queryLastUser());
        }
        return null;
    }

    public int queryLastUserId() {
        return operate.queryLastUser() != -1 ? operate.queryLastUser() : -1;
    }

    /**
     * Returns null when there is no last user or no row for that user.
     */
    public String queryLastUserName() {
        return (operate.queryLastUser() != -1 && operate.queryUser(operate.queryLastUser()) != null) ?
                operate.queryUser(operate.queryLastUser()).getDBUname() : null;
    }

    public String queryLastUserPwd() {
        return (operate.queryLastUser() != -1 && operate.queryUser(operate.queryLastUser()) != null) ?
                operate.queryUser(operate.queryLastUser()).getDBpwd() : null;
    }

    private boolean isExistDB(WideDevice wlanDevice) {
        List<DbDevices> devlist = operate.queryDevices(wlanDevice.getVersion(), wlanDevice.getUsername());
        if (devlist != null) {
            for (DbDevices dev : devlist) {
                if (dev != null && dev.getDBuuid().equals(wlanDevice.getUuid()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Created by a field initializer with the no-argument Handler constructor, so it runs on the
     * looper of the thread that built this manager. Changes to the live list and to the connection
     * flags are made here.
     */
    private Handler deviceExistHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // what codes: 0 removes or reports a lost device according to arg1; 12 adds a bound
            // device; 20 and 21 are connect and disconnect; 23 is relayed data; 26 is a server
            // frame; 24 and 25 are heartbeat results. Codes 20, 21, 24, 25 and 26 are not posted
            // from this class.
            switch (msg.what) {
                // device lost, removed or unbound
                case 0:
                    Jlog.e("wide", "disconnect bind device =============>" + msg.arg1);
                    // Holding the monitor's list lock makes these removals wait for, and exclude,
                    // any other code that holds the same lock.
                    synchronized (mHeartBeatMonitor.mDevicelistLocker) {
                        // arg1 8 comes from the heartbeat listener and 16 from an offline notice.
                        // Both set the drid on the queried record to 0, remove the live device and
                        // report 8212/8 with its uuid.
                        if (8 == msg.arg1 || 16 == msg.arg1) {
                            WideDevice netDisConnectDevice = (WideDevice)msg.obj;
                            if (netDisConnectDevice != null) {
                                DbDevices dev = operate.queryDevice(netDisConnectDevice.getVersion(), netDisConnectDevice.getUserID(), netDisConnectDevice.getUuid());
                                Jlog.e(TAG, "disconnect bind device netDisConnectDevice=============>" + dev);
                                if (dev != null) {
                                    dev.setDBDrid(0);
                                }
                                foosList.removeWideDevice(netDisConnectDevice);
                                toUI.setMsgArg(8212, 8, netDisConnectDevice.getUuid());
                            }
                        } else if (9 == msg.arg1) {
                            // arg1 9 comes from a bind-delete reply that found a live device,
                            // which is removed and reported as 8224/9.
                            WideDevice netDisConnectDevice = (WideDevice)msg.obj;
                            if (netDisConnectDevice != null) {
                                foosList.removeWideDevice(netDisConnectDevice);
                            }
                            toUI.setMsgArg(8224, 9, netDisConnectDevice.getUuid());
                        } else if (10 == msg.arg1) {
                            // arg1 10 carries only the uuid string, for a deleted device that had
                            // no live entry.
                            toUI.setMsgArg(8224, 9, msg.obj);
                        }
                    }
                    break;

                // newly bound device
                case 12:
                    // Posted from the bind reply. Marking the device networked is what lets the
                    // send methods forward commands to it.
                    WideDevice netDevice = (WideDevice)msg.obj;
                    netDevice.setTagNet(true);
                    foosList.addWideDevice(netDevice);
                    break;

                // connected to server
                case 20:
                    netConnected = true;
                    toUI.setMsgArg(8211, 5, null);
                    break;

                // disconnected from server
                case 21:
                    // Dropping the client lets connectCmdServer create a new one.
                    netWideClient = null;
                    netConnected = false;
                    toUI.setMsgArg(8211, 6, null);
                    break;
                // device data relayed by the server
                case 23:
                    // Only arg1 7 is handled. The raw frame is parsed here, and its high sid later
                    // decides between plaintext and decryption in deliverServerMsg2UI.
                    if (msg.arg1 == 7) {
                        RcvProtocal mTranData = new RcvProtocal();
                        mTranData = RcvProtocal.createRcvSrPro((byte[])msg.obj);
                        if (mTranData == null) {
                            break;
                        }
                        deliverServerMsg2UI(mTranData.SrVersion, mTranData.SrDrid, mTranData.SrSrid, mTranData.SrHighSid, mTranData.SrCharterBuf, (short) 7);
                    }
                    break;
                case 26:
                    dispatchServerMsg((NetDevice)msg.obj);
                    break;

                // heartbeat answered
                case 24:
                    // Every live device with the same user, version and uuid gets its heartbeat
                    // time set to now and its unanswered count reset to 0.
                    NetDevice mNetDevice = (NetDevice) msg.obj;
                    for (WideDevice netRefreshTimeDev : foosList.getWideDevicesList()) {
                        if (netRefreshTimeDev.getUsername().equals(mNetDevice.getUsername())
                                && netRefreshTimeDev.getVersion() == mNetDevice.getDeviceVersion()
                                && netRefreshTimeDev.getUuid().equals(mNetDevice.getDeviceUuid())) {
                            netRefreshTimeDev.setNetHeartBeatTime(System.currentTimeMillis());
                            netRefreshTimeDev.setSendPacketTimes(0);
                        }
                    }
                    break;

                // heartbeat unanswered
                case 25:
                    // Adds one unanswered heartbeat to each matching device; what 24 sets the
                    // count back to 0.
                    NetDevice mNDevice = (NetDevice) msg.obj;
                    for (WideDevice netRefreshTimeDev : foosList.getWideDevicesList()) {
                        if (netRefreshTimeDev.getUsername().equals(mNDevice.getUsername())
                                && netRefreshTimeDev.getVersion() == mNDevice.getDeviceVersion()
                                && netRefreshTimeDev.getUuid().equals(mNDevice.getDeviceUuid())) {
                            netRefreshTimeDev.setSendPacketTimes(netRefreshTimeDev.getSendPacketTimes() + 1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True when len bytes starting at offset lie inside buf. Comparing len with buf.length -
     * offset, rather than offset + len with buf.length, keeps a large len from overflowing. For a
     * 12-byte buffer, offset 4 allows len up to 8, and offset 12 with len 0 also passes.
     */
    private static boolean fitsIn(byte[] buf, int offset, int len) {
        return buf != null && offset >= 0 && len >= 0
                && offset <= buf.length && len <= buf.length - offset;
    }

    /**
     * The message is dropped when the handler is null.
     */
    private void sendMsgToHandler(Handler hand, int what, int arg1, Object obj) {
        Message ipMsg = new Message();
        ipMsg.what = what;
        ipMsg.arg1 = arg1;
        ipMsg.obj = obj;
        if (hand != null) {
            hand.sendMessage(ipMsg);
        }
    }

    /**
     * Removes from the adapter every live device that matches user, version and uuid; the database
     * row is left alone.
     */
    public void removeDevice(int version, String username, String uuid) {
        Jlog.e("wide", "REMOVE NET ONLINE DEVICE COMMUNICATION !!");
        for (WideDevice netRefreshTimeDev : foosList.getWideDevicesList()) {
            if (netRefreshTimeDev.getUsername().equals(username) && netRefreshTimeDev.getVersion() == version
                    && netRefreshTimeDev.getUuid().equals(uuid)) {
                Jlog.e("wide", "REMOVE  !!" + netRefreshTimeDev.getUuid().substring(0, 7));
                foosList.removeWideDevice(netRefreshTimeDev);
            }
        }
    }

    /**
     * Acts only for a listed, networked device: it sends the unbind, drops the device from the
     * live list and reports 8212/-2 with its uuid. Stored rows are not deleted here, and a listed
     * device that is not networked is skipped without a message.
     */
    public void sendUnbindDevice(int version, String username, String uuid){
        WideDevice dev = getTmpDevice(version, username, uuid);
        if (dev != null) {
            if (dev.getTagNet()) {
                dev.listenNetUnbindData(version, username, uuid);
                removeDevice(version, username, uuid);
                Jlog.e("wide", "unbind  !!" + dev.getUuid().substring(0, 7));
                toUI.setMsgArg(8212, -2, dev.getUuid());
            }
        } else {
            toUI.setMsgArg(8196, 0);
        }
    }
}
