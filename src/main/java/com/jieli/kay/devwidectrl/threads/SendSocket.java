/*
 * Writes byte arrays to a socket's output stream on a background thread, in the order they were
 * queued. The constructor starts SendDataThread, which waits on the mBufList monitor until addBuf
 * queues an array. addOuts must come first, because addData drops arrays while no stream is
 * attached. Each array is written, flushed and reported to onDataSended with its outcome, followed
 * by a 10 ms pause. releaseSendSocket sets the stop flag under the same monitor and wakes the
 * thread, and a write error or an interrupted pause also stops it.
 */
package com.jieli.kay.devwidectrl.threads;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class SendSocket {


    private String TAG = "SendSocketBufThread";
    private SendDataThread mSendDataThread ;
    private SendSocket.onDataListener mListener;

    public SendSocket()
    {
        mSendDataThread = new SendDataThread();
        mSendDataThread.start();
    }

    public void setDataSendListener(SendSocket.onDataListener mListener) {
        this.mListener = mListener;
    }

    public void addOuts(Socket Socket)
    {
        if(mSendDataThread!=null&&Socket!=null)
        {
            mSendDataThread.addOuts(Socket);
        }
    }
    public void addBuf(byte[] values)
    {
        if(mSendDataThread!=null)
        {
            mSendDataThread.addData(values);
        }
    }
    public void releaseSendSocket()
    {
        if(mSendDataThread!=null)
        {
            // Setting the flag and notifying inside the monitor means the thread either sees the
            // flag before waiting or is woken from its wait; arrays still queued are not written.
            synchronized (mSendDataThread.mBufList)
            {
                mSendDataThread.mBreakFlag = true;
                mSendDataThread.mBufList.notify();
            }
            mSendDataThread = null;
        }
    }


    public class SendDataThread extends Thread {

        /**
         * A FIFO queue shared with callers; its own monitor guards it and is also what the thread
         * waits on.
         */
        private ArrayList<byte[]> mBufList = null;
        private OutputStream os;
        private byte[] buf;



        private boolean mBreakFlag = false;
        public SendDataThread()
        {
            if(mBufList == null)
            {
                mBufList = new ArrayList<byte[]>();
            }
        }

        public void addOuts(Socket Socket)
        {
            try {
                os = Socket.getOutputStream();
            } catch (IOException e) {
            }
        }

        /**
         * Returns false without queuing when no output stream is attached yet; otherwise the
         * caller's array itself is queued, not a copy.
         */
        public boolean addData(byte[] values)
        {
            boolean ret = false;
            buf = values;
            if(os == null)
            {

                ret = false;
            }else
            {
                synchronized(mBufList)
                {
                    mBufList.add(buf);
                    mBufList.notify();
                }
                ret = true;
            }

            return ret;
        }
        /**
         * Removes the oldest queued array and keeps it in buf; on an empty queue, get(0) throws
         * IndexOutOfBoundsException.
         */
        public void removeLastBuf() {

            buf = mBufList.get(0);
            mBufList.remove(0);
        }


        public void run() {

            while (true) {
                byte[] buf = null;
                synchronized (mBufList) {
                    // Waits only once rather than in a loop, so a wakeup with the queue still
                    // empty leaves buf null and the pass ends without writing.
                    if(mBufList.size()<=0 && !mBreakFlag)
                    {

                        try {
                            mBufList.wait();
                        } catch (InterruptedException e) {
                            if(mListener!=null)
                            {
                                // Because buf is still null here, an interrupted wait is reported
                                // as a failure with no data, and the loop goes on waiting.
                                mListener.onDataSended(false,buf);
                            }
                        }

                    }
                    if(mBufList.size()>0)
                    {
                        buf = mBufList.get(0);
                        mBufList.remove(0);
                    }
                }
                // The stop flag is checked after wait returns; release wakes a thread idle on an
                // empty queue.
                if(mBreakFlag)
                    break;

                if(os!=null&&buf!=null)
                {
                    try {
                        os.write(buf);
                        os.flush();
                        if(mListener!=null)
                        {
                            mListener.onDataSended(true,buf);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if(mListener!=null)
                        {
                            mListener.onDataSended(false,buf);
                        }
                        // After a write error the thread stops once the 10 ms pause ends, and any
                        // arrays queued later are not sent.
                        cancel();

                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                        cancel();

                    }
                }
            }
        }
        /**
         * Stops the loop at its next pass; unlike releaseSendSocket it does not notify, so a
         * thread waiting on an empty queue keeps waiting until something is queued.
         */
        public void cancel()
        {
            mBreakFlag = true;
        }

    }

    /**
     * Called on the send thread with the array that was written or that failed.
     */
    public interface onDataListener
    {
        void onDataSended(boolean isSuccess, byte[] data);
    }
}
