/*
 * Coordinates playback of one audio file across networked receiver devices through a lazily
 * created singleton that starts a command socket server and a data socket server and reacts to
 * their callbacks. try2Play stores the track and sends STOP to every selected device. A new data
 * connection from a non-idle device is answered with a START CACHE message on that device's
 * command socket. When every selected device has reported ACTION_START_OK, each data thread is
 * prepared with the file path and any pending seek offset; when every device has reported
 * ACTION_CACHE_OK, each receives PLAY. State shared across these steps: the static selected-device
 * table, the two reply maps, the static pending seek position, and PlayInfo, whose master IP
 * decides which device's events reach the playback listeners.
 */
package jieli.kay.jlmediaplayer.playctrl.impl;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jieli.kay.devwlanctrl.debug.Jlog;
import jieli.kay.jlmediaplayer.playctrl.metadata.AudioInfo;
import jieli.kay.jlmediaplayer.playctrl.metadata.PlayInfo;
import jieli.kay.jlmediaplayer.playctrl.socket.CmdServersSocket;
import jieli.kay.jlmediaplayer.playctrl.socket.CmdSocketManager;
import jieli.kay.jlmediaplayer.playctrl.socket.DataServersSocket;
import jieli.kay.jlmediaplayer.playctrl.socket.DataSocketManager;
import jieli.kay.jlmediaplayer.playctrl.socket.UDPSocket;
import jieli.kay.jlmediaplayer.playctrl.thread.CmdThread;
import jieli.kay.jlmediaplayer.playctrl.thread.DataThread;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

/**
 * 多设备播放控制逻辑具体实现类。
 *
 */
public class MultideviceHub implements IPlayersCommon {
	private final String TAG = this.getClass().getSimpleName();
    /**
     * Current track; the callbacks, try2Seek and play dereference it without a null check, so
     * try2Play or setCurrentPlayInfo must run before devices send events. Its master IP filters
     * which events reach the listeners, and its file size, name, path and duration feed the cache,
     * prepare and play steps.
     */
    private PlayInfo mPlayInfo;
    /**
     * UDP handle used by search() and to switch sync information on (setSyncInfo(false) in play)
     * and off (setSyncInfo(true) once no command clients remain).
     */
    private UDPSocket mBroadCast;
    /**
     * Written on a background thread after a pause, so it can still hold the older value right
     * after try2PlayOrPause returns.
     */
    private int mLastPosition ;
    /**
     * Pending start offset shared by all devices; -1 means none. It is set from the master's
     * ACTION_SEEK_POSITION, used when all START_OK replies have arrived, and then reset to -1. Any
     * value of 0 or less makes prepare start from 0.
     */
    private static long mSeekPosition = -1;
    private static MultideviceHub mController;
    private CmdSocketManager mCmdSocketManager;
    private DataSocketManager mDataSocketManager;
    private OnConnectStatusListener mOnConnectStatusListener;
    private OnCompletionListener mOnCompletionListener;
    private OnPlayStatusListener mOnPlayStatusListener;
    private OnAudioInfoListener mOnAudioInfoListener;
    private OnPlayPositionListener mPlayPositionListener;
    private OnPlayerFileProgressListener mFileProgressListener;
    private OnReceiveCmdListener mOnReceiveCmdListener;
    /**
     * Used as a set of device IPs that replied ACTION_CACHE_OK; a repeated reply from the same IP
     * overwrites its entry and does not raise the count.
     */
    private HashMap<String, String> mCacheOKQueue = new HashMap<String, String>();
    /**
     * Set of device IPs that replied ACTION_START_OK, counted against the selected-device table in
     * the same way as the cache map.
     */
    private HashMap<String, String> mStartOKQueue = new HashMap<String, String>();
    /**
     * Values are device IPs used as keys into both socket managers; the START_OK and CACHE_OK
     * counts are compared with its size.
     */
    private static Hashtable<String, String> mSelectedDeviceIP = new Hashtable<String, String>();//当前选定的ip

