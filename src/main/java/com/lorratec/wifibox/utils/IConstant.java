/*
 * Collects application-wide names as two kinds of constants: intent action strings, and integer
 * codes grouped into command, message, error, play-mode and firmware-upgrade result sets. Nothing
 * here runs; classes implement or reference the interface and compare incoming action strings or
 * codes against these values. Numeric groups overlap, for example 9 and 11 appear both as radio
 * commands and as MSG codes, so a number is only meaningful inside the group it is read for.
 */
package com.lorratec.wifibox.utils;

public interface IConstant {

	// 下载与上传
	static final String ACTION_CMD_UPLOAD_SUCCESS = "com.jieli.wifibox.CMD_UPLOAD_SUCCESS";
	static final String ACTION_CMD_NET_TAKE_FILES = "com.jieli.wifibox.CMD_NET_TAKE_FILES";
	static final String ACTION_CMD_DOWNLOAD_SUCCESS = "com.jieli.wifibox.CMD_DOWNLOAD_SUCCESS";
	static final String ACTION_NET_TALK_FILES = "com.jieli.wifibox.NET_TALK_FILES";
	static final String ACTION_NET_TALK_ONE_FILE = "com.jieli.wifibox.NET_TALK_ONE_FILE";
	static final String ACTION_NET_TAKE_ONE_FILE_PIC = "com.jieli.wifibox.NET_TAKE_ONE_FILE_PIC";
	static final String ACTION_DEVICE_UPDATE_ONE_FILE = "com.jieli.wifibox.DEVICE_FTP_FILE";
	static final String ACTION_DEVICE_UPDATE_FILES = "com.jieli.wifiboxDEVICE_TALK";

	/**
	 * Local failures use negative codes -1 to -6, while the codes below are 0, 0x0C (12), 0x10
	 * (16) and 0x12 (18), so the two sets never overlap.
	 */
	static final int ERR_INFO_PACKETS = -1;
	static final int ERR_INFO_SEND_DATA = -2;
	static final int ERR_INFO_USER_NOT_FOUND = -3;
	static final int ERR_INFO_DEV_NOT_EXIST = -4;
	static final int ERR_INFO_LOGIN = -5;
	static final int ERR_INFO_OPEN_WIFI = -6;

	static final int ERR_INFO_CMD_BUF = 0;
	static final int ERR_INFO_DEV_CONNECTED = 0x0C;
	static final int ERR_INFO_DATA_FORMAT = 0x10;
	static final int ERR_INFO_SERVER_MSG = 0x12;

	// 错误通知
	static final int WAN_ERR_INFO_ERROR_TYPE = 0x16;
	static final int WAN_ERR_INFO_DEV_NOT_EXIST = 0x17;
	static final int WAN_ERR_INFO_LOGIN_NAME = 0x18; // 登录错误

	static final String ACTION_CONN_FILED = "com.jieli.wifibox.CONN_FILED";

	static final String KEY_UPG_ANSWER = "upg_answer";
	static final String KEY_UPG_RESULT = "upg_result";

	static final String NET_RADIO_OPERATION = "net_radio_operation";

	static final String FLAG_LOCAL_MUSIC = "local_music";
	static final String FLAG_FAV_MUSIC = "fav_music";
	static final String FLAG_HISTORY_MUSIC = "history_music";

	static final String ACTION_SETTING_UPGRADPOPVIEW = "com.jieli.wifibox.SETTING_UPGRADPOPVIEW";
	static final String ACTION_BACK_FRESH_LIST = "com.jieli.wifibox.BACK_FRESH_LIST";
	static final String ACTION_BACK_DEVICES = "com.jieli.wifibox.BACK_DEVICES";

	// android 相关
	static final String ACTION_APP_MAIN_FRAGMENT = "android.intent.action.MAINFRAGMENT";
	/**
	 * Equals the platform's Intent.ACTION_MAIN string, so any filter on the standard main entry
	 * action also matches this value.
	 */
	static final String ACTION_APP_MAIN = "android.intent.action.MAIN";

