package jieli.kay.devwlanctrl;

import android.content.Context;
import android.os.Handler;

import jieli.kay.devwlanctrl.message.UpToUI;
import jieli.kay.devwlanctrl.searchDevice.SearchDeviceControl;

/**
 * Entry point for callers; it checks arguments and forwards device and search requests, reporting
 * bad input to the UI as MSG_RCV_WLAN_ERROR with ERR_INPUT.
 */
public class WlanCtrl {
	private WlanDeviceManager devControl;
	private SearchDeviceControl mSearchDeviceControl;
	private UpToUI toUI;
	private Context context;

	/**
	 * 初始化Wlancontrl构造函数
	 * 
	 * @param c
	 * @param devHandler
	 * @param WlanBeatTimes
	 */
	public WlanCtrl(Context c, Handler devHandler, long WlanBeatTimes) {
		devControl = new WlanDeviceManager(c, devHandler, WlanBeatTimes);
		toUI = new UpToUI(devHandler, c);
		context = c;
		mSearchDeviceControl = new SearchDeviceControl(c, devHandler);
	}

	public WlanCtrl(Context c, Handler devHandler) {
		devControl = new WlanDeviceManager(c, devHandler);
		toUI = new UpToUI(devHandler, c);
		context = c;
		mSearchDeviceControl = new SearchDeviceControl(c, devHandler);
	}

	/**
	 * 链接设备
	 * 
	 * @param version
	 * @param username
	 * @param srBufKey
	 * @param devId
	 * @param port
	 */
	public void connectDevice(int version, String username, String srBufKey,
			String devId, int port) {
		// A null username is reported as ERR_INPUT.
		if ((username != null) && (username.length() > 0) && 
				(username.length() < 255) && (version > 0) && 
				(devId != null) && (port > 0) && (srBufKey != null)) {
			devControl.addDevice(username, version, srBufKey, devId, port);
		} else {
			toUI.setMsgArg(WConstants.MSG_RCV_WLAN_ERROR, WConstants.ERR_INPUT);
		}

	}

	/**
	 * 断开设备
	 * 
	 * @param version
	 * @param username
	 * @param srBufKey
	 */
	public void disconnectDevice(int version, String username, String srBufKey) {
		// A null username throws here too, because length() is called on it.
		if ((version > 0) && (username.length() > 0) && (srBufKey != null)) {
			devControl.disConnectDevice(version, username, srBufKey);
		} else {
			toUI.setMsgArg(WConstants.MSG_RCV_WLAN_ERROR, WConstants.ERR_INPUT);
		}
	}
	
	/**
	 * 断开所有设备
	 */
	public void disconnectAllDevices(){
		devControl.disConnectAllDevices();
	}

	/**
	 * 删除所有设备
	 * 
	 * @param version
	 * @param username
	 */
	public void deleteAllDevices(int version, String username) {
		// An empty username is accepted here, unlike the other methods; only null is rejected.
		if ((version > 0) && (username != null)) {
			devControl.deleteAllDevices(version, username);
		} else {
			toUI.setMsgArg(WConstants.MSG_RCV_WLAN_ERROR, WConstants.ERR_INPUT);
		}
	}

	/**
	 * 删除设备
	 * 
	 * @param version
	 * @param username
	 * @param srBufKey
	 */
	public void deleteDevice(int version, String username,String srBufKey){
		if ((srBufKey != null) && (version > 0) && (username.length() > 0)) {
			devControl.deleteDevice(version, username, srBufKey);
		} else {
			toUI.setMsgArg(WConstants.MSG_RCV_WLAN_ERROR, WConstants.ERR_INPUT);
		}
	}
	/**
	 * 激活设备
	 * 
	 * @param version
	 * @param username
	 * @param srBufKey
	 * @param deviceKey
	 * @param fasthubPort
	 */
	public void sendActKeyCmd(int version, String username, String srBufKey,String deviceKey,int fasthubPort){
		// The device key must be exactly 16 characters long; the version is not checked here.
		if ((username.length() > 0) && (username.length() < 255)
				&& (deviceKey != null) && (deviceKey.length() == 16)
				&& (srBufKey != null) && (fasthubPort > 0)) {
			devControl.sendActKeyCmd(version, username, srBufKey, deviceKey, fasthubPort);
		} else {
			toUI.setMsgArg(WConstants.MSG_RCV_WLAN_ERROR, WConstants.ERR_INPUT);
		}
	}