    /**
     * Fired from removePlayer with the key of the lost device, after heartbeat timeout or a closed
     * command socket.
     */
    public interface OnConnectStatusListener {
        /**
         * 当接收设备异常断开时回调
         * @param key 接收设备关键字.
         */
        void onDisconnect(String key);
    }

    public interface OnCompletionListener {
        /**
         * 主机播放音乐完成时,回调
         */
        void onCompletion();
    }

    /**
     * onStart fires from play, onStop from ACTION_PLAY_COMPLETE or ACTION_RESTART, and
     * onPause/onPlay from the pause toggle; in each case only for the master device.
     */
    public interface OnPlayStatusListener {
        /**
         * 主机开始播放时回调
         */
        void onStart();

        /**
         * 主机停止播放时回调
         */
        void onStop();

        /**
         * 主机从暂停恢复播放时回调
         */
        void onPlay();

        /**
         * 主机暂停时回调
         */
        void onPause();
    }

    /**
     * Receives msg.arg1 of message code 8, and only when it comes from the master.
     */
    public interface OnPlayPositionListener {
        /**
         * 主机播放位置回调
         * @param position 时间
         */
        void onPosition(int position);
    }

    /**
     * These callbacks are not filtered by master IP: a message from any connected device reaches
     * them.
     */
    public interface OnPlayerFileProgressListener {
        /**
         * 文件传输进度回调
         * @param progress 进度
         */
        void onProgress(int progress);

        /**
         * 文件传输完成回调
         */
        void onFileFinish();

        /**
         * 文件创建失败回调
         */
        void onFileCreateError();

        /**
         * 文件写入失败回调
         */
        void onFileWriteError();

        /**
         * 设备错误回调
         */
        void onDeviceError();
    }

    /**
     * Fired for message codes 17, 18 and 19 from any device; the hub takes no playback action
     * itself, so the listener decides what to do.
     */
    public interface OnReceiveCmdListener {
        void onPrevious();

        void onNext();

        void onPlayOrPause();
    }

    /**
     * The AudioInfo passed here carries only the device key and the volume from msg.arg1.
     */
    public interface OnAudioInfoListener {
        /**
         * 获取到接收设备音频信息时回调
         * @param info 音频信息
         */
        void onGetInfo(AudioInfo info);
    }

