package com.lorratec.wifibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jieli.juson.libtoycamera.Camera2Service;
import com.lorratec.wifibox.fragments.MainFragment;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.photoalbum.PhotoExploreActivity;
import com.lorratec.wifibox.photoalbum.PhotoGridActivity;
import com.lorratec.wifibox.subfragments.PhotographFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Camera tab with a linked box: the user taps the shutter; the app asks the box's photo state until it is ready (8)
 * and sends the CTP camera commands (4 = its camera server port, 28 = take one); the box sends the photo to the
 * phone's camera server (Camera2Service), which writes it into BoxDownload; the thumbnail shows it and opens the
 * album, whose grid holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobTest {
	@Test
	public void shutterTapBringsTheBoxPhotoIntoTheAlbum() throws Exception {
		LinkedBox linked = new LinkedBox("target/toybox-photo");
		try {
			MainActivity main = linked.main;
			ServiceController<Camera2Service> camera = null;   // the host's part: run the service the app started
			for (Intent i; (i = shadowOf(linked.app).getNextStartedService()) != null; )
				if (Camera2Service.class.getName().equals(i.getComponent().getClassName()))
					camera = camera == null ? Robolectric.buildService(Camera2Service.class, i).create() : camera.withIntent(i);
			camera.startCommand(0, 1);
			Fragment tabs = null;
			for (Fragment f : main.getSupportFragmentManager().getFragments())
				if (f instanceof MainFragment)
					tabs = f;
			tabs.getView().findViewById(R.id.id_ib_camera).performClick();
			assertTrue(LinkedBox.until(() -> main.findViewById(R.id.id_ib_action) != null && main.findViewById(R.id.id_ib_action).isShown()));
			File album = new File(Iconst.APP_DOWNLOAD_PATH_DIR);
			assertEquals(0, photos(album).length);

			View shutter = main.findViewById(R.id.id_ib_action);
			long t = SystemClock.uptimeMillis();
			shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10, 10, 0));
			assertTrue("photo arrived", LinkedBox.until(() -> photos(album).length == 1
					&& main.findViewById(R.id.id_ib_progress).getVisibility() == View.GONE));
			String photo = photos(album)[0].getAbsolutePath();
			assertEquals("thumbnail", photo, linked.app.lastestPhoto);
			linked.controller.pause();   // the user leaves the app: the camera page stops listening, and listens once on return
			assertEquals(0, cameraPageReceivers(linked.app));
			linked.controller.resume();
			assertEquals(1, cameraPageReceivers(linked.app));

			main.findViewById(R.id.id_image_album).performClick();
			Intent explore = shadowOf(main).getNextStartedActivity();
			assertEquals(PhotoExploreActivity.class.getName(), explore.getComponent().getClassName());
			PhotoExploreActivity folders = Robolectric.buildActivity(PhotoExploreActivity.class, explore).setup().get();
			ListView list = (ListView) folders.findViewById(R.id.folder_lv);
			assertEquals(1, list.getCount());
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			Intent grid = shadowOf(folders).getNextStartedActivity();
			AbsListView cells = (AbsListView) Robolectric.buildActivity(PhotoGridActivity.class, grid).setup().get()
					.findViewById(R.id.photo_grid);
			assertEquals(1, cells.getCount());
			assertEquals(photo, linked.app.folders.get(0).images.get(0).path);
		} finally {
			linked.stop();
		}
	}

	private static long cameraPageReceivers(MyApplication app) {
		return shadowOf(app).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver.getClass().getName().startsWith(PhotographFragment.class.getName())).count();
	}

	private static File[] photos(File dir) {
		File[] fs = dir.listFiles((d, n) -> n.endsWith(".jpg"));
		return fs == null ? new File[0] : fs;
	}
}
