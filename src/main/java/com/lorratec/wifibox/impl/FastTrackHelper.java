/*
 * Receives file transfers from a device over TCP, writes them to local files and announces each
 * finished file with a broadcast intent. Each frame starts with an 8-byte header: a 4-byte
 * big-endian command, then a 4-byte big-endian value length. The value is read next, and some
 * commands follow it with a raw file body of fileLen bytes. The listener's parseCmdBuf is a state
 * machine keyed by motion: 0 decodes the header, 1 reads and dispatches the value, and 2 streams
 * the body into fileOutputStream. cmd, fileLen, fileSumLen and fileOutputStream are shared between
 * the listener, the JSON handlers, writeFileData and a 5-second timeout that closes the stream
 * when data stops arriving.
 */
package com.lorratec.wifibox.impl;

import DeviceFile.FileDirReader;
import DeviceFile.JsonFile;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorratec.wifibox.BufChangeHex;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.beans.SongInfo;
import com.lorratec.wifibox.utils.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import server.FastTrackDataSocket;
import server.FastTrackListener;
import server.TcpDataServer;
import server.TcpServerListener;

/**
 * 文件交互帮助类
 */
public class FastTrackHelper {

    private static String TAG = FastTrackHelper.class.getSimpleName();

    // up socket
    private static FastTrackDataSocket mFastTrackDataSocket;
    /**
     * Filled on the first getInstence call; later calls return this same object and ignore their
     * context.
     */
    private static FastTrackHelper mFastTrackHelper;

    /**
     * Set only by startServer, so stopServer needs startServer to have run first.
     */
    private TcpDataServer mDataServer;

    // handler
    private static final int MSG_OPT_RCV_DATA = 0x01;
    private static final int MSG_OPT_PUSH_DATA = 0x02;

    // cmd
    static final int CMD_APP_GET_DIR = 1;
    static final int CMD_PULL_DEV_FILE = 2;
    static final int CMD_PUSH_PHE_FILE = 3;
    static final int CMD_DEVICE_MUSIC_ID3_FILE = 4;
    static final int CMD_IMAGE_BIN_FILE = 5;

    // rcv
    private int fileSumLen = 0;

    boolean jsonIn = true;
    boolean fileIn = true;
    private boolean id3JsonFlag = false;
    private boolean id3DataFlag = false;


    private boolean firstIn = true;

    /**
     * Command of the frame in progress; it lasts across onDataReceived calls so motion 2 knows
     * which completion to announce, and it is -1 after a reset.
     */
    int cmd = -1;
    private byte[] value;
    /**
     * Value length from header bytes 4 to 7; the JSON handlers copy exactly this many bytes from
     * tmpData.
     */
    private int valueLen;

    /**
     * Root for every received file; setDevMediaFile, setImageBinFile, pullJson and id3Json all
     * build their paths under it.
     */
    private File downloadDir;
    private File mediaFile;
    private File imageBinFile;


    /**
     * Overwritten by each setter; the image setter puts it under "/image/", while the file it
     * actually creates lives under "image_<uuid>".
     */
    private String rootName;
    File pullFile;
    /**
     * Opened by CMD_APP_GET_DIR, pullJson or id3Json, written by writeFileData, and closed by
     * resetRunnable or by the timeout.
     */
    public FileOutputStream fileOutputStream;

    /**
     * Expected body size: the first 4 value bytes for the directory command, or the JSON "filelen"
     * for pull and ID3.
     */
    long fileLen;

    /**
     * Progress and finish callbacks in this class go through application.getFastTrackListener(),
     * not through this field.
     */
    FastTrackListener mFastTrackListener;
    static String ACTION_WIFIBOX = "com.jieli.wifibox";
    /**
     * Receivers of these three actions get the finished file's absolute path in the "media", "id3"
     * or "image_bin" extra.
     */
    public static String ACTION_MEDIA_DIR_FILES = ACTION_WIFIBOX
            + ".MEDIA_DIR_FILES";

    public static String ACTION_MUSIC_ID3_FILES = ACTION_WIFIBOX
            + ".MUSIC_ID3_FILES";
    public static String ACTION_IMAGE_BIN_FILE = ACTION_WIFIBOX
            + ".IMAGE_BIN_FILE";
    private Context context;
    private MyApplication application;

