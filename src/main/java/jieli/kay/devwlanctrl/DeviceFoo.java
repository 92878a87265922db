/*
 * Holds the state of one networked device (protocol version, user, uuid, keys, address) and moves
 * its command frames both ways. connect stores the address and creates the WlanTcpCmdClient. Every
 * send (key activation, key change, heartbeat, command data) builds a frame through DeviceData and
 * goes through sendJData, which needs that client. receiveJData parses the 24-byte header,
 * decrypts the payload with decodeKey unless told it is plain, and passes the result to
 * DispatchPlainttext. The key setters and the OrmLiteDbOP lookups decide which key each frame
 * uses.
 */
package jieli.kay.devwlanctrl;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import jieli.kay.devwlanctrl.coder.AESTest;
import jieli.kay.devwlanctrl.coder.BufChangeHex;
import jieli.kay.devwlanctrl.coder.DeviceData;
import jieli.kay.devwlanctrl.coder.SendProtocal;
import jieli.kay.devwlanctrl.db.bean.DbDevices;
import jieli.kay.devwlanctrl.db.data.OrmLiteDbOP;
import jieli.kay.devwlanctrl.message.DispatchPlainttext;

public class DeviceFoo {
	private boolean DBG = false;
	private boolean Dconned = false; // false not connected; true connected ;
	private int Dversion;
	private String username;
	private int userid;
	private String uuid;
	private String decodeKey;
	private String encodeKey;
	private String ip;
	private int port;
	private int deviceClass;
	private int deviceNum;
	private Context context;
	/**
	 * Null until connect runs; sendJData and closeWlanThread both check for it.
	 */
	private WlanTcpCmdClient dev_thread;
	private OrmLiteDbOP operate;
	private DeviceData deviceWlandata;
	private DbDevices mDbDevice;

	private SendProtocal sendp;
	private String TAG = "DeviceFoo";
	private DispatchPlainttext departDevMsg;

	private int codeAndType;
	private int codeAndTypeSidBao;
	private boolean tagWlan = false;
	private int Srid = 0;
	private int Drid = 0;
	byte[] userNameByte = null;

	private long mNetHeartBeatTime;
	private byte[] keyBytes;
	/**
	 * Time of the last send attempt, written by sendJData and read through getHeartExistTime under
	 * the object lock.
	 */
	private long sendDataTime;

	private byte[] heartBeatPkg;
	private byte[] dataValue;
	private int ndrid;
	private DbDevices srDevChange;

	public int foolistID;

	private int TmpSrid;
	private int TmpDrid;
	private byte[] TmpEnkey;
	byte[] codeForData = null;
	String outofStr;

	public DeviceFoo(Context c, Handler mHandler) {
		context = c;
		sendp = new SendProtocal();
		departDevMsg = new DispatchPlainttext(c, mHandler);
		operate = new OrmLiteDbOP(c);
		deviceWlandata = new DeviceData();
	}

	private void setInputAddData(int version, String username, String uuid,
			String devId, int port) {
		// The fields below are set even when the database has no row for this device.
		mDbDevice = operate.queryDevice(version, uuid, username);
		if (mDbDevice == null) {
		}
		setUuid(uuid);
		setDversion(version);
		setDipn(devId);
		setPort(port);
		setUsername(username);
	}

	public void setInputActData(int version, String username, String uuid,
			String key) {
		// The same key is stored as both decode and encode key.
		int user_id = operate.queryUserId(version, username);
		setUserID(user_id);
		setUuid(uuid);
		setDversion(version);
		setUsername(username);
		setDdekey(key);
		setDenkey(key);
	}

	public void setInputChangeData(int version, String username, String uuid,
			String key) {
		// The encode key is taken from the argument only for a device not yet in the database; the
		// decode key is always replaced.
		mDbDevice = operate.queryDevice(version, uuid, username);
		if (mDbDevice == null) {
			setDenkey(key);
		}
		int user_id = operate.queryUserId(version, username);
		setUserID(user_id);
		setUuid(uuid);
		setDversion(version);
		setUsername(username);
		setDdekey(key);
	}

	private void setEnkeyFromData(int version, String username, String uuid,
			String new_codekey) {
		setDdekey(new_codekey);
		setDenkey(new_codekey);
	}

	// 从数据库得到加密密钥
	private byte[] getEnKeyFromDB(int version, String username, String uuid) {
		// Needs an existing database row, otherwise getDBekey is called on null and throws
		// NullPointerException.
		mDbDevice = operate.queryDevice(version, uuid, username);
		return mDbDevice.getDBekey().getBytes();
	}

