/*
 * Builds outgoing binary frames for a device/network protocol. Each frame starts with a 20-byte
 * header: the two-byte mark 0x4A4C, version, total length, source id, destination id, command, and
 * a four-byte word that either packs a type byte with a 24-bit sequence number or is all zeros.
 * The header is followed by tag-length-value fields, and the send methods append the checksum from
 * BuildData.proCrc32. The hex and byte helpers return newly allocated arrays but also record them
 * in instance fields such as SrTAG, SrBufLen, StrVer and StrLen, so overlapping calls on one
 * instance write to the same fields.
 */
package com.jieli.kay.devwidectrl.coder;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jieli.kay.devwlanctrl.coder.AESTest;

public class SendProtocal {

    /**
     * Hex text of the frame mark 0x4A4C, which becomes the first two bytes of the TCP and network
     * headers.
     */
    String StrMode = "4a4c";
    /**
     * Four-hex-digit text of the version last written by a header builder.
     */
    private String StrVer;
    /**
     * Four-hex-digit text of the length last written by constructIntHex; it is overwritten by
     * every call to that helper, not only for lengths.
     */
    private String StrLen;
    /**
     * Source id, destination id and command as hex text (8, 8 and 4 digits, so 4, 4 and 2 bytes);
     * the UDP and TCP headers copy them verbatim.
     */
    String StrSrrid = "00000000";
    String StrDrrid = "00000000";
    String StrWlanCmd = "0000";
    /**
     * The last four bytes of every header built by proNetSrHead; left at zero, so those frames
     * carry no sequence word.
     */
    private String StrNetSid = "00000000";
    /**
     * Holds the array most recently returned by contructIntTo2B or contructIntTo4B.
     */
    private byte[] SrBufLen;
    /**
     * Holds the array most recently returned by contructShort.
     */
    private byte[] SrTAG;
    private byte[] ret;
    private byte[] encodeKey;
    private CRC32 crc32;
    private byte[] charterVal;
    private int SidBaos = 1;
    /**
     * Reused by byteToHexString, which clears it on each call instead of allocating a new buffer.
     */
    private StringBuffer hexString;

    private String TAG = "SendProtocal";

    public SendProtocal() {

    }

    /**
     * Lays out mark, version and length at bytes 0-5, the 10 bytes of StrSrrid+StrDrrid+StrWlanCmd
     * at 6-15, and the sequence word at 16-19; version and len keep only their low 16 bits.
     */
    public byte[] proUDPHead(int version, int len,int SidBaos, byte codeAndType) {
        int i = 0;
        // A sequence number above 24 bits makes the whole word zero, including the type byte; a
        // negative one passes this test and only its low 24 bits are kept. Example: codeAndType
        // 0x12, SidBaos 5 gives 0x12000005, written as 12 00 00 05.
        if(SidBaos > 0xffffff) {
            i = 0;
        } else {
            i = codeAndType << 24 | (0xffffff & SidBaos);
        }
        byte[] modeByte = contructShort((short) 0x4a4c);
        byte[] versionByte = contructIntTo2B(version);
        byte[] lenByte = contructIntTo2B(len);
        String outBaos = StrSrrid + StrDrrid + StrWlanCmd;
        byte[] outBaosByte = hexStr2Bytes(outBaos);
        byte[] SidByte = contructIntTo4B(i);
        byte[] udpHead = new byte[20];
        System.arraycopy(modeByte, 0, udpHead, 0, 2);
        System.arraycopy(versionByte, 0, udpHead, 2, 2);
        System.arraycopy(lenByte, 0, udpHead, 4, 2);
        System.arraycopy(outBaosByte, 0, udpHead, 6, outBaosByte.length);
        System.arraycopy(SidByte,0,udpHead,6+outBaosByte.length,SidByte.length);
        return udpHead;
    }

