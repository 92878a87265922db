package com.lorratec.wifibox;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;

import com.lorratec.wifibox.midfragments.MidMoreFragment;
import com.lorratec.wifibox.utils.LinkPopwindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * More tab with the linked box: power off, confirmed (msg 43, class 0x33 command 0x33), turns the box off; the app
 * loses it and shows it lost (its device actions offer the link popup again).
 */
@RunWith(RobolectricTestRunner.class)
public class PowerOffTest {
	@Test
	public void confirmedPowerOffTurnsTheBoxOff() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-poweroff");
		try {
			Thread.sleep(600); // past Utils.isFastClick
			linked.main.findViewById(R.id.id_ib_more).performClick();
			assertTrue(LinkedBox.until(() -> more(linked) != null));
			more(linked).findViewById(R.id.id_tv_turnoff).performClick();
			PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			confirm.getContentView().findViewById(R.id.id_bt_confirm).performClick();
			// The box has stopped, and the app has taken its lost state, which reads as
			// isOffLine() false.
			assertTrue(LinkedBox.until(() -> !linked.box.running() && !linked.app.isOffLine()));

			more(linked).findViewById(R.id.id_tv_turnoff).performClick();
			// With the box lost, the same row brings up the link popup instead of the confirm.
			assertSame(LinkPopwindow.mPopupWindow, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
			assertTrue(LinkPopwindow.mPopupWindow.isShowing());
		} finally {
			linked.stop();
		}
	}

	private static View more(LinkedBox linked) {
		Fragment more = LinkedBox.page(linked.main, MidMoreFragment.class);
		// Null until the More page is resumed, so until() keeps polling while the tab switches.
		return more != null && more.isResumed() ? more.getView() : null;
	}
}