	// 摄像头
	static final String ACTION_CAMERA_IMAGE_ERROR = "com.jieli.wifiboxIMAGE_ERROR";
	static final String ACTION_CAMERA_VIDEO_STOP = "com.jieli.wifiboxVIDEO_STOP";
	static final String ACTION_CAMERA_VIDEO_START = "com.jieli.wifiboxVIDEO_START ";
	static final String ACTION_CAMERA_VIDEO_ERROR = "com.jieli.wifiboxVIDEO_ERROR";

	static final String ACTION_OUT_LOGIN = "com.jieli.wifibox.OUT_LOGIN";
	static final String ACTION_LOGIN = "com.jieli.wifibox.LOGIN";
	static final String ACTION_REGISTER = "com.jieli.wifibox.REGISTER";

	static final String ACTION_HIDE_TIPS = "com.jieli.wifibox.HIDE_TIPS";
	static final String ACTION_HIDE_TITLE = "com.jieli.wifibox.HIDE_TITLE";
	static final String ACTION_HIDE_TITLE1 = "com.jieli.wifibox.HIDE_TITLE1";
	static final String ACTION_HIDE_TITLE2 = "com.jieli.wifibox.HIDE_TITLE2";
	static final String ACTION_HIDE_MUSIC_TITLE = "com.jieli.wifibox.HIDE_MUSIC_TITLE";
	static final String ACTION_HIDE_RIGHT_BAR = "com.jieli.wifibox.HIDE_RIGHT_BAR";
	static final String ACTION_HIDE_LIGHTS = "com.jieli.wifibox.HIDE_LIGHTS";
	static final String ACTION_FINISH_FRAGMENT = "com.jieli.wifibox.FINISH_FRAGMENT";

	static final String ACTION_RELOAD_CAMERA = "com.jieli.wifibox.RELOAD_CAMERA";
	static final String ACTION_CLEAR_POPU = "com.jieli.wifibox.CLEAR_POPU";
	static final String ACTION_SHOW_TIPS = "com.jieli.wifibox.SHOW_TIPS";
	static final String ACTION_SMARTHOME_CONNECT = "com.jieli.wifibox.CONNECT";
	static final String ACTION_SMARTHOME_CONNECT_ERROR = "com.jieli.wifibox.CONNECT_ERROR";
	static final String ACTION_SMARTHOME_WLAN_CONNECT_ERROR = "com.jieli.wifibox.WLAN_CONNECT_ERROR";
	static final String ACTION_SMARTHOME_AVICTIVATION = "com.jieli.wifibox.ACTIVITION";
	static final String ACTION_SMARTHOME_SEARCH_NEW_DEVICE = "com.jieli.wifibox.SEARCH_NEW_DEVICE";
	static final String ACTION_SMARTHOME_DEL_DEVLSIT = "com.jieli.wifibox.DEL_DEVLIST";
	static final String ACTION_SMARTHOME_STOP_SCAN_DEV = "com.jieli.wifibox.STOP_SCAN_DEVICE";
	static final String ACTION_NEW_DEVICE = "com.jieli.wifibox.NEW_DEVICE";
	static final String ACTION_BACK_TALK = "com.jieli.wifibox.BACK_TALK";
	static final String ACTION_AP_TALK = "com.jieli.wifibox.AP_TALK";
	static final String ACTION_WLAN_TALK = "com.jieli.wifibox.WLAN_TALK";
	static final String ACTION_TOTALKBACKVIEW = "com.jieli.wifibox.TOTALKBACKVIEW";
	static final String ACTION_FRESH_1 = "com.jieli.wifibox.FRESH_1";
	static final String ACTION_FRESH_0 = "com.jieli.wifibox.FRESH_0";

	static final String ACTION_LOGOUT_FTP = "com.jieli.wifibox.LOGOUT_FTP";
	static final String ACTION_WIFIBOX = "com.jieli.wifibox";
	static final String ACTION_MEDIA_OPT_FILES = "com.jieli.wifibox.MEDIA_OPT_FILES";
	static final String ACTION_MEDIA_LIST_DIR = "com.jieli.wifibox.MEDIA_LIST_DIR";
	static final String ACTION_DEVICE_SETTING = "com.jieli.wifiboxDEVICE_SETTING";

