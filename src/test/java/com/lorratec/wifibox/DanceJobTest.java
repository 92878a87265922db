package com.lorratec.wifibox;

import static com.lorratec.wifibox.LinkedBox.page;
import static com.lorratec.wifibox.LinkedBox.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.subfragments.AmusementFragment;
import com.lorratec.wifibox.subfragments.NewdanceFragment;
import com.lorratec.wifibox.subfragments.ShowMeFragment;
import com.lorratec.wifibox.utils.SPUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import DeviceFile.DeviceFile_2;

/**
 * Dance: from the play tab the user opens Dance; Show 1 spins until the box reports the routine over; on the dance
 * tab a song, a light and a move are picked on their screens and played: the box decodes the program the app built.
 */
@RunWith(RobolectricTestRunner.class)
public class DanceJobTest {
	@Test
	public void showMeFollowsTheBoxAndTheComposedDanceReachesIt() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-dance");
		try {
			linked.box.activityMs = 60000;              // runs until the test has seen it running, then ends it
			MainActivity main = linked.main;
			Thread.sleep(600); // past Utils.isFastClick
			page(main, MainFragment.class).getView().findViewById(R.id.id_ib_play).performClick();
			idle(0);
			// A second wait past Utils.isFastClick before the next tap.
			Thread.sleep(600);
			page(main, AmusementFragment.class).getView().findViewById(R.id.id_btn_dance).performClick();
			// The tap only records the intent; the test builds DanceFragmentActivity from it.
			ActivityController<DanceFragmentActivity> dc = Robolectric.buildActivity(DanceFragmentActivity.class,
					started(main, DanceFragmentActivity.class)).setup();
			DanceFragmentActivity dance = dc.get();

			// Show me (the first page): the stop cover spins while the box reports the routine running, then goes
			View showMe = ShowMeFragment.getInstanse().getView();
			View stop1 = showMe.findViewById(R.id.stop_layout1);
			showMe.findViewById(R.id.showme1_tv).performClick();
			// showme_state is 0 while the box reports the routine running and becomes 1 once it
			// ends.
			assertTrue(until(() -> (int) SPUtils.get(dance, "showme_state", -1) == 0));
			assertEquals(View.VISIBLE, stop1.getVisibility());
			// Zero makes the box report the routine over.
			linked.box.activityMs = 0;
			assertTrue(until(() -> stop1.getVisibility() == View.INVISIBLE));
			assertEquals(1, (int) SPUtils.get(dance, "showme_state", -1));

			// The dance tab: a song, a light and a move, each picked on its own screen, then play
			dance.findViewById(R.id.dance_tv).performClick();
			idle(0);
			View nd = NewdanceFragment.getInstans().getView();
			nd.findViewById(R.id.songname_tv).performClick();
			DanceMusicActivity music = open(dc, DanceMusicActivity.class);
			ListView songs = (ListView) music.findViewById(R.id.dancelist_lv);
			// Clicks the adapter's first row, so song 0 of the dance list is picked.
			songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
			back(dc, music);
			nd.findViewById(R.id.selectlight_ib).performClick();
			back(dc, tapFirst(open(dc, DanceLightActivity.class), R.id.chooseFrame));
			nd.findViewById(R.id.selectaction_ib).performClick();
			back(dc, tapFirst(open(dc, DanceActionActivity.class), R.id.chooseActionFrame));
			// Entry 0 of each result array is the first icon tapped, tag 0.
			assertEquals(0, linked.app.lightResults[0]);
			assertEquals(0, linked.app.actionResults[0]);

			View play = nd.findViewById(R.id.id_play_layout);
			// Long again, so the play button stays hidden while the test checks it.
			linked.box.activityMs = 60000;
			play.performClick();
			assertEquals(View.INVISIBLE, play.getVisibility());
			DeviceFile_2 song = linked.app.getDanceList().get(0);
			// left arm on and forward at 0 s; after the 6 s move: stand and the light off
			assertTrue(until(() -> linked.box.show().equals(Arrays.asList("song " + song.getSclust(), "light 2 4 @0",
					"move 1 5 @0", "move 0 0 @6", "light 2 1 @6"))));
			linked.box.activityMs = 0;
			assertTrue(until(() -> play.getVisibility() == View.VISIBLE)); // the box reports the show over
		} finally {
			linked.stop();
		}
	}

	/** Pauses the dance screen and opens the screen it started. */
	private static <T extends Activity> T open(ActivityController<DanceFragmentActivity> dc, Class<T> type) {
		Intent next = started(dc.get(), type);
		// The dance screen is paused first, as when a real start covers it.
		dc.pause();
		T a = Robolectric.buildActivity(type, next).setup().get();
		idle(50); // the pickers draw their icons 10 ms after resuming
		return a;
	}

	/** The header's back arrow, then the dance screen resumes. */
	private static void back(ActivityController<DanceFragmentActivity> dc, Activity a) {
		a.findViewById(R.id.id_iv_back).performClick();
		assertTrue(a.isFinishing());
		// Resumed only after the picker finishes, so the dance screen sees the picked value.
		dc.resume();
		idle(0);
	}

	/** Taps (down and up in place) the first icon of the picker's tray. */
	private static Activity tapFirst(Activity a, int tray) {
		ViewGroup g = (ViewGroup) a.findViewById(tray);
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			// Icons are tagged with their Integer index; tag 0 is the first.
			if (Integer.valueOf(0).equals(v.getTag())) {
				long t = SystemClock.uptimeMillis();
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
				// Down and up at the same point, 80 ms apart.
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
				return a;
			}
		}
		throw new AssertionError("no icon in the tray");
	}

	private static Intent started(Activity from, Class<?> type) {
		// getNextStartedActivity removes each intent it returns, so intents for other types are
		// used up and lost, and the order of calls matters.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
			if (type.getName().equals(i.getComponent().getClassName()))
				return i;
		throw new AssertionError(type.getSimpleName() + " not started");
	}

	private static void idle(long ms) {
		// Moves the main looper's clock on by ms and runs what falls due; idle(0) runs only the
		// tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
