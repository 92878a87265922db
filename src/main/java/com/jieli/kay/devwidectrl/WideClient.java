/*
 * Keeps one TCP connection to a server, writes framed protocol packets to it, and turns received
 * bytes into events for a data handler and the UI. connectClient opens the socket on a background
 * thread. mConnectStatusListener then stores the socket and starts the send and receive wrappers.
 * Each received buffer goes through receiveDataListener, checkValidDataFromServer (length, mode
 * and CRC32 checks, plus splitting of joined packets) and dispatchMessage2parse to
 * parseServerMsgHandler. That handler refreshes heartbeats, sends confirmation packets and posts
 * NetDevice objects. Outgoing commands go through send2Server, client2Server and sendData, which
 * write straight to the socket and arm a 3-second retry task for 0x03 and 0x13 packets.
 */
package com.jieli.kay.devwidectrl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.jieli.kay.devwidectrl.coder.BuildData;
import com.jieli.kay.devwidectrl.coder.DeviceData;
import com.jieli.kay.devwidectrl.coder.RcvProtocal;
import com.jieli.kay.devwidectrl.coder.SendProtocal;
import com.jieli.kay.devwidectrl.db.OrmLiteDbOP;
import com.jieli.kay.devwidectrl.db.bean.DbDevices;
import jieli.kay.devwlanctrl.coder.BufChangeHex;
import jieli.kay.devwlanctrl.debug.Jlog;
import com.jieli.kay.devwidectrl.deviceInfo.NetDevice;
import com.jieli.kay.devwidectrl.message.UpToUI;
import com.jieli.kay.devwidectrl.threads.ConnectSocket;
import com.jieli.kay.devwidectrl.threads.ReceiveSocket;
import com.jieli.kay.devwidectrl.threads.SendSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能: 大连接，与服务器交互
 */
public class WideClient {

    private String  TAG = "WideClient";

    /**
     * Null until OnSocketConnected stores the socket, and null again after close(). While it is
     * null, sendData writes nothing and returns false.
     */
    private Socket      mSrvSocket;
    /**
     * Both wrappers are created only on the first connection, when both are still null. close()
     * releases them but keeps the references, so a later connection does not rebuild them.
     */
    private ReceiveSocket mReceiveSocket;
    private SendSocket    mSendSocket;

    private SendProtocal  sendProtocal;
    private ConnectSocket mConnectSocket;

    /**
     * The version, name and password come from setDataFromUI. They are read whenever a reply is
     * turned into a NetDevice or looked up in the database, so they must be set before replies
     * arrive.
     */
    private int     mNetversion;
    private String  mNetname;
    private String  mNetpwd;
    /**
     * Written by setUserSocketId but not read anywhere in this class.
     */
    private int     serverSrid;
    /**
     * Command of the most recent sendData call, stored before the write is attempted. Replies of
     * type 0, 3 and 0x13 are tagged with whatever command was sent last, including the 6 used by
     * confirmations and device frames.
     */
    private int     serverCmd;

    private UpToUI myActivity;
    private OrmLiteDbOP operate;
    private Handler dataManagerHandler;

    /**
     * msgHandler receives connection events and NetDevice objects (what 20, 21, 24, 25 and 26).
     * uihandler is wrapped in UpToUI, which gets status messages with code 8196.
     */
    public WideClient(Handler uihandler, Handler msgHandler, Context mCtx) {
        this.dataManagerHandler = msgHandler;
        this.sendProtocal = new SendProtocal();
        this.myActivity = new UpToUI(uihandler, mCtx);
        operate = new OrmLiteDbOP(mCtx);
    }

    /**
     * 收到服务器的信息
     */
    public ReceiveSocket.onDataListener receiveDataListener = new ReceiveSocket.onDataListener() {
        @Override
        public void onDataReceived(boolean nextLen, byte[] RcvBuf) {
            // The buffer is ignored when nextLen is false or the buffer is null.
            if (nextLen) {
                if (RcvBuf != null) {
                    Jlog.d("wide", TAG + "receiveData: " + "\n" + BufChangeHex.encodeHexStr(RcvBuf));
                    // One read may hold several packets, so splitting and validation happen in
                    // checkValidDataFromServer rather than here.
                    checkValidDataFromServer(RcvBuf);
                }
            }
        }
    };

