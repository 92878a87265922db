package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratec.wifibox.fragments.CustomFragment;
import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.fragments.ManuallyFragment;
import com.lorratec.wifibox.fragments.Step1Fragment;
import com.lorratec.wifibox.fragments.Step2Fragment;
import com.lorratec.wifibox.midfragments.MidMoreFragment;
import com.lorratec.wifibox.midfragments.MidNetworkFragment;
import com.lorratec.wifibox.midfragments.MidPhotographFragment;
import com.lorratec.wifibox.subfragments.PhotographFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each screen written for issue 8 opens from its caller. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Clicks the caller's view, checks which screen it starts, and starts that screen. */
	private static <T extends Activity> T open(Activity caller, int viewId, Class<T> expected) {
		return open(caller, caller.getWindow().getDecorView(), viewId, expected);
	}

	/** The same, for a view inside root (a fragment's view) that starts the screen from caller. */
	private static <T extends Activity> T open(Activity caller, View root, int viewId, Class<T> expected) {
		root.findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(caller).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsRowsOpenAboutPrivacyAndVip() {
		Activity settings = Robolectric.buildActivity(Setting2Activity.class).setup().get();
		Activity about = open(settings, R.id.id_tv_about, AboutActivity.class);
		assertEquals("WiFi Box 1.0", text(about, R.id.id_tv_title));
		assertEquals("Privacy policy", text(open(settings, R.id.id_tv_privacy, PrivacyActivity.class), R.id.id_tv_center));
		assertEquals("Membership", text(open(settings, R.id.id_tv_vip, VipActivity.class), R.id.id_tv_center));
		about.findViewById(R.id.id_iv_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void gameInfoOpensIntroduceWithItsExtras() {
		Activity third = Robolectric.buildActivity(ThirdActivity.class).setup().get();
		Activity intro = open(third, R.id.id_iv_hide_msg, IntroduceActivity.class);
		assertEquals(third.getString(R.string.text_hide), text(intro, R.id.id_tv_title));
		assertEquals(third.getString(R.string.text_game_hide_tips), text(intro, R.id.id_tv_introduce));
	}

	@Test
	public void driverPagerShowsCustomPage() {
		FragmentActivity driver = Robolectric.buildActivity(DriverActivity.class).setup().get();
		ViewPager pager = (ViewPager) driver.findViewById(R.id.viewPagerDriver);
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
		assertTrue(page instanceof CustomFragment);
		assertTrue(page.isResumed());
	}

	@Test
	public void mainTabsShowCameraAndOpenHelpAndEnergy() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment camera = page(main, MidPhotographFragment.class);
		assertNull(camera.getChildFragmentManager().findFragmentById(R.id.base_container_framelayout));
		tab(main, R.id.id_ib_camera);
		assertTrue(camera.getUserVisibleHint());
		assertTrue(camera.getChildFragmentManager().findFragmentById(R.id.base_container_framelayout) instanceof PhotographFragment);

		tab(main, R.id.id_ib_more);
		Activity help = open(main, page(main, MidMoreFragment.class).getView(), R.id.id_rl_quesetion, QuestionsActivity.class);
		assertEquals(help.getResources().getStringArray(R.array.questions_list).length,
				((ListView) help.findViewById(R.id.questions_lv)).getCount());
		tab(main, R.id.id_ib_play);
		open(main, page(main, MidNetworkFragment.class).getView(), R.id.id_btn_energy, EnergyActivity.class);

		main.sendBroadcast(new Intent("android.intent.action.MAIN").putExtra("msg", 48));
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager steps = (ViewPager) page(main, ManuallyFragment.class).getView().findViewById(R.id.viewPager);
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) steps.getAdapter()).getItem(0) instanceof Step1Fragment);
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) steps.getAdapter()).getItem(1) instanceof Step2Fragment);
	}

	/** Taps a tab of MainFragment's bottom bar. */
	private static void tab(MainActivity main, int id) {
		page(main, MainFragment.class).getView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment page(MainActivity main, Class<?> type) {
		return LinkedBox.page(main, type);
	}
}
