package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ab.db.AbDBHelper;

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
			assertEquals("6666666600000000", linked.box.key());
			assertTrue("box files in MUSIC", LinkedBox.until(() -> count("select * from MUSIC where name like ?", "tone-%") > 0));
		} finally {
			linked.stop();
		}
	}

	private static int count(String sql, String arg) {
		Cursor c = new AbDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, new String[] {arg});
		int n = c.getCount();
		c.close();
		return n;
	}
}
