package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorratec.wifibox.impl.HttpHelper;
import com.lorratec.wifibox.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CloudServer;

/**
 * Settings with the linked box: the screens ask the box for its battery (msg 17) and show what it answers; the
 * settings page's upgrade row asks the box for its firmware (msg 44 cmd 80) and the stand-in cloud whether a newer
 * one is out, and only a newer one brings up the upgrade notice; taken, the box downloads and installs it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
	@Test
	public void showsTheBoxBatteryAndTheCloudFirmwareCheck() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-settings");
		try {
			CloudServer cloud = CloudServer.start();
			// MainFragment's settings button opens SettingsActivity, which shows the battery the box reports (the stand-in's 4, out of 5).
			linked.main.findViewById(R.id.id_ib_right).performClick();
			Intent started = shadowOf(linked.main).getNextStartedActivity();
			assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
			ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, started).setup();
			Activity settings = controller.get();
			TextView power = (TextView) settings.findViewById(R.id.id_tv_power_value);
			// The box reports 4 out of 5. The screen shows it as "4/5" and stores 4 under
			// current_power.
			assertTrue(LinkedBox.until(() -> "4/5".equals(power.getText().toString())));
			assertEquals(4, SPUtils.get(linked.main, "current_power", -1));
			// SettingsActivity is closed before the network tab's page is checked.
			controller.pause().stop().destroy();

			// The network tab's top-right opens the settings page (msg 53); it asks for the battery too.
			linked.main.findViewById(R.id.id_ib_right1).performClick();
			assertTrue(LinkedBox.until(() -> page(linked) != null
					&& "4/5".equals(((TextView) page(linked).findViewById(R.id.id_tv_power_value)).getText().toString())));

			// The box's own firmware is what the cloud holds: up to date, no notice.
			cloud.publishFirmware(1, linked.box.firmware());
			// Being up to date changes nothing on screen. The test therefore waits until Volley
			// finishes the request tagged checkVersion. Without this wait, the null check could
			// pass before the answer arrives.
			final boolean[] answered = {false};
			HttpHelper.getInstance(linked.main).getmVolleyQueue()
					.addRequestFinishedListener(r -> answered[0] |= "checkVersion".equals(r.getTag()));
			page(linked).findViewById(R.id.id_rl_upgrade).performClick();
			assertTrue("the app handled the cloud's answer", LinkedBox.until(() -> answered[0]));
			assertNull(linked.app.dialog);

			// A newer firmware published: the same tap brings up the upgrade notice.
			cloud.publishFirmware(1, linked.box.firmware() + 1);
			page(linked).findViewById(R.id.id_rl_upgrade).performClick();
			assertTrue(LinkedBox.until(() -> linked.app.dialog != null && linked.app.dialog.isShowing()));

			// Taken: the popup's confirm has the box download it (cmd 81, progress to done), then install it (cmd 83).
			int newer = linked.box.firmware() + 1;
			// The dialog's button is found by its text.
			click(linked.app.dialog.getWindow().getDecorView(), "升级");
			View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			pop.findViewById(R.id.id_bt_confirm).performClick();
			TextView notice = (TextView) pop.findViewById(R.id.content_text);
			// Done once the box reports the new version and the popup shows the upgrading notice.
			assertTrue(LinkedBox.until(() -> linked.box.firmware() == newer
					&& settings.getString(R.string.upgrading_notice).equals(notice.getText().toString())));
			assertEquals("关闭", ((TextView) pop.findViewById(R.id.id_bt_cancel)).getText().toString());
		} finally {
			CloudServer.stop();
			linked.stop();
		}
	}

	/** SettingsActivity (the main screen's settings button): the support call, the VIP row, the upgrade confirm on the box. */
	@Test
	public void settingsScreenCallsOpensVipAndStartsTheUpgrade() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-settings-screen");
		try {
			linked.main.findViewById(R.id.id_ib_right).performClick();
			Activity settings = Robolectric.buildActivity(SettingsActivity.class,
					shadowOf(linked.main).getNextStartedActivity()).setup().get();
			settings.findViewById(R.id.id_tv_customer).performClick();
			// The support dialog's call button is found by its text.
			click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
			Intent call = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:400-000-0000", call.getDataString());

			settings.findViewById(R.id.id_tv_vip).performClick();
			assertEquals(VipActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

			settings.findViewById(R.id.id_rl_upgrade).performClick();
			shadowOf(linked.app).getLatestPopupWindow().getContentView().findViewById(R.id.id_bt_confirm).performClick();
			// On failure, the message lists what the box received.
			assertTrue(String.valueOf(linked.box.received), LinkedBox.until(() -> linked.box.received.contains("0x34 81")));
		} finally {
			linked.stop();
		}
	}

	private static void click(View v, String text) {
		// Clicks every Button under v whose text matches exactly, not just the first one.
		if (v instanceof Button && text.equals(((Button) v).getText().toString()))
			v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			click(((ViewGroup) v).getChildAt(i), text);
	}

	private static View page(LinkedBox linked) {
		Fragment f = linked.main.getSupportFragmentManager().findFragmentByTag("settingsFragment");
		// Null while the settings page is absent or hidden, so callers can poll with until().
		return f == null || !f.isVisible() ? null : f.getView();
	}
}
