package com.lorratec.wifibox;

import static com.lorratec.wifibox.LinkedBox.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import DeviceFile.DeviceFile_2;

import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.midfragments.MidMusicFragment;
import com.lorratec.wifibox.midfragments.MidStoryFragment;
import com.lorratec.wifibox.subfragments.MusicFragment;
import com.lorratec.wifibox.subfragments.PlayingFragment;
import com.lorratec.wifibox.subfragments.StoryFragment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Story tab with the linked box: tapping a story of the bundled catalogue makes the box play it (msg 22, cmd 0x8044) and
 * the playing screen shows the box's answer (name and playing state) and the bar its progress reports (OP 15); the
 * bar seeks the box (0x5053), volume up/down set the box's level (0x562B/0x562D); play/pause (0x5050) then pauses the
 * box and the screen shows the box's new state. Back in the list, a song of the catalogue tapped in the Music tab's
 * list plays on the box and shows on that tab's playing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackTest {
	@Test
	public void tappedStoryPlaysOnTheBoxAndPauseFollowsIt() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-media");
		try {
			MainActivity main = linked.main;
			// A story of the bundled catalogue, held by the box under the catalogue's sclust.
			String name = tap(linked, R.id.id_ib_story, StoryFragment.class, "The Three Little Pigs.mp3");

			assertTrue("playing screen", LinkedBox.until(() -> page(main, PlayingFragment.class) != null
					&& page(main, PlayingFragment.class).isVisible()));
			final TextView title = (TextView) page(main, PlayingFragment.class).getView().findViewById(R.id.id_tv_title);
			final ImageButton play = (ImageButton) page(main, PlayingFragment.class).getView().findViewById(R.id.id_ib_play);
			// The title shows the name without its extension, so the name must start with title +
			// ".".
			assertTrue("box plays " + name, LinkedBox.until(() -> name.equals(linked.box.playing())
					&& name.startsWith(title.getText() + ".") && icon(play) == R.mipmap.study_pause_filled));

			// The bar shows the length and the position the box reports while it plays.
			View bar = page(main, PlayingFragment.class).getView();
			TextView begin = (TextView) bar.findViewById(R.id.id_tv_begin), end = (TextView) bar.findViewById(R.id.id_tv_end);
			// "02:30" is the 150 s of the WAV that tap wrote into the box's copy.
			assertTrue("length and progress", LinkedBox.until(() -> "02:30".equals(end.getText().toString())
					&& !"00:00".equals(begin.getText().toString())));
			// Dragging the bar to its middle seeks the box there (0x5053); the reports go on from there.
			SeekBar seek = (SeekBar) bar.findViewById(R.id.id_sb_progress);
			// The middle of a 150 s bar is about 75 s; the range up to 90 leaves room for playback
			// going on before the check.
			touch(seek, seek.getWidth() / 2f);
			assertTrue("seeked to " + seek.getProgress(), LinkedBox.until(() -> linked.box.position() >= 75
					&& linked.box.position() < 90 && begin.getText().toString().startsWith("01:")));

			// Volume up, then down: the box takes the level each press asks for (3 up from the level it reported, then
			// 3 down), however often the held button repeats it.
			int v = linked.box.volume();
			// The repeat thread may send more than once while the button is held; each send asks
			// for the same level.
			hold(bar.findViewById(R.id.add_volum), () -> linked.box.volume() != v);
			assertEquals(v + 3, linked.box.volume());
			// The app's own record of the level follows the box's report.
			assertTrue(LinkedBox.until(() -> linked.app.getWifiBoxHub().getDevicePlayVolume() == v + 3));
			hold(bar.findViewById(R.id.dec_volum), () -> linked.box.volume() != v + 3);
			assertEquals(v, linked.box.volume());

			play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			assertTrue("box paused", LinkedBox.until(() -> icon(play) == R.mipmap.study_play_filled));
			// Paused, the title still shows the name minus its 4-character ".mp3".
			assertEquals(name.substring(0, name.length() - 4), title.getText().toString());

			// Back to the list, then a song of the catalogue straight from the Music tab's list.
			page(main, MidStoryFragment.class).getView().findViewById(R.id.id_iv_back).performClick();
			String song = tap(linked, R.id.id_ib_music, MusicFragment.class, "Two Tigers.mp3");
			assertTrue("box plays " + song, LinkedBox.until(() -> {
				Fragment p = page(page(main, MidMusicFragment.class), PlayingFragment.class);
				return song.equals(linked.box.playing()) && p != null && p.isVisible()
						&& "Two Tigers".equals(((TextView) p.getView().findViewById(R.id.id_tv_title)).getText().toString());
			}));
		} finally {
			linked.stop();
		}
	}

	/**
	 * Opens the tab and taps the file of that name in its list, after the box's copy of it became a 150 s recording
	 * (its length comes from the file); returns the name.
	 */
	static String tap(LinkedBox linked, int tab, Class<?> listPage, String name) throws Exception {
		// Waiting 600 ms stays past Utils.isFastClick, so the tab click is not dropped as a double
		// tap.
		Thread.sleep(600); // past Utils.isFastClick
		page(linked.main, MainFragment.class).getView().findViewById(tab).performClick();
		final ExpandableListView list = (ExpandableListView) page(linked.main, listPage).getView().findViewById(R.id.id_elv);
		assertTrue(name + " listed", LinkedBox.until(() -> find(list, name) != ExpandableListView.PACKED_POSITION_VALUE_NULL));
		// The box's copy is overwritten before the tap, so the box reads the 150 s length when it
		// starts playing.
		Path held = Files.walk(linked.box.mediaDir().toPath()).filter(p -> p.endsWith(name)).findFirst().get();
		Files.write(held, wav(150));
		int flat = list.getFlatListPosition(find(list, name));
		// getChildAt counts only visible rows, so the flat position is offset by the first visible
		// one.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		return name;
	}

	/** Packed position of the list's file of that name, or PACKED_POSITION_VALUE_NULL. */
	private static long find(ExpandableListView list, String name) {
		// The adapter is null until the list has loaded, and then the search finds nothing.
		for (int g = 0; list.getExpandableListAdapter() != null && g < list.getExpandableListAdapter().getGroupCount(); g++)
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++)
				if (((DeviceFile_2) list.getExpandableListAdapter().getChild(g, c)).getFileName().equals(name))
					return ExpandableListView.getPackedPositionForChild(g, c);
		return ExpandableListView.PACKED_POSITION_VALUE_NULL;
	}

	private static void touch(View v, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
	}

	/** Holds the button down (its repeat thread sends meanwhile) until the box got something, then lets go. */
	private static void hold(View b, Callable<Boolean> got) throws Exception {
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 0; i < 500 && !got.call(); i++)
			Thread.sleep(10);
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Thread.sleep(200); // its repeat thread ends the step it is in, before the next button is pressed
	}

	/** A WAV of the given seconds of silence, 1000 bytes a second (8-bit mono at 1 kHz). */
	private static byte[] wav(int seconds) {
		// The 44-byte header plus 1000 bytes per second gives 150044 bytes for 150 s.
		ByteBuffer b = ByteBuffer.allocate(44 + seconds * 1000).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is everything after its own field: 36 header bytes plus the data. The fmt
		// fields are PCM, 1 channel, 1000 Hz, 1000 bytes/s, block align 1 and 8 bits.
		b.put("RIFF".getBytes()).putInt(36 + seconds * 1000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(seconds * 1000);
		return b.array();
	}

	private static int icon(ImageButton b) {
		// The button's state is read from the resource id its drawable was created from.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}
}
