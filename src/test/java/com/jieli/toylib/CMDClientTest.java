package com.jieli.toylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ToyBox;

/**
 * A CMDClient command goes through the native stand-in to the stand-in box's CTP port, and the box's reply comes
 * back to the app as a NavtiveMsgGetEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMDClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static class Replies {
		final BlockingQueue<NavtiveMsgGetEvent> got = new LinkedBlockingQueue<NavtiveMsgGetEvent>();

		public void onEvent(NavtiveMsgGetEvent e) {
			got.add(e);
		}
	}

	@Test
	public void commandReachesBoxAndReplyComesBack() throws Exception {
		ToyBox box = new ToyBox(tmp.newFolder()).start();
		Replies r = new Replies();
		CMDClient.getEventBus().register(r);
		try {
			NativeManager nm = NativeManager.getInstanse();
			int p = box.ctpPort();
			nm.requestBuildServerComunication(new ServerNetInfo("127.0.0.2", p, p + 1, p + 2, p + 3, p + 4, p + 5),
					CMDClient.MID_MEDIAPLAY);
			NavtiveMsgGetEvent login = r.got.poll(10, TimeUnit.SECONDS);
			assertNotNull(login);
			assertEquals(0, login.cmd);
			assertEquals(box.uuidHex(), login.argv[0]);
			assertTrue(nm.isServerConnected());

			assertTrue(nm.getCMDClient().send(11));             // stop channel 0
			NavtiveMsgGetEvent stopped = r.got.poll(10, TimeUnit.SECONDS);
			assertEquals(CMDClient.MID_MEDIAPLAY, stopped.modeId);
			assertEquals(4, stopped.cmd);
			nm.getCMDClient().stop();
		} finally {
			CMDClient.getEventBus().unregister(r);
			box.stop();
		}
	}
}
