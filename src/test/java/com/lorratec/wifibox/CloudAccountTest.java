package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;

import com.jieli.kay.devwidectrl.NConstants;
import com.jieli.kay.devwidectrl.NetCtrl;
import com.lorratec.wifibox.impl.HttpHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.CloudServer;

/** The app's cloud account code against the stand-in cloud (stubs/servers): relay login, feedback, nickname. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudAccountTest {
	private CloudServer cloud;
	private final List<Message> msgs = new ArrayList<Message>();
	private final List<String> answers = new ArrayList<String>();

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
				msgs.add(Message.obtain(m));
			}
		});
		await(NConstants.MSG_NET_CLIENT_STATUS, NConstants.NET_CLIENT_CONNECTED);
		net.sendRegisterCmd(1, "alice", "secret1");
		assertEquals("alice", await(NConstants.MSG_RCV_NET_REGISTER, 11).obj);
		net.sendLoginCmd(1, "alice", "wrong");
		assertEquals("0401", await(NConstants.MSG_RCV_CMD_SERVER_ERROR, 22).obj);
		net.sendLoginCmd(1, "alice", "secret1");
		assertNotNull(await(NConstants.MSG_RCV_NET_LOGIN, -1).obj);

		HttpHelper http = HttpHelper.getInstance(ctx);
		http.setListener(new HttpHelper.HttpResponseListener() {
			public boolean onSuccess() {
				return answers.add("ok");
			}

			public boolean onFailed(int rc, String msg) {
				return answers.add(rc + " " + msg);
			}
		});
		JSONObject feedback = new JSONObject().put("email", "kid@home.example").put("phone", "")
				.put("os_version", "android_15").put("device", "robolectric").put("content", "the box sings").put("city", "");
		http.onSubmitFeedBackRequest(new JSONObject().put("feedback", feedback));
		assertEquals("ok", answer(0));
		assertEquals("the box sings", cloud.feedback().get(0).getString("content"));
		http.onChangeUserInfoRequest(new JSONObject().put("username", "alice").put("nickname", new SpannableStringBuilder("Ally")));
		assertEquals("ok", answer(1));
		assertEquals("Ally", cloud.nickname("alice"));
	}

	private Message await(int what, int arg1) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : msgs) {
				if (m.what == what && m.arg1 == arg1) {
					msgs.remove(m);
					return m;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no message " + what + "/" + arg1);
	}

	private String answer(int i) throws InterruptedException {
		for (int n = 0; n < 250 && answers.size() <= i; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return answers.get(i);
	}
}