	// android 系统网络连接状态监听
	static final String ACTION_SMARRTHOME_NET_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	static final String ACTION_ESSAY = "com.jieli.wifibox.ESSAY";
	static final String ACTION_MUSIC = "com.jieli.wifibox.MUSIC";
	static final String ACTION_GET_STORY = "com.jieli.wifibox.GET_STORY";
	static final String ACTION_STORY = "com.jieli.wifibox.STORY";
	static final String ACTION_TRUN_YELLOW = "com.jieli.wifibox.TRUN_YELLOW";
	static final String ACTION_RETURN_RED = "com.jieli.wifibox.RETURN_RED";

	static final String ACTION_CHANGE_TIPS = "com.jieli.wifibox.CHANGE_TIPS";

	static final String ACTION_DIRECT_CONNECT = "com.jieli.wifibox.DIRECT_CONNECT";
	static final String ACTION_STOP_AUTOACTIVE = "com.jieli.wifibox.STOP_AUTOACTIVE";
	static final String ACTION_WIFI_CONNECT = "com.jieli.wifibox.WIFI_CONNECT";

	static final String ACTION_DIRECT_LOGIN = "com.jieli.wifibox.DIRECT_LOGIN";
	static final String ACTION_PHOTONATIVEMANAGER_DISCONN = "com.jieli.wifibox.photo_navitemanager_disconn";
	static final String ACTION_POP_FINDDEVICES = "com.jieli.wifibox.pop.finddevices";
	static final String ACTION_POP_STOPFINDDEVICES = "com.jieli.wifibox.pop.stopfinddevices";
	static final String ACTION_STOP_PHOTO = "com.jieli.wifibox.stop_take_photo";

	static final String ACTION_LOGING = "com.jieli.wifibox.LOGING";
	static final String ACTION_LOGIN_ERROR = "com.jieli.wifibox.LOGIN_ERROR";
	static final String ACTION_SSID_CHANGE = "com.jieli.wifibox.SSID_CHANGE";
	static final String ACTION_MORE_MUSIC = "com.jieli.wifibox.MORE_MUSIC";
	static final String ACTION_CHILD = "com.jieli.wifibox.CHILD";
	static final String ACTION_SHOW_HEAD = "com.jieli.wifibox.SHOW_HEAD";

	static final String ACTION_SHOW_MSG_COUNT = "com.jieli.wifibox.SHOW_MSG_COUNT";

	static final String ACTION_SHOW_WELCOME = "com.jieli.wifibox.show_welcome";

	static final String ACTION_SETTINGS_BACK_OFF = "com.jieli.wifibox.SETTINGS_BACK_OFF";

	static final String ACTION_WIFI_BACK_OFF = "com.jieli.wifibox.WIFI_BACK_OFF";
	static final String ACTION_PROGRESS_BACK_OFF = "com.jieli.wifibox.PROGRESS_BACK_OFF";
	static final String ACTION_PROGRESS_VIEW = "com.jieli.wifibox.PROGRESS_VIEW";

	static final String ACTION_OPRATION_BOTTOM_HIDE = "com.jieli.wifibox.HIDE_BOTTOM";
	static final String ACTION_OPRATION_BOTTOM_SHOW = "com.jieli.wifibox.SHOW_BOTTOM";

	// 多设备播放命令
	static final int MD_CMD_PLAY = 0;
	static final int MD_CMD_PLAY_PAUSE = 1;
	static final int MD_CMD_STOP = 2;
	static final int MD_CMD_NEXT = 3;
	static final int MD_CMD_PREV = 4;
	static final int MD_CMD_SEEK = 5;
	static final int MD_CMD_SEARCH = 6;
	static final int MD_CMD_PLAY_MODE = 7;
	static final int MD_CMD_DESTROY_SOCKETS = 8;
	static final int MD_CMD_GET_STATUS = 9;
	static final int MD_CMD_ADD_FAV = 10;
	static final String MD_CMD = "multidevice_command";

	static final String ACTION_FRESH_UI = "com.jieli.wifibox.FRESH_UI";

