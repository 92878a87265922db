/*
 * Holds, in memory, the state of one networked device or of one command sent to it. The state
 * covers identity (version, uuid, user, two ids), address (ip and port), type and class numbers,
 * two mode flags, and a command code with its payload and the WideClient passed in. It has no
 * logic beyond getters and setters, so callers fill only the fields they need. One constructor
 * covers a device entry and the other a command with credentials; every field not set keeps its
 * Java default of 0, false or null.
 */
package com.jieli.kay.devwidectrl.deviceInfo;

import com.jieli.kay.devwidectrl.WideClient;

public class NetDevice {
	/** network version **/
	private int netVersion;
	/** network uuid **/
	private String netUuid = null, username=null, deviceName= null;
	/** AP or smartpage **/
	private boolean apSp,spConfigure;
	/**
	 * srsrid is written by setDeviceSrid and read by getDBsrid; srdrid is written by setDeviceDrid
	 * and read by getDeviceDrid.
	 */
	private int srdrid, srsrid;
	/** device ip **/
	private String ip;
	/** device port **/
	private int port,deviceClass,deviceNum;
	/** device type **/
	private int tag;
	/** device cmd **/
	private int deviceCmd;
	/** device data **/
	private byte[] deviceData;
	/**
	 * The text buffers are kept apart from the integer deviceClass and deviceNum; setting one
	 * never changes the other.
	 */
	private String classBuf,numBuf;
	private String netUuid32;
	private String pwd, deviceKey;
	private WideClient mCLient;
	private String TAG= NetDevice.class.getSimpleName();
	public NetDevice() { }
	/**
	 * Device-entry constructor: fills version, user name, uuid and the two ids, while ip, port,
	 * type and command stay at their defaults.
	 */
	public NetDevice(int version, String name, String muuid, int srid,int drid) {
		setDeviceVersion(version);
		setUsername(name);
		setDeviceUuid(muuid);
		setDeviceSrid(srid);
		setDeviceDrid(drid);
	}
	
	/**
	 * Command constructor: fills credentials, command code, payload and client, while uuid, ip,
	 * port and the ids stay at their defaults.
	 */
	public NetDevice(int version, String username, String userpwd, int cmd, byte[] data, WideClient zcl) {
		setDeviceVersion(version);
		setUsername(username);
		setUserPwd(userpwd);
		setDeviceCMD(cmd);
		setDeviceData(data);
		setWClient(zcl);
	}
	public void setWClient(WideClient zcl) {
		this.mCLient = zcl;
	}
	public WideClient getWClient() {
		return mCLient;
	}
	public void setDeviceUuid(String netUuid) {
		this.netUuid = netUuid;
	}
	public String getDeviceUuid() {
		return netUuid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public String getDeviceName() {
		return deviceName;
	}
	public void setUserPwd(String userpwd) {
		this.pwd=userpwd;
	}
	public String getUserPwd() {
		return pwd;
	}
	public void setDeviceVersion(int version) {
		this.netVersion = version;
	}
	public int getDeviceVersion() {
		return netVersion;
	}
	public void setDeviceSrid(int srid){
		this.srsrid = srid;
	}
	public int getDBsrid(){
		return srsrid;
	}
	public void setDeviceDrid(int drid){
		this.srdrid = drid;
	}
	public int getDeviceDrid(){
		return srdrid;
	}
	public void setDeviceIp(String deviceip) {
		this.ip = deviceip;
	}
	public String getDeviceIp() {
		return ip;
	}
	public void setDevicePort(int deviceport) {
		this.port = deviceport;
	}
	public int getDevicePort() {
		return port;
	}
	public void setDeviceType(int mtag) {
		this.tag = mtag;
	}
	public int getDeviceType() {
		return tag;
	}
	public void setDeviceClass(int deviceClass) {
		this.deviceClass= deviceClass;
	}
	public int getDeviceClass() {
		return deviceClass;
	}
	public void setDeviceNum(int deviceNum) {
		this.deviceNum= deviceNum;
	}
	public int getDeviceNum() {
		return deviceNum;
	}
	public void setDeviceCMD(int cmd) {
		this.deviceCmd = cmd;
	}
	public int getDeviceCMD() {
		return deviceCmd;
	}
	/**
	 * Keeps the array reference as given, so later changes the caller makes to that array show up
	 * through getDeviceData.
	 */
	public void setDeviceData(byte[] data) {
		this.deviceData = data;
	}
	public byte[] getDeviceData() {
		return deviceData;
	}
	public void setClassBuf(String buf) {
		this.classBuf = buf;
	}
	public String getClassBuf() {
		return classBuf;
	}
	public void setNumbuf(String buf) {
		this.numBuf = buf;
	}
	public String getNumbuf() {
		return numBuf;
	}
	/**
	 * spConfigure and apSp are false until set.
	 */
	public void setSimpleConfigure(boolean simpleConfigure) {
		this.spConfigure = simpleConfigure;
	}
	public boolean getSimpleConfigure() {
		return spConfigure;
	}
	public void setModeApSp(boolean modeApSp) {
		this.apSp = modeApSp;
	}
	public boolean getModeApSp() {
		return apSp;
	}
	
	@Override
	public String toString() {
		// Prints version, uuid, ip, port, type, the class and number buffers and netUuid32, but
		// never the user name, password or device key.
		return "version =" + netVersion + ", uuid="+ netUuid + ", ip="+ ip + ", port=" + port
				+ ",utag=" + tag + ",classbuf ="+classBuf + ",numbuf ="+numBuf
				+ ",uuid32 =" + netUuid32+ "\n";
	}
}
