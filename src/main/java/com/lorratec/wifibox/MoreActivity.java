/*
 * Shows one media category as a list indexed by pinyin with a letter side bar, and turns a tap
 * into a playback broadcast before closing. onCreate runs initView, which sets the title bar from
 * the launching intent's "type" extra, and then init, which wires the listeners and starts
 * mSearchRunnable on a worker thread. That runnable reads the MUSIC rows for the category through
 * getListFiles, turns them into SortModel entries with filledData and orders them. It then posts
 * MSG_INITIALIZE_DATA, so that handler hands the finished list to the adapter on the main thread.
 */
package com.lorratec.wifibox;

import DeviceFile.DeviceFile_2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.db.AbDBDao;
import com.ab.db.AbDBHelper;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorratec.wifibox.search.CharacterParser;
import com.lorratec.wifibox.search.MoreSortAdapter;
import com.lorratec.wifibox.search.PinyinComparator;
import com.lorratec.wifibox.search.SideBar;
import com.lorratec.wifibox.search.SortModel;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MoreActivity extends BaseActivity {

	/**
	 * The launching intent, kept so that the "type" extra can be read again later; that value
	 * chooses the title text, the database _index code, the sort rule and which broadcasts are
	 * sent.
	 */
	private Intent getIntent;
	private ListView id_lv;
	private MoreSortAdapter adapter;
	private TextView dialog,id_tv_right,id_tv_left,id_tv_center;
	private SideBar sideBar;
	private ImageView id_iv_back;
	private RelativeLayout id_rl_search;
	private MyApplication application;
	private DeviceFile_2 itemInfo;
	private List<DeviceFile_2> microMediaFiles = new ArrayList<DeviceFile_2>();
	/**
	 * queryDirLs and queryRootLs clear and refill this same list, so a list returned by one call
	 * changes under the caller on the next call; the background load also replaces it with the
	 * database result.
	 */
	private List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();
	private long lastSclust = -1;
	/**
	 * 搜索框
	 */
	private ClearEditText mClearEditText;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * The adapter is built on this empty list, but the load runnable assigns a new list object
	 * here, so the adapter sees the loaded rows only through updateListView.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	/**
	 * 根据拼音来排列ListView里面的数据
	 */
	private PinyinComparator pinyinComparator;
	
	/**
	 * The message code the load runnable posts once SourceDateList is filled and sorted.
	 */
	private final int MSG_INITIALIZE_DATA = 17 ;
	
	private AbDBHelper openHelper;
	private AbDBDao abDBDao;
	private SQLiteDatabase db = null;
	private String type,tableName;
	private GoogleApiClient client;

	private Thread mThread = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		getIntent = getIntent();
		application = (MyApplication) getApplication();
		microMediaFiles = new ArrayList<DeviceFile_2>(application.getMediaList());

		openHelper = new AbDBHelper(this);
		abDBDao = new AbDBDao();
		initView();
		init();
		// The client is only built here; onStart connects it and onStop disconnects it.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	private void initView(){
		 id_lv = (ListView) findViewById(R.id.id_lv);
		 id_rl_search = (RelativeLayout) findViewById(R.id.id_rl_search);
		 sideBar = (SideBar) findViewById(R.id.sidrbar);
		 dialog = (TextView) findViewById(R.id.dialog);
		 id_tv_right = (TextView) findViewById(R.id.id_tv_right);
		 id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		 id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		 id_iv_back = (ImageView)this.findViewById(R.id.id_iv_back);
		 
		 id_tv_right.setVisibility(View.VISIBLE);
		 type = getIntent.getStringExtra("type");
		 // Only the six known type values change the left title text; any other value leaves the
		 // text from the layout.
		 if("中文儿歌".equals(type)||"外文儿歌".equals(type)||"古典音乐".equals(type)){
			 id_tv_left.setText("音乐天使");
		 }else if("经典故事".equals(type)||"探索故事".equals(type)||"习惯养成".equals(type)){
			 id_tv_left.setText("故事大王");
		 }
		 id_tv_right.setText(R.string.text_playing);
    	 id_tv_left.setVisibility(View.VISIBLE);
    	 id_iv_back.setVisibility(View.VISIBLE);
    	 id_tv_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
    	 id_tv_center.setText(getIntent.getStringExtra("type"));
  		 Drawable drawable=getResources().getDrawable(R.mipmap.arrow_right);
  		 // setCompoundDrawables draws a drawable using its own bounds, so without setBounds the
  		 // arrow would have zero size and not show.
  		 drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
    	 id_tv_right.setCompoundDrawables(null, null, drawable, null);
    	 
    	 // Each view gets its own clickListener instance; the listener tells the views apart only
    	 // by view id.
    	 id_tv_left.setOnClickListener(new clickListener());
    	 id_iv_back.setOnClickListener(new clickListener());
    	 id_tv_right.setOnClickListener(new clickListener()); 
	}

	@Override
	protected void onResume() {
		super.onResume();
        ((MyApplication) getApplication()).isActiveShowPop(id_lv);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        client.connect();
        // onStop ends an Action built from the same title and URIs, so each start in onStart is
        // matched by an end.
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "More Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.lorratec.wifibox/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "More Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.lorratec.wifibox/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }
	
	private void init() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		sideBar.setTextView(dialog);

		L.e("lym","init of MoreActivity......");
		// The thread is started before the adapter exists. This works because the handler runs on
		// the main thread, which cannot process the posted message until onCreate returns, and by
		// then the adapter has been assigned.
		mThread = new Thread(mSearchRunnable);
		mThread.start();
		
		adapter = new MoreSortAdapter(this, SourceDateList);
		id_lv.setAdapter(adapter);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					id_lv.setSelection(position);
				}

			}
		});
		id_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes SourceDateList, which matches the rows on screen because the
				// adapter was last given this same list.
				DeviceFile_2 itemInfo = SourceDateList.get(position).getDeviceFile();
    			// Broadcasts msg 22 with the tapped file's sclust as the file to play, the music
    			// media type and screen 0.
    			optMediaFiles(22, itemInfo.sclust, itemInfo.MEDIA_MUSIC, 0);
				type = getIntent.getStringExtra("type");
				// The first three type values send the PLAYING2 and HIDE_TITLE2 broadcasts and the
				// other three send PLAYING1 and HIDE_TITLE1. An unknown type sends neither, but
				// HIDE_BOTTOM below is sent every time.
				if("中文儿歌".equals(type)||"外文儿歌".equals(type)||"古典音乐".equals(type)){
		    		Intent intentPlaying = new Intent("com.jieli.wifibox.PLAYING2");
		            sendBroadcast(intentPlaying);
		            Intent intentHide = new Intent("com.jieli.wifibox.HIDE_TITLE2");
		            sendBroadcast(intentHide);
				}else if("经典故事".equals(type)||"探索故事".equals(type)||"习惯养成".equals(type)){
					Intent intentPlaying = new Intent("com.jieli.wifibox.PLAYING1");
        			sendBroadcast(intentPlaying);
        			Intent intentHide = new Intent("com.jieli.wifibox.HIDE_TITLE1");
        			sendBroadcast(intentHide);
				}
				Intent intent = new Intent("com.jieli.wifibox.HIDE_BOTTOM");
				sendBroadcast(intent);
				MoreActivity.this.finish();
			}
		});

		id_rl_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, SearchActivity.class);
				startActivityForResult(intent, 3);
			}
		});

	}

	public void optMediaFiles(int msg, long sclust, int type,int screen) {
		// All playback commands go out as a broadcast with ACTION_MAIN and the extras msg, sclust,
		// mediaType and screen; the parameter named type hides the field of the same name.
		Intent playMediaIntent = new Intent(Intent.ACTION_MAIN);
		playMediaIntent.putExtra("msg", msg);
		playMediaIntent.putExtra("sclust", sclust);
		playMediaIntent.putExtra("mediaType", type);
		playMediaIntent.putExtra("screen", screen);
		sendBroadcast(playMediaIntent);
	}

	// 取出文件项，增加拼音字段和首字母，生成用于搜索的列表
	private List<SortModel> filledData(List<DeviceFile_2> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			DeviceFile_2 itemInfo = date.get(i);
			if(itemInfo.type == DeviceFile_2.FILE_TYPE){
				SortModel sortModel = new SortModel();
				sortModel.setName(itemInfo.getFileName());
				sortModel.setDeviceFile(itemInfo);
				//汉字转换成拼音
				String pinyin = characterParser.getSelling(itemInfo.getFileName());
				String sortString = pinyin.substring(0, 1).toUpperCase();
				 //正则表达式，判断首字母是否是英文字母
	 		    if(sortString.matches("[A-Z]")){
					sortModel.setSortLetters(sortString.toUpperCase());
				}else{
					sortModel.setSortLetters("#");
				}
	 		    sortModel.setPinyin(pinyin);
				mSortList.add(sortModel);
			}
		}
		return mSortList;

	}


	/**
	 * Picks the entries whose father equals the given value and returns the shared mShownItemList,
	 * not a new list.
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
	 * Same as queryDirLs, but it compares getFather() with DeviceFile_2.DIR_ROOT.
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
	
	// 标题栏按钮点击操作
	private class clickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_iv_back:
			case R.id.id_tv_left:
				MoreActivity.this.finish();
				break;
			case R.id.id_tv_right:
				// The right button hides the bottom bar and sends the PLAYING/HIDE_TITLE pair for
				// the category. It then broadcasts msg 52, with cmd 611 for the first three types,
				// cmd 601 for the other three, and no cmd extra for any other type.
				Intent intent1 = new Intent("com.jieli.wifibox.HIDE_BOTTOM");
				sendBroadcast(intent1);
				Intent intent = new Intent(Intent.ACTION_MAIN);
	    		intent.putExtra("msg", 52);
				type = getIntent.getStringExtra("type");
				if("中文儿歌".equals(type)||"外文儿歌".equals(type)||"古典音乐".equals(type)){
					Intent intentPlaying = new Intent("com.jieli.wifibox.PLAYING2");
		            sendBroadcast(intentPlaying);
		            Intent intentHide = new Intent("com.jieli.wifibox.HIDE_TITLE2");
		            sendBroadcast(intentHide);
		            intent.putExtra("cmd", 611);
				}else if("经典故事".equals(type)||"探索故事".equals(type)||"习惯养成".equals(type)){
					Intent intentPlaying = new Intent("com.jieli.wifibox.PLAYING1");
        			sendBroadcast(intentPlaying);
        			Intent intentHide = new Intent("com.jieli.wifibox.HIDE_TITLE1");
        			sendBroadcast(intentHide);
        			intent.putExtra("cmd", 601);
				}
				sendBroadcast(intent);
				MoreActivity.this.finish();
				break;
			default:
				break;
			}
		}
		
	}

	// 从数据库读取指定分类的文件列表
	private List<DeviceFile_2> getListFiles(final String table) {
		Cursor cursor = null;
		List<DeviceFile_2> files = null;
		String sql = "select * from MUSIC where _index = ? order by time";
		try {
			db = openHelper.getReadableDatabase();
			files = new ArrayList<DeviceFile_2>();
			cursor = db.rawQuery(sql, new String[]{table});
			while (cursor.moveToNext()) {
				DeviceFile_2 deviceFile = new DeviceFile_2();
				deviceFile.setFileName(abDBDao.getStringColumnValue("name", cursor));
				deviceFile.setExt(abDBDao.getStringColumnValue("ext", cursor));
				deviceFile.setRawName(abDBDao.getStringColumnValue("raw", cursor));
				deviceFile.setType(abDBDao.getIntColumnValue("type", cursor));
				deviceFile.setFormat(abDBDao.getIntColumnValue("format", cursor));
				deviceFile.setFather(abDBDao.getIntColumnValue("father", cursor));
				deviceFile.setSclust(abDBDao.getIntColumnValue("sclust", cursor));
				if(deviceFile.getFileName().equals("IMAGE.BIN")){
					continue;
				}
				files.add(deviceFile);
			}
			return files;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on both the normal path and the exception path, because of the
			// finally block.
			abDBDao.closeDB(cursor, null);
		}
		return null;

	}

	/**
	 * Runs on mThread, so it only prepares data and never touches views; the result reaches the
	 * screen through handler.
	 */
	final Runnable mSearchRunnable = new Runnable() {
		@Override
		public void run() {
			String type = getIntent.getStringExtra("type");
			getIntent.getStringExtra("type_");
			// Each category maps to a three-letter _index code, which is also stored in tableName
			// for insert. An unknown type loads nothing and leaves mShownItemList as it was.
			if("中文儿歌".equals(type)){
				tableName = "BZW";
				mShownItemList = getListFiles("BZW");
			}else if("外文儿歌".equals(type)){
				tableName = "BWW";
				mShownItemList = getListFiles("BWW");
			}else if("古典音乐".equals(type)){
				tableName = "BGD";
				mShownItemList = getListFiles("BGD");
			}else if("经典故事".equals(type)){
				tableName = "BJD";
				mShownItemList = getListFiles("BJD");
			}else if("探索故事".equals(type)){
				tableName = "BTS";
				mShownItemList = getListFiles("BTS");
			}else if("习惯养成".equals(type)){
				tableName = "BXG";
				mShownItemList = getListFiles("BXG");
			}
			// getListFiles returns null when the query fails; replacing that with an empty list
			// lets filledData and the sorting below run on zero entries.
			if (mShownItemList == null) {
				mShownItemList = new ArrayList<DeviceFile_2>();
			}
			SourceDateList = filledData(mShownItemList);
			// 前面固定数量的条目保持原顺序，其余按拼音排序
			if("中文儿歌".equals(type)){
				// The first 24 entries of this category keep their database order (oldest "time"
				// first) and are grouped under the letter "0", ahead of the pinyin-sorted rest.
				// A list with fewer than 24 files keeps all of them in this first group.
				int fixedCount = Math.min(24, SourceDateList.size());
				for (int i = 0; i < fixedCount; i++) {
					SourceDateList.get(i).setSortLetters("0");
				}
				// Both parts are copied into new lists because subList returns views of
				// SourceDateList, and those views would become invalid after the clear() below.
				List<SortModel> sublist1 = new ArrayList<SortModel>(SourceDateList.subList(0, fixedCount));
				List<SortModel> sublist2 = new ArrayList<SortModel>(SourceDateList.subList(fixedCount, SourceDateList.size()));
				Collections.sort(sublist2, pinyinComparator);
				SourceDateList.clear();
				for (int i = 0; i < sublist1.size(); i++) {
					SourceDateList.add(sublist1.get(i));
				}
				for (int i = 0; i < sublist2.size(); i++) {
					SourceDateList.add(sublist2.get(i));
				}
			}else if("习惯养成".equals(type)){
				// This uses the same scheme as the category above, with 40 entries grouped under
				// "1". For example, 55 files give 40 in database order followed by 15 sorted by
				// pinyin.
				int fixedCount = Math.min(40, SourceDateList.size());
				for (int i = 0; i < fixedCount; i++) {
					SourceDateList.get(i).setSortLetters("1");
				}
				List<SortModel> sublist1 = new ArrayList<SortModel>(SourceDateList.subList(0, fixedCount));
				//List.subList()	返回此 List 的一部分的视图，其范围从 fromIndex（包括）到 toIndex（不包括）。
				List<SortModel> sublist2 = new ArrayList<SortModel>(SourceDateList.subList(fixedCount, SourceDateList.size()));
				Collections.sort(sublist2, pinyinComparator);
				SourceDateList.clear();
				for (int i = 0; i < sublist1.size(); i++) {
					SourceDateList.add(sublist1.get(i));
				}
				for (int i = 0; i < sublist2.size(); i++) {
					SourceDateList.add(sublist2.get(i));
				}				
			}else{
				// Every other category is sorted by pinyin as a whole.
				Collections.sort(SourceDateList, pinyinComparator);
			}
			// Passes the finished SourceDateList to the main thread; the empty message carries no
			// data, so the handler reads the field.
			handler.sendEmptyMessage(MSG_INITIALIZE_DATA);
		}
	};

	/**
	 * Adds a MUSIC row under the current tableName, stamped with the current time in milliseconds,
	 * which sets the order getListFiles returns. The result is the id from SQLiteDatabase.insert
	 * (-1 when the insert fails) or 0 when an exception is caught first.
	 */
	private synchronized long insert(DeviceFile_2 deviceFile) {
		long row = 0;
		java.util.Date dt = new Date();
		long time = dt.getTime();//取得被转化时间的时间戳
		try {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("_index", tableName);
			values.put("name", deviceFile.getFileName());
			values.put("ext", deviceFile.getExt());
			values.put("raw", deviceFile.getRawName());
			values.put("type", deviceFile.getType());
			values.put("format", deviceFile.getFormat());
			values.put("father", deviceFile.getFather());
			values.put("sclust", deviceFile.getSclust());
			values.put("time", time);
			row = db.insert("MUSIC", null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return row;
	}
	
    //删除表中指定sclust的记录
	private void deleteRow(String tName, long sclust) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// tName is used directly as the table name, and sclust is compared as a quoted text value.
		String sql = "DELETE FROM " + tName + " WHERE sclust = '" + sclust +"'";
		db.execSQL(sql);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, which
	 * is the main thread, so handleMessage can update the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INITIALIZE_DATA:
				adapter.updateListView(SourceDateList);
				break;
			default:
				break;
			}
		}
	};

}
