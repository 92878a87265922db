/*
 * Builds one-shot FTP commands. Each is a Runnable that makes a single ftp4j call on a
 * caller-supplied FTPClient and reports the outcome by sending an Iconst what-code to an Android
 * Handler. FtpImpl keeps one factory and hands every command it builds to its thread pool, so
 * run() executes off the calling thread and results come back only as Handler messages. Every
 * command except connect expects the client to be already connected and logged in; exceptions
 * become the matching FAILED code or are only printed. The list-based commands share mLock from
 * the enclosing factory while they fill or scan results.
 */
package com.lorratec.wifibox.ftp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * util: cmd factory
 */
public class CmdFactory implements Iconst {
    /**
     * Shared by every command this factory instance creates. CmdList holds it across clear and
     * addAll so that two listings into the same list cannot interleave, and the filter commands
     * hold it while scanning.
     */
    private Object mLock = new Object();

    public CmdFactory() {
    }

    public FtpCmd createCmdConnect(FTPClient client, String host, int port, String name, String password, Handler h) {
        return new CmdConnect(client, host, port, name, password, h);
    }

    public class CmdConnect extends FtpCmd {
        FTPClient mFTPClient;
        Handler mHandler;
        public String mFTPHost;
        public int mFTPPort;
        public String mFTPUser;

        public String mFTPPassword;

        public CmdConnect(FTPClient client, String host, int port, String name, String password, Handler h) {
            mFTPClient = client;
            mFTPHost = host;
            mFTPPort = port;
            mFTPUser = name;
            mFTPPassword = password;
            mHandler = h;
        }

        @Override
        public void run() {
            // Set only for failures worth retrying: a state error, an I/O error or an FTP error
            // reply. An FTPIllegalReplyException leaves it false, so the Handler then receives
            // neither CONNECT_OK nor CONNECT_FAILED.
            boolean isNeedTry = false;
            try {
                Log.e("cmdfactory", "connetFtp: " + mFTPHost + " :" + mFTPPort);
                final String[] connectReply = mFTPClient.connect(this.mFTPHost, this.mFTPPort);
                if (connectReply != null) {
                    for (final String string : connectReply) {
                    }
                }
                mFTPClient.login(this.mFTPUser, this.mFTPPassword);
                // Once logged in, ftp4j sends NOOP after 15000 ms of inactivity, which keeps the
                // idle control connection alive between commands.
                mFTPClient.setAutoNoopTimeout(15000);
                // CONNECT_OK is sent only after both connect and login succeed; a failed login
                // goes to a catch block instead.
                mHandler.sendEmptyMessage(MSG_CMD_CONNECT_OK);
                Log.e("cmdfactory", "LoginFtp: " + mFTPUser);
            } catch (final IllegalStateException e) {
                e.printStackTrace();
                isNeedTry = true;
            } catch (final IOException e) {
                e.printStackTrace();
                isNeedTry = true;
            } catch (final FTPIllegalReplyException e) {
                e.printStackTrace();
            } catch (final FTPException e) {
                e.printStackTrace();
                isNeedTry = true;
            }
            // retry later only while the daemon is still meant to run
            if (isNeedTry && FtpImpl.mDameonRunning) {
                // The message is delayed by 2000 ms. Nothing here reconnects, so any retry depends
                // on how the Handler answers MSG_CMD_CONNECT_FAILED.
                mHandler.sendEmptyMessageDelayed(MSG_CMD_CONNECT_FAILED, 2000);
            }
        }
    }


    public FtpCmd createCmdDisConnect(FTPClient client) {
        return new CmdDisConnect(client);
    }

    public class CmdDisConnect extends FtpCmd {

        FTPClient mFTPClient;

        public CmdDisConnect(FTPClient client) {
            mFTPClient = client;
        }

