/*
 * Decodes received big-endian byte streams into RcvProtocal objects through static factory
 * methods, each covering one message layout: the SR packet frame (fixed header, payload and
 * trailing 4-byte checksum), a tag-length-value record, a two-stage record carrying a login name
 * and password, a device data block, and a UDP reply listing devices. Every factory builds a fresh
 * instance and fills only the fields of its own layout. Each one returns null when the input is
 * shorter than its fixed header.
 */
package com.jieli.kay.devwidectrl.coder;

/**
 * Description:
 *协议接受基类
 */
public class RcvProtocal {
	
	public static String TAG = "RcvProtocal";
	
	/** 源服务器模式 */
	public int SrMode;  
	
	/**源服务器版本号*/
	public int SrVersion;
	
	/**
	 *源服务器通信报文总长度
	 */
	public int SrLen;
	
	/**
	 * 源服务器名称
	 **/
	public int SrSrid;   //uint32 
	
	/**
	 *目的服务器名称
	 */
	public int SrDrid;    //uint32
	
	/**CMD命令*/
	public short SrCmd;    //uint16
	
	/**服务器流水号*/
	public int SrSid;   //uint32
	
	public int SrHighSid;   //uint32
	
	/**
	 * SR负载字节流
	 */
	public byte[] SrCharterBuf; 
	
	/**校验码*/
	public byte[] SrCrcBuf;
	public int SrCrc32;
	
	/**设备类型*/
	public int SrDevClass;
	/**设备号*/
	public int SrDevNum;
	/**CMD*/
	public int SrDevCMD;
	/**负载字节流中的内容长度*/
	public int SrDevBufLen;
	/**负载字节流中的内容*/
	public byte[] SrDevBuf;
	
	
	/** 网络特征 */
	public int NetCharter;
	/** 更多字段如姓名，FTP路径密码等，特征 */
	private short NetCharter_2;
	
	/** 更多字段字节长度 */
	public int NetValueLen;
	public int NetValues_lifeStatus;
	/**字节流*/
	public byte[] NetValues;
	/**字节流转换为字符串*/
	public String NetValuesString;
	public String DeviceName;
	
	/**字节流*/
	public byte[] NetValues_name;
	
	public int NetValues_srid;
	/** 用户登入名 */
	public String NetloginName;
	/** FTP登入时用户权限该参数为：ftpuser= */
	public String NetFtpPwd;
	
	//UDP消息的成员变量
	public int TcpPort;
	public String IpAddr;
	public String dUUID;
	public int XXX;
	public int[] ClassdataBuf;
	public int[] NumdataBuf;
	public boolean ApSp;
	
	
	public RcvProtocal(){
		
	}
	
	/** 
     *  创建一个SR网络命令对象
     *  @param    packetBag    
     *  @return    解析后的SR网络命令对象，数据不足时为null
     */
	public static RcvProtocal createRcvSrPro(byte[] packetBag){
		RcvProtocal mSrNet = new RcvProtocal();
		// A frame needs at least 24 bytes: a 20-byte header plus the 4-byte checksum at the end.
		if(packetBag.length < 24){
			mSrNet = null;
		}else{
			// Two bytes combine big-endian. The short cast sign-extends, so bytes 0x80 0x01 give
			// SrMode -32767, while SrVersion and SrLen stay unsigned in 0..65535.
			mSrNet.SrMode =  (short)(((packetBag[0] << 8) & (0xFF00)) + (packetBag[1] & (0x00FF)));
			mSrNet.SrVersion =  ((packetBag[2] << 8) & (0xFF00)) + (packetBag[3] & (0x00FF));
			mSrNet.SrLen =  ((packetBag[4] << 8) & (0xFF00)) + (packetBag[5] & (0x00FF));
			
			// Four-byte fields keep the top byte under 0xFF000000, so values of 0x80000000 and
			// above come out negative in the int.
			mSrNet.SrSrid = ((packetBag[6] << 24) &  (0xFF000000))
					+ ((packetBag[7] << 16) & (0xFF0000))
					+ ((packetBag[8] << 8) & (0xFF00))
					+ ((packetBag[9]) & (0x00FF));
			
			mSrNet.SrDrid = ((packetBag[10] << 24) &  (0xFF000000))
					+ ((packetBag[11] << 16) & (0xFF0000))
					+ ((packetBag[12] << 8) & (0xFF00))
					+ ((packetBag[13]) & (0x00FF));
			
			mSrNet.SrCmd =  (short)(((packetBag[14] << 8) & (0xFF00)) + (packetBag[15] & (0x00FF)));
			
			mSrNet.SrSid = ((packetBag[16] << 24) &  (0xFF000000))
					+ ((packetBag[17] << 16) & (0xFF0000))
					+ ((packetBag[18] << 8) & (0xFF00))
					+ ((packetBag[19]) & (0x00FF));
			
			// Keeps only bit 0x10 of byte 16, the most significant byte of SrSid, so the result is
			// either 0 or 16.
			mSrNet.SrHighSid = packetBag[16] & 0x10;
			
			// SrLen is the length declared in the header; it is only checked for being at least 24
			// and is never compared with the real array length.
			if(mSrNet.SrLen < 24 || packetBag.length < 24){
				mSrNet = null;
			}else{
				// The payload is everything between the header and the checksum: for a 30-byte
				// packet it is bytes 20..25, and the checksum is bytes 26..29.
				mSrNet.SrCharterBuf = new byte[packetBag.length - 20 -4];
				System.arraycopy(packetBag, 20, mSrNet.SrCharterBuf, 0, packetBag.length - 20 -4);
				
				/** 获取最后4byte的流字节  SrCrc校验码 */
				mSrNet.SrCrcBuf = new byte[4];
				System.arraycopy(packetBag, packetBag.length - 4, mSrNet.SrCrcBuf, 0, 4);
				// Both the raw checksum bytes and their int form from SendProtocal.bytesToInt are
				// kept.
				mSrNet.SrCrc32 = SendProtocal.bytesToInt(mSrNet.SrCrcBuf);
			}
			
		}		
		return mSrNet;
		
	}
	
