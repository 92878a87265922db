/*
 * Numeric codes for the device network protocol and its UI messages, kept in an interface so that
 * NetCtrl, which implements it, uses them unqualified. The groups cover packet tag bytes, device
 * and server status codes, Handler message codes, error codes, attribute keys and command keys.
 * Several values repeat within or across groups, so a code has meaning only together with the
 * field it is read from.
 */
package com.jieli.kay.devwidectrl;

public interface NConstants {
    public static final int CRC32TOTAG = 0x5354554E;

    public static final int INIT_SHORT = 0;
    public static final short MODEJIELI = 0x4A4C;

    public static final byte UDP_BROADCAST_TAG = 0x06;
    public static final byte SIMPLE_COMFIGURE_TAG = 0x07;

    public static final int NET_DEVICE_CURRENT_STATUS = 0;
    public static final int NET_DEVICE_BIND_ERROR = -1;
    public static final int NET_DEVICE_UNBIND = -2;
    public static final int NET_DEVICE_TO_APP = 7;

    public static final int NET_REFRESH_SEND_PACKET_TIME = 25;
    public static final int NET_REFRESH_HEART_BEAT_TIME = 24;

    public static final int DEBUG = 39321;
    public static final int DEBUG_DERCV = 3333;
    public static final int DEBUG_NET_RCV = 2222;
    public static final int DEBUG_UDP_RCV = 4444;
    public static final int DEBUG_WLAN_RCV = 1111;

    public static final int NET_ERR_SEND_BUFCMD = 0;
    public static final int NET_ERR_USERNAME = 24;
    public static final int NET_ERR_REGISTER = 22;
    public static final short REGISTER = 15;
    public static final short LOGIN = 1;
    public static final short REFRESH_TIME = 4;

    /**
     * Negative error codes. NetCtrl sends ERR_CONNECT_SERVER (-3) as the argument of
     * MSG_RCV_NET_ERROR on each one-second check that finds no usable network.
     */
    public static final int ERR_RCV_PACKAGE = -1;
    public static final int ERR_SEND_BY_KEY = -2;
    public static final int ERR_CONNECT_SERVER = -3;
    public static final int ERROR_RCV_PACKAGE = -15;

    /**
     * NetCtrl.getNetIp resolves this host name; the port below is kept with it.
     */
    public static final String NET_SERVER_IP = "proxy.server.example";
    public static final int NET_SERVER_PORT = 3478;
    public static final int NET_SERVER_MSG = 0;
    public static final int NET_SERVER_CONNECTED = 20;
    public static final int NET_SERVER_DISCONNECTED = 21;
    public static final int NET_SERVER_TRANSFER_DATA = 23;
    public static final int NET_SERVER_ERROR_MSG = 92;


    public static final int NET_CLIENT_CONNECTED = 5;
    public static final int NET_CLIENT_DISCONNECT = 6;


    /**
     * NET_ERR_INPUT (16) and NET_ERR_USERNAME (24) are the other arguments NetCtrl sends with
     * MSG_RCV_NET_ERROR: the first for rejected input, the second for the guest user.
     */
    public static final int NET_ERR_INPUT = 0x10;
    /**
     * Has the same value, 7, as NET_DEVICE_TO_APP.
     */
    public static final int NET_DEVICE_ONLINE = 7;
    public static final int NET_DEVICE_OFFLINE = 8;

    public static final int NET_UPDATE_BIND_DEVICE_SUCC = 11;
    public static final int NET_UPDATE_BIND_DEVICE_FAIL = 12;

    public static final int NET_DELETE_BIND_DEVICE_SUCC = 9;
    public static final int NET_DELETE_BIND_DEVICE_FAIL = 10;
    /**
     * Equal to NET_DELETE_BIND_DEVICE_FAIL (10), so the two cannot be told apart by value.
     */
    public static final int NET_DELETE_BIND_DEVICE_NOACTIVE = 10;

    public static final int NET_DOWNLOAD_BIND_DEVICE_SUCC = 13;
    public static final int NET_DOWNLOAD_BIND_DEVICE_FAIL = 14;
    public static final int NET_INFORM_DEVICE_ONLINE = 15;
    public static final int NET_INFORM_DEVICE_OFFLINE = 16;
    public static final byte NET_SERVER_TAG = 0x00;

    public static final byte NET_HEARTBEAT_TAG = 0x04;
    public static final byte NET_COMFIRM_HEARTBEAT_TAG = 0x05;
    public static final byte NET_ENCODE_TAG = 0x03;
    public static final byte NET_NOCODE_TAG = 0x13;
    public static final byte NET_ENCODE_BIG_DATA_TAG = 0x09;
    public static final byte NET_NOCODE_BIG_DATA_TAG = 0x19;