	/**
	 * 更改密钥到设备
	 * 
	 * @param version
	 * @param username
	 * @param srBufKey
	 * @param deviceKey
	 * @param port
	 */
	public void sendChangeKeyCmd(int version,String username,String srBufKey,String deviceKey, int port) {
		// Unlike sendActKeyCmd, the port is not checked to be positive.
		if ((username.length() > 0) && (username.length() < 255)
				&& (deviceKey != null) && (deviceKey.length() == 16)
				&& (srBufKey != null)) {
			devControl.sendChangeKeyCmd(version, username, srBufKey, deviceKey, port);
		} else {
			toUI.setMsgArg(WConstants.MSG_RCV_WLAN_ERROR, WConstants.ERR_INPUT);
		}
	}

	/**
	 * 发送Data到设备(加密)
	 * 
	 * @param version
	 * @param username
	 * @param srBufKey
	 * @param deviceClass
	 * @param deviceNumberID
	 * @param cmd
	 * @param buf
	 */
	public void sendCmdBuf(int version, String username, String srBufKey,
			int deviceClass, int deviceNumberID, short cmd, byte[] buf) {
		// deviceClass must be positive, but deviceNumberID, cmd and buf are passed on without any
		// check.
		if ((username.length() > 0) && (username.length() < 255)
				&& (srBufKey != null) && (deviceClass > 0)) {

			// This overload always sends encrypted data.
			devControl.sendCmdBuf(version, username, srBufKey, deviceClass,
					deviceNumberID, cmd, buf, false, false);
		} else {
			toUI.setMsgArg(WConstants.MSG_RCV_WLAN_ERROR, WConstants.ERR_INPUT);
		}
	}

	/**
	 * 发送Data到设备
	 * 
	 * @param version
	 * @param username
	 * @param srBufKey
	 * @param deviceClass
	 * @param deviceNumberID
	 * @param cmd
	 * @param buf
	 * @param nocodeOrNot
	 */
	public void sendCmdBuf(int version, String username, String srBufKey,
			int deviceClass, int deviceNumberID, short cmd, byte[] buf,
			boolean nocodeOrNot) {
		if ((username.length() > 0) && (username.length() < 255)
				&& (srBufKey != null) && (deviceClass > 0)) {
			devControl.sendCmdBuf(version, username, srBufKey, deviceClass,
					deviceNumberID, cmd, buf, nocodeOrNot, false);
		} else {
			toUI.setMsgArg(WConstants.MSG_RCV_WLAN_ERROR, WConstants.ERR_INPUT);
		}
	}

	/**
	 * 发送Data到设备
	 * 
	 * @param version
	 * @param username
	 * @param srBufKey
	 * @param deviceClass
	 * @param deviceNumberID
	 * @param cmd
	 * @param buf
	 * @param nocodeOrNot
	 * @param codeDatOrNot
	 */
	public void sendCmdBuf(int version, String username, String srBufKey,
			int deviceClass, int deviceNumberID, short cmd, byte[] buf,
			boolean nocodeOrNot, boolean codeDatOrNot) {
		if ((username.length() > 0) && (username.length() < 255)
				&& (srBufKey != null) && (deviceClass > 0)) {
			devControl.sendCmdBuf(version, username, srBufKey, deviceClass,
					deviceNumberID, cmd, buf, nocodeOrNot, codeDatOrNot);
		} else {
			toUI.setMsgArg(WConstants.MSG_RCV_WLAN_ERROR, WConstants.ERR_INPUT);
		}
	}

	/**
	 * For Query Db
	 */
	public void queryDB() {
		devControl.queryDeviceUser();
	}

	/**
	 * 开始寻找设备 
	 */
	public void startSearchDevices() {
		if(mSearchDeviceControl != null){
			// By default the search sends 3 UDP packets.
			mSearchDeviceControl.searchDevices(3);
		}
	}

	/**
	 * 寻找设备次数指定
	 * @param searchTimes 搜索UDP包次数
	 */
	public void startSearchDevices(int searchTimes) {
		if(mSearchDeviceControl != null){
			mSearchDeviceControl.searchDevices(searchTimes);
		}
	}

	/**
	 * 停止寻找设备
	 */
	public void stopSearchDevcies() {
		if(mSearchDeviceControl != null){
			mSearchDeviceControl.stopSearchDevcies();
		}
	}

}
