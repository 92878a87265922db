/*
 * Holds the constants shared by the FTP classes that implement this interface: Handler message
 * codes, dialog and menu ids, server and port settings, storage paths and the pool size.
 */
package com.lorratec.wifibox.ftp;

import android.os.Environment;

/**
 * desc: constant
 */
public interface Iconst {

    public static final int MSG_DOWNLOAD_COMPLETED = 0x00;

    public static final int MSG_LISTEN_FROM_DEVICE = 0x01;

    public static final int MSG_UPLOAD_FILE_TO_DEVICE = 0x02;

    public static final int MSG_TALK_MODE_OK = 0x03;

    public static final int MSG_TALK_LISTENING_GET = 0x04;

    public static final int MSG_WLAN_UPDATE_FILES = 0x05;

    public static final int MSG_UPLOAD_FILE_COMPLETE = 0x06;

    public static final int MSG_NET_UPDATE_THE_FILE = 0x07;

    public static final int MSG_NET_LOGIN_FTP = 0x08;

    public static final int MSG_UPLOAD_COMPLETED = 0x09;

    public static final int MSG_DELETE_FTP_FILE = 0x0a;

    public static final int MSG_DELETE_LOCAL_FILE = 0x0b;

    public static final int MSG_DOWNLOAD_FILE = 0x0c;

    public static final int MSG_DOWNLOAD_LOCAL_FILE = 0x0d;

    public static final int MSG_TOAST = 0x0e;

    public static final int MSG_DOWNLOAD_FILE_FROM_CALL = 0x0f;

    public static final int MSG_NET_TALK_LOGIN_FTP = 0x10;

    public static final int MSG_DEVICE_POWER = 0x11;

    public static final int MSG_NET_UPDATE_FILES = 0x12;

    public static final int MSG_CAMERA_VIDEO_START_REC = 0x13;

    public static final int MSG_CAMERA_VIDEO_STOP_REC = 0x14;

    public static final int MSG_STARTRECODER = 0x16;

    public static final int MSG_DOWNLOAD_ID3_COMPLETED = 0x15;

    public static final int MSG_FILE_PROGRESS = 0x16;

    public static final int MSG_FILE_FINISH = 0x17;

    public static final int MSG_HIDE_TEXT = 0x18;

    public static final int MSG_TOGGLE_ANIM = 0x19;

    public static final int MSG_TOGGLE_ANIM2 = 0x1a;

    public static final int MSG_TOGGLE_TOAST = 0x1b;

    public static final int MSG_TOGGLE_CHANGE_STATE = 0x1c;

    public static final int MSG_STOP_FRESH = 0x1d;

    public static final int MSG_DOWNLOAD_IMAGE_BIN = 0x1f;

    public static final int MSG_UNLOCK_TALK = 0x1e;

    /**
     * Result codes sent by CmdFactory commands, each OK paired with a FAILED. Their values
     * 0x01–0x0a repeat those of the MSG_ codes above, so a Handler given to these commands can
     * read what only as a command result.
     */
    public static final int MSG_CMD_CONNECT_OK = 0x01;
    public static final int MSG_CMD_CONNECT_FAILED = 0x02;
    public static final int MSG_CMD_LIST_OK = 0x03;
    public static final int MSG_CMD_LIST_FAILED = 0x04;
    public static final int MSG_CMD_CWD_OK = 0x05;
    public static final int MSG_CMD_CWD_FAILED = 0x06;
    public static final int MSG_CMD_DELE_OK = 0x07;
    public static final int MSG_CMD_DELE_FAILED = 0x08;
    public static final int MSG_CMD_RENAME_OK = 0x09;
    public static final int MSG_CMD_RENAME_FAILED = 0x0a;
    /**
     * From here the command codes continue at 0x2f–0x34, after the values 0x28–0x2e used by the
     * dialog ids and the transfer result codes.
     */
    public static final int MSG_CMD_FILE_OK = 0x2f;
    public static final int MSG_CMD_FILE_FAILED = 0x30;
    public static final int MSG_CMD_FILTER_TIME_LIST_OK = 0x31;
    public static final int MSG_CMD_FILTER_TIME_LIST_FAILED = 0x32;
    public static final int MSG_CMD_FILTER_EXT_LIST_OK = 0x33;
    public static final int MSG_CMD_FILTER_EXT_LIST_FAILED = 0x34;

    public static final int MSG_CMD_DOWNLOAD_SUCCESS = 0x2d;
    public static final int MSG_CMD_DOWNLOAD_FAILED = 0x2e;
    public static final int MSG_CMD_UPLOAD_SUCCESS = 0x2b;
    public static final int MSG_CMD_UPLOAD_FAILED = 0x2c;

    public static final int DIALOG_LOAD = 0x28;
    public static final int DIALOG_RENAME = 0x29;
    public static final int DIALOG_FTP_LOGIN = 0x2a;

    public static final int MENU_DEFAULT_GROUP = 0;
    public static final int MENU_OPTIONS_BASE = 0;
    public static final int MENU_OPTIONS_DOWNLOAD = 20;
    public static final int MENU_OPTIONS_RENAME = 21;

    public static final int MENU_OPTIONS_DELETE = 22;


    public static final int FILE_MANAGER_PORT = 4545;

    /**
     * Same values as JLFile.TYPE_FILE and JLFile.TYPE_DIRECTORY.
     */
    public static final int TYPE_FILE = 0x00;
    public static final int TYPE_DIRECTORY = 0x01;


    public static final String APP_DOWNLOAD_DEV_FILE_NAME = "micro_local_media.dir";
    public static final String URL = "http://ftp.server.example:8080/R1/";

    public static final String FTP_HOST = "ftp.server.example";
    /**
     * 0x15 is 21, the standard FTP control port.
     */
    public static final int FTP_PORT = 0x15;

    /**
     * Built once, when this interface's constants are first initialized, from the external storage
     * root at that moment.
     */
    public static final String APP_DOWNLOAD_PATH_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/BoxDownload";
    public static final String APP_MEDIA_PATH_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/BoxMedia";


    /**
     * Directory names without the storage root, with leading and trailing slashes so they can sit
     * between a root path and a file name.
     */
    public static final String DIR_DOWNLOAD = "/BoxDownload/";
    public static final String DIR_MEDIA = "/BoxMedia/";
    public static final String DIR_GC_DOWNLOAD = "/A1GroupChat/";



    /**
     * FtpImpl sizes its fixed thread pool with this, so at most five commands run at once.
     */
    public static final int MAX_THREAD_NUMBER = 5;
    public static final int MAX_DAMEON_TIME_WAIT = 3000;





}
