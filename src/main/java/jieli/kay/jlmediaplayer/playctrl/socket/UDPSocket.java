/*
 * Handles device discovery over UDP broadcast on port 1990. The singleton's constructor opens a
 * MulticastSocket and starts a SyncThread and two background threads. The sender thread broadcasts
 * the ACTIVE announcement once for each startSearchUDP call. The receiver thread reads datagrams
 * and broadcasts the REPLY message when one trims to exactly "MSSDP:SEARCH". The threads share
 * mSocket, the isStop, isStopRcv and isSend flags, and the mSendLock monitor that startSearchUDP
 * notifies to wake the sender. destroy nulls the static instance, stops the SyncThread and sets
 * the stop flags that both loops check.
 */
package jieli.kay.jlmediaplayer.playctrl.socket;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import jieli.kay.jlmediaplayer.playctrl.thread.SyncThread;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

public class UDPSocket implements IPlayersCommon {
    private final String TAG = getClass().getSimpleName();
    private static final int BROADCAST_PORT = 1990;
    /**
     * The broadcast address comes from the system property "wifibox.broadcast" and defaults to the
     * limited broadcast address.
     */
    private static final String BROADCAST_IP = System.getProperty("wifibox.broadcast", "255.255.255.255");
    private DatagramPacket mPacket;
    /**
     * Built when the class is first used, so the socket and all three threads start then.
     */
    private static UDPSocket broadCast = new UDPSocket();
    private boolean isStop = false;
    private boolean isStopRcv = false;
    private MulticastSocket mSocket = null;
    private DatagramPacket mRcvDatagramPacket;
    private InetAddress address = null;
    private static byte[] sendBroadcastActiveData;
    private static byte[] sendBroadcastReplyData;
    private boolean isSend = false;
    /**
     * A zero-length array that serves only as a monitor for wait and notify.
     */
    private byte[] mSendLock = new byte[0];
    /**
     * Holds 256 bytes. A longer datagram is truncated to fit, as DatagramPacket does.
     */
    private byte[] mBuffer = new byte[256];
    private String mReceiveContent;
    private SyncThread mSyncThread;

    /**
     * createUDP runs before the threads start so they find a socket. If it fails, the sender
     * rechecks every second and the receiver calls createUDP again.
     */
    private UDPSocket() {
        createUDP();
        new Thread(UDPBroadcastRunning).start();
        new Thread(UDPReceiveRunning).start();
        mSyncThread = new SyncThread();
        mSyncThread.start();
    }

    /**
     * The text is NUL-terminated and encoded with the platform default charset.
     */
    private byte[] combineActiveUDPData() {
        StringBuilder sb = new StringBuilder();
        sb.append("MSSDP:CMD PORT:1234,ATTR_DATA PORT:5678,ACTION:ACTIVE");
        sb.append('\0');
        return sb.toString().getBytes();
    }

    private byte[] combineReplyUDPData() {
        StringBuilder sb = new StringBuilder();
        sb.append("MSSDP:CMD PORT:1234,ATTR_DATA PORT:5678,ACTION:REPLY");
        sb.append('\0');
        return sb.toString().getBytes();
    }

    /**
     * After destroy, this builds a new instance, which opens a new socket and starts new threads.
     */
    public static UDPSocket getInstance() {
        if (broadCast == null) {
            broadCast = new UDPSocket();
        }
        return broadCast;
    }

    /**
     * The sender holds mSendLock at all times except inside wait, so this call blocks until the
     * sender is waiting. The notify then lets it send one announcement.
     */
    public void startSearchUDP() {
        this.isStop = false;
        this.isSend = true;
        synchronized (mSendLock) {
            mSendLock.notifyAll();
        }
    }

    public void stopSearchUDP() {
        this.isSend = false;
    }

