package jieli.kay.devwlanctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jieli.kay.devwlanctrl.wlanDeviceInfo.DeviceKeyInfo;
import jieli.kay.devwlanctrl.wlanDeviceInfo.WlanDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ToyBox;

/** The app's WlanCtrl against the stand-in toy box (stubs/servers): find it, connect, activate, ask its ports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToyBoxLanTest {
	private ToyBox box;
	private final List<Message> msgs = new ArrayList<Message>();

	@Before
	public void startBox() throws Exception {
		box = new ToyBox(new File("target/toybox-test")).start();
	}

	@After
	public void stopBox() {
		box.stop();
	}

	@Test
	public void findsConnectsActivatesAndGetsPortsAnswered() throws Exception {
		WlanCtrl ctrl = new WlanCtrl(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				msgs.add(Message.obtain(m));
			}
		});
		ctrl.startSearchDevices(3);
		WlanDevice found = ((List<WlanDevice>) await(WConstants.MSG_RCV_WLAN_SERACH_DEVICE, 11).obj).get(0);
		assertEquals(box.uuidHex(), found.getDeviceUuid());
		assertEquals("ToyBox", found.getDeviceName());

		String uuid = found.getDeviceUuid();
		ctrl.connectDevice(found.getDeviceVersion(), "demo_user", uuid, found.getDeviceIp(), found.getDevicePort());
		assertEquals(uuid, await(WConstants.MSG_WLAN_DEVICE_STATUS, WConstants.WLAN_DEVICE_CONNECTED).obj);
		Thread.sleep(200);                           // the manager lists the device on its own message, sent just after
		shadowOf(Looper.getMainLooper()).idle();

		ctrl.sendActKeyCmd(1, "demo_user", uuid, "1234567800000000", 4545);
		DeviceKeyInfo key = (DeviceKeyInfo) await(WConstants.MSG_WLAN_ACTIVITION_STATUS, 1).obj;
		assertEquals("1234567800000000", key.getKey());
		assertEquals("1234567800000000", box.key());

		ctrl.sendCmdBuf(1, "demo_user", uuid, 4, 0, (short) 0x8006, null);
		WlanDevice ports = (WlanDevice) await(WConstants.MSG_RCV_WLAN_CMD_BUF, -1).obj;
		assertEquals((short) 0x8006, (short) ports.getDeviceCMD());
		byte[] p = ports.getDeviceData();
		assertEquals(box.ctpPort(), (p[0] & 0xff) << 8 | p[1] & 0xff);
	}

	private Message await(int what, int arg1) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : msgs)
				if (m.what == what && m.arg1 == arg1)
					return m;
			Thread.sleep(25);
		}
		assertNotNull("no message " + what + "/" + arg1 + " in " + msgs, null);
		return null;
	}
}
