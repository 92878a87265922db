/*
 * Shared protocol constants: guest credentials, frame markers, packet type tags in encrypted and
 * plain forms, and two-byte attribute types; interface fields are implicitly public, static and
 * final.
 */
package jieli.kay.devwlanctrl;

public interface ProtocalContants {
	final public String GUESTUSER = "guest";
	final public String GUESTPWD = "12345678";
	
	final public int CRC32TOTAG =0x5354554E;
	final public short MODEJIELI = 0x4A4C;
	/**
	 * TCP模型的错误类型，即被动返回
	 */
	final public short ERROR =0x09;
	
	final public byte UDP_BROADCAST_TAG = 0x0006;
	
	final public byte COMFIRM_ANS_TAG = 0x0002;
	final public byte SIMPLE_COMFIGURE_TAG = 0x0007;
	
	

	
	/** 加密标识 */
	final public byte CODE_BROADCAST_UDP = 0x01;
	final public byte CODE_COMFIRM_REPLY = 0x02;
	final public byte CODE_INITATIVE_SEND = 0x03;
	final public byte CODE_NET_HEARTBEAT_TAG = 0x04;
	final public byte CODE_COMFIRM_HEARTBEAT_TAG = 0x05;
	final public byte CODE_BIGDATA_SEND = 0x09;
	/** 无加密 */
	final public byte NOCO_BROADCAST_UDP = 0x11;
	final public byte NOCO_COMFIRM_REPLY = 0x12;
	final public byte NOCO_INITATIVE_SEND = 0x13;
	final public byte NOCO_NET_HEARTBEAT_TAG = 0x14;
	final public byte NOCO_BIGDATA_SEND = 0x19;
	
	/** 网络传输 */
   	final public byte NET_SERVER_TAG = 0x0000;
	final public byte NET_ENCODE_TAG = 0x0003;
	final public byte NET_HEARTBEAT_TAG = 0x0004;
	final public byte NET_COMFIRM_HEARTBEAT_TAG = 0x0005;
	final public byte NET_ENCODE_BIG_DATA_TAG = 0x0009;
	final public byte NET_NOCODE_TAG = 0x0013;
	final public byte NET_NOCODE_BIG_DATA_TAG = 0x0019;

	/** 数据头 type:2B*/
	final public short ATTR_DATA =0x13;
	/**
	 * 0x8007 is 32775, above Short.MAX_VALUE, so the cast stores -32761 while keeping the 16-bit
	 * pattern 0x8007.
	 */
	final public short ATTR_DEV_FILE_PORT =(short) 0x8007;


}