	/**
	 * @Description :  解析 特征(2字节)+长度(2字节)+内容 格式的字节流
	 * @param byteArray
	 * @return 解析结果，数据不足时为null
	 */
	public static RcvProtocal createRcvSrValues(byte[] byteArray){
		
		RcvProtocal mSrValues = new RcvProtocal();
		// Requires at least 5 bytes: a 2-byte tag, a 2-byte length and at least one content byte.
		if(byteArray.length > 0 && byteArray.length > 4){
			// The tag is sign-extended through the short cast, as with SrMode.
			mSrValues.NetCharter =  (short)(((byteArray[0] << 8) & (0xFF00)) + (byteArray[1] & (0x00FF)));
			
			byte[] netValuesLen = new byte[2];
			System.arraycopy(byteArray, 2, netValuesLen, 0, 2);
			mSrValues.NetValueLen = SendProtocal.bytesToInt(netValuesLen);
			// Rejects a zero length and any content that would run past the array; bytes after the
			// declared content are ignored.
			if ((mSrValues.NetValueLen <= 0) || byteArray.length < +mSrValues.NetValueLen + 4) {
				mSrValues = null;
			}else{
				mSrValues.NetValues = new byte[mSrValues.NetValueLen];
				System.arraycopy(byteArray, 4, mSrValues.NetValues, 0, mSrValues.NetValueLen);
				// Decoded with the platform default charset.
				mSrValues.NetValuesString = new String(mSrValues.NetValues);
			}
			
		}else{
			mSrValues = null;
		}
		
		return mSrValues;
		
	}
	
	/**
	 * Static buffers, reassigned on each createRcvSr2Values call and shared by all callers.
	 */
	private static byte[] netValues_srid;
	private static byte[] ftp_pwd;
	private static byte[] netValues_lifeStatus;
	private static byte[] netValues_name;
	
