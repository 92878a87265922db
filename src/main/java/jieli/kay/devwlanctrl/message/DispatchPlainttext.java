/*
 * Turns incoming device frames into WlanDevice or DeviceKeyInfo objects and hands them to UpToUI
 * as numbered messages. sendBroadcastUIMessage takes a UDP discovery frame: version at bytes 2-3,
 * payload length at 22-23, AES payload from byte 24. It decrypts and parses that payload and sends
 * a one-device list. setAppTCPUIMessage takes a TCP reply. It first sends the raw hex, then the
 * parsed command. When the reply is the key answer (class, num and cmd all 0), it reconciles that
 * key with the one stored through OrmLiteDbOP and reports a status.
 */
package jieli.kay.devwlanctrl.message;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jieli.kay.devwlanctrl.DeviceFoo;
import jieli.kay.devwlanctrl.coder.AESTest;
import jieli.kay.devwlanctrl.coder.BufChangeHex;
import jieli.kay.devwlanctrl.coder.ReceiveProtocal;
import jieli.kay.devwlanctrl.db.bean.DbDevices;
import jieli.kay.devwlanctrl.db.data.OrmLiteDbOP;
import jieli.kay.devwlanctrl.wlanDeviceInfo.DeviceKeyInfo;
import jieli.kay.devwlanctrl.wlanDeviceInfo.WlanDevice;

public class DispatchPlainttext {

	private boolean DBG  = false;

	private String TAG = "DispatchPlainttext";

	private UpToUI toUI;

	private OrmLiteDbOP operate;

	private ReceiveProtocal rcvAllPro;

	private ReceiveProtocal udpPro;
	
	private List<WlanDevice> devicesls;  //设备列表
	
	private WlanDevice devices;

	int i = 0;
	
	/**
	 * Set to 0, 1 or 2 before every status message, so the initial -1 is never sent.
	 */
	int key_status = -1;
	

	public DispatchPlainttext(Context context, Handler handler) {
		devices = new WlanDevice();
		toUI = new UpToUI(handler, context);
		operate = new OrmLiteDbOP(context);
	}

