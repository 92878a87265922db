/*
 * Builds an encrypted device frame with DeviceData and feeds it to ParserPacket.checkValidPacket,
 * which must post exactly one message with what 0x03 to the handler. The test then unwraps that
 * message's payload with the same key and checks the class, command and bytes it was built from.
 * Last, it feeds a copy of the frame with one bit flipped, and the handler must get nothing more.
 */
package jieli.kay.devwlanctrl.coder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LanFrameTest {
    private final List<Message> delivered = new ArrayList<Message>();

    @Test
    public void deviceFrameIsAcceptedAndDecryptedAndATamperedOneIsDropped() throws Exception {
        byte[] key = "1234567800000000".getBytes();
        DeviceData data = new DeviceData();
        byte[] plain = data.combindData(new byte[]{0, 4}, new byte[]{0, 0}, (short) 0x8006, new byte[]{1, 2, 3});
        byte[] frame = data.makeData(plain, "uuid", key, false, 1, 0, 0, false, false, 0);

        Handler up = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so the test keeps a
                // copy; storing msg itself could leave it with cleared fields.
                delivered.add(Message.obtain(msg));
            }
        };
        ParserPacket parser = new ParserPacket(null, up);
        parser.checkValidPacket(frame);
        // The handler posts to the main looper, which Robolectric holds paused, so idle() runs the
        // pending messages; without it, delivered would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, delivered.size());
        assertEquals(0x03, delivered.get(0).what);

        byte[] charters = ReceiveProtocal.createRcvSrPro((byte[]) delivered.get(0).obj).SrCharterBuf;
        // The ciphertext length is big-endian in bytes 2 and 3, for example 0x00 and 0x10 give 16,
        // so bytes 4 to 19 are decrypted.
        int len = (charters[2] & 0xff) << 8 | (charters[3] & 0xff);
        byte[] decoded = AESTest.decryptTCP(Arrays.copyOfRange(charters, 4, 4 + len), key);
        ReceiveProtocal app = ReceiveProtocal.createRcvDecodeData(decoded);
        assertEquals(4, app.SrDevClass);
        assertEquals((short) 0x8006, (short) app.SrDevCMD);
        assertArrayEquals(new byte[]{1, 2, 3}, app.SrDevBuf);

        byte[] tampered = frame.clone();
        // Flips the lowest bit of byte 30; after idle() the count must still be 1.
        tampered[30] ^= 0x01;
        parser.checkValidPacket(tampered);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, delivered.size());
    }
}
