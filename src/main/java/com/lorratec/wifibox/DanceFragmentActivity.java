/*
 * Hosts a three-page ViewPager with a dance fragment at page 0, a show-me fragment at page 2 and
 * an empty page between them, switched by two header tabs whose underline slides half the screen
 * width. Before the views are built, onCreate makes sure the MUSIC table exists and getMusic picks
 * the song list. It uses the application's media list narrowed to the ATK folder's children, or
 * MUSIC rows whose _index is ATK when that list is empty, and stores the result with setDanceList.
 * queryRootLs and queryDirLs refill mShownItemList in place. The fragments hand in their handlers
 * through the two setters, which must happen before onClick or changepager send messages.
 */
package com.lorratec.wifibox;

import DeviceFile.DeviceFile_2;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.db.AbDBDao;
import com.ab.db.AbDBHelper;
import com.lorratec.wifibox.subfragments.NewdanceFragment;
import com.lorratec.wifibox.subfragments.ShowMeFragment;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DanceFragmentActivity extends BaseActivity implements
		View.OnClickListener {

	private MyApplication application;
	private AbDBDao abDBDao;
	private AbDBHelper openHelper;
	private DeviceFile_2 itemInfo;
	/**
	 * Both start false, so the first tap on either tab runs its branch; after that only a tap on
	 * the other tab does anything.
	 */
	private boolean isOnshow = false, isOnDance = false;
	private TextView id_tv_center, id_tv_left, id_tv_showme, id_tv_dance;
	private ImageView id_iv_back, id_iv_line;
	private TranslateAnimation animation;
	private Handler showmeHandler;
	private Handler danceFragmentHandler;
	private ViewPagerAdapter vpAdapger;
	ViewPager viewPager;
	List<DeviceFile_2> microMediaFiles = new ArrayList<DeviceFile_2>();
	List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();
	/**
	 * Stays -1 unless enterDir finds an ATK directory, then holds that directory's sclust.
	 */
	private long lastSclust = -1;
	/**
	 * Cleared only when getMusic falls back to the database.
	 */
	private boolean isDb = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityfragment_dance);
		application = (MyApplication) getApplication();
		application.addActivity(this);
		openHelper = new AbDBHelper(this);
		abDBDao = new AbDBDao();
		// The table must exist before getMusic, since its fallback queries MUSIC.
		createTable("MUSIC");
		getMusic();
		initView();

	}

	private void initView() {
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_center.setText(R.string.text_head_space);
		id_tv_left.setText(R.string.head_center_bogo);
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setVisibility(View.VISIBLE);

		id_tv_showme = (TextView) findViewById(R.id.show_tv);
		id_tv_dance = (TextView) findViewById(R.id.dance_tv);
		id_iv_line = (ImageView) findViewById(R.id.id_iv_line);
		id_tv_left.setOnClickListener(this);
		id_iv_back.setOnClickListener(this);
		id_tv_showme.setOnClickListener(this);
		id_tv_dance.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.dance_vp);
		vpAdapger = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(vpAdapger);
		// A limit of 2 keeps all three pages alive from any position, so switching tabs does not
		// rebuild the fragments.
		viewPager.setOffscreenPageLimit(2);
		// The screen opens on the show-me page, index 2, matching changImage(0).
		viewPager.setCurrentItem(2);

	}

	@Override
	public void onClick(View v) {
		// Width in pixels; half of it is the underline offset, e.g. 540 on a 1080-pixel screen.
		int w = getWidth();
		switch (v.getId()) {
		case R.id.dance_tv:
			if(isOnDance == false){
				isOnDance = true;
				isOnshow = false;
				// Slides the underline from 0 to w/2; fill-after keeps it at the end position.
				translateAnim(0, w / 2, 0, 0);
				changImage(1);
				// Leaving the show-me tab sends the same broadcast and handler message as the back
				// button; showmeHandler must already be set by then.
				Intent intent2 = new Intent("android.intent.action.MAIN");
				intent2.putExtra("msg", 52);
				intent2.putExtra("cmd", 0xcb);
				sendBroadcast(intent2);
				showmeHandler.sendEmptyMessage(0);
			}
			break;
		case R.id.show_tv:
			if(isOnshow == false){
				isOnshow = true;
				isOnDance = false;
				translateAnim(w / 2, 0, 0, 0);
				changImage(0);
			}
			break;
		case R.id.id_iv_back:
		case R.id.id_tv_left:
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.putExtra("msg", 52);
			intent.putExtra("cmd", 0xcb);
			sendBroadcast(intent);
			showmeHandler.sendEmptyMessage(0);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 0 selects page 2 and highlights the show-me text, 1 selects page 0 and highlights the dance
	 * text, and any other value does nothing.
	 */
	private void changImage(int i) {
		if (i == 0) {
			viewPager.setCurrentItem(2);
			id_tv_showme.setTextColor(getResources().getColor(
					R.color.ghostwhite));
			id_tv_dance.setTextColor(getResources().getColor(R.color.gray));
		} else if (i == 1) {
			viewPager.setCurrentItem(0);
			id_tv_showme.setTextColor(getResources().getColor(R.color.gray));
			id_tv_dance.setTextColor(getResources().getColor(R.color.ghostwhite));
		}

	}
	/**
	 * 获取屏幕宽度
	 */
	private int getWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Only widthPixels is used; the other metrics are read but not returned.
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		return width;

	}
	private void translateAnim(int xFrom, int xTo, int yFrom, int yTo) {
		// Offsets are in pixels relative to the view's laid-out position, lasting 300 ms.
		animation = new TranslateAnimation(xFrom, xTo, yFrom, yTo);
		animation.setDuration(300);// 设置动画持续时间
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		id_iv_line.startAnimation(animation);

	}

	public void toLightActivity(View view) {
		// 音效
		Utils.playSound(this, R.raw.sound_tantiao);
		Intent i = new Intent(DanceFragmentActivity.this,
				DanceLightActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_left, R.anim.hold_on);
	}

	public void toActionActivity(View view) {
		Utils.playSound(this, R.raw.sound_tantiao);
		Intent i = new Intent(DanceFragmentActivity.this,
				DanceActionActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_left, R.anim.hold_on);
	}

	/*
	 * viewPager中fragment跳转
	 */
	public void changepager(int p, int danceFlag) {
		// Jumps without smooth scrolling; danceFlag 2 or 3 is forwarded as the message code to
		// danceFragmentHandler, which must be set, and other values only change the page.
		viewPager.setCurrentItem(p, false);
		switch (danceFlag) {
		case 2:
			danceFragmentHandler.sendEmptyMessage(2);
			break;

		case 3:
			danceFragmentHandler.sendEmptyMessage(3);
			break;
		default:
			break;
		}
	}

	private void getMusic() {
		microMediaFiles = application.getMediaList();
		// queryRootLs refills and returns mShownItemList itself, keeping entries whose father is
		// DIR_ROOT.
		mShownItemList = queryRootLs(microMediaFiles);
		if (microMediaFiles.size() <= 0) {
			isDb = false;
			// getListFiles returns null on a database error, which is replaced by an empty list
			// before the size check below.
			mShownItemList = getListFiles("ATK");
			if (mShownItemList == null) {
				mShownItemList = new ArrayList<DeviceFile_2>();
			}
			L.e("lym", "get db list");
		}
		// With a non-empty media list, enterDir replaces the root entries with the ATK folder's
		// children; if no ATK directory exists, the root entries stay.
		if (microMediaFiles.size() > 0) {
			enterDir("ATK");
		}
		// The chosen list, possibly empty, is stored on the application.
		application.setDanceList(mShownItemList);

		if (mShownItemList.size() > 0) {
			for (DeviceFile_2 d : mShownItemList) {
				Log.e(d.getFileName(), "slust: " + d.getSclust());
			}
			// Guarded by the size check, since nextInt throws for a bound of zero; the index is in
			// 0 to size-1.
			getRandom(mShownItemList.size());
		}
	}

	private int getRandom(int range) {
		Random random = new Random();
		int randNum = random.nextInt(range);
		return randNum;
	}
	private void createTable(String tName) {
		SQLiteDatabase db;
		db = openHelper.getWritableDatabase();
		// if not exists makes the call harmless on every onCreate after the first.
		String sql = "create table if not exists " + tName
				+ "(_id INTEGER primary key autoincrement," + "" + "name "
				+ "varchar(20)," + "" + "ext " + "varchar(11)," + "" + "raw "
				+ "varchar(11)," + "" + "_index " + "varchar(11)," + ""
				+  "type "
				+ "integer," + "" + "format " + "integer," + "" + "father "
				+ "integer," + "" + "sclust "
				+ "integer," + "" + "time "
				+ "double)";
		db.execSQL(sql);
	}
	private List<DeviceFile_2> getListFiles(String table) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<DeviceFile_2> files;
		// Rows are filtered on _index and ordered newest time first.
		String sql = "select * from " + "MUSIC" + " where _index" + " = ?"
				+ " order by time desc";
		try {
			db = openHelper.getReadableDatabase();
			files = new ArrayList<DeviceFile_2>();
			cursor = db.rawQuery(sql, new String[] { table });
			while (cursor.moveToNext()) {
				DeviceFile_2 deviceFile = new DeviceFile_2();
				deviceFile.setFileName(abDBDao
						.getStringColumnValue("name", cursor));
				deviceFile.setExt(abDBDao.getStringColumnValue("ext", cursor));
				deviceFile.setRawName(abDBDao
						.getStringColumnValue("raw", cursor));
				deviceFile.setType(abDBDao.getIntColumnValue("type", cursor));
				deviceFile.setFormat(abDBDao
						.getIntColumnValue("format", cursor));
				deviceFile.setFather(abDBDao
						.getIntColumnValue("father", cursor));
				deviceFile.setSclust(abDBDao.getIntColumnValue("sclust",
						cursor));
				// IMAGE.BIN rows are skipped and never reach the returned list.
				if (deviceFile.getFileName().equals("IMAGE.BIN")) {
					continue;
				}
				files.add(deviceFile);
			}
			return files;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			abDBDao.closeDB(cursor, db);
		}
	}

	/**
	 * 查找音乐根目录数据
	 */
	public List<DeviceFile_2> queryRootLs(List<DeviceFile_2> ls) {
		// Clears and returns the shared field, so a caller that assigns the result gets the same
		// list object.
		mShownItemList.clear();
		for (DeviceFile_2 devFile : ls) {
			if (devFile.getFather() == DeviceFile_2.DIR_ROOT) {
				mShownItemList.add(devFile);
			}
		}
		return mShownItemList;
	}

	/**
	 * 进入文件夹，查找该文件夹下数据
	 */
	private void enterDir(String name) {
		// Matches by exact name without breaking; when a directory matches, queryDirLs refills
		// mShownItemList, so the loop continues over the new contents.
		for (int i = 0; i < mShownItemList.size(); i++) {
			if (mShownItemList.get(i).getFileName()
					.equals(name)) {
				itemInfo = mShownItemList.get(i);
				if (itemInfo.type == DeviceFile_2.DIR_TYPE) {
					lastSclust = itemInfo.getSclust();
					queryDirLs(microMediaFiles, lastSclust);
				}
			}
		}
	}

	/**
	 * 查找文件夹的数据
	 */
	public List<DeviceFile_2> queryDirLs(List<DeviceFile_2> ls, long father) {
		mShownItemList.clear();
		for (DeviceFile_2 devFile : ls) {
			// Keeps entries whose father equals the given directory's sclust.
			if (devFile.father == father) {
				mShownItemList.add(devFile);
			}
		}
		return mShownItemList;
	}

	class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment=null;
			switch (position) {
			case 0:
				fragment=NewdanceFragment.getInstans();
				break;
			case 2:
				fragment=ShowMeFragment.getInstanse();
				break;

			default:
				// Position 1 gets a new empty Fragment, a blank page between the two tabs.
				fragment=new Fragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must stay 3 so that pages 0 and 2 both exist.
			return 3;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		((MyApplication)getApplication()).isActiveShowPop(viewPager);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void setShowmeHandler(Handler handler) {
		// Set by the show-me fragment; onClick sends to it without a null check.
		showmeHandler = handler;
	}

	public void setDanceFragmentHandler(Handler handler) {
		danceFragmentHandler = handler;
	}
}
