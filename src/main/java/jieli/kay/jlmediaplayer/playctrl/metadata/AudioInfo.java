package jieli.kay.jlmediaplayer.playctrl.metadata;

/**
 * Volume reported by one player; the key is the player's IP address.
 */
public class AudioInfo {
	/**
	 * The player's IP address, telling which player this volume belongs to.
	 */
	private String mKey;
	private int mVolume;

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	public int getVolume() {
		return mVolume;
	}

	public void setVolume(int volume) {
		this.mVolume = volume;
	}
}