    /**
     * 接收客户端的Socket的连接,触发响应的客户端消息
     */
    private CmdServersSocket.CmdClientDataCallBack cmdCallback = new CmdServersSocket.CmdClientDataCallBack() {
        // Handles command-socket events. Code 13 takes the device key from msg.obj; every other
        // code uses the remote host address of the socket as the key.
        @Override
        public void getClientData(Message msg, Socket cmdSocket) {
            if (cmdSocket == null) {
                Jlog.e(TAG,"socket is null!");
                return;
            }
            String key="";
            // A closed socket reports its key in msg.obj, and removePlayer treats it like any
            // other lost device.
            if (msg.what == 13) {//ACTION_SOCKET_IS_CLOSED
                String mLastHostKey = (String) msg.obj;
                Jlog.e(TAG,"cmdClientData ACTION_SOCKET_IS_CLOSED="+mLastHostKey);
                removePlayer(mLastHostKey);
                return;
            } else {
                key = cmdSocket.getInetAddress().getHostAddress();
                if (key == null) {
                	Jlog.e(TAG,"key is null! key=" + key);
                    return;
                }
            }
            switch (msg.what) {
                // With three selected devices, the third distinct IP to reply triggers preparation
                // of every data thread; the map is cleared first so the next cycle counts from
                // zero.
                case 1://ACTION_START_OK
                    IPlayersCommon.PlayStatus status = mCmdSocketManager.getPlayStatus(key);
                    Jlog.i(TAG, "cmdClientData ACTION_START_OK, status=" + status);
                    mStartOKQueue.put(key, key);
                	Jlog.i(TAG, "mStartOKQueue=" + mStartOKQueue.size() + ", mSelectedDeviceIP.size()=" + mSelectedDeviceIP.size());
                    if (mStartOKQueue.size() == mSelectedDeviceIP.size()) {
                        mStartOKQueue.clear();
                        for (Map.Entry<String, String> map : mSelectedDeviceIP.entrySet()) {
                            DataThread dataThread = (DataThread) mDataSocketManager.getThread(map.getValue());
                            Socket socket = mDataSocketManager.getSocket(map.getValue());
                            if (dataThread != null) {
                                if (socket != null) {
                                    // The data thread is given the current data socket before
                                    // prepare, because the device may have reconnected since the
                                    // thread was created.
                                    dataThread.setSocket(socket);
                                } else {
                                    Jlog.e(TAG, "socket is null.");
                                }
                                // A seek of 30000 prepares every device from offset 30000; -1 (no
                                // seek) or 0 prepares from 0.
                                if (mSeekPosition > 0) {
                                    dataThread.prepare(mPlayInfo.getFilePath(), mSeekPosition);
                                } else {
                                    dataThread.prepare(mPlayInfo.getFilePath(), 0);
                                }
                            } else {
                                Jlog.e(TAG, "SendDataRunnable is null");
                            }
                        }
                        // Resets the offset so the next start cycle begins at 0 unless another
                        // seek arrives.
                        mSeekPosition = -1;
                    }
                    break;
                // Works like START_OK: once every selected device has replied, each one with a
                // command socket is sent PLAY through play().
                case 2://ACTION_CACHE_OK
                    Jlog.i(TAG,"cmdClientData ACTION_CACHE_OK key=" + key);
                    mCacheOKQueue.put(key, key);
                    Jlog.i(TAG,"mCacheOKQueue=" + mCacheOKQueue.size() + ", mSelectedDeviceIP.size()=" + mSelectedDeviceIP.size());
                    if (mCacheOKQueue.size() == mSelectedDeviceIP.size()) {
                        mCacheOKQueue.clear();
                        for (Map.Entry<String, String> map : mSelectedDeviceIP.entrySet()) {
                            Log.e(TAG, "try2Play value=" + map.getValue());
                            Socket subCmdSocket = mCmdSocketManager.getSocket(map.getValue());
                            if (subCmdSocket != null) {
                                play(subCmdSocket, map.getValue());
                            } else {
                                Jlog.e(TAG,"subCmdSocket is null");
                            }
                        }
                    }
                    break;
                // Only the master's seek is honoured: its offset is stored and STOP is sent to all
                // devices, so the next START_OK round prepares every data thread at that offset.
                case 9://ACTION_SEEK_POSITION
                	Jlog.d("ACTION_SEEK_POSITION","ACTION_SEEK_POSITION");
                    if (mPlayInfo.getMasterIP().equals(key)) {
                        mSeekPosition = msg.arg1;
                        Jlog.d("ACTION_SEEK_POSITION","mSeekPosition=" + mSeekPosition);
                        stop();
                    }
                    break;
                // Completion from a non-master device is ignored; for the master, both completion
                // and onStop are reported.
                case 7://ACTION_PLAY_COMPLETE
                    Jlog.i(TAG,"cmdClientData ACTION_PLAY_COMPLETE=" + key);
                    if (mPlayInfo.getMasterIP().equals(key)) {
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion();
                        }
                        if (mOnPlayStatusListener != null) {
                            mOnPlayStatusListener.onStop();
                        }
                    }
                    break;
                // A missed heartbeat removes the device as if its socket had closed; if it is the
                // master, all devices are closed.
                case 6://ACTION_HEART_BEAT_TIME_OUT
                    Jlog.e(TAG,"cmdClientData ACTION_HEART_BEAT_TIME_OUT=" + key);
                    removePlayer(key);
                    break;
                case 8://播放位置
                    if (mPlayInfo.getMasterIP().equals(key)
                            && mPlayPositionListener != null) {
                        mPlayPositionListener.onPosition(msg.arg1);
                    }
                    break;
                // Reports onStop for the master before sending STOP to all selected devices.
                case 10://ACTION_RESTART
                	Jlog.d(TAG, "ACTION_RESTART");
                    if (mPlayInfo.getMasterIP().equals(key)) {
                        if (mOnPlayStatusListener != null) {
                            mOnPlayStatusListener.onStop();
                        }
                        stop();
                    }
                    break;
                // The name is stored per key and returned by getClientName.
                case 11://设备名称
                    String name = (String) msg.obj;
                    mCmdSocketManager.putClientName(key, name);
                    break;
                case 12://音量信息
                    if (mOnAudioInfoListener != null) {
                        AudioInfo info = new AudioInfo();
                        info.setKey(key);
                        info.setVolume(msg.arg1);
                        mOnAudioInfoListener.onGetInfo(info);
                    }
                    break;
                case 14://文件传输进度
                    if (mFileProgressListener != null) {
                        mFileProgressListener.onProgress(msg.arg1);
                    }
                    break;
                case 15://文件传输完成
                    if (mFileProgressListener != null) {
                        mFileProgressListener.onFileFinish();
                    }
                    break;
                case 20://文件创建失败
                    if (mFileProgressListener != null) {
                        mFileProgressListener.onFileCreateError();
                    }
                    break;
                case 21://文件写入失败
                    if (mFileProgressListener != null) {
                        mFileProgressListener.onFileWriteError();
                    }
                    break;
                case 22://设备错误
                    if (mFileProgressListener != null) {
                        mFileProgressListener.onDeviceError();
                    }
                    break;
                case 17://上一曲
                    if (mOnReceiveCmdListener != null) {
                        mOnReceiveCmdListener.onPrevious();
                    }
                    break;
                case 18://下一曲
                    if (mOnReceiveCmdListener != null) {
                        mOnReceiveCmdListener.onNext();
                    }
                    break;
                case 19://播放/暂停
                    if (mOnReceiveCmdListener != null) {
                        mOnReceiveCmdListener.onPlayOrPause();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles data-socket events. Only code 3 (a new data connection) is acted on, and the reply
     * goes over the command socket of the same IP.
     */
    private DataServersSocket.DataClientDataCallBack dataCallback = new DataServersSocket.DataClientDataCallBack() {
        @Override
        public void getClientData(Message msg, Socket socket) {
            if (socket == null) {
            Jlog.e(TAG,"dataClientData socket is null!");
                return;
            }
            String key = socket.getInetAddress().getHostAddress();
            Jlog.i(TAG,"dataClientData action=" + msg.what + " key is =" + key + " port=" + socket.getPort());
            if (key == null) {
                Jlog.e(TAG,"dataClientData key is null! key=" + key);
                return;
            }
            switch (msg.what) {
                case 3://ACTION_NEW_DATA_SOCKET
                    IPlayersCommon.PlayStatus status = mCmdSocketManager.getPlayStatus(key);
                    Jlog.i(TAG,"ACTION_NEW_DATA_SOCKET status=" + status);
                    // A device still Idle on the command channel gets no START CACHE, so data
                    // connections made before any playback request are ignored.
                    if (status == PlayStatus.Idle) {
                    Jlog.e(TAG,"ACTION_NEW_DATA_SOCKET: cause by status=" + status);
                        return;
                    }
                    sendCacheSizeStorage(key);
                    break;
                default:
                    break;
            }
        }
    };

    public void setOnConnectStatusListener(OnConnectStatusListener l) {
        mOnConnectStatusListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnPlayStatusListener(OnPlayStatusListener listener) {
        this.mOnPlayStatusListener = listener;
    }

    public void setOnAudioInfoListener(OnAudioInfoListener listener) {
        this.mOnAudioInfoListener = listener;
    }

    public void setOnPlayPositionListener(OnPlayPositionListener listener) {
        this.mPlayPositionListener = listener;
    }

    public void setOnPlayerFileProgressListener(OnPlayerFileProgressListener listener) {
        this.mFileProgressListener = listener;
    }

    public void setOnReceiveCmdListener(OnReceiveCmdListener listener) {
        this.mOnReceiveCmdListener = listener;
    }

    /**
     * Creates the hub on the first call; later calls return the same instance and ignore their
     * context argument. The check-then-create is not synchronized.
     */
    public static MultideviceHub getInstence(Context context) {
        if (mController == null) {
            mController = new MultideviceHub(context);
        }
        return mController;
    }

    /**
     * Starting the servers registers the two callbacks before the socket managers and UDP handle
     * are fetched.
     */
    private MultideviceHub(Context context) {
        CmdServersSocket.getInstance().startServer(cmdCallback);//启动指令socket
        DataServersSocket.getInstance().startServer(dataCallback);//启动数据socket
        mDataSocketManager = DataSocketManager.getInstence();
        mCmdSocketManager = CmdSocketManager.getInstence();
        mBroadCast = UDPSocket.getInstance();
    }

    public int getClientNumber() {
        return mCmdSocketManager.getClientNum();
    }

    /**
     * Closes all data connections, then command connections, then destroys the UDP handle. It
     * clears the connect, completion, play-status, audio-info and position listeners; the
     * file-progress and receive-command listeners keep their values.
     */
    public void release() {
        if (mDataSocketManager != null) {
            mDataSocketManager.closeAllClients();
        }

        if (mCmdSocketManager != null) {
            mCmdSocketManager.closeSocket() ;
        }

        if (mBroadCast != null) {
            mBroadCast.destroy();
        }

        mOnConnectStatusListener = null;
        mOnCompletionListener = null;
        mOnPlayStatusListener = null;
        mOnAudioInfoListener = null;
        mPlayPositionListener = null;
    }

    /**
     * Closes both the data and the command channel of one device.
     */
    public synchronized void closeClient(String key) {
        if(mDataSocketManager != null) {
            mDataSocketManager.closeClient(key);
        }
        if(mCmdSocketManager != null) {
            mCmdSocketManager.closeClient(key);
        }
    }

    /**
     * Drops partial START_OK and CACHE_OK counts, so replies from an earlier cycle cannot complete
     * a later one.
     */
    private synchronized void clearQueue() {
        mCacheOKQueue.clear();
        mStartOKQueue.clear();
    }

    private synchronized void stopSendingSyncInfo() {
        mBroadCast.setSyncInfo(true);
    }

    /**
     * Does nothing when no track is set. Losing the master closes every selected device and
     * empties the table. Losing another device closes and unselects only that device. The listener
     * hears the lost key in both cases.
     */
    private synchronized void removePlayer(String key) {
        if (mPlayInfo != null) {
            if (mPlayInfo.getMasterIP().equals(key)) {
                Jlog.i(TAG,"close all client");
                Hashtable<String, String> deviceSelected = getCurrentClients();
                for (Map.Entry<String, String> map : deviceSelected.entrySet()) {
                    Jlog.e(TAG,"close client=" + map.getValue());
                    closeClient(map.getValue());
                }
                // Empties the shared table in place, so every holder of getCurrentClients sees it
                // empty.
                getCurrentClients().clear();
            } else {
                closeClient(key);
                if(!getCurrentClients().isEmpty()) {
                    getCurrentClients().remove(key);
                }
            }
            // Sync information stops only when the command manager reports no clients at all, not
            // merely no selected ones.
            if (mCmdSocketManager.getClientNum() <= 0) {
                stopSendingSyncInfo();
            }
            if (mOnConnectStatusListener != null) {
                mOnConnectStatusListener.onDisconnect(key);
            }
        }
    }

    /**
     * Sends the request only to the master, e.g. time 30000 writes "ACTION:SEEK:30000\0". If the
     * master answers with ACTION_SEEK_POSITION, the callback restarts all devices at that offset.
     */
    public synchronized void try2Seek(int time) {
        String masterIP = mPlayInfo.getMasterIP();
        if(masterIP == null){
            Jlog.e(TAG, "Seek fail: master ip is null.");
            return;
        }
        Socket socket = mCmdSocketManager.getSocket(masterIP);
        try {
            Jlog.e(TAG,"CMD_AUDIO_PROGRESS_SEEK =ACTION:SEEK:" + time);
            if(socket!=null){
                OutputStream os = socket.getOutputStream();
                os.write(("ACTION:SEEK:" + time + "\0").getBytes());
            }else{
                Jlog.e(TAG, "Seek fail:socket is null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts or resumes the device's data thread, sends PLAY, marks the device Playing, turns on
     * sync information and passes the file duration to its command thread. An IOException on the
     * write skips the status change and the listener call.
     */
    private synchronized void play(Socket cmdSocket, String key) {
        DataThread t = (DataThread) mDataSocketManager.getThread(key);
        if (t != null) {
            // A Thread can be started only once, so a thread that has already run is resumed
            // through setPause(false) instead.
            if (t.getState() == Thread.State.NEW) {
                t.start();
            } else {
                t.setPause(false);
            }
            try {
                OutputStream os = cmdSocket.getOutputStream();
                if (os != null) {
                    Jlog.i(TAG, "CMD_PLAY! CMD_PLAY");
                    os.write("ACTION:PLAY\0".getBytes());
                    mCmdSocketManager.setPlayStatus(key,IPlayersCommon.PlayStatus.Playing);
                    if (mBroadCast != null) {
                        mBroadCast.setSyncInfo(false);//开始发送同步信息
                    } else {
                        Jlog.e(TAG,"ACTION_CACHE_OK! BroadCast is null");
                    }
                    CmdThread cmdThread = mCmdSocketManager.getThread(key);
                    if (cmdThread != null) {
                        long d = mPlayInfo.getFileDuration();
                        cmdThread.setCurrentFileDuration(d);
                        // Only the master's start is reported, so a group of devices produces a
                        // single onStart.
                        if (mPlayInfo.getMasterIP().equals(key)) {
                            if (mOnPlayStatusListener != null) {
                                mOnPlayStatusListener.onStart();
                            }
                        }
                    } else {
                        Jlog.e(TAG,"ACTION_CACHE_OK! cmdThread is null or File is null");
                    }
                } else {
                    Jlog.e(TAG,"ACTION_CACHE_OK! cmdSocket OutputStream is null");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Jlog.e(TAG,"ACTION_CACHE_OK! SendDataRunnable is null");
        }
    }

    /**
     * Playback does not begin here: the track is stored and all selected devices are stopped. The
     * replies handled in the command callback drive the rest.
     */
    public synchronized void try2Play(PlayInfo playInfo) {
    	mPlayInfo = playInfo;
        stop();
    }

    /**
     * Each selected device is toggled by its own status, so devices whose states differ are each
     * flipped.
     */
    public synchronized void try2PlayOrPause() {
        if(mSelectedDeviceIP == null || mSelectedDeviceIP.isEmpty()) return;
        for (Map.Entry<String, String> map : mSelectedDeviceIP.entrySet()) {
            Jlog.e(TAG,"pauseOrPlayAudio value=" + map.getValue());
            playOrPlayAudio(map.getValue());
        }
    }

    /**
     * Sends STOP to every selected device, clears the reply counts, then sleeps 100 ms. Because
     * the method is synchronized, the lock is held for that time.
     */
    private synchronized void stop() {
    	Jlog.d(TAG,"stop=");
        if(mSelectedDeviceIP != null && !mSelectedDeviceIP.isEmpty()) {
            for (Map.Entry<String, String> map : mSelectedDeviceIP.entrySet()) {
                Jlog.e(TAG,"stop value=" + map.getValue());
                stopAudio(map.getValue());
            }
        }
        clearQueue();
        SystemClock.sleep(100);
    }

    /**
     * Returns the master's status unless a selected device differs from it. With the master
     * Playing and one device Paused, it returns Paused. Hashtable order is unspecified, so which
     * differing status comes back is not fixed when several differ.
     */
    public PlayStatus getClientsStatus() {
        if (mPlayInfo == null) {
            Log.e(TAG, "PlayInfo is null");
            return IPlayersCommon.PlayStatus.Idle;
        }

        String masterIP = mPlayInfo.getMasterIP();
        IPlayersCommon.PlayStatus masterStatus = mCmdSocketManager.getPlayStatus(masterIP);
        if(mSelectedDeviceIP == null || mSelectedDeviceIP.isEmpty())return masterStatus;
        for (Map.Entry<String, String> map : mSelectedDeviceIP.entrySet()) {
            if (map.getValue() == null) continue;
            IPlayersCommon.PlayStatus status = mCmdSocketManager.getPlayStatus(map.getValue());
            if (masterStatus != status) {
                return status;
            }
        }
        return masterStatus;
    }

    /**
     * Announces a cache size of min(fileSize, 102400): a 50,000-byte file sends 50000, a 3 MB file
     * sends 102400.
     */
    private synchronized void sendCacheSize(String key) {
        Socket cmdSocket = mCmdSocketManager.getSocket(key);
        if (cmdSocket == null) {
            Jlog.e(TAG,"playAudio cmdSocket is null");
        } else {
            long fileSize = mPlayInfo.getFileSize();
            Jlog.i(TAG,"cmdClientData ACTION_START_CACHE=");
            if (fileSize < 1024 * 100) {
                try {
                    cmdSocket.getOutputStream().write(("ACTION:START CACHE:" + fileSize + "\0").getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    cmdSocket.getOutputStream().write(("ACTION:START CACHE:" + 1024 * 100 + "\0").getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same cap as sendCacheSize, followed by storage mode, full size and display name, encoded as
     * GBK. For 5,000,000 bytes it writes "ACTION:START CACHE:102400" + mode +
     * "FILESIZE:5000000FILENAME:" + name + "\0".
     */
    private synchronized void sendCacheSizeStorage(String key) {
        Socket cmdSocket = mCmdSocketManager.getSocket(key);
        if (cmdSocket == null) {
        	Jlog.e(TAG,"playAudio cmdSocket is null");
        } else {
            long fileSize = mPlayInfo.getFileSize();
            String fileName = mPlayInfo.getDisplayName();
            String storageMode = mPlayInfo.getStorageMode();
            Jlog.w(TAG,"cmdClientData file path="+"ACTION:START CACHE:" + fileSize + storageMode+"FILESIZE:"+fileSize+"FILENAME:"+fileName);
            Jlog.i(TAG,"cmdClientData ACTION_START_CACHE=");
            if (fileSize < 1024 * 100) {
                try {
                    // An unsupported GBK charset would raise UnsupportedEncodingException, an
                    // IOException, and be caught here.
                    cmdSocket.getOutputStream().write(("ACTION:START CACHE:" + fileSize + storageMode+"FILESIZE:"+fileSize+"FILENAME:"+fileName+"\0").getBytes("GBK"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    cmdSocket.getOutputStream().write(("ACTION:START CACHE:" + 1024 * 100 + storageMode+"FILESIZE:"+fileSize+"FILENAME:"+fileName+"\0").getBytes("GBK"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The device is marked Stoped even when the write fails, but only if it has a command socket.
     */
    private synchronized void stopAudio(String key) {

        Socket cmdSocket = mCmdSocketManager.getSocket(key);
        if (cmdSocket == null) {
            Jlog.e(TAG,"stopAudio cmdSocket is null");
        } else {
            try {
                OutputStream os = cmdSocket.getOutputStream();
                if (os != null) {
                    Jlog.e(TAG,"CMD_STOP CMD_STOP");
                    os.write("ACTION:STOP\0".getBytes());
                } else {
                    Jlog.e(TAG,"os is null..");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCmdSocketManager.setPlayStatus(key, PlayStatus.Stoped);
        }
    }

    public int getLastTimePosition() {
        return mLastPosition;
    }

    /**
     * A Playing device gets PAUSE and becomes Paused; a Paused device gets PLAY and becomes
     * Playing. Idle, Stoped or unknown devices, and devices without a data thread, are left
     * unchanged.
     */
    private synchronized void playOrPlayAudio(final String key) {
        if (key == null) {
        	Jlog.e(TAG,"pauseAudio key=" + key);
            return;
        }

        final PlayStatus status = mCmdSocketManager.getPlayStatus(key);
        Socket cmdSocket = mCmdSocketManager.getSocket(key);
        if (cmdSocket == null) {
            Jlog.e(TAG,"cmdSocket is null");
        } else {
            final DataThread t = (DataThread) mDataSocketManager.getThread(key);
            if (t == null) {
                Jlog.e(TAG,"pauseAudio SendDataRunnable is null");
            } else if (status == PlayStatus.Playing) {
                try {
                    cmdSocket.getOutputStream().write("ACTION:PAUSE\0".getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCmdSocketManager.setPlayStatus(key, PlayStatus.Paused);
                // The pause and position read run on a new thread, so this synchronized method
                // returns without waiting for them; mLastPosition is updated later.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        t.setPause(true);
                        CmdThread cmdThread = mCmdSocketManager.getThread(key);
                        if (cmdThread == null) {
                            Jlog.e(TAG,"cmdThread cmdThread is null");
                        } else {
                            mLastPosition = cmdThread.getLastTimePosition();
                        }
                    }
                }).start();
                // Only the master's pause reaches the listener, giving one onPause per toggle.
                if (mPlayInfo.getMasterIP().equals(key)) {//如果是主机的消息
                    if (mOnPlayStatusListener != null) {
                        mOnPlayStatusListener.onPause();
                    }
                }
            } else if (status == PlayStatus.Paused) {
                try {
                    cmdSocket.getOutputStream().write("ACTION:PLAY\0".getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mCmdSocketManager.setPlayStatus(key, PlayStatus.Playing);
                // The data thread is resumed asynchronously, after the PLAY command has been
                // written and the status already set to Playing.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        t.setPause(false);
                    }
                }).start();
                if (mPlayInfo.getMasterIP().equals(key)) {//如果是主机的消息
                    if (mOnPlayStatusListener != null) {
                        mOnPlayStatusListener.onPlay();
                    }
                }
            }
        }
    }

    /**
     * Returns the live shared table, not a copy; removePlayer changes it through this method.
     */
    public synchronized Hashtable<String, String> getCurrentClients() {
        return mSelectedDeviceIP;
    }

    /**
     * Replaces the shared table object. The START_OK and CACHE_OK rounds compare against its size,
     * so it must list the devices before playback starts.
     */
    public synchronized void setCurrentClients(Hashtable<String, String> list) {
        mSelectedDeviceIP = list;
    }

    /**
     * Asks the device for its state; a volume report (message code 12) is forwarded to
     * OnAudioInfoListener.
     */
    public synchronized void try2GetVolume(String key) {
        Socket socket = mCmdSocketManager.getSocket(key);
        if (socket != null) {
            try {
                OutputStream os = socket.getOutputStream();
                os.write("ACTION:SYS_GET\0".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Volume 15 writes "ACTION:SYS_SET VOL:15\0". Nothing is sent for a key without a command
     * socket.
     */
    public synchronized void try2SetVolume(String key, int volume) {
        Socket socket = mCmdSocketManager.getSocket(key);
        if (socket != null) {
            try {
                OutputStream os = socket.getOutputStream();
                os.write(("ACTION:SYS_SET VOL:" + volume + "\0").getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Device discovery runs over the UDP handle; found devices are listed through getAllKeys once
     * their command sockets connect.
     */
    public synchronized void search() {
        if (mBroadCast != null) {
            mBroadCast.startSearchUDP();
        } else {
        	Jlog.e(TAG,"BroadCast handle is null");
        }
    }

    public synchronized List<String> getAllKeys() {
        return mCmdSocketManager.getSocketIPList();
    }

    public synchronized String getClientName(String key) {
        return mCmdSocketManager.getClientName(key);
    }


    /**
     * Unlike try2Play, this replaces the track without stopping the devices.
     */
    public void setCurrentPlayInfo(PlayInfo playInfo) {
        mPlayInfo=playInfo;
    }

    public PlayInfo getCurrentPlayInfo() {
        return mPlayInfo;
    }

    /**
     * Returns Idle when no track is set, when the key is null, or when the manager has no status
     * for the key.
     */
    public PlayStatus getClientStatus(String key) {
        PlayStatus status = PlayStatus.Idle;

        if (mPlayInfo == null) {
        	Jlog.e(TAG,"PlayInfo is null");
            return status;
        }

        if (key == null) {
        	Jlog.e(TAG,"key is null.");
            return status;
        }

        status = mCmdSocketManager.getPlayStatus(key);
        if (status == null) {
        	Jlog.e(TAG,"status is null.");
            return status = PlayStatus.Idle;
        }
        return status;
    }
}