    /**
     * Calls setPause on a new short-lived thread, so the caller does not wait for it to return.
     */
    public synchronized void setSyncInfo(final boolean isStop) {
        if (mSyncThread != null) {
            Log.i(TAG, "setSyncInfo isStop:" + isStop);
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    mSyncThread.setPause(isStop);
                }
            });
            t.start();
        } else {
            Log.e(TAG, "stopSyncInfo fail");
        }
    }

    /**
     * The loops see the stop flags only at the top of their next pass.
     */
    public void destroy() {
        broadCast = null;
        mSocket = null;
        address = null;
        sendBroadcastActiveData = null;
        sendBroadcastReplyData = null;
        mPacket = null;
        if (mSyncThread != null) {
            mSyncThread.stopRunning(true);
        }
        isStop = true;
        isStopRcv = true;
    }

    /**
     * The TTL of 1 applies to outgoing multicast packets and keeps them on the local segment. On
     * IOException the error is logged and any field not yet assigned keeps its old value.
     */
    private void createUDP() {
        Log.i(TAG, "CreateUDP");
        try {
            mSocket = new MulticastSocket(BROADCAST_PORT);
            mSocket.setTimeToLive(1);
            address = InetAddress.getByName(BROADCAST_IP);
            sendBroadcastActiveData = combineActiveUDPData();
            sendBroadcastReplyData = combineReplyUDPData();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The method is synchronized, so the sender and receiver threads cannot interleave building
     * and sending mPacket. When mSocket is null, the socket is recreated and this datagram is not
     * sent.
     */
    public synchronized void sendBroadcastData(byte[] mBroadcastData) {
        try {
            mPacket = new DatagramPacket(mBroadcastData,
                    mBroadcastData.length, address, BROADCAST_PORT);
            if (mPacket == null) {
                Log.e(TAG, "mPacket is null");
            } else {
                if (mSocket != null) {
                    mSocket.send(mPacket);
                } else {
                    Log.d(TAG, "mSocket is null...");
                    createUDP();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each pass either waits for isSend or finds it already true, sends one ACTIVE datagram,
     * sleeps one second and clears isSend. For example, a single startSearchUDP call produces one
     * datagram, after which the loop waits again.
     */
    private Runnable UDPBroadcastRunning = new Runnable() {

        @Override
        public void run() {
            synchronized (mSendLock) {
                while (!isStop) {
                    if (mSocket != null) {
                        if (!isSend) {
                            try {
                                Log.d(TAG, "UDPBroadcastRunning= wait!!");
                                mSendLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        sendBroadcastData(sendBroadcastActiveData);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        stopSearchUDP();
                    } else {
                        Log.e(TAG, "mSocket is null");
                        try {
                            mSendLock.wait(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Blocks in receive for each datagram, then sleeps 500 ms. Datagrams that arrive during the
     * sleep queue in the socket buffer.
     */
    private Runnable UDPReceiveRunning = new Runnable() {

        @Override
        public void run() {
            while (!isStopRcv) {
                if (mSocket != null) {
                    mRcvDatagramPacket = new DatagramPacket(mBuffer,
                            mBuffer.length);
                    if (mSocket != null && mRcvDatagramPacket != null) {
                        try {
                            mSocket.receive(mRcvDatagramPacket);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (mRcvDatagramPacket.getLength() > 0) {
                            byte[] recbuffer = mRcvDatagramPacket.getData();
                            // only the bytes of this packet; the shared buffer may still hold an older, longer one
                            mReceiveContent = new String(recbuffer, mRcvDatagramPacket.getOffset(),
                                    mRcvDatagramPacket.getLength()).trim();
                            // trim strips the trailing NUL along with spaces, so "MSSDP:SEARCH\0"
                            // matches the check below.
                            if (!TextUtils.isEmpty(mReceiveContent)) {
                                if (mReceiveContent.equals("MSSDP:SEARCH")) {
                                    sendBroadcastData(sendBroadcastReplyData);
                                }
                            }
                        }
                        SystemClock.sleep(500);
                    } else {
                        Log.e(TAG,
                                "mSocket == null || mRcvDatagramPacket == null");
                        SystemClock.sleep(3000);
                    }
                } else {
                    // The socket is missing, so it is opened again before the next pass.
                    Log.w(TAG, "UDPReceiveRunning=");
                    createUDP();
                }
            }
        }
    };
}
