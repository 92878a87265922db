/*
 * Builds the byte frames sent to a device and decodes the frames and payloads it sends back. Every
 * command builder fills a fresh BTCBW with a random tag, an OP code, address, length, status and
 * reserve bytes, then serialises it with getBtcBWFrame; replies are parsed by BTCSW.createFromBuf
 * or BTCBW.createFromBuf and matched on that tag. getDevicePlayInfoFromBTCBW keeps the device's
 * mode list from an OP 6 frame in mPlayModeInfoList, and getPlayModeName reads it back, so
 * mode-specific fields decode only after a mode-list frame has been processed. interpretationBuf
 * splits CR LF separated directory entries into FilePathItem objects and records the package flag.
 */
package protocal;

import android.content.Context;

import hub.DevicePlayInfo;
import hub.FilePathItem;
import hub.MediaInfo;
import hub.MediaProgressInfo;
import hub.PlayModeInfo;
import hub.RtcInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jieli.kay.devwlanctrl.debug.Jlog;

public class BTCFrameAdapter {
    private static final String TAG = "BTCFrameAdapter";
    /**
     * Static and non-final; it only gates the mode-list logging in getDevicePlayInfoFromBTCBW.
     */
    private static boolean DBG = false;

    private Context mContext;
    /**
     * Supplies the 32-bit tag of every outgoing command frame; isRightBTCSWFrame and
     * getBTCSWFrameStatus compare a reply's tag against the one sent.
     */
    private Random mRandom;

    /**
     * Null until an OP 6 frame whose data length matches its mode count passes through
     * getDevicePlayInfoFromBTCBW; each such frame replaces the whole list.
     */
    private List<PlayModeInfo> mPlayModeInfoList;

    public BTCFrameAdapter(Context ctx) {
        mRandom = new Random();

        mContext = ctx;
    }

    /**
     * The CRC arrives as decimal text; a null or non-numeric string gives NumberFormatException
     * and falls back to 0. Only the low 16 bits survive in the frame, e.g. "70000" (0x11170) is
     * sent as 0x11, 0x70.
     */
    public byte[] sendPlayFilePath(byte []pathbuf,String crc_str,boolean ispath)
    {
        int crc = 0;
        try{
            crc = Integer.valueOf(crc_str);
        }catch(NumberFormatException e){
            crc =0;
        }


        return sendPlayFile(pathbuf, crc,ispath);

    } //ispath==false 表示文件名
    public byte[] sendPlayFilePath(String path,String crc_str,boolean ispath)
    {
        int crc = 0;
        // getBytes() uses the platform default charset, so the bytes sent depend on the runtime; a
        // null path throws here.
        byte[] pathbuf = path.getBytes();
        try{
            crc = Integer.valueOf(crc_str);
        }catch(NumberFormatException e){
            crc =0;
        }


        return sendPlayFile(pathbuf, crc, ispath);

    } //ispath==false 表示文件名
    /**
     * Builds an OP 4 frame aimed at the SD directory address. The payload is one flag byte (0 for
     * a path, 1 for a bare file name) followed by pathbuf, so both the transfer length and the CB
     * length are pathbuf.length + 1; a 5-byte path gives a 6-byte payload.
     */
    public byte[] sendPlayFile(byte []pathbuf,int crc,boolean ispath) {

        byte []buf;

        BTCBW mBTCBW = new BTCBW();
        mBTCBW.BTCBW_tag = mRandom.nextInt();
        mBTCBW.BTCBW_DataTransferLength = pathbuf.length+1;
        mBTCBW.BTCBW_CB.OP = 4;
        mBTCBW.BTCBW_CB.Address = BTC_SD_DIR_ADDRESS;
        mBTCBW.BTCBW_CB.Length = pathbuf.length+1;
        mBTCBW.BTCBW_CB.Status = 0;
        // CRC goes big-endian into reserve[0..1]: crc 0x1234 gives reserve[0] = 0x12 and
        // reserve[1] = 0x34; higher bits are dropped by the byte casts.
        mBTCBW.BTCBW_CB.reserve[0] = (byte) (crc>>8);
        mBTCBW.BTCBW_CB.reserve[1] = (byte) crc;
        // Screen slot is forced to 0 here; the four-argument overload fills it instead.
        mBTCBW.BTCBW_CB.reserve[4] = 0;
        buf = new byte[pathbuf.length+1];
        buf[0] = (byte)(ispath?0:1);
        // The path bytes start at index 1 so that index 0 stays the path/name flag.
        System.arraycopy(pathbuf,0,buf,1,pathbuf.length);
        mBTCBW.data = buf;


        buf = mBTCBW.getBtcBWFrame();
        return buf;
    } //ispath==false 表示文件名
    /**
     * Same frame as the three-argument sendPlayFile, except that reserve[4] carries the low 8 bits
     * of mCurScreen.
     */
    public byte[] sendPlayFile(byte []pathbuf,int crc,boolean ispath,int mCurScreen) {

        byte []buf;

        BTCBW mBTCBW = new BTCBW();
        mBTCBW.BTCBW_tag = mRandom.nextInt();
        mBTCBW.BTCBW_DataTransferLength = pathbuf.length+1;
        mBTCBW.BTCBW_CB.OP = 4;
        mBTCBW.BTCBW_CB.Address = BTC_SD_DIR_ADDRESS;
        mBTCBW.BTCBW_CB.Length = pathbuf.length+1;
        mBTCBW.BTCBW_CB.Status = 0;
        mBTCBW.BTCBW_CB.reserve[0] = (byte) (crc>>8);
        mBTCBW.BTCBW_CB.reserve[1] = (byte) crc;
        mBTCBW.BTCBW_CB.reserve[4] = (byte) mCurScreen;
        buf = new byte[pathbuf.length+1];
        buf[0] = (byte)(ispath?0:1);
        System.arraycopy(pathbuf,0,buf,1,pathbuf.length);
        mBTCBW.data = buf;


        buf = mBTCBW.getBtcBWFrame();
        return buf;
    } //ispath==false 表示文件名

