package com.jieli.kay.devwidectrl.coder;

import com.jieli.kay.devwidectrl.NConstants;

import java.util.zip.CRC32;

import jieli.kay.devwlanctrl.coder.ParserPacket;

/**
 * Frame checks and the frame CRC, shared by the cloud and LAN coders (the LAN SendProtocal
 * delegates its proCrc32 here). The checks are those of the LAN ParserPacket.
 */
public class BuildData {

    /**
     * True when the first two bytes are the mode 0x4a4c ("JL").
     */
    public static boolean checkMode(int mode) {
        // The ParserPacket is built on nulls and used only for its check. 13 and 14 below are the
        // codes it returns on success.
        return new ParserPacket(null, null).checkMode(mode) == 13;
    }

    /**
     * True when the last 4 bytes are the CRC of all bytes before them; packetLen is not used.
     */
    public static boolean checkCrc32(int packetLen, byte[] packet) {
        return new ParserPacket(null, null).checkCrc32(packetLen, packet) == 14;
    }

    /**
     * CRC-32 (java.util.zip) of the data, XORed with CRC32TOTAG 0x5354554E ("STUN") as in a STUN
     * fingerprint, as 4 bytes big-endian.
     */
    public static byte[] proCrc32(byte[] dataExceptCrc) {
        CRC32 crc32 = new CRC32();
        crc32.update(dataExceptCrc);
        // getValue gives the CRC in the low 32 bits of a long, and the int cast keeps exactly
        // those bits before the XOR.
        int crc = (int) crc32.getValue() ^ NConstants.CRC32TOTAG;
        return new SendProtocal().contructIntTo4B(crc);
    }
}
