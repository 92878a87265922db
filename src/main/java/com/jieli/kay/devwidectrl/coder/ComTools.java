package com.jieli.kay.devwidectrl.coder;

/**
 * Small helpers for the cloud server replies: hex text, the uuid and drid records of a bind reply
 * (24-byte uuid then 4-byte drid), and command matching.
 */
public class ComTools {

    /**
     * Hex text to bytes, two digits per byte, e.g. "4a4c" gives {0x4a, 0x4c}.
     */
    public byte[] hexStringToByte(String hex) {
        // There are two hex digits per byte, so the text length should be even.
        return new SendProtocal().hexStr2Bytes(hex);
    }

    /**
     * Hex text to the string those bytes spell, e.g. "3132" gives "12".
     */
    public static String hex2Str(String hex) {
        // The bytes are decoded with the platform default charset.
        return new String(new SendProtocal().hexStr2Bytes(hex));
    }

    /**
     * The 24-byte uuid at offset as 48 lowercase hex digits.
     */
    public String calcuUUID(byte[] buf, int offset) {
        byte[] uuid = new byte[24];
        // This throws when fewer than 24 bytes follow offset.
        System.arraycopy(buf, offset, uuid, 0, 24);
        return RcvProtocal.byteToHexString(uuid);
    }

    /**
     * The 4-byte drid at offset.
     */
    public byte[] calcuDrid(byte[] buf, int offset) {
        byte[] drid = new byte[4];
        // This throws when fewer than 4 bytes follow offset.
        System.arraycopy(buf, offset, drid, 0, 4);
        return drid;
    }

    /**
     * True when a reply carries the command of the last request sent.
     */
    public boolean checkCMD(short srCmd, int sentCmd) {
        // The short is sign-extended. A frame command of 0x8001 reads as -32767, so it never
        // equals a positive sentCmd.
        return srCmd == sentCmd;
    }

    /**
     * True when a frame carries the given server command.
     */
    public boolean checkSrCMD(short srCmd, short cmd) {
        return srCmd == cmd;
    }
}
