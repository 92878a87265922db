package com.lorratec.wifibox;

import static com.lorratec.wifibox.LinkedBox.page;
import static com.lorratec.wifibox.LinkedBox.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.midfragments.MidMoreFragment;
import com.lorratec.wifibox.subfragments.AmusementFragment;
import com.lorratec.wifibox.subfragments.PlayingFragment;
import com.lorratec.wifibox.subfragments.StoryFragment;
import com.lorratec.wifibox.utils.LinkPopwindow;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs of the main screen's tabs with the linked box: search on the Stories tab, the energy game, the More tab. */
@RunWith(RobolectricTestRunner.class)
public class TabJobsTest {
	/** A pinyin query narrows the search list to the box's Chinese title; the picked file plays on the box. */
	@Test
	public void pinyinSearchFindsTheBoxFileAndPlaysIt() throws Exception {
		// The files must exist before LinkedBox starts, so that the box lists them.
		File folder = new File("target/toybox-search/media/AGS/BTS");
		folder.mkdirs();
		for (String title : new String[] {"小兔子乖乖", "两只老虎"})
			Files.write(new File(folder, title + ".wav").toPath(), new byte[160000]); // ten seconds at the box's 128 kbit/s
		LinkedBox linked = new LinkedBox("target/toybox-search");
		try {
			MainActivity main = linked.main;
			Thread.sleep(600); // past Utils.isFastClick
			page(main, MainFragment.class).getView().findViewById(R.id.id_ib_story).performClick();
			idle();
			page(main, StoryFragment.class).getView().findViewById(R.id.id_rl_search).performClick();
			// The search is opened for a result, which the test hands back by hand below.
			Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
			Activity search = Robolectric.buildActivity(SearchActivity.class, asked).setup().get();
			ListView list = (ListView) search.findViewById(R.id.id_ps_lv);
			// At least two, because the box may list files other than these two.
			assertTrue("box files listed", until(() -> list.getCount() >= 2));
			((TextView) search.findViewById(R.id.id_et_search)).setText("xiaotu");
			// "xiaotu" matches only the first title.
			assertTrue("narrowed", until(() -> list.getCount() == 1));
			assertEquals("小兔子乖乖.wav", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText());
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			assertTrue(search.isFinishing());
			// Robolectric does not pass the result back on its own. It is delivered here with the
			// result code and data the search set.
			shadowOf(main).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

			assertTrue("playing screen", until(() -> page(main, PlayingFragment.class) != null
					&& page(main, PlayingFragment.class).isVisible()));
			View playing = page(main, PlayingFragment.class).getView();
			TextView title = (TextView) playing.findViewById(R.id.id_tv_title);
			ImageButton play = (ImageButton) playing.findViewById(R.id.id_ib_play);
			// The pause icon on the play button means the box is playing.
			assertTrue("box plays it", until(() -> "小兔子乖乖".equals(title.getText().toString())
					&& shadowOf(play.getDrawable()).getCreatedFromResId() == R.mipmap.study_pause_filled));
		} finally {
			linked.stop();
		}
	}

	/** Four foods picked, one of them taken back and another picked: the box gets the show of the stars shown. */
	@Test
	public void energyGameSendsTheShowOfItsStars() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-energy");
		try {
			MainActivity main = linked.main;
			Thread.sleep(600); // past Utils.isFastClick
			page(main, MainFragment.class).getView().findViewById(R.id.id_ib_play).performClick();
			idle();
			page(main, AmusementFragment.class).getView().findViewById(R.id.id_btn_energy).performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(EnergyActivity.class.getName(), started.getComponent().getClassName());
			Activity energy = Robolectric.buildActivity(EnergyActivity.class, started).setup().get();
			GridView grid = (GridView) energy.findViewById(R.id.id_gridview);
			pick(grid, "苹果");
			pick(grid, "面包");
			View carrot = pick(grid, "萝卜");
			// Taking the carrot back shows its cell again.
			energy.findViewById(R.id.id_ll_3).performClick();   // the carrot taken back
			assertEquals(View.VISIBLE, carrot.getVisibility());
			pick(grid, "鸡肉");
			pick(grid, "草莓");
			// fruit, grain and protein, no greens: four stars, and the box gets the four-star show
			assertTrue(((TextView) energy.findViewById(R.id.id_tv_star)).getText().toString().endsWith("4星能量！"));
			// The order of the show matters. The list must equal these four steps exactly.
			assertTrue(until(() -> linked.box.show().equals(Arrays.asList("light 3 2 @0", "light 4 2 @0", "light 3 1 @50",
					"light 4 1 @50"))));
		} finally {
			linked.stop();
		}
	}

	/** The More tab's battery icon shows the box's level (4); its link row's popup opens the link popup. */
	@Test
	public void moreTabShowsTheBoxBatteryAndOpensTheLinkPopup() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-more");
		try {
			MainActivity main = linked.main;
			Thread.sleep(600); // past Utils.isFastClick
			page(main, MainFragment.class).getView().findViewById(R.id.id_ib_more).performClick();
			idle();
			View more = page(main, MidMoreFragment.class).getView();
			ImageView power = (ImageView) more.findViewById(R.id.id_iv_power);
			// The level arrives from the box after the tab opens, so the icon is polled.
			assertTrue("battery", until(() -> shadowOf(power.getDrawable()).getCreatedFromResId() == R.mipmap.more_electric_4));

			// The current link popup is kept, so the check below can prove that a new one was
			// made.
			PopupWindow link = LinkPopwindow.mPopupWindow;
			more.findViewById(R.id.id_rl_conn).performClick();
			PopupWindow ask = shadowOf(main.getApplication()).getLatestPopupWindow();
			assertTrue(ask.isShowing());
			ask.getContentView().findViewById(R.id.id_bt_confirm).performClick();
			idle();
			assertTrue(!ask.isShowing() && LinkPopwindow.mPopupWindow != link && LinkPopwindow.mPopupWindow.isShowing());
		} finally {
			linked.stop();
		}
	}

	/** Taps the grid cell of the food (after Utils.isFastClick's half second) and returns its view. */
	private static View pick(GridView grid, String food) throws InterruptedException {
		// Utils.isFastClick ignores taps within half a second of the last one.
		Thread.sleep(600);
		for (int i = 0; i < grid.getCount(); i++) {
			if (food.equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("list_text"))) {
				// The on-screen cell when it is laid out. Otherwise the adapter builds a view for
				// it.
				View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
				View v = cell != null ? cell : grid.getAdapter().getView(i, null, grid);
				grid.performItemClick(v, i, i);
				// A picked food's cell is hidden.
				assertEquals(View.INVISIBLE, v.getVisibility());
				return v;
			}
		}
		throw new AssertionError(food + " not in the grid");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
