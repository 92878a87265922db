package jieli.kay.devwlanctrl.coder;

import com.jieli.kay.devwidectrl.coder.BuildData;

/**
 * The LAN side of the frame builder: the header, TLV and number helpers are those of the cloud
 * SendProtocal; this adds the CRC as an instance call and the UDP discovery request.
 */
public class SendProtocal extends com.jieli.kay.devwidectrl.coder.SendProtocal {

    /**
     * The 4-byte CRC appended to every frame, over all bytes before it (BuildData.proCrc32).
     */
    public byte[] proCrc32(byte[] dataExceptCrc) {
        return BuildData.proCrc32(dataExceptCrc);
    }

    /**
     * The discovery request broadcast on UDP 1920: a bare 24-byte frame, the 20-byte header
     * (version 1, length 24, SID codeAndType << 24 | 1) and its CRC, with no TLV blocks.
     */
    public byte[] proUdpASK(byte codeAndType) {
        byte[] head = proUDPHead(1, 24, 1, codeAndType);
        byte[] ask = new byte[24];
        System.arraycopy(head, 0, ask, 0, 20);
        // The CRC covers only the 20 header bytes, since this frame has no blocks, and fills bytes
        // 20 to 23.
        System.arraycopy(proCrc32(head), 0, ask, 20, 4);
        return ask;
    }
}
