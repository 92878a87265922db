/*
 * Holds the same status and setting bytes as MediaInfo, plus an int duration and progress for each
 * of two screens, all -1 until set.
 */
package hub;

public class MediaProgressInfo{

    public byte MedStatusV0 = -1;
    
    public byte MedStatusV1 = -1;
    
    public byte MedType = -1;
    
    public byte mVolumeOut = -1;
    
    public byte mVolume = -1;
    
    public byte mEqMode = -1;
    
    public byte mCycleMode = -1;
    
    public byte mUsbSdMode = -1;
    
    public byte mScreenMode = -1;
    
    /**
     * Each screen has its own duration and progress pair, so one pair can be set while the other
     * stays -1.
     */
    public int vDurationOfScreen0 = -1;
    
    public int vProgressOfScreen0 = -1;
    
    public int vDurationOfScreen1 = -1;
    
    public int vProgressOfScreen1 = -1;
    
    public MediaProgressInfo (){
        
    }
    
    /**
     * Prints every field except mScreenMode.
     */
    public String toString() {
        return "[MediaProgressInfo,MedStatusV0=" + MedStatusV0 + ",MedStatusV1=" + MedStatusV1 + 
                ",MedType=" + MedType + ",mVolumeOut=" + mVolumeOut + ",mVolume=" + mVolume + 
                ",mEqMode=" + mEqMode + ",mCycleMode=" + mCycleMode + 
                ",mUsbSdMode=" + mUsbSdMode + ",vDurationOfScreen0=" + vDurationOfScreen0 + 
                ",vProgressOfScreen0=" + vProgressOfScreen0 + 
                ",vDurationOfScreen1=" + vDurationOfScreen1 + 
                ",vProgressOfScreen1=" + vProgressOfScreen1 + "]";
    }
    
    /**
     * Copies field by field without super.clone. All values are primitives, so the copy shares
     * nothing with the source. mScreenMode is not copied and stays -1.
     */
    public MediaProgressInfo clone(){
        MediaProgressInfo newinfo = new MediaProgressInfo();
        newinfo.MedStatusV0 = this.MedStatusV0;
        newinfo.MedStatusV1 = this.MedStatusV1;
        newinfo.MedType = this.MedType;
        newinfo.mVolumeOut = this.mVolumeOut;
        newinfo.mVolume = this.mVolume;
        newinfo.mEqMode = this.mEqMode;
        newinfo.mCycleMode = this.mCycleMode;
        newinfo.mUsbSdMode = this.mUsbSdMode;
        newinfo.vDurationOfScreen0 = this.vDurationOfScreen0;
        newinfo.vProgressOfScreen0 = this.vProgressOfScreen0;
        newinfo.vDurationOfScreen1 = this.vDurationOfScreen1;
        newinfo.vProgressOfScreen1 = this.vProgressOfScreen1;
        return newinfo;
    }
    
}