    /**
     * Produces the same 20-byte layout as proUDPHead but builds the first 16 bytes from one hex
     * string; version and len must lie in 0..0xFFFF so each fills exactly four hex digits.
     */
    public byte[] proTCPHead(int version, int len,int SidNumber, byte codeAndType) {
        StrVer = constructIntHex(version);
        StrLen = constructIntHex(len);
        int i = 0;
        if(SidNumber > 0xffffff) {
            i = 0;
        } else {
            i = codeAndType << 24 | (SidNumber & 0xffffff);
        }
        String outBaos = StrMode + StrVer + StrLen + StrSrrid + StrDrrid + StrWlanCmd;
        byte[] outBaosByte = hexStr2Bytes(outBaos);
        byte[] SidByte = contructIntTo4B(i);
        byte[] tcpHead = new byte[20];
        System.arraycopy(outBaosByte, 0, tcpHead, 0, outBaosByte.length);
        System.arraycopy(SidByte,0,tcpHead,outBaosByte.length,SidByte.length);
        return tcpHead;
    }

    //注册和登录
    public byte[] sendRegisterLoginCmd(int version, short uname_tag, String username, short upwd_tag, String pwd, short netCmd) {
        // The name field holds the trimmed username padded to a multiple of 4; the password field
        // holds an HMAC-SHA256 of the password keyed by the untrimmed username.
        byte[] nameCharterister = constructBytesSrCharter(uname_tag, username);
        int nameCharterLen = nameCharterister.length;
        byte[] pwdCharterister = constructPWDSrCharter(upwd_tag, pwd, username);
        int pwdCharterLen = pwdCharterister.length;
        // Declared length counts the whole frame: 20 header bytes, both fields and 4 checksum
        // bytes. Example: username "abc" gives an 8-byte name field and a 36-byte password field,
        // so 8 + 36 + 4 + 20 = 68.
        int bufLen = nameCharterLen + pwdCharterLen + 4 + 20;
        byte[] SrHead = proNetSrHead(version, bufLen, netCmd);

        byte[] dataExceptCrc = new byte[SrHead.length + nameCharterLen + pwdCharterLen];
        System.arraycopy(SrHead, 0, dataExceptCrc, 0, SrHead.length);
        System.arraycopy(nameCharterister, 0, dataExceptCrc, SrHead.length, nameCharterLen);
        System.arraycopy(pwdCharterister, 0, dataExceptCrc, SrHead.length + nameCharterLen, pwdCharterLen);

        // The checksum covers the header and both fields, so everything before it must be in its
        // final form first.
        byte[] checkSrCrc = BuildData.proCrc32(dataExceptCrc);

        byte[] allData = new byte[SrHead.length + nameCharterLen + pwdCharterLen + checkSrCrc.length];
        System.arraycopy(dataExceptCrc, 0, allData, 0, SrHead.length + nameCharterLen + pwdCharterLen);
        System.arraycopy(checkSrCrc, 0, allData, SrHead.length + nameCharterLen + pwdCharterLen, checkSrCrc.length);
        return allData;
    }

    //绑定单个
    public byte[] sendBindOne(int version, short u_tag, String uuid, short netCmd) {
        // The uuid is read as hex text, so "0a1b2c" becomes a 3-byte value and a 7-byte field; the
        // value is not padded.
        byte[] uuidCharterister = constructUUIDCharter(u_tag, uuid);
        int uuidCharterLen = uuidCharterister.length;

        // Example: a 16-byte uuid gives a 20-byte field and a declared length of 20 + 4 + 20 = 44.
        int bufLen = uuidCharterLen + 4 + 20;
        byte[] SrHead = proNetSrHead(version, bufLen, netCmd);

        byte[] dataExceptCrc = new byte[SrHead.length + uuidCharterLen];
        System.arraycopy(SrHead, 0, dataExceptCrc, 0, SrHead.length);
        System.arraycopy(uuidCharterister, 0, dataExceptCrc, SrHead.length, uuidCharterLen);
        byte[] checkSrCrc = BuildData.proCrc32(dataExceptCrc);

        byte[] allData = new byte[SrHead.length + uuidCharterLen + checkSrCrc.length];
        System.arraycopy(dataExceptCrc, 0, allData, 0, SrHead.length + uuidCharterLen);
        System.arraycopy(checkSrCrc, 0, allData, SrHead.length + uuidCharterLen, checkSrCrc.length);
        return allData;
    }

