/*
 * Reads a socket's input stream on a background thread and forwards each chunk to an
 * onDataListener. The constructor starts RecviveDataThread at once. The thread idles in 100 ms
 * sleeps until addIns attaches a socket's stream, then reads into a 5 KB buffer with a 10 ms pause
 * between reads. A read error reports failure and stops the thread. releaseRcvThread stops it from
 * outside by setting the flag and closing the stream, so a blocked read returns.
 */
package com.jieli.kay.devwidectrl.threads;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class ReceiveSocket {


    private String TAG = "RcvSocketBufThread";
    private RecviveDataThread mRecviveDataThread;
    private onDataListener mListener;

    public ReceiveSocket() {        //构造方法 创建对象
        mRecviveDataThread = new RecviveDataThread();
        mRecviveDataThread.start(); //开始读取
    }

    public void setDataRcvListener(onDataListener mListener) {
        this.mListener = mListener;
    }

    /**
     * May be called before or after the thread starts; a newly attached stream replaces the old
     * one from the next pass on.
     */
    public void addIns(Socket dSocket) {
        if (mRecviveDataThread != null && dSocket != null) {
            mRecviveDataThread.addIns(dSocket);
        }
    }

    public void releaseRcvThread() {
        if (mRecviveDataThread != null) {
            mRecviveDataThread.isBreakRun = true;
            // Closing the stream makes a read blocked in the thread throw, and since the flag is
            // already set, that exception is not reported as a failure.
            InputStream ins = mRecviveDataThread.mInputStream;
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
            mRecviveDataThread = null;
        }
    }

    public class RecviveDataThread extends Thread {
        private volatile InputStream mInputStream;
        /**
         * Holds the byte count of the last read and is set to 0 after an exception, so that pass
         * forwards nothing.
         */
        private int lens;
        public volatile boolean isBreakRun = false;

        public boolean addIns(Socket dSocket) {
            boolean ret = false;

            if (dSocket != null) {

                try {
                    // If getInputStream throws, the previous stream (or null) stays in place; the
                    // result only says whether a socket was passed.
                    mInputStream = dSocket.getInputStream();
                } catch (IOException e) {
                }
                ret = true;
            }

            return ret;

        }

        public void run() {
            // Each read takes at most 5120 bytes, so a longer message arrives split across several
            // callbacks.
            byte[] buffer = new byte[1024 * 5];


            while (!isBreakRun) {

                if (mInputStream == null) {
                    SystemClock.sleep(100);
                } else {
                    // The stop flag is checked on every pass, both while polling and once a
                    // stream is attached.
                    if (isBreakRun) {
                        break;
                    }
                    try {

                        lens = mInputStream.read(buffer);
                    } catch (IOException e) {
                        lens = 0;
                        // The flag check keeps a close from releaseRcvThread from being reported
                        // as a failure.
                        if (mListener != null && !isBreakRun) {
                            mListener.onDataReceived(false, null);
                            isBreakRun = true;
                        }

                    }

                    // End of stream (-1) is reported as a failure and ends the loop; other reads
                    // shorter than 24 bytes are dropped; each forwarded array is a copy of exactly
                    // lens bytes, at most 5120.
                    if (lens < 0) {
                        if (mListener != null) {
                            mListener.onDataReceived(false, null);
                        }
                        isBreakRun = true;
                    }
                    if (lens >= 24) {
                        byte[] bufRet = new byte[lens];
                        System.arraycopy(buffer, 0, bufRet, 0, bufRet.length);

                        if (mListener != null) {
                            mListener.onDataReceived(true, bufRet);
                        }
                    }


                    // An interrupt during this pause also stops the loop.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isBreakRun = true;
                    }

                }

            }
        }
    }


    /**
     * Called on the receive thread, and data is null whenever isSuccess is false.
     */
    public interface onDataListener {
        void onDataReceived(boolean isSuccess, byte[] data);
    }

}