        @Override
        public void run() {
            if (mFTPClient == null) {
                return;
            }
            // disconnect(true) sends QUIT before closing. Errors are only printed and no message
            // is sent, so callers get no confirmation either way.
            try {
                mFTPClient.disconnect(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public FtpCmd createCmdPwd(FTPClient client) {
        return new CmdPwd(client);
    }

    public class CmdPwd extends FtpCmd {
        FTPClient mFTPClient;

        public CmdPwd(FTPClient client) {
            mFTPClient = client;
        }

        @Override
        public void run() {
            // The directory returned here is not stored or sent to any Handler, and failures are
            // only printed.
            try {
                mFTPClient.currentDirectory();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    public FtpCmd createCmdList(FTPClient client, Handler h, List<FTPFile> data) {
        return new CmdList(client, h, data);
    }

    public class CmdList extends FtpCmd {
        FTPClient mFTPClient;
        Handler mHandler;
        List<FTPFile> mFileList;

        public CmdList() {

        }

        public CmdList(FTPClient client, Handler h, List<FTPFile> data) {
            mFTPClient = client;
            mHandler = h;
            mFileList = data;
        }

        @Override
        public void run() {
            try {
                // If list() throws, the caller's list keeps its previous contents because clear is
                // never reached. An empty directory yields an empty list and still sends LIST_OK.
                FTPFile[] ftpFiles = mFTPClient.list();
                synchronized (CmdFactory.this.mLock) {
                    mFileList.clear();
                    mFileList.addAll(Arrays.asList(ftpFiles));
                }
                Message msg = new Message();
                msg.what = MSG_CMD_LIST_OK;
                // The message carries the same list object the caller passed in, so the receiver
                // reads a list that a later CmdList on it may clear and refill.
                msg.obj = mFileList;
                mHandler.sendMessage(msg);

            } catch (Exception ex) {
                mHandler.sendEmptyMessage(MSG_CMD_LIST_FAILED);
                ex.printStackTrace();
            }


        }
    }



    public FtpCmd createCmdCwd(FTPClient client, String realivePath, Handler h) {
        return new CmdCwd(client, realivePath, h);
    }

    public class CmdCwd extends FtpCmd {

        FTPClient mFTPClient;
        Handler mHandler;
        String realivePath;

        public CmdCwd(FTPClient client, String realivePath, Handler h) {
            this.realivePath = realivePath;
            this.mHandler = h;
            this.mFTPClient = client;
        }

        @Override
        public void run() {
            try {
                // realivePath is passed to the server as given, so it may be relative to the
                // current remote directory or absolute; the outcome is reported only as CWD_OK or
                // CWD_FAILED.
                mFTPClient.changeDirectory(realivePath);
                mHandler.sendEmptyMessage(MSG_CMD_CWD_OK);
            } catch (Exception e) {
                mHandler.sendEmptyMessage(MSG_CMD_CWD_FAILED);
                e.printStackTrace();
            }

        }
    }

    public FtpCmd createCmdDel(FTPClient client, String realivePath, boolean dir, Handler h) {
        return new CmdDelete(client, realivePath, dir, h);
    }

    public class CmdDelete extends FtpCmd {

        FTPClient mFTPClient;
        Handler mHandler;
        boolean ftpDir;
        String realivePath;

        public CmdDelete(FTPClient client, String realivePath, boolean dir, Handler h) {
            this.realivePath = realivePath;
            this.ftpDir = dir;
            this.mHandler = h;
            this.mFTPClient = client;
        }

        @Override
        public void run() {
            try {
                // ftpDir picks the RMD-based deleteDirectory or the DELE-based deleteFile. Either
                // way, success sends DELE_OK and any exception sends DELE_FAILED.
                if (ftpDir) {
                    mFTPClient.deleteDirectory(realivePath);
                } else {
                    mFTPClient.deleteFile(realivePath);
                }
                mHandler.sendEmptyMessage(MSG_CMD_DELE_OK);
            } catch (Exception e) {
                mHandler.sendEmptyMessage(MSG_CMD_DELE_FAILED);
                e.printStackTrace();
            }
        }
    }


    public FtpCmd createCmdRename(FTPClient client, String mnewPath, Handler h, ArrayList<JLFile> mFileList, int selectFile) {
        return new CmdRename(client, mnewPath, h, mFileList, selectFile);
    }

    public class CmdRename extends FtpCmd {

        Handler mHandler;
        FTPClient mFTPClient;
        String newPath;
        ArrayList<JLFile> mTalkBackFileList;
        int mSelectedPosistion;

        public CmdRename(FTPClient client, String mnewPath, Handler h, ArrayList<JLFile> mFileList, int selectFile) {
            this.newPath = mnewPath;
            this.mHandler = h;
            this.mFTPClient = client;
            mTalkBackFileList = mFileList;
            mSelectedPosistion = selectFile;
        }

        @Override
        public void run() {
            try {
                // The old name is read from the list when the command runs, not when it was
                // created, so edits to the list in between change which entry is renamed. An index
                // outside the list throws and becomes RENAME_FAILED. Only the bare file name is
                // sent, so it resolves against the server's current directory. Example: entry 2
                // named a.txt with newPath b.txt renames a.txt to b.txt there.
                mFTPClient.rename(mTalkBackFileList.get(mSelectedPosistion).getFileName(), newPath);
                mHandler.sendEmptyMessage(MSG_CMD_RENAME_OK);
            } catch (Exception e) {
                mHandler.sendEmptyMessage(MSG_CMD_RENAME_FAILED);
                e.printStackTrace();
            }

        }
    }

    public FtpCmd createCmdFile(FTPClient client, Handler h, String fileName) {
        return new CmdFtpFile(client, h, fileName);
    }

    public class CmdFtpFile extends FtpCmd {
        FTPClient mFTPClient;
        Handler mHandler;
        String requestFileName;

        public CmdFtpFile() {

        }

        public CmdFtpFile(FTPClient client, Handler h, String realiveFileName) {
            mFTPClient = client;
            mHandler = h;
            requestFileName = realiveFileName;
        }

        @Override
        public void run() {
            try {
                FTPFile[] ftpFile = mFTPClient.list();
                synchronized (mLock) {
                    for (FTPFile file : ftpFile) {
                        // The match is an exact, case-sensitive name comparison. Each matching
                        // entry sends its own FILE_OK with the FTPFile as obj, and if nothing
                        // matches, no message is sent at all.
                        if (requestFileName.equals(file.getName())) {
                            Message msg = new Message();
                            msg.what = MSG_CMD_FILE_OK;
                            msg.obj = file;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            } catch (Exception exception) {
                mHandler.sendEmptyMessage(MSG_CMD_FILE_FAILED);
                exception.printStackTrace();
            }
        }
    }

    public FtpCmd createCmdLastTimeList(FTPClient client, Handler h, long time) {
        return new CmdLastTimeList(client, h, time);
    }

    public class CmdLastTimeList extends FtpCmd {

        FTPClient mFTPClient;
        Handler mHandler;
        long lastTime;
        /**
         * A fresh list per command object, so separate filter requests never share results.
         */
        List<FTPFile> filterList = new ArrayList<FTPFile>();

        public CmdLastTimeList() {

        }

        public CmdLastTimeList(FTPClient client, Handler h, long fileTime) {
            mFTPClient = client;
            mHandler = h;
            lastTime = fileTime;
        }

        @Override
        public void run() {
            try {
                FTPFile[] ftpFiles = mFTPClient.list();
                synchronized (mLock) {
                    for (FTPFile fpftpFile : ftpFiles) {
                        Log.e("cmdfac", "cmdlasttimelist");
                        // Keeps only entries modified strictly after lastTime, compared in epoch
                        // milliseconds. With lastTime 1000, a file stamped 1000 is dropped and one
                        // stamped 1001 is kept. If getModifiedDate returns null, the call throws
                        // and the whole request reports FILTER_TIME_LIST_FAILED.
                        if (lastTime < fpftpFile.getModifiedDate().getTime()) {
                            filterList.add(fpftpFile);
                        }
                    }
                }
                Message msg = new Message();
                msg.what = MSG_CMD_FILTER_TIME_LIST_OK;
                msg.obj = filterList;
                mHandler.sendMessage(msg);
            } catch (Exception ex) {
                mHandler.sendEmptyMessage(MSG_CMD_FILTER_TIME_LIST_FAILED);
                ex.printStackTrace();
            }
        }
    }

    public FtpCmd createCmdFilterExtList(FTPClient client, Handler h, String extTag) {
        return new CmdFilterExtList(client, h, extTag);
    }

    public class CmdFilterExtList extends FtpCmd {

        FTPClient mFTPClient;
        Handler mHandler;
        String ext;
        List<FTPFile> filterList = new ArrayList<FTPFile>();

        public CmdFilterExtList() {

        }

        public CmdFilterExtList(FTPClient client, Handler h, String extTag) {
            mFTPClient = client;
            mHandler = h;
            ext = extTag;
        }

        @Override
        public void run() {
            try {
                FTPFile[] ftpFiles = mFTPClient.list();
                synchronized (mLock) {
                    for (FTPFile fpftpFile : ftpFiles) {
                        // endsWith is case-sensitive and adds no dot: ext "mp3" keeps a.mp3 and
                        // xmp3 but not B.MP3. A null ext throws and reports
                        // FILTER_EXT_LIST_FAILED.
                        if (fpftpFile.getName().endsWith(ext)) {
                            filterList.add(fpftpFile);
                        }
                    }
                }
                Message msg = new Message();
                msg.what = MSG_CMD_FILTER_EXT_LIST_OK;
                msg.obj = filterList;
                mHandler.sendMessage(msg);

            } catch (Exception ex) {
                mHandler.sendEmptyMessage(MSG_CMD_FILTER_EXT_LIST_FAILED);
                ex.printStackTrace();
            }
        }

    }
}
