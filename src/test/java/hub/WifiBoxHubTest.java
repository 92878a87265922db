package hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import protocal.BTCBW;
import protocal.BTCSW;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WifiBoxHubTest {
	@Test
	public void buildsPlayPauseAndAnswersBoxFrame() throws Exception {
		final List<byte[]> cbws = new ArrayList<byte[]>(), csws = new ArrayList<byte[]>();
		final List<Message> ui = new ArrayList<Message>();
		WifiBoxHub hub = new WifiBoxHub(RuntimeEnvironment.getApplication());
		hub.setOnDataHubListener(new WifiBoxHub.DataHub() {
			public void onCBWPackaged(byte[] f) { cbws.add(f); }
			public void onCSWPackaged(byte[] f) { csws.add(f); }
		});
		hub.setMsgHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) { ui.add(Message.obtain(m)); }
		});

		hub.tryToSendControlCmd(Flags.CONTROL_FLAG_PLAYPAUSE);
		BTCBW cbw = BTCBW.createFromBuf(cbws.get(0));
		assertEquals(31, cbws.get(0).length);
		assertEquals(1, cbw.BTCBW_CB.OP);
		assertEquals(0x5050, cbw.BTCBW_CB.Status);
		assertEquals(0xFFFFFFFF, cbw.BTCBW_CB.Address);

		// box -> app: "JLBT", tag 0x12345678, OP 7 (playing file): id 9, GBK, "ab"
		byte[] data = {0, 0, 0, 9, 1, 'a', 'b'};
		byte[] frame = new byte[31 + data.length];
		System.arraycopy(new byte[] {'J', 'L', 'B', 'T', 0x12, 0x34, 0x56, 0x78, 0, 0, 0, (byte) data.length,
				0, 0, 16, 7}, 0, frame, 0, 16);
		frame[30] = 1; // screen mode
		System.arraycopy(data, 0, frame, 31, data.length);
		hub.onBoxDataReceived(frame);

		BTCSW csw = BTCSW.createFromBuf(csws.get(0));
		assertNotNull(csw);
		assertEquals(0x12345678, csw.BTCSW_Tag);
		assertEquals(13, csws.get(0).length);
		assertEquals(0, csws.get(0)[12]);
		shadowOf(Looper.getMainLooper()).idle();
		Message m = ui.get(ui.size() - 1);
		assertEquals(12313, m.what);
		assertEquals(1, m.arg1);
		assertEquals(9, m.arg2);
		assertEquals("ab", m.obj);
	}
}
