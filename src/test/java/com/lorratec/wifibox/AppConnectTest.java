package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ab.db.AbDBHelper;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.cache.entity.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * First run: MainActivity finds the stand-in box, the user opens the link popup from the welcome offer (or the tip)
 * and taps Next; the app connects, activates the box with its key and gets its media listing into MUSIC.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConnectTest {
	@Test
	public void firstRunLinksTheFoundBoxAndStoresItsListing() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-app");
		try {
			// Stays -1 until the app has stored the box's activation state.
			assertTrue("activation state stored for the box", LinkedBox.until(() -> device(linked).activationState != -1));
			assertEquals("the key the box answered", linked.box.key(), device(linked).key);
			// The box's files are the MUSIC rows whose names start with "tone-".
			assertTrue("box files in MUSIC", LinkedBox.until(() -> count("select * from MUSIC where name like ?", "tone-%") > 0));
		} finally {
			linked.stop();
		}
	}

	private static Device device(LinkedBox linked) {
		return CacheHelper.getInstance(linked.main).findDeviceByUuid(linked.box.uuidHex());
	}

	private static int count(String sql, String arg) {
		// Reads the app's database directly, not through the app's cache code.
		Cursor c = new AbDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, new String[] {arg});
		int n = c.getCount();
		c.close();
		return n;
	}
}