	/**
	 * @Description :  创建 ：根据第二阶段只能插座返回的值
	 * @param byteArray
	 * @return
	 */
	public static RcvProtocal createRcvSr2Values(byte[] byteArray){
		RcvProtocal mSrMoreValues = new RcvProtocal();
		// Layout: tag 0-1, length 2-3, srid 4-7, life status 8-11, name tag 12-13, name length
		// 14-15 and name from 16, followed by password tag, password length and password.
		// NetValueLen is read but not used in the bounds checks.
		if (byteArray.length > 0 && byteArray.length >=16) {
			mSrMoreValues.NetCharter = (short) (((byteArray[0] << 8) & (0xFF00)) + (byteArray[1] & (0x00FF)));

			byte[] netValuesLen = new byte[2]; // 2字节，取前2个字节
			System.arraycopy(byteArray, 2, netValuesLen, 0, 2);
			mSrMoreValues.NetValueLen = SendProtocal.bytesToInt(netValuesLen);

			netValues_srid = new byte[4];
			System.arraycopy(byteArray, 4, netValues_srid, 0, 4);
			mSrMoreValues.NetValues_srid = SendProtocal
					.bytesToInt(netValues_srid);
			
			netValues_lifeStatus = new byte[4]; // 4字节，声明4个字节
			
			if(byteArray.length< 12){
				mSrMoreValues = null;
			}else{
				System.arraycopy(byteArray, 8, netValues_lifeStatus, 0, 4);
				mSrMoreValues.NetValues_lifeStatus = SendProtocal.bytesToInt(netValues_lifeStatus);
				
				if(byteArray.length< 14){
					mSrMoreValues = null;
				}else{
					mSrMoreValues.NetCharter_2 = (short) (((byteArray[12] << 8) & (0xFF00)) + (byteArray[13] & (0x00FF)));
					
					byte[] nameLen = new byte[2]; // 2字节，取前2个字节
					System.arraycopy(byteArray, 14, nameLen, 0, 2);
					int nameforlen = SendProtocal.bytesToInt(nameLen);

					//名字字节流长度按4字节对齐
					
					int receiveNameBytesLen = SendProtocal.calu4(nameforlen);
					// The name occupies receiveNameBytesLen bytes from offset 16, but only
					// nameforlen of them become NetloginName. The password record starts right
					// after the full receiveNameBytesLen area.
					if(byteArray.length< 16 + receiveNameBytesLen){
						mSrMoreValues = null;
					}else{
						netValues_name = new byte[nameforlen];
						System.arraycopy(byteArray, 16, netValues_name, 0, nameforlen);
						mSrMoreValues.NetloginName = new String(netValues_name);
						
						if(byteArray.length< 16 + receiveNameBytesLen + 4){
							mSrMoreValues = null;
						}else{
							// NetCharter_2 is overwritten here with the password tag, so the name
							// tag read earlier is not kept.
							mSrMoreValues.NetCharter_2 = (short) (((byteArray[16 + receiveNameBytesLen] << 8) & (0xFF00)) + (byteArray[16 + receiveNameBytesLen + 1] & (0x00FF)));
							
							byte[] ftp_pwd_Len = new byte[2];
							System.arraycopy(byteArray, 16 + receiveNameBytesLen + 2, ftp_pwd_Len, 0, 2);
							int pwdforlen = SendProtocal.bytesToInt(ftp_pwd_Len);
							
							// Example: with receiveNameBytesLen 8, the password tag sits at 24,
							// its length at 26 and the password from 28, so a 6-byte password
							// needs at least 34 bytes.
							if(pwdforlen <= 0 || byteArray.length < 16 + receiveNameBytesLen + 4 + pwdforlen ){
								mSrMoreValues = null;
							}else{
								ftp_pwd = new byte[pwdforlen];
								System.arraycopy(byteArray, 16 + receiveNameBytesLen + 4, ftp_pwd, 0, pwdforlen);
								mSrMoreValues.NetFtpPwd = new String(ftp_pwd);
							}
							
						}
						
					}
					
				}
			}
		}else{
			mSrMoreValues = null;
		}
		
		return mSrMoreValues;
	}
	
	private static RcvProtocal mSrMoreValues;
	private static RcvProtocal mData;
	
	/**
	 * @Description :  解析设备数据：设备类型、设备号、CMD、内容长度及内容
	 * @param byteArray
	 * @return
	 */
	public static RcvProtocal createRcvDecodeData(byte[] byteArray){
		RcvProtocal mData = new RcvProtocal();
		// SrDevBufLen is still 0 on a new object, so this only requires the 10-byte header: class
		// 0-1, number 2-3, command 4-5 and content length 6-9.
		if(byteArray.length < mData.SrDevBufLen + 10){
			mData = null;
		}else{
			mData.SrDevClass = ((byteArray[0] << 8) & (0xFF00)) + (byteArray[1] & (0x00FF));
			mData.SrDevNum = ((byteArray[2] << 8) & (0xFF00)) + (byteArray[3] & (0x00FF));
			mData.SrDevCMD =  (short)(((byteArray[4] << 8) & (0xFF00)) + (byteArray[5] & (0x00FF)));
			
			mData.SrDevBufLen = ((byteArray[6] << 24) &  (0xFF000000))
					+ ((byteArray[7] << 16) & (0xFF0000))
					+ ((byteArray[8] << 8) & (0xFF00))
					+ ((byteArray[9]) & (0x00FF));
			
			// When the declared length is 0, negative or larger than the bytes after the header,
			// the object is still returned with SrDevBuf left null.
			if((mData.SrDevBufLen > 0) && (byteArray.length - 10 >= mData.SrDevBufLen)){
				mData.SrDevBuf = new byte[mData.SrDevBufLen];
				System.arraycopy(byteArray, 10, mData.SrDevBuf, 0, mData.SrDevBufLen);
			}
		}
		return mData;
	}
	
