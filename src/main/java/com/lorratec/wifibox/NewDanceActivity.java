/*
 * Builds a screen where the user drags light and action icons from two pop-out rows onto ten light
 * slots and ten action slots, and picks a random song entry at start-up. onCreate makes sure the
 * MUSIC table exists, loads the song list (from the application's media list or, if that is empty,
 * from the database), then wires the views. Each row toggle adds or removes seven icons in its
 * frame, placed from the reference sizes measured in initData. A touch on a middle icon spawns a
 * floating copy that follows the finger. On release, the first slot whose hit box holds the
 * release point switches to the matching filled image, and the copy is removed.
 */
package com.lorratec.wifibox;

import DeviceFile.DeviceFile_2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.db.AbDBDao;
import com.ab.db.AbDBHelper;
import com.lorratec.wifibox.utils.L;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.util.EncodingUtils;

public class NewDanceActivity extends Activity implements View.OnTouchListener {
	private TextView id_tv_left, id_tv_center;
	private ImageView id_iv_back;
	private TextView selectsong_tv, selectlight_tv, selectaction_tv;
	private ImageButton selectlightlist_ib;
	private ImageButton selectactionlist_ib;
	private ImageButton selectsonglist_ib;

	private ImageView light1_iv, light2_iv, light3_iv, light4_iv, light5_iv,
			light6_iv, light7_iv, light8_iv, light9_iv, light10_iv;
	private RelativeLayout lightslayout;
	private FrameLayout chooseLightFrame;
	/**
	 * Seven positions, one per icon in the light row, filled by drawChooseLightFrame in the same
	 * order as lightImageIDs.
	 */
	private Point[] lightpoints;
	/**
	 * Ten hit-test origins, one per light slot, recomputed on every release by getLightsLocation.
	 */
	private Point[] lightchooselocations;

	/**
	 * Seven entries: index 0 and 6 are the row's end caps and 1 to 5 are the draggable icons.
	 */
	private List<Integer> lightImageIDs = new ArrayList<Integer>();
	/**
	 * Five entries, indexed by icon tag minus one, so tag 1 maps to index 0 and tag 5 to index 4.
	 */
	private List<Integer> lightfilledImageIDs = new ArrayList<Integer>();
	/**
	 * Views currently in chooseLightFrame for the light row, kept so removeLightViews can take
	 * them out again.
	 */
	private List<ImageView> lightimageViews;

	private ImageView action1_iv, action2_iv, action3_iv, action4_iv, action5_iv,
			action6_iv, action7_iv, action8_iv, action9_iv, action10_iv;
	private RelativeLayout actionslayout;
	private FrameLayout chooseActionFrame;

	private List<Integer> actionImageIDs = new ArrayList<Integer>();
	private List<Integer> actionfilledImageIDs = new ArrayList<Integer>();
	private List<ImageView> actionimageViews;

	private Point[] actionpoints;
	private Point[] actionchooselocations;
	private int screenwidth;

	/**
	 * Reference sizes decoded in initData: the left-cap image and one light icon. All icon
	 * placement and hit boxes use these, not each view's own size.
	 */
	int letfWidth = 0, leftheight = 0, picWidth = 0, picheight = 0;
	private Bitmap bitmap;

	/**
	 * The floating icon being dragged. The light and action listeners share it, so only one drag
	 * can be in flight at a time.
	 */
	private ImageView copyView;

	/**
	 * Toggle state for the light row: true while its seven icons are shown in chooseLightFrame.
	 */
	private boolean islightDraw = false;
	private boolean isactionDraw = false;

	List<DeviceFile_2> microMediaFiles = new ArrayList<DeviceFile_2>();
	List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();
	/**
	 * Cluster value of the directory last entered by enterDir, used as the parent key when listing
	 * its children.
	 */
	private long lastSclust = -1;

	private boolean isDb = true;

	/**
	 * Holds the directory matched in enterDir, and afterwards the randomly chosen song entry from
	 * getMusic.
	 */
	private DeviceFile_2 itemInfo;

