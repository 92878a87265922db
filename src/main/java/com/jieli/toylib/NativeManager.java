/*
 * Wraps the native library calls (command client, media players, ADPCM codec, talk-to-talk) behind
 * one shared instance and turns connection events into listener callbacks. Connecting runs as an
 * AsyncTask that creates a CMDClient, connects and logs in, then posts the result to mHander,
 * which updates the recorded server and client and notifies each registered ManagerListener.
 * Native objects come back as long handles from the new* methods and are passed to the matching
 * calls. The recorded ServerNetInfo feeds the port and IP getters, which return -1 or null once it
 * is cleared.
 */
package com.jieli.toylib;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NativeManager {

    public final static boolean DEBUG_LOG = true;
    public final static String ACTION_SERVER_CONNECTED = "com.jieli.toylib.ACTION_SERVER_CONNECTED";
    public final static String ACTION_SERVER_DISCONNECTED = "com.jieli.toylib.ACTION_SERVER_DISCONNECTED";
    private static final String TAG = "NativeManager";
    private static final String CMD_SWITCH_TALK_MODE = "SWITCH TALK MODE";
    private static final String ACK_SWITCH_TALK_MODE = "ACK:SWITCH TALK MODE";

    /**
     * Status codes read by onServerStatusChanged; any other value is ignored there.
     */
    private static final int SERVER_STATUS_STOP = 0;
    private static final int SERVER_STATUS_START = 1;

    /**
     * Message codes for mHander; only found, connected and disconnected have cases in
     * handleMessage, so any other code falls to default and is dropped.
     */
    private static final int MSG_SERVER_FOUND = 1;
    private static final int MSG_DESCOVERY_FAILED = 2;
    private static final int MSG_SERVER_CONNECTED = 3;
    private static final int MSG_SERVER_DISCONNECTED = 4;
    private static final int MSG_SERVER_MSG = 80;
    /**
     * Starting value of mTalkbackServerPort, returned by getTalkbackServerPort.
     */
    private final static int JLTALK2TALK_LOCAL_PORT = 8090;

    private static NativeManager mNativeManager;



    private int mNativeTalker;
    private List<ManagerListener> listeners = new ArrayList<ManagerListener>();
    private CMDClient mCMDClient;
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * NativeManager, so handleMessage and every listener callback run on that thread, one message
     * at a time.
     */
    private Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SERVER_FOUND:
                    deal_server_found(msg.obj.toString());
                    break;
                case MSG_SERVER_CONNECTED:
                    Log.i(TAG, "####Server Connected");
                    for (ManagerListener l : listeners) {
                        // msg.obj is the ServerNetInfo from ServerCommunicationTask, or null when
                        // the message was posted by onServerStatusChanged.
                        l.onServerConnected((ServerNetInfo) msg.obj);
                    }
                    break;
                case MSG_SERVER_DISCONNECTED:
                    Log.i(TAG, "Server Disconnected");
                    // Clearing the recorded server makes the port getters return -1 and getToyIp
                    // return null; dropping mCMDClient makes isServerConnected false, so the next
                    // request builds a new client.
                    updateServerNetInfo(null);
                    if (mCMDClient != null) {
                        mCMDClient = null;
                    }
                    for (ManagerListener l : listeners) {
                        l.onServerDisconnected((ServerNetInfo) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }

    };


    static {
        // Both libraries load once when the class is initialised, before any native method can
        // run; the second name is built from the device ABI, e.g. "arm64-v8a" gives
        // "Toy-arm64-v8a".
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("Toy-" + Build.CPU_ABI);
    }

    /**
     * Parses the JSON posted with MSG_SERVER_FOUND, reading IP as a string and six ports as ints
     * under the ServerNetInfo key names; a missing key, a non-numeric port or malformed JSON
     * throws, and the exception is printed and swallowed.
     */
    private void deal_server_found(String json) {
        JSONObject mJson;
        try {
            mJson = new JSONObject(json);
            new ServerNetInfo(mJson.getString(ServerNetInfo.IP), mJson.getInt(ServerNetInfo.PORT)
                    , mJson.getInt(ServerNetInfo.AUDIO0_PORT), mJson.getInt(ServerNetInfo.AUDIO1_PORT)
                    , mJson.getInt(ServerNetInfo.VIDEO0_PORT), mJson.getInt(ServerNetInfo.VIDEO1_PORT)
                    , mJson.getInt(ServerNetInfo.DEVICE_PORT));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the server the port and IP getters report; null clears it.
     */
    protected void updateServerNetInfo(ServerNetInfo obj) {
        mCurrentServer = obj;
    }

    /**
     * 获取NativeManager单实例
     *
     * @return NativeManager对象实例
     */
    public static NativeManager getInstanse() {
        // Created on the first call and returned on every later one.
        if (mNativeManager == null) {
            Log.d("NativeManager", "new native");
            mNativeManager = new NativeManager();
        }
        return mNativeManager;
    }


    /**
     * 解析服务器回传的信息
     *
     * @param jsonData json数据
     */
    public native void parseJson(byte[] jsonData);


    /**
     * 新建CMD Client manager
     *
     * @param ip   服务器端IP地址
     * @param port 服务器端命令通讯端口
     * @return CMDStreamClient句柄; 0:新建失败
     */
    public native long newCMDClient(String ip, int port);

    /**
     * 开启client manager
     *
     * @param client : CMDStreamClient
     * @return 0:开启client success; -1:开启客户端失败
     */
    public native int startCMDClient(long client);

    /**
     * 关闭client manager
     *
     * @param client : CMDStreamClient
     * @return 0:关闭client success; -1:关闭客户端失败
     */
    public native int stopCMDClient(long client);

    /**
     * 释放CMD Client manager及相关连接的socket
     *
     * @param client : CSocket
     * @return 0
     */
    public native int releaseCMDClient(long client);

    /**
     * 获取CMD Client manager的运行状态信息
     *
     * @param client : CSocket
     * @return 0
     */
    public native int cmdClientGetStatus(long client);


    /**
     * client manager发送数据
     */
    public native int cmdClientSend(long client, int cmd, int argc, int[] argv);

    /**
     * Variants of cmdClientSend taking raw bytes or a string; client is a handle from
     * newCMDClient.
     */
    public native int cmdClientSend2(long client, byte[] cmd);

    public native int cmdClientSend3(long client, String cmd);

    /*媒体播放器相关函数*/
    public native long newMediaPlayer(byte[] header, byte[] SPS_PS);

    /**
     * mediaPlayer is a handle from newMediaPlayer.
     */
    public native int mediaPlayerRelease(long mediaPlayer);

    public native int mediaPlayerPlay(long mediaPlayer);

    public native int mediaPlayerPrepare(long mediaPlayer);

    public native int mediaPlayerStop(long mediaPlayer);

    public native long mediaPlayerGetDuration(long mediaPlayer);

    public native int mediaPlayerGetStatus(long mediaPlayer);

    public native int mediaPlayerGetFps(long mediaPlayer);

    public native String mediaPlayerGetDetail(long mediaPlayer);

    /**
     * Returns a handle for the mediaPlayer2* calls, built from a surface, an address, a port and
     * the SPS/PPS bytes.
     */
    public native long newMediaPlayer2(Object surface, String Addr, int Port, byte[] SPS_PS);

    public native int mediaPlayer2Release(long mediaPlayer);

    public native int mediaPlayer2Start(long mediaPlayer);

    public native int mediaPlayer2Prepare(long mediaPlayer, String dirPath);

    public native int mediaPlayer2Pause(long mediaPlayer);

    public native int mediaPlayer2Play(long mediaPlayer);

    /**
     * @param mediaPlayer
     * @return >0:有需要播放的视频帧 ; -1:MediaPlayer 对象 为空 ;
     * -2:MediaPlayer-play()方法没有执行或者play()方法执行出错
     */
    public native int mediaPlayer2Stop(long mediaPlayer, int pts);

    public native long mediaPlayer2GetDuration(long mediaPlayer);

    public native int mediaPlayer2GetStatus(long mediaPlayer);

    public native int mediaPlayer2GetFps(long mediaPlayer);

    public native String mediaPlayer2GetDetail(long mediaPlayer);

    public native String mediaPlayer2GetMsg(long mediaPlayer);

    /**
     * The encoder handle goes to saveADPCMEncoder and closeADPCMEncoder; the decoder handle from
     * newADPCMDecoder goes to decodeADPCM2PCM and closeADPCMDecoder.
     */
    public native long newADPCMEncoder(String path);

    public native int closeADPCMEncoder(long native_objs);

    public native int saveADPCMEncoder(long native_objs, byte[] data, int size);

    public native long newADPCMDecoder(String path);

    public native int closeADPCMDecoder(long native_objs);

    public native int decodeADPCM2PCM(long native_objs, String path);

    /**
     * Returns the talker handle passed to the talker* methods.
     */
    public native long newTalk2Talk(Object talk2TalkObj, long blockDecoder, String ip, int port, int mode);

    public native int talkerListenerStart(long talker);

    public native int talkerListenerStop(long talker);

    public native int talkerPlay(long talker, String path, int origin, int offset, int sampleNum, int mode);

    public native int talkerSyncDB(long talker);

    public native int talkerRelease(long talker);

    public native int talkerSpeak(long talker, String path);

    public native int getListenerStatus(long listener);

    /**
     * Posts the server description to mHander so deal_server_found runs on the handler's thread,
     * not the caller's.
     */
    private void onNativeServerFound(String server) {
        Message msg = mHander.obtainMessage(MSG_SERVER_FOUND, server);
        msg.sendToTarget();
    }

    /**
     * Maps a status code to a connected or disconnected message with no obj; the disconnected path
     * also clears the recorded server and client.
     */
    private void onServerStatusChanged(int stat) {
        switch (stat) {
            case SERVER_STATUS_STOP:
                mHander.obtainMessage(MSG_SERVER_DISCONNECTED).sendToTarget();
                break;
            case SERVER_STATUS_START:
                mHander.obtainMessage(MSG_SERVER_CONNECTED).sendToTarget();
                break;
            default:
                break;
        }
    }

    /**
     * Forwards a command message to the current client; with no client it prints a stack trace and
     * drops the message.
     */
    private void onNativeCmdMsgGet(String msg) {
        if (mCMDClient != null) {
            mCMDClient.onCmdMsgGet(msg);
        } else {
            new Exception("CMD Client is null point").printStackTrace();
        }
    }

    public CMDClient getCMDClient() {
        return mCMDClient;
    }

    /**
     * Adds the listener only if no equal one (by equals) is present, so each listener gets each
     * callback once.
     */
    public void registerManagerListener(ManagerListener listener) {
        for (ManagerListener l : listeners) {
            if (l.equals(listener)) {
                return;
            }
        }
        listeners.add(listener);
    }

    public void unregisterManagerListener(ManagerListener listener) {
        // The break right after remove ends the loop before the iterator touches the changed list,
        // which would otherwise throw ConcurrentModificationException.
        for (ManagerListener l : listeners) {
            if (l.equals(listener)) {
                listeners.remove(listener);
                break;
            }
        }
    }

    /**
     * True only while a client exists and reports isConnect; a disconnected message nulls the
     * client and makes this false.
     */
    public boolean isServerConnected() {
        return mCMDClient == null ? false
                : mCMDClient.isConnect();
    }

    private boolean isBusy = false;

    /**
     * When already connected it asks the client to log in again and still throws, so callers see
     * the exception in that case too. Otherwise it records the server before the task starts, so
     * the getters report its ports at once, and runs the connection task with the given mode.
     */
    public void requestBuildServerComunication(ServerNetInfo server, int mode) throws Exception {
        if (isServerConnected()) {
            if (mCMDClient != null) {
                mCMDClient.login();
            }
            throw new Exception("ServerComunication has been Connected");
        } else {
            updateServerNetInfo(server);
            new ServerCommunicationTask(this, mode).execute(server);
        }
    }

    /**
     * Sets the mode on an existing client and logs in again; with no client it does nothing.
     */
    public void detectComunicationMode(int mode) {
        Log.d("test0", "detectComunicationMode");
        if (mCMDClient != null) {
            mCMDClient.setMode(mode);
            mCMDClient.login();
        }
    }

    /**
     * Builds and connects the client on a background thread; onPostExecute then posts connected or
     * disconnected to mHander.
     */
    private class ServerCommunicationTask extends AsyncTask<ServerNetInfo, Integer, Integer> {
        private NativeManager mNativeManager;
        private int mode;
        private ServerNetInfo server;

        public ServerCommunicationTask(NativeManager mNativeManager, int mode) {
            this.mNativeManager = mNativeManager;
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            // isBusy stays true from here until onPostExecute.
            isBusy = true;
            Thread.currentThread().setName("ServerCommunicationTask");
            Log.d(TAG, "Thread Name:" + Thread.currentThread().getName()
                    + "\nID:" + Thread.currentThread().getId());
        }

        @Override
        protected Integer doInBackground(ServerNetInfo... params) {
            server = params[0];
            // A client that is already connected is kept and only given the new mode; otherwise a
            // new one is built from the server's IP and command port.
            if ((mNativeManager.mCMDClient == null || !mNativeManager.mCMDClient.isConnect())) {
                try {
                    Log.d("NativeManager", server.toString());
                    mNativeManager.mCMDClient = new CMDClient(mNativeManager,
                            server.getIp(), server.getPort());
                    mNativeManager.mCMDClient.setMode(mode);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }

                // Reached only when the constructor above succeeded.
                if (mCMDClient.connect() < 0) {
                    return -1;
                } else {
                    mCMDClient.login();
                    return 0;
                }
            } else {
                mNativeManager.mCMDClient.setMode(mode);
                return 0;
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer res) {
            // -1 posts disconnected, which clears the recorded server and client; 0 posts
            // connected with the server as obj.
            if (res < 0) {
                mHander.obtainMessage(MSG_SERVER_DISCONNECTED, server).sendToTarget();
            } else {
                mHander.obtainMessage(MSG_SERVER_CONNECTED, server).sendToTarget();
            }
            isBusy = false;
        }
    }

    private int mTalkbackServerPort = JLTALK2TALK_LOCAL_PORT;
    private ServerNetInfo mCurrentServer;

    /**
     * Returns mTalkbackServerPort, which starts at 8090.
     */
    public int getTalkbackServerPort(boolean add) {
        return mTalkbackServerPort;
    }

    /**
     * device_port of the current server (read from JSON key TALK_DEV_PORT), or -1 when there is
     * none.
     */
    public int getTalkbackClientPort() {
        return (mCurrentServer != null) ? mCurrentServer.getDevice_port() : -1;
    }

    /**
     * -1 when no server is recorded, e.g. after a disconnect.
     */
    public int getMediaPlayer2Port0() {
        return (mCurrentServer != null) ? mCurrentServer.getVideo0_port() : -1;
    }

    public int getMediaPlayer2Port1() {
        return (mCurrentServer != null) ? mCurrentServer.getVideo1_port() : -1;
    }

    /**
     * null when no server is recorded.
     */
    public String getToyIp() {
        String ip = (mCurrentServer != null) ? mCurrentServer.getIp() : null;
        return ip;
    }

}
