/*
 * Parses and builds a fixed 31-byte big-endian frame header, optionally followed by a payload;
 * createFromBuf reads it and getBtcBWFrame writes it. Parsing rejects null or short buffers and
 * buffers whose first four bytes are not 74, 76, 66, 84, the bytes of BTCBW_signature in
 * big-endian order, and it copies everything past byte 30 into data.
 */
package protocal;

public final class BTCBW {

    public final int BTCBW_signature = 0x4A4C4254;

    public int BTCBW_tag = 0;
    public int BTCBW_DataTransferLength = 0;
    public int BTCBW_DataCBLength = 0;
    public byte BTCBW_Direction = 0;
    public byte BTCBW_Current_Mode = 0;
    public byte BTCBW_CBLength = 16;
    public BTCBW_CB_t BTCBW_CB =new BTCBW_CB_t();
    public byte[] data;

    
    /**
     * Control block at frame bytes 15 to 30; MedStatusV0, MedStatusV1, MedType and MedVolOut are a
     * second view of the same four bytes as Length.
     */
    public final class BTCBW_CB_t {
        public byte OP = 0;
        public int Address = 0;
        public int Length = 0;
        public short Status = 0;
        public byte[] reserve = new byte[5];
        
        public byte MedType;
        public byte MedStatusV0;
        public byte MedStatusV1;
        public byte MedVolOut;
    }
    
    public static BTCBW createFromBuf(byte[] buf){
        if(buf==null||buf.length<31||buf[0]!=74||buf[1]!=76||buf[2]!=66||buf[3]!=84) return null;
        
        BTCBW m = new BTCBW();
        // Lower bytes are masked after shifting because Java bytes are signed; 0xFF at byte 7
        // would otherwise sign-extend to -1 and set every bit. Bytes 00 00 01 F4 give 500.
        m.BTCBW_tag = buf[4] << 24 | buf[5] << 16 & 0x00FF0000 | buf[6] << 8 & 0x0000FF00 | buf[7] & 0x000000FF;
        m.BTCBW_DataTransferLength = buf[8] << 24 | buf[9] << 16 & 0x00FF0000 | buf[10] << 8 & 0x0000FF00 | buf[11] & 0x000000FF;
        // Takes only byte 11, the low byte of the transfer length.
        m.BTCBW_DataCBLength = buf[11] & 0x000000FF;
        m.BTCBW_Direction = buf[12];
        m.BTCBW_Current_Mode = buf[13];
        m.BTCBW_CBLength = buf[14];
        m.BTCBW_CB.OP = buf[15];
        m.BTCBW_CB.Address = buf[16] << 24 | buf[17] << 16 & 0x00FF0000 | buf[18] << 8 & 0x0000FF00 | buf[19] & 0x000000FF;
        m.BTCBW_CB.Length = buf[20] << 24 | buf[21] << 16 & 0x00FF0000 | buf[22] << 8 & 0x0000FF00 | buf[23] & 0x000000FF;
        m.BTCBW_CB.MedStatusV0 = buf[20];
        m.BTCBW_CB.MedStatusV1 = buf[21];
        m.BTCBW_CB.MedType = buf[22];
        m.BTCBW_CB.MedVolOut = buf[23];
        m.BTCBW_CB.Status = (short) (buf[24] << 8 & 0x0000FF00 | buf[25] & 0x000000FF);
        m.BTCBW_CB.reserve[0] = buf[26];
        m.BTCBW_CB.reserve[1] = buf[27];
        m.BTCBW_CB.reserve[2] = buf[28];
        m.BTCBW_CB.reserve[3] = buf[29];
        m.BTCBW_CB.reserve[4] = buf[30];
        // A header-only frame leaves data null.
        if(buf.length==31) m.data = null;
        else{
            m.data = new byte[buf.length-31];
            System.arraycopy(buf, 31, m.data, 0, buf.length-31);
        }
        return m;
    }
    
    /**
     * Writes the inverse layout. Only Length goes to bytes 20 to 23 and DataCBLength is not
     * written, so changes to the Med fields or to DataCBLength do not reach the frame; each byte
     * cast keeps the low 8 bits of its shifted value.
     */
    public byte[] getBtcBWFrame(){
        byte[] buf;
        if(this.data!=null&&this.data.length>0) buf = new byte[31+this.data.length];
        else buf = new byte[31];
        
        buf[0] = 74;
        buf[1] = 76;
        buf[2] = 66;
        buf[3] = 84;
        buf[4] = (byte) (this.BTCBW_tag >> 24);
        buf[5] = (byte) (this.BTCBW_tag >> 16);
        buf[6] = (byte) (this.BTCBW_tag >> 8);
        buf[7] = (byte) (this.BTCBW_tag >> 0);
        buf[8] = (byte) (this.BTCBW_DataTransferLength >> 24);
        buf[9] = (byte) (this.BTCBW_DataTransferLength >> 16);
        buf[10] = (byte) (this.BTCBW_DataTransferLength >> 8);
        buf[11] = (byte) (this.BTCBW_DataTransferLength >> 0);
        buf[12] = (byte) (this.BTCBW_Direction >> 0);
        buf[13] = (byte) (this.BTCBW_Current_Mode >> 0);
        buf[14] = (byte) (this.BTCBW_CBLength >> 0);
        buf[15] = (byte) (this.BTCBW_CB.OP >> 0);
        buf[16] = (byte) (this.BTCBW_CB.Address >> 24);
        buf[17] = (byte) (this.BTCBW_CB.Address >> 16);
        buf[18] = (byte) (this.BTCBW_CB.Address >> 8);
        buf[19] = (byte) (this.BTCBW_CB.Address >> 0);
        buf[20] = (byte) (this.BTCBW_CB.Length >> 24);
        buf[21] = (byte) (this.BTCBW_CB.Length >> 16);
        buf[22] = (byte) (this.BTCBW_CB.Length >> 8);
        buf[23] = (byte) (this.BTCBW_CB.Length >> 0);
        buf[24] = (byte) (this.BTCBW_CB.Status >> 8);
        buf[25] = (byte) (this.BTCBW_CB.Status >> 0);
        buf[26] = this.BTCBW_CB.reserve[0];
        buf[27] = this.BTCBW_CB.reserve[1];
        buf[28] = this.BTCBW_CB.reserve[2];
        buf[29] = this.BTCBW_CB.reserve[3];
        buf[30] = this.BTCBW_CB.reserve[4];
        if(data!=null&&this.data.length>0){
            System.arraycopy(data, 0, buf, 31, data.length);
        }
        return buf;
    }
}
