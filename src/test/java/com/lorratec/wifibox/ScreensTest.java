/*
 * Checks navigation between screens: the settings rows open the about, privacy and membership
 * screens with their titles, and the driver screen's custom path tab turns its pager to the custom
 * page. open clicks a view, lets the main looper run, checks the class of the started screen and
 * builds that screen from the started intent.
 */
package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lorratec.wifibox.fragments.CustomFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each screen opens from its caller. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Clicks the caller's view, checks which screen it starts, and starts that screen. */
	private static <T extends Activity> T open(Activity caller, int viewId, Class<T> expected) {
		caller.findViewById(viewId).performClick();
		// The click may post its work, so the looper is idled before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Reading the intent takes it off the queue, so successive opens from one caller each see
		// their own intent.
		Intent next = shadowOf(caller).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsRowsOpenAboutPrivacyAndVip() {
		Activity settings = Robolectric.buildActivity(Setting2Activity.class).setup().get();
		Activity about = open(settings, R.id.id_tv_about, AboutActivity.class);
		assertEquals("WiFi Box 1.0", text(about, R.id.id_tv_title));
		assertEquals("Privacy policy", text(open(settings, R.id.id_tv_privacy, PrivacyActivity.class), R.id.id_tv_center));
		assertEquals("Membership", text(open(settings, R.id.id_tv_vip, VipActivity.class), R.id.id_tv_center));
		// The about screen's back button must finish it.
		about.findViewById(R.id.id_iv_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void driverPagerShowsCustomPage() {
		FragmentActivity driver = Robolectric.buildActivity(DriverActivity.class).setup().get();
		ViewPager pager = (ViewPager) driver.findViewById(R.id.viewPagerDriver);
		driver.findViewById(R.id.id_tv_custom_path).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The custom path tab moves the pager to page 1.
		assertEquals(1, pager.getCurrentItem());
		// isResumed below holds only if the adapter hands back the page the pager actually shows.
		Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
		assertTrue(page instanceof CustomFragment);
		assertTrue(page.isResumed());
	}
}