	private AbDBHelper openHelper;
	private AbDBDao abDBDao;

	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newdance);
		application = (MyApplication) this.getApplication();
		openHelper = new AbDBHelper(this);
		abDBDao = new AbDBDao();
		// The table must exist before getMusic, because its database fallback queries MUSIC
		// directly.
		createTable("MUSIC");
		getMusic();
		// initView runs after getMusic, so the song list is already published to the application
		// before any button can open the song list screen.
		initView();
	}

	/**
	 * Binds the header and slot views, runs initData for the image lists and reference sizes, and
	 * attaches the three button handlers. Only the first six light slots are disabled here. The
	 * action slots keep their default enabled state.
	 */
	private void initView() {
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_center.setText(R.string.text_head_space);
		id_tv_left.setText(R.string.head_center_bogo);
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setVisibility(View.VISIBLE);

		selectsong_tv = (TextView) findViewById(R.id.selectsong_tv);
		selectlight_tv = (TextView) findViewById(R.id.selectlight_tv);
		selectaction_tv = (TextView) findViewById(R.id.selectaction_tv);

		selectsonglist_ib = (ImageButton) findViewById(R.id.selectsong_ib);
		selectlightlist_ib = (ImageButton) findViewById(R.id.selectlight_ib);

		light1_iv = (ImageView) findViewById(R.id.ligt1_iv);
		light2_iv = (ImageView) findViewById(R.id.ligt2_iv);
		light3_iv = (ImageView) findViewById(R.id.ligt3_iv);
		light4_iv = (ImageView) findViewById(R.id.ligt4_iv);
		light5_iv = (ImageView) findViewById(R.id.ligt5_iv);
		light6_iv = (ImageView) findViewById(R.id.ligt6_iv);
		light7_iv = (ImageView) findViewById(R.id.ligt7_iv);
		light8_iv = (ImageView) findViewById(R.id.ligt8_iv);
		light9_iv = (ImageView) findViewById(R.id.ligt9_iv);
		light10_iv = (ImageView) findViewById(R.id.ligt10_iv);
		lightslayout = (RelativeLayout) findViewById(R.id.lights_layout);
		chooseLightFrame = (FrameLayout) findViewById(R.id.chooseFrame);
		light1_iv.setEnabled(false);
		light2_iv.setEnabled(false);
		light3_iv.setEnabled(false);
		light4_iv.setEnabled(false);
		light5_iv.setEnabled(false);
		light6_iv.setEnabled(false);

		selectactionlist_ib = (ImageButton) findViewById(R.id.selectaction_ib);
		action1_iv = (ImageView) findViewById(R.id.action1_iv);
		action2_iv = (ImageView) findViewById(R.id.action2_iv);
		action3_iv = (ImageView) findViewById(R.id.action3_iv);
		action4_iv = (ImageView) findViewById(R.id.action4_iv);
		action5_iv = (ImageView) findViewById(R.id.action5_iv);
		action6_iv = (ImageView) findViewById(R.id.action6_iv);
		action7_iv = (ImageView) findViewById(R.id.action7_iv);
		action8_iv = (ImageView) findViewById(R.id.action8_iv);
		action9_iv = (ImageView) findViewById(R.id.action9_iv);
		action10_iv = (ImageView) findViewById(R.id.action10_iv);
		actionslayout = (RelativeLayout) findViewById(R.id.actions_layout);
		chooseActionFrame = (FrameLayout) findViewById(R.id.chooseActionFrame);

		initData();

		// Each tap flips the light row. Showing it builds a fresh set of seven views, and hiding
		// it removes the set held in lightimageViews.
		selectlightlist_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!islightDraw) {
					selectlight_tv.setText("拖动图标");
					selectlightlist_ib
							.setBackgroundResource(R.mipmap.spacedance_light_x);
					drawChooseLightFrame();
					islightDraw = true;
				} else {
					selectlight_tv.setText("选择灯光");
					selectlightlist_ib
							.setBackgroundResource(R.mipmap.spacedance_ight);
					removeLightViews();
					islightDraw = false;
				}
			}

		});

		selectactionlist_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isactionDraw) {
					selectaction_tv.setText("拖动图标");
					selectactionlist_ib
							.setBackgroundResource(R.mipmap.spacedance_move_x);
					drawChooseActionFrame();
					isactionDraw = true;
				} else {
					selectaction_tv.setText("选择动作");
					selectactionlist_ib
							.setBackgroundResource(R.mipmap.spacedance_move);
					removeActionViews();
					isactionDraw = false;
				}
			}

		});
		
		// Opens the song list screen without a transition animation. That screen can read the list
		// stored by application.setDanceList in getMusic.
		selectsonglist_ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itent = new Intent(NewDanceActivity.this, DanceSongListActivity.class);
				itent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				NewDanceActivity.this.startActivity(itent);
			}
		});
	}

	/**
	 * Each list is filled only when it is null or empty, so repeated calls do not append
	 * duplicates. Both row lists must hold exactly seven IDs, because the draw methods write seven
	 * fixed positions.
	 */
	private void initData() {
		if (lightImageIDs == null || lightImageIDs.size() == 0) {
			lightImageIDs = new ArrayList<Integer>();
			lightImageIDs.add(R.mipmap.spacedance_choose_left);
			lightImageIDs.add(R.mipmap.spacedance_light_l);
			lightImageIDs.add(R.mipmap.spacedance_light_r);
			lightImageIDs.add(R.mipmap.spacedance_light_heart);
			lightImageIDs.add(R.mipmap.spacedance_light_bottom);
			lightImageIDs.add(R.mipmap.spacedance_light_b);
			lightImageIDs.add(R.mipmap.spacedance_choose_right);
		}

		if (lightfilledImageIDs == null || lightfilledImageIDs.size() == 0) {
			lightfilledImageIDs = new ArrayList<Integer>();
			lightfilledImageIDs.add(R.mipmap.spacedance_light_l_filled);
			lightfilledImageIDs.add(R.mipmap.spacedance_light_r_filled);
			lightfilledImageIDs.add(R.mipmap.spacedance_light_heart_filled);
			lightfilledImageIDs.add(R.mipmap.spacedance_light_bottom_filled);
			lightfilledImageIDs.add(R.mipmap.spacedance_light_b_filled);
		}

		if (actionImageIDs == null || actionImageIDs.size() == 0) {
			actionImageIDs = new ArrayList<Integer>();
			actionImageIDs.add(R.mipmap.spacedance_choose_left);
			actionImageIDs.add(R.mipmap.spacedance_move_up);
			actionImageIDs.add(R.mipmap.spacedance_move_down);
			actionImageIDs.add(R.mipmap.spacedance_move_left);
			actionImageIDs.add(R.mipmap.spacedance_move_right);
			actionImageIDs.add(R.mipmap.spacedance_move_restart);
			actionImageIDs.add(R.mipmap.spacedance_choose_right);
		}

		if (actionfilledImageIDs == null || actionfilledImageIDs.size() == 0) {
			actionfilledImageIDs = new ArrayList<Integer>();
			actionfilledImageIDs.add(R.mipmap.spacedance_move_up_filled);
			actionfilledImageIDs.add(R.mipmap.spacedance_move_down_filled);
			actionfilledImageIDs.add(R.mipmap.spacedance_move_left_filled);
			actionfilledImageIDs.add(R.mipmap.spacedance_move_right_filled);
			actionfilledImageIDs.add(R.mipmap.spacedance_move_restart_filled);
		}

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;

		// The same field is reused for both decodes. Only the second bitmap is still referenced
		// afterwards, and that one is recycled in onDestroy.
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.spacedance_choose_left);
		letfWidth = bitmap.getWidth();
		leftheight = bitmap.getHeight();

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.spacedance_light_b);
		picWidth = bitmap.getWidth();
		picheight = bitmap.getHeight();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Removes exactly the views created by the last drawChooseLightFrame. A null list, meaning the
	 * row was never drawn, does nothing.
	 */
	private void removeLightViews() {
		if (lightimageViews != null) {
			for (int i = 0; i < lightimageViews.size(); i++) {
				chooseLightFrame.removeView(lightimageViews.get(i));
			}
		}
	}

	private void removeActionViews() {
		if (actionimageViews != null) {
			for (int i = 0; i < actionimageViews.size(); i++) {
				chooseActionFrame.removeView(actionimageViews.get(i));
			}
		}
	}

	/**
	 * Lays out the seven light icons in a row just below lightslayout. The end caps sit on the
	 * row's baseline, and the five icons are shifted vertically so they are centred against the
	 * cap height.
	 */
	private void drawChooseLightFrame() {
		lightimageViews = new ArrayList<ImageView>();
		for (int i = 0; i < lightImageIDs.size(); i++) {
			addLightView(i);
		}
		lightpoints = new Point[lightImageIDs.size()];
		// Uses the layout's laid-out bounds, so this gives real values only after the first layout
		// pass. A tap can only arrive after that pass.
		int starY = lightslayout.getBottom();
		int starX = lightslayout.getLeft() + selectlightlist_ib.getWidth() / 2;
		lightpoints[0] = new Point(starX, starY);
		starX += picWidth / 2;
		starY += (leftheight / 2 - picheight / 2);
		lightpoints[1] = new Point(starX, starY);
		// Splits the remaining width into four equal gaps between five icons. For example, width
		// 1080, starX 90, left cap 40, icon width 80: (1080 − 180 − 40 − 320) / 4 = 135, so icons
		// fall at x = 90, 305, 520, 735, 950 and the right cap at 990. This row uses light1_iv's
		// width, where the action row uses picWidth.
		int widthspace = (screenwidth - starX * 2 - letfWidth - light1_iv
				.getWidth() * 4) / 4;
		starX += picWidth + widthspace;
		lightpoints[2] = new Point(starX, starY);
		starX += picWidth + widthspace;
		lightpoints[3] = new Point(starX, starY);
		starX += picWidth + widthspace;
		lightpoints[4] = new Point(starX, starY);
		starX += picWidth + widthspace;
		lightpoints[5] = new Point(starX, starY);
		starX += picWidth / 2;
		// Undoes the earlier vertical offset, so the right cap lines up with the left cap.
		starY -= (leftheight / 2 - picheight / 2);
		lightpoints[6] = new Point(starX, starY);

		for (int i = 0; i < lightImageIDs.size(); i++) {
			setViewLocation(lightimageViews.get(i), lightpoints[i].x,
					lightpoints[i].y);
		}
	}

	/**
	 * Same layout as the light row, with every icon gap based on picWidth.
	 */
	private void drawChooseActionFrame() {
		actionimageViews = new ArrayList<ImageView>();
		for (int i = 0; i < actionImageIDs.size(); i++) {
			addActionView(i);
		}
		actionpoints = new Point[actionImageIDs.size()];
		int starY = actionslayout.getBottom();
		int starX = actionslayout.getLeft()
				+ selectactionlist_ib.getWidth() / 2;
		actionpoints[0] = new Point(starX, starY);
		starX += picWidth / 2;
		starY += (leftheight / 2 - picheight / 2);
		actionpoints[1] = new Point(starX, starY);
		int widthspace = (screenwidth - starX * 2 - letfWidth - picWidth * 4) / 4;
		starX += picWidth + widthspace;
		actionpoints[2] = new Point(starX, starY);
		starX += picWidth + widthspace;
		actionpoints[3] = new Point(starX, starY);
		starX += picWidth + widthspace;
		actionpoints[4] = new Point(starX, starY);
		starX += picWidth + widthspace;
		actionpoints[5] = new Point(starX, starY);
		starX += picWidth / 2;
		starY -= (leftheight / 2 - picheight / 2);
		actionpoints[6] = new Point(starX, starY);

		for (int i = 0; i < actionImageIDs.size(); i++) {
			setViewLocation(actionimageViews.get(i), actionpoints[i].x,
					actionpoints[i].y);
		}

	}

	/**
	 * Creates the floating drag copy at lightselectPoint and tags it with the source icon's index.
	 * The tag is what the release handler uses to choose the filled image.
	 */
	private void getLightCopyView(int i) {
		copyView = new ImageView(this);
		// addView comes before getLayoutParams so the view has FrameLayout params to cast and
		// edit. Before it is added, the view has no layout params at all.
		chooseLightFrame.addView(copyView);
		copyView.setImageResource(lightImageIDs.get(i));
		android.widget.FrameLayout.LayoutParams params1 = (android.widget.FrameLayout.LayoutParams) copyView
				.getLayoutParams();
		params1.leftMargin = lightselectPoint.x;
		params1.topMargin = lightselectPoint.y;
		params1.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		params1.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		copyView.setTag(i);
		copyView.setLayoutParams(params1);
	}

	private void getActionCopyView(int i) {
		copyView = new ImageView(this);
		chooseActionFrame.addView(copyView);
		copyView.setImageResource(actionImageIDs.get(i));
		android.widget.FrameLayout.LayoutParams params1 = (android.widget.FrameLayout.LayoutParams) copyView
				.getLayoutParams();
		params1.leftMargin = actionselectPoint.x;
		params1.topMargin = actionselectPoint.y;
		params1.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		params1.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		copyView.setTag(i);
		copyView.setLayoutParams(params1);
	}

	/**
	 * Adds one row icon to the frame and records it in lightimageViews. Indices 0 and 6 are end
	 * caps and get no touch listener, so only tags 1 to 5 can start a drag.
	 */
	private void addLightView(int i) {
		ImageView light = new ImageView(this);
		chooseLightFrame.addView(light);
		light.setImageResource(lightImageIDs.get(i));
		android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) light
				.getLayoutParams();
		params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		light.setLayoutParams(params);
		light.setTag(i);
		if (i != 0 && i != 6) {
			light.setOnTouchListener(NewDanceActivity.this);
		}

		Log.e("newdance", "view" + i + " width: " + light.getMeasuredWidth()
				+ " height: " + light.getMeasuredHeight());
		lightimageViews.add(light);
	}

	private void addActionView(int i) {
		ImageView action = new ImageView(this);
		chooseActionFrame.addView(action);
		action.setImageResource(actionImageIDs.get(i));
		android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) action
				.getLayoutParams();
		params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		action.setLayoutParams(params);
		action.setTag(i);
		if (i != 0 && i != 6) {
			action.setOnTouchListener(actionTonchListener);
		}

		Log.e("newdance", "view" + i + " width: " + action.getMeasuredWidth()
				+ " height: " + action.getMeasuredHeight());
		actionimageViews.add(action);
	}

	/**
	 * Positions a frame child by its left and top margins. The view must already be in a
	 * FrameLayout for the cast to hold.
	 */
	private void setViewLocation(ImageView view, int x, int y) {
		android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) view
				.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);
	}

	/**
	 * Returns the view's absolute screen position as {x, y}.
	 */
	private int[] getLocation(View v) {
		int location[] = new int[2];
		v.getLocationOnScreen(location);
		return location;
	}

	/**
	 * Fills mShownItemList and publishes it to the application. With media entries present, it
	 * shows the children of the root directory named "ATK". Otherwise it shows the database rows
	 * whose _index column equals "ATK". Then it picks one entry at random.
	 */
	private void getMusic() {
		microMediaFiles = application.getMediaList();
		// queryRootLs refills and returns the mShownItemList field itself, so this assignment
		// keeps the same list object.
		mShownItemList = queryRootLs(microMediaFiles);
		if (microMediaFiles.size() <= 0) {
			isDb = false;
			mShownItemList = getListFiles("ATK");
			// getListFiles returns null when the query throws. An empty list is used instead, so
			// the size checks below stay valid.
			if (mShownItemList == null) {
				mShownItemList = new ArrayList<DeviceFile_2>();
			}
			L.e("lym", "get db list");
		}
		if (microMediaFiles.size() > 0) {
			enterDir("ATK");
		}
		application.setDanceList(mShownItemList);
		if (mShownItemList.size() > 0) {
			for (DeviceFile_2 d : mShownItemList) {
				Log.e(d.getFileName(), "slust: " + d.getSclust());
			}
			// getRandom needs a positive bound. The size check above makes sure it is at least 1.
			int r = getRandom(mShownItemList.size());
			itemInfo = mShownItemList.get(r);
			L.e("lym", "sclust" + itemInfo.getSclust());
		}
	}

	private int getRandom(int range) {
		int randNum = 0;
		Random random = new Random();
		randNum = random.nextInt(range);
		return randNum;
	}

	/**
	 * Creates the table only if it is absent, so calling this on every onCreate leaves existing
	 * rows untouched.
	 */
	private void createTable(String tName) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		final String sql = "create table if not exists " + tName
				+ "(_id INTEGER primary key autoincrement,"
				+ "name varchar(20)," + "ext varchar(11)," + "raw varchar(11),"
				+ "_index varchar(11)," + "type integer," + "format integer,"
				+ "father integer," + "sclust integer," + "time double)";
		db.execSQL(sql);
	}

	/**
	 * Reads MUSIC rows whose _index equals the argument. GROUP BY name keeps one row per file
	 * name, and the rows come out newest first by time. Entries whose name contains "IMAGE.BIN"
	 * are skipped.
	 */
	private List<DeviceFile_2> getListFiles(String table) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		final String sql = "select * from " + "MUSIC" + " where " + "_index"
				+ "=?" + " group by " + "name"
				+ " order by time desc";
		try {
			db = openHelper.getReadableDatabase();
			List<DeviceFile_2> files = new ArrayList<DeviceFile_2>();
			cursor = db.rawQuery(sql, new String[] { table });
			while (cursor.moveToNext()) {
				DeviceFile_2 deviceFile = new DeviceFile_2();
				deviceFile.setFileName(abDBDao.getStringColumnValue("name",
						cursor));
				deviceFile.setExt(abDBDao.getStringColumnValue("ext", cursor));
				deviceFile
						.setRawName(abDBDao.getStringColumnValue("raw", cursor));
				deviceFile.setType(abDBDao.getIntColumnValue("type", cursor));
				deviceFile
						.setFormat(abDBDao.getIntColumnValue("format", cursor));
				deviceFile.setFather(abDBDao.getIntColumnValue("father", cursor));
				deviceFile
						.setSclust(abDBDao.getIntColumnValue("sclust", cursor));

				// An SQL NULL name would make getFileName return null here, depending on what
				// getStringColumnValue yields. The exception would then be caught below and the
				// whole result becomes null.
				if (!deviceFile.getFileName().contains("IMAGE.BIN"))
					files.add(deviceFile);
			}
			return files;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both the return and the exception path, handing the cursor and database to
			// closeDB.
			abDBDao.closeDB(cursor, db);
		}
	}

	/**
	 * Reads the raw resource R.raw.dir whole and decodes it as GBK. Any read error is printed and
	 * leaves the result empty.
	 */
	private String getFromRaw() {
		String result = "";
		try {
			InputStream in = getResources().openRawResource(R.raw.dir);
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "gbk");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Replaces the contents of mShownItemList with entries whose parent is DIR_ROOT, and returns
	 * that same list.
	 */
	public List<DeviceFile_2> queryRootLs(List<DeviceFile_2> ls) {
		mShownItemList.clear();

		for (DeviceFile_2 devFile : ls) {
			if (devFile.getFather() == DeviceFile_2.DIR_ROOT) {
				mShownItemList.add(devFile);
			}
		}
		return mShownItemList;
	}

	/**
	 * Finds entries named name in the current list. For a directory, it records its cluster and
	 * replaces the list with that directory's children.
	 */
	private void enterDir(String name) {
		for (int i = 0; i < mShownItemList.size(); i++) {
			if (mShownItemList.get(i).getFileName().equals(name)) {
				itemInfo = mShownItemList.get(i);
				if (itemInfo.type == DeviceFile_2.DIR_TYPE) {
					lastSclust = itemInfo.getSclust();
					queryDirLs(microMediaFiles, lastSclust);
				}
			}
		}
	}

	/**
	 * Like queryRootLs, but keeps entries whose father equals the given cluster, reusing the
	 * shared mShownItemList.
	 */
	public List<DeviceFile_2> queryDirLs(List<DeviceFile_2> ls, long father) {
		mShownItemList.clear();

		for (DeviceFile_2 devFile : ls) {
			if (devFile.father == father) {
				mShownItemList.add(devFile);
			}
		}
		return mShownItemList;
	}

	/**
	 * Builds each slot's hit-box origin. The x value is the slot's screen x plus one icon width.
	 * The y value is the slot's getY, which is relative to its parent, not the screen.
	 */
	private void getLightsLocation() {
		lightchooselocations = new Point[10];
		lightchooselocations[0] = new Point(
				getLocation(light1_iv)[0] + picWidth, (int) light1_iv.getY());
		lightchooselocations[1] = new Point(
				getLocation(light2_iv)[0] + picWidth, (int) light2_iv.getY());
		lightchooselocations[2] = new Point(
				getLocation(light3_iv)[0] + picWidth, (int) light3_iv.getY());
		lightchooselocations[3] = new Point(
				getLocation(light4_iv)[0] + picWidth, (int) light4_iv.getY());
		lightchooselocations[4] = new Point(
				getLocation(light5_iv)[0] + picWidth, (int) light5_iv.getY());
		lightchooselocations[5] = new Point(
				getLocation(light6_iv)[0] + picWidth, (int) light6_iv.getY());
		lightchooselocations[6] = new Point(
				getLocation(light7_iv)[0] + picWidth, (int) light7_iv.getY());
		lightchooselocations[7] = new Point(
				getLocation(light8_iv)[0] + picWidth, (int) light8_iv.getY());
		lightchooselocations[8] = new Point(
				getLocation(light9_iv)[0] + picWidth, (int) light9_iv.getY());	
		lightchooselocations[9] = new Point(
				getLocation(light10_iv)[0] + picWidth, (int) light10_iv.getY());
	}

	private void getActionsLocation() {
		actionchooselocations = new Point[10];
		actionchooselocations[0] = new Point(
				getLocation(action1_iv)[0] + picWidth, (int) action1_iv.getY());
		actionchooselocations[1] = new Point(
				getLocation(action2_iv)[0] + picWidth, (int) action2_iv.getY());
		actionchooselocations[2] = new Point(
				getLocation(action3_iv)[0] + picWidth, (int) action3_iv.getY());
		actionchooselocations[3] = new Point(
				getLocation(action4_iv)[0] + picWidth, (int) action4_iv.getY());
		actionchooselocations[4] = new Point(
				getLocation(action5_iv)[0] + picWidth, (int) action5_iv.getY());
		actionchooselocations[5] = new Point(
				getLocation(action6_iv)[0] + picWidth, (int) action6_iv.getY());
		actionchooselocations[6] = new Point(
				getLocation(action7_iv)[0] + picWidth, (int) action7_iv.getY());
		actionchooselocations[7] = new Point(
				getLocation(action8_iv)[0] + picWidth, (int) action8_iv.getY());
		actionchooselocations[8] = new Point(
				getLocation(action9_iv)[0] + picWidth, (int) action9_iv.getY());	
		actionchooselocations[9] = new Point(
				getLocation(action10_iv)[0] + picWidth, (int) action10_iv.getY());
	}

	/**
	 * Start position for the next light drag copy: the touched icon's position moved up and left
	 * by one icon size.
	 */
	private Point lightselectPoint = new Point();

	private Point actionselectPoint = new Point();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lightselectPoint = new Point((int) v.getX() - picWidth,
					(int) v.getY() - picheight);
			getLightCopyView((Integer) v.getTag());
			break;
		case MotionEvent.ACTION_MOVE:
			// x is the raw screen coordinate, but y is relative to the touched icon. The copy is
			// offset one icon width to the left of the finger.
			moveViewWithFinger(copyView, event.getRawX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			int xUp = (int) event.getRawX();
			int yUp = (int) event.getY();
			getLightsLocation();
			// Slots are tested in order and the first match wins. Slot 0's box runs from x to
			// x+picWidth+5 and from y−5 to y+picheight+5. The other slots run from x−5 to
			// x+picWidth and from y−10 to y+picheight. Example: dropping the tag-3 icon on slot 2
			// sets lightfilledImageIDs.get(2).
			if (xUp >= lightchooselocations[0].x
					&& xUp <= lightchooselocations[0].x + picWidth + 5
					&& yUp >= lightchooselocations[0].y - 5
					&& yUp <= lightchooselocations[0].y + picheight + 5) {
				light1_iv.setImageResource(lightfilledImageIDs
						.get((Integer) copyView.getTag() - 1));
			} else if (xUp >= lightchooselocations[1].x - 5
					&& xUp <= lightchooselocations[1].x + picWidth
					&& yUp >= lightchooselocations[1].y - 10
					&& yUp <= lightchooselocations[1].y + picheight) {
				light2_iv.setImageResource(lightfilledImageIDs
						.get((Integer) copyView.getTag() - 1));
			} else if (xUp >= lightchooselocations[2].x - 5
					&& xUp <= lightchooselocations[2].x + picWidth
					&& yUp >= lightchooselocations[2].y - 10
					&& yUp <= lightchooselocations[2].y + picheight) {
				light3_iv.setImageResource(lightfilledImageIDs
						.get((Integer) copyView.getTag() - 1));
			} else if (xUp >= lightchooselocations[3].x - 5
					&& xUp <= lightchooselocations[3].x + picWidth
					&& yUp >= lightchooselocations[3].y - 10
					&& yUp <= lightchooselocations[3].y + picheight) {
				light4_iv.setImageResource(lightfilledImageIDs
						.get((Integer) copyView.getTag() - 1));
			} else if (xUp >= lightchooselocations[4].x - 5
					&& xUp <= lightchooselocations[4].x + picWidth
					&& yUp >= lightchooselocations[4].y - 10
					&& yUp <= lightchooselocations[4].y + picheight) {
				light5_iv.setImageResource(lightfilledImageIDs
						.get((Integer) copyView.getTag() - 1));
			} else if (xUp >= lightchooselocations[5].x - 5
					&& xUp <= lightchooselocations[5].x + picWidth
					&& yUp >= lightchooselocations[5].y - 10
					&& yUp <= lightchooselocations[5].y + picheight) {
				light6_iv.setImageResource(lightfilledImageIDs
						.get((Integer) copyView.getTag() - 1));
			} else if (xUp >= lightchooselocations[6].x - 5
					&& xUp <= lightchooselocations[6].x + picWidth
					&& yUp >= lightchooselocations[6].y - 10
					&& yUp <= lightchooselocations[6].y + picheight) {
				light7_iv.setImageResource(lightfilledImageIDs
						.get((Integer) copyView.getTag() - 1));
			} else if (xUp >= lightchooselocations[7].x - 5
					&& xUp <= lightchooselocations[7].x + picWidth
					&& yUp >= lightchooselocations[7].y - 10
					&& yUp <= lightchooselocations[7].y + picheight) {
				light8_iv.setImageResource(lightfilledImageIDs
						.get((Integer) copyView.getTag() - 1));
			} else if (xUp >= lightchooselocations[8].x - 5
					&& xUp <= lightchooselocations[8].x + picWidth
					&& yUp >= lightchooselocations[8].y - 10
					&& yUp <= lightchooselocations[8].y + picheight) {
				light9_iv.setImageResource(lightfilledImageIDs
						.get((Integer) copyView.getTag() - 1));
			} else if (xUp >= lightchooselocations[9].x - 5
					&& xUp <= lightchooselocations[9].x + picWidth
					&& yUp >= lightchooselocations[9].y - 10
					&& yUp <= lightchooselocations[9].y + picheight) {
				light10_iv.setImageResource(lightfilledImageIDs
						.get((Integer) copyView.getTag() - 1));
			}
			// The copy is removed whether or not a slot was hit, so a miss simply drops the icon.
			chooseLightFrame.removeView(copyView);
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Sets the view's margins so its left edge is one icon width left of rawX and its top is at
	 * rawY.
	 */
	private void moveViewWithFinger(View view, float rawX, float rawY) {
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) view
				.getLayoutParams();
		params1.leftMargin = (int) rawX - picWidth;
		params1.topMargin = (int) rawY;
		view.setLayoutParams(params1);
	}

	/**
	 * Same drag-and-drop flow as onTouch, for the action row against the ten action slots. Here
	 * every slot, including the first, uses the box x to x+picWidth+5 and y−5 to y+picheight+5.
	 */
	private View.OnTouchListener actionTonchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				actionselectPoint = new Point((int) view.getX() - picWidth,
						(int) view.getY() - picheight);
				getActionCopyView((Integer) view.getTag());
				break;
			case MotionEvent.ACTION_MOVE:
				moveViewWithFinger(copyView, event.getRawX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				int x = (int) event.getRawX();
				int y = (int) event.getY();
				getActionsLocation();
				if (x >= actionchooselocations[0].x
						&& x <= actionchooselocations[0].x + picWidth + 5
						&& y >= actionchooselocations[0].y - 5
						&& y <= actionchooselocations[0].y + picheight + 5) {
					// Tag minus one indexes actionfilledImageIDs, so tag 1 (up) maps to the
					// up-filled image at index 0.
					action1_iv.setImageResource(actionfilledImageIDs
							.get((Integer) copyView.getTag() - 1));
				} else if (x >= actionchooselocations[1].x
						&& x <= actionchooselocations[1].x + picWidth + 5
						&& y >= actionchooselocations[1].y - 5
						&& y <= actionchooselocations[1].y + picheight + 5) {
					action2_iv.setImageResource(actionfilledImageIDs
							.get((Integer) copyView.getTag() - 1));
				} else if (x >= actionchooselocations[2].x
						&& x <= actionchooselocations[2].x + picWidth + 5
						&& y >= actionchooselocations[2].y - 5
						&& y <= actionchooselocations[2].y + picheight + 5) {
					action3_iv.setImageResource(actionfilledImageIDs
							.get((Integer) copyView.getTag() - 1));
				} else if (x >= actionchooselocations[3].x
						&& x <= actionchooselocations[3].x + picWidth + 5
						&& y >= actionchooselocations[3].y - 5
						&& y <= actionchooselocations[3].y + picheight + 5) {
					action4_iv.setImageResource(actionfilledImageIDs
							.get((Integer) copyView.getTag() - 1));
				} else if (x >= actionchooselocations[4].x
						&& x <= actionchooselocations[4].x + picWidth + 5
						&& y >= actionchooselocations[4].y - 5
						&& y <= actionchooselocations[4].y + picheight + 5) {
					action5_iv.setImageResource(actionfilledImageIDs
							.get((Integer) copyView.getTag() - 1));
				} else if (x >= actionchooselocations[5].x
						&& x <= actionchooselocations[5].x + picWidth + 5
						&& y >= actionchooselocations[5].y - 5
						&& y <= actionchooselocations[5].y + picheight + 5) {
					action6_iv.setImageResource(actionfilledImageIDs
							.get((Integer) copyView.getTag() - 1));
				} else if (x >= actionchooselocations[6].x
						&& x <= actionchooselocations[6].x + picWidth + 5
						&& y >= actionchooselocations[6].y - 5
						&& y <= actionchooselocations[6].y + picheight + 5) {
					action7_iv.setImageResource(actionfilledImageIDs
							.get((Integer) copyView.getTag() - 1));
				} else if (x >= actionchooselocations[7].x
						&& x <= actionchooselocations[7].x + picWidth + 5
						&& y >= actionchooselocations[7].y - 5
						&& y <= actionchooselocations[7].y + picheight + 5) {
					action8_iv.setImageResource(actionfilledImageIDs
							.get((Integer) copyView.getTag() - 1));
				} else if (x >= actionchooselocations[8].x
						&& x <= actionchooselocations[8].x + picWidth + 5
						&& y >= actionchooselocations[8].y - 5
						&& y <= actionchooselocations[8].y + picheight + 5) {
					action9_iv.setImageResource(actionfilledImageIDs
							.get((Integer) copyView.getTag() - 1));
				} else if (x >= actionchooselocations[9].x
						&& x <= actionchooselocations[9].x + picWidth + 5
						&& y >= actionchooselocations[9].y - 5
						&& y <= actionchooselocations[9].y + picheight + 5) {
					action10_iv.setImageResource(actionfilledImageIDs
							.get((Integer) copyView.getTag() - 1));
				}
				chooseActionFrame.removeView(copyView);
				break;

			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Frees the pixel memory of the last decoded reference bitmap, once, when the screen is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

}
