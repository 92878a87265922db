/*
 * Runs the drive and quiz screens of the play tab with a LinkedBox and checks both the box and the
 * app's state. The box's activityMs decides how long a started route or quiz runs. The test holds
 * it at a minute until SharedPreferences show the run has started, then sets it to 0 to end the
 * run and waits for the screen to react. The LinkedBox is stopped in finally even when a check
 * fails.
 */
package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.midfragments.MidNetworkFragment;
import com.lorratec.wifibox.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The play tab with the stand-in box linked: driving (a letter route on the inside page runs on the box until it
 * reports it over; the remote page's D-pad drives the box and stops it) and a quiz level, run on the box until it
 * reports it over, after which the question screen returns to its prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
	@Test
	public void driveAndQuizRunOnTheBox() throws Exception {
		final LinkedBox linked = new LinkedBox("target/toybox-play");
		try {
			linked.box.activityMs = 60000;               // runs until the test has seen it running, then ends it
			// showme_state and quiz_state are read from the app's own preference file; the test
			// expects 0 while a run goes on and 1 after it.
			final SharedPreferences prefs = linked.main.getSharedPreferences(SPUtils.FILE_NAME, 0);
			MainActivity main = linked.main;
			// The play tab is reached through the main page's play button, and its page is then
			// looked up.
			for (Fragment f : main.getSupportFragmentManager().getFragments())
				if (f instanceof MainFragment)
					f.getView().findViewById(R.id.id_ib_play).performClick();
			View play = LinkedBox.page(main, MidNetworkFragment.class).getView();

			Activity driver = open(main, play, R.id.id_btn_drive, DriverActivity.class);
			// A drive value of 0 marks that the box was put in drive mode when the screen opened.
			assertTrue("drive mode", LinkedBox.until(() -> linked.box.drive() == 0));
			touch(driver.findViewById(R.id.id_iv_P), MotionEvent.ACTION_DOWN);
			final View stop = driver.findViewById(R.id.p_stop_layout);
			// The stop bar shows at once on the touch, before any answer from the box.
			assertEquals(View.VISIBLE, stop.getVisibility());
			assertTrue("route running", LinkedBox.until(() -> prefs.getInt("showme_state", -1) == 0));
			// The run is ended only after state 0 has been seen, so the running state is sure to
			// have been observed.
			linked.box.activityMs = 0;
			assertTrue("route over", LinkedBox.until(() -> stop.getVisibility() == View.INVISIBLE));
			assertEquals(1, prefs.getInt("showme_state", -1));

			driver.findViewById(R.id.id_tv_remote).performClick();
			// Idles so the remote page is in place before its arrow is looked up.
			shadowOf(Looper.getMainLooper()).idle();
			View up = driver.findViewById(R.id.id_iv_up);
			touch(up, MotionEvent.ACTION_DOWN);
			assertTrue("held forward", LinkedBox.until(() -> linked.box.drive() == 9));
			LinkedBox.afterWorkerPost(); // a release between the worker's check and its send is followed by one more drive code (RemoteFragment)
			touch(up, MotionEvent.ACTION_UP);
			assertTrue("stopped", LinkedBox.until(() -> linked.box.drive() == 17));
			touch(up, MotionEvent.ACTION_DOWN);
			assertTrue("held forward again", LinkedBox.until(() -> linked.box.drive() == 9));
			Thread.sleep(500); // past the long-press time, after which a release sends the stop
			LinkedBox.afterWorkerPost();
			touch(up, MotionEvent.ACTION_CANCEL);
			assertTrue("stopped on cancel", LinkedBox.until(() -> linked.box.drive() == 17));
			driver.findViewById(R.id.id_iv_back).performClick();
			// Leaving the screen takes the box out of drive mode, which shows as -1.
			assertTrue("drive mode left", LinkedBox.until(() -> linked.box.drive() == -1));

			// The quiz is two screens in: the play page opens NewGameActivity, and that screen's
			// own window holds the math row.
			Activity quiz = open(open(main, play, R.id.id_btn_touch, NewGameActivity.class), null, R.id.rl_math, QuestionActivity.class);
			final View prompt = quiz.findViewById(R.id.tv_voice_prompt);
			linked.box.activityMs = 60000;
			quiz.findViewById(R.id.rl_question).performClick();
			// The prompt hides at once when the question starts.
			assertEquals(View.INVISIBLE, prompt.getVisibility());
			assertTrue("quiz running", LinkedBox.until(() -> prefs.getInt("quiz_state", -1) == 0));
			linked.box.activityMs = 0;
			assertTrue("quiz over", LinkedBox.until(() -> prompt.getVisibility() == View.VISIBLE));
			assertEquals(1, prefs.getInt("quiz_state", -1));

			// an answer, judged once the app's sound has played: the box is told right (850), then wrong (860)
			int right = Integer.parseInt(quiz.getResources().getStringArray(R.array.math_questions)[0].split(",")[3]);
			int[] answers = {R.id.btn_answer1, R.id.btn_answer2, R.id.btn_answer3};
			quiz.findViewById(answers[right - 1]).performClick();
			assertTrue("right answer", LinkedBox.until(() -> linked.box.received.contains("order 850")));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the chosen answer goes back
			// right % 3 always picks a different button: 1 gives the second, 2 the third and 3 the
			// first.
			quiz.findViewById(answers[right % 3]).performClick();
			assertTrue("wrong answer", LinkedBox.until(() -> linked.box.received.contains("order 860")));
		} finally {
			linked.stop();
		}
	}

	/** Clicks a view of root (the caller's window if null), checks the screen it starts and starts that screen. */
	private static Activity open(Activity caller, View root, int id, Class<? extends Activity> expected) {
		(root == null ? caller.getWindow().getDecorView() : root).findViewById(id).performClick();
		// Idles so click work posted to the main looper runs and starts the screen.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity takes the intent off the queue, so calls in a row see successive
		// screens.
		Intent next = shadowOf(caller).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static void touch(View v, int action) {
		// Sends a one-off event of the given action at 0,0, with down time, event time and meta
		// state all 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}
}
