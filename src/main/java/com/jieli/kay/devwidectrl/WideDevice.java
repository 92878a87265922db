/*
 * Holds per-device state (version, user, uuid, keys, ids, connection flag, heartbeat time and send
 * count) for reaching one device through a shared WideClient. Each send method first loads the
 * user's srid and the device's drid from the database into TmpSrid and TmpDrid via setNetDridSrid.
 * It then builds a frame with DeviceData, usually encrypted with a key read from the database, and
 * hands it to sendNetData. sendNetData stamps the heartbeat time and forwards the frame with
 * command 6 through WideClient.client2Server.
 */
package com.jieli.kay.devwidectrl;

import android.content.Context;
import android.os.Handler;

import com.jieli.kay.devwidectrl.coder.DeviceData;
import com.jieli.kay.devwidectrl.coder.SendProtocal;
import com.jieli.kay.devwidectrl.db.OrmLiteDbOP;
import com.jieli.kay.devwidectrl.db.bean.DbDevices;
import com.jieli.kay.devwidectrl.message.DispatchPlainttext;

public class WideDevice {

    private Context mContext;
    private int userid;
    /**
     * Set only through setDdrid and setNetDevice. It is separate from TmpDrid, which the send
     * methods read from the database.
     */
    private int ndrid;
    private int version;
    private String uuid;
    private String username;
    private String decodeKey;
    private String encodeKey;
    private String Dip;
    private int Dport;

    //最终发送到设备的数据帧
    private DeviceData deviceNetData;

    //收到设备的数据的分发类
    private DispatchPlainttext departDevMsg;
    private WideClient netWideClient;
    private OrmLiteDbOP operate;                     //数据库操作类

    private SendProtocal sendp;
    private int DdNum;
    /**
     * Passed into every frame that DeviceData builds in this class.
     */
    private boolean tagNet = false;                  //本设备是否连接成功

    //发送时使用的srid,drid
    private int TmpSrid;
    /**
     * Overwritten by setNetDridSrid before each send, so these values reflect only the most recent
     * lookup.
     */
    private int TmpDrid;

    //心跳包发送时间记录
    private long mNetHeartBeatTime;

    /**
     * 发送包的次数
     */
    private int times = 0;

    public WideDevice(Context mCtx, Handler mHandler, WideClient client) {
        mContext = mCtx;
        sendp = new SendProtocal();
        departDevMsg = new DispatchPlainttext(mCtx, mHandler);
        operate = new OrmLiteDbOP(mContext);
        deviceNetData = new DeviceData();
        netWideClient = client;
    }

    /**
     * 设备大连接版本号
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return this.version;
    }

    /**
     * 用户ID
     */
    public void setUserID(int varID) {
        this.userid = varID;
    }

    public int getUserID() {
        return this.userid;
    }

