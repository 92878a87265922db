/*
 * Holds a clock reading and one alarm setting as separate fields, each -1 until set. clone copies
 * all 13 fields into a new object without calling super.clone.
 */
package hub;

public class RtcInfo {
    
    /**
     * Years are shorts because a byte only goes up to 127. The other parts fit in a byte.
     */
    public short mYear = -1;
    
    public byte mMonth = -1;
    
    public byte mDay = -1;
    
    public byte mHour = -1;
    
    public byte mMinute = -1;
    
    public byte mSecond = -1;
    
    public short mAlarmYear = -1;
    
    public byte mAlarmMonth = -1;
    
    public byte mAlarmDay = -1;
    
    public byte mAlarmHour = -1;
    
    public byte mAlarmMinute = -1;
    
    /**
     * mAlarmMode and mAlarmOnOff are raw byte codes. Flags defines no named values for them.
     */
    public byte mAlarmMode = -1;
    
    public byte mAlarmOnOff = -1;
    
    public RtcInfo (){
        
    }
    
    /**
     * Builds one string with the clock values first, then the alarm values.
     */
    public String toString() {
        return "[mYear=" + mYear + ",mMonth=" + "=" + mMonth + 
                ",mDay=" + mDay + ",mHour=" + mHour + 
                ",mMinute=" + mMinute + ",mSecond=" + mSecond + 
                ",mAlarmYear=" + mAlarmYear + 
                ",mAlarmMonth=" + mAlarmMonth + ",mAlarmDay=" + mAlarmDay + ",mAlarmHour=" + mAlarmHour + 
                ",mAlarmMinute=" + mAlarmMinute + 
                ",mAlarmMode=" + mAlarmMode + ",mAlarmOnOff=" + mAlarmOnOff + "]";
    }
    
    public RtcInfo clone(){
        RtcInfo newinfo = new RtcInfo();
        newinfo.mYear = this.mYear;
        newinfo.mMonth = this.mMonth;
        newinfo.mDay = this.mDay;
        newinfo.mHour = this.mHour;
        newinfo.mMinute = this.mMinute;
        newinfo.mSecond = this.mSecond;
        newinfo.mAlarmYear = this.mAlarmYear;
        newinfo.mAlarmMonth = this.mAlarmMonth;
        newinfo.mAlarmDay = this.mAlarmDay;
        newinfo.mAlarmHour = this.mAlarmHour;
        newinfo.mAlarmMinute = this.mAlarmMinute;
        newinfo.mAlarmMode = this.mAlarmMode;
        newinfo.mAlarmOnOff = this.mAlarmOnOff;
        return newinfo;
    }
    
}
