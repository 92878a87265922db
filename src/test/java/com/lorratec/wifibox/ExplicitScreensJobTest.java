/*
 * Starts four screens directly with a LinkedBox running and checks what reaches the box. The
 * checks cover the upgrade request from the settings screen, play-screen codes from the games
 * screen, the picked song at the start of a dance show, and drive codes from the game's arrow.
 * Each test gets a fresh LinkedBox under its own target directory and stops it afterwards.
 * LinkedBox.until polls until the condition holds or gives up.
 */
package com.lorratec.wifibox;

import static com.lorratec.wifibox.LinkedBox.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import DeviceFile.DeviceFile_2;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens only an explicit intent opens (see the README), acting on the linked box. */
@RunWith(RobolectricTestRunner.class)
public class ExplicitScreensJobTest {
	private LinkedBox linked;

	@Before
	public void link() throws Exception {
		linked = new LinkedBox("target/toybox-explicit");
	}

	@After
	public void unlink() {
		linked.stop();
	}

	/** Setting2Activity shows the box's battery and its upgrade row asks the box for its upgrade state (msg 44 cmd 80). */
	@Test
	public void setting2ShowsTheBatteryAndAsksTheUpgradeState() throws Exception {
		Activity settings = Robolectric.buildActivity(Setting2Activity.class).setup().get();
		TextView power = (TextView) settings.findViewById(R.id.id_tv_power_value);
		// The battery value appears only once the box has answered, so the test waits for it.
		assertTrue(until(() -> "4/5".equals(power.getText().toString())));
		// Cleared so the next check sees only what the upgrade click sends.
		linked.box.received.clear();
		settings.findViewById(R.id.id_rl_upgrade).performClick();
		// The popup is found through the application shadow, which records the popup windows
		// shown.
		PopupWindow upgrade = shadowOf(settings.getApplication()).getLatestPopupWindow();
		assertTrue(upgrade.isShowing());
		// Waits for the box to log the record that the upgrade click sends.
		assertTrue("the box was asked its upgrade state", until(() -> linked.box.received.contains("0x34 80")));
	}

	/** ThirdActivity's games reach the box as play-screen codes 401-403 and the radish program; info opens IntroduceActivity. */
	@Test
	public void thirdSendsItsGamesToTheBox() throws Exception {
		Activity third = Robolectric.buildActivity(ThirdActivity.class).setup().get();
		for (int id : new int[] {R.id.id_ll_off, R.id.id_ll_hide, R.id.id_ll_drop, R.id.id_ll_radish})
			third.findViewById(id).performClick();
		// Only the order records are joined, and only their end is checked. Orders sent before the
		// clicks do not matter, but the four must come last and in click order.
		assertTrue(until(() -> linked.box.received.stream().filter(s -> s.startsWith("order "))
				.collect(Collectors.joining(",")).endsWith("order 401,order 402,order 403,order -1")));
		// The info icon starts IntroduceActivity; the test builds that screen from the started
		// intent and checks the title it was given.
		third.findViewById(R.id.id_iv_drop_msg).performClick();
		Intent info = shadowOf(third).getNextStartedActivity();
		Activity intro = Robolectric.buildActivity(IntroduceActivity.class, info).setup().get();
		assertEquals(third.getString(R.string.text_drop), ((TextView) intro.findViewById(R.id.id_tv_title)).getText().toString());
	}

	/** DanceActivity: the song picked on EntryActivity comes back as its result and the box gets it in the show. */
	@Test
	public void danceSongPickedOnEntryReachesTheBox() throws Exception {
		Activity dance = Robolectric.buildActivity(DanceActivity.class).setup().get();
		TextView song = (TextView) dance.findViewById(R.id.id_tv_music_name);
		dance.findViewById(R.id.id_ll_music).performClick();
		// The music row starts EntryActivity for a result; building it from the same intent keeps
		// the request matched.
		Intent asked = shadowOf(dance).getNextStartedActivityForResult().intent;
		Activity entry = Robolectric.buildActivity(EntryActivity.class, asked).setup().get();
		ListView list = (ListView) entry.findViewById(R.id.id_listview);
		List<DeviceFile_2> songs = linked.app.getDanceList();
		int other = songs.get(0).getFileName().equals(song.getText().toString()) ? 1 : 0;  // not the song shown now
		// Clicks the chosen row as a user would, with the row's view taken from the list's
		// adapter.
		list.performItemClick(list.getAdapter().getView(other, null, list), other, other);
		entry.findViewById(R.id.id_iv_back).performClick();
		assertTrue(entry.isFinishing());
		// The two activities were built separately, so Entry's result is handed to Dance by hand,
		// together with the intent Dance started it with.
		shadowOf(dance).receiveResult(asked, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		assertEquals(songs.get(other).getFileName(), song.getText().toString());

		// The star starts the show, which the box records in order.
		dance.findViewById(R.id.id_iv_star).performClick();
		// the show opens with the song, then the moves and lights of the slots
		assertTrue(until(() -> linked.box.show().size() > 1 && linked.box.show().get(0).equals("song " + songs.get(other).getSclust())));
	}

	/** GameActivity: start reaches the box (code 403); a held arrow drives it and the release stops it. */
	@Test
	public void gameStartAndMoveReachTheBox() throws Exception {
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		game.findViewById(R.id.start_game_btn).performClick();
		assertTrue(until(() -> linked.box.received.contains("order 403")));
		View up = game.findViewById(R.id.id_iv_up);
		// A down event at 0,0 holds the arrow; a drive value of 9 shows the box moving forward and
		// 17 shows it stopped.
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue("held forward", until(() -> linked.box.drive() == 9));
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue("stopped", until(() -> linked.box.drive() == 17));
		// The second hold ends with cancel instead of up, so both ways of letting go must stop the
		// box.
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue("held forward again", until(() -> linked.box.drive() == 9));
		Thread.sleep(500); // past the long-press time, after which a release sends the stop
		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertTrue("stopped on cancel", until(() -> linked.box.drive() == 17));
	}
}
