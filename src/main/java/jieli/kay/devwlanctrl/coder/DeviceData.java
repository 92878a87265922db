/*
 * Builds outgoing protocol frames as byte arrays: a 20-byte header from SendProtocal.proTCPHead,
 * optional charter blocks, then a 4-byte CRC32 that SendProtocal.proCrc32 computes over everything
 * before it. makeData and makeActiveData wrap a payload, encrypted with AESTest.encryptTCP unless
 * noEncode is set, and take a fresh sequence number from SidNumbers. confirmBaos,
 * heartBeatPackage, addSidBaos and sendErrorBaos build acknowledgement, heartbeat and reply frames
 * from a given or the current sequence. The two combindData overloads build the inner payload that
 * is wrapped later. The fields valueEncode, head and codeAndType are overwritten by each call
 * rather than carried between calls.
 */
package jieli.kay.devwlanctrl.coder;

import android.util.Log;

public class DeviceData {
    /**
     * Sequence counter for data frames; makeData and makeActiveData post-increment it, so the
     * first frame carries 1 and the next 2, while heartBeatPackage reads it without advancing it.
     */
    int SidNumbers = 1;

    byte[] valueEncode = null;
    byte[] head = null;
    private String TAG = "DeviceData";
    private SendProtocal sendp = null;
    /**
     * Header type byte: 0x03 or 0x09 for encrypted payloads and 0x13 or 0x19 for plain ones, with
     * the 0x09/0x19 pair chosen when bigData is set; these are among the values
     * ParserPacket.dispatchPacket switches on.
     */
    private byte codeAndType;

    public DeviceData() {
        sendp = new SendProtocal();

    }

