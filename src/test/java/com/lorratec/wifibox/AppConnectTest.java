package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.ab.db.AbDBHelper;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.utils.LinkPopwindow;
import com.lorratec.wifibox.utils.WelcomePopwindow;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ToyBox;

/**
 * First run: MainActivity finds the stand-in box, the user opens the link popup from the welcome offer (or the tip)
 * and taps Next; the app connects, activates the box and gets its media listing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConnectTest {
	@Test
	public void firstRunLinksTheFoundBoxAndStoresItsListing() throws Exception {
		ToyBox box = new ToyBox("127.0.0.2", 0, 0, 0, new File("target/toybox-app"), "ToyBox", "66666666").start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			MyApplication app = (MyApplication) main.getApplication();
			for (int i = 0; i < 100 && CacheHelper.getInstance(main).findDeviceByUuid(box.uuidHex()) == null; i++)
				idle();
			if (WelcomePopwindow.mPopupWindow != null && WelcomePopwindow.mPopupWindow.isShowing())
				WelcomePopwindow.mPopupWindow.getContentView().findViewById(R.id.id_ll_ap).performClick();
			else
				main.findViewById(R.id.id_tv_msg_active).performClick();
			LinkPopwindow.next_tv.performClick();
			int rows = 0;
			for (int i = 0; i < 200 && rows == 0; i++) {
				idle();
				rows = count("select * from MUSIC where name like ?", "tone-%");
			}
			assertEquals(3, app.connectedState);
			assertEquals(box.uuidHex(), app.getCurrActiveDevUUID());
			assertEquals("6666666600000000", box.key());
			assertTrue("box files in MUSIC: " + rows, rows > 0);
		} finally {
			box.stop();
		}
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(50);
	}

	private static int count(String sql, String arg) {
		Cursor c = new AbDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, new String[] {arg});
		int n = c.getCount();
		c.close();
		return n;
	}
}
