package com.lorratec.wifibox;

import static com.lorratec.wifibox.LinkedBox.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.subfragments.StoryFragment;
import com.lorratec.wifibox.view.CycleWheelView;
import com.lorratec.wifibox.view.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.CloudServer;

/**
 * Settings -> change device: the device list shows the stand-in box it finds; tapping it connects and activates it,
 * the first connect opens the child-info page, whose gender and age reach the cloud's childInfos/save, and the app
 * returns to the main screen, whose Stories tab plays a tapped story on the box.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {
	@Test
	public void pickedBoxConnectsAndItsChildInfoReachesTheCloud() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-devices");
		try {
			CloudServer cloud = CloudServer.start();
			// the phone is on the Wi-Fi the box is on (Robolectric's default network is mobile data)
			shadowOf((ConnectivityManager) linked.main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
			linked.main.findViewById(R.id.id_ib_right1).performClick();
			assertTrue(until(() -> page(linked, "settingsFragment") != null));
			page(linked, "settingsFragment").getView().findViewById(R.id.id_tv_change_bogo).performClick();
			assertTrue(until(() -> page(linked, "devicesFragment") != null));
			ListView list = ((PullToRefreshListView) page(linked, "devicesFragment").getView().findViewById(R.id.mListView))
					.getRefreshableView();
			// Row 0 is the pull-to-refresh header, so a count of 2 means exactly one box was
			// found.
			assertTrue("box listed", until(() -> list.getAdapter().getCount() == 2)); // the pull header and the box
			// Position 1 is the box's row, the first row after the header.
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);

			assertTrue("child info", until(() -> page(linked, "successFragment") != null));
			// The box is already the active device when the child-info page opens, before anything
			// is saved.
			assertEquals(linked.box.uuidHex(), linked.app.getCurrActiveDevUUID());
			android.view.View info = page(linked, "successFragment").getView();
			info.findViewById(R.id.sex_female_btn).performClick();
			((CycleWheelView) info.findViewById(R.id.cycleWheelView)).setSelection(5);
			info.findViewById(R.id.id_iv_use).performClick();
			assertTrue("main screen", until(() -> page(linked, "mainFragment") instanceof MainFragment));
			assertTrue("saved", until(() -> cloud.childInfo(linked.box.uuidHex()) != null));
			JSONObject saved = cloud.childInfo(linked.box.uuidHex());
			// The female button is saved as gender "2".
			assertEquals("2", saved.getString("gender"));
			// Wheel selection 5 is saved as age "8".
			assertEquals("8", saved.getString("age"));

			// the new main screen's Stories tab shows its list, and a story tapped there plays on the box
			String name = MediaPlaybackTest.tap(linked, R.id.id_ib_story, StoryFragment.class, "The Three Little Pigs.mp3");
			assertTrue("stories shown", LinkedBox.page(linked.main, StoryFragment.class).isVisible());
			assertTrue("box plays " + name, until(() -> name.equals(linked.box.playing())));
		} finally {
			CloudServer.stop();
			linked.stop();
		}
	}

	/**
	 * Gives back only a visible fragment, so a page still held under its tag but hidden counts as
	 * not shown yet.
	 */
	private static Fragment page(LinkedBox linked, String tag) {
		Fragment f = linked.main.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null || !f.isVisible() ? null : f;
	}
}