    /**
     * The cast requires the application context to be a MyApplication; anything else throws
     * ClassCastException.
     */
    public FastTrackHelper(Context context) {
        this.context = context;
        application = (MyApplication) context.getApplicationContext();
    }

    public static FastTrackHelper getInstence(Context context) {
        if (mFastTrackHelper == null) {
            mFastTrackHelper = new FastTrackHelper(context);
        }
        return mFastTrackHelper;
    }

    /**
     * mkdir creates only the last path level, so the parent must already exist; the media and
     * image setters do nothing until this directory exists.
     */
    public void setDownloadDir(String dirName) {
        downloadDir = new File(dirName);
        downloadDir.mkdir();
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    /**
     * For example, a download dir of /d and a name of list.txt give /d/list.txt; the file itself
     * is created later, when CMD_APP_GET_DIR arrives.
     */
    public void setDevMediaFile(String name) {
        if (downloadDir != null && downloadDir.exists()) {
            rootName = downloadDir.getAbsolutePath() + "/" + name;
            mediaFile = new File(rootName);
        }
    }


    /**
     * With uuid "u1" and name IMAGE.BIN the file becomes <download>/image_u1/IMAGE.BIN; when the
     * stored uuid is empty, imageBinFile is left unchanged.
     */
    public void setImageBinFile(String name) {
        if (downloadDir != null && downloadDir.exists()) {
            rootName = downloadDir.getAbsolutePath() + "/image/" + name;
            String uuid = (String) SPUtils.get(context, "uuid", "");
            if (!uuid.equals("")) {
                File pulldir = new File(downloadDir.getAbsolutePath() + "/image_" + uuid);
                if (!pulldir.exists()) {
                    pulldir.mkdirs();
                }
                imageBinFile = new File(pulldir.getAbsolutePath() + "/" + name);
            }
        }

    }

    public File getDevMediaFile() {
        return mediaFile;
    }

    public File getImageBinFile() {
        return imageBinFile;
    }

    public void setFastTrackListener(FastTrackListener mFastTrackListener) {
        this.mFastTrackListener = mFastTrackListener;
    }

    /**
     * 开启数据传输通道
     */
    public void startServer(int port) {
        // The server reports its clients and their data to mTcpServerListener, which drives the
        // whole receive path.
        mDataServer = TcpDataServer.getInstance(mTcpServerListener);
        mDataServer.startServer(port);
    }

    public void stopServer() {
        mDataServer.stopServer();
    }

    /**
     * Client sockets keyed by IP; a reconnect from the same IP replaces its entry.
     */
    private HashMap<String, Socket> mSocketLs = new HashMap<String, Socket>();

    /**
     * Holds the parse state across chunks: motion picks the step, isRcvingData guards the loop,
     * and tmpData holds the last value read.
     */
    public TcpServerListener mTcpServerListener = new TcpServerListener() {

        // Starts true, is set false whenever a parse pass ends, and is set true again by any chunk
        // of at least 8 bytes.
        boolean isRcvingData = true;
        // 0 means expect a header, 1 read the value, and 2 stream the body; it survives between
        // onDataReceived calls.
        int motion = 0;

        byte[] tmpData = null;

        @Override
        public void onClientRemoved(String ip, Socket socket) {
        }

        @Override
        public void onClientAdded(String ip, Socket socket) {
            Log.e(TAG, "file onClientAdded = " + socket);
            mSocketLs.put(ip, socket);
            mFastTrackDataSocket = new FastTrackDataSocket();
            mFastTrackDataSocket.startRcvRunnable(socket, mTcpServerListener);
            firstIn = true;
            jsonIn = true;
        }

        @Override
        public void onDataReceived(String ip, Socket socket, byte[] data) {
            Log.w(TAG, " onDataReceived  socket =????????? \n"
                    + BufChangeHex.encodeHexStr(data));

            Log.w(TAG, (data.length + " &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&" ));

            parseCmdBuf(socket, data);

        }

        // 读包长
        private byte[] getFileLenData(Socket mSocket, int length, int cmd) {
            Log.w(TAG, " getFileLenData length A=>>>> " + length);
            Log.e(TAG, " mSocket e A？？=>>>> " + mSocket);

            byte[] data2 = null;
            int lengthTemp;

            // A null socket or a length of zero or less yields null, which parseCmdBuf treats as
            // the end of the frame.
            if (mSocket == null || length <= 0) {
                Log.e(TAG, " mSocket e =>>>> " + mSocket);
                return null;
            }

            int sumLen = length;
            Log.w(TAG, " length A =>>>> " + length);

            int index = 0;
            int availableLen2 = 0;

            data2 = new byte[length];

            while (length > 0) {
                try {
                    // Polls available() until at least one byte is waiting, so the read below does
                    // not block on an empty stream.
                    while (true) {
                        availableLen2 = mSocket.getInputStream().available();
                        if (availableLen2 > 0) {
                            break;
                        }
                    }// 循环等待

                    availableLen2 = mSocket.getInputStream().available();

                    Log.w(TAG, " sumLen  A=>>>> " + sumLen + " ?= availableLen2  =>>>> "
                            + availableLen2);

                    // If the stream holds the whole remainder, it is read in place; otherwise only
                    // what is available is read, through a temporary array.
                    if (availableLen2 >= length) {
                        lengthTemp = length;
                        mSocket.getInputStream().read(data2, index, length);
                    } else {
                        byte[] data3 = new byte[availableLen2];
                        lengthTemp = availableLen2;
                        mSocket.getInputStream().read(data3, 0, availableLen2);
                        System.arraycopy(data3, 0, data2, index, availableLen2);

                        String strr = new String(data3);
                        Log.d(TAG, " STR = " + strr);
                    }

                } catch (IOException e1) {
                    Log.e(TAG, " IO  2 e A=>>>> " + e1);
                    resetRunnable();
                    resetConst();
                    data2 = null;
                    break;
                }

                index += lengthTemp;

                length = length - lengthTemp;

                Log.w(TAG, " length A =>>>> " + length);
            }

            Log.w(TAG, " length ending A=>>>> " + length);

            return data2;
        }

        // Streams length body bytes into fileOutputStream in chunks of up to 1460. For example,
        // 3000 bytes with plenty buffered go as 1460, 1460 and then min(available, 80) = 80. Each
        // chunk pushes back the timeout, and for pulls it reports the total and the remaining
        // bytes.
        private void getFileData(Socket mSocket, int length, int cmd) {
            Log.w(TAG, " getFileData length B=>>>> " + length);

            Log.e(TAG, " mSocket e B ？？=>>>> " + mSocket);

            int packlen = 1460;

            if (mSocket == null || length <= 0) {
                Log.e(TAG, " mSocket e B=>>>> " + mSocket);
                return;
            }

            int sumLen = length;
            Log.w(TAG, " length 2 B=>>>> " + length);

            int index = 0;

            int availableLen2 = 0;
            while (length > 0) {
                try {
                    while (true) {
                        availableLen2 = mSocket.getInputStream().available();
                        if (availableLen2 > 0) {
                            break;
                        }
                    }// 循环等待

                    availableLen2 = mSocket.getInputStream().available();

                    // A full 1460-byte chunk is taken only when both the buffered bytes and the
                    // remaining length allow it.
                    if (availableLen2 >= packlen && length >= packlen) {
                        byte[] data2 = new byte[packlen];
                        mSocket.getInputStream().read(data2, 0, packlen);
                        writeFileData(data2);
                    } else {
                        packlen = Math.min(availableLen2, length);
                        byte[] data2 = new byte[packlen];
                        mSocket.getInputStream()
                                .read(data2, 0, packlen);

                        Log.e(TAG, " 1460 and Other STR B= " + packlen);

                        writeFileData(data2);
                    }
                } catch (IOException e1) {
                    Log.e(TAG, " IO  2 e B=>>>> " + e1);
                    resetRunnable();
                    resetConst();
                    tmpData = null;
                    break;
                }

                index += packlen;

                length = length - packlen;

                // Keeps the 5-second timeout from firing while data is still flowing.
                mHandler.obtainMessage(MSG_OPT_RCV_DATA).sendToTarget();

                if (cmd == FastTrackHelper.CMD_PULL_DEV_FILE && application != null)
                    application.getFastTrackListener().OnPullFileProgress(sumLen, length);
            }

            Log.w(TAG, " length ending B=>>>> " + length);

        }

        // Cancels the timeout, closes the output file and stops the current client's receive
        // runnable.
        private void resetRunnable() {
            mHandler.removeCallbacks(mOverTimeRunnable);
            FileDirReader.closeFile(fileOutputStream);
            mFastTrackDataSocket.stop2Runnable();
        }

        // With motion at 0 and cmd at -1, the next chunk is parsed as a fresh header.
        private void resetConst() {
            fileSumLen = 0;
            fileLen = 0;
            motion = 0;
            cmd = -1;

        }

        // Only the 8 header bytes come from data; the value and the body are read straight from
        // the socket's input stream.
        private synchronized void parseCmdBuf(Socket mSocket, byte[] data) {

            Log.d(TAG, "!!!!!!!!!!!parseCmdBuf data ================");

            // Chunks shorter than 8 bytes are parsed only if a parse is still in progress.
            if (data.length >= 8)
            {
                isRcvingData = true;
            }

            Log.e(TAG, "CMD = " + cmd + ",motion = " + motion);

            ROOT:
            while (isRcvingData == true) {

                switch (motion) {

                    case 0: {
                        byte[] data1 = new byte[4];
                        System.arraycopy(data, 0, data1, 0, 4);

                        // Big-endian decode: the bytes 00 00 00 02 00 00 00 5A give cmd 2 and
                        // valueLen 90.
                        cmd = (data1[0] & 0xff) << 24 | (data1[1] & 0xff) << 16 | (data1[2] & 0xff) << 8
                                | data1[3] & 0xff;
                        valueLen = (data[4] & 0xff) << 24 | (data[5] & 0xff) << 16 | (data[6] & 0xff) << 8
                                | data[7] & 0xff;

                        Log.d(TAG, " parseProtocal cmd = " + cmd);
                        Log.d(TAG, " parseProtocal valueLen = " + valueLen);
                        Log.e(TAG, " =========== >>>>>>>>>>>>. 00000000001");

                        motion = 1;

                        tmpData = null;
                    }
                    // falls through: the header is parsed, read its value next

                    case 1: {
                        // A null result, from a failed read or a zero length, resets motion and
                        // ends this pass.
                        tmpData = getFileLenData(mSocket, valueLen, cmd);

                        if (tmpData == null) {
                            motion = 0;
                            isRcvingData = false;
                            break ROOT;
                        }

                        String str3 = new String(tmpData);
                        Log.e(TAG, " tmpData A len = " + str3);

                        Log.e("fasttrack", "cmd: " + cmd);

                        switch (cmd) {
                            // The value's first 4 bytes give the body length. mediaFile is emptied
                            // and reopened, and continue goes straight to motion 2. Without a
                            // mediaFile set by setDevMediaFile, the pass ends with motion still at
                            // 1.
                            case CMD_APP_GET_DIR: {
                                byte[] data2 = new byte[valueLen];
                                System.arraycopy(tmpData, 0, data2, 0, valueLen);
                                fileLen = (data2[0] & 0xff) << 24 | (data2[1] & 0xff) << 16 | (data2[2] & 0xff) << 8
                                        | data2[3] & 0xff;

                                if (mediaFile != null) {
                                    if (mediaFile != null && mediaFile.length() > 0) {
                                        mediaFile.delete();
                                    }
                                    try {
                                        mediaFile.createNewFile();
                                    } catch (IOException e) {
                                    }

                                    Log.d(TAG, " CMD_APP_GET_DIR mediaFile = "
                                            + mediaFile.getName());

                                    fileOutputStream = FileDirReader.openFile(mediaFile);

                                    Log.e(TAG, " =========== >>>>>>>>>>>>. 1111111111");

                                    motion = 2;

                                    tmpData = null;

                                    continue;
                                }
                                break ROOT;
                            }

                            // pullJson sets fileLen and opens the target stream before the body is
                            // streamed in motion 2.
                            case CMD_PULL_DEV_FILE: {

                                Log.e(TAG, " =========== >>>>>>>>>>>>. 11111111112");

                                pullJson(tmpData, valueLen);

                                motion = 2;

                                tmpData = null;

                                continue;
                            }

                            // A push frame carries no body: the reply and the file send start
                            // here, and parsing returns to headers.
                            case CMD_PUSH_PHE_FILE:
                                pushFile(tmpData, valueLen, mSocket);
                                motion = 0;
                                isRcvingData = false;
                                tmpData = null;
                                break;

                            case CMD_DEVICE_MUSIC_ID3_FILE: {

                                Log.e(TAG, " =========== >>>>>>>>>>>>. 11111111114");

                                // The inner break leaves the command switch and the break below
                                // leaves case 1; the while loop then runs again with motion 2, the
                                // same effect as continue.
                                id3Json(tmpData, valueLen);

                                motion = 2;

                                tmpData = null;

                                break;
                            }

                            // Unknown commands end the pass and send the parser back to header
                            // parsing.
                            default:
                                motion = 0;

                                isRcvingData = false;
                                break ROOT;
                        }

                        break;
                    }

                    case 2: {
                        Log.e(TAG, "Get data cmd = " + cmd);
                        Log.e(TAG, " =========== >>>>>>>>>>>>. 2222222222");

                        // The body length is cast to int, so the body size must fit in an int.
                        getFileData(mSocket, (int) fileLen, cmd);

                        Log.d(TAG, " parseProtocal fileLen = " + fileLen);
                        Log.d(TAG, "ID3 fileSumLen ====> " + fileSumLen);
                        Log.d(TAG, "ID3 fileLen  > =====> " + fileLen);

                        tmpData = null;

                        mHandler.obtainMessage(MSG_OPT_RCV_DATA)
                                .sendToTarget();
                        // The body is complete when the bytes written equal the announced length;
                        // the stream is closed before the broadcast, so receivers see the whole
                        // file.
                        if (fileSumLen == fileLen) {
                            Log.e(TAG, "********File OK***********");

                            resetRunnable();

                            switch (cmd) {
                                case CMD_APP_GET_DIR:
                                    // 最后一次接收文件

                                    Log.e(TAG,
                                            " =========== >>>>>>>>>>>>. 333333333333  111111");

                                    Intent toMusicMode = new Intent(
                                            ACTION_MEDIA_DIR_FILES);
                                    toMusicMode
                                            .putExtra("media", mediaFile.getAbsolutePath());
                                    context.sendBroadcast(toMusicMode);

                                    break;

                                case CMD_DEVICE_MUSIC_ID3_FILE:

                                    Log.e(TAG, id3File.length()
                                            + " =========== >>>>>>>>>>>>. 3333333333333333 4444444");

                                    Intent toMusicID3Mode = new Intent(
                                            ACTION_MUSIC_ID3_FILES);
                                    toMusicID3Mode.putExtra("id3", id3File.getAbsolutePath());
                                    context.sendBroadcast(toMusicID3Mode);

                                    break;

                                case CMD_PULL_DEV_FILE:

                                    Log.e(TAG, " =========== >>>>>>>>>>>>. 3333333333333333  222222");

                                    application.getFastTrackListener().OnPullFileFinished();

                                    //若imageBinFile为空，拼接uuid
                                    if (imageBinFile == null)
                                        setImageBinFile("IMAGE.BIN");

                                    if (imageBinFile != null) {
                                        Intent toPhoto = new Intent(
                                                ACTION_IMAGE_BIN_FILE);
                                        toPhoto.putExtra("image_bin", imageBinFile.getAbsolutePath());
                                        context.sendBroadcast(toPhoto);
                                    }

                                    break;
                            }

                            // Clears the counters so the next chunk starts a new frame.
                            resetConst();

                            Log.e(TAG, " =========== >>>>>>>>>>>>.333333333335555555");

                            Log.e(TAG, "fileSumLen ===>" + fileSumLen);

                        }

                        // Ends this pass whether or not the body finished; motion keeps its value
                        // for the next chunk.
                        isRcvingData = false;

                        break;
                    }

                    default: {

                        Log.e(TAG,
                                " =========== >>>>>>>>>>>>.jjjjjjjjj default");
                        motion = 0;
                        isRcvingData = false;
                        tmpData = null;
                        break;
                    }
                }
            }

        }
    };

    int j = 0;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the helper, and that thread must have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each received chunk moves the timeout 5000 ms ahead, so it fires only after 5
            // seconds without data.
            if (msg.what == MSG_OPT_RCV_DATA) {
                mHandler.removeCallbacks(mOverTimeRunnable);
                mHandler.postDelayed(mOverTimeRunnable, 5000);
            }

            if (msg.what == MSG_OPT_PUSH_DATA) {
                Log.e(TAG, "!!OVER 5 MSG_OPT_PUSH_DATA !!!!");
                mHandler.removeCallbacks(mOverTimeRunnable);
                mHandler.postDelayed(mOverTimeRunnable, 5000);
            }

        }
    }

            ;

    /**
     * Fires when no data has come for 5 seconds: it clears the transfer counters, closes any open
     * file and stops the receive runnable.
     */
    private Runnable mOverTimeRunnable = new Runnable() {
        public void run() {
            Log.e(TAG, "!!!!!!!!!!!!!! mOverTimeRunnable  !!!!!!!!!!!!!!!!!!!!");
            mHandler.removeCallbacks(mOverTimeRunnable);

            jsonIn = true;
            fileSumLen = 0;
            fileLen = 0;
            cmd = -1;

            if (fileOutputStream != null)
                FileDirReader.closeFile(fileOutputStream);
            mFastTrackDataSocket.stop2Runnable();
        }
    };

    /**
     * json = {"format":2,"sclust":2855164,"name":"Karajan-Beethoven.mp3","mode":"AtoM","filelen":5566157}
     * long sclust = json.optLong("sclust") ;
     * String name = json.optString("name") ;
     * String mode = json.optString("mode") ;
     * fileLen = json.optLong("filelen") ;;
     *
     * @param data
     * @param valueLen
     */
    private void pullJson(byte[] data, int valueLen) {

        // Parses the pull value as JSON, takes the body length from "filelen" and opens the target
        // named by JsonFile.getName(format, name) inside <download>/image_<uuid>.
        byte[] pullValue = new byte[valueLen];

        Log.d(TAG, " pullJson data len = " + data.length);
        System.arraycopy(data, 0, pullValue, 0, valueLen);

        Log.d(TAG, "jsonIn = " + jsonIn
                + " parseProtocal value = " + new String(pullValue));
        JSONObject josnStr = null;
        try {
            josnStr = new JSONObject(new String(pullValue));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, " parseProtocal json = " + josnStr);
        // Malformed JSON stops the receive runnable and leaves no new stream open.
        if (josnStr == null) {
            mFastTrackDataSocket.stop2Runnable();
            return;
        }

        int format = josnStr.optInt("format");
        long sclust = josnStr.optLong("sclust");
        String name = josnStr.optString("name");
        String mode = josnStr.optString("mode");
        fileLen = josnStr.optLong("filelen");

        String pullFileName = JsonFile.getName(format, name);

        String uuid = (String) SPUtils.get(context, "uuid", "");
        Log.e("dj", "pulljson---uuid:" + (uuid != null ? uuid : "null"));
        // downloadDir must be set before a pull arrives; the uuid folder is created on demand.
        File pulldir = new File(downloadDir.getAbsolutePath() + "/image_" + uuid);
        if (!pulldir.exists()) {
            pulldir.mkdirs();
        }
        File target = new File(pulldir.getAbsolutePath() + "/" + pullFileName);
        // Rejects names such as "../x" whose resolved path leaves pulldir; with the stream null,
        // writeFileData discards the body.
        if (!isInsideDir(pulldir, target)) {
            Log.e(TAG, " pullJson name outside download dir = " + pullFileName);
            fileOutputStream = null;
            mFastTrackDataSocket.stop2Runnable();
            return;
        }
        pullFile = target;
        fileOutputStream = FileDirReader.openFile(pullFile);
    }

    /**
     * Compares canonical paths, which resolves ".." and links. The separator is added so that
     * /d/image_u does not match /d/image_u2/f. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * format:10 name:图片.jpg filehdl:16649758  // 16649758为固件中推送文件的临时id
     *
     * @param data
     * @param valueLen
     * @param mSocket
     */
    private void pushFile(byte[] data, int valueLen, Socket mSocket) {
        // Replies with a frame: 4 command bytes, of which only the last is set to 3, then a 4-byte
        // big-endian length and the JSON text. For example, 40 characters of JSON give a 48-byte
        // buffer with bytes 4 to 7 set to 00 00 00 28.
        byte[] pushValue = new byte[valueLen];
        System.arraycopy(data, 0, pushValue, 0, valueLen);
        JSONObject jsonString = null;
        try {
            jsonString = new JSONObject(new String(pushValue));
        } catch (JSONException e) {
        }

        if (jsonString != null) {
            int filehdl = jsonString.optInt("filehdl");
            String fileName = jsonString.optString("name");

            Log.e(TAG, "FILE NAME  GET = " + fileName);

            // The file to send comes from the application; its current length goes out as
            // "filelen", and the device's "filehdl" is echoed back.
            SongInfo data1 = application.getFastTrackPushFile();
            final String path = data1.getPath();
            final long len = new File(path).length();
            JSONObject jsonString1 = new JSONObject();
            try {
                jsonString1.putOpt("filehdl", filehdl);//filehdl为响应固件传来的固件中推送文件的临时id 结构为uint32_t
                jsonString1.putOpt("mode", "AtoM");
                jsonString1.putOpt("filelen", len);
            } catch (JSONException e1) {
            }

            String data2 = jsonString1 + "";

            Log.d(TAG, " CMD_PUSH_PHE_FILE data bbbb  = " + data2);
            byte[] buf = new byte[data2.length() + 8];
            buf[3] = CMD_PUSH_PHE_FILE;

            buf[4] = (byte) (data2.length() >> 24);
            buf[5] = (byte) (data2.length() >> 16);
            buf[6] = (byte) (data2.length() >> 8);
            buf[7] = (byte) (data2.length());

            System.arraycopy(data2.getBytes(), 0, buf, 8, data2.length());

            // The reply header goes first, then the send runnable streams the file at path.
            mFastTrackDataSocket.sendBuf(buf);

            mFastTrackDataSocket.startSendRunnable(mSocket, mTcpServerListener,
                    application.getFastTrackListener(), path);

            // Starts the 5-second timeout for the push.
            mHandler.obtainMessage(MSG_OPT_PUSH_DATA).sendToTarget();
        }
    }

    /**
     * json = {"sclust":2858238,"mode":"AtoM","filelen":41}\0
     *
     * @param data
     * @param valueLen
     */
    private void id3Json(byte[] data, int valueLen) {

        Log.d(TAG, " id3Jsonlen = " + valueLen);

        Log.d(TAG, " id3Json data len = " + data.length);

        byte[] id3JsonValue = new byte[valueLen];

        System.arraycopy(data, 0, id3JsonValue, 0, valueLen);
        JSONObject id3JsonString = null;
        try {
            id3JsonString = new JSONObject(new String(id3JsonValue));
        } catch (JSONException e) {
        }

        if (id3JsonString != null) {
            Log.d(TAG, "id3JsonString = " + id3JsonString);
            long sclust = id3JsonString.optLong("sclust");
            String mode = id3JsonString.optString("mode");
            fileLen = id3JsonString.optLong("filelen");
            Log.d(TAG, "id3JsonString fileLen = " + fileLen);
            String id3FileName = application.getCurrActiveDevUUID() + "-" + sclust
                    + ".id3";

            id3File = new File(downloadDir + "/" + id3FileName);

            fileOutputStream = FileDirReader.openFile(id3File);
        }
    }

    /**
     * json = {"sclust":2858238,"mode":"AtoM","filelen":41}\0
     *
     * @param data
     * @param valueLen
     */
    private void imageBinJson(byte[] data, int valueLen) {

        Log.d(TAG, " imageBinJson = " + valueLen);

        Log.d(TAG, " imageBinJson = " + data.length);

        byte[] id3JsonValue = new byte[valueLen];

        System.arraycopy(data, 0, id3JsonValue, 0, valueLen);
        JSONObject imageBinJsonString = null;
        try {
            imageBinJsonString = new JSONObject(new String(id3JsonValue));
        } catch (JSONException e) {
        }

        if (imageBinJsonString != null) {
            Log.d(TAG, "id3JsonString = " + imageBinJsonString);
            long sclust = imageBinJsonString.optLong("sclust");
            String mode = imageBinJsonString.optString("mode");
            fileLen = imageBinJsonString.optLong("filelen");
            Log.d(TAG, "id3JsonString fileLen = " + fileLen);
            String imageBinFileName = application.getCurrActiveDevUUID() + "-" + sclust
                    + ".id3";

            id3File = new File(downloadDir + "/" + imageBinFileName);

            fileOutputStream = FileDirReader.openFile(id3File);
        }
    }

    /**
     * The file that the ID3 completion broadcast points to.
     */
    File id3File;

    /**
     * Drops the data when no stream is open; otherwise it counts the bytes toward fileSumLen,
     * which motion 2 uses to detect completion.
     */
    private void writeFileData(byte[] data) {
        if (data == null || fileOutputStream == null) {
            return;
        }
        FileDirReader.writeFile(fileOutputStream, data);
        fileSumLen += data.length;
    }
}
