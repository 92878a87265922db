/*
 * Turns the LAN frames built by the parent coder into frames for the cloud relay. Every public
 * builder lets the parent make its frame and hands it to toNet. toNet can splice extra blocks in
 * before the CRC, overwrites the first 20 bytes with a cloud header sized to the new length, and
 * then recomputes the CRC. The source and target ids given to a builder go into both the inner
 * frame and the new header.
 */
package com.jieli.kay.devwidectrl.coder;

import com.jieli.kay.devwidectrl.NConstants;

import java.util.Arrays;

import jieli.kay.devwlanctrl.coder.ReceiveProtocal;

/**
 * Device frames sent through the cloud server. Each is the LAN frame of
 * jieli.kay.devwlanctrl.coder.DeviceData (same type byte, sequence and TLV blocks, same encryption)
 * with the header rebuilt by proNetSrSendHead: srid = this user, drid = the device, cmd 6
 * (CMD_APP_SEND_DEVICE_DATA), and the CRC taken again.
 */
public class DeviceData extends jieli.kay.devwlanctrl.coder.DeviceData {
    /**
     * A single SendProtocal builds the headers and blocks for every frame this instance makes.
     */
    private SendProtocal sendp = new SendProtocal();

    @Override
    public byte[] makeData(byte[] dataValueToCode, String uuid, byte[] enkey, boolean tagNet, int version, int tmpSrid, int tmpDrid, boolean noEncode, boolean bigData, int filePort) {
        return toNet(super.makeData(dataValueToCode, uuid, enkey, tagNet, version, tmpSrid, tmpDrid, noEncode, bigData, filePort), null, tmpSrid, tmpDrid);
    }

    /**
     * The key frame of makeData (no port block) followed by the user name block.
     */
    public byte[] makeActiveData(byte[] dataValueToCode, String uuid, byte[] enkey, boolean tagNet, int version, int tmpSrid, int tmpDrid, boolean noEncode, boolean bigData, byte[] userNameData) {
        // Port 0 gives the key frame without a port block, and toNet then splices userNameData in
        // just before the CRC.
        return toNet(super.makeData(dataValueToCode, uuid, enkey, tagNet, version, tmpSrid, tmpDrid, noEncode, bigData, 0), userNameData, tmpSrid, tmpDrid);
    }

    /**
     * Tells the device it is unbound: a type 0x00 frame holding one ATTR_DEV_UNBIND (0x8008) block
     * with the 24-byte uuid.
     */
    public byte[] giveUnbindData(String uuid, int version, int tmpSrid, int tmpDrid) {
        byte[] charter = sendp.proCharterByte(NConstants.ATTR_DEV_UNBIND, sendp.hexStr2Bytes(uuid), false);
        // The parent's addSidBaos is called rather than this class's override, so toNet wraps the
        // frame only once; tagNet is fixed to true and the sid to 0.
        return toNet(super.addSidBaos(true, version, tmpSrid, tmpDrid, 0, charter), null, tmpSrid, tmpDrid);
    }

    @Override
    public byte[] heartBeatPackage(boolean tagNet, int version, int tmpSrid, int tmpDrid) {
        return toNet(super.heartBeatPackage(tagNet, version, tmpSrid, tmpDrid), null, tmpSrid, tmpDrid);
    }

    @Override
    public byte[] confirmBaos(boolean tagNet, int version, int tmpSrid, int tmpDrid, int SidBaos) {
        return toNet(super.confirmBaos(tagNet, version, tmpSrid, tmpDrid, SidBaos), null, tmpSrid, tmpDrid);
    }

    @Override
    public byte[] addSidBaos(boolean tagNet, int version, int tmpSrid, int tmpDrid, int SidBaos, byte[] charterdata) {
        return toNet(super.addSidBaos(tagNet, version, tmpSrid, tmpDrid, SidBaos, charterdata), null, tmpSrid, tmpDrid);
    }

    /**
     * The LAN frame with more blocks (may be null) put before its CRC, and the cloud header.
     */
    private byte[] toNet(byte[] lanFrame, byte[] more, int srid, int drid) {
        // A null frame from the parent passes straight through as null.
        if (lanFrame == null) {
            return null;
        }
        // The LAN frame is parsed only to read its version and sid, which the new header keeps.
        ReceiveProtocal lan = ReceiveProtocal.createRcvSrPro(lanFrame);
        int moreLen = more == null ? 0 : more.length;
        // The copy holds the whole LAN frame plus room for the extra blocks; for example, a
        // 50-byte frame and a 10-byte block give 60 bytes.
        byte[] frame = Arrays.copyOf(lanFrame, lanFrame.length + moreLen);
        if (more != null) {
            // Writing the blocks from the old CRC offset overwrites that CRC, so in the example
            // they fill bytes 46 to 55 and the new CRC goes in bytes 56 to 59.
            System.arraycopy(more, 0, frame, lanFrame.length - 4, moreLen);
        }
        // The header gets the final length, and the sid is passed in two parts: its low 24 bits
        // and its top byte.
        byte[] head = sendp.proNetSrSendHead(lan.SrVersion, frame.length, srid, drid,
                NConstants.CMD_APP_SEND_DEVICE_DATA, lan.SrSid & 0xffffff, (byte) (lan.SrSid >>> 24));
        // Exactly 20 bytes of new header replace the LAN frame's first 20 bytes.
        System.arraycopy(head, 0, frame, 0, 20);
        // The CRC is written last, once the header and blocks are in place, because it covers
        // every byte except its own four.
        System.arraycopy(BuildData.proCrc32(Arrays.copyOf(frame, frame.length - 4)), 0, frame, frame.length - 4, 4);
        return frame;
    }
}