	/**
	 * ACTION_FRESH_UI, ACTION_FRESH_UI1 and ACTION_FRESH_UI2 hold identical text, so a receiver
	 * registered for one matches all three and cannot tell which name the sender used.
	 */
	static final String ACTION_FRESH_UI1 = "com.jieli.wifibox.FRESH_UI";
	static final String ACTION_FRESH_UI2 = "com.jieli.wifibox.FRESH_UI";

	static final String ACTION_FRESH_LIST_VIEW = "com.jieli.wifibox.FRESH_LIST_VIEW";

	static final String ACTION_PLAYING = "com.jieli.wifibox.PLAYING";
	static final String ACTION_PLAYING1 = "com.jieli.wifibox.PLAYING1";
	static final String ACTION_PLAYING2 = "com.jieli.wifibox.PLAYING2";
	static final String ACTION_BREAK = "com.jieli.wifibox.BREAK";
	static final String ACTION_AP_NEXT = "com.jieli.wifibox.AP_NEXT";

	static final String ACTION_RECONN = "com.jieli.wifibox.RECONN";
	static final String ACTION_RECONN_RESET = "com.jieli.wifibox.RECONN_RESET";
	static final String ACTION_NET_ACTIVEN = "com.jieli.wifibox.NET_ACTIVEN";
	static final String ACTION_ACTIVE_SUCCE = "com.jieli.wifibox.ACTIVE_SUCCE";
	static final String ACTION_ACTIVEFAILED = "com.jieli.wifibox.active_failed";
	static final String ACTION_NET_ACTIVE_SUCCESS = "com.jieli.wifibox.NET_ACTIVE_SUCCESS";

	static final String ACTION_TO_CARAMER = "com.jieli.wifibox.TO_CARAMER";

	static final String ACTION_UPG_FIRMWARE_REQUSET = "com.jieli.wifibox.UPDATE_FIRMWARE_REQUEST";
	static final String ACTION_UPG_FIRMWARE_ANSWER = "com.jieli.wifibox.FIRMWARE_TRANSFER_ANSWER";
	static final String ACTION_UPG_FIRMWARE_RESULT = "com.jieli.wifibox.FIRMWARE_TRANSFER_RESULT";

	static final int LOGIN_FRAGMENT = 0;

	/**
	 * 0x00FE is 254, a positive value outside the negative command range that follows.
	 */
	static final int CMD_WIFI_SPEAKER = 0x00FE;

	/**
	 * The negative command codes from here down to CMD_GET_DIR are pairwise distinct and lie
	 * between -32767 and -32681, inside the signed 16-bit range, so a cast to short leaves each
	 * unchanged and a switch over them has no duplicate labels.
	 */
	static final int CMD_TALKBACK_MODE_READY = -32761; // 进入对讲模式
	static final int CMD_NETWORK_MODE_READY = -32753; // 进入网络电台模式
	static final int CMD_NETWORK_MODE_VIDEO_READY = -32736;
	static final int CMD_PHONE_TALKBACK_TALK = -32765; // 对讲录音
	static final int CMD_PHONE_TALKBACK_PLAY = -32764; // 对讲播放

	static final int CMD_CAMERA_MODE_READY = -32759;
	static final int CMD_NET_LOGIN_INFO = -32763;
	static final int CMD_LINEIN_MODE_READY = -32755; // 进入AUX模式

	static final int CMD_TALK_AND_VIDEO_PORTS = -32762; // 对讲模式或视频模式真实端口
	static final int CMD_AUDIO_MODE_READY = -32752;
	static final int CMD_RTC_MODE_READY = -32758; // 进入RTC模式
	static final int CMD_MUSIC_MODE_READY = -32757; // 进入歌曲或故事等播放模式
	static final int CMD_UDISK_MODE_READY = -32754; // 进入U盘模式

	static final int CMD_RADIO_MODE_READY = -32756; // 进入收音机模式
	static final int CMD_VIDEO_MODE_READY = -32760;
	static final int CMD_DEVICE_TALKBACK_PLAY = -32766;
	static final int CMD_CAMERA_IMAGE_ERROR = -32733;

	static final int CMD_CAMERA_VIDEO_STOP = -32731;