    /**
     * 用户名
     */
    public void setUsername(String value) {
        this.username = value;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * 设备UUID
     */
    public void serUuid(String value) {
        this.uuid = value;
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * 设备密钥
     */
    public void getDecodekey(String value) {
        this.decodeKey = value;
    }

    public String getEncodekey() {
        return this.decodeKey;
    }

    /**
     * 设备密钥
     */
    public void setEncodekey(String value) {
        this.encodeKey = value;
    }

    public String getDecodekey() {
        return this.encodeKey;
    }

    /**
     * 给服务器发送数据
     *
     * @param allBuf 消息
     */
    private boolean sendNetData(int userVersion, byte[] allBuf) {
        // userVersion is not used. The result is false when the client or the frame is null;
        // otherwise it is whatever client2Server returns.
        if (netWideClient != null && allBuf != null) {
            setNetHeartBeatTime(System.currentTimeMillis());
            return netWideClient.client2Server(allBuf, 6);
        }
        return false;
    }

    /**
     * 设置设备网络连接状态
     */
    public void setTagNet(boolean TagNet) {
        tagNet = TagNet;
    }

    public boolean getTagNet() {
        return tagNet;
    }

    /**
     * 数据库数据导入
     */
    public void setInputActData(int userVersion, String userName,
                                String uuid, String decodeKey) {
        // The same key string ends up in both key fields, and the user id comes from the database.
        int userid = operate.queryUserId(userVersion, userName);

        setUserID(userid);
        serUuid(uuid);
        setVersion(userVersion);
        setUsername(userName);
        getDecodekey(decodeKey);
        setEncodekey(decodeKey);
    }

    /**
     * 数据库数据导入
     */
    public void setInputChangeData(int userVersion, String userName,
                                   String uuid, String decodeKey) {
        DbDevices devChange = operate.queryDevice(userVersion, uuid, userName);
        // The encode key is replaced only when the device is not found in the database. Otherwise
        // the previously held value is kept.
        if (devChange == null) {
            setEncodekey(decodeKey);
        }
        int userid = operate.queryUserId(userVersion, userName);
        setUserID(userid);
        serUuid(uuid);
        setVersion(userVersion);
        setUsername(userName);
        getDecodekey(decodeKey);
    }

    /**
     * 设置设备网络初始密钥
     *
     * @param userVersion 秘钥版本
     * @param userName    用户名
     * @param uuid        设备uuid
     * @param keyEn       设备初始密钥
     */
    public void actSrKeyFun(int userVersion, String userName, String uuid,
                            String keyEn) {

        // Nothing is sent unless the device exists in the database for this user. The key serves
        // both as the payload, after a fixed prefix, and as the encryption key of the active
        // frame.
        DbDevices srDevChange = operate.queryDevice(userVersion, uuid, userName);
        if (srDevChange != null) {                                                  //在数据库中存在，密钥初始化

            setEncodekey(keyEn);
            getDecodekey(keyEn);
            setNetDridSrid(userVersion, userName, uuid);

            //命令定义为字符串
            String outofStr = "00000000000000000010";
            byte[] outofDATA = sendp.hexStr2Bytes(outofStr);
            byte[] dataValue = deviceNetData.combindData(outofDATA, keyEn.getBytes());
            byte[] userNameByte = new SendProtocal().constructBytesSrCharter((short) 6, userName);

            byte[] codeForData = deviceNetData.makeActiveData(dataValue, uuid, keyEn.getBytes(), tagNet,
                    userVersion, TmpSrid, TmpDrid, false, false, userNameByte);      //密钥初始化
            // makeActiveData may return null, in which case nothing is sent.
            if (codeForData == null) {
                return;
            }
            byte[] allActData = new byte[codeForData.length];
            System.arraycopy(codeForData, 0, allActData, 0, codeForData.length);

            sendNetData(userVersion, allActData);

        }
    }

    /**
     * 设置设备网络连接新密钥
     *
     * @param userVersion 密钥版本
     * @param userName    用户名
     * @param uuid        设备uuid
     * @param keyDe       设备新密钥
     */
    public void changeSrKeyFun(int userVersion, String userName, String uuid, String keyDe) {

        DbDevices srDevChange = operate.queryDevice(userVersion, uuid, userName);
        // Nothing is sent unless the device exists in the database and has a stored key.
        if (srDevChange != null) {                                                //在数据库中存在

            setNetDridSrid(userVersion, userName, uuid);
            byte[] TmpEnkey = null;
            if (operate.queryDeviceEnkey(userVersion, userName, uuid) != null) {
                TmpEnkey = operate.queryDeviceEnkey(userVersion, userName, uuid).getBytes();
            }
            getDecodekey(keyDe);

            String outofStr = "00000000000000000010";
            byte[] outofDATA = sendp.hexStr2Bytes(outofStr);
            byte[] dataValue = deviceNetData.combindData(outofDATA, keyDe.getBytes());
            if (TmpEnkey != null) {
                // The new key travels as the payload, but the frame is encrypted with the key
                // stored in the database, not the new one.
                sendNetData(userVersion, deviceNetData.makeData(dataValue, uuid, TmpEnkey,
                        tagNet, userVersion, TmpSrid, TmpDrid, false, false, 0));
            }
        }
    }

    /**
     * 经大连接向设备发送操作命令
     *
     * @param userVersion 秘钥版本
     * @param userName    用户名
     * @param uuid        设备uuid
     * @param moduleType  模块类型
     * @param ModuleId    模块编号
     * @param oprateId    操作Id
     * @param oprate      操作内容
     * @param tag         数据标志
     * @param FirstCharge 数据编码标志
     */
    public void listenNetData(int userVersion, String userName, String uuid, int moduleType,
                              int ModuleId, short oprateId, byte[] oprate, boolean tag, boolean FirstCharge) {

        // The payload joins the module type, module id, operation id and operation bytes in that
        // order.
        byte[] dataValue = deviceNetData.combindData(sendp.contructIntTo2B(moduleType),
                sendp.contructIntTo2B(ModuleId), oprateId, oprate);

        byte[] TmpEnkey = null;
        if (operate.queryDeviceEnkey(userVersion, userName, uuid) != null) {
            TmpEnkey = operate.queryDeviceEnkey(userVersion, userName, uuid).getBytes();
        }
        setNetDridSrid(userVersion, userName, uuid);

        //使用数据库中的设备密钥加密后发送
        if (TmpEnkey != null) {
            sendNetData(userVersion, deviceNetData.makeData(dataValue, uuid, TmpEnkey,
                    tagNet, userVersion, TmpSrid, TmpDrid, tag, FirstCharge, 0));
        }
    }

    /**
     * 发送解绑命令
     *
     * @param userVersion 秘钥版本
     * @param userName    用户名
     * @param uuid        设备uuid
     */
    public void listenNetUnbindData(int userVersion, String userName, String uuid) {
        setNetDridSrid(userVersion, userName, uuid);
        // The unbind frame is built without any device key, only from uuid, version and the two
        // ids.
        sendNetData(userVersion, deviceNetData.giveUnbindData(uuid, userVersion, TmpSrid, TmpDrid));
    }

    /**
     * 设置心跳包发送时间
     *
     * @param midtime 更新心跳包发送时间
     */
    public void setNetHeartBeatTime(long midtime) {
        mNetHeartBeatTime = midtime;
    }

    /**
     * 获得心跳包发送时间
     */
    public long getNetHeartBeatTime() {
        return mNetHeartBeatTime;
    }

    /**
     * 发送心跳包命令给大连接
     *
     * @param userVersion 秘钥版本
     * @param userName    用户名
     * @param uuid        设备uuid
     */
    public boolean sendNetHeartBeatPackage(int userVersion, String userName, String uuid) {
        setNetDridSrid(userVersion, userName, uuid);
        // Returns the client's send result, which is false when the client or the frame is null.
        return sendNetData(userVersion, deviceNetData.heartBeatPackage(tagNet, userVersion, TmpSrid, TmpDrid));
    }

    /**
     * 从数据库读取srid和drid
     */
    private void setNetDridSrid(int userVersion, String userName, String uuid) {
        // srid is looked up per user and drid per device and user.
        TmpSrid = operate.queryUserSrid(userVersion, userName);
        TmpDrid = operate.queryDeviceDrid(userVersion, uuid, userName);

    }

    /**
     * 设定小连接drid
     */
    public void setDdrid(int drid) {
        ndrid = drid;
    }

    /**
     * 获取小连接drid
     */
    public int getDdrid() {
        return ndrid;
    }

    /**
     * 设置小连接信息
     *
     * @param userVersion 秘钥版本
     * @param NetName     用户名
     * @param strUUID     设备uuid
     * @param Drid        设备Drid
     */
    public void setNetDevice(int userVersion, String NetName, String strUUID, int Drid) {
        // Updates only the in-memory fields. It does not touch the database or TmpDrid.
        setVersion(userVersion);
        setUsername(NetName);
        serUuid(strUUID);
        setDdrid(Drid);
    }

    /**
     * 设置发送包次数
     *
     * @param num 发送包次数
     */
    public void setSendPacketTimes(int num) {
        times = num;
    }

    /**
     * 获得发送包次数
     */
    public int getSendPacketTimes() {
        return times;
    }
}
