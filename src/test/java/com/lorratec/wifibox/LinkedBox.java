package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.utils.LinkPopwindow;
import com.lorratec.wifibox.utils.WelcomePopwindow;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.ToyBox;

/**
 * Test fixture: the stand-in box and MainActivity, linked as a user does on the first run (the welcome offer or the
 * tip opens the link popup, Next connects the found box, MainFragment activates it).
 */
public class LinkedBox {
	public final ToyBox box;
	public final MainActivity main;
	public final MyApplication app;
	final ActivityController<MainActivity> controller;

	public LinkedBox(String dir) throws Exception {
		box = new ToyBox("127.0.0.2", 0, 0, 0, new File(dir), new File(dir).getName(), "66666666").start();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		app = (MyApplication) main.getApplication();
		until(() -> CacheHelper.getInstance(main).findDeviceByUuid(box.uuidHex()) != null);
		if (WelcomePopwindow.mPopupWindow != null && WelcomePopwindow.mPopupWindow.isShowing())
			WelcomePopwindow.mPopupWindow.getContentView().findViewById(R.id.id_ll_ap).performClick();
		else
			main.findViewById(R.id.id_tv_msg_active).performClick();
		LinkPopwindow.next_tv.performClick();
		until(() -> app.connectedState == 3 && box.uuidHex().equals(app.getCurrActiveDevUUID()));
		assertEquals(3, app.connectedState);
		assertEquals(box.uuidHex(), app.getCurrActiveDevUUID());
	}

	/** Runs the main looper, with real time for the sockets, until the condition holds (at most about 30 s). */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.call())
				return true;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return condition.call();
	}

	/** Returns just after a worker thread posted to the main looper (it then sleeps): a release made now falls between two of its frames. */
	public static void afterWorkerPost() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(Looper.getMainLooper()).isIdle())
			Thread.sleep(1);
	}

	/** Stops the box and closes the app's screen (which frees the phone's fast-track port for the next test). */
	public void stop() {
		box.stop();
		controller.pause().stop().destroy();
	}

	/** The first fragment of the type, among MainActivity's fragments and those nested in them. */
	public static Fragment page(MainActivity main, Class<?> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return f;
			Fragment c = f == null ? null : page(f, type);
			if (c != null) return c;
		}
		return null;
	}

	/** The first fragment of the type among the fragment's children or theirs. */
	public static Fragment page(Fragment f, Class<?> type) {
		if (f.getChildFragmentManager().getFragments() != null)
			for (Fragment c : f.getChildFragmentManager().getFragments()) {
				if (type.isInstance(c)) return c;
				Fragment d = c == null ? null : page(c, type);
				if (d != null) return d;
			}
		return null;
	}
}
