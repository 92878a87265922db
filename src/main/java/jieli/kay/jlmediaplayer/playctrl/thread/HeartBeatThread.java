/*
 * Keeps a command connection alive by writing CMD_KEEP_ALIVE every 3 seconds while playback is
 * off, and waits on mPlayLock without sending while it is on. Each send bumps a counter that
 * callers reset through setHeartBeatTime. When the counter passes HEART_BEAT_TIME_OUT, a write
 * fails or the wait is interrupted, the thread reports ACTION_HEART_BEAT_TIME_OUT to the callback
 * with its socket and ends. setPlaying and stopRunning both notify mPlayLock so that a waiting
 * loop moves on.
 */
package jieli.kay.jlmediaplayer.playctrl.thread;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import jieli.kay.jlmediaplayer.playctrl.base.BaseThread;
import jieli.kay.devwlanctrl.debug.Jlog;
import jieli.kay.jlmediaplayer.playctrl.socket.CmdServersSocket;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

public class HeartBeatThread extends BaseThread implements IPlayersCommon {
    private final String TAG = getClass().getSimpleName();
    /**
     * Milliseconds, as SystemClock.sleep expects, giving one pass per 3000 ms.
     */
    private static final int SLEEP_SECOND = 3000;
    private boolean mIsStop = false;
    private Socket mSocket;
    private OutputStream mOutputStream;
    private CmdServersSocket.CmdClientDataCallBack mCmdClientDataCallBack;
    private boolean isPlaying = false;
    private byte[] mPlayLock = new byte[0];
    /**
     * Heartbeats sent since the counter was last set through setHeartBeatTime.
     */
    private int mReceiveHeartBeatTime = 0;
    /**
     * Starting from 0, the sends that count 1, 2 and 3 pass, and the fourth send without a reset
     * gives 4 > 3 and a timeout, about 9 seconds after the first.
     */
    private final int HEART_BEAT_TIME_OUT = 3;

    /**
     * Stores only the socket; the context is unused and no callback is set.
     */
    public HeartBeatThread(Context context, Socket socket) {
        mSocket = socket;
    }

    public HeartBeatThread(Socket socket, CmdServersSocket.CmdClientDataCallBack callBack) {
        mSocket = socket;
        mCmdClientDataCallBack = callBack;
    }

    @Override
    public void stopRunning(boolean isStop) {
        Jlog.e(TAG, "stopRunning===" + isStop);
        mIsStop = isStop;
        synchronized (mPlayLock) {
            mPlayLock.notify();
        }
    }

    /**
     * Wakes a loop that is waiting on mPlayLock, which then goes on to send a heartbeat in that
     * same pass.
     */
    public synchronized void setPlaying(boolean playing) {
        isPlaying = playing;
        synchronized (mPlayLock) {
            mPlayLock.notify();
        }
    }

    @Override
    public int getHeartBeatTime() {
        return mReceiveHeartBeatTime;
    }

    @Override
    public void setHeartBeatTime(int time) {
        mReceiveHeartBeatTime = time;
    }

    @Override
    public void run() {
        super.run();
        Jlog.i(TAG, "HeartBeatThread running..." + isPlaying);

        while (!mIsStop) {
            synchronized (mPlayLock) {
                // An if, not a loop: after any notify the pass continues straight to the send
                // step.
                if (isPlaying) {
                    try {
                        mPlayLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Jlog.e(TAG, "HeartBeatThread error 00.");
                        Message msg = Message.obtain();
                        msg.what = ACTION_HEART_BEAT_TIME_OUT;
                        mCmdClientDataCallBack.getClientData(msg, mSocket);
                        mIsStop = true;
                        e.printStackTrace();
                        return;
                    }
                }

                if (null != mSocket) {

                    // Send HEART BEAT
                    try {
                        mOutputStream = mSocket.getOutputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mOutputStream.write(CMD_KEEP_ALIVE.getBytes());
                    } catch (IOException e) {
                        Jlog.w(TAG, "Maybe socket is closed.");
                        Message msg = Message.obtain();
                        msg.what = ACTION_HEART_BEAT_TIME_OUT;
                        mCmdClientDataCallBack.getClientData(msg, mSocket);
                        mIsStop = true;
                        e.printStackTrace();
                        return;
                    }

                    mReceiveHeartBeatTime++;
                    // The same timeout message is used here as for a failed write, so the callback
                    // cannot tell the causes apart.
                    if (mReceiveHeartBeatTime > HEART_BEAT_TIME_OUT) {
                        Message msg = Message.obtain();
                        msg.what = ACTION_HEART_BEAT_TIME_OUT;
                        mCmdClientDataCallBack.getClientData(msg, mSocket);
                        mIsStop = true;
                        return;
                    }
                }
            }
            // Sleeps outside mPlayLock, so setPlaying and stopRunning do not wait for it.
            SystemClock.sleep(SLEEP_SECOND);
        }
    }
}
