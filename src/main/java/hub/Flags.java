/*
 * Constants only: integer message ids for state updates, 16-bit command codes, byte codes for
 * device status and music settings, map keys, and the mode name strings that PlayModeInfo looks
 * for inside app names.
 */
package hub;

public class Flags {
    
    /**
     * Message ids lie between 0x3016 and 0x3041 but are not declared in numeric order. A new id
     * needs a value that is not already used here.
     */
    public static final int MESSAGE_DEVICE_STORAGE_MEDIA_CHANGED = 0x3016;
    
    public static final int MESSAGE_UPDATE_PLAYING_FILE_INFO = 0x3019;
    
    public static final int MESSAGE_DEVICE_MODE_STATUS_UPDATE = 0x3018;
    
    public static final int MESSAGE_DEVICE_RTC_INFO_UPDATE = 0x3020;

    public static final int MESSAGE_DEVICE_MODE_LIST_UPDATE = 0x3022;

    public static final int MESSAGE_DEVICE_STORAGE_MEDIA_NOT_READY = 0x3021;
    
    public static final int MESSAGE_RADIO_STATION = 0x3035;
    
    public static final int MESSAGE_DEVICE_NET_AP_SP = 0x3036;
    
    public static final int MESSAGE_DEVICE_NET_PLAY_MODE = 0x3037;
    
    public static final int MESSAGE_DEVICE_MEDIA_INFO_UPDATE = 0x3038;
    
    /**
     * Progress updates have separate ids for video and music.
     */
    public static final int MESSAGE_DEVICE_VIDEO_PROGRESS_UPDATE = 0x3040;
    
    public static final int MESSAGE_DEVICE_MUSIC_PROGRESS_UPDATE = 0x3041;
    
    /**
     * There are two screen indexes. MediaProgressInfo likewise keeps a duration and a progress
     * value for a screen 0 and a screen 1.
     */
    public static final int MEDIA_SCREEN_0 = 0;
    
    public static final int MEDIA_SCREEN_1 = 1;
    
    public static final int PLAY_VIDEO = 0;
    
    public static final int PLAY_MUSIC = 1;
    
    /**
     * Utils.getPathFromPathinfo reads this key to get each path segment's name.
     */
    public static final String STR_FILE_PATH_NAME = "_name";
    
    public static final String STR_RADIO_STATION_SELECTED = "station_selected";
    
    public static final String STR_RADIO_STATION_FREQUENCY = "station_frequency";
    
    public static final String STR_RADIO_STATION_INDEX = "station_index";
    
    public static final short SOCKET_SOURCE_DATA = 0x7777;
    
    /**
     * CONTROL_FLAG_NET_DEFAULT and CONTROL_FLAG_NET_VIDEO are bytes. The other CONTROL_FLAG
     * constants are 16-bit shorts.
     */
    public static final byte CONTROL_FLAG_NET_DEFAULT = 0x00000000;
	
	public static final byte CONTROL_FLAG_NET_VIDEO = 0x00000007;
    
    /**
     * Every command code here is below 0x8000, so it fits in a positive short without a cast.
     */
    public static final short CONTROL_FLAG_VOL_DEC = 0x562D;
    
    public static final short CONTROL_FLAG_VOL_INC = 0x562B;
    
    public static final short CONTROL_FLAG_SWITCH_MEDIA = 0x436d;
    
    public static final short CONTROL_FLAG_SWITCH_AUDIO = 0x4343;
    
    public static final short CONTROL_FLIE_MUSIC_DELETE = 0x4445;
    
    public static final short CONTROL_FLAG_NETWORK_AP_SP_CHANGE = 0x4153;
    
    public static final short CONTROL_FLAG_NETWORK_SUBMODE_NET_VIDEO = 0x4643;
	
	/**
	 * Has the same value as CONTROL_FLAG_FM_DF. A switch cannot list both as case labels, and the
	 * two cannot be told apart by value.
	 */
	public static final short CONTROL_FLAG_NETWORK_RESET_DEFAULT_SETTING = 0x4446;
    
    public static final short CONTROL_FLAG_FM_AD = 0x4144;
    
    public static final short CONTROL_FLAG_FM_AU = 0x4155;
    
    public static final short CONTROL_FLAG_FM_SS = 0x464D;
    
    public static final short CONTROL_FLAG_FM_LF = 0x4C46;
    
    public static final short CONTROL_FLAG_FM_DF = 0x4446;
    
    public static final short CONTROL_FLAG_FM_SC = 0x5343;
    
    public static final short CONTROL_FLAG_FM_NF = 0x4E46;
    
    public static final short CONTROL_FLAG_FM_SF = 0x5346;
    
    public static final short CONTROL_FLAG_RECORD_RECORD = 0x5245;
    
    public static final short CONTROL_FLAG_PHONE_READY = 0x4D55;
    
    public static final short CONTROL_FLAG_MODESTATUS = 0x4D53;
    
    public static final short CONTROL_FLAG_MODE = 0x4D44;
    
    public static final short CONTROL_FLAG_GET_MODE = 0x4D49;
    
