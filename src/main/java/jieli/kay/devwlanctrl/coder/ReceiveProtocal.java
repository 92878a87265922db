/*
 * Parses received byte arrays into the public fields of one class, with a static factory per
 * format that returns null when the input is rejected. createRcvSrPro reads the 20-byte frame
 * header and the trailing CRC, createRcvDecodeData reads a 10-byte inner header with its payload,
 * and createRcvUdpData reads a discovery payload listing a TCP port, an IPv4 address, a 24-byte
 * identifier, device class and number pairs and an optional name. Each factory fills only its own
 * group of fields and leaves the others at their defaults. Header fields are read big-endian.
 */
package jieli.kay.devwlanctrl.coder;

/**
 * UDP 协议包
 *
 */
public class ReceiveProtocal {

    //  Mode = 0x4a4c
    public int SrMode;
    // 版本
    public int SrVersion;
    // 包长
    public int SrLen;
    // SRID
    public int SrSrid;
    // DRID
    public int SrDrid;
    // 命令码
    public short SrCmd;
    // 序列号
    public int SrSid;
    // CRC
    public int SrCrc32;

    /**
     * Bit 0x10 of the type byte at offset 16, so types 0x13 and 0x19 give 16 while 0x03 and 0x09
     * give 0.
     */
    public int SrHighSid;
    // 数据位置
    public byte[] SrCharterBuf;
    public byte[] SrCrcBuf;


    public static ReceiveProtocal createRcvSrPro(byte[] data)
    {
        ReceiveProtocal mSrNet = null;
        mSrNet = new ReceiveProtocal();
        if (data.length < 24)//不满足包头长度24
        {
            mSrNet = null;
        } else {
            // SrMode passes through a short cast, so values from 0x8000 up are stored
            // sign-extended, e.g. 0x8000 becomes -32768; SrLen has no such cast and ranges from 0
            // to 65535.
            mSrNet.SrMode = (short) (data[0] << 8 & 0xFF00 | data[1] & 0xFF);
            mSrNet.SrVersion =( data[2] << 8 & 0xFF00 | data[3] & 0xFF);
            mSrNet.SrLen = (int) (data[4] << 8 & 0xFF00 | data[5] & 0xFF);
            mSrNet.SrSrid = (int) ((data[6] << 24 & ~0x00FFFFFF) | (data[7] << 16 & 0x00FF0000) | (data[8] << 8 & 0x0000FF00) | (data[9] & 0x000000FF));
            mSrNet.SrDrid = (int) ((data[10] << 24 & ~0x00FFFFFF) | (data[11] << 16 & 0x00FF0000) | (data[12] << 8 & 0x0000FF00) | (data[13] & 0x000000FF));
            mSrNet.SrCmd = (short) (data[14] << 8 & 0xFF00 | data[15] & 0xFF);
            mSrNet.SrSid = (int) ((data[16] << 24 & ~0x00FFFFFF) | (data[17] << 16 & 0x00FF0000) | (data[18] << 8 & 0x0000FF00) | (data[19] & 0x000000FF));
            mSrNet.SrHighSid = (int)(data[16] & 0x10);
            if (mSrNet.SrLen < 24 || data.length < 24) {// 最长的包头24，使用TCP迭代包长，如果小于24则会出现数组越界
                mSrNet = null;
            } else {
                // The charter area is sized from the real array length, not SrLen, so for a
                // 30-byte array it holds bytes 20 to 25 whatever SrLen says.
                mSrNet.SrCharterBuf = new byte[data.length - 20 - 4];
                System.arraycopy(data, 20, mSrNet.SrCharterBuf, 0, data.length - 20 - 4);

                mSrNet.SrCrcBuf = new byte[4];
                System.arraycopy(data, data.length - 4, mSrNet.SrCrcBuf, 0, 4);
                mSrNet.SrCrc32 = SendProtocal.bytesToInt(mSrNet.SrCrcBuf);
            }
        }
        return mSrNet;
    }


    public int SrDevClass;
    public int SrDevNum;
    public int SrDevCMD;

    public int SrDevBufLen;

    public byte[] SrDevBuf;


    public static ReceiveProtocal createRcvDecodeData(byte[] data) {

        ReceiveProtocal mData = null;
        mData = new ReceiveProtocal();
        // SrDevBufLen is still 0 on the new object, so this rejects only arrays shorter than the
        // 10-byte header.
        if (data.length < mData.SrDevBufLen + 10) {
            mData = null;
        } else {
            mData.SrDevClass = (int) (data[0] << 8 & 0xFF00 | data[1] & 0xFF);
            mData.SrDevNum = (int) (data[2] << 8 & 0xFF00 | data[3] & 0xFF);
            // SrDevCMD goes through a short cast, so commands from 0x8000 up become negative, e.g.
            // 0x8001 gives -32767.
            mData.SrDevCMD = (short) (data[4] << 8 & 0xFF00 | data[5] & 0xFF);
            mData.SrDevBufLen = (int) ((data[6] << 24 & ~0x00FFFFFF)
                    | (data[7] << 16 & 0x00FF0000)
                    | (data[8] << 8 & 0x0000FF00)
                    | (data[9] & 0x000000FF));


            // 只有数据足够时才拷贝
            if (mData.SrDevBufLen > 0 && data.length - 10 >= mData.SrDevBufLen) {
                // SrDevBuf stays null when the declared length is 0, negative or larger than the
                // bytes present, while SrDevBufLen keeps the declared value, so callers must test
                // SrDevBuf.
                mData.SrDevBuf = new byte[mData.SrDevBufLen];
                System.arraycopy(data, 10, mData.SrDevBuf, 0,
                        mData.SrDevBufLen);
            }


        }
        return mData;
    }