	/**
	 * The camera codes form one consecutive run from -32734 (CMD_CAMERA_IMGAE) to -32730
	 * (CMD_CAMERA_VIDEO_ERROR), with CMD_PHONE_MEDIA_AUDIO_PORTS at -32735 directly below.
	 */
	static final int CMD_CAMERA_IMGAE = -32734;
	static final int CMD_CAMERA_VIDEO_ERROR = -32730;
	static final int CMD_CAMERA_VIDEO_START = -32732;

	static final int CMD_MUSIC_MODE_TYPE = -32717; // 歌曲类型
	static final int CMD_PHONE_MEDIA_AUDIO_PORTS = -32735;
	/**
	 * -32767 is the lowest value in the set, one above Short.MIN_VALUE.
	 */
	static final int CMD_DEVICE_REQUEST_UPDATE_FILE = -32767; // 设备请求更新文件

	/**
	 * These four codes run 0x35 to 0x38 (53 to 56); the MSG_USER_*_START values further down run
	 * 59 to 62 in the same order, photo first and quiz last.
	 */
	static final int CMD_USER_PHOTO_START = 0x35; // 摄像
	static final int CMD_USER_SHOWME_START = 0x36;
	static final int CMD_USER_MAZE_START = 0x37; // 迷宫
	static final int CMD_USER_QUIZ_START = 0x38; // 问答
	static final int CMD_ERR_GET_FTP_INFO = -32686;

	/**
	 * FTP and bind codes pair up: the requests are -32688 and -32687, and each error code sits two
	 * above its request, at -32686 and -32685.
	 */
	static final int CMD_ERR_GET_BIND_INFO = -32685;
	static final int CMD_APP_SEND_PHE_INFO = -32684;
	/**
	 * For ID3, OK (-32682) sits one above the request (-32683) and error (-32681) two above. The
	 * file, delete and directory triples put error one above the request and OK two above, so the
	 * offsets cannot be shared.
	 */
	static final int CMD_APP_GET_ID3_ERR = -32681;
	static final int CMD_APP_GET_ID3_OK = -32682;
	static final int CMD_APP_GET_ID3_INFO = -32683;
	static final int CMD_APP_GET_FTP_INFO = -32688;
	static final int CMD_APP_GET_BIND_INFO = -32687;
	static final int CMD_APP_GET_FILE_OK = -32697;
	static final int CMD_APP_GET_FILE_ERR = -32698;
	/**
	 * Getting a file uses request -32699, error -32698 and OK -32697; sending uses -32696, -32695
	 * and -32694. The media codes continue downward from -32700 to -32704.
	 */
	static final int CMD_APP_GET_FILE = -32699;
	static final int CMD_APP_SEND_FILE_OK = -32694;
	static final int CMD_APP_SEND_FILE_ERR = -32695;
	static final int CMD_APP_SEND_FILE = -32696;
	static final int CMD_DEV_MEDIA_PLAY = -32700;
	static final int CMD_DEV_MEDIA_INSERT = -32701;
	static final int CMD_DEV_MEDIA_DEL_OK = -32702;
	static final int CMD_DEV_MEDIA_DEL_ERR = -32703;
	static final int CMD_DEV_MEDIA_DEL = -32704;
	static final int CMD_GET_DIR_ERR = -32719;
	static final int CMD_GET_DIR_OK = -32718;
	/**
	 * Directory listing uses request -32720, error -32719 and OK -32718, the same offset pattern
	 * as the file triples.
	 */
	static final int CMD_GET_DIR = -32720;

	/**
	 * 9 and 11 also equal MSG_UPDATE_FIRMWARE and MSG_NET_LOGIN_INFO, so the group must be known
	 * before a value is matched.
	 */
	static final int CMD_NET_RADIO_PLAY = 9;
	static final int CMD_NET_RADIO_STOP = 11;

	static final int DEV_CMD = 0x34;

	/**
	 * Written in decimal, while the codes around them use hex; 50 and 51 are 0x32 and 0x33.
	 */
	static final int CMD_DEVICE_POWER_ENERGY = 50; // 电池电量
	static final int CMD_DEVICE_POWER_OFF = 51;

