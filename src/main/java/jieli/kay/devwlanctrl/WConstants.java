package jieli.kay.devwlanctrl;

/**
 * static variables of Message
 */

public interface WConstants {

    public final static int INIT_SHORT                  		 	= 0;

    /**
     * These values are the what codes of messages sent to the UI handler.
     */
    public final static int MSG_RCV_WLAN_SERACH_DEVICE          = 0x1002;///检测附近设备服务
    public final static int MSG_RCV_WLAN_CMD_BUF                = 0x1003;
    public final static int MSG_WLAN_DEVICE_STATUS              = 0x1004;

    public final static int MSG_WLAN_ACTIVITION_STATUS          = 0x1005;

    public final static int MSG_RCV_WLAN_ERROR         = 0x2005;//错误发送的MESSAGE

    /**
     *  try catch the exception when sending data
     */
    public final static int ERR_SENDBUFCMD        = 0x0000;

    public final static int ERR_PACKAGE           =  -1;
    public final static int ERR_SEND              =  -2;

    public final static int ERROR_JILI_MODE_TAG         = -13;
    public final static int ERROR_CRC_TAG               = -14;
    public final static int ERROR_RCV_PACKAGE           = -15;
    public final static int RIGHT_JILI_MODE_TAG         = 13;
    public final static int RIGHT_CRC_TAG               = 14;

    public final static int ERR_CONNTED           =  12;
    public final static int ERR_INPUT             =  16;
    public final static int WLAN_CONNECT_DEVICE    = 10;

    public final static int WLAN_DEVICE_CONNECTED  = 3;
    /**
     * Both constants share the value 4, so they cannot be told apart by value.
     */
    public final static int WLAN_DEVICE_DISCONNECT = 4;
    public final static int WLAN_DISCONNECT_DEVICE = 4;
    public final static int DISCONNECT_DEVICE      = 0;
    public final static int NET_SERVER_MSG = 0x0000;
    
    /*
     *Recive Deverce Server Error Package
     */
    public final static int RCV_DEVICE_ERROR = 0x0009;

    /*
     * ATTR_USER_NAME
     */
	public final static short ATTR_USERNAME = 0x0006;

    /**
     * The limited broadcast address, used to reach every host on the local subnet; the system
     * property wifibox.broadcast sets another (e.g. a loopback address in tests).
     */
    public final static String SERVER_IP = System.getProperty("wifibox.broadcast", "255.255.255.255");
    public final static int    SERVER_PORT= 1920;

    /**
     * Test Value :
     */
    public final static int DEBUG_WLAN_RCV = 0x457;    //1111
    public final static int DEBUG          = 0x9999; 
    public final static int DEBUG_NET_RCV = 0x8AE; //2222
    public final static int DEBUG_DERCV = 0xD05; //3333
    public final static int DEBUG_UDP_RCV = 0x115C; //4444
}
