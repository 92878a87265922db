/*
 * Drives NetCtrl against a CloudServer started for each test and checks the answers it posts to a
 * main-looper handler. It then works the feedback and account screens and checks what the server
 * stored. Handler messages are copied into msgs. await and until both idle the main looper and
 * sleep in 20 ms rounds, so answers arriving from the server's thread get dispatched.
 */
package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.jieli.kay.devwidectrl.NConstants;
import com.jieli.kay.devwidectrl.NetCtrl;
import com.lorratec.wifibox.cache.CacheHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CloudServer;

/** The app's cloud account code against the stand-in cloud (stubs/servers): relay login, then feedback and nickname through their screens. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
	/**
	 * Server handle used to read what the app stored.
	 */
	private CloudServer cloud;
	/**
	 * Messages posted to the test handler, kept in arrival order until await takes them.
	 */
	private final List<Message> msgs = new ArrayList<Message>();

	@Before
	public void startCloud() throws Exception {
		cloud = CloudServer.start();
	}

	@After
	public void stopCloud() {
		CloudServer.stop();
	}

	@Test
	public void registersLogsInAndIsAnsweredWithWhatItSent() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		NetCtrl net = NetCtrl.getInstance(ctx, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// A copy is kept because the looper recycles the message once handleMessage
				// returns.
				msgs.add(Message.obtain(m));
			}
		});
		// Commands are sent only after the client reports that it is connected.
		await(NConstants.MSG_NET_CLIENT_STATUS, NConstants.NET_CLIENT_CONNECTED);
		net.sendRegisterCmd(1, "alice", "secret1");
		// A register answer carries arg1 11 and the registered name as obj.
		assertEquals("alice", await(NConstants.MSG_RCV_NET_REGISTER, 11).obj);
		net.sendRegisterCmd(1, "小明", "secret2"); // a name with more bytes than characters
		assertEquals("小明", await(NConstants.MSG_RCV_NET_REGISTER, 11).obj);
		net.sendLoginCmd(1, "alice", "wrong");
		// A wrong password comes back as a server error, with arg1 22 and the error code as obj.
		assertEquals("0401", await(NConstants.MSG_RCV_CMD_SERVER_ERROR, 22).obj);
		net.sendLoginCmd(1, "alice", "secret1");
		assertNotNull(await(NConstants.MSG_RCV_NET_LOGIN, -1).obj);

		// Feedback as a user sends it: content, a contact address, then the title bar's send.
		Activity tickling = Robolectric.buildActivity(TicklingActivity.class).setup().get();
		((TextView) tickling.findViewById(R.id.id_et_content)).setText("the box sings");
		((TextView) tickling.findViewById(R.id.id_et_number)).setText("kid@home.example");
		// The title bar's right view sends the feedback, and the screen finishes once the send is
		// done.
		tickling.findViewById(R.id.id_tv_right).performClick();
		until(() -> tickling.isFinishing());
		JSONObject sent = cloud.feedback().get(0);
		assertEquals("the box sings", sent.getString("content"));
		assertEquals("kid@home.example", sent.getString("email"));
		// The contact text lands in the email field, and phone stays empty.
		assertEquals("", sent.getString("phone"));

		// Nickname as the account screen changes it for the user MainActivity caches at login: tap the name, type, press save.
		CacheHelper.getInstance(ctx).findUser().loginName = "alice";
		Intent extras = new Intent(ctx, UserActivity.class).putExtra("img", "http://server.example/head.png").putExtra("nick", "Kid");
		Activity user = Robolectric.buildActivity(UserActivity.class, extras).setup().get();
		TextView nick = (TextView) user.findViewById(R.id.id_edit_nick);
		nick.performClick();
		nick.setText("Ally");
		user.findViewById(R.id.id_btn_save).performClick();
		// The success toast marks the end of the change; only then is the server checked.
		until(() -> user.getString(R.string.text_change_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Ally", cloud.nickname("alice"));
	}

	/** Idles the main looper, with short real sleeps for the stand-in's answers, until done holds. */
	private static void until(Callable<Boolean> done) throws Exception {
		// Polls for at most 250 rounds of 20 ms, about five seconds, before the final assert
		// fails.
		for (int i = 0; i < 250 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private Message await(int what, int arg1) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : msgs) {
				if (m.what == what && m.arg1 == arg1) {
					// The match is removed so that a later await for the same what and arg1 waits
					// for a new answer, as the two registrations need. Returning at once keeps the
					// loop from going on over the changed list.
					msgs.remove(m);
					return m;
				}
			}
			Thread.sleep(20);
		}
		// Thrown after about five seconds with no match.
		throw new AssertionError("no message " + what + "/" + arg1);
	}
}
