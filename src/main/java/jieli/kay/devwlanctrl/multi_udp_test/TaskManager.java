package jieli.kay.devwlanctrl.multi_udp_test;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Arrays;

import jieli.kay.devwlanctrl.ProtocalContants;
import jieli.kay.devwlanctrl.WConstants;
import jieli.kay.devwlanctrl.coder.SendProtocal;

/**
 * Hands the router's Wi-Fi name and password to a box that is not on the network yet. One plain
 * frame (type NOCO_BROADCAST_UDP 0x11, which the phone's own UDP parser ignores) with a 0x0006 block
 * holding the SSID and a 0x0008 block holding the password, UTF-8, each padded to 4, is broadcast to
 * WConstants.SERVER_IP:SERVER_PORT every 500 ms until stop() or the next send(). A box that joins
 * the router answers with a type 0x07 (SIMPLE_COMFIGURE_TAG) reply to port 1920, which
 * UdpWlanServer reports like a discovery reply.
 */
public class TaskManager {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private SendProtocal sendp = new SendProtocal();
    private Thread mTask;

    /** The context is not needed to send; it is taken as the callers hand it in. */
    public TaskManager(Context context) {
    }

    public synchronized void send(String ssid, String pwd) {
        // Only one broadcast thread runs at a time. The old thread is interrupted, not joined, so
        // one late send from it may still go out.
        stop();
        // The frame is built on the caller's thread after stop(), so a null ssid or pwd throws
        // here with nothing left broadcasting.
        final byte[] frame = configFrame(ssid, pwd);
        mTask = new Thread("TaskManager") {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    // This lets the socket send when the target address is a broadcast address.
                    socket.setBroadcast(true);
                    DatagramPacket packet = new DatagramPacket(frame, frame.length,
                            InetAddress.getByName(WConstants.SERVER_IP), WConstants.SERVER_PORT);
                    // An interrupt that lands during send() leaves the flag set, and the check
                    // here or the next sleep ends the loop.
                    while (!isInterrupted()) {
                        socket.send(packet);
                        Thread.sleep(500);
                    }
                } catch (IOException e) {
                    // Any send failure ends the task for good; only a new send() starts
                    // broadcasting again.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    // stop() ends the task
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        };
        mTask.start();
    }

    public synchronized void stop() {
        if (mTask != null) {
            mTask.interrupt();
            // The thread is not waited for; its finally block closes the socket.
            mTask = null;
        }
    }

    private byte[] configFrame(String ssid, String pwd) {
        byte[] name = block(WConstants.ATTR_USERNAME, ssid.getBytes(UTF8));
        byte[] key = block((short) 0x0008, pwd.getBytes(UTF8));
        // Header, both blocks, then the CRC. With a 4-byte SSID (block 8) and an 8-byte password
        // (block 12): 20 + 8 + 12 + 4 = 44.
        int len = 20 + name.length + key.length + 4;
        byte[] frame = new byte[len];
        System.arraycopy(sendp.proUDPHead(1, len, 1, ProtocalContants.NOCO_BROADCAST_UDP), 0, frame, 0, 20);
        System.arraycopy(name, 0, frame, 20, name.length);
        System.arraycopy(key, 0, frame, 20 + name.length, key.length);
        // The CRC is over every byte before it, so both blocks must be copied in first.
        System.arraycopy(sendp.proCrc32(Arrays.copyOf(frame, len - 4)), 0, frame, len - 4, 4);
        return frame;
    }

    /** tag(2), value length(2), value zero-padded to a multiple of 4. */
    private byte[] block(short tag, byte[] value) {
        // The padding bytes stay zero from the new array, and the length field holds the unpadded
        // length.
        byte[] block = new byte[4 + SendProtocal.calu4(value.length)];
        System.arraycopy(sendp.contructShort(tag), 0, block, 0, 2);
        System.arraycopy(sendp.contructIntTo2B(value.length), 0, block, 2, 2);
        System.arraycopy(value, 0, block, 4, value.length);
        return block;
    }
}