	/**
	 * MSG values are pairwise distinct and cover 0 to 62 except 52. Decimal and hex are mixed,
	 * e.g. MSG_APP_SETTING_VIEW 0X35 is 53 while MSG_CHECKVERSION is 58. A new code has to be
	 * checked against both notations to keep the values unique.
	 */
	static final int MSG_ACTIVE_DEVICE = 1;
	static final int MSG_SEARCH_DEVICE = 0;
	static final int MSG_REMOVE_DEVICES = 2;
	static final int MSG_GET_DEVICES_AFTER_LOGIN = 3;
	static final int MSG_CHANGE_KEY = 4;

	static final int MSG_DISCONNECT_DEVICE = 5;
	static final int MSG_CONNECT_DEVICE = 6;
	static final int MSG_REGISTER = 7;
	static final int MSG_SEND_BUF = 8;
	static final int MSG_UPDATE_FIRMWARE = 9;
	static final int MSG_LOGIN = 10;
	static final int MSG_NET_LOGIN_INFO = 11;
	static final int MSG_TALKBACK_PORTS = 12;
	static final int MSG_FTP_CONNECT = 13;
	static final int MSG_LOGINOUT = 14;
	static final int MSG_TALKBACK_UPLOAD_SUCCESS = 15;
	static final int MSG_PHONE_AUDIO_PORTS = 16;
	static final int MSG_DEVICE_POWER_ENERGY = 17;
	static final int MSG_CAMERA_IMGAE = 18;

	static final int MSG_CAMERA_VIDEO_START = 19;
	static final int MSG_CAMERA_VIDEO_STOP = 20;

	static final int MSG_DEV_MEDIA_PLAY = 22;
	static final int MSG_DEV_MEDIA_OPT = 23;

	static final int MSG_DEV_MEDIA_DEL_OK = 24; // 删除多媒体文件成功信息
	static final int MSG_DEV_MEDIA_DEL_ERR = 25; // 删除多媒体文件失败信息
	static final int MSG_DEV_MEDIA_INSERT = 26;

	static final int MSG_DEV_MEDIA_DEL = 27;

	static final int MSG_DEV_MEDIA_PULL = 28;

	static final int MSG_APP_PUSH_FILE = 29;

	static final int MSG_DOWNLOAD_SERVER_DATA = 30;

	static final int MSG_DELETE_SERVER_DATA = 31;

	static final int MSG_UPDATE_SERVER_DATA = 32;
	/**
	 * 21 fills the gap between MSG_CAMERA_VIDEO_STOP 20 and MSG_DEV_MEDIA_PLAY 22.
	 */
	static final int MSG_GET_DEV_MEDIA_DIR = 21;

	/**
	 * The hex codes span 0x21 to 0x39 (33 to 57), and 0x34 (52) is the one value in that span that
	 * no MSG constant takes.
	 */
	static final int MSG_APP_DEVICES_VIEW = 0x31;
	static final int MSG_APP_MAINFRAGMENT_VIEW = 0x33;

	static final int MSG_NETWORK_CHANGED = 0x22;
	static final int MSG_APP_PROGRESS_VIEW = 0x2f;
	static final int MSG_APP_WLAN_AP_VIEW = 0x30;

	static final int MSG_APP_ROUTER_VIEW = 0x2d;
	static final int MSG_APP_ROUTER_VIEW_BACK = 0x2e;
	static final int MSG_DEV_UPGRADE = 0x2c;
	static final int MSG_APP_GET_BIND_INFO = 0x24;
	static final int MSG_APP_GET_FTP_INFO = 0x23;
	static final int MSG_DEL_BIND = 0x28;
	static final int MSG_UNBIND_DEVICE = 0x21;
	static final int MSG_LOGIN_DIRECT = 0x2a;
	static final int MSG_REMOTE = 0x26;
	static final int MSG_LOGIN_BY_QQ = 0x27;
	static final int MSG_SETTINGS_BACK = 0x29;
	static final int MSG_APP_SUCCESS_VIEW = 0x32;
	static final int MSG_DANCER = 0x25;
	/**
	 * The decimal values 58 to 62 continue directly after MSG_CANCLE_FULLSCREEN 0x39 (57).
	 */
	static final int MSG_USER_QUIZ_START = 62;
	static final int MSG_USER_MAZE_START = 61;
	static final int MSG_USER_SHOWME_START = 60;
	static final int MSG_USER_PHOTO_START = 59;
	static final int MSG_CHECKVERSION = 58;
	static final int MSG_CANCLE_FULLSCREEN = 0x39;
	static final int MSG_FULLSCREEN = 0x38;
	static final int MSG_MIC_VER = 0X37;
	static final int MSG_JUST_CHANGE_TO_MAIN = 0X36;
	static final int MSG_APP_SETTING_VIEW = 0X35;
	static final int MSG_POWER_OFF = 0x2b;

