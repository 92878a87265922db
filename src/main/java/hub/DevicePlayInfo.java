/*
 * Public fields hold the latest known device state: mode, status, volume and other settings, the
 * playing file, radio stations, and nested RTC, media and progress records. There is no logic
 * here. Numbers start at -1, references at null and flags at false, so a reader can tell whether a
 * value was ever filled in.
 */
package hub;

import java.util.List;
import java.util.Map;

public class DevicePlayInfo {
	
    public byte mMode = -1;
    
    public byte mStatus = -1;
    
    public byte mVolume = -1;
    
    public byte mVolumeMax = -1;
    
    public byte mDeviceRecordTime = -1;
    
    public byte mApOrSp = -1;
    
    public byte mNetPlayMode = -1;
    
    public byte mEqMode = -1;
    
    public byte mCycleMode = -1;
    
    public byte mUsbSdMode = -1;
    
    public byte mVolumeOut = -1;
    
    public byte mScreenMode = -1;
    
    /**
     * MedStatusV0, MedStatusV1, MedType and several setting bytes are repeated in MediaInfo and
     * MediaProgressInfo. Nothing here keeps the copies in step.
     */
    public byte MedStatusV0 = -1;
    
    public byte MedStatusV1 = -1;
    
    public byte MedType = -1;
    
    public short mCRC = -1;
    
    public boolean mNeedId3Info = false;
    
    public int mPlayingFileId = -1;
    
    public String mPlayingFileName = null;
    
    public boolean mBrowserNotSupported = false;
	
    public boolean mBrowserMediaChanged = false;

    public boolean mBrowserReadDirCRCEqualed = false;

    public boolean mBrowserReadDirError = false;

    public short mStationFrequency = -1;
    
    public byte mStationIndex = -1;
    
    public byte mStationAmount = -1;
    
    public List<Map<String, Integer>> mStationList = null;
    
    public List<PlayModeInfo> mPlayModeInfoList = null;
    
    public RtcInfo mRtcInfo = null;
    
    public MediaInfo mMediaInfo = null;
    
    public MediaProgressInfo mMediaProgressInfo = null;

    public boolean mMediaNotReady = false;
}
