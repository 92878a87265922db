/*
 * Starts each listed screen, the quiz screens of the game menu and the screen the dance song list
 * opens, and checks that each puts some view into its content area. A photo is written and scanned
 * first, so the photo screens have an album to show, and every intent carries the same extras.
 * Failures are gathered rather than thrown, so a single run names every broken screen.
 */
package com.lorratec.wifibox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.photoalbum.PhotoExploreActivity;
import com.lorratec.wifibox.photoalbum.PhotoGridActivity;
import com.lorratec.wifibox.photoalbum.PictureViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The other screens inflate with no missing resource. */
@RunWith(RobolectricTestRunner.class)
public class ScreenResourcesTest {
	@Test
	public void eachScreenInflates() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// An 8 by 8 PNG in the download folder gives the album scan one photo to find.
		File png = new File(Iconst.APP_DOWNLOAD_PATH_DIR, "photo.png");
		png.getParentFile().mkdirs();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		app.scanPhotoAlbum();
		// Folder 0 and photo 0 are the album and picture the photo screens open on.
		app.selectedfolderId = 0;
		app.selectPhoto = 0;
		// The first story title serves as both type and sort, so screens that read a category get
		// a real one.
		String category = app.getResources().getStringArray(R.array.title_list_story)[0];
		Intent extras = new Intent().putExtra("img", "http://server.example/head.png").putExtra("nick", "Kid")
				.putExtra("type", category).putExtra("type_", "story").putExtra("sort", category);

		Class<?>[] screens = {SettingsActivity.class, Setting2Activity.class, UserActivity.class, MoreActivity.class,
				SearchActivity.class, AlarmActivity.class, KeyerActivity.class, TicklingActivity.class, ThirdActivity.class,
				GameActivity.class, MazeActivity.class, EnergyActivity.class,
				DanceActivity.class, DanceActionActivity.class, DanceLightActivity.class, DanceMusicActivity.class,
				DanceFragmentActivity.class, DanceSongListActivity.class, DriverActivity.class,
				EntryActivity.class, PhotoExploreActivity.class, PhotoGridActivity.class, PictureViewActivity.class};
		List<Intent> intents = new ArrayList<Intent>();
		for (Class<?> screen : screens) {
			// Each intent copies the shared extras and sets only its own class.
			intents.add(new Intent(extras).setClass(app, screen));
		}
		// The quiz opens from each subject of the game menu, with the subject its caller names.
		Activity games = Robolectric.buildActivity(NewGameActivity.class).setup().get();
		for (int id : new int[] {R.id.rl_english, R.id.rl_baike, R.id.rl_math, R.id.rl_shizi}) {
			games.findViewById(id).performClick();
			// Each subject click queues a started intent, which is taken here in click order.
			intents.add(shadowOf(games).getNextStartedActivity());
		}
		// The dance song list opens NewDanceActivity.
		Activity songs = Robolectric.buildActivity(DanceSongListActivity.class).setup().get();
		songs.findViewById(R.id.selectsong_ib).performClick();
		intents.add(shadowOf(songs).getNextStartedActivity());
		List<String> faults = new ArrayList<String>();
		for (Intent intent : intents) {
			try {
				// The class comes from each intent's component, so intents taken from clicks are
				// built the same way as the listed ones.
				Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				// An empty content area also counts as a fault.
				assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
			} catch (Throwable e) {
				e.printStackTrace();
				faults.add(intent.getComponent().getShortClassName() + ": " + e);
			}
		}
		// The failure message lists every screen that failed, with its error.
		assertTrue(faults.toString(), faults.isEmpty());
	}
}
