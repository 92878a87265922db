/*
 * Process-wide singleton that keeps FTP connection settings, one CmdFactory and a fixed pool of
 * MAX_THREAD_NUMBER worker threads. Each execute method builds a command through the factory,
 * queues it and returns at once; outcomes arrive later on the Handler passed in. Up to five
 * commands run at the same time, so two requests queued back to back on one FTPClient may overlap.
 * A caller that needs a directory change to apply before a listing must wait for MSG_CMD_CWD_OK.
 * The static mDameonRunning flag is shared by DameonFtpConnector and by the connect retries in
 * CmdFactory.
 */
package com.lorratec.wifibox.ftp;

import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FtpImpl implements Iconst {
    private static FtpImpl instance;
    private String TAG = FtpImpl.class.getSimpleName();
    public String mSdcardRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();



    public static String mFTPUser;
    public String mFTPPassword;
    public String mFTPHost;
    public int mFTPPort;


    /**
     * Cleared by setDaemonDisConnect. While it is false, the reconnect loop ends and CmdConnect
     * stops scheduling delayed CONNECT_FAILED messages.
     */
    public static boolean mDameonRunning = true;
    public ExecutorService mThreadPool;
    public CmdFactory mCmdFactory;

    public static String mUploadPath;
    public Dialog uploadDialog, progressDialog;
    public List<JLFile> mUploadFileList;

    public String mLastFilePath;
    public ListView mListView;


    private FtpImpl() {
        mCmdFactory = new CmdFactory();
        mThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUMBER);


    }

    /**
     * Synchronized so that concurrent first calls create only one instance and therefore one pool.
     */
    public synchronized static FtpImpl getInstance() {
        if (instance == null) {
            instance = new FtpImpl();

        }
        return instance;

    }

    public class DameonFtpConnector implements Runnable {
        FTPClient mFTPClient;

        public DameonFtpConnector(FTPClient client) {
            mFTPClient = client;
        }

        public void setDaemonDisConnect() {
            mDameonRunning = false;
        }

        public void run() {
            Log.v(TAG, "DameonFtpConnector ### run");
            // The flag is checked once per pass, so after it is cleared the loop exits within one
            // 3-second sleep. Host, port, user and password are read from the singleton on each
            // attempt, so changes take effect on the next pass.
            while (mDameonRunning) {
                if (mFTPClient != null && !mFTPClient.isConnected()) {
                    try {
                        mFTPClient.connect(mFTPHost, mFTPPort);
                        mFTPClient.login(mFTPUser, mFTPPassword);
                    } catch (Exception exception) {
                        // Connect or login errors are only printed; the loop tries again on the
                        // next pass.
                        exception.printStackTrace();
                    }
                }

                try {
                    Thread.sleep(3000);
                } catch (InterruptedException iex) {
                    // An interrupt does not stop the loop; only mDameonRunning does.
                    iex.printStackTrace();
                }
            }
        }
    }

    public void executeConnectRequest(FTPClient client, String host, int port, String name, String password, Handler h) {
        mThreadPool.execute(
                mCmdFactory.createCmdConnect(client, host, port, name, password, h));
    }

    public void executeDisConnectRequest(FTPClient client) {
        mThreadPool.execute(
                mCmdFactory.createCmdDisConnect(client));
    }

    public void executePwdRequest(FTPClient client) {
        mThreadPool.execute(
                mCmdFactory.createCmdPwd(client));
    }

    public void executeListRequest(FTPClient client, Handler h, List<FTPFile> data) {
        mThreadPool.execute(
                mCmdFactory.createCmdList(client, h, data));
    }

    public void executeCwdRequest(FTPClient client, String realivePath, Handler h) {
        mThreadPool.execute(
                mCmdFactory.createCmdCwd(client, realivePath, h));
    }

    public void executeDelRequest(FTPClient client, String realivePath, boolean dir, Handler h) {
        mThreadPool.execute(
                mCmdFactory.createCmdDel(client, realivePath, dir, h));
    }

    public void executeRenameRequest(FTPClient client, String mnewPath, Handler h, ArrayList<JLFile> mFileList, int selectFile) {
        mThreadPool.execute(
                mCmdFactory.createCmdRename(client, mnewPath, h, mFileList, selectFile));
    }


    public void executeFileRequest(FTPClient client, Handler h, String realiveFileName) {
        mThreadPool.execute(
                mCmdFactory.createCmdFile(client, h, realiveFileName));
    }

    public void executeFilterListRequest(FTPClient client, Handler h, long fileTime) {
        mThreadPool.execute(
                mCmdFactory.createCmdLastTimeList(client, h, fileTime));
    }

    public void executeFilterExtListRequest(FTPClient client, Handler h, String extTag) {
        mThreadPool.execute(
                mCmdFactory.createCmdFilterExtList(client, h, extTag));

    }


    public void logv(String logvStr) {
        Log.v("FtpIml", logvStr);
    }

    public void shutdown() {
        // shutdownNow interrupts running commands and drops queued ones. With the pool then set to
        // null, no execute method may be called afterwards.
        mThreadPool.shutdownNow();
        mThreadPool = null;
    }
}
