/*
 * Broadcasts a clock-sync message over UDP every 1.5 seconds while unpaused. The thread starts
 * paused, so run waits on mPauseLock until setPause(false) or stopRunning wakes it. It re-checks
 * the stop flag right after waking, so stopping never sends one more message.
 */
package jieli.kay.jlmediaplayer.playctrl.thread;

import android.os.SystemClock;

import java.util.Random;

import jieli.kay.jlmediaplayer.playctrl.base.BaseThread;
import jieli.kay.devwlanctrl.debug.Jlog;
import jieli.kay.jlmediaplayer.playctrl.impl.SyncStatistics;
import jieli.kay.jlmediaplayer.playctrl.socket.UDPSocket;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

public class SyncThread extends BaseThread implements IPlayersCommon {
    private final String TAG = getClass().getSimpleName();
    private boolean isStop = false;
    private byte[] mPauseLock = new byte[0];
    private boolean isPause = true;


    @Override
    public void stopRunning(boolean isStop) {
        this.isStop = isStop;
        Jlog.e(TAG, "stopRunning=" + isStop);
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
        }
    }

    /**
     * Pausing only sets the flag; a running loop sees it after its current 1500 ms sleep.
     */
    public void setPause(boolean pause) {

        Jlog.d(TAG, "pause=" + pause + ", isPause=" + isPause);
        this.isPause = pause;
        if (!pause) {
            synchronized (mPauseLock) {
                mPauseLock.notifyAll();
            }
        }
    }

    public synchronized boolean isPaused() {
        return isPause;
    }

    @Override
    public void run() {
        super.run();
        Random random = new Random();
        Jlog.d(TAG, "SyncThread is running...isStop=" + isStop);
        while (!isStop) {

            synchronized (mPauseLock) {
                if (isPause && !isStop) {
                    try {
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isStop) {
                break;
            }
            // Picks a number from 0 to 0x7ffffffe and stores it in the shared
            // SyncStatistics.gSyncNumber before sending, so that field always holds the last value
            // broadcast; 12345 would go out as the bytes of "CLK SYNC:12345".
            SyncStatistics.gSyncNumber = random.nextInt(0x7fff_ffff);
            UDPSocket.getInstance().sendBroadcastData((CMD_SYNC + SyncStatistics.gSyncNumber).getBytes());

            SystemClock.sleep(1500);
        }
    }
}