    public static final short CONTROL_FLAG_STOP = 0x4F4B;
    
    public static final short CONTROL_FLAG_PLAYPAUSE = 0x5050;
    
    public static final short CONTROL_FLAG_RECORD_PLAY = 0x5052;
    
    public static final short CONTROL_FLAG_DEVICE_SEEK = 0x5053;
    
    /**
     * Has the same value as CONTROL_FLAG_NEXT, so the same limit applies.
     */
    public static final short CONTROL_FLAG_RECORD_SAVE = 0x4E2B;
    
    public static final short CONTROL_FLAG_PREV = 0x502D;
    
    public static final short CONTROL_FLAG_NEXT = 0x4E2B;
    
    public static final short CONTROL_FLAG_CYCLE = 0x4359;
    
    public static final short CONTROL_FLAG_EQ = 0x4551;
    
    /**
     * Setting codes are small consecutive bytes starting at 0: storage 0 to 1, EQ 0 to 5, cycle 0
     * to 4.
     */
    public static final byte DEVICE_MUSIC_USB_MODE = 0x00;
    
    public static final byte DEVICE_MUSIC_SD_MODE = 0x01;
    
    public static final byte DEVICE_MUSIC_EQ_MODE_NORMAL = 0x00;
    
    public static final byte DEVICE_MUSIC_EQ_MODE_ROCK = 0x01;
    
    public static final byte DEVICE_MUSIC_EQ_MODE_POP = 0x02;
    
    public static final byte DEVICE_MUSIC_EQ_MODE_CLASSIC = 0x03;
    
    public static final byte DEVICE_MUSIC_EQ_MODE_JAZZ = 0x04;
    
    public static final byte DEVICE_MUSIC_EQ_MODE_COUNTRY = 0x05;
    
    public static final byte DEVICE_MUSIC_CYCLE_MODE_REPEAT_ALL = 0x00;
    
    public static final byte DEVICE_MUSIC_CYCLE_MODE_REPEAT_FOLDER = 0x01;
    
    public static final byte DEVICE_MUSIC_CYCLE_MODE_REPEAT_ONE = 0x02;
    
    public static final byte DEVICE_MUSIC_CYCLE_MODE_RANDOM = 0x03;

    public static final byte DEVICE_MUSIC_CYCLE_MODE_REPEAT_JUSTONE = 0x04;
    
    public static final short CONTROL_FLAG_CHANGE_USB_SD = 0x4E44;
    
    /**
     * DEVICE_STAUS_NO_DEAL is -1, the same value DevicePlayInfo.mStatus starts with, so a status
     * that was never set reads as this constant. Codes 13, 15, 16 and 18 have no constant here.
     */
    public static final byte DEVICE_STAUS_NO_DEAL = -1;
    
    public static final byte DEVICE_STAUS_NONE = 0;

    public static final byte DEVICE_STAUS_STOP = 1;

    public static final byte DEVICE_STAUS_PLAY = 2;
    
    public static final byte DEVICE_STAUS_PAUSE = 3;
    
    public static final byte DEVICE_STAUS_SETTING = 4;
    
    public static final byte DEVICE_STAUS_FM_SEARCHING = 5;
    
    public static final byte DEVICE_STAUS_CHANGE_DEVICE = 6;
    
    public static final byte DEVICE_STAUS_RECORD_PREPARE = 7;
    
    public static final byte DEVICE_STAUS_RECORD_SAVE = 8;
    
    public static final byte DEVICE_STAUS_RECORD_FM = 9;
    
    public static final byte DEVICE_STAUS_RECORD_AUX = 10;
    
    public static final byte DEVICE_STAUS_RECORD_MIC = 11;
    
    public static final byte DEVICE_STAUS_RTC_ALARMING = 12;
    
    public static final byte DEVICE_STAUS_MUS_DEL_OK = 14;
    
    public static final byte DEVICE_STAUS_VIDEO_CACHE = 17;
    
    public static final byte DEVICE_STAUS_READY = 19;

    /**
     * PlayModeInfo tests these strings as substrings of an app name in its own fixed order, not in
     * this declaration order, and the first match wins. A new name that contains an existing one,
     * or is contained in one, can change the mode name some apps map to.
     */
    public static final String STR_DEVICE_MODE_MAIN = "main";
    
    public static final String STR_DEVICE_MODE_NETWORK = "network";
    
    public static final String STR_DEVICE_MODE_MUSIC = "music";
    
    public static final String STR_DEVICE_MODE_RECORD = "record";
    
    public static final String STR_DEVICE_MODE_RADIO = "radio";
    
    public static final String STR_DEVICE_MODE_UDISK = "udisk";
    
    public static final String STR_DEVICE_MODE_LINE_IN = "linein";
    
    public static final String STR_DEVICE_MODE_BLUETOOTH = "bt_case";
    
    public static final String STR_DEVICE_MODE_TALKBACK = "talkback";
    
    public static final String STR_DEVICE_MODE_AUDIO = "audio";
    
    public static final String STR_DEVICE_MODE_RTC = "rtc";

    
}