    /**
     * Static scratch values written by every createRcvUdpData call and shared across all
     * instances.
     */
    private static int DClass;
    private static int DNum;
    public static String TAG = "ReceiveProtocal";
    // 设备类型
    public short UDPDevType;
    // 设备号
    public short UDPDevNum;
    // 命令码
    public short CMD;
    // 数据长度
    public int BufLength;
    public int TcpPort;
    public String IpAddr;
    public String dUUID;
    public int XXX;
    public int[] ClassdataBuf;
    public int[] NumdataBuf;

    public boolean ApSp;
    public String deviceName;

    //解析UDP发过来的数据包
    public static ReceiveProtocal createRcvUdpData(byte[] plaintext) {
        int ii;

        ReceiveProtocal mUDPData = null;

        if (plaintext == null || plaintext.length < 10) {
            return null;
        }

        mUDPData = new ReceiveProtocal();

        mUDPData.UDPDevType = (short) (plaintext[0] << 8 & 0xFF00 | plaintext[1] & 0xFF);
        mUDPData.UDPDevNum = (short) (plaintext[2] << 8 & 0xFF00 | plaintext[3] & 0xFF);
        mUDPData.CMD = (short) (plaintext[4] << 8 & 0xFF00 | plaintext[5] & 0xFF);
        mUDPData.BufLength = (int) ((plaintext[6] << 24 & ~0x00FFFFFF)
                | (plaintext[7] << 16 & 0x00FF0000)
                | (plaintext[8] << 8 & 0x0000FF00)
                | (plaintext[9] & 0x000000FF));
        //判断数据的有效性
        if (mUDPData.BufLength >= 0) {
            // The payload must fit after the 10-byte header and be at least 32 bytes, the fixed
            // part read below.
            if (plaintext.length - 10 < mUDPData.BufLength || mUDPData.BufLength < 32) {
                mUDPData = null;
            } else {
                byte[] dataBuf = new byte[mUDPData.BufLength];
                System.arraycopy(plaintext, 10, dataBuf, 0,
                        mUDPData.BufLength);
                // Payload bytes 0-1 are the TCP port, 2-5 an IPv4 address turned into dotted form,
                // 6-29 an identifier kept as 48 lowercase hex characters, and 30-31 the number of
                // device entries.
                mUDPData.TcpPort = (int) (dataBuf[0] << 8 & 0xFF00 | dataBuf[1] & 0xFF);
                mUDPData.IpAddr = (dataBuf[2] & 0xFF) + "." +
                        (dataBuf[3] & 0xFF) + "." +
                        (dataBuf[4] & 0xFF) + "." +
                        (dataBuf[5] & 0xFF);

                byte[] UUID = new byte[24];
                System.arraycopy(dataBuf, 6, UUID, 0, 24);
                mUDPData.dUUID = byteToHexString(UUID);

                mUDPData.XXX = (int) (dataBuf[30] << 8 & 0xFF00 | dataBuf[31] & 0xFF);
                // Each device entry takes 4 bytes from offset 32, so 3 entries need a BufLength of
                // at least 44.
                if (mUDPData.BufLength < 32 + mUDPData.XXX * 4) {
                    return null;
                }

                mUDPData.ClassdataBuf = new int[mUDPData.XXX];
                mUDPData.NumdataBuf = new int[mUDPData.XXX];

                // 每个设备占4字节：2字节类型 + 2字节编号
                int Now = 1;
                for (ii = 0; ii < mUDPData.XXX; Now++, ii++) {
                    // For entry Now the class sits at bytes 4*Now+28 and 4*Now+29 and the number
                    // at 4*Now+30 and 4*Now+31; Now 1 reads bytes 32 to 35.
                    DClass = (int) ((dataBuf[Now * 4 - 3 + 31] << 8 & 0xFF00) | (dataBuf[Now * 4 - 2 + 31] & 0xFF));
                    DNum = (int) (dataBuf[Now * 4 - 1 + 31] << 8 & 0xFF00 | dataBuf[Now * 4 + 31] & 0xFF);

                    mUDPData.ClassdataBuf[ii] = DClass;
                    mUDPData.NumdataBuf[ii] = DNum;
                }

                // An optional name block follows the entries: one flag byte at offset 32 + 4*XXX,
                // then the name. It is read only when BufLength exceeds default_data_len, so a
                // flag byte with no name after it leaves ApSp false and deviceName null.
                int default_data_len = 32 + mUDPData.XXX * 4 + 1;
                if(mUDPData.BufLength > default_data_len){
                    // 最高位为ApSp标志，低7位为设备名长度
                    int device_name_len = dataBuf[default_data_len-1];
                    mUDPData.ApSp = (device_name_len & 0x80) == 0x80 ;
                    // The name length is capped by the bytes left; e.g. 2 entries put the flag at
                    // 40, and with BufLength 45 and flag 0x85 ApSp is true and the name takes
                    // min(5, 4) = 4 bytes.
                    int name_len = Math.min(device_name_len & 0x7f, mUDPData.BufLength - default_data_len);
                    byte[] device_name = new byte[name_len];
                    System.arraycopy(dataBuf, default_data_len, device_name, 0, name_len);
                    // Decoded with the platform default charset, then trimmed of surrounding
                    // whitespace.
                    mUDPData.deviceName = new String(device_name).trim();
                }

            }
        } else {
            mUDPData = null;
        }
        return mUDPData;
    }

    //将byte数组转换成Hex字符串
    public static String byteToHexString(byte[] b) {
        // Each byte becomes two lowercase hex digits, padded with a leading 0, e.g. {0x0A, 0xFF}
        // gives "0aff".
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }
}