    /**
     * 发一帧数据
     */
    public SendSocket.onDataListener sendDataListener = new SendSocket.onDataListener() {
        @Override
        public void onDataSended(boolean tagsend, byte[] send) {}
    };

    /**
     * 接收服务器数据后，向UI更新处理信息的handler
     */
    private Handler parseServerMsgHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that builds WideClient. That
        // thread must therefore have a Looper, and all the cases below run on it.
        @Override
        public void handleMessage(Message msg) {
            // Codes come from checkValidDataFromServer and dispatchMessage2parse. -15 means a
            // short buffer and 92 means byte 21 was 9. Other codes mirror the type byte at offset
            // 16, so 0x13 arrives as 19. Codes 9 and 25 reach the default branch and are dropped.
            int tmpAnly = msg.what;
            byte[] packageData = (byte[]) msg.obj;
            Jlog.e("wide", TAG + "============>tmp = " + tmpAnly);
            switch (tmpAnly) {
                // packageData may be null or shorter than 24 bytes here, so it is not parsed.
                case -15:                                         //包长度小于最小包长度
                    myActivity.setMsgArg(8196, -1, "can not read package head frame");
                    break;
                case 0:
                    // A type 0 packet is forwarded whole as what 26, together with the current
                    // user fields and serverCmd.
                    NetDevice devNetDevice = new NetDevice(mNetversion, mNetname, mNetpwd,
                            serverCmd, packageData, WideClient.this);

                    sendMsgToHandler(dataManagerHandler, 26, 0, devNetDevice);
                    break;
                case 2:                                          //02数据包
                    refreshHeartBeat(packageData);
                    // A type 2 reply cancels the pending retry task of the most recent 0x03 or
                    // 0x13 send.
                    cancleTimerSchudle();
                    break;
                case 3:                                          //03数据包
                // 0x03 and 0x13 packets are handled alike. The heartbeat is refreshed, a
                // confirmation is sent back, and the packet is forwarded as what 26.
                case 19:
                    refreshHeartBeat(packageData);
                    sendAnswerPacket(packageData);               //回复确认包
                    NetDevice devNetDeviceAddDevice = new NetDevice(mNetversion, mNetname, mNetpwd,
                            serverCmd, packageData, WideClient.this);
                    sendMsgToHandler(dataManagerHandler, 26, 0, devNetDeviceAddDevice);
                    break;
                case 4:                                          //04数据包
                    refreshHeartBeat(packageData);
                    sendAnswerPacket(packageData);               //回复04数据包的信息
                    break;
                case 5:                                          //05数据包
                    refreshHeartBeat(packageData);
                    break;
                case 92:                                         //校验出错
                    // A packet flagged 92 is still acknowledged and refreshes the heartbeat before
                    // the UI is told with arg -2.
                    refreshHeartBeat(packageData);
                    sendAnswerPacket(packageData);
                    myActivity.setMsgArg(8196, -2,
                            "can not explaination package from device");              //响应解析数据包出错
                    break;
                default:
                    break;
            }
        }
    };

    //******************************setAndSend Data**************************************

    /**
     * 给服务器发送数据
     *
     * @param buf 数据
     */
    private boolean sendData(byte[] buf, int cmd) {
        // The result is true only when the packet was written and its type is one listed in the
        // switch below. Otherwise the result is false: no socket, an unparsable buffer, a failed
        // write, or an unlisted type whose source and destination ids are not both -1.
        boolean tagSend = false;                                                //发送一次数据标志
        if (mSrvSocket != null) {
            serverCmd = cmd;
            // buf[16] is read before parsing, so buf must hold at least 17 bytes or this line
            // throws.
            Jlog.e(TAG, "send ==" + buf.length + "==tag===>" + buf[16] + "\n"
                    + BufChangeHex.encodeHexStr(buf));

            RcvProtocal protocal = RcvProtocal.createRcvSrPro(buf);
            if (protocal == null) {
                return false;
            }

            OutputStream out = null;
            // The write is synchronous on the caller's thread. On IOException the connection is
            // closed on another thread and false is returned.
            try {
                out = mSrvSocket.getOutputStream();
                out.write(buf);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                closeClient();
                return false;
            }

            // The shift keeps only the top byte of SrSid. For example, 0x13000005 >> 24 gives
            // 0x13, which selects the retry branch.
            int comfirmSid = protocal.SrSid >> 24;                                //实际需要相应的包
            switch (comfirmSid) {
                case 0x03:
                case 0x13:
                    // Only 0x03 and 0x13 packets get a backup copy and a retry task.
                    storeLastPackage(buf);
                    tagSend = true;
                    break;
                case 0x02:                                                      //02心跳包
                case 0x05:
                    tagSend = true;
                    break;
                case 0x04:
                    // After a 0x04 packet is sent, the addressed device's send count is refreshed
                    // through dataManagerHandler.
                    refreshSendPacketTimes(buf);
                    tagSend = true;
                    break;
                default:
                    // Other packet types count as sent only when both the source and destination
                    // ids are -1.
                    if (protocal.SrSrid == protocal.SrDrid && protocal.SrSrid == -1) {
                        tagSend = true;
                    }
                    break;
            }
        }
        return tagSend;
    }

    /**
     * 03数据包本地超时重发机制
     */

    private MyTask myTaskWait;

    private void storeLastPackage(byte[] buf) {
        //数据备份，用于超时重发
        byte[] sendTheBaos = new byte[buf.length];
        // The copy keeps the retry data independent of later changes to the caller's array.
        System.arraycopy(buf, 0, sendTheBaos, 0, buf.length);
        calcuTimerSchudle(sendTheBaos);
    }

    private void calcuTimerSchudle(byte[] buf) {
        // Each call starts a new Timer thread. The task is scheduled once with a 3000 ms delay and
        // is not repeated.
        Timer outTimer = new Timer();
        myTaskWait = new MyTask();
        myTaskWait.setData(buf);
        outTimer.schedule(myTaskWait, 3000L);
    }

    private void cancleTimerSchudle() {
        if (myTaskWait != null) {
            // Cancelling prevents the task from running if its 3-second delay has not yet passed.
            myTaskWait.cancel();
        }
    }

    public class MyTask extends TimerTask {

        private int sendTimes = 0;
        private byte[] packageData;

        @Override
        public void run() {
            if (3 <= sendTimes && packageData != null) {
                client2Server(packageData, 6);
                SystemClock.sleep(1000L);                         //休息1秒钟
                sendTimes++;
                byte[] mSid = new byte[4];
                System.arraycopy(packageData, 16, mSid, 0, 4);
            }
        }

        private void setData(byte[] buf) {
            // The packet is rebuilt through DeviceData.addSidBaos from the parsed header fields.
            // packageData stays null for buffers under 24 bytes or ones RcvProtocal cannot parse.
            if (buf != null && buf.length >= 24) {
                RcvProtocal rcvPr = RcvProtocal.createRcvSrPro(buf);
                if (rcvPr != null) {
                    packageData = new DeviceData().addSidBaos(true, rcvPr.SrVersion, rcvPr.SrSrid, rcvPr.SrDrid, rcvPr.SrSid, rcvPr.SrCharterBuf);
                }
            }
        }
    }

    //******************************out to UI*******************************************
    /**
     * 检查过滤从服务器直接来的非协议数据
     * @param RcvBuf 服务器来的协议数据
     */
    private void checkValidDataFromServer(byte[] RcvBuf) {
        // The shortest accepted packet is 24 bytes. Anything shorter, or null, is reported as -15.
        if (RcvBuf == null || RcvBuf.length < 24) {
            sendMsgToHandler(parseServerMsgHandler, -15, 0, RcvBuf);
        } else {
            RcvProtocal Srpro = RcvProtocal.createRcvSrPro(RcvBuf);
            if (Srpro != null) {
                int mode = Srpro.SrMode;
                int pkgMsgLen = Srpro.SrLen;

                // A buffer holding exactly one packet is dispatched only if its mode is valid, its
                // length field equals the buffer length, and its CRC32 matches. A buffer that
                // fails any of these checks is dropped silently.
                if (BuildData.checkMode(mode) && RcvBuf.length == pkgMsgLen &&
                        BuildData.checkCrc32(RcvBuf.length, RcvBuf)) {
                    dispatchMessage2parse(RcvBuf);
                }
                else if (BuildData.checkMode(mode) && pkgMsgLen >= 24 && RcvBuf.length > pkgMsgLen) {
                    byte[] separateOnePackage = new byte[pkgMsgLen];
                    byte[] separateOtherPackage = new byte[RcvBuf.length - pkgMsgLen];

                    System.arraycopy(RcvBuf, 0, separateOnePackage, 0, pkgMsgLen);
                    System.arraycopy(RcvBuf, pkgMsgLen, separateOtherPackage, 0, RcvBuf.length - pkgMsgLen);

                    dispatchMessage2parse(separateOnePackage);
                    // The recursion goes one level deeper for each extra packet in the buffer.
                    checkValidDataFromServer(separateOtherPackage);
                }
            }
        }
    }

    /**
     * 分发包数据给parseServerMsgHandler解析判断
     *
     * @param packg 来自服务器的数据包
     */
    private void dispatchMessage2parse(byte[] packg) {
        // Callers pass at least 24 bytes, so reading offsets 16 and 21 stays inside the array.
        byte tagPkg = packg[16];                                              //协议包类型标志
        Jlog.d("wide", TAG + ",dispatchMessage2parse,  = " + BufChangeHex.encodeHexStr(packg));
        switch (tagPkg) {
            case 0x00:
                sendMsgToHandler(parseServerMsgHandler, 0, 0, packg);
                break;
            case 0x02:
                sendMsgToHandler(parseServerMsgHandler, 2, 0, packg);         //02心跳包
                break;
            case 0x09:
                // For types 0x09, 0x03, 0x13 and 0x19, a value of 9 at offset 21 overrides the
                // type and posts code 92.
                if (packg[21] == 9) {
                    sendMsgToHandler(parseServerMsgHandler, 92, 0, packg);  //校验失败
                } else {
                    sendMsgToHandler(parseServerMsgHandler, 9, 0, packg);
                }
                break;
            case 0x03:
                if (packg[21] == 9) {
                    sendMsgToHandler(parseServerMsgHandler, 92, 0, packg);
                } else {
                    sendMsgToHandler(parseServerMsgHandler, 3, 0, packg);
                }
                break;
            case 0x04:
                sendMsgToHandler(parseServerMsgHandler, 4, 0, packg);
                break;
            case 0x05:
                sendMsgToHandler(parseServerMsgHandler, 5, 0, packg);         //05数据包心跳
                break;
            case 0x13:
                if (packg[21] == 9) {
                    sendMsgToHandler(parseServerMsgHandler, 92, 0, packg);
                } else {
                    sendMsgToHandler(parseServerMsgHandler, 19, 0, packg);
                }
                break;
            case 0x19:
                if (packg[21] == 9) {
                    sendMsgToHandler(parseServerMsgHandler, 92, 0, packg);
                } else {
                    sendMsgToHandler(parseServerMsgHandler, 25, 0, packg);
                }
                break;
            // Packet types not listed here are dropped without notice.
            default:
                break;
        }
    }

    /**
     * 根据收到的包刷新设备心跳
     */

    private void refreshHeartBeat(byte[] packageData) {
        RcvProtocal rcvData = new RcvProtocal();
        rcvData = RcvProtocal.createRcvSrPro(packageData);

        DbDevices dev = null;
        if(rcvData != null) {
            // The device is looked up by the packet's source id, because these packets come from
            // the device.
            dev = operate.queryDevice(mNetversion, mNetname, rcvData.SrSrid);
        }
        // dev can be non-null only when rcvData parsed, so reading SrSrid here cannot hit a null
        // rcvData.
        if (dev != null && rcvData.SrSrid != 0) {
            Jlog.e("wide", TAG + "RefreshHeartBeatTime ");
            String refresh_net_uuid = dev.getDBuuid();
            NetDevice tmpDevice = new NetDevice(rcvData.SrVersion, mNetname, refresh_net_uuid, rcvData.SrDrid, rcvData.SrSrid);
            sendMsgToHandler(dataManagerHandler, 24, 0, tmpDevice);
        } else {
            // Reached when the packet does not parse, the device is unknown for the current user,
            // or the source id is 0.
            myActivity.setMsgArg(8196, 23, "bind no communication !");
        }
    }

    /**
     * 发送04包后刷新对应设备的发送次数
     */
    private void refreshSendPacketTimes(byte[] packageData) {
        Jlog.d("wide", TAG + "refreshSendPacketTimes =1");
        RcvProtocal rcvData = new RcvProtocal();
        rcvData = RcvProtocal.createRcvSrPro(packageData);

        DbDevices dev = null;
        if(rcvData != null) {
            dev = operate.queryDevice(mNetversion, mNetname, rcvData.SrDrid);
        }
        if (dev != null && rcvData.SrSrid != 0) {
            Jlog.e("wide", TAG + "refreshSendPacketTimes =2 ");
            String refresh_net_uuid = dev.getDBuuid();
            NetDevice tmpDevice = new NetDevice(rcvData.SrVersion, mNetname, refresh_net_uuid, rcvData.SrDrid, rcvData.SrSrid);
            sendMsgToHandler(dataManagerHandler, 25, 0, tmpDevice);
        }
    }

    /**
     * 收到命令包后发送确认包
     */
    private void sendAnswerPacket(byte[] packet) {
        RcvProtocal rcvData = RcvProtocal.createRcvSrPro(packet);
        if (rcvData != null) {
            // The confirmation swaps the two ids so it returns to the sender, and it reuses the
            // same sid. It is sent with command 6, which overwrites serverCmd.
            client2Server(new DeviceData().confirmBaos(true, rcvData.SrVersion, rcvData.SrDrid, rcvData.SrSrid, rcvData.SrSid), 6);
        }
    }

    /**
     * 发送消息给指定的handler
     */
    private void sendMsgToHandler(Handler handler, int what, int arg1, Object obj) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.obj = obj;
        // With a null handler the message is simply not sent.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }
    //*****************************get To Server Thread*******************************************

    /**
     * 服务器当前用户信息
     */
    public void setUserVersion(int version) {
        // The setters store values without validation.
        mNetversion = version;
    }

    public void setUsername(String name) {
        mNetname = name;
    }

    public void setUserSocketId(int srid) {
        serverSrid = srid;
    }

    public void setUserpwd(String pwd) {
        mNetpwd = pwd;
    }

    //********************************get to Server FUNCTION****************************************

    /**
     * 设置服务器用户信息
     *
     * @param version 相关信息
     */
    public void setDataFromUI(int version, String name, String pwd) {
        setUsername(name);
        setUserpwd(pwd);
        setUserVersion(version);
    }

    /**
     * 向服务器发送请求数据
     *
     * @param version
     * @param allData
     */
    public void send2Server(int version, byte[] allData, int cmd) {

        // version is not used here, and the result of client2Server is discarded.
        client2Server(allData, cmd);
    }

    /**
     * 发送数据给服务器
     *
     * @param buf 数据
     */
    public boolean client2Server(byte[] buf, int cmd) {
        // Runs the socket write on the calling thread and returns sendData's result.
        return sendData(buf, cmd);
    }

    //*********************************REGISTER****************************************************

    /**
     * 注册
     *
     * @param version  版本号
     * @param username 当前用户名
     * @param pwd      当前用户密码
     */
    public void sendRegisterCmd(int version, String username, String pwd) {
        // Uses the same frame builder and field literals as login. Only the final command value,
        // 15 instead of 1, differs. Unlike login, it does not store the credentials for reply
        // handling.
        byte[] RegisterData = sendProtocal.sendRegisterLoginCmd(version,
                (short) 6, username,
                (short) 8, pwd, (short) 15);
        send2Server(version, RegisterData, 15);
    }

    //***********************************LOGIN*****************************************************

    /**
     * 登陆用户
     *
     * @param userVersion 版本号
     * @param userName    用户名
     * @param userPwd     密码
     */
    public void sendLoginCmd(int userVersion, String userName, String userPwd) {
        // The credentials are stored before sending so that replies are matched and looked up
        // under this user.
        setDataFromUI(userVersion, userName, userPwd);
        byte[] loginData = sendProtocal.sendRegisterLoginCmd(userVersion,
                (short) 6, userName,
                (short) 8, userPwd, (short) 1);
        send2Server(userVersion, loginData, 1);
    }

    //*********************************BIND DEVICE**************************************************

    /**
     * 解绑设备
     *
     * @param version 版本号
     * @param name    用户名
     * @param uuid    设备uuid
     */
    public void sendBindDelCmd(int version, String name, String uuid) {
        // The name argument is not used. Only version, uuid and command 17 shape the frame.
        byte[] bindDevData = sendProtocal.sendBindOne(version,
                (short) -32767, uuid, (short) 17);
        send2Server(version, bindDevData, 17);
    }

    //*******************************ChangeKey******************************************************
    /**
     * 向服务器发送新的秘钥
     *
     * @param version 版本号
     * @param uuid    设备uuid
     * @param newKey  新秘钥
     */
    public void sendBindKeyCmd(int version, String uuid, String newKey) {
        // Shares the builder with sendUpdateKeyCmd. The command, 9 here and 16 there, is the only
        // difference.
        byte[] KeyDataCmd = sendProtocal.sendBindOneKey(version, (short) -32767,
                uuid, (short) 8, newKey, (short) 9);
        send2Server(version, KeyDataCmd, 9);
    }

    /**
     * 向服务器请求更新密钥
     *
     * @param version 版本号
     * @param uuid    设备uuid
     * @param newKey  新秘钥
     */
    public void sendUpdateKeyCmd(int version, String uuid, String newKey) {
        byte[] updateKeyCmd = sendProtocal.sendBindOneKey(version, (short) -32767,
                uuid, (short) 8, newKey, (short) 16);
        send2Server(version, updateKeyCmd, 16);
    }

    //**********************************DOWNLOAD*****************************************************
    /**
     * 下载命令
     *
     * @param version  版本号
     * @param username 当前用户名
     * @param pwd      当前用户密码
     */
    public void sendBindDownloadCmd(int version, String username, String pwd) {
        // username and pwd are not used. The frame carries only the version and command 18.
        byte[] downloadCs = sendProtocal.sendDownloadCmd(version, (short) 18);
        send2Server(version, downloadCs, 18);
    }
    //**********************************CONNECT******************************************************
    /**
     * 连接服务器
     *
     * @param ip   服务器ip地址
     * @param port 服务器port端口号
     */
    public void connectClient(final String ip, final int port) {
        // A null ip or a non-positive port is ignored silently. Each valid call builds a new
        // ConnectSocket and overwrites mConnectSocket.
        if (ip != null && port > 0) {
            new Thread() {
                @Override
                public void run() {
                    mConnectSocket = new ConnectSocket(ip, port);
                    mConnectSocket.setSocketListener(mConnectStatusListener);
                }
            }.start();
        }
    }

    /**
     * 与服务器连接状态监听
     */
    public ConnectSocket.SocketListener mConnectStatusListener = new ConnectSocket.SocketListener() {
        @Override
        public void OnSocketConnected(Socket mSocket) {
            mSrvSocket = mSocket;

            Jlog.e("wide", TAG + ",OnSocketConnected");
            // Posts what 20 with arg1 -1 on every connection, before the wrappers are checked.
            sendMsgToHandler(dataManagerHandler, 20, -1, null);

            if (mSendSocket == null && mReceiveSocket == null) {
                mSendSocket = new SendSocket();
                mReceiveSocket = new ReceiveSocket();
                mSendSocket.addOuts(mSocket);
                mReceiveSocket.addIns(mSocket);
                mSendSocket.setDataSendListener(sendDataListener);
                mReceiveSocket.setDataRcvListener(receiveDataListener);
            }
        }

        @Override
        public void OnSocketDisconnected(Socket mSocket, IOException error) {
            Jlog.e("wide", TAG + ",OnSocketDisconnected : " + error);
            // Posts what 21 with arg1 -1 but leaves mSrvSocket set. close() is what clears it.
            sendMsgToHandler(dataManagerHandler, 21, -1, null);
        }
    };

    //**********************************DISCONNECT******************************************************

    /**
     * 关闭服务器连接
     */
    public void closeClient() {
        // Closing runs on a new thread, so it can be called from sendData's error path or from any
        // other thread.
        new Thread() {
            @Override
            public void run() {
                close();
            }
        }.start();
    }

    private void close() {
        // Each step has its own try block, so one failure does not skip the later steps. Every
        // failure posts what 21 with arg1 6 and the exception.
        if (mSrvSocket != null) {

            try {
                mSrvSocket.getOutputStream().flush();
            } catch (Exception e) {
                e.printStackTrace();
                sendMsgToHandler(dataManagerHandler, 21, 6, e);
            }
            try {
                mSrvSocket.getInputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
                sendMsgToHandler(dataManagerHandler, 21, 6, e);
            }

            try {
                mSrvSocket.getOutputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
                sendMsgToHandler(dataManagerHandler, 21, 6, e);
            }

            try {
                mSrvSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
                sendMsgToHandler(dataManagerHandler, 21, 6, e);
            }

            // The field is cleared before the wrappers are released, so sendData stops writing
            // from this point.
            mSrvSocket = null;
            if (mSendSocket != null) {
                mSendSocket.releaseSendSocket();
            }
            if (mReceiveSocket != null) {
                mReceiveSocket.releaseRcvThread();
            }
        }
    }
}
