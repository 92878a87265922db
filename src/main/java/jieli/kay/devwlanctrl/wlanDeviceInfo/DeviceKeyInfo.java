package jieli.kay.devwlanctrl.wlanDeviceInfo;

/**
 * Result of a key exchange with a device (activation or key change), sent to the UI as the obj of
 * the key-status message: the key now stored for the device, its uuid, the protocol version and the
 * user name.
 */
public class DeviceKeyInfo {
	private String key;
	private String uuid;
	private int version;
	private String name;

	/**
	 * Plain holder with no checks, so a reader may find any field null or 0.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setName(String name) {
		this.name = name;
	}
}