    /**
     * Wraps the payload as charter type 0x13 and, when filePort is positive, adds a second charter
     * of type 0x8007 holding the port. The length given to the header is the whole frame: 20
     * header bytes plus the charters plus 4 CRC bytes, hence 24. Example: a 16-byte charter and no
     * port give sumBaosLen 40 and a 40-byte result.
     */
    public byte[] makeData(byte[] dataValueToCode, String uuid, byte[] enkey, boolean tagNet, int version, int tmpSrid, int tmpDrid, boolean noEncode, boolean bigData,int filePort) {

        if (!noEncode) {
            if (bigData) {
                codeAndType = 0x09;
            } else {
                codeAndType = 0x03;
            }
            try {
                // If encryption throws, nothing is packed and null is returned.
                valueEncode = AESTest.encryptTCP(dataValueToCode, enkey);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }else{
            // With noEncode the caller's bytes are framed unencrypted, under types 0x13 or 0x19
            // instead of 0x03 or 0x09.
            valueEncode = dataValueToCode;
            if (bigData) {
                codeAndType = 0x19;
            } else {
                codeAndType = 0x13;
            }
        }
        byte[] charter = sendp.proCharterByte((short) 0x13, valueEncode);

        int sumBaosLen;
        byte[] portBytes = new byte[2];
        byte[] portCharter = null;
        if(filePort > 0){
            // The port is written big-endian in two bytes, e.g. 8080 (0x1F90) becomes 0x1F, 0x90;
            // only the low 16 bits of filePort are kept.
            portBytes[0] = (byte) ( filePort>> 8);
            portBytes[1] = (byte) (filePort & 0xff);
            portCharter = sendp.proCharterByte((short) 0x8007, portBytes, false);
            sumBaosLen = 24 + charter.length+portCharter.length;
        }else{
            sumBaosLen = 24 + charter.length;
        }

        head = sendp.proTCPHead(version, sumBaosLen, SidNumbers++, codeAndType);
        byte[] allData = null;
        byte[] dataExceptCrc = null;
        byte[] dataCrc = null;
        if(filePort > 0){
            dataExceptCrc = new byte[20 + charter.length+portCharter.length];
            // Only the first 20 bytes of head are copied; the last 4 bytes of the frame are filled
            // with the CRC below.
            System.arraycopy(head, 0, dataExceptCrc, 0, 20);
            System.arraycopy(charter, 0, dataExceptCrc, 20, charter.length);
            System.arraycopy(portCharter, 0, dataExceptCrc, 20+charter.length, portCharter.length);

            // The CRC covers the header and both charters but not itself; ParserPacket.checkCrc32
            // recomputes it the same way over all bytes except the last four.
            dataCrc = sendp.proCrc32(dataExceptCrc);

            allData = new byte[20 + charter.length + 4+portCharter.length];
            System.arraycopy(dataExceptCrc, 0, allData, 0, 20 + charter.length+portCharter.length);
            System.arraycopy(dataCrc, 0, allData, 20 + charter.length+portCharter.length, 4);
        }else{
            dataExceptCrc = new byte[20 + charter.length];
            System.arraycopy(head, 0, dataExceptCrc, 0, 20);
            System.arraycopy(charter, 0, dataExceptCrc, 20, charter.length);

            dataCrc = sendp.proCrc32(dataExceptCrc);

            allData = new byte[20 + charter.length + 4];
            System.arraycopy(dataExceptCrc, 0, allData, 0, 20 + charter.length);
            System.arraycopy(dataCrc, 0, allData, 20 + charter.length, 4);
        }



        return allData;
    }

    /**
     * Same framing as makeData, but the port charter is always added, even when filePort is 0, and
     * userNameData is appended unchanged after it, giving header, data charter, port charter,
     * userNameData, CRC. userNameData must not be null since its length is read. Example: charters
     * totalling 22 bytes plus 10 name bytes give sumBaosLen 56.
     */
    public byte[] makeActiveData(byte[] dataValueToCode, String uuid, byte[] enkey, boolean tagNet, int version, int tmpSrid, int tmpDrid, boolean noEncode, boolean bigData, byte[] userNameData,int filePort) {
        if (!noEncode) {
            if (bigData) {
                codeAndType = 0x09;
            } else {
                codeAndType = 0x03;
            }
            try {
                // On an encryption failure null is returned before the header is built, so
                // SidNumbers is not advanced.
                valueEncode = AESTest.encryptTCP(dataValueToCode, enkey);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }else{
            valueEncode = dataValueToCode;
            if (bigData) {
                codeAndType = 0x19;
            } else {
                codeAndType = 0x13;
            }
        }
        //前面是AES数据，JL包头使用0x13
        byte[] dataChater = sendp.proCharterByte((short) 0x13, valueEncode);
        //建立端口号的charterData
        byte[] portBytes = new byte[2];
        portBytes[0] = (byte) ( filePort>> 8);
        portBytes[1] = (byte) (filePort & 0xff);
        byte[] portCharter = sendp.proCharterByte((short) 0x8007, portBytes, false);
        //整一起
        int sumBaosLen = 24 + dataChater.length+portCharter.length+userNameData.length;
        byte[] allCharter = new byte[dataChater.length +portCharter.length+userNameData.length];
        System.arraycopy(dataChater, 0, allCharter, 0, dataChater.length);
        System.arraycopy(portCharter, 0, allCharter,dataChater.length,portCharter.length);
        System.arraycopy(userNameData, 0, allCharter,dataChater.length+portCharter.length,userNameData.length);
        //前面是AES数据，后面是用户名密码
        byte[] charter = allCharter;
        //开始打包
        head = sendp.proTCPHead(version, sumBaosLen, SidNumbers++, codeAndType);
        byte[] dataExceptCrc = new byte[20 + charter.length];
        System.arraycopy(head, 0, dataExceptCrc, 0, 20);
        System.arraycopy(charter, 0, dataExceptCrc, 20, charter.length);

        byte[] dataCrc = sendp.proCrc32(dataExceptCrc);

        byte[] allData = new byte[20 + charter.length + 4];
        System.arraycopy(dataExceptCrc, 0, allData, 0, 20 + charter.length);
        System.arraycopy(dataCrc, 0, allData, 20 + charter.length, 4);



        // Logs the complete frame as hex at debug level on every call.
        Log.d(TAG,"makeActiveData = "+ BufChangeHex.encodeHexStr(allData));


        return allData;
    }

    /**
     * Appends data after outofDATA in a zero-filled buffer sized by sendp.calu16(data.length +
     * 10), returning null when either array is null. If that buffer is shorter than
     * outofDATA.length + data.length, arraycopy throws IndexOutOfBoundsException; bytes past the
     * copied ones stay zero.
     */
    public byte[] combindData(byte[] outofDATA, byte[] data) {
        byte[] tmpSendTcp = null;
        if (outofDATA != null && data != null) {
            int sendTcpLen = sendp.calu16(data.length + 10);
            int shortNeedEncodeLen = data.length;
            byte[] blen = sendp.contructIntTo4B(shortNeedEncodeLen);

            tmpSendTcp = new byte[sendTcpLen];
            System.arraycopy(outofDATA, 0, tmpSendTcp, 0, outofDATA.length);

            System.arraycopy(data, 0, tmpSendTcp, outofDATA.length, data.length);
        }
        return tmpSendTcp;

    }

    /**
     * Builds a 10-byte inner header followed by data: bytes 0-1 device class, 2-3 device number,
     * 4-5 command, 6-9 data length, the layout ReceiveProtocal.createRcvDecodeData reads back.
     * devClass and bNum need at least two bytes each. With null data the length bytes remain 0 and
     * the buffer is sized by calu16(10).
     */
    public byte[] combindData(byte[] devClass, byte[] bNum, short devCmd, byte[] data) {
        int sendTcpLen = 0;
        // 四字节数据长度
        int shortNeedEncodeLen = 0;
        byte[] blen = new byte[4];
        byte[] bCMD = null;
        if (data == null) {
            sendTcpLen = sendp.calu16(10);
        } else {
            sendTcpLen = sendp.calu16(10 + data.length);
            shortNeedEncodeLen = data.length;
            blen = sendp.contructIntTo4B(shortNeedEncodeLen);
        }
        bCMD = sendp.contructShort(devCmd);
        byte[] tmpSendTcp = new byte[sendTcpLen];
        tmpSendTcp[0] = devClass[0];
        tmpSendTcp[1] = devClass[1];
        tmpSendTcp[2] = bNum[0];
        tmpSendTcp[3] = bNum[1];
        tmpSendTcp[4] = bCMD[0];
        tmpSendTcp[5] = bCMD[1];
        tmpSendTcp[6] = blen[0];
        tmpSendTcp[7] = blen[1];
        tmpSendTcp[8] = blen[2];
        tmpSendTcp[9] = blen[3];
        if (data != null)
            System.arraycopy(data, 0, tmpSendTcp, 10, data.length);
        return tmpSendTcp;

    }

    /**
     * Builds a 24-byte header-only acknowledgement for a received SidBaos whose top byte is the
     * received type and whose low 24 bits are its sequence. Types 0x03 and 0x13 are answered with
     * 0x02, type 0x04 with 0x05, any other with 0x00. Example: SidBaos 0x13000007 yields sequence
     * 7 and reply type 0x02.
     */
    public byte[] confirmBaos(boolean tagNet, int version, int tmpSrid, int tmpDrid, int SidBaos) {
        int sumBaosLen = 24;

        int SidBaoOne = SidBaos & 0x00ffffff;
        byte SidType = (byte) ((SidBaos >> 24) & 0xff);
        byte theSideType = 0x00;
        if (SidType == 0x03 || SidType == 0x13) {
            theSideType = 0x02;
        } else if (SidType == 0x04) {
            theSideType = 0x05;
        }

        head = sendp.proTCPHead(version, sumBaosLen, SidBaoOne, theSideType);

        byte[] dataExceptCrc = new byte[20];
        System.arraycopy(head, 0, dataExceptCrc, 0, 20);
        byte[] dataCrc = sendp.proCrc32(dataExceptCrc);
        byte[] allData = new byte[24];
        System.arraycopy(dataExceptCrc, 0, allData, 0, 20);
        System.arraycopy(dataCrc, 0, allData, 20, 4);
        return allData;

    }

    /**
     * Builds a 24-byte header-only frame of type 0x04 that uses the current SidNumbers without
     * advancing it, so it carries the sequence the next data frame will take.
     */
    public byte[] heartBeatPackage(boolean tagNet, int version, int tmpSrid, int tmpDrid) {
        int sumBaosLen = 24;
        int SidBaoOne = SidNumbers & 0x00ffffff;
        head = sendp.proTCPHead(version, sumBaosLen, SidNumbers, (byte) 0x04);
        byte[] dataExceptCrc = new byte[20];
        System.arraycopy(head, 0, dataExceptCrc, 0, 20);
        byte[] dataCrc = sendp.proCrc32(dataExceptCrc);
        byte[] allData = new byte[24];
        System.arraycopy(dataExceptCrc, 0, allData, 0, 20);
        System.arraycopy(dataCrc, 0, allData, 20, 4);
        return allData;
    }

    /**
     * Frames charterdata under the sequence in the low 24 bits of SidBaos; the total is 24 plus
     * charterdata.length, e.g. 10 charter bytes give a 34-byte frame.
     */
    public byte[] addSidBaos(boolean tagNet, int version, int tmpSrid, int tmpDrid, int SidBaos, byte[] charterdata) {
        int sumBaosLen = 24 + charterdata.length;
        // The type is taken from the top byte of SidBaos.
        byte typeTagByte = (byte) ((SidBaos >> 24) & 0xff);
        head = sendp.proTCPHead(version, sumBaosLen, SidBaos & 0x00ffffff, typeTagByte);

        byte[] dataExceptCrc = new byte[sumBaosLen - 4];
        System.arraycopy(head, 0, dataExceptCrc, 0, 20);
        System.arraycopy(charterdata, 0, dataExceptCrc, 20, charterdata.length);
        byte[] dataCrc = sendp.proCrc32(dataExceptCrc);
        byte[] allData = new byte[sumBaosLen];
        System.arraycopy(dataExceptCrc, 0, allData, 0, sumBaosLen - 4);
        System.arraycopy(dataCrc, 0, allData, sumBaosLen - 4, 4);
        return allData;

    }

    /**
     * Like addSidBaos, but the header type is fixed at 0x02 and SidBaos is passed to the header
     * whole, top byte included.
     */
    public byte[] sendErrorBaos(boolean tagNet, int version, int tmpSrid, int tmpDrid, int SidBaos, byte[] charterdata) {
        int sumBaosLen = 24 + charterdata.length;

        int SidBaoOne = SidBaos & 0x00ffffff;

        head = sendp.proTCPHead(version, sumBaosLen, SidBaos, (byte) 0x02);

        byte[] dataExceptCrc = new byte[sumBaosLen - 4];
        System.arraycopy(head, 0, dataExceptCrc, 0, 20);
        System.arraycopy(charterdata, 0, dataExceptCrc, 20, charterdata.length);
        byte[] dataCrc = sendp.proCrc32(dataExceptCrc);

        byte[] allData = new byte[sumBaosLen];
        System.arraycopy(dataExceptCrc, 0, allData, 0, sumBaosLen - 4);
        System.arraycopy(dataCrc, 0, allData, sumBaosLen - 4, 4);
        return allData;
    }
}
