/*
 * Decodes one tag-length-value record (2-byte tag, 2-byte length, content), keeping content under
 * tag 0x09 as hex text and any other content as a string.
 */
package com.jieli.kay.devwidectrl.coder;

public class RcvServerProtocl {
	
	/**
	 * Static, so each call overwrites the single tag shared by all instances.
	 */
	public static short deviceTag;
	public String deviceData;
	
	public static RcvServerProtocl  createNetSrCharterBuf(byte[] allCharter) {
		
		RcvServerProtocl mSrData = new RcvServerProtocl();
		
		SendProtocal cs = new SendProtocal();
		
		if(allCharter != null && allCharter.length >= 4){
			byte[] SrDataTAG = new byte[2];
			System.arraycopy(allCharter, 0, SrDataTAG, 0, 2);
			deviceTag = cs.byte2short(SrDataTAG);
			
			byte[] SrDataLen = new byte[2];
			System.arraycopy(allCharter, 2, SrDataLen, 0, 2);
			int deviceDataLen = SendProtocal.bytesToInt(SrDataLen);
			// A negative length or one longer than the bytes after the header returns the empty
			// object, not null.
			if(deviceDataLen < 0 || deviceDataLen > allCharter.length - 4){
				return mSrData;
			}
			mSrData.SrDevData = new byte[deviceDataLen];
			System.arraycopy(allCharter, 4, mSrData.SrDevData, 0, deviceDataLen);
			
			
		
			if(deviceTag == 0x09){
				mSrData.valueData = cs.byteToHexString(mSrData.SrDevData);
			}else {
				mSrData.deviceData = new String(mSrData.SrDevData);
			}
			
		}
	
		return mSrData;		
	}
	
	
	public byte[] SrDevData;
	public int deviceVer;
	public String valueData;
	
	public int XXX;
	
	/**
	 * Rounds up to a multiple of 4: 5 gives 8, 8 stays 8 and 0 stays 0.
	 */
	private static int calu4(int Math){
		int n = Math / 4;
		int m = Math % 4;
		int new_shu = 0;
		if(m == 0){
			new_shu = n * 4;
		}else{
			new_shu = (n + 1) * 4;
		}
		return new_shu;
	}
	
	
	
}
