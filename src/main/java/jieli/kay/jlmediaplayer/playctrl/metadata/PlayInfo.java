package jieli.kay.jlmediaplayer.playctrl.metadata;

/**
 * The file to play on all players: its path and size, duration, the name sent to the players,
 * the storage mode (" ONLYPLAY ", " PLAYSAVE ", " ONLYSAVE ") and the IP of the master player.
 */
public class PlayInfo {
	private String mFilePath;
	/**
	 * IP of the player acting as master for this file.
	 */
	private String mMasterIP;
	private long mFileDuration;
	/**
	 * Held as long, so sizes above 2 GB fit.
	 */
	private long mFileSize;
	private String mDisplayName;
	/**
	 * One of the mode strings in the class comment, surrounding spaces included, stored as given
	 * without any check.
	 */
	private String mStorageMode;

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	public String getMasterIP() {
		return mMasterIP;
	}

	public void setMasterIP(String masterIP) {
		this.mMasterIP = masterIP;
	}

	public long getFileDuration() {
		return mFileDuration;
	}

	public void setFileDuration(long fileDuration) {
		this.mFileDuration = fileDuration;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	public String getStorageMode() {
		return mStorageMode;
	}

	public void setStorageMode(String storageMode) {
		this.mStorageMode = storageMode;
	}
}