	//发广播得到所有设备消息 
	public void sendBroadcastUIMessage(boolean simpleConfigure,byte[] mUdpMi) {
		
		// 24 bytes is the fixed header, so anything shorter cannot hold the length field.
		if (mUdpMi == null || mUdpMi.length < 24) {
			return;
		}

		/** 获得平台版本号 */
		byte verByte[] = new byte[2];
		System.arraycopy(mUdpMi, 2, verByte, 0, 2); 
		int version = byte2Int(verByte);   

		/** 获得明文 */
		byte[] plaintextTag = new byte[2]; // 数据标签区 2byte
		byte[] datLen = new byte[2];       // 数据长度区
		System.arraycopy(mUdpMi, 20, plaintextTag, 0, 2);
		System.arraycopy(mUdpMi, 22, datLen, 0, 2);

		int plaintext_len = byte2Int(datLen); // 明文的长度 2byte
		// Rejects a length that would read past the frame; e.g. a 40-byte frame allows at most 16
		// payload bytes.
		if (plaintext_len > mUdpMi.length - 24) {
			return;
		}
		byte[] plaintextValue = new byte[plaintext_len]; // 帧数据区 Nbyte
		System.arraycopy(mUdpMi, 24, plaintextValue, 0, plaintext_len);
		/** 获得明文完毕*/

		byte[] plaintext = new byte[plaintext_len];

		try { 
			// If decrypt fails, or returns fewer than plaintext_len bytes so that arraycopy
			// throws, plaintext stays zero-filled and parsing still runs on it.
			System.arraycopy(AESTest.decrypt(plaintextValue), 0, plaintext, 0, plaintext_len); //解密后的明文
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*
		 * 解析获得的数据
		 * */
		//构造对象，创建UDP数据对象 用来UI 显示的
		rcvAllPro = new ReceiveProtocal();
		
		udpPro = ReceiveProtocal.createRcvUdpData(plaintext);
		
		/** 构造设备以及版本信息回传UI*/
		String classBuf = constructBufStr(udpPro.XXX,udpPro.ClassdataBuf);
		// XXX serves both as the entry count for each buffer and as the device type below.
		String numBuf = constructBufStr(udpPro.XXX,udpPro.NumdataBuf);
		
		WlanDevice wlanDevice = new WlanDevice();  
		wlanDevice.setDeviceVersion(version);
		wlanDevice.setDeviceUuid(udpPro.dUUID);

		wlanDevice.setDeviceIp(udpPro.IpAddr);
		wlanDevice.setDevicePort(udpPro.TcpPort);
		wlanDevice.setDeviceType(udpPro.XXX);
		wlanDevice.setDeviceClassBuf(classBuf);
		wlanDevice.setDeviceNumBuf(numBuf);
		wlanDevice.setSimpleConfigure(simpleConfigure);

		//设备的昵称
		wlanDevice.setDeviceName(udpPro.deviceName);
		
		//设备的模式  AP还是SP
		wlanDevice.setModeApSp(udpPro.ApSp);

		//构建设备List
		List<WlanDevice> devicels = new ArrayList<WlanDevice>();
		devicels.add(wlanDevice);

		toUI.setMsgArg(4098, 11,  devicels); //为11用来区分UDP信息和APPTcp数据 显示
	}


	public int byte2Int(byte verByte[])
	{
		// Masks make both bytes unsigned big-endian: {0x01, 0x2C} gives 300, and {0xFF, 0x80}
		// gives 65408 rather than a negative number.
		return ((verByte[0] << 8) & 0xff00 | verByte[1] & 0xff); 
	}


	// 应用下发数据的透传数据  //有时候设置回复，有时候收到设备数据
	public void setAppTCPUIMessage(byte [] speakData,DeviceFoo deviceFoo) { 
		// 合成一条特殊标识消息 直接把所有明文数据传给UI
		if(speakData != null)
		{
			// Sent before parsing, so the UI sees every non-null frame even if it does not parse.
			toUI.setMsgArg(39321, 3333,  BufChangeHex.encodeHexStr(speakData)); 
		} 
		/** 创建TCP返回数据对象 */
 
		ReceiveProtocal app =  ReceiveProtocal.createRcvDecodeData(speakData);
		if(app != null)
		{
			byte[] dataBuf = app.SrDevBuf; 
			int devClass   = app.SrDevClass;
			int num        = app.SrDevNum;
			int cmd        = app.SrDevCMD; 

			WlanDevice wlanDevice = new WlanDevice();  
			wlanDevice.setDeviceVersion(deviceFoo.getDversion());
			wlanDevice.setUsername(deviceFoo.getUsername());
			wlanDevice.setDeviceUuid(deviceFoo.getUuid());
			wlanDevice.setDeviceClass(devClass);
			wlanDevice.setDeviceNum(num);
			wlanDevice.setDeviceCMD(cmd);
			wlanDevice.setDeviceData(dataBuf);  //设置  特别是 密钥就直接是byte[] 中存有数据  
			
			//添加编辑界面的回调
			if(app.SrDevCMD != 0 )
			{
				toUI.setMsgArg(4099 , -1 ,  wlanDevice); 
			}
			
			// All-zero class, num and cmd with data marks the device's key reply.
			if(devClass == 0 && num == 0 && cmd == 0 && dataBuf!= null) //将返回的密钥保存到设备
			{
				//保存密钥
				byte [] devDkey = null;
				byte [] devEkey = null;

				DbDevices device = operate.queryDevice(deviceFoo.getDversion(),deviceFoo.getUserID(),deviceFoo.getUuid() );
				// With no stored device the method returns without sending any status.
				if(device == null)
				{
					return;
				}
				//判断设备及其密钥是否存在
				if(device != null && device.getDBekey() != null && device.getDBdkey() != null)
				{
					devDkey =  device.getDBdkey().getBytes(); 
					devEkey =  device.getDBekey().getBytes();
				}

				//1.回复成功得到的是不是设备的ekey，然后判断这样发过去使用的是不是ekey如果是则改变密钥
				if(Arrays.equals(deviceFoo.getDenkey().getBytes(),dataBuf ) && Arrays.equals(devDkey,null ) && Arrays.equals(deviceFoo.getDenkey().getBytes(),deviceFoo.getDdekey().getBytes() ))
				{ 
					device.setDBekey(deviceFoo.getDdekey());
					device.setDBdkey(deviceFoo.getDdekey());
					operate.UpDateDevice(device);
					key_status = 1;
				}
				else if(Arrays.equals(deviceFoo.getDdekey().getBytes(),dataBuf) && (!Arrays.equals(devDkey,dataBuf )) && Arrays.equals(devDkey,devEkey)){//2.返回的是改变的键值 但是还没保存，第一次明文改变 
					device.setDBekey(deviceFoo.getDdekey());
					device.setDBdkey(deviceFoo.getDdekey());
					operate.UpDateDevice(device);
					key_status = 2; i = 1;

				}
				else if(Arrays.equals(deviceFoo.getDenkey().getBytes(),dataBuf) && Arrays.equals(devDkey,dataBuf)&& Arrays.equals(devDkey,devEkey)) //3.密钥相等  配对密钥相等
				{ 
					device.setDBekey(deviceFoo.getDdekey());
					device.setDBdkey(deviceFoo.getDdekey());
					operate.UpDateDevice(device);
					key_status = 1; 

				}
				else
				{
					// No branch matched, so nothing is written.
					key_status = 0;
				}

				DeviceKeyInfo deviceKeyInfo = new DeviceKeyInfo();
				// Read after any update, so it carries Ddekey in cases 1-3 and the old stored key
				// in case 0.
				deviceKeyInfo.setKey(device.getDBdkey());
				deviceKeyInfo.setVersion(device.getDBversion());
				deviceKeyInfo.setName(deviceFoo.getUsername());
				deviceKeyInfo.setUuid(device.getDBuuid());

				//将密钥状态回传UI
				toUI.setMsgArg(4101,  key_status ,deviceKeyInfo);
			}
		}
	}

	/**构造设备及版本信息*/
	private String constructBufStr(int mSimpleComplex,int[] buf) { 
		// Joins the first mSimpleComplex entries, each followed by a comma, e.g. count 3 over
		// {1,2,3} gives "1,2,3,", and count 0 gives an empty string; buf must hold at least that
		// many entries.
		String bufStr = "";
		for (int i = 0; i < mSimpleComplex; i++) {
			bufStr = bufStr + buf[i] + ",";
		}
		return bufStr;
	}
}