	public void setDconned(boolean con) {
		this.Dconned = con;
	}

	public boolean getDconned() {
		return this.Dconned;
	}

	public void setDversion(int version) {
		this.Dversion = version;
	}

	public int getDversion() {
		return this.Dversion;
	}

	public void setUserID(int user_id) {
		this.userid = user_id;
	}

	public int getUserID() {
		return this.userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUuid(String u) {
		this.uuid = u;
	}

	public String getUuid() {
		return this.uuid;
	}

	public void setDdekey(String dekey) {
		this.decodeKey = dekey;
	}

	public String getDdekey() {
		return this.decodeKey;
	}

	public void setDenkey(String enkey) {
		this.encodeKey = enkey;
	}

	public String getDenkey() {
		return this.encodeKey;
	}

	public void setDipn(String value) {
		this.ip = value;
	}

	public String getIp() {
		return this.ip;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return this.port;
	}

	public void setDeviceClass(int devc) {
		this.deviceClass = devc;
	}

	public int getDeviceClass() {
		return this.deviceClass;
	}

	public void setDNum(int devn) {
		this.deviceNum = devn;
	}

	public int getDNum() {
		return this.deviceNum;
	}

	/*
	 * update the device abstracted object
	 */
	public void connect(int version, String username, String uuid, String ip,
			int port, Handler mHandler, Handler devStatusHandler) {
		// Invalid input returns without any error report and leaves dev_thread as it was.
		if ((uuid == null) || (ip == null) || (port <= 0) || (mHandler == null)
				|| (devStatusHandler == null)) {
			return;
		}
		setInputAddData(version, username, uuid, ip, port);
		dev_thread = new WlanTcpCmdClient(this, context, mHandler,
				devStatusHandler);
	}

	public void closeWlanThread(String uuid) {
		if (dev_thread != null) {
			dev_thread.close(uuid);
		}
	}

	private byte[] getVerBytes(int Dversion2) {
		return sendp.contructIntTo2B(Dversion2);
	}

	private byte[] getDevClassBytes(int deviceClass2) {
		return sendp.contructIntTo2B(deviceClass2);
	}

	private byte[] getDnum(int deviceNum2) {
		return sendp.contructIntTo2B(deviceNum2);
	}

	private boolean sendJData(byte[] codeData) {
		boolean ret = false;
		// Returns false when not connected or given null; the timestamp is updated before the
		// send, so a failed send still refreshes it.
		if (dev_thread != null && codeData != null) {
			setHeartExistTime(System.currentTimeMillis());
			ret = dev_thread.sendWlanData(codeData);
		}
		return ret;
	}

	public synchronized void setHeartExistTime(long t) {
		sendDataTime = t;
	}

	public synchronized long getHeartExistTime() {
		return sendDataTime;
	}

/**
 * 接收发送过来的数据
 */
	public void receiveJData(byte[] rcvDthread, String uuid, boolean nocodeOrNot) {
		// The 24-byte header is followed by the payload, so anything shorter cannot hold a length
		// field.
		if (rcvDthread == null || rcvDthread.length < 24) {
			Log.d(TAG, "packet too short");
			return;
		}
		// 数据标识：第20字节起2字节
		byte[] dataTag = new byte[2];
		System.arraycopy(rcvDthread, 20, dataTag, 0, 2);
		short dataTagShort = sendp.byte2short(dataTag);

		// 数据长度：第22字节起2字节，高位在前
		byte[] dataLen = new byte[2];
		System.arraycopy(rcvDthread, 22, dataLen, 0, 2);
		// Big-endian read, e.g. bytes 0x01,0x2C give 0x012C = 300; the 0xff00 mask drops the sign
		// extension of dataLen[0], so 0x80 gives 0x8000, not a negative value.
		int dataforLEN = (int) ((dataLen[1] & 0xff) | (dataLen[0] << 8 & 0xff00));
		// Keeps arraycopy inside the packet; bytes after the declared length are ignored.
		if (dataforLEN > rcvDthread.length - 24) {
			Log.d(TAG, "data length exceeds packet size");
			return;
		}

		byte[] dataValue = new byte[dataforLEN];

		System.arraycopy(rcvDthread, 24, dataValue, 0, dataforLEN);
		byte[] d_Plaintext = null;
		// If decryption throws, d_Plaintext stays null and is still passed on below.
		if (nocodeOrNot) {
			d_Plaintext = dataValue;
		} else {
			try {
				d_Plaintext = AESTest.decryptTCP(dataValue,
						decodeKey.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Packets tagged ERROR (0x09) are only logged; every other tag goes to the dispatcher.
		if (ProtocalContants.ERROR != dataTagShort) {
			speakJData(d_Plaintext);
		} else {
			Log.d(TAG, "error  = " + BufChangeHex.encodeHexStr(d_Plaintext));
		}

	}

	public void actKeyFun(String srBufkey, String username, int tagServerPort) {
		// This local shadows the field of the same name.
		String outofStr = "00000000000000000010";

		byte[] outofDATA = sendp.hexStr2Bytes(outofStr);
		// The payload is the fixed prefix joined with the current encodeKey, which setInputActData
		// must have set first.
		byte[] dataValue = deviceWlandata.combindData(outofDATA,
				encodeKey.getBytes());
		// Guest frames go through makeData; other users get makeActiveData with a username
		// attribute.
		if (username.equals(ProtocalContants.GUESTUSER)) {
			codeForData = deviceWlandata.makeData(dataValue, srBufkey,
					encodeKey.getBytes(), tagWlan, Dversion, Srid, Drid, false,
					false, tagServerPort);
		} else {
			userNameByte = new SendProtocal().constructBytesSrCharter(
					WConstants.ATTR_USERNAME, username);
			codeForData = deviceWlandata.makeActiveData(dataValue, srBufkey,
					encodeKey.getBytes(), tagWlan, Dversion, Srid, Drid, false,
					false, userNameByte, tagServerPort);
		}

		sendJData(codeForData);
	}

	public void changeKeyFun(String srBufkey, String username, int tagServerpost) {
		String outofStr = "00000000000000000010";
		byte[] outofDATA = sendp.hexStr2Bytes(outofStr);
		// The payload carries decodeKey, the new key set by setInputChangeData, while the frame is
		// keyed with the encode key stored in the database for this device.
		byte[] dataValue = deviceWlandata.combindData(outofDATA,
				decodeKey.getBytes());
		String tmpKey = operate.queryDeviceEnkey(Dversion, username, uuid);
		// A device with no stored encode key makes this throw.
		byte[] keyBytes = tmpKey.getBytes();
		if (username.equals(ProtocalContants.GUESTUSER)) {
			codeForData = deviceWlandata.makeData(dataValue, srBufkey,
					keyBytes, tagWlan, Dversion, Srid, Drid, false, false,
					tagServerpost);
		} else {
			userNameByte = new SendProtocal().constructBytesSrCharter(
					WConstants.ATTR_USERNAME, username);
			codeForData = deviceWlandata.makeActiveData(dataValue, srBufkey,
					keyBytes, tagWlan, Dversion, Srid, Drid, false, false,
					userNameByte, tagServerpost);

		}
		sendJData(codeForData);
	}

	/**
	 * 发送心跳包
	 */
	public boolean sendHeartBeatPackage() {
		boolean ret = false;
		if (deviceWlandata!= null) {
			// Rebuilt on every call from the current Dversion with both id arguments zero.
			heartBeatPkg = deviceWlandata.heartBeatPackage(false, Dversion, 0,
					0);
		}
		if (heartBeatPkg != null) {
			ret = sendJData(heartBeatPkg);
		}
		return ret;
	}

	public void listenJData(int version, String username, String uuid,
			int devClass, int num, short cmd, byte[] data, boolean nocodeOrNot,
			boolean codeDatOrNot) {
		if (nocodeOrNot) {
			// A null key makes makeData build an unencrypted frame; otherwise the decode key from
			// the database is used, looked up with the version argument rather than Dversion.
			keyBytes = null;
		} else {
			keyBytes = operate.queryDeviceDekey(version, username, uuid)
					.getBytes(); 
		}
		// Device class and number are each packed into two bytes before cmd and data.
		byte[] dataValueforListen = deviceWlandata.combindData(
				getDevClassBytes(devClass), getDnum(num), cmd, data);
		if (dataValueforListen != null) {
			// The last argument is 0, where the key commands pass a server port.
			sendJData(deviceWlandata.makeData(dataValueforListen, uuid,
					keyBytes, tagWlan, Dversion, Srid, Drid, nocodeOrNot,
					codeDatOrNot, 0));
		}

	}

	private void speakJData(byte[] rcvDthread) {
		if ((null != encodeKey) && (null != decodeKey)) {
			// encodeKey is set to the value of decodeKey before the plaintext and this device are
			// handed to the dispatcher.
			setEnkeyFromData(Dversion, username, uuid, decodeKey);
		} else {
			setEnkeyFromData(Dversion, username, uuid, decodeKey);
		}
		departDevMsg.setAppTCPUIMessage(rcvDthread, this);
	}
}
