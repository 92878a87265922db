/*
 * Serves one command-socket connection. run calls onCmdSocketReceive every 100 ms until
 * stopRunning(true); each call reads NUL-separated text commands and JSON messages and turns each
 * one into an android Message, which is passed with the socket to the CmdClientDataCallBack. Read
 * timeouts act as a heartbeat: each 3 s timeout sends "ACTION:HEART" and increments a counter, and
 * when the counter goes past 3 the thread reports what=6 and stops. A closed stream or a failed
 * heartbeat write reports what=13 with the peer address. JSON with sign 1 carries playback time,
 * which parseSyncData checks against the duration from setCurrentFileDuration to decide when to
 * report what=7; otherwise it feeds SyncStatistics.
 */
package jieli.kay.jlmediaplayer.playctrl.thread;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;

import jieli.kay.jlmediaplayer.playctrl.base.BaseThread;
import jieli.kay.devwlanctrl.debug.Jlog;
import jieli.kay.jlmediaplayer.playctrl.impl.SyncStatistics;
import jieli.kay.jlmediaplayer.playctrl.metadata.SyncInfo;
import jieli.kay.jlmediaplayer.playctrl.socket.CmdServersSocket;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdThread extends BaseThread implements IPlayersCommon {
    private final String TAG = getClass().getSimpleName();

    private Socket mSocket;
    private InputStream inputStream = null;
    /**
     * A burst longer than 128 bytes arrives over several reads. A message cut at a read boundary
     * becomes two fragments; these match no command and fail JSON parsing, so they are skipped.
     */
    private byte[] mReceiveBuffer = new byte[128];

    private boolean isStopRunning = false;
    private JSONObject mJSONObject = null;
    /**
     * Stays at -1 until setCurrentFileDuration is called. The end-of-file check requires a value
     * above 0.
     */
    private long mCurrentAudioDuration = -1;
    private long mCurrentAudioLength = -1;
    /**
     * The last "time" from sync data, or -1 before any sync report arrives.
     */
    private int mLastPosition = -1;
    /**
     * Latches after what=7 so the duration check fires once per file, until either setter resets
     * it.
     */
    private boolean mFileOver = false;
    /**
     * Counts consecutive failed reads. Any successful read resets it to 0.
     */
    private int mReceiveHeartBeatTime = 0;
    private static final int HEART_BEAT_TIME_OUT = 3;
    private CmdServersSocket.CmdClientDataCallBack mCmdClientDataCallBack;
    private SyncStatistics mSyncStatistics;
    private String mKey;
    /**
     * Counts consecutive sync reports that repeat the same nonzero time.
     */
    private int mTime;

    public CmdThread(Socket socket, CmdServersSocket.CmdClientDataCallBack mCmdClientDataCallBack) {
        mSocket = socket;
        this.mCmdClientDataCallBack = mCmdClientDataCallBack;
        mSyncStatistics = SyncStatistics.getInstance();

    }

    /**
     * Only sets the flag. run exits after the current receive call and its 100 ms sleep.
     */
    @Override
    public void stopRunning(boolean Stop) {
        Jlog.e(TAG, "stopRunning=" + Stop);
        isStopRunning = Stop;
    }

    /**
     * Clears mFileOver so the end of the next file can be reported.
     */
    public void setCurrentFileLength(long length) {
        this.mCurrentAudioLength = length;
        mFileOver = false;
    }

    public void setCurrentFileDuration(long time) {
        mCurrentAudioDuration = time;
        Jlog.e(TAG, "setCurrentFileDuration--->" + mCurrentAudioDuration);
        mFileOver = false;
    }

    /**
     * Each call reads once and handles every NUL-separated message in that read, in order.
     */
    private void onCmdSocketReceive() {
        int len = 0;
        if (inputStream != null) {
            // The peer's host address string, sent as msg.obj with what=13.
            mKey = mSocket.getInetAddress().getHostAddress();
            try {
                // set cmd socket receive timeout 3s
                mSocket.setSoTimeout(3000);
            } catch (SocketException e1) {
                e1.printStackTrace();
            }

            try {
                // Reads from mSocket.getInputStream() directly; the inputStream field only guards
                // entry. A return of -1 means the peer closed the stream.
                len = mSocket.getInputStream().read(mReceiveBuffer);
                if (len <= 0) {
                    Jlog.e(TAG, "CMD socket is closed.");
                    Message msg = Message.obtain();
                    msg.what = 13;
                    msg.obj = mKey;
                    mCmdClientDataCallBack.getClientData(msg, mSocket);
                    stopRunning(true);
                    return;
                } else {
                    mReceiveHeartBeatTime = 0;
                }
            } catch (IOException e) {
                // Reached on the 3 s timeout, since SocketTimeoutException is an IOException. For
                // example, four silent reads in a row push the counter to 4, which is over 3, so
                // what=6 is reported after about 12 s. Heartbeats are sent after the first three
                // failures.
                mReceiveHeartBeatTime++;
                Jlog.e(TAG,
                        "onCmdSocketReceive read error, mReceiveHeartBeatTime="
                                + mReceiveHeartBeatTime);
                if (mReceiveHeartBeatTime > HEART_BEAT_TIME_OUT) {
                    Message msg3 = Message.obtain();
                    msg3.what = 6;
                    mCmdClientDataCallBack.getClientData(msg3, mSocket);
                    mReceiveHeartBeatTime = 0;
                    stopRunning(true);
                    return;
                }

                try {
                    mSocket.getOutputStream().write("ACTION:HEART\0".getBytes());
                } catch (IOException e1) {
                    Jlog.e(TAG, "Socket write error:KEEP_ALIVE");
                    Message msg2 = Message.obtain();
                    msg2.what = 13;
                    msg2.obj = mKey;
                    mCmdClientDataCallBack.getClientData(msg2, mSocket);
                    stopRunning(true);
                    return;
                }
            }
            // process command
            if (len > 0) {
                byte[] buffer = new byte[len];
                System.arraycopy(mReceiveBuffer, 0, buffer, 0, len);

                // split drops trailing empty strings, so "ACTION:HEART\0ACTION:PP\0" becomes two
                // commands. An empty string between two NULs fails JSON parsing and is skipped.
                String[] strArray = new String(buffer).split("\0");
                for (String str : strArray) {
                    if (str.equals("ACTION:START_OK")) {
                        sendClientDataMSG(1);
                    } else if (str.equals("ACTION:CACHE_OK")) {
                        sendClientDataMSG(2);
                    } else if (str.equals("ACTION:HEART")
                            || str.equals("cache-not-enough")) {
                        // heartbeat and cache notices need no action
                    } else if (str.equals("ACTION:RESTART")) {
                        sendClientDataMSG(10);
                    } else if (str.equals("ACTION:FILE_OK")) {
                        Log.w("test", "===========CMD_FILE_CREATE========?");
                        sendClientDataMSG(15);
                    } else if (str.equals("ACTION:PRE")) {
                        Jlog.i(TAG, "CMD_RECEIVE_PRE=");
                        Message msg = Message.obtain();
                        msg.what = 17;
                        mCmdClientDataCallBack.getClientData(msg, mSocket);
                    } else if (str.equals("ACTION:NEXT")) {
                        Jlog.i(TAG, "CMD_RECEIVE_NEXT=");
                        Message msg = Message.obtain();
                        msg.what = 18;
                        mCmdClientDataCallBack.getClientData(msg, mSocket);
                    } else if (str.equals("ACTION:PP")) {
                        Jlog.i(TAG, "CMD_RECEIVE_PP=");
                        Message msg = Message.obtain();
                        msg.what = 19;
                        mCmdClientDataCallBack.getClientData(msg, mSocket);
                    } else if (str.equals("ACTION:CREATE_FILE_ERR")) {
                        Jlog.w("test", "===========CREATE F========?");
                        sendClientDataMSG(20);
                    } else if (str.equals("ACTION:WRITE_FILE_ERR")) {
                        Jlog.w("test", "===========WRITE F========?");
                        sendClientDataMSG(21);
                    } else if (str.equals("ACTION:NOT_HAVE_DEV")) {
                        Jlog.w("test", "===========NOT DEV ========?");
                        sendClientDataMSG(22);
                    } else {
                        // anything else should be JSON cmd data, parse it.
                        try {
                            mJSONObject = new JSONObject(str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Skips only this fragment; the rest of the read is still processed.
                            continue;
                        }
                        // optInt returns 0 when "sign" is missing, which falls to the default
                        // case.
                        int sign = mJSONObject.optInt("sign");

                        switch (sign) {
                            case 1:
                                parseSyncData(mJSONObject);
                                break;
                            case 2:
                                parseSettingData(mJSONObject);
                                break;
                            case 3:
                                parseSeekData(mJSONObject);
                                break;
                            case 4:
                                parseDeviceName(mJSONObject);
                                break;
                            default:
                                break;
                        }
                    }
                }

            }

        }
    }

    /**
     * Sends a message that carries only its what code.
     */
    private void sendClientDataMSG(int type) {
        Message msg = Message.obtain();
        msg.what = type;
        mCmdClientDataCallBack.getClientData(msg, mSocket);
    }

    /**
     * optString yields an empty string when "name" is missing, and that is still reported with
     * what=11.
     */
    private void parseDeviceName(JSONObject JSONOString) {
        String name = JSONOString.optString("name");
        Jlog.d(TAG, "name=" + name);
        Message msg = Message.obtain();
        msg.what = 11;
        msg.obj = name;
        mCmdClientDataCallBack.getClientData(msg, mSocket);

    }

    /**
     * A seek of -1 means failure, so the reply uses mLastPosition instead, which is still -1 if no
     * sync report has arrived. A missing "seek" reads as 0 and is sent back as 0.
     */
    private void parseSeekData(JSONObject JSONString) {
        int seek = JSONString.optInt("seek");

        if (-1 == seek) {
            Jlog.e(TAG, "seek==fail:0xFFFFFFFF");

            // seek failed: report the last received position time
            Message msg = Message.obtain();
            msg.what = 9;
            msg.arg1 = mLastPosition;
            mCmdClientDataCallBack.getClientData(msg, mSocket);
        } else {
            Jlog.d(TAG,
                    "------------------------------------------------send back seek====" + seek);

            Message msg = Message.obtain();
            msg.what = 9;
            msg.arg1 = seek;
            mCmdClientDataCallBack.getClientData(msg, mSocket);
        }
    }

    public int getLastTimePosition() {
        return mLastPosition;
    }

    /**
     * For example, with duration 200 a report with time 200 passes the check while mFileOver is
     * false, so what=7 is sent and the latch set. Separately, a nonzero time repeated five times
     * after its first report brings mTime to 5 and also sends what=7, even when mFileOver is
     * already true. A repeated time of 0 keeps resetting the count.
     */
    public void parseSyncData(JSONObject mJsonObj) {
        // {"sign": 1, "num": 1, "cnt": 4, "time": 20},
        int syncNumber = mJsonObj.optInt("num");
        int cnt = mJsonObj.optInt("cnt");

        int time = mJsonObj.optInt("time");
        int rcvFileLen = mJsonObj.optInt("file");
        if (mLastPosition == time && time != 0) {
            mTime++;
        } else {
            mTime = 0;
        }
        mLastPosition = time;

        // report receiver receive progress
        Message msg = Message.obtain();
        // what=8 is sent for every sync report, before the end-of-file check.
        msg.what = 8;
        msg.arg1 = time;
        mCmdClientDataCallBack.getClientData(msg, mSocket);
        if ((time >= mCurrentAudioDuration && mCurrentAudioDuration > 0 && !mFileOver)
                || mTime >= 5) {
            Jlog.i(TAG,
                    "Play next. time--->" + time + ", mCurrentAudioDuration--->"
                            + mCurrentAudioDuration + " !mFileOver=" + !mFileOver + " mTime="
                            + mTime);
            mFileOver = true;
            mTime = 0;

            Message m = Message.obtain();
            m.what = 7;
            mCmdClientDataCallBack.getClientData(m, mSocket);
        } else {
            // Only reports whose num matches the current SyncStatistics.gSyncNumber are stored.
            // Reports from other rounds are ignored.
            if (syncNumber == SyncStatistics.gSyncNumber) {
                SyncInfo info = new SyncInfo(mSocket, syncNumber, cnt, time);
                mSyncStatistics.putSyncInfo(mSocket.getInetAddress()
                        .getHostAddress(), info);
                mSyncStatistics.startStatistics();
            }
            // optInt gives 0 when "file" is missing, so no what=14 message is sent.
            if (rcvFileLen > 0) {
                Message mg = Message.obtain();
                mg.what = 14;
                mg.arg1 = rcvFileLen;
                mCmdClientDataCallBack.getClientData(mg, mSocket);
            }
        }
    }

    /**
     * A missing "vol" or "channel" reads as 0 and is still reported.
     */
    private void parseSettingData(JSONObject mJsonObj) {
        int volume = mJsonObj.optInt("vol");
        int channel = mJsonObj.optInt("channel");

        Jlog.e(TAG, "volume--->" + volume + ",channel--->" + channel);

        Message msg = Message.obtain();
        msg.what = 12;
        msg.arg1 = volume;
        msg.arg2 = channel;
        mCmdClientDataCallBack.getClientData(msg, mSocket);
    }

    /**
     * If getInputStream fails, inputStream stays null and each onCmdSocketReceive returns at once,
     * so the loop just repeats every 100 ms until stopped.
     */
    @Override
    public void run() {
        super.run();
        Jlog.d(TAG, "cmdThread running...isStopRunning=" + isStopRunning
                + ", ip=" + mSocket.getInetAddress().getHostAddress());
        if (mSocket != null) {
            try {
                inputStream = mSocket.getInputStream();
            } catch (IOException e) {
                Log.e(TAG, "cmdThread inputStream error!");
            }
            while (!isStopRunning) {
                onCmdSocketReceive();
                SystemClock.sleep(100);
            }

        }

    }

}
