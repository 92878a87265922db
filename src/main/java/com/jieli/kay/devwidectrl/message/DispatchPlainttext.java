/*
 * Decodes one TCP frame received from a device and reports it to the UI through an UpToUI wrapper
 * around the caller's Handler. It also uses a frame whose class, number and command are all zero
 * to reconcile the device's keys stored in the OrmLite-backed database. setAppTCPUIMessage first
 * posts the raw frame as hex (what 0x9999), then posts the decoded fields as a NetDevice (what
 * 0x2018) when the command is non-zero. For a key frame it looks up the stored record by version,
 * user ID and UUID, and compares the payload with the device's current keys and the stored keys.
 * On a match it writes the encode key into both stored key fields, then posts a NetDeviceKeyInfo
 * with a status (what 0x2015) that is kept in a field between calls.
 */
package com.jieli.kay.devwidectrl.message;

import android.content.Context;
import android.os.Handler;

import jieli.kay.devwlanctrl.coder.BufChangeHex;
import com.jieli.kay.devwidectrl.WideDevice;
import com.jieli.kay.devwidectrl.coder.RcvProtocal;
import com.jieli.kay.devwidectrl.db.OrmLiteDbOP;
import com.jieli.kay.devwidectrl.db.bean.DbDevices;
import com.jieli.kay.devwidectrl.deviceInfo.NetDevice;
import com.jieli.kay.devwidectrl.deviceInfo.NetDeviceKeyInfo;

import java.util.Arrays;
import java.util.List;

public class DispatchPlainttext {
	private boolean DBG = false;
	private String  TAG = "DispatchPlainttext";
	
	private RcvProtocal udpPro;
	private RcvProtocal rcvAllPro;
	private UpToUI toUI;
	private OrmLiteDbOP operate;
	int i = 0;
	int key_status = -1;
	private List<NetDevice> devicesls;
	private NetDevice devices = new NetDevice();
	/**
	 * Both helpers are built from the same context, and the handler receives every message this
	 * class posts.
	 */
	public DispatchPlainttext(Context context,Handler handler){
		toUI = new UpToUI(handler,context);
		operate = new OrmLiteDbOP(context);
	}
    
	// big-endian value of the first two bytes
	public int byte2Int(byte[] bRefArr) {
		// For bytes {0x01, 0x02} this yields 0x0102 = 258, and masking the low byte keeps a byte
		// such as 0xFF from sign-extending into the result.
		return bRefArr[1] & 0xff | bRefArr[0] << 8 & 0xff00;
	}
    /**
     * 	app receive TCP's message
     * */
	public void setAppTCPUIMessage(byte[] speakData,WideDevice mDev){
		// The hex dump is posted before decoding, so it reaches the handler even when
		// createRcvDecodeData returns null.
		if(speakData != null)
			toUI.setMsgArg(0x9999, 3333, BufChangeHex.encodeHexStr(speakData));
		RcvProtocal app = RcvProtocal.createRcvDecodeData(speakData);
		if(app != null){
			byte[] dataBuf = app.SrDevBuf;
			int devClass = app.SrDevClass;
			int num = app.SrDevNum;
			int cmd = app.SrDevCMD;
			NetDevice netInfo= new NetDevice();
			netInfo.setDeviceData(dataBuf);
			netInfo.setDeviceClass(devClass);
			netInfo.setDeviceCMD(cmd);
			netInfo.setDeviceNum(num);
			netInfo.setDeviceUuid(mDev.getUuid());
			// Frames with command 0 are not posted as device data; they only go on to the key
			// check below.
			if(app.SrDevCMD != 0)
				toUI.setMsgArg(0x2018, 12, netInfo);
			// An all-zero class, number and command with a payload marks a key report, and the
			// payload is compared byte for byte with the bytes of key strings.
			if(devClass == 0 && num == 0 && cmd == 0 && dataBuf != null){
				byte[] devDkey=null,devEkey=null;
				DbDevices deviceInfo4db = operate.queryDevice(mDev.getVersion(), mDev.getUserID(), mDev.getUuid());
				// Without a stored record for this version, user and UUID, nothing is updated or
				// reported.
				if(deviceInfo4db == null)
					return;
				// Stored keys are read only when both are present; otherwise both stay null, and
				// the branches below compare against those nulls.
				if(deviceInfo4db != null && deviceInfo4db.getDBekey() != null && deviceInfo4db.getDBdkey() != null){
					devDkey = deviceInfo4db.getDBdkey().getBytes();
					devEkey = deviceInfo4db.getDBekey().getBytes();
				}
				// Status 1 is set when the payload equals the current decode key, no stored decode
				// key exists, and the current decode and encode keys are equal, so the shared key
				// is saved in both fields.
				if(Arrays.equals(mDev.getDecodekey().getBytes(), dataBuf)
						&& Arrays.equals(devDkey, null)
						&& Arrays.equals(mDev.getDecodekey().getBytes(), mDev.getEncodekey().getBytes())){
					//using default/fixed key, both for Decode and Encode
					deviceInfo4db.setDBekey(mDev.getEncodekey());
					deviceInfo4db.setDBdkey(mDev.getEncodekey());
					operate.updateDevice(deviceInfo4db);
					key_status = 1;
				}else if(Arrays.equals(mDev.getEncodekey().getBytes(), dataBuf)
						 && !Arrays.equals(devDkey, dataBuf) 
						 && Arrays.equals(devDkey, devEkey)){
					deviceInfo4db.setDBekey(mDev.getEncodekey());
					deviceInfo4db.setDBdkey(mDev.getEncodekey());
					operate.updateDevice(deviceInfo4db);
					key_status = 2;
					i=1;
				}else if(Arrays.equals(mDev.getDecodekey().getBytes(), dataBuf)
						&& Arrays.equals(devDkey, dataBuf)
						&& Arrays.equals(devDkey, devEkey)){
					deviceInfo4db.setDBekey(mDev.getEncodekey());
					deviceInfo4db.setDBdkey(mDev.getEncodekey());
					operate.updateDevice(deviceInfo4db);
					key_status = 1;
				}else{
					key_status = 0;
				}
				// The report carries the stored decode key, which after any of the updates above
				// equals the device's encode key.
				NetDeviceKeyInfo netKeyInfo = new NetDeviceKeyInfo();
				netKeyInfo.setVersion(deviceInfo4db.getDBversion());
				netKeyInfo.setName(mDev.getUsername());
				netKeyInfo.setUuid(deviceInfo4db.getDBuuid());
				netKeyInfo.setKey(deviceInfo4db.getDBdkey());
				toUI.setMsgArg(0x2015, key_status, netKeyInfo);
			}
		}
	}
}
