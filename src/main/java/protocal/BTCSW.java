/*
 * Holds a 13-byte status frame made of the "BTST" signature, a 4-byte tag, a mode byte, a
 * mode-status byte, a 2-byte residue and a status byte, with multi-byte fields big-endian.
 * createFromBuf parses such a frame and getBtcSwFrame writes one back in the same layout.
 */
package protocal;

public final class BTCSW {

	final int BTCSW_signature = 0x42545354;	// 命令返回结构的唯一识别CSW signature必须是"BTST"
	public int BTCSW_Tag = 0;				// 由主机所产生的确认号码, 用来辨识CBW与此次CSW配对
	
	byte BTCSW_Mode = 0;				// 执行指令模式
	byte BTCSW_ModeStatus = 0;			// 执行状态描述
	
	short BTCSW_DataResidue = 0x0;   	// 接收完毕后该值应为零
	byte  BTCSW_status = 0x0;
	
	public BTCSW() {
		
	}
	
	public BTCSW(int tag, int dataresidue, byte status) {
		BTCSW_Tag = tag;
		// The cast keeps only the low 16 bits; for example 0x12345 becomes 0x2345.
		BTCSW_DataResidue = (short) (dataresidue);
		BTCSW_status 	  = status;
		
	}
	
	public static BTCSW createFromBuf(byte[] buf) {
		BTCSW m;
		// Any input other than exactly 13 bytes starting with the signature gives null rather than
		// an exception.
		if (buf == null || buf.length != 13 || 
			buf[0] != 0x42 || buf[1] != 0x54 || 
			buf[2] != 0x53 || buf[3] != 0x54) {
			m = null;
		} else {
			m = new BTCSW();
			// buf[4] needs no mask because shifting it by 24 pushes its sign-extension bits out;
			// the lower bytes are masked to undo sign extension.
			m.BTCSW_Tag 		= (int) ((buf[4] << 24) | ((buf[5] << 16)&0xFF0000) |
										((buf[6] << 8)&0xFF00) | ((buf[7])&0xFF));
			m.BTCSW_Mode 		= (byte)  buf[8];
			m.BTCSW_ModeStatus	= (byte)  buf[9];
			m.BTCSW_DataResidue = (short) (((buf[10]<<8)&0xFF00)| ((buf[11])&0xFF));
			m.BTCSW_status 		= (byte) buf[12];
		}
		
		return m;
	}
	
	/**
	 * Serializes this status block into a 13-byte big-endian frame.
	 * @return the frame bytes
	 */
	public byte[] getBtcSwFrame(){
		
		byte buf[] = new byte[] {
    		0x42,0x54,0x53,0x54,								// Signature
    		(byte) ((BTCSW_Tag >> 24) & 0xFF), 
			(byte) ((BTCSW_Tag >> 16) & 0xFF), 
			(byte) ((BTCSW_Tag >>  8) & 0xFF),
			(byte) ((BTCSW_Tag >>  0) & 0xFF),
			BTCSW_Mode, 
			BTCSW_ModeStatus,
			(byte)((BTCSW_DataResidue >> 8) & 0xFF), 
			(byte) ((BTCSW_DataResidue >>  0) & 0xFF),
			(byte) ((BTCSW_status >>  0) & 0xFF) 
    	};
    	
    	return buf;
	}
	
}
