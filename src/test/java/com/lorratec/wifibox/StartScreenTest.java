/*
 * Follows the app from WelcomeActivity to MainActivity and through each bottom tab, checking the
 * page and inner fragment that each tab brings up. It then checks the popups of the more and play
 * pages and the help list. page finds a fragment of the given class in the main screen, and popup
 * checks that a click brings up a new showing popup, then closes it. The main looper is idled
 * after every click, so posted fragment work has run before each check.
 */
package com.lorratec.wifibox;

import static com.lorratec.wifibox.LinkedBox.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.midfragments.MidMoreFragment;
import com.lorratec.wifibox.midfragments.MidMusicFragment;
import com.lorratec.wifibox.midfragments.MidNetworkFragment;
import com.lorratec.wifibox.midfragments.MidPhotographFragment;
import com.lorratec.wifibox.midfragments.MidStoryFragment;
import com.lorratec.wifibox.subfragments.AmusementFragment;
import com.lorratec.wifibox.subfragments.MusicFragment;
import com.lorratec.wifibox.subfragments.PhotographFragment;
import com.lorratec.wifibox.subfragments.StoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start screen opens the main screen, and each bottom tab shows its page with its popups; More opens the help. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	@Test
	public void welcomeOpensMainAndEachTabShowsItsPage() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The welcome screen starts the main screen during its setup.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		idle();
		assertTrue(page(main, MainFragment.class).isVisible());

		// The three arrays run in parallel: tab i shows pages[i], and contents[i] must be resumed;
		// for More, the page itself is checked in both places.
		int[] tabs = {R.id.id_ib_play, R.id.id_ib_story, R.id.id_ib_music, R.id.id_ib_camera, R.id.id_ib_more};
		Class<?>[] pages = {MidNetworkFragment.class, MidStoryFragment.class, MidMusicFragment.class,
				MidPhotographFragment.class, MidMoreFragment.class};
		Class<?>[] contents = {AmusementFragment.class, StoryFragment.class, MusicFragment.class,
				PhotographFragment.class, MidMoreFragment.class};
		for (int i = 0; i < tabs.length; i++) {
			Thread.sleep(600); // past Utils.isFastClick
			page(main, MainFragment.class).getView().findViewById(tabs[i]).performClick();
			idle();
			Fragment shown = page(main, pages[i]);
			// The tab's page must be the one the pager shows, and its inner fragment must be
			// running.
			assertTrue(pages[i].getSimpleName(), shown.getUserVisibleHint() && page(main, contents[i]).isResumed());
		}
		// Popups of the more and play pages, with and without a box: link, power off, connection, disconnect bar.
		MyApplication app = (MyApplication) main.getApplication();
		View more = page(main, MidMoreFragment.class).getView();
		// Both popups are opened once with the off-line flag cleared and once with it set, so both
		// states are covered.
		for (boolean offLine : new boolean[] {false, true}) {
			app.setIsOffLine(offLine);
			popup(more, R.id.id_tv_turnoff);
			popup(more, R.id.id_rl_conn);
		}
		more.findViewById(R.id.id_rl_quesetion).performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(QuestionsActivity.class.getName(), help.getComponent().getClassName());
		// The help list shows one row per entry of questions_list.
		assertEquals(main.getResources().getStringArray(R.array.questions_list).length, ((ListView) Robolectric
				.buildActivity(QuestionsActivity.class, help).setup().get().findViewById(R.id.questions_lv)).getCount());
		// Goes back to the play tab, whose inner page holds the arrow that opens a popup.
		page(main, MainFragment.class).getView().findViewById(R.id.id_ib_play).performClick();
		idle();
		popup(page(main, AmusementFragment.class).getView(), R.id.id_iv_arrow);
	}

	/** Clicks the view and checks that it shows a new popup, then closes it. */
	private static void popup(View root, int id) throws InterruptedException {
		Thread.sleep(600); // past Utils.isFastClick
		// Taken before the click, so the check needs a different popup object and not one left
		// showing from earlier.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		root.findViewById(id).performClick();
		idle();
		PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(shown != before && shown.isShowing());
		// Dismissed so the next check starts with this popup no longer showing.
		shown.dismiss();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
