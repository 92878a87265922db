package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorratec.wifibox.fragments.ManuallyFragment;
import com.lorratec.wifibox.fragments.Step1Fragment;
import com.lorratec.wifibox.fragments.Step2Fragment;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ToyBox;

/**
 * Direct connect to a box in access-point mode: Settings -> change connection -> OK -> connect directly -> search;
 * ManuallyFragment takes the found box only for the AP bit of its discovery answer, connects it and activates it
 * with the factory password; the page's guide pager holds both steps.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectConnectTest {
	@Test
	public void searchConnectsAndActivatesTheBoxInApMode() throws Exception {
		// The password given here reappears as the first half of the key checked at the end.
		ToyBox box = new ToyBox("127.0.0.2", 0, 0, -1, new File("target/toybox-ap"), "toybox-ap", "66666666").accessPoint(true).start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			MyApplication app = (MyApplication) main.getApplication();
			main.findViewById(R.id.id_ib_right).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
			settings.findViewById(R.id.id_tv_change_conn).performClick();
			Dialog ask = ShadowDialog.getLatestDialog();
			ArrayList<View> ok = new ArrayList<View>();
			ask.getWindow().getDecorView().findViewsWithText(ok, settings.getString(R.string.bt_ok), View.FIND_VIEWS_WITH_TEXT);
			ok.get(0).performClick();
			assertTrue(settings.isFinishing());
			// Settings has finished itself, so its result code is passed back to MainActivity by
			// hand; this is what brings up the connection choice waited for next.
			shadowOf(main).receiveResult(started, shadowOf(settings).getResultCode(), null);

			// until polls for up to about 30 s and returns false on a timeout, so assertTrue fails
			// with this message.
			assertTrue("connection choice", LinkedBox.until(() -> main.findViewById(R.id.id_ll_ap) != null));
			main.findViewById(R.id.id_ll_ap).performClick();
			assertTrue("direct connect page", LinkedBox.until(() -> main.findViewById(R.id.id_tv_ap) != null));
			FragmentPagerAdapter steps = (FragmentPagerAdapter) ((ViewPager) LinkedBox.page(main, ManuallyFragment.class)
					.getView().findViewById(R.id.viewPager)).getAdapter();
			// Only the adapter's items are checked, so the pager need not have shown the second
			// step.
			assertTrue(steps.getItem(0) instanceof Step1Fragment && steps.getItem(1) instanceof Step2Fragment);
			main.findViewById(R.id.id_tv_ap).performClick();
			// State 3 is the value LinkedBox also waits for as connected; isApSp must also report
			// the access-point link.
			assertTrue("connected and activated", LinkedBox.until(() -> app.connectedState == 3
					&& box.uuidHex().equals(app.getCurrActiveDevUUID()) && app.isApSp()));
			// The box's stored key is the factory password followed by eight zeros.
			assertEquals("6666666600000000", box.key());
		} finally {
			box.stop();
		}
	}
}