    /**
     * Each NOCO_ tag below is its CODE_ counterpart plus 0x10, for example 0x01 and 0x11.
     * NET_ENCODE_TAG and NET_NOCODE_TAG, and the two big-data tags, follow the same spacing.
     */
    public static final byte CODE_BROADCAST_UDP = 0x01;
    public static final byte CODE_COMFIRM_REPLY = 0x02;
    public static final byte CODE_INITATIVE_SEND = 0x03;
    public static final byte CODE_NET_HEARTBEAT_TAG = 0x04;
    public static final byte CODE_COMFIRM_HEARTBEAT_TAG = 0x05;

    public static final byte NOCO_BROADCAST_UDP = 0x11;
    public static final byte NOCO_COMFIRM_REPLY = 0x12;
    public static final byte NOCO_INITATIVE_SEND = 0x13;
    public static final byte NOCO_NET_HEARTBEAT_TAG = 0x14;
    /**
     * Has the same value as CODE_COMFIRM_REPLY.
     */
    public static final byte COMFIRM_ANS_TAG = 0x02;


    public static final byte CODE_BIGDATA_SEND = 0x09;
    public static final byte NOCO_BIGDATA_SEND = 0x19;
    /**
     * NetCtrl refuses this user name for account and binding commands and reports
     * NET_ERR_USERNAME. Only sendRegisterCmd compares it ignoring case.
     */
    public static final String GUESTUSER = "guest";
    /**
     * Handler message codes. NetCtrl posts MSG_RCV_NET_ERROR through UpToUI for every argument it
     * rejects.
     */
    public static final int MSG_RCV_NET_ERROR = 0x2004;
    public static final int MSG_NET_CLIENT_STATUS = 0x2013;
    public static final int MSG_NET_DEVICE_STATUS = 0x2014;
    public static final int MSG_NET_QUERY_DEVICE = 0x2016;
    public static final int MSG_RCV_NET_UPDATE_BIND_STATUS = 0x2003;
    public static final int MSG_RCV_NET_LOGIN = 0x2001;
    public static final int MSG_RCV_NET_REGISTER = 0x2002;
    public static final int MSG_NET_ACTIVITION_STATUS = 0x2015;
    public static final int MSG_RCV_NET_DOWNLOAD = 0x2017;
    public static final int MSG_RCV_NET_CMD_BUF = 0x2018;
    public static final int MSG_RCV_NET_RID = 0x2019;
    public static final int MSG_RCV_CMD_SERVER_ERROR = 0x3001;
    /**
     * Lies outside the 0x2000 range used by the other MSG_ codes.
     */
    public static final int MSG_MGR_NET_DEVICE_STATUS = 12;
    public static final int MSG_NET_DELETE_BIND_STATUS = 0x2020;
    public static final int MSG_NET_INFORM_BIND_STATUS = 0x2021;

    public static final int RCV_NET_SERVER_DATA = 26;
	/**
	 * These keys are negative as Java shorts. Their 16-bit patterns run from 0x8001 (ATTR_UUID,
	 * -32767) to 0x8008 (ATTR_DEV_UNBIND, -32760), all with the top bit set.
	 */
	public static final short  ATTR_DEV_FILE_PORT = -32761;
    public static final short  ATTR_DEV_UNBIND = -32760;
    public static final short  ATTR_SOCKET_STATE = -32765;
    public static final short  ATTR_MRUUID = -32763;
    public static final short  ATTR_MUUID = -32764;
    public static final short  ATTR_RUUID = -32766;
    public static final short  ATTR_UUID = -32767;
    public static final short ATTR_LIFETIME = 0x000D;


    /**
     * Small positive attribute keys. ATTR_PWD (8) has the same value as CMD_INFORM, which belongs
     * to a different group.
     */
    public static final short ATTR_ERROR = 0x0009;
    public static final short ATTR_PWD = 0x0008;
    public static final short ATTR_USERNAME = 0x0006;
    public static final short ATTR_DATA = 0x0013;


    public static final short CMD_INFORM = 0x0008;//信息更新通知键值
    public static final short CMD_BIND_DEV = 0x0009;
    public static final short CMD_DEVICE_SEND_APP_DATA = 0x0007;//设备数据转发
    public static final short CMD_APP_SEND_DEVICE_DATA = 0x0006;//APP数据转发
    public static final short CMD_BIND_DOWNLOAD = 0x0012;
    public static final short CMD_BIND_DELETE = 0x0011;
    public static final short CMD_BIND_UPDATE_KEY = 0x0010;



}