    /**
     * Each is compared with bytes 0..3 of a frame read big-endian.
     */
    public static final int BTC_CBW_SINGATURE = 1246511700;
    public static final int BTC_CSW_SINGATURE = 1112822612;

    /**
     * Accepts only frames of at least 16 bytes whose first four bytes hold the CBW signature, and
     * returns bytes 4..7 as a big-endian int. The -1 returned for anything else is the same value
     * as a real tag of 0xFFFFFFFF.
     */
    public int getBTCFrameTag(byte []buf)
    {
        if(buf.length>15
                &&(buf[0]<<24&0xff000000|buf[1]<<16&0x00ff0000|buf[2]<<8&0x0000ff00|buf[3]&0x000000ff)==BTC_CBW_SINGATURE)
        {
            // The masks undo Java's sign extension: without & 0x00ff0000 a byte of 0x80 would set
            // all upper bits.
            int tag = buf[4]<<24&0xff000000|buf[5]<<16&0x00ff0000|buf[6]<<8&0x0000ff00|buf[7]&0x000000ff;
            return tag;
        }

        return -1;
    }
    public static final byte BTC_CMD_STATUS_CBW = (byte)0xFF;
    public static final byte BTC_CMD_DEFAULT_CSW = (byte)0x00;

    /**
     * These are values of the CB OP field; getDevicePlayInfoFromBTCBW tests for several of them by
     * their literal numbers.
     */
    public static final int BTC_CMD_GET_FM_INFO = 5;
    public static final int BTC_CMD_GET_MODE_INFO = 6;
    public static final int BTC_CMD_GET_MUSIC_FILE_INFO = 7;
    public static final int BTC_CMD_GET_RTC_TIME = 8;
    private static final int BTC_CMD_GET_ID3V2_APIC_INFO = 8;
    public static final int BTC_CMD_SET_RTC_TIME = 9;
    public static final int BTC_CMD_GET_RTC_ALARM = 10;
    public static final int BTC_CMD_SET_RTC_ALARM = 11;
    private static final int BTC_CMD_SET_SDK_VERSION = 12;

    public static final byte BTC_CMD_GET_VIDEO_FILE_STATUS_INFO = (byte)0x0d;
    public static final byte BTC_CMD_GET_MEDIA_VIDEO_PROGRESS_INFO = (byte)0x0e;
    public static final byte BTC_CMD_GET_MEDIA_MUS_PROGRESS_INFO = (byte)0x0f;