	// 应用解析 ID3 支持类型
	static final int TYPE_MUSIC = 1;
	static final int TYPE_VIDEO = 2;
	static final int TYPE_OTHER = 3;

	// 播放模式
	static final int CYCLE_PLAY = 0;
	static final int REPEAT_PLAY = 1;
	static final int SHUFFLE_PLAY = 2;
	static final int ORDER_PLAY = 3;

	// 更新固件包命令
	static final int CMD_UPG_FIRMWARE_ANSWER = 19;
	static final int CMD_UPG_FIRMWARE_REQUSET = 18;
	static final int CMD_UPG_FIRMWARE_TRANSFER = 20;
	static final int CMD_UPG_FIRMWARE_RESULT = 21;
	/**
	 * 0xFFFD is 65533, above Short.MAX_VALUE, so (short) CLASS_UPG_DEV_FIRMWARE gives -3. A signed
	 * 16-bit value equals this constant only after masking with 0xFFFF.
	 */
	static final int CLASS_UPG_DEV_FIRMWARE = 0xFFFD;
	/**
	 * 255 read as a signed byte is -1, so it equals this constant only after masking with 0xFF.
	 */
	static final int CMD_UPDATE_STATE = 255;

	/**
	 * 0 marks success and 1 lack of memory; the failure codes below continue from 2 to 18 without
	 * gaps.
	 */
	static final int CMD_NET_UPDATE_NO_MEM = 1; // 内存不足
	static final int CMD_NET_UPDATE_FIRMWARE_RESULT_OK = 0;

	// 固件升级错误码
	static final int NET_UPDATE_HEAD_FLAG_ERR = 2;
	static final int NET_UPDATE_HEAD_CRC_ERR = 3;
	static final int NET_UPDATE_KEY_CRC_ERR = 4;
	static final int NET_UPDATE_DATA_CRC_ERR = 5;
	static final int NET_UPDATE_DATA_CHECK_ERR = 6;
	static final int NET_UPDATE_FILE_SEEK_ERR = 7;
	static final int NET_UPDATE_READ_DATA_ERR = 8;
	static final int NET_UPDATE_READ_SPI_DATA_ERR = 9;
	static final int NET_UPDATE_OPEN_UPFILE_ERR = 10;
	static final int NET_UPDATE_FIND_UPFILE_ERR = 11;
	static final int NET_UPDATE_NO_SUPP_FILE = 12;
	static final int NET_UPDATE_ADDR_ERR = 13;
	static final int NET_UPDATE_UBOOT_CHANGE_ERR = 14;
	static final int NET_UPDATE_PARAM_ERR = 15;
	static final int NET_UPDATE_DATA_TOO_MANY = 16;
	static final int NET_UPDATE_CALLBACK_ERR = 17;
	static final int NET_UPDATE_MSG_TO_APP_ERR = 18;
	/**
	 * 128 to 132 exceed Byte.MAX_VALUE, so a signed byte carrying 128 reads as -128 and no longer
	 * compares equal to these ints unless masked to 0 to 255 first.
	 */
	static final int NET_UPDATE_WIFI_CFG_NO_SPACE = 128;
	static final int NET_UPDATE_WIFI_CFG_NO_CHANGE = 129;
	static final int NET_UPDATE_FILE_THE_SAME_VERSION = 130;
	static final int NET_UPDATE_DATA_OVER_LIMINT = 131;
	static final int NET_UPDATE_KEY_ERR = 132;
}
