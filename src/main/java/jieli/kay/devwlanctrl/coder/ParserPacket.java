/*
 * Validates one received frame and routes it to Android handlers. checkValidPacket parses the
 * header with ReceiveProtocal, requires mode 0x4a4c, then compares the received length with the
 * header's length field: an exact match is CRC-checked and dispatched on its type byte to
 * upHandler, while a longer buffer is split in two and both parts are posted to dataHandler with
 * what 0x01. Buffers that are null or under 24 bytes are reported to upHandler with what -15;
 * frames shorter than declared, with a bad header or a failed CRC are dropped without notice.
 */
package jieli.kay.devwlanctrl.coder;

import android.os.Handler;
import android.os.Message;

import java.util.Arrays;
import java.util.Timer;

public class ParserPacket {
    private static final String TAG = "ParserPacket";
    private byte[] dataCrc32;
    private byte[] dataExceptCrc;
    private byte[] departOnePackage;
    private byte[] departOtherPackage;


    private SendProtocal sendpro = null;
    private ReceiveProtocal Srpro = null;

    private Timer timer = null;
    private Handler dataHandler = null;
    private Handler upHandler = null;

    public ParserPacket(Handler allHandler, Handler doHandler) {
        super();
        sendpro = new SendProtocal();
        dataHandler = allHandler;
        upHandler = doHandler;
    }

    //检查包头的Mode是否是合法的协议头
    public int checkMode(int jlMode) {
        if (0x4a4c == jlMode) {
            return 13;//合法协议头
        }
        return -13;//非法协议头

    }

    //校验包内的CRC
    public int checkCrc32(int packetLen, byte[] packet) {
        // Everything except the last four bytes is hashed with SendProtocal.proCrc32 and compared
        // with those four bytes, so packet must be at least 4 bytes long.
        dataExceptCrc = new byte[packet.length - 4];
        System.arraycopy(packet, 0, dataExceptCrc, 0, packet.length - 4);
        byte[] dataCrc = sendpro.proCrc32(dataExceptCrc);

        dataCrc32 = new byte[4];
        System.arraycopy(packet, packet.length - 4, dataCrc32, 0, 4);
        if (Arrays.equals(dataCrc32, dataCrc)) {
            return 14;//通过校验
        }
        return -14;//不能通过
    }

    public void checkValidPacket(byte[] packet) {
        if (packet == null || packet.length < 24) {
            sendMsgToHandler(upHandler, -15, 0, packet);//不满足包长24
            return;
        }
        Srpro = ReceiveProtocal.createRcvSrPro(packet);
        if (Srpro != null) {
            int mode = Srpro.SrMode;
            int pkgMsgLen = Srpro.SrLen;//包里面标识的长度
            if (checkMode(mode) == 13) {
                // pkgMsgLen comes from header bytes 4-5, so it is at most 65535; a packet shorter
                // than it falls through both branches and is ignored.
                if (packet.length == pkgMsgLen) {//如果实际接收的包等于包长的计算结果值
                    //判断CRC
                    if (checkCrc32(packet.length, packet) == 14) {
                        //推送到handler,进行数据分流
                        dispatchPacket(packet);
                    }
                } else if (packet.length > pkgMsgLen) {//如果大于包长的计算得到的包长
                    // Example: 60 received bytes with a declared length of 40 become a 40-byte
                    // frame and a 20-byte remainder; the remainder is posted whole, whether it
                    // holds a full frame, several, or only part of one.
                    departOnePackage = new byte[pkgMsgLen];
                    departOtherPackage = new byte[packet.length - pkgMsgLen];
                    System.arraycopy(packet, 0, departOnePackage, 0, pkgMsgLen);
                    System.arraycopy(packet, pkgMsgLen, departOtherPackage, 0, packet.length - pkgMsgLen);

                    //切割一包进正常流程
                    sendMsgToHandler(dataHandler, 0x01, 0, departOnePackage);
                    //再切割第二包
                    sendMsgToHandler(dataHandler, 0x01, 0, departOtherPackage);
                }
            }
        }
    }

    private void dispatchPacket(byte[] packet) {
        // Byte 16 is the top byte of the field ReceiveProtocal reads as SrSid; its value picks the
        // message what, and values not listed are dropped.
        byte tagPkg = packet[16];
        switch (tagPkg) {
            case 0x00://心跳
                sendMsgToHandler(upHandler, 0x00, 0, packet);
                break;
            case 0x07://查询Dir
                sendMsgToHandler(upHandler, 0x07, 0, packet);
                break;
            case 0x02://ERROR
                sendMsgToHandler(upHandler, 0x02, 0, packet);
                break;
            case 0x03://依应RAW数据
                // Byte 21 is the second byte after the 20-byte header; a value of 9 reroutes types
                // 0x03, 0x13 and 0x19 to what 0x09, the code that type 0x09 frames also get.
                int  rawbyte = (int)packet[21];
                if(rawbyte == 9)
                {
                    sendMsgToHandler(upHandler, 0x09, 0, packet);
                }else
                {
                    sendMsgToHandler(upHandler, 0x03, 0, packet);
                }
                break;
            case 0x13://连接检查包，包含硬件握手数据包
                rawbyte = (int)packet[21];
                if(rawbyte == 9)
                {
                    sendMsgToHandler(upHandler, 0x09, 0, packet);
                }else
                {
                    sendMsgToHandler(upHandler, 0x13, 0, packet);
                }
                break;
            case 0x19:
                rawbyte = (int)packet[21];
                if(rawbyte == 9)
                {
                    sendMsgToHandler(upHandler, 0x09, 0, packet);
                }else
                {
                    sendMsgToHandler(upHandler, 0x19, 0, packet);
                }
                break;
            case 0x04:
                sendMsgToHandler(upHandler, 0x04, 0, packet);
                break;
            case 0x06:
                sendMsgToHandler(upHandler, 0x06, 0, packet);
                break;
            case 0x09://被AES加密的raw数据
                sendMsgToHandler(upHandler, 0x09, 0, packet);
                break;
            case 0x05:
                sendMsgToHandler(upHandler, 0x05, 0, packet);
                break;
            default:
                break;
        }
    }

    /**
     * Posts a new Message with what, arg1 and obj set; with a null handler the message is built
     * and discarded.
     */
    public void sendMsgToHandler(Handler hand,int w,int arg1,Object o){
        Message ipMsg = new Message();
        ipMsg.what = w;
        ipMsg.arg1 = arg1;
        ipMsg.obj = o;
        if(hand!=null)
            hand.sendMessage(ipMsg);
    }
}
