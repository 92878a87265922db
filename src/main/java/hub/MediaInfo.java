/*
 * Byte snapshot of media status, type and audio settings, each -1 until set. clone builds a new
 * object field by field rather than calling super.clone. It copies every field except mScreenMode,
 * which is -1 in the copy. toString also leaves out mScreenMode.
 */
package hub;

public class MediaInfo{

    public byte MedStatusV0 = -1;
    
    public byte MedStatusV1 = -1;
    
    public byte MedType = -1;
    
    public byte mVolumeOut = -1;
    
    public byte mVolume = -1;
    
    public byte mEqMode = -1;
    
    public byte mCycleMode = -1;
    
    public byte mUsbSdMode = -1;
    
    public byte mScreenMode = -1;
    
    public MediaInfo (){
        
    }
    
    public String toString() {
        return "[MediaInfo,MedStatusV0=" + MedStatusV0 + ",MedStatusV1=" + MedStatusV1 + 
                ",MedType=" + MedType + ",mVolumeOut=" + mVolumeOut + ",mVolume=" + mVolume + 
                ",mEqMode=" + mEqMode + ",mCycleMode=" + mCycleMode + 
                ",mUsbSdMode=" + mUsbSdMode + "]";
    }
    
    public MediaInfo clone(){
        MediaInfo newinfo = new MediaInfo();
        newinfo.MedStatusV0 = this.MedStatusV0;
        newinfo.MedStatusV1 = this.MedStatusV1;
        newinfo.MedType = this.MedType;
        newinfo.mVolumeOut = this.mVolumeOut;
        newinfo.mVolume = this.mVolume;
        newinfo.mEqMode = this.mEqMode;
        newinfo.mCycleMode = this.mCycleMode;
        newinfo.mUsbSdMode = this.mUsbSdMode;
        return newinfo;
    }
    
}