    //绑定单个带key
    public byte[] sendBindOneKey(int version, short u_tag, String uuid,short pwdtag, String device_key, short netCmd) {
        byte[] uuidCharterister = constructUUIDCharter(u_tag, uuid);
        int uuidCharterLen = uuidCharterister.length;
        // The device key is encrypted by AESTest.encrypt before it is stored; the field's length
        // word records the encrypted byte count.
        byte[] keyCharterister = constructKeySrCharter(pwdtag, device_key);
        int keyCharterLen = keyCharterister.length;

        int bufLen = uuidCharterLen + keyCharterLen+ 4 + 20;
        byte[] SrHead = proNetSrHead(version, bufLen, netCmd);

        byte[] dataExceptCrc = new byte[SrHead.length + uuidCharterLen+keyCharterLen];
        System.arraycopy(SrHead, 0, dataExceptCrc, 0, SrHead.length);
        System.arraycopy(uuidCharterister, 0, dataExceptCrc, SrHead.length, uuidCharterLen);
        System.arraycopy(keyCharterister, 0, dataExceptCrc, SrHead.length + uuidCharterLen, keyCharterLen);
        byte[] checkSrCrc = BuildData.proCrc32(dataExceptCrc);

        byte[] allData = new byte[SrHead.length + uuidCharterLen+ keyCharterLen + checkSrCrc.length];
        System.arraycopy(dataExceptCrc, 0, allData, 0, SrHead.length + uuidCharterLen+keyCharterLen);
        System.arraycopy(checkSrCrc, 0, allData, SrHead.length + uuidCharterLen+ keyCharterLen, checkSrCrc.length);
        return allData;
    }

    //绑定所有的设备
    public byte[] sendBindAllDevices(int version, short u_tag, String allUUIDs, short netCmd) {
        // All uuids travel as one hex string in a single field, so the caller joins them with no
        // separators between ids; spaces are stripped by hexStr2Bytes.
        byte[] sumUUIDCharterister = constructUUIDCharter(u_tag, allUUIDs);
        int uuidCharterLen = sumUUIDCharterister.length;

        int bufLen = uuidCharterLen + 4 + 20;
        byte[] SrHead = proNetSrHead(version, bufLen, netCmd);

        byte[] dataExceptCrc = new byte[SrHead.length + uuidCharterLen];
        System.arraycopy(SrHead, 0, dataExceptCrc, 0, SrHead.length);
        System.arraycopy(sumUUIDCharterister, 0, dataExceptCrc, SrHead.length, uuidCharterLen);
        byte[] checkSrCrc = BuildData.proCrc32(dataExceptCrc);

        byte[] allData = new byte[SrHead.length + uuidCharterLen + checkSrCrc.length];
        System.arraycopy(dataExceptCrc, 0, allData, 0, SrHead.length + uuidCharterLen);
        System.arraycopy(checkSrCrc, 0, allData, SrHead.length + uuidCharterLen, checkSrCrc.length);
        return allData;
    }

    //整数转换成4位的16进制字符串，不足4位前面补0
    private String constructIntHex(int hexInt) {
        // Pads to four lowercase hex digits, so 10 becomes "000a" and 0 becomes "0000". Values
        // over 0xFFFF, or negative values (eight digits), are returned unpadded.
        StrLen = Integer.toHexString(hexInt);
        int stl = StrLen.length();
        if (stl == 1) {
            StrLen = "000" + Integer.toHexString(hexInt);
        } else if (stl == 2) {
            StrLen = "00" + Integer.toHexString(hexInt);
        } else if (stl == 3) {
            StrLen = "0" + Integer.toHexString(hexInt);
        } else if (stl == 4) {
            StrLen = Integer.toHexString(hexInt);
        }
        return StrLen;
    }

    //网络的报文头
    private byte[] proNetSrHead(int version, int len, short netCmd) {
        // Both calls also overwrite the StrLen field. StrVer takes the version text and StrLen
        // ends up holding the length text, because the second call runs last.
        StrVer = constructIntHex(version);
        StrLen = constructIntHex(len);
        // Mark, version, length and the two ids give 14 bytes; the command fills bytes 14-15 and
        // the zero sequence word fills 16-19.
        byte[] head1 = hexStr2Bytes(StrMode + StrVer + StrLen + StrSrrid + StrDrrid);
        byte[] headcmd = contructShort(netCmd);
        byte[] headSid = hexStr2Bytes(StrNetSid);
        byte[] Srhead = new byte[20];
        System.arraycopy(head1, 0, Srhead, 0, head1.length);
        System.arraycopy(headcmd, 0, Srhead, head1.length, headcmd.length);
        System.arraycopy(headSid, 0, Srhead, head1.length + headcmd.length, headSid.length);
        return Srhead;
    }

