/*
 * Holds the settings and identity of one wireless device as plain fields, each with a getter and a
 * setter that assign and return values unchanged, with no checks. DevicesString turns a subset of
 * them into one text line. Until they are set, strings read as null, numbers as 0 and flags as
 * false.
 */
package jieli.kay.devwlanctrl.wlanDeviceInfo;

public class WlanDevice {
	private String TAG = "WlanDevice";
	private String deviceUuid;
	private String username;
	private String userpwd;
	private String deviceName;
	private int deviceVersion;
	private String deviceIp;
	private int devicePort;
	private int deviceType;
	private int deviceClass;
	/**
	 * deviceClass and deviceNum have string forms in deviceClassBuf and deviceNumBuf, but each is
	 * set on its own: no setter updates its partner, so the int and string forms can disagree.
	 */
	private int deviceNum;
	private String deviceClassBuf;
	private String deviceNumBuf;
	private String deviceKey;
	private int deviceCmd;
	/**
	 * The setter stores the caller's array itself, not a copy, so later writes to that array show
	 * through getDeviceData.
	 */
	private byte[] deviceData;
	private boolean simpleConfigure;
	private boolean modeApSp;
	public void setDeviceUuid(String _deviceUuid) {
		deviceUuid = _deviceUuid;
	}
	public String getDeviceUuid() {
		return deviceUuid;
	}
	public void setUsername(String _username) {
		username = _username;
	}
	public String getUsername() {
		return username;
	}
	public void setDeviceName(String _deviceName) {
		deviceName = _deviceName;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setUserpwd(String _userpwd) {
		userpwd = _userpwd;
	}
	public String getUserpwd() {
		return userpwd;
	}
	public void setDeviceVersion(int _deviceVersion) {
		deviceVersion = _deviceVersion;
	}
	public int getDeviceVersion() {
		return deviceVersion;
	}
	public void setDeviceIp(String _deviceIp) {
		deviceIp = _deviceIp;
	}
	public String getDeviceIp() {
		return deviceIp;
	}
	public void setDevicePort(int _devicePort) {
		devicePort = _devicePort;
	}
	public int getDevicePort() {
		return devicePort;
	}
	public void setDeviceType(int _deviceType) {
		deviceType = _deviceType;
	}
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceClass(int _deviceClass) {
		deviceClass = _deviceClass;
	}
	public int getDeviceClass() {
		return deviceClass;
	}
	public void setDeviceNum(int _deviceNum) {
		deviceNum = _deviceNum;
	}
	public int getDeviceNum() {
		return deviceNum;
	}
	public void setDeviceCMD(int _deviceCMD) {
		deviceCmd = _deviceCMD;
	}
	public int getDeviceCMD() {
		return deviceCmd;
	}
	public void setDeviceData(byte[] _deviceData) {
		deviceData = _deviceData;
	}
	public byte[] getDeviceData() {
		return deviceData;
	}
	public void setDeviceClassBuf(String _deviceClassBuf) {
		deviceClassBuf = _deviceClassBuf;
	}
	public String getDeviceClassBuf() {
		return deviceClassBuf;
	}
	public void setDeviceNumBuf(String _deviceNumBuf) {
		deviceNumBuf = _deviceNumBuf;
	}
	public String getDeviceNumBuf() {
		return deviceNumBuf;
	}
	public void setSimpleConfigure(boolean _simpleConfigure) {
		simpleConfigure = _simpleConfigure;
	}
	public boolean getSimpleConfigure() {
		return simpleConfigure;
	}
	public void setModeApSp(boolean _modeApSp) {
		modeApSp = _modeApSp;
	}
	public boolean getModeApSp() {
		return modeApSp;
	}
	public String getDeviceKey() {
		return deviceKey;
	}
	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	/**
	 * Builds a single newline-terminated line from version, uuid, ip, port, deviceType (labelled
	 * utag) and the two buffer strings. Fields not yet set print as "null" or 0. Name,
	 * credentials, key, command, data and both flags are left out.
	 */
	public String DevicesString() {
		String string = "version =" + deviceVersion + ", uuid=" + deviceUuid
				+ ", ip=" + deviceIp + ", port=" + devicePort + ",utag="
				+ deviceType + ",classbuf =" + deviceClassBuf + ",numbuf ="
				+ deviceNumBuf + "\n";
		return string;
	}
}
