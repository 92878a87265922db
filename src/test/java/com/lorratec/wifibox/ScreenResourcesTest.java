package com.lorratec.wifibox;

import static com.lorratec.wifibox.LinkedBox.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ab.db.AbDBHelper;
import DeviceFile.DeviceFile_2;
import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.photoalbum.PhotoExploreActivity;
import com.lorratec.wifibox.photoalbum.PhotoGridActivity;
import com.lorratec.wifibox.photoalbum.PictureViewActivity;
import com.lorratec.wifibox.subfragments.MusicFragment;
import com.lorratec.wifibox.subfragments.StoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Issue 10: the other screens inflate with no missing resource, and the Story/Music lists show the bundled catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ScreenResourcesTest {
	@Test
	public void eachScreenInflates() throws Exception {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		File png = new File(Iconst.APP_DOWNLOAD_PATH_DIR, "photo.png");
		png.getParentFile().mkdirs();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		app.scanPhotoAlbum();
		app.selectedfolderId = 0;
		app.selectPhoto = 0;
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
			intents.add(new Intent(extras).setClass(app, screen));
		}
		// The quiz opens from each subject of the game menu, with the subject its caller names.
		Activity games = Robolectric.buildActivity(NewGameActivity.class).setup().get();
		for (int id : new int[] {R.id.rl_english, R.id.rl_baike, R.id.rl_math, R.id.rl_shizi}) {
			games.findViewById(id).performClick();
			intents.add(shadowOf(games).getNextStartedActivity());
		}
		// NewDanceActivity's onCreate stops at its unassigned light6_iv (reported), so only its layout is checked.
		View.inflate(app, R.layout.activity_newdance, null);
		List<String> faults = new ArrayList<String>();
		for (Intent intent : intents) {
			try {
				Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
			} catch (Throwable e) {
				e.printStackTrace();
				faults.add(intent.getComponent().getShortClassName() + ": " + e);
			}
		}
		assertTrue(faults.toString(), faults.isEmpty());
	}

	@Test
	public void storyAndMusicListsShowBundledCatalogue() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AbDBHelper db = new AbDBHelper(main);
		// The first-run import ends with the stories of the root's last folder (ATK).
		for (int i = 0; i < 100 && rows(db, "ATK") == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String[] expect = {"The Three Little Pigs.mp3", "Two Tigers.mp3"};
		int[] tabs = {R.id.id_ib_story, R.id.id_ib_music};
		Class<?>[] lists = {StoryFragment.class, MusicFragment.class};
		for (int t = 0; t < 2; t++) {
			Thread.sleep(600); // past Utils.isFastClick
			page(main, MainFragment.class).getView().findViewById(tabs[t]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ExpandableListView list = (ExpandableListView) page(main, lists[t]).getView().findViewById(R.id.id_elv);
			ExpandableListAdapter adapter = list.getExpandableListAdapter();
			assertEquals(3, adapter.getGroupCount());
			assertEquals(expect[t], ((DeviceFile_2) adapter.getChild(0, 0)).getFileName());
			adapter.getGroupView(0, true, null, list); // the rows inflate
			adapter.getChildView(0, 0, false, null, list);
		}
	}

	private static int rows(AbDBHelper db, String index) {
		android.database.Cursor c = db.getReadableDatabase().rawQuery("select count(*) from MUSIC where _index = ?", new String[] {index});
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