    /**
     * Unlike proNetSrHead, this takes source and destination ids as integers and builds the
     * sequence word from SidBaos the same way proUDPHead does; the SidBaos parameter hides the
     * field of the same name.
     */
    public byte[] proNetSrSendHead(int version, int len, int srid, int drid, short netCmd,int SidBaos,byte codeAndType) {
        StrVer = constructIntHex(version);
        StrLen = constructIntHex(len);
        int i = 0;
        if(SidBaos > 0xffffff) {
            i = 0;
        } else {
            i = codeAndType << 24 | (0xffffff & SidBaos);
        }
        // The 12 hex digits give bytes 0-5; the ids, command and sequence word then follow at
        // offsets 6, 10, 14 and 16.
        String outBaos = StrMode + StrVer + StrLen;
        byte[] outBaosByte = hexStr2Bytes(outBaos);
        byte[] sridBytes = contructIntTo4B(srid);
        byte[] dridBytes = contructIntTo4B(drid);
        byte[] netCmdBytes = contructShort(netCmd);
        byte[] SidByte = contructIntTo4B(i);
        byte[] netSendHead = new byte[20];
        System.arraycopy(outBaosByte, 0, netSendHead, 0, outBaosByte.length);
        System.arraycopy(sridBytes, 0, netSendHead, outBaosByte.length, sridBytes.length);
        System.arraycopy(dridBytes, 0, netSendHead, outBaosByte.length + sridBytes.length
                , dridBytes.length);
        System.arraycopy(netCmdBytes, 0, netSendHead, outBaosByte.length + sridBytes.length + dridBytes.length
                , netCmdBytes.length);
        System.arraycopy(SidByte, 0, netSendHead, outBaosByte.length + sridBytes.length + dridBytes.length + netCmdBytes.length
                , SidByte.length);
        return netSendHead;
    }

    /**
     * Builds a field of 2-byte tag, 2-byte true length, then the value zero-padded to a multiple
     * of 16. Example: a 5-byte value is padded to 16, giving a 20-byte field with length word 00
     * 05. A null value returns null.
     */
    public byte[] proCharterByte(short CharterTAG, byte[] CharterValue) {
        int valueLen;
        byte[] valuesCharter;
        //标记是否根据4的倍数去计算byte数组的长度。false-根据4的倍数去计算byte数组的长度，true-根据16的倍数去计算byte数组的长度。
        boolean calcu16 = true;
        if (CharterValue == null) {
            valuesCharter = null;
        } else {
            valueLen = CharterValue.length;
            int calcuValue = 0;
            byte[] valuesBytes = null;
            if (valueLen > 0) {
                if (calcu16) {
                    calcuValue = calu16(valueLen);
                } else {
                    calcuValue = calu4(valueLen);
                }
                valuesBytes = new byte[calcuValue];
                System.arraycopy(CharterValue, 0, valuesBytes, 0, valueLen);
            }
            byte[] charterTag = contructShort(CharterTAG);
            byte[] charterValLen = contructIntTo2B(valueLen);    //此处不一定非得使用此方法，可报直接在上面的方法注明valueLen的长度，例charterValLen[0]=0;
            int ValueCharterLen = 4 + calcuValue;
            valuesCharter = new byte[ValueCharterLen];
            System.arraycopy(charterTag, 0, valuesCharter, 0, 2);
            System.arraycopy(charterValLen, 0, valuesCharter, 2, 2);
            System.arraycopy(valuesBytes, 0, valuesCharter, 4, calcuValue);
        }
        return valuesCharter;
    }

