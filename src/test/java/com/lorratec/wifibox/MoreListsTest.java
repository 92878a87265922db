package com.lorratec.wifibox;

import static com.lorratec.wifibox.LinkedBox.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.midfragments.MidMusicFragment;
import com.lorratec.wifibox.midfragments.MidStoryFragment;
import com.lorratec.wifibox.search.SortModel;
import com.lorratec.wifibox.subfragments.MusicFragment;
import com.lorratec.wifibox.subfragments.PlayingFragment;
import com.lorratec.wifibox.subfragments.StoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The "more" lists of 中文儿歌 (Music tab) and 习惯养成 (Stories tab) with the linked box: each opens from its tab's
 * more entry and lists the bundled catalogue's files (past the heads MoreActivity keeps in order) and the box's own;
 * tapping a file of the box makes the box play it and the playing screen show it.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreListsTest {
	@Test
	public void moreListsFillAndPlayOnTheBox() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-more");
		try {
			MainActivity main = linked.main;
			// Index 0 of the music titles and index 2 of the story titles are the two groups that
			// have "more" lists.
			String songs = main.getResources().getStringArray(R.array.title_list_music)[0];
			String habits = main.getResources().getStringArray(R.array.title_list_story)[2];
			// 24 and 40 are the heads MoreActivity keeps in order for each group; the box's files
			// must come after them.
			open(linked, R.id.id_ib_music, MusicFragment.class, songs, 24, MidMusicFragment.class);
			open(linked, R.id.id_ib_story, StoryFragment.class, habits, 40, MidStoryFragment.class);
		} finally {
			linked.stop();
		}
	}

	/** Tab -> the group's more entry -> MoreActivity: at least heads + 1 files; a tap on a file of the box plays it. */
	private static void open(LinkedBox linked, int tab, Class<?> listPage, String group, int heads, Class<?> mid)
			throws Exception {
		MainActivity main = linked.main;
		Thread.sleep(600); // past Utils.isFastClick
		page(main, MainFragment.class).getView().findViewById(tab).performClick();
		ExpandableListView list = (ExpandableListView) page(main, listPage).getView().findViewById(R.id.id_elv);
		assertTrue(group + " listed", LinkedBox.until(() -> groupOf(list.getExpandableListAdapter(), group) >= 0));
		int g = groupOf(list.getExpandableListAdapter(), group);
		// The group's last child is its "more" entry.
		long packed = ExpandableListView.getPackedPositionForChild(g, list.getExpandableListAdapter().getChildrenCount(g) - 1);
		int flat = list.getFlatListPosition(packed);
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		Intent more = shadowOf(main).getNextStartedActivity();
		// The group's title reaches MoreActivity as the "type" extra.
		assertEquals(group, more.getStringExtra("type"));

		MoreActivity activity = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
		ListView files = (ListView) activity.findViewById(R.id.id_lv);
		// The list must hold more than the heads, and the box's own tone- file must have arrived.
		assertTrue(group + " filled", LinkedBox.until(() -> files.getAdapter().getCount() > heads && tone(files) >= 0));
		int row = tone(files);
		String name = ((SortModel) files.getAdapter().getItem(row)).getName();
		files.performItemClick(files.getChildAt(row - files.getFirstVisiblePosition()), row, 0);
		assertTrue("box plays " + name, LinkedBox.until(() -> {
			// The mid page may not exist yet while the playing screen opens, so a missing one
			// counts as not shown.
			Fragment playing = page(main, mid) == null ? null : page(page(main, mid), PlayingFragment.class);
			return playing != null && playing.isVisible()
					&& name.startsWith(((TextView) playing.getView().findViewById(R.id.id_tv_title)).getText() + ".");
		}));
	}

	private static int groupOf(ExpandableListAdapter adapter, String name) {
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++)
			if (name.equals(adapter.getGroup(g)))
				return g;
		return -1;
	}

	/** The row of the first file of the box's own (tone-*), or -1. */
	private static int tone(ListView files) {
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			if (((SortModel) files.getAdapter().getItem(i)).getName().startsWith("tone-"))
				return i;
		return -1;
	}
}