    public static final int BTC_CMD_CONTROL = 1;
    /**
     * OP 1 control frame with address and length both 0xFFFFFFFF, current mode 0 and the operation
     * code in Status. Only bits 8..15 of param reach reserve[0]; param 0x0305 sends 0x03 and the
     * low byte is dropped.
     */
    public byte[] getControlCmdFrame(short operation,int param)
    {
        BTCBW mBTCBW = new BTCBW();
        mBTCBW.BTCBW_tag = mRandom.nextInt();
        mBTCBW.BTCBW_CB.OP = BTC_CMD_CONTROL;
        mBTCBW.BTCBW_CB.Address = 0xFFFFFFFF;
        mBTCBW.BTCBW_CB.Length = 0xFFFFFFFF;
        mBTCBW.BTCBW_Current_Mode = 0x00;
        mBTCBW.BTCBW_CB.Status = operation;
        mBTCBW.BTCBW_CB.reserve[0] = (byte) (param>>8);
        mBTCBW.data = null;

        return  mBTCBW.getBtcBWFrame();
    }
    /**
     * Same as the two-argument int overload, but the caller chooses the current-mode byte.
     */
    public byte[] getControlCmdFrame(short operation,int param,byte currMode)
    {
        BTCBW mBTCBW = new BTCBW();
        mBTCBW.BTCBW_tag = mRandom.nextInt();
        mBTCBW.BTCBW_CB.OP = BTC_CMD_CONTROL;
        mBTCBW.BTCBW_CB.Address = 0xFFFFFFFF;
        mBTCBW.BTCBW_CB.Length = 0xFFFFFFFF;
        mBTCBW.BTCBW_Current_Mode = currMode;
        mBTCBW.BTCBW_CB.Status = operation;
        mBTCBW.BTCBW_CB.reserve[0] = (byte) (param>>8);
        mBTCBW.data = null;

        return  mBTCBW.getBtcBWFrame();
    }
    /**
     * Copies at most 5 bytes of param into reserve starting at index 0; a null param leaves
     * reserve as the BTCBW was built. The current-mode byte is not set here.
     */
    public byte[] getControlCmdFrame(short operation,byte []param)
    {
        BTCBW mBTCBW = new BTCBW();
        mBTCBW.BTCBW_tag = mRandom.nextInt();
        mBTCBW.BTCBW_CB.OP = BTC_CMD_CONTROL;
        mBTCBW.BTCBW_CB.Address = 0xFFFFFFFF;
        mBTCBW.BTCBW_CB.Length = 0xFFFFFFFF;
        mBTCBW.BTCBW_CB.Status = operation;
        if(param!=null)
            System.arraycopy(param,0,mBTCBW.BTCBW_CB.reserve,0,param.length<=5?param.length:5);
        mBTCBW.data = null;

        return  mBTCBW.getBtcBWFrame();
    }
    /**
     * Copies at most 4 bytes, so reserve[4] is never taken from param in this overload, and the
     * caller supplies the mode byte.
     */
    public byte[] getControlCmdFrame(short operation,byte []param,byte currMode)
    {
        BTCBW mBTCBW = new BTCBW();
        mBTCBW.BTCBW_tag = mRandom.nextInt();
        mBTCBW.BTCBW_CB.OP = BTC_CMD_CONTROL;
        mBTCBW.BTCBW_CB.Address = 0xFFFFFFFF;
        mBTCBW.BTCBW_CB.Length = 0xFFFFFFFF;
        mBTCBW.BTCBW_CB.Status = operation;
        mBTCBW.BTCBW_Current_Mode = currMode;
        if(param!=null)
            System.arraycopy(param,0,mBTCBW.BTCBW_CB.reserve,0,param.length<=4?param.length:4);
        mBTCBW.data = null;

        return  mBTCBW.getBtcBWFrame();
    }
    private static final int BTC_CMD_READ_DATA = 2;
    /**
     * OP 2 frame with the caller's address and length and no payload.
     */
    public byte[] getReadCmd(int address,int length)
    {
        BTCBW mBTCBW = new BTCBW();
        mBTCBW.BTCBW_tag = mRandom.nextInt();
        mBTCBW.BTCBW_CB.OP = BTC_CMD_READ_DATA;
        mBTCBW.BTCBW_CB.Address = address;
        mBTCBW.BTCBW_CB.Length = length;
        mBTCBW.data = null;


        return  mBTCBW.getBtcBWFrame();
    }
    private static final int BTC_CMD_WRITE_DATA = 3;
    public static final int BTC_CMD_READ_DIR = 4;
    private static final int mStoreAddress = 0x5344;
    /** 获取播放模式对应的名称
     * */
    public String getPlayModeName(int mode)
    {
        // Linear search; with duplicate mode numbers the first entry wins. Returns "" when no list
        // has been received or the mode is unknown, so the name comparisons in
        // getDevicePlayInfoFromBTCBW then match nothing.
        if(mPlayModeInfoList!=null)
        {
            for(int i=0;i<mPlayModeInfoList.size();i++)
            {
                PlayModeInfo info = mPlayModeInfoList.get(i);
                if(info.mMode==mode)
                {
                    return info.mModeName;
                }
            }
        }

       return "";

    }
    /**
     * Used as the OP 4 address by both sendPlayFile overloads.
     */
    private static final int BTC_SD_DIR_ADDRESS = 0x00005344; // 新协议SD卡
    private static final int BTC_USB_DIR_ADDRESS = 0x00555342;
    /**
     * Looks for the first CR LF (13, 10) at or after index 12 and compares bytes 6 up to the CR
     * with parent_raw through FilePathItem.isFileItemEqual. A CR at index 20 yields a 14-byte
     * slice buf[6..19]. Without a CR LF the result is false; the loop stops one byte early so
     * buf[i+1] stays in range.
     */
    public boolean isReceiveBufCurrect(byte[] parent_raw,byte buf[]){
        if(parent_raw==null||parent_raw.length<7
                ||buf==null||buf.length<14)
            return false;

        for(int i=12;i<buf.length-1;i++)
        {
              if(buf[i]==13&&buf[i+1]==10)
            {
                byte[] tempbuf = new byte[i-6];
                System.arraycopy(buf,6,tempbuf,0,i-6);
                return FilePathItem.isFileItemEqual(parent_raw, tempbuf);

            }
         }
        return false;
    }
    /**
     * Byte 7 selects the name encoding (0 means UTF-16LE, anything else GBK), and the name runs
     * from index 12 to the first CR LF. It matches when it equals path ignoring case, or when path
     * ends with "/" plus the name compared case-sensitively: "/music/a.mp3" matches "a.mp3" but
     * not "A.MP3".
     */
    boolean isReceiveBufCurrect(String path, byte buf[])
    {
        if(path==null||buf==null||buf.length<14)
            return false;
        int next_index = 12;
        String file ="";
        String codeformat = "";
        byte codeflag = buf[7];
        for(int i=12;i<buf.length-1;i++)
        {
            if(buf[i]==13&&buf[i+1]==10)
            {
                try {
                    codeformat = codeflag==0?"UTF-16LE":"GBK";
                    file = new String(buf,next_index,i-next_index,codeformat);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            }
        }
        // 完全相同，或者path以"/"+file结尾
        if(file.equalsIgnoreCase(path)||(path.lastIndexOf('/')!=-1&&path.endsWith("/"+file)))
        {
            return true;
        }

        return false;
    }
    /**
     * Bytes 2..3 read big-endian; -1 for short or null buffers is the same value as a flag of
     * 0xFFFF.
     */
    public short getReceivePackageFlag(byte buf[])
    {
        if(buf==null||buf.length<4)
            return -1;
        return (short)(buf[2]<<8&0xff00|buf[3]&0x00ff);
    }
    /**
     * Bytes 4..5 read big-endian, with the same -1 collision as the package flag.
     */
    public short getReceivePackageCRC(byte buf[])
    {
        if(buf==null||buf.length<6)
            return -1;
        return (short)(buf[4]<<8&0xff00|buf[5]&0x00ff);
    }
    /**
     * The first 6 bytes are a header of type, package flag and CRC; entries follow from index 6.
     * The terminator search for an entry starts 6 bytes past its first byte, so CR LF inside those
     * bytes is not taken as a separator. Returns null, not an empty list, for buffers under 6
     * bytes, and entries that FilePathItem.create rejects are skipped.
     */
    public List<FilePathItem> interpretationBuf(byte buf[]) throws UnsupportedEncodingException {

        List<FilePathItem> list = new ArrayList<FilePathItem>();
        if(buf==null||buf.length<6)
            return null;

        short message_type = (short)(buf[0]<<8&0xff00|buf[1]&0x00ff);
        short pakage_flag = (short)(buf[2]<<8&0xff00|buf[3]&0x00ff);
        short pakage_crc = (short)(buf[4]<<8&0xff00|buf[5]&0x00ff);

        int next_index = 6;
        for(int i=next_index+6;i<buf.length;i++)
        {
             // The end-of-buffer test comes first, so buf[i+1] is only read when i + 1 is in
             // range.
             if(i==(buf.length-1)||(buf[i]==13&&buf[i+1]==10))
            {
                byte tempbuf[] = new byte[i-next_index];
                System.arraycopy(buf, next_index, tempbuf,0, i-next_index);
                FilePathItem item = FilePathItem.create(tempbuf);
                if(item!=null)
                    list.add(item);
                // Skips the CR LF pair. The for-loop increment runs after i is reset, so the next
                // search actually begins at next_index + 7.
                next_index = i+2;
                i = next_index+6;
            }

        }
        // Updated only after a buffer with a full header has been parsed.
        mCurrentPackageFlag = pakage_flag;
        return list;
    }

    public boolean isRightBTCSWFrame(byte buf[],int tag)
    {
        // False when the bytes do not parse as a CSW or when the tag differs from the one sent.
        BTCSW csw = getBTCSWStructFromBuf(buf);
        return csw!=null&&csw.BTCSW_Tag==tag;
    }
    public boolean isBTCSWFrame(byte buf[])
    {
        return getBTCSWStructFromBuf(buf)!=null;
    }
    /**
     * Returns -1 on a parse failure or tag mismatch, which a caller cannot tell from a real status
     * byte of 0xFF.
     */
    public byte getBTCSWFrameStatus(byte buf[],int tag)
    {
        BTCSW csw = getBTCSWStructFromBuf(buf);
        if(csw!=null&&csw.BTCSW_Tag==tag)
        {
           return csw.BTCSW_status;
        }
        else
        {
            return -1;
        }

    }
    /**
     * Same tag check as getBTCSWFrameStatus, returning the CSW mode widened to short, or -1.
     */
    public short getDeviceModeStatusFromBTCSWFrame(byte buf[],int tag)
    {
        BTCSW csw = getBTCSWStructFromBuf(buf);
        if(csw!=null&&csw.BTCSW_Tag==tag)
        {
            return (short) csw.BTCSW_Mode;
        }
        else
        {
            return -1;
        }

    }
    /**
     * Written by interpretationBuf with the flag of the last parsed directory buffer.
     */
    private short mCurrentPackageFlag = 0;
    private short mCurrentCRC = 0;

    public BTCSW getBTCSWStructFromBuf(byte buf[])
    {
       return BTCSW.createFromBuf(buf);
    }
    /** 对设备CBW的应答CSW：同一tag，无剩余数据
     * */
    public byte[] getReadDirCSWFrame(int tag,byte status)
    {
        return new BTCSW(tag,0,status).getBtcSwFrame();
    }
    public BTCBW getBTCBWStructFromBuf(byte buf[])
    {
        return BTCBW.createFromBuf(buf);
    }
    /**
     * No tag is compared here, unlike the CSW checks above.
     */
    public boolean isRightBTCBWFrameFromDevice(byte buf[])
    {
        // This returns true only when the buffer parses as a command frame.
        return getBTCBWStructFromBuf(buf)!=null; //暂时不能校准tag
    }
    /**
     * Returns the CB Status cast to short, or -1 when the frame does not parse.
     */
    public short getDeviceModeStatusFromBTCBWFrame(byte buf[])
    {
        BTCBW bw = getBTCBWStructFromBuf(buf);
        return bw!=null?(short) bw.BTCBW_CB.Status:-1;
    }
    /**
     * Requires the declared transfer length to equal the data length and at least 32 data bytes.
     * data[0] is the station count and each station is three bytes: a signed index and a
     * big-endian frequency, so 0x03, 0x7A gives 890. With 32 bytes, triples start at 1, 4, ...,
     * 28, giving 10 stations, so data[0] must be 10 or null is returned.
     */
    public List<Map<String, Integer>> getRadioStationListFromBTCBWFrame(byte buf[])
    {
        BTCBW bw = BTCBW.createFromBuf(buf);
        if(bw==null||bw.data==null||bw.BTCBW_DataTransferLength!=bw.data.length||bw.data.length<32)
            return null;
        List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
        // Like the OP 5 branch below, this frame takes its expected station count from data[0],
        // and needs at least 32 bytes of data.
        byte count_s = bw.data[0];
        byte count_d=0;
        for(int i=1;i<bw.data.length-2;i+=3)
        {
            int index = bw.data[i];
            int frequency = bw.data[i+1]<<8&0xff00|bw.data[i + 2] & 0x00ff;
            Map<String,Integer> map = new HashMap<String,Integer>();
            map.put("station_index",index);
            map.put("station_frequency",frequency);
            list.add(map);
            count_d++;
        }
        if(count_s!=count_d)
            return null;
        return list;
    }
    /** 解析设备返回的播放信息，包括正在播放的音频文件名/id 获取电台列表等
     * */
    public DevicePlayInfo getDevicePlayInfoFromBTCBW(BTCBW cbw) {
        // Fills one DevicePlayInfo from a device CBW through independent sections keyed on OP, and
        // more than one can apply to a frame: OP 8, for example, fills both the file name and the
        // RTC time.
        if(cbw==null)
        {
            return null;
        }
        DevicePlayInfo mDevicePlayInfo = new DevicePlayInfo();
        int i;
        if (cbw.BTCBW_CB.OP==6&&cbw.data!=null&&cbw.data.length>0) {
            //解析设备的播放模式列表，在后面显示模式名等信息的时候需要根据模式名来判断（比如:是否fm电台模式/是否网络模式）
            //mode_count
            // {mode,name1<16byte>}?mode_count  :17 * mode_count+1
            byte count = cbw.data[0];
            // Length must be exactly 17 * count + 1; three modes need 52 bytes. A count byte of
            // 0x80 or above is negative and never matches.
            if (cbw.data.length==count*17+1) {

                List<PlayModeInfo> list = new ArrayList<PlayModeInfo>();
                for (i = 0; i < count; i++) {
                    byte mode = cbw.data[i * 17 + 1];
                    String name="";
                    int length =0;
                    // The name ends at the first NUL or after 16 bytes, whichever comes first.
                    for(length=0;length<16&&cbw.data[i*17+2+length]!=0;length++);
                    try {
                        name = new String(cbw.data, i * 17 + 2, length, "US-ASCII");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    PlayModeInfo modeinfo = new PlayModeInfo(mode,name);
                    if(DBG)Jlog.e(TAG,"===================================================");
                    if(DBG)Jlog.e(TAG,"mode="+mode+", name="+name);
                    if(DBG)Jlog.e(TAG,"===================================================");

                    list.add(modeinfo);

                }
                mDevicePlayInfo.mPlayModeInfoList = list;
                // Stored before the mode-name tests below, so a mode list and mode-specific fields
                // in the same frame decode together.
                mPlayModeInfoList = list;
            }
        }
        // Status 0x0203 gives mode 2 and status 3; the byte casts discard bits above 15.
        mDevicePlayInfo.mMode = (byte) (cbw.BTCBW_CB.Status>>>8);//高字节表示设备当前处于什么工作模式
        mDevicePlayInfo.mStatus = (byte) cbw.BTCBW_CB.Status; //低字节表示错误状态或者具体的工作状态

        // Status 0xFF reads as -1 after the byte cast, so 0 and 0xFF leave the flag untouched; the
        // file-info branch below sets it back to true.
        if(mDevicePlayInfo.mStatus!=0&&mDevicePlayInfo.mStatus!=-1)
        {
            mDevicePlayInfo.mNeedId3Info = false;
        }

        // reserve[0] is read as the volume for every OP, whatever the mode.
        mDevicePlayInfo.mVolume = cbw.BTCBW_CB.reserve[0];

        //解析设备的网络wifi模式信息
        if(getPlayModeName(mDevicePlayInfo.mMode).equals("network"))
        {
            mDevicePlayInfo.mApOrSp = cbw.BTCBW_CB.reserve[2]; //ap or sp
            mDevicePlayInfo.mNetPlayMode = cbw.BTCBW_CB.reserve[3]; //网络播放模式
        }
        //音乐模式无需额外解析
        else if(getPlayModeName(mDevicePlayInfo.mMode).equals("music"))
        {
        }
        else if(getPlayModeName(mDevicePlayInfo.mMode).equals("radio"))
        {
            // Frequency is big-endian in reserve[1..2]; a value of 0 marks no station and sets
            // frequency, index and amount to -1 together.
            short temp = (short)(cbw.BTCBW_CB.reserve[1]<<8&0xff00|cbw.BTCBW_CB.reserve[2]&0xff);
            mDevicePlayInfo.mStationFrequency = temp==0?(short)-1:temp;
            mDevicePlayInfo.mStationIndex = temp==0?(byte)-1:cbw.BTCBW_CB.reserve[3];
            mDevicePlayInfo.mStationAmount = temp==0?(byte)-1:cbw.BTCBW_CB.reserve[4];
            //reserve[1-2]表示当前电台频率 reserve[3] 当前电台索引  reserve[4] 电台总数
        }
        //解析电台列表
        if (cbw.BTCBW_CB.OP == 5&&cbw.data!=null&&cbw.data.length>0) {
            List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
            byte count_s = cbw.data[0];
            byte count_d = 0;
            for (i = 1; i < cbw.data.length - 2; i += 3) {
                int index = cbw.data[i];
                int frequency = cbw.data[i + 1] << 8 & 0xff00 | cbw.data[i + 2] & 0x00ff;
                Map<String, Integer> map = new HashMap<String, Integer>();
                map.put("station_index", index);
                map.put("station_frequency", frequency);
                list.add(map);
                count_d++;
            }
            if (count_s == count_d)
                mDevicePlayInfo.mStationList = list;

        }
        // OP 7, 8 and 0x0d share a layout: bytes 0..3 are a big-endian file id, byte 4 is the
        // encoding and the name starts at byte 5. At least 6 bytes are required.
        if ((cbw.BTCBW_CB.OP == 8||cbw.BTCBW_CB.OP == 7||cbw.BTCBW_CB.OP == BTC_CMD_GET_VIDEO_FILE_STATUS_INFO)  //id3v2文件名和设置rtc返回的消息的消息、CMD_GET_VIDEO_FILE_STATUS_INFO 消息 现在都统一处理
                &&cbw.data!=null&&cbw.data.length>5)
        {
            //视频mode
            mDevicePlayInfo.mScreenMode = cbw.BTCBW_CB.reserve[4];
            mDevicePlayInfo.mPlayingFileId = cbw.data[0] << 24 & 0xff000000 | cbw.data[1] << 16 & 0x00ff0000 | cbw.data[2] << 8 & 0x0000ff00 | cbw.data[3] & 0x000000ff;
            byte code = cbw.data[4];
            if(code==0)  //unicode
            {
                try {
                    // Decodes every remaining byte, including any trailing zero padding.
                    mDevicePlayInfo.mPlayingFileName = new String(cbw.data, 5, cbw.data.length-5, "UTF-16LE");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else  if(code==1)  //gbk
            {
                try {
                    // Trims trailing zeros but never below index 5, so at least one byte is
                    // decoded: 10 bytes ending in two zeros decode bytes 5..7. Encoding values
                    // other than 0 and 1 leave the name unset.
                    for(i=cbw.data.length-1;i>5&&cbw.data[i]==0;i--);//去掉末尾的0
                    mDevicePlayInfo.mPlayingFileName = new String(cbw.data, 5, i+1-5, "GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            mDevicePlayInfo.mNeedId3Info = true;//此次的返回数据包含音频文件id3信息的解析
        }
        if(cbw.BTCBW_CB.OP == (byte)0xff)//视频信息解析
        {
            MediaInfo vinfo = new MediaInfo();
            // The media fields come straight from the CB header, and reserve[0..3] hold volume,
            // EQ, cycle and USB/SD modes.
            vinfo.MedStatusV0 = cbw.BTCBW_CB.MedStatusV0;
            vinfo.MedStatusV1 = cbw.BTCBW_CB.MedStatusV1;
            vinfo.MedType = cbw.BTCBW_CB.MedType;
            vinfo.mVolumeOut = cbw.BTCBW_CB.MedVolOut;
            vinfo.mVolume = cbw.BTCBW_CB.reserve[0];
            vinfo.mEqMode = cbw.BTCBW_CB.reserve[1];
            vinfo.mCycleMode = cbw.BTCBW_CB.reserve[2];
            vinfo.mUsbSdMode = cbw.BTCBW_CB.reserve[3];
            mDevicePlayInfo.mMediaInfo = vinfo;
        }
        if((cbw.BTCBW_CB.OP == BTC_CMD_GET_MEDIA_VIDEO_PROGRESS_INFO
                ||cbw.BTCBW_CB.OP == BTC_CMD_GET_MEDIA_MUS_PROGRESS_INFO)
                &&cbw.data!=null&&cbw.data.length>=8
                )//进度信息解析
        {
            MediaProgressInfo vinfo = new MediaProgressInfo();
            vinfo.MedStatusV0 = cbw.BTCBW_CB.MedStatusV0;
            vinfo.MedStatusV1 = cbw.BTCBW_CB.MedStatusV1;
            vinfo.MedType = cbw.BTCBW_CB.MedType;
            vinfo.mVolumeOut = cbw.BTCBW_CB.MedVolOut;
            vinfo.mVolume = cbw.BTCBW_CB.reserve[0];
            vinfo.mEqMode = cbw.BTCBW_CB.reserve[1];
            vinfo.mCycleMode = cbw.BTCBW_CB.reserve[2];
            vinfo.mUsbSdMode = cbw.BTCBW_CB.reserve[3];
            vinfo.mScreenMode = cbw.BTCBW_CB.reserve[4];
            // The high byte is shifted without a mask, so these values are signed: 0x80, 0x00
            // gives -32768, while 0x01, 0x2C gives 300.
            vinfo.vDurationOfScreen0 = cbw.data[0]<<8|cbw.data[1]&0x00ff;
            vinfo.vProgressOfScreen0 = cbw.data[2]<<8|cbw.data[3]&0x00ff;
            vinfo.vDurationOfScreen1 = cbw.data[4]<<8|cbw.data[5]&0x00ff;
            vinfo.vProgressOfScreen1 = cbw.data[6]<<8|cbw.data[7]&0x00ff;
            Jlog.i(TAG,"d 0==>"+vinfo.vDurationOfScreen0);
            Jlog.i(TAG,"p 0==>"+vinfo.vProgressOfScreen0);
            Jlog.i(TAG,"d 1 ==>"+vinfo.vDurationOfScreen1);
            Jlog.i(TAG,"p 1 ==>"+vinfo.vProgressOfScreen1);

            mDevicePlayInfo.mMediaProgressInfo = vinfo;
        }
        // Address packs year (upper 16 bits), month and day; Length packs hour, minute and second
        // in its upper three bytes. The month is 1-based on the wire and stored 0-based, so a byte
        // of 1 becomes 0. mRtcInfo is set only when every field passes the range check.
        if(cbw.BTCBW_CB.OP == 8) //获取rtc数据
        {
            RtcInfo tinfo = new RtcInfo();
            tinfo.mYear = (short)(cbw.BTCBW_CB.Address>>>16);
            tinfo.mMonth = (byte)(((byte)(cbw.BTCBW_CB.Address>>>8))-1);
            tinfo.mDay = (byte)cbw.BTCBW_CB.Address;
            tinfo.mHour = (byte)(cbw.BTCBW_CB.Length>>>24);
            tinfo.mMinute = (byte)(cbw.BTCBW_CB.Length>>>16);
            tinfo.mSecond = (byte)(cbw.BTCBW_CB.Length>>>8);
            if(tinfo.mYear>0&&tinfo.mYear<10000
                    &&tinfo.mMonth>=0&&tinfo.mMonth<=12
                    &&tinfo.mDay>0&&tinfo.mDay<=31
                    &&tinfo.mHour>=0&&tinfo.mHour<24
                    &&tinfo.mMinute>=0&&tinfo.mMinute<60
                    &&tinfo.mSecond>=0&&tinfo.mSecond<60)
            {
                mDevicePlayInfo.mRtcInfo = tinfo;

            }
        }
        // Same date layout as OP 8, but Length carries hour, minute, alarm mode (1 to 3) and
        // on/off (0 or 1) in its low byte. It writes the same mRtcInfo slot as OP 8, but a frame
        // has only one OP, so at most one of these branches applies.
        if(cbw.BTCBW_CB.OP == 10) //获取rtc闹钟
        {
            RtcInfo ainfo = new RtcInfo();
            ainfo.mAlarmYear = (short)(cbw.BTCBW_CB.Address>>>16);
            ainfo.mAlarmMonth = (byte)(((byte)(cbw.BTCBW_CB.Address>>>8))-1);
            ainfo.mAlarmDay = (byte)cbw.BTCBW_CB.Address;
            ainfo.mAlarmHour = (byte)(cbw.BTCBW_CB.Length>>>24);
            ainfo.mAlarmMinute = (byte)(cbw.BTCBW_CB.Length>>>16);
            ainfo.mAlarmMode = (byte)(cbw.BTCBW_CB.Length>>>8);
            ainfo.mAlarmOnOff = (byte)(cbw.BTCBW_CB.Length);

            if(ainfo.mAlarmYear>0&&ainfo.mAlarmYear<10000
                    &&ainfo.mAlarmMonth>=0&&ainfo.mAlarmMonth<=12
                    &&ainfo.mAlarmDay>0&&ainfo.mAlarmDay<=31
                    &&ainfo.mAlarmHour>=0&&ainfo.mAlarmHour<24
                    &&ainfo.mAlarmMinute>=0&&ainfo.mAlarmMinute<60
                    &&ainfo.mAlarmMode>0&&ainfo.mAlarmMode<4
                    &&(ainfo.mAlarmOnOff==0||ainfo.mAlarmOnOff==1))
            {
                mDevicePlayInfo.mRtcInfo = ainfo;
            }
        }
        return mDevicePlayInfo;
    }

    /** 解析读目录和其他csw返回的消息，包括目录是否修改，播放目标设备是否改变等
     * */
    public DevicePlayInfo getDevicePlayInfoFromBTCSW(BTCSW csw,boolean forReadDir)
    {
        // A null CSW gives null, not an empty DevicePlayInfo.
        if(csw==null)return null;

        DevicePlayInfo mDevicePlayInfo = new DevicePlayInfo();

        // For directory reads only the CSW status matters: 1 means the CRCs matched, 2 a read
        // error, 3 media not ready. Status 0 and any other value set no flags, and no mode is
        // copied.
        if(forReadDir)
        {
            if(csw.BTCSW_status!=0)
            {
                if(csw.BTCSW_status==1)
                {
                    mDevicePlayInfo.mBrowserReadDirCRCEqualed = true;
                }
                else if(csw.BTCSW_status == 2)
                {
                    mDevicePlayInfo.mBrowserReadDirError = true;
                }
                else if(csw.BTCSW_status == 3)
                {
                    mDevicePlayInfo.mMediaNotReady = true;
                }
            }
            return mDevicePlayInfo;
        }
        else //是读mode状态的消息，
        {
            mDevicePlayInfo.mMode = csw.BTCSW_Mode;
            mDevicePlayInfo.mStatus = csw.BTCSW_ModeStatus;
            // Mode status 6 marks the browsed media as changed; CSW status 3 sets not-ready in
            // both paths.
            if(mDevicePlayInfo.mStatus ==6)
            {
                mDevicePlayInfo.mBrowserMediaChanged = true;
            }

            if(csw.BTCSW_status == 3)
            {
                mDevicePlayInfo.mMediaNotReady = true;
            }
            return mDevicePlayInfo;
        }
    }


    /**
     * Valid alarm fields are tried first and produce an OP 11 frame; otherwise valid time fields
     * produce an OP 9 frame. When both sets are valid only the alarm is sent. Returns null for a
     * null info or when neither set passes its range check.
     */
    public byte[] getRtcSettingFrame(RtcInfo info)
    {
        byte buf[] = null;
        if(info!=null)
        {
            BTCBW mBTCBW = new BTCBW();
            mBTCBW.BTCBW_tag = mRandom.nextInt();
            mBTCBW.data = null;
            if(info.mAlarmYear>0&&info.mAlarmYear<10000
                    &&info.mAlarmMonth>=0&&info.mAlarmMonth<=12
                    &&info.mAlarmDay>0&&info.mAlarmDay<=31
                    &&info.mAlarmHour>=0&&info.mAlarmHour<24
                    &&info.mAlarmMinute>=0&&info.mAlarmMinute<60
                    &&info.mAlarmMode>0&&info.mAlarmMode<4
                    &&(info.mAlarmOnOff==0||info.mAlarmOnOff==1))
            {
                // Converts the 0-based month back to the 1-based byte the device sends in OP 8 and
                // OP 10 frames.
                byte month = (byte) (info.mAlarmMonth+1);
                mBTCBW.BTCBW_CB.OP = (byte) 11;
                // Year 1, month byte 1 and day 3 pack to 0x00010103. Year is checked below 10000,
                // so it fits in 16 bits and leaves the month and day bytes clear.
                mBTCBW.BTCBW_CB.Address = info.mAlarmYear<<16|month<<8&0xff00|info.mAlarmDay&0xff;
                mBTCBW.BTCBW_CB.Length = info.mAlarmHour<<24|info.mAlarmMinute<<16&0x00ff0000|info.mAlarmMode<<8&0xff00|info.mAlarmOnOff&0xff;
                mBTCBW.BTCBW_CB.Status = 0;

                buf = mBTCBW.getBtcBWFrame();


            }
            else
            if(info.mYear>0&&info.mYear<10000
            &&info.mMonth>=0&&info.mMonth<=12
            &&info.mDay>0&&info.mDay<=31
            &&info.mHour>=0&&info.mHour<24
            &&info.mMinute>=0&&info.mMinute<60
            &&info.mSecond>=0&&info.mSecond<60)
            {

                byte month = (byte) (info.mMonth+1);
                mBTCBW.BTCBW_CB.OP = (byte) 9;
                mBTCBW.BTCBW_CB.Address = info.mYear<<16|month<<8&0xff00|info.mDay&0xff;
                // The low byte of Length stays 0 in a time frame; only the alarm frame uses it for
                // on/off.
                mBTCBW.BTCBW_CB.Length = info.mHour<<24|info.mMinute<<16&0x00ff0000|info.mSecond<<8&0xff00;
                mBTCBW.BTCBW_CB.Status = 0;

                buf = mBTCBW.getBtcBWFrame();
            }
 
        }
        

        return buf;
    }

    /**
     * OP 8 request with no address, length or payload set; OP 8 is also the value the RTC-time
     * branch of getDevicePlayInfoFromBTCBW decodes.
     */
    public byte[] getReadRctTimeFrame()
    {
        BTCBW mBTCBW = new BTCBW();
        mBTCBW.BTCBW_tag = mRandom.nextInt();
        mBTCBW.BTCBW_CB.OP = (byte) 8;

        return mBTCBW.getBtcBWFrame();
    }

    /**
     * OP 10 request; OP 10 is also the value the alarm branch of getDevicePlayInfoFromBTCBW
     * decodes.
     */
    public byte[] getReadRctAlarmFrame()
    {
        BTCBW mBTCBW = new BTCBW();
        mBTCBW.BTCBW_tag = mRandom.nextInt();
        mBTCBW.BTCBW_CB.OP = (byte) 10;

        return mBTCBW.getBtcBWFrame();
    }
}
