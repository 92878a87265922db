/*
 * Pairs a device mode byte with the app name given for it, and derives a short mode name by
 * finding a known mode string inside that app name.
 */
package hub;

public class PlayModeInfo {

    public final byte mMode;
    
    public final String mModeName;
    
    public final String mAppName;
    
	/**
	 * The only mutable field. This class neither reads nor writes it.
	 */
	public boolean updateNavigationFlag = false;

    public PlayModeInfo(byte mode, String name) {
        mMode = mode;
        mAppName = name;
        // The checks run in a fixed order and the first contained string wins, so an app name
        // containing both main and music maps to main. If nothing matches, the full app name is
        // used. A null name throws NullPointerException at the first contains call.
        if (mAppName.contains(Flags.STR_DEVICE_MODE_MAIN))
            mModeName = Flags.STR_DEVICE_MODE_MAIN;
        else if (mAppName.contains(Flags.STR_DEVICE_MODE_NETWORK))
            mModeName = Flags.STR_DEVICE_MODE_NETWORK;
        else if (mAppName.contains(Flags.STR_DEVICE_MODE_RTC))
            mModeName = Flags.STR_DEVICE_MODE_RTC;
        else if (mAppName.contains(Flags.STR_DEVICE_MODE_MUSIC))
            mModeName = Flags.STR_DEVICE_MODE_MUSIC;
        else if (mAppName.contains(Flags.STR_DEVICE_MODE_RECORD))
            mModeName = Flags.STR_DEVICE_MODE_RECORD;
        else if (mAppName.contains(Flags.STR_DEVICE_MODE_RADIO))
            mModeName = Flags.STR_DEVICE_MODE_RADIO;
        else if (mAppName.contains(Flags.STR_DEVICE_MODE_LINE_IN))
            mModeName = Flags.STR_DEVICE_MODE_LINE_IN;
        else if (mAppName.contains(Flags.STR_DEVICE_MODE_UDISK))
            mModeName = Flags.STR_DEVICE_MODE_UDISK;
        else if (mAppName.contains(Flags.STR_DEVICE_MODE_BLUETOOTH))
            mModeName = Flags.STR_DEVICE_MODE_BLUETOOTH;
        else if (mAppName.contains(Flags.STR_DEVICE_MODE_TALKBACK))
            mModeName = Flags.STR_DEVICE_MODE_TALKBACK;
        else if (mAppName.contains(Flags.STR_DEVICE_MODE_AUDIO))
            mModeName = Flags.STR_DEVICE_MODE_AUDIO;
        else
            mModeName = name;
    }

    public String toString() {
        return "[mMode=" +mMode+ 
                ",mAppName=" +mAppName+ 
                ",mModeName=" +mModeName+"]";
    }
	
}
