/*
 * Streams a local file's bytes to one connected client socket on its own thread. prepare opens the
 * file, seeks to a start offset and pushes one 100 KB burst. run then keeps reading 1460-byte
 * chunks from the same file pointer and writing them until stopped. The output stream comes only
 * from setSocket, and run loops without reading until both the stream and the file exist. run
 * waits on mReadLock while paused, setPause(false) wakes it, and run pauses itself at end of file
 * or when a write fails.
 */
package jieli.kay.jlmediaplayer.playctrl.thread;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

import jieli.kay.jlmediaplayer.playctrl.base.BaseThread;
import jieli.kay.jlmediaplayer.playctrl.socket.DataServersSocket;
import jieli.kay.jlmediaplayer.playctrl.util.IPlayersCommon;

public class DataThread extends BaseThread implements IPlayersCommon {
    private final String TAG = getClass().getSimpleName();
    private File mFile;
    private RandomAccessFile mRandomAccessFile = null;
    private Socket mSocket;
    private OutputStream mOutputStream;
    private DataServersSocket.DataClientDataCallBack mDataClientDataCallBack;
    /**
     * Set by stopRunning and prepare and tested at the top of each pass of run; run also sets it
     * to true once its loop ends.
     */
    private boolean isStopSendAudioData = false;
    /**
     * Zero-length array used only as a monitor; run holds it for its whole loop and gives it up
     * only inside wait.
     */
    private byte[] mReadLock = new byte[0];
    private boolean isPause = false;
    private boolean isSeek = false;
    private long mSeekPosition;

    /**
     * Stores the socket without opening its output stream, so nothing can be written until
     * setSocket is called.
     */
    public DataThread(Socket socket, DataServersSocket.DataClientDataCallBack callBack) {
        mSocket = socket;
        mDataClientDataCallBack = callBack;
    }

    /**
     * Takes the new socket's output stream, which both prepare and run write to; if
     * getOutputStream throws, the previous stream stays in mOutputStream.
     */
    public void setSocket(Socket socket) {
        mSocket = socket;
        try {
            mOutputStream = mSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only changes the flag; run sees it when it next reaches its loop test.
     */
    @Override
    public synchronized void stopRunning(boolean isStop) {
        Log.e(TAG, "stopRunning  isStop=" + isStop);
        isStopSendAudioData = isStop;
    }

    /**
     * Resuming notifies mReadLock, and since run holds that lock except while waiting, this call
     * blocks until run is in wait; pausing only sets the flag, which run checks before its next
     * read.
     */
    public void setPause(boolean pause) {
        this.isPause = pause;
        if (!pause) {
            synchronized (mReadLock) {
                mReadLock.notifyAll();
            }
        }
    }

    /**
     * @param position 文件字节位置
     */
    public void seekPosition(long position) {
        isSeek = true;
        mSeekPosition = position;
        Log.e(TAG, "seekPosition  position=" + position);
    }


    /**
     * Closes the current file if one was opened; run also closes it after its loop ends.
     */
    public void closeFile() {
        Log.e(TAG, "closeFile");
        try {
            if (mRandomAccessFile != null) {
                mRandomAccessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开文件
     *
     * @param filePath 文件路径
     */
    public void prepare(String filePath, long position) {
        Log.e(TAG, "prepare File  exist=");
        mFile = new File(filePath);
        isStopSendAudioData = false;
        // A missing file opens nothing and sends nothing, leaving mRandomAccessFile as it was.
        if (mFile.exists()) {
            try {
                mRandomAccessFile = new RandomAccessFile(mFile, "r");
                Log.d(TAG, "mRandomAccessFile file size==" + mFile.length());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // The first burst is 1024 * 100 = 102400 bytes, taken in a single read from the chosen
            // offset.
            byte[] cache = new byte[1024 * 100];
            // A position of 0 or below reads from the start; a failed seek is logged and reading
            // still starts at offset 0 of the newly opened file.
            if (position > 0) {
                try {
                    Log.d(TAG, "SendDataRunnable seek--position->" + position);
                    mRandomAccessFile.seek(position);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Stays -1 if the read throws.
            int readLen = -1;
            try {
                readLen = mRandomAccessFile.read(cache);
                Log.d(TAG, "readLen=" + readLen);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (mOutputStream != null) {
                    // Math.max turns -1 (empty file or failed read) into a zero-length write; for
                    // a 30000-byte file from offset 0, readLen is 30000, so the whole file goes
                    // out here and run's first read finds the end.
                    mOutputStream.write(cache, 0, Math.max(readLen, 0));
                    mOutputStream.flush();
                } else {
                    Log.i(TAG, "3333333333=" + mSocket.getInetAddress().getHostAddress());
                }
            } catch (IOException e) {
                Log.e(TAG,"prepare id:" +getId() + " mSocket="+mSocket.getPort());
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "File not exist=");
        }

        Log.e(TAG, "Send 100K data===========================" + mSocket.getInetAddress().getHostAddress());
    }

    @Override
    public void run() {
        super.run();
        if (mSocket == null) {
            return;
        }
        // 1460 bytes, likely chosen to fit one TCP segment on an Ethernet link. Only the bytes
        // read are written.
        byte[] buffer = new byte[1460];
        int length = 0;
        Log.i(TAG, "SendDataRunnable running..." + mSocket.getInetAddress().getHostAddress());
        // The loop runs inside mReadLock so that wait can be called on it while paused.
        synchronized (mReadLock) {
            while (!isStopSendAudioData) {

                // Without a stream or an open file the pass does nothing and the loop repeats at
                // once.
                if (mOutputStream == null || mRandomAccessFile == null) {
                    continue;
                }
                // An if, not a loop: after waking, the pass reads straight away without
                // re-checking the pause or stop flags.
                if (isPause) {
                    try {
                        mReadLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG, "mReadLock wait error.");
                        break;
                    }
                }
                try {
                    length = mRandomAccessFile.read(buffer);

                } catch (IOException e) {
                    e.printStackTrace();
                    length = -1;
                }

                // Any length of 0 or below, including the -1 set after a read error, counts as end
                // of file and pauses the loop.
                if (length > 0) {
                    try {
                        mOutputStream.write(buffer, 0, length);
                    } catch (IOException e) {
                        Log.e(TAG, "Data thread write error. IP=" + mSocket.toString());
                        // A write failure pauses rather than stops, so the thread stays alive
                        // waiting for setPause(false).
                        setPause(true);
                        e.printStackTrace();
                    }
                } else {
                    Log.d(TAG, "File sending finished");
                    setPause(true);
                }
            }
        }

        // Marks the thread stopped and releases the file, including when the loop ended through an
        // interrupted wait.
        isStopSendAudioData = true;
        try {
            if (mRandomAccessFile != null) {
                mRandomAccessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
