package com.lorratec.wifibox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.lorratec.wifibox.utils.LinkPopwindow;
import com.lorratec.wifibox.utils.SPUtils;

import standin.CloudServer;
import standin.ToyBox;

/**
 * The start: does the host's part. Starts the stand-in cloud and toy box, launches the launcher activity as Android
 * would, runs the main looper until MainActivity has found and connected the box, prints what the screen shows and
 * saves a screenshot to target/start.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		CloudServer.start();
		ToyBox box = new ToyBox("127.0.0.2", 0, 0, 21, new File("target/toybox"), "ToyBox", "66666666").start();
		// this phone was paired with the box before: MainFragment reconnects to the uuid it kept
		SPUtils.put(RuntimeEnvironment.getApplication(), "uuid", box.uuidHex());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Robolectric does not launch the next activity on its own, so the test takes
		// WelcomeActivity's intent and builds MainActivity from it.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		MyApplication app = (MyApplication) main.getApplication();
		// on a slow host the app may give up its own reconnect and raise the link popup: press its Next as the user would
		String how = "the app reconnected by itself";
		// State 3 counts as connected. There are at most 300 rounds of 100 ms looper time plus 50
		// ms real sleep, about 15 s of real time.
		for (int i = 0; i < 300 && app.connectedState != 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			// Checked every round, because the popup may come up at any point while reconnecting.
			if (app.connectedState != 3 && LinkPopwindow.mPopupWindow != null && LinkPopwindow.mPopupWindow.isShowing()
					&& LinkPopwindow.next_tv.getVisibility() == View.VISIBLE) {
				how = "the app gave up and raised its link popup; pressed Next";
				LinkPopwindow.next_tv.performClick();
			}
		}
		System.out.println("how: " + how);
		// A further 2 s of looper time, so what the app posts after connecting is shown before the
		// screen is read.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View root = main.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("screen: " + main.getClass().getSimpleName() + " / "
				+ main.getSupportFragmentManager().findFragmentByTag("mainFragment"));
		System.out.println("texts: " + texts);
		System.out.println("box found: " + app.getCurrActiveDevUUID() + " (stand-in box " + box.uuidHex() + ")");
		System.out.println("connected: " + (app.connectedState == 3) + " (state " + app.connectedState + "), current tab: "
				+ app.getCurrentTab());
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
		box.stop();
		CloudServer.stop();
	}

	/**
	 * An invisible view is skipped together with all its children.
	 */
	private static void collect(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append('[').append(((TextView) v).getText()).append("] ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}
}