    /**
     * Same layout as the other overload, but the caller chooses padding to a multiple of 16 (true)
     * or of 4 (false); for example, 5 bytes become 8 with false.
     */
    public byte[] proCharterByte(short CharterTAG, byte[] CharterValue, boolean calcu16) {
        int valueLen;
        byte[] valuesCharter;
        if (CharterValue == null) {
            valuesCharter = null;
        } else {
            valueLen = CharterValue.length;
            int calcuValue = 0;
            byte[] valuesBytes = null;
            if (valueLen > 0) {
                if (calcu16) {
                    calcuValue = calu16(valueLen);
                } else {
                    calcuValue = calu4(valueLen);
                }
                valuesBytes = new byte[calcuValue];
                System.arraycopy(CharterValue, 0, valuesBytes, 0, valueLen);
            }
            byte[] charterTag = contructShort(CharterTAG);
            byte[] charterValLen = contructIntTo2B(valueLen);    //此处不一定非得使用此方法，可报直接在上面的方法注明valueLen的长度，例charterValLen[0]=0;
            int ValueCharterLen = 4 + calcuValue;
            valuesCharter = new byte[ValueCharterLen];
            System.arraycopy(charterTag, 0, valuesCharter, 0, 2);
            System.arraycopy(charterValLen, 0, valuesCharter, 2, 2);
            System.arraycopy(valuesBytes, 0, valuesCharter, 4, calcuValue);
        }
        return valuesCharter;
    }


    /**
     * Returns 8 bytes: the tag, a length word of 4, then four zero bytes as the value.
     */
    public byte[] proCharter0Byte(short CharterTAG) {
        byte[] charterTag = contructShort(CharterTAG);
        byte[] charterValLen = contructIntTo2B(0x04);    //此处不一定非得使用此方法，可报直接在上面的方法注明valueLen的长度，例charterValLen[0]=0;
        int ValueCharterLen = 8;
        byte[] valuesCharter = new byte[ValueCharterLen];
        System.arraycopy(charterTag, 0, valuesCharter, 0, 2);
        System.arraycopy(charterValLen, 0, valuesCharter, 2, 2);
        return valuesCharter;
    }


    /**
     * The length field is the byte count of the trimmed string in the default charset. The value
     * is those bytes padded with '0' characters to a multiple of 4. For example, "abc" gives
     * length 3, value "abc0", 8 bytes in all.
     */
    public byte[] constructBytesSrCharter(short CharterTAG, String CharterValue) {

        // Padding is done in bytes, after encoding in the default charset. An empty or all-blank
        // string gives a 4-byte field with length 0 and no value.
        byte[] trimmedBytes = CharterValue.trim().getBytes();
        int valueLen = trimmedBytes.length;
        int valueBytesLenFor4B = 0;
        byte[] valuesBytes = new byte[0];
        if (valueLen > 0) {
            valueBytesLenFor4B = calu4(valueLen);
            valuesBytes = new byte[valueBytesLenFor4B];
            System.arraycopy(trimmedBytes, 0, valuesBytes, 0, valueLen);
            Arrays.fill(valuesBytes, valueLen, valueBytesLenFor4B, (byte) '0');
        }
        byte[] charterTag = contructShort(CharterTAG);
        byte[] charterValLen = contructIntTo2B(valueLen);    //此处不一定非得使用此方法，可报直接在上面的方法注明valueLen的长度，例charterValLen[0]=0;
        int ValueCharterLen = 4 + valueBytesLenFor4B;
        byte[] valuesCharter = new byte[ValueCharterLen];
        System.arraycopy(charterTag, 0, valuesCharter, 0, 2);
        System.arraycopy(charterValLen, 0, valuesCharter, 2, 2);
        System.arraycopy(valuesBytes, 0, valuesCharter, 4, valueBytesLenFor4B);
        return valuesCharter;
    }


