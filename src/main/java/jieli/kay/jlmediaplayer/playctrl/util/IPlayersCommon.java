/*
 * Holds the shared constants of the playback protocol: UDP discovery and TCP ports, the text
 * commands exchanged with the device, and the integer codes carried in Message.what. The thread
 * classes implement this interface to use these names without qualification, since interface
 * fields are implicitly public static final.
 */
package jieli.kay.jlmediaplayer.playctrl.util;

public interface IPlayersCommon {


    int NETWORK_TYPE_WIFI = 0;
    int NETWORK_TYPE_PHONE = 1;
    int NETWORK_TYPE_OTHER = 2;

    /**
     * The broadcast address can be overridden with the wifibox.broadcast system property, read
     * once when the interface is initialised; otherwise it is the limited broadcast address.
     */
    String DISCOVER_IP = System.getProperty("wifibox.broadcast", "255.255.255.255");
    int DISCOVER_PORT = 1990;
    String DISCOVER_SEARCH = "MSSDP:SEARCH";

    int CONTROL_PORT = 1900;
    int CMD_PORT = 1234;
    String DISCOVER_CMD_PORT = "MSSDP:CMD PORT:";
    String DISCOVER_ACTIVE_DEVICE = ",ACTION:ACTIVE\0";
    String DISCOVER_DATA_PORT = ",ATTR_DATA PORT:";
    String DISCOVER_ACK_DEVICE = ",ACTION:REPLY\0";
    String CMD_PAUSE = "ACTION:PAUSE\0";
    String CMD_STOP = "ACTION:STOP\0";
    String CMD_PLAY = "ACTION:PLAY\0";
    /**
     * Prefixes ending in a colon are followed by a value, as SyncThread appends a random number to
     * CMD_SYNC.
     */
    String CMD_SYNC = "CLK SYNC:";
    String CMD_FILESIZE = "FILESIZE:";
    String CMD_FILENAME = "FILENAME:";
    String CMD_CREATE_FILE_ERROR = "ACTION:CREATE_FILE_ERR";
    String CMD_WRITE_FILE_ERROR = "ACTION:WRITE_FILE_ERR";
    String CMD_FILE_CREATE = "ACTION:FILE_OK";
    String CMD_START_CACHE = "ACTION:START CACHE:";
    String CMD_CACHE_NOT_ENOUGH = "cache-not-enough";
    String CMD_SLOW = "slow ";
    String CMD_CACHE_OK = "ACTION:CACHE_OK";
    String CMD_START_OK = "ACTION:START_OK";
    String CMD_AUDIO_PROGRESS_SEEK = "ACTION:SEEK:";
    String CMD_RESTART = "ACTION:RESTART";
    String CMD_GET_PLAYER_VOL = "ACTION:SYS_GET\0";
    String CMD_SET_PLAYER_VOL = "ACTION:SYS_SET VOL:";
    /**
     * The trailing \0 is sent as a NUL byte by getBytes in HeartBeatThread; CMD_RCV_KEEP_ALIVE is
     * the same text without it.
     */
    String CMD_KEEP_ALIVE = "ACTION:HEART\0";
    String CMD_RCV_KEEP_ALIVE = "ACTION:HEART";
    String CMD_RECEIVE_NEXT = "ACTION:NEXT";
    String CMD_RECEIVE_PRE = "ACTION:PRE";
    String CMD_RECEIVE_PP = "ACTION:PP";
    String CMD_NOT_HAVE_DEV = "ACTION:NOT_HAVE_DEV";

    /**
     * These MSG_ codes (15 and 20 to 22) share the int range with the ACTION_ codes below but
     * match none of them.
     */
    int MSG_CREATE_FILE_ERR = 20;
    int MSG_WRITE_FILE_ERR = 21;
    int MSG_NOT_HAVE_DEV = 22;
    int MSG_FILE_FINISH = 15;

    enum PlayStatus {
        /**
         * 空闲
         */
        Idle,
        /**
         * 播放中
         */
        Playing,
        /**
         * 暂停
         */
        Paused,
        /**
         * 退出
         */
        Stoped
    }

    int DATA_PORT = 5678;

    /**
     * The leading and trailing spaces are part of each mode value, so concatenating one between
     * other fields keeps them separated.
     */
    String MODE_ONLYPLAY = " ONLYPLAY ";
    String MODE_PLAYSAVE = " PLAYSAVE ";
    String MODE_ONLYSAVE = " ONLYSAVE ";


    int ACTION_START_CACHE = 0;
    int ACTION_START_OK = 1;
    int ACTION_CACHE_OK = 2;
    int ACTION_NEW_DATA_SOCKET = 3;
    int ACTION_PAUSE = 4;
    int ACTION_STOP = 5;
    /**
     * Used as Message.what by HeartBeatThread for a missed heartbeat, a failed write and an
     * interrupted wait alike.
     */
    int ACTION_HEART_BEAT_TIME_OUT = 6;
    int ACTION_PLAY_COMPLETE = 7;
    int ACTION_TIME_POSITION = 8;
    int ACTION_SEEK_POSITION = 9;
    int ACTION_RESTART = 10;
    int ACTION_FOUND_PLAY_DEVICE = 11;
    int ACTION_PLAYER_AUDIO_INFO_CHANGED = 12;
    int ACTION_SOCKET_IS_CLOSED = 13;
    int ACTION_FILE_PROGRESS = 14;
    int ACTION_RECEIVE_PREV = 17;
    int ACTION_RECEIVE_NEXT = 18;
    int ACTION_RECEIVE_PP = 19;

}
