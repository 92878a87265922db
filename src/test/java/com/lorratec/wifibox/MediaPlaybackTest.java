package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import DeviceFile.DeviceFile_2;

import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.subfragments.PlayingFragment;
import com.lorratec.wifibox.subfragments.StoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Story tab with the linked box: tapping a file of the box's listing makes the box play it (msg 22, cmd 0x8044) and
 * the playing screen shows the box's answer (name and playing state); play/pause (0x5050) then pauses the box and
 * the screen shows the box's new state.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackTest {
	@Test
	public void tappedStoryPlaysOnTheBoxAndPauseFollowsIt() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-media");
		try {
			MainActivity main = linked.main;
			Thread.sleep(600); // past Utils.isFastClick
			page(main, MainFragment.class).getView().findViewById(R.id.id_ib_story).performClick();
			final ExpandableListView list = (ExpandableListView) page(main, StoryFragment.class).getView().findViewById(R.id.id_elv);
			assertTrue("box files listed", LinkedBox.until(() -> find(list) != ExpandableListView.PACKED_POSITION_VALUE_NULL));
			long packed = find(list);
			DeviceFile_2 file = (DeviceFile_2) list.getExpandableListAdapter().getChild(
					ExpandableListView.getPackedPositionGroup(packed), ExpandableListView.getPackedPositionChild(packed));
			int flat = list.getFlatListPosition(packed);
			list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);

			assertTrue("playing screen", LinkedBox.until(() -> page(main, PlayingFragment.class) != null
					&& page(main, PlayingFragment.class).isVisible()));
			final TextView title = (TextView) page(main, PlayingFragment.class).getView().findViewById(R.id.id_tv_title);
			final ImageButton play = (ImageButton) page(main, PlayingFragment.class).getView().findViewById(R.id.id_ib_play);
			String name = file.getFileName();
			assertTrue("box plays " + name, LinkedBox.until(() -> name.startsWith(title.getText() + ".")
					&& icon(play) == R.mipmap.study_pause_filled));

			play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			assertTrue("box paused", LinkedBox.until(() -> icon(play) == R.mipmap.study_play_filled));
			assertEquals(name.substring(0, name.length() - 4), title.getText().toString());
		} finally {
			linked.stop();
		}
	}

	/** Packed position of the first tone-* file the list shows, or PACKED_POSITION_VALUE_NULL. */
	private static long find(ExpandableListView list) {
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++)
				if (((DeviceFile_2) list.getExpandableListAdapter().getChild(g, c)).getFileName().startsWith("tone-"))
					return ExpandableListView.getPackedPositionForChild(g, c);
		return ExpandableListView.PACKED_POSITION_VALUE_NULL;
	}

	private static int icon(ImageButton b) {
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	private static Fragment page(MainActivity main, Class<?> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return f;
			if (f != null && f.getChildFragmentManager().getFragments() != null)
				for (Fragment c : f.getChildFragmentManager().getFragments())
					if (type.isInstance(c)) return c;
		}
		return null;
	}
}