    private byte[] constructKeySrCharter(short CharterTAG, String CharterValue) {
        try {
           encodeKey = AESTest.encrypt(CharterValue.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value area is the encrypted length rounded up to a multiple of 4, while the length
        // word keeps the unrounded count.
        int valueLen = encodeKey.length;
        int valueBytesLenFor4B = 0;
        if (valueLen > 0) {
            valueBytesLenFor4B = calu4(valueLen);
        }
        byte[] charterTag = contructShort(CharterTAG);
        byte[] charterValLen = contructIntTo2B(valueLen);    //此处不一定非得使用此方法，可报直接在上面的方法注明valueLen的长度，例charterValLen[0]=0;
        int ValueCharterLen = 4 + valueBytesLenFor4B;
        byte[] valuesCharter = new byte[ValueCharterLen];
        System.arraycopy(charterTag, 0, valuesCharter, 0, 2);
        System.arraycopy(charterValLen, 0, valuesCharter, 2, 2);
        System.arraycopy(encodeKey, 0, valuesCharter, 4, valueBytesLenFor4B);
        return valuesCharter;
    }

    private byte[] constructUUIDCharter(short CharterTAG, String CharterValue) {

        // The length is half the trimmed character count, so the hex text must have an even number
        // of digits and no inner spaces for the length to match the decoded bytes.
        int valueLen = CharterValue.trim().length() / 2;
        int valueBytesLenFor4B = valueLen;
        byte[] valuesBytes;
        valuesBytes = hexStr2Bytes(CharterValue);
        byte[] charterTag = contructShort(CharterTAG);
        byte[] charterValLen = contructIntTo2B(valueLen);    //此处不一定非得使用此方法，可报直接在上面的方法注明valueLen的长度，例charterValLen[0]=0;
        int ValueCharterLen = 4 + valueBytesLenFor4B;
        byte[] valuesCharter = new byte[ValueCharterLen];
        System.arraycopy(charterTag, 0, valuesCharter, 0, 2);
        System.arraycopy(charterValLen, 0, valuesCharter, 2, 2);
        System.arraycopy(valuesBytes, 0, valuesCharter, 4, valueBytesLenFor4B);
        return valuesCharter;
    }

    /**
     * The value is the 32-byte HMAC-SHA256 output, already a multiple of 4, so no padding is added
     * and the length word is 00 20.
     */
    private byte[] constructPWDSrCharter(short pwdtag, String pwd2, String username) {
        byte[] pwdValueCharter = constructPWDValueSrCharter(pwd2, username);
        byte[] pwdTag = contructShort(pwdtag);
        byte[] pwdLen = contructIntTo2B(pwdValueCharter.length);
        byte[] pwdSrCharter = new byte[4 + pwdValueCharter.length];
        System.arraycopy(pwdTag, 0, pwdSrCharter, 0, 2);
        System.arraycopy(pwdLen, 0, pwdSrCharter, 2, 2);
        System.arraycopy(pwdValueCharter, 0, pwdSrCharter, 4, pwdValueCharter.length);
        return pwdSrCharter;
    }

    //构造Value的数据块：以用户名为密钥对密码做HmacSHA256
    private byte[] constructPWDValueSrCharter(String pwd, String username) {
        // The username bytes are the HMAC key, so a password gives different values for different
        // users; SecretKeySpec rejects an empty key with IllegalArgumentException.
        SecretKey secretKey = new SecretKeySpec(username.getBytes(), "HmacSHA256");
        byte[] mb = null;
        try {
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            mb = mac.doFinal(pwd.getBytes());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns null if the Mac cannot be created or initialised, since both exceptions are only
        // printed.
        return mb;

    }


    //byte转换成int
    public static int bytesToInt(byte[] bytes) {
        int addr;
        // A 2-byte array is read as an unsigned big-endian 16-bit value ({0x12, 0x34} gives 4660).
        // Any other length must have at least 4 bytes, and only the first four are read,
        // big-endian.
        if (bytes.length == 2) {
            addr = bytes[1] & 0xFF;
            addr |= ((bytes[0] << 8) & 0xFF00);
        } else {
            addr = bytes[3] & 0xFF;
            addr |= ((bytes[2] << 8) & 0xFF00);
            addr |= ((bytes[1] << 16) & 0xFF0000);
            addr |= ((bytes[0] << 24) & 0xFF000000);
        }
        return addr;
    }

    //byte[] 转short
    public short byte2short(byte[] verByte) {

        // Big-endian: verByte[0] is the high byte, so {0x01, 0x02} gives 258.
        return (short) (verByte[1] & 0xFF | (verByte[0] << 8) & 0xff00);
    }

    //构造SrTAG,用的byte数组
    public byte[] contructShort(short TAG) {
        // A new array is allocated on every call, so arrays returned earlier are not overwritten
        // by later calls.
        if (SrTAG != null) {
            SrTAG = null;
        }
        SrTAG = new byte[2];
        SrTAG[1] = (byte) TAG;
        SrTAG[0] = (byte) (TAG >> 8);
        return SrTAG;
    }

    //构造BufLen,用的byte数组
    public byte[] contructIntTo2B(int bufLen) {
        if (SrBufLen != null) {
            SrBufLen = null;
        }
        SrBufLen = new byte[2];
        // Only the low 16 bits are kept, high byte first; 300 gives 01 2C and 0x12345 gives 23 45.
        SrBufLen[1] = (byte) bufLen;
        SrBufLen[0] = (byte) (bufLen >> 8);
        return SrBufLen;
    }

    //int转4字节的byte数组（大端）
    public byte[] contructIntTo4B(int bufLen) {
        if (SrBufLen != null) {
            SrBufLen = null;
        }
        SrBufLen = new byte[4];
        // High byte first, so 0x12000005 gives 12 00 00 05; this array replaces any 2-byte one
        // held in SrBufLen.
        SrBufLen[0] = (byte) (bufLen >> 24);
        SrBufLen[1] = (byte) (bufLen >> 16);
        SrBufLen[2] = (byte) (bufLen >> 8);
        SrBufLen[3] = (byte) bufLen;
        return SrBufLen;
    }


    //将byte[]转换为hex String
    public String byteToHexString(byte[] b) {
        if (hexString == null) {
            hexString = new StringBuffer();
        }
        // Clearing the shared buffer first stops output from the previous call leaking in.
        hexString.setLength(0);
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns negative bytes into 0-255 before conversion; single digits
            // get a leading zero, so {0x0a, (byte) 0xff} gives "0AFF".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexString.append(hex.toUpperCase());
        }
        return hexString.toString();
    }

    //16进制的字符串转换成byte数组
    public byte[] hexStr2Bytes(String src) {
        /*对输入值进行规范化整理*/
        src = src.trim().replace(" ", "").toUpperCase(Locale.US);
        //处理值初始化
        int m = 0, n = 0;
        // Pairs of characters become bytes, so "4a4c" gives {0x4A, 0x4C}; a trailing odd character
        // is dropped, and a non-hex pair makes Integer.decode throw NumberFormatException.
        int iLen = src.length() / 2; //计算长度
        byte[] ret = new byte[iLen]; //分配存储空间

        for (int i = 0; i < iLen; i++) {
            m = i * 2 + 1;
            n = m + 1;
            ret[i] = (byte) (Integer.decode("0x" + src.substring(i * 2, m) + src.substring(m, n)).intValue() & 0xFF);
        }
        return ret;
    }


    /**
     * Rounds up to the next multiple of 16: 5 gives 16, 16 stays 16, 0 gives 0.
     */
    public int calu16(int shu) {
        int n = shu / 16;
        int m = shu % 16;
        int new_shu;
        if (m == 0) {
            new_shu = n * 16;

        } else {
            new_shu = (n + 1) * 16;
        }
        return new_shu;
    }

    /**
     * Rounds up to the next multiple of 4: 5 gives 8, 8 stays 8, 0 gives 0.
     */
    public static int calu4(int shu) {
        int n = shu / 4;
        int m = shu % 4;
        int new_shu;
        if (m == 0) {
            new_shu = n * 4;

        } else {
            new_shu = (n + 1) * 4;
        }
        return new_shu;
    }

    private byte[] append4Calcu4(String str) {
        // Pads with '0' characters up to a multiple of 4 counted in characters, before encoding in
        // the default charset; for example, "ab" becomes "ab00".
        int bu0 = calu4(str.length()) - str.length();
        for (int i = 0; i < bu0; i++) {
            str += '0';
        }
        return str.getBytes();
    }


    //发送只有报文头和CRC的命令
    public byte[] sendDownloadCmd(int version, short doneDBCmd) {
        // A bare frame is the 20-byte header plus the 4-byte checksum, so its declared length is
        // fixed at 24.
        int bufLen = 24;
        byte[] SrHead = proNetSrHead(version, bufLen, doneDBCmd);
        byte[] dataExceptCrc = new byte[SrHead.length];
        System.arraycopy(SrHead, 0, dataExceptCrc, 0, SrHead.length);
        byte[] checkSrCrc = BuildData.proCrc32(dataExceptCrc);
        byte[] allData = new byte[SrHead.length + checkSrCrc.length];
        System.arraycopy(dataExceptCrc, 0, allData, 0, SrHead.length);
        System.arraycopy(checkSrCrc, 0, allData, SrHead.length, checkSrCrc.length);
        return allData;
    }

}
