/*
 * Shows the music list as an expandable list with one group per category title, each group holding
 * up to a fixed number of files plus a trailing empty-named entry that opens a "more" screen. On
 * start, and again when shown with no data or on a refresh broadcast, it rebuilds the groups from
 * the local MUSIC table, where each row's _index column tags its category. refreshShowList instead
 * walks a directory listing by folder name, caching each file into the table as it goes. The group
 * and child lists are shared with the adapter and must stay index-aligned. Playback and navigation
 * are requested through broadcasts.
 */
package com.lorratec.wifibox.subfragments;

import DeviceFile.DeviceFile_2;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ab.db.AbDBDao;
import com.ab.db.AbDBHelper;
import com.lorratec.wifibox.MoreActivity;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.SearchActivity;
import com.lorratec.wifibox.adapter.MediaAdapter;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.impl.FastTrackHelper;
import com.lorratec.wifibox.utils.L;

import it.sauronsoftware.ftp4j.FTPFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MusicFragment extends BaseContainerFragment implements Iconst,ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener{
	private static final int MSG_MEDIA_DIR = 0x1111;
	ExpandableListView id_elv;
	MediaAdapter adapter;
	/**
	 * Group titles; entry n pairs with child entry n, since every path that adds to one also adds
	 * to the other.
	 */
	List<String> group;
	List<List <DeviceFile_2>> child;
	/**
	 * Category titles from resources; index 0, 1 and 2 map to the "BZW", "BWW" and "BGD" tags used
	 * in the table and as folder names.
	 */
	String [] items;
	private DeviceFile_2 itemInfo;
	private AnimationDrawable animationDrawable;

	ImageView id_iv_loading;
	RelativeLayout id_rl_search;
	
	private AbDBDao abDBDao;
	private AbDBHelper openHelper;
	private String tableName;
	
	/**
	 * Flat listing that queryDirLs filters by father cluster to step through folders.
	 */
	List<DeviceFile_2> microMediaFiles = new ArrayList<DeviceFile_2>();
	/**
	 * Current directory view; queryDirLs clears and refills this same list object in place.
	 */
	List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = new ArrayList<String>();  
		child = new ArrayList<List<DeviceFile_2>>();
		items = getResources().getStringArray(R.array.title_list_music);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media, container,false);
		
		id_elv = (ExpandableListView) view.findViewById(R.id.id_elv);
		id_iv_loading = (ImageView) view.findViewById(R.id.id_iv_loading);
		id_rl_search = (RelativeLayout) view.findViewById(R.id.id_rl_search);
		
		(id_elv).setGroupIndicator(null);//去掉分组组件前面的箭头
		id_elv.setOnGroupClickListener(this);
		id_elv.setOnChildClickListener(this);
	
		id_rl_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SearchActivity.class);
				intent.putExtra("type_", "music");
				startActivityForResult(intent, 3);
			}
		});
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter = new MediaAdapter(group, child, getActivity());
		id_elv.setAdapter(adapter);
		// Groups are expanded by code because onGroupClick swallows clicks; with empty lists at
		// this point the loop does nothing.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			id_elv.expandGroup(i);
			adapter.notifyDataSetChanged();
		}
		animationDrawable = (AnimationDrawable) id_iv_loading.getDrawable();
		animationDrawable.start();
		
		openHelper = new AbDBHelper(getActivity());
		abDBDao = new AbDBDao();
		// The table must exist before showListFromDB reads it.
		createTable("MUSIC");
		showListFromDB();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			L.e("lym", "hide");
		}else{
			L.e("lym", "un hide");
			// Reloads only when nothing was loaded, so returning to the fragment does not repeat
			// the query.
			if(child.size() <= 0){
				L.e("lym", "get list");
				showListFromDB();
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			L.e("lym", "isVisibleToUser");
		}else{
			L.e("lym", " un isVisibleToUser");
		}
	}
	
	/**
	 * Loads one category: for title items[1] it reads rows tagged "BWW". A title matching none of
	 * the three leaves list null and adds no group.
	 */
	private void initializeData(String s) {
		List<DeviceFile_2> childitem = new ArrayList<DeviceFile_2>(); // 标题下的标题数据集合  
		List<DeviceFile_2> list = null;
		if(s.equals(items[0])){
			list = getListFiles("BZW");
		}else if(s.equals(items[1])){
			list = getListFiles("BWW");
		}else if(s.equals(items[2])){
			list = getListFiles("BGD");
		}
		
		if(list != null && list.size() > 0){
			for (int i= 0; i < list.size(); i++) {  
				// Keeps only the first 10 rows in time order; a category with 25 rows shows 10
				// plus the sentinel.
				if(i<10){
					childitem.add(list.get(i));
				}
			}
			// The empty-name sentinel is what onChildClick treats as the "more" row.
			DeviceFile_2 deviceFile = new DeviceFile_2();
			deviceFile.setFileName("");
			childitem.add(deviceFile);
			child.add(childitem);
			// The group is added only when its list is non-empty, so an empty category shifts
			// later groups up and keeps group and child aligned.
			group.add(s);  
		}
	}
	
	/**
	 * Both lists are cleared before rebuilding, because the adapter holds these same list objects.
	 */
	private void showListFromDB() {
		group.clear();
		child.clear();
		for (int i = 0; i < items.length; i++) { 
			initializeData(items[i]);
		}
		if(adapter == null){
			adapter = new MediaAdapter(group, child, getActivity());
		}
		adapter.notifyDataSetChanged();
		id_iv_loading.setVisibility(View.GONE);
		
		if(child.size() > 0){
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				id_elv.expandGroup(i);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
    private void createTable(String tName){  
    	SQLiteDatabase db = openHelper.getWritableDatabase();
        // Holds every category in one table; _index stores the category tag and time the insert
        // moment in milliseconds, which getListFiles sorts on.
        String sql = "create table if not exists "+tName+"(_id INTEGER primary key autoincrement,"  
                +"name varchar(20),"  
                +"ext varchar(11),"
                +"raw varchar(11),"
                +"_index varchar(11),"
                +"type integer,"  
                +"format integer,"  
                +"father integer,"  
                +"sclust integer,"  
                +"time double)";
        db.execSQL(sql);  
    }  
  
    private void dropTable(String tName) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String sql = "drop table "+tName;
		db.execSQL(sql);
	}
    
	private void deleteData(String tName) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String sql = "DELETE FROM " + tName;
		db.execSQL(sql);
	}
	
	private void deleteRow(String tName, long sclust){  
    	SQLiteDatabase db = openHelper.getWritableDatabase();
        // Removes rows by cluster number.
        String sql = "DELETE FROM "+tName+" WHERE sclust = '"+sclust+"'";
        db.execSQL(sql); 
    }  
	
	/**
	 * Tags the row with the current tableName, so callers must set tableName first; returns the
	 * row id, -1 if SQLite rejects the insert, or 0 if an exception was caught.
	 */
	private synchronized long insert(DeviceFile_2 deviceFile){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		long row = 0 ;
		
		Date dt = new Date();
		long time = dt.getTime();
		
		try {
			db = openHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("_index",tableName);
			values.put("name",deviceFile.getFileName());
			values.put("ext",deviceFile.getExt());
			values.put("raw",deviceFile.getRawName());
			values.put("type",deviceFile.getType());
			values.put("format",deviceFile.getFormat());
			values.put("father",deviceFile.getFather());
			values.put("sclust",deviceFile.getSclust());
			values.put("time",time);
			row = db.insert("MUSIC", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			abDBDao.closeDB(cursor, db);
		}

		return row;
	}
	
	/**
	 * Looks up the first row whose name equals the given string and maps it back to a
	 * DeviceFile_2; returns null on an exception and also when no row matches.
	 */
	private DeviceFile_2 getDeviceFile(String path){
		DeviceFile_2 deviceFile=null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openHelper.getReadableDatabase();
			String columns = "name = ?";
			String [] sql = {path};
			cursor =db.query("BGD", null, columns, sql, null, null, null);
			if(cursor.moveToFirst()){
				deviceFile = new DeviceFile_2();
				deviceFile.setFileName(abDBDao.getStringColumnValue("name", cursor));
				deviceFile.setExt(abDBDao.getStringColumnValue("ext", cursor));
				deviceFile.setRawName(abDBDao.getStringColumnValue("raw", cursor));
				deviceFile.setType(abDBDao.getIntColumnValue("type", cursor));
				deviceFile.setFormat(abDBDao.getIntColumnValue("format", cursor));
				deviceFile.setFather(abDBDao.getIntColumnValue("father", cursor));
				deviceFile.setSclust(abDBDao.getIntColumnValue("sclust", cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			abDBDao.closeDB(cursor, db);
		}
		return deviceFile;
	}
	
	/**
	 * Returns the category's rows oldest first, an empty list when none match, or null if the
	 * query throws; initializeData handles both.
	 */
	private synchronized List<DeviceFile_2> getListFiles(String table){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<DeviceFile_2> deviceFiles = null;
		String sql = "select * from MUSIC where _index = ? order by time";
		try {
			db = openHelper.getReadableDatabase();
			deviceFiles = new ArrayList<DeviceFile_2>();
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
				
				// Entries whose name contains IMAGE.BIN are left out of the list.
				if(!deviceFile.getFileName().contains("IMAGE.BIN")){
					deviceFiles.add(deviceFile);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			abDBDao.closeDB(cursor, db);
		}
		return deviceFiles;
	}
	
	/**
	 * Builds one group: enterDir descends into the category folder, refilling mShownItemList,
	 * which ls refers to when refreshShowList passes it.
	 */
	private void addInfo(String group_item,List<DeviceFile_2> ls){//插数据  title content
		group.add(group_item);
		List<DeviceFile_2> childitem = new ArrayList<DeviceFile_2>(); // 标题下的标题数据集合
		if(group_item.equals(items[0])){
			enterDir("BZW");
		}else if(group_item.equals(items[1])){
			enterDir("BWW");
		}else if(group_item.equals(items[2])){
			enterDir("BGD");
		}
		for (int i = 0; i < ls.size(); i++) {
			itemInfo = ls.get(i);
			
            if (itemInfo.type == DeviceFile_2.FILE_TYPE) {
            	// The limit tests the list index, not the count of files kept, so folders mixed in
            	// ahead of files reduce how many appear.
            	if(i < 20){
            		childitem.add(ls.get(i));
            	}
            	
            	// Every file is cached regardless of the display limit.
            	insert(ls.get(i));
            }
        }
		DeviceFile_2 deviceFile = new DeviceFile_2();
		deviceFile.setFileName("");
		childitem.add(deviceFile);
		child.add(childitem);
		// Steps back to the parent of the folder just entered so the next enterDir call can find a
		// sibling folder by name.
		queryDirLs(microMediaFiles, queryFather(microMediaFiles, lastSclust));
	}

	/**
	 * Runs off the UI thread; sets tableName to "MUSIC" before each insert, so these rows carry
	 * _index "MUSIC".
	 */
	private void fillAllDataToBD(List<DeviceFile_2> date) {
		for (int i = 0; i < date.size(); i++) {
			DeviceFile_2 itemInfo = date.get(i);
			if (itemInfo.type == DeviceFile_2.FILE_TYPE) {
				tableName = "MUSIC";
				long x = insert(itemInfo);
				L.e("lym", x + " insert row" + itemInfo.getFileName());
			}

		}
	}
	
	/**
	 * Keeps entries whose father is the root marker; like queryDirLs it reuses mShownItemList.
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
	 * Only the three category names update tableName, so enterDir("AYY") moves into that folder
	 * without changing the tag.
	 */
	private void enterDir(String name) {
		if(name.equals("BZW") || name.equals("BWW") || name.equals("BGD")){
			tableName = name;
		}
		
		for (int i = 0; i < mShownItemList.size(); i++) {
			if(mShownItemList.get(i).getFileName().equals(name)){
				itemInfo = mShownItemList.get(i);
				if (itemInfo.type == DeviceFile_2.DIR_TYPE) {
					// Remembered so addInfo can find this folder's parent afterwards.
					lastSclust = itemInfo.getSclust();
					queryDirLs(microMediaFiles, lastSclust);
				}
			}
		}
	}
	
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
     * Returns the father of the first entry with this cluster, or 0 when none matches.
     */
    public long queryFather(List<DeviceFile_2> ls, long sclust) {
        for (DeviceFile_2 devFile : ls) {
            if (devFile.sclust == sclust) {
                return devFile.father;
            }
        }
        return 0;
    }
    
    /**
     * -1 until a folder has been entered.
     */
    private long lastSclust = -1;
	private List<FTPFile> mFileList = new ArrayList<FTPFile>();

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
		// Returning true consumes the click, so groups stay in the expanded state set by code.
		return true;//返回true  表示 不展开
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		itemInfo = child.get(groupPosition).get(childPosition);
		// A real file requests playback (msg 22) and hides title and bottom bars; the empty-name
		// sentinel opens MoreActivity for that group's category instead.
		if(!itemInfo.getFileName().equals("")){
			optMediaFiles(22, itemInfo.sclust, itemInfo.MEDIA_MUSIC,0);
			
			Intent intent = new Intent("com.jieli.wifibox.PLAYING2");
            getActivity().sendBroadcast(intent);
            Intent intentHide = new Intent("com.jieli.wifibox.HIDE_TITLE2");
            getActivity().sendBroadcast(intentHide);
            
            Intent intent1 = new Intent("com.jieli.wifibox.HIDE_BOTTOM");
            getActivity().sendBroadcast(intent1);

		}else{
			Intent i = new Intent(getActivity(),MoreActivity.class);
			i.putExtra("type", group.get(groupPosition));
			i.putExtra("type_", "music");
			startActivity(i);
			Intent ii = new Intent("com.jieli.wifibox.HIDE_MUSIC_TITLE");
            ii.putExtra("title", group.get(groupPosition));
            getActivity().sendBroadcast(ii);
		}
		// Returning false leaves the click unconsumed.
		return false;
	}
	
	/**
	 * Sends a broadcast with the generic MAIN action carrying the command code, cluster, media
	 * type and screen as extras.
	 */
	public void optMediaFiles(int msg,long sclust,int type,int screen){
        Intent playMediaIntent = new Intent(Intent.ACTION_MAIN);
        playMediaIntent.putExtra("msg", msg);
        playMediaIntent.putExtra("sclust", sclust);
        playMediaIntent.putExtra("mediaType", type);
        playMediaIntent.putExtra("screen", screen);
        getActivity().sendBroadcast(playMediaIntent);
    }
	
	private void fliter() {
		IntentFilter infliter = new IntentFilter();
		infliter.addAction("com.jieli.wifibox.FRESH_UI");
		infliter.addAction("com.jieli.wifibox.BACK_FRESH_LIST");
		infliter.addAction(FastTrackHelper.ACTION_MEDIA_DIR_FILES);
		infliter.addAction("com.jieli.wifibox.MEDIA_OPT_FILES");
		// Registered in onResume and unregistered in onPause; the two calls must stay paired,
		// since unregistering a receiver that was never registered throws.
		getActivity().registerReceiver(freshReceiver, infliter);
	}

	@Override
	public void onResume() {
		super.onResume();
		fliter();
	}
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(freshReceiver);
	}
	public BroadcastReceiver freshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.jieli.wifibox.FRESH_UI")) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}else if("com.jieli.wifibox.MEDIA_OPT_FILES".equals(intent.getAction())){
				// On reply code 24 it asks for directory files with code 21.
				if(24 == intent.getIntExtra("msg",-1)){
					   Intent getDirFiles = new Intent(Intent.ACTION_MAIN); 
			           getDirFiles.putExtra("msg", 21);
			           getActivity().sendBroadcast(getDirFiles);
			    }
			}else if("com.jieli.wifibox.BACK_FRESH_LIST".equals(intent.getAction())){
				showListFromDB();
			}
		}
	};
	
	/**
	 * Rebuilds the groups from a fresh listing: the list becomes mShownItemList, enterDir("AYY")
	 * moves into that folder, then addInfo handles each category in turn.
	 */
	public void refreshShowList(List<DeviceFile_2> list){
		mShownItemList = list;
		group.clear();
		child.clear();
		enterDir("AYY");
		for (int i = 0; i < items.length; i++) { 
			addInfo(items[i], mShownItemList);
		}
		if(adapter == null){
			adapter = new MediaAdapter(group, child, getActivity());
		}
		adapter.notifyDataSetChanged();
		
		// The database fill runs on a separate thread so the UI is not blocked.
		new Thread(){
			public void run() {
				fillAllDataToBD(microMediaFiles);
			};
		}.start();
		
		id_iv_loading.setVisibility(View.GONE);
		mApplication.setMediaList(microMediaFiles);
		
		for (int i = 0; i < adapter.getGroupCount(); i++) {
    		id_elv.expandGroup(i);
    		adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Wraps a message with id, arg1 and obj and posts it to the given handler.
	 */
	public void sendMsg(Handler handler,int id,int param,Object ob){
		Message msg = (Message) handler.obtainMessage(id);
		msg.obj = ob;
		msg.arg1 = param;
		handler.sendMessage(msg);
	}
}
