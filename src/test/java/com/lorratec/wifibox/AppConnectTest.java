package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.ab.db.AbDBHelper;
import com.lorratec.wifibox.utils.SPUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ToyBox;

/** The app as it starts: MainActivity finds the paired stand-in box, connects, activates it, and gets its media listing. */
@RunWith(RobolectricTestRunner.class)
public class AppConnectTest {
	@Test
	public void reconnectsToPairedBoxAndStoresItsListing() throws Exception {
		ToyBox box = new ToyBox("127.0.0.2", 0, 0, 0, new File("target/toybox-app"), "ToyBox", "66666666").start();
		try {
			SPUtils.put(RuntimeEnvironment.getApplication(), "uuid", box.uuidHex());
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			MyApplication app = (MyApplication) main.getApplication();
			int rows = 0;
			for (int i = 0; i < 300 && rows == 0; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
				rows = count("select * from MUSIC where name like 'tone-%'");
			}
			assertEquals(3, app.connectedState);
			assertEquals(box.uuidHex(), app.getCurrActiveDevUUID());
			assertEquals("6666666600000000", box.key());
			assertTrue("box files in MUSIC: " + rows, rows > 0);
		} finally {
			box.stop();
		}
	}

	private static int count(String sql) {
		Cursor c = new AbDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