	/**UDP特有的部分*/
	private static RcvProtocal mUDPData;
	/**UDP消息类型：获取-1，设置-2*/
	public short UDPDevType;
	/** UDP消息流水号 0*/
	public short UDPDevNum;
	/**UDP消息命令吗 1*/
	public short CMD;
	/**附加内容长度*/
	public int BufLength;
	private static int DClass;
	private static int DNum;
	
	
	/** 解析UDP消息 */
	public static RcvProtocal createRcvUdpData(byte[] plaintext) {

		// Layout: type 0-1, sequence 2-3, command 4-5, body length 6-9, and the body from 10.
		if (plaintext == null || plaintext.length < 10) {
			return null;
		}
		RcvProtocal mUDPData = new RcvProtocal();
		mUDPData.UDPDevType = (short) (((plaintext[0] << 8) & 0xFF00) + (plaintext[1] & 0x00FF));
		mUDPData.UDPDevNum = (short) (((plaintext[2] << 8) & 0xFF00) + (plaintext[3] & 0x00FF));
		mUDPData.CMD = (short) (((plaintext[4] << 8) & 0xFF00) + (plaintext[5] & 0x00FF));
		mUDPData.BufLength = ((plaintext[6] << 24) & 0xFF000000)
				+ ((plaintext[7] << 16) & 0xFF0000)
				+ ((plaintext[8] << 8) & 0xFF00) + ((plaintext[9]) & 0x00FF);
		// The body must hold at least its fixed 32 bytes and must fit inside the array.
		if ((mUDPData.BufLength < 32)
				|| (plaintext.length - 10 < mUDPData.BufLength)) {
			mUDPData = null;
		} else {
			byte[] dataBuf = new byte[mUDPData.BufLength];
			
			System.arraycopy(plaintext, 10, dataBuf, 0, mUDPData.BufLength);
			mUDPData.TcpPort = ((dataBuf[0] << 8) & 0xFF00)
					+ (dataBuf[1] & 0x00FF);

			mUDPData.IpAddr = ((dataBuf[2]) & 0x00FF) + "."
					+ ((dataBuf[3]) & 0x00FF) + "." + ((dataBuf[4]) & 0x00FF)
					+ "." + ((dataBuf[5]) & 0x00FF);
			// Body bytes 6..29 become a 48-character lower-case hex string.
			byte[] UUID = new byte[24];
			System.arraycopy(dataBuf, 6, UUID, 0, 24);
			mUDPData.dUUID = byteToHexString(UUID);

			// XXX is the count of 4-byte class/number entries, which start at body offset 32.
			mUDPData.XXX = ((dataBuf[30] << 8) & 0xFF00)
					+ ((dataBuf[31]) & 0x00FF);
			if (mUDPData.BufLength < 32 + mUDPData.XXX * 4) {
				return null;
			}
			mUDPData.ClassdataBuf = new int[mUDPData.XXX];
			mUDPData.NumdataBuf = new int[mUDPData.XXX];

			
			
			// Entry ss covers body bytes 32+4ss to 35+4ss: for ss 0, class comes from bytes 32-33
			// and number from 34-35. DClass and DNum are static scratch values shared by all
			// calls.
			for (int ss = 0; ss < mUDPData.XXX; ss++) {
				DClass = ((dataBuf[ss * 4 + 1 + 31] << 8) & 0xFF00)
						+ ((dataBuf[ss * 4 + 2 + 31]) & 0x00FF);
				DNum = ((dataBuf[ss * 4 + 3 + 31] << 8) & 0xFF00)
						+ ((dataBuf[ss * 4 + 4 + 31]) & 0x00FF);
				mUDPData.ClassdataBuf[ss] = DClass;
				mUDPData.NumdataBuf[ss] = DNum;
			}
			
			// One byte after the entries, at index default_data_len - 1, carries the AP flag and
			// the name length; the name itself starts at default_data_len.
			int default_data_len = (32 + mUDPData.XXX * 4 + 1);
			
			if(mUDPData.BufLength > default_data_len){
				// 最高位为AP标志，低7位为设备名长度
				int device_name_len = (int) dataBuf[default_data_len - 1];
				
				mUDPData.ApSp = (device_name_len & 0x80) == 0x80;
				
				// The name length is capped by the bytes left in the body, and trim then drops
				// leading and trailing spaces and control characters such as NUL.
				int name_len = Math.min(device_name_len & 0x7f, mUDPData.BufLength - default_data_len);
				
				byte[] device_name = new byte[name_len];
				
				System.arraycopy(dataBuf, default_data_len, device_name, 0, name_len);
				
				mUDPData.DeviceName  = new String(device_name).trim();
				
			}
		}
		return mUDPData;
		
	}
	
	private static StringBuffer hexString;

	/**
	 * Each byte gives two lower-case hex digits, zero-padded, so 0x0A becomes "0a" and the result
	 * is twice as long as the input.
	 */
	public static String byteToHexString(byte[] b) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			hexString.append(hex);
		}
		return hexString.toString();
	}
	
}
