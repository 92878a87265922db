/*
 * Shows story audio in an expandable list with one group per title from the title_list_story
 * array, each title tied to a device directory code (BJD, BTS or BXG). Two paths fill the shared
 * group and child lists. showListFromDB reads rows cached in the SQLite table MUSIC.
 * refreshShowList walks a device listing through enterDir and queryDirLs and writes each file back
 * to that table. onActivityCreated must run first, because it builds the adapter, the database
 * helper and the table. freshReceiver is registered in onResume and unregistered in onPause, so it
 * only reacts while the fragment is resumed.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StoryFragment extends BaseContainerFragment implements Iconst, ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener
{
	/**
	 * Group titles, kept index-aligned with child: child.get(n) holds the entries shown under
	 * group.get(n).
	 */
	List<String> group;
	List<List<DeviceFile_2>> child;
	MediaAdapter adapter;
	ExpandableListView id_elv;
	ImageView id_iv_loading;
	RelativeLayout id_rl_search;
	String[] items;
	private static final int MSG_MEDIA_DIR = 0x1112;
	private DeviceFile_2 itemInfo;
	private AnimationDrawable animationDrawable;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		group = new ArrayList<String>();
		child = new ArrayList<List<DeviceFile_2>>();
		// items[0..2] must line up with the BJD, BTS and BXG codes used in initializeData and
		// addInfo.
		items = getResources().getStringArray(R.array.title_list_story);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_media, container, false);
		id_elv = (ExpandableListView) v.findViewById(R.id.id_elv);

		id_iv_loading = (ImageView) v.findViewById(R.id.id_iv_loading);
		id_rl_search = (RelativeLayout) v.findViewById(R.id.id_rl_search);

		id_elv.setGroupIndicator(null);

		id_elv.setOnGroupClickListener(this);

		id_elv.setOnChildClickListener(this);

		id_rl_search.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("type_", "story");
				startActivityForResult(intent, 3);
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		adapter = new MediaAdapter(group, child, getActivity());

		id_elv.setAdapter(adapter);

		// Both lists are still empty here, so this loop only matters if data was loaded earlier;
		// the real expansion happens in showListFromDB.
		for (int i = 0; i < adapter.getGroupCount(); i++)
		{
			id_elv.expandGroup(i);

			adapter.notifyDataSetChanged();
		}
		animationDrawable = (AnimationDrawable) id_iv_loading.getDrawable();
		animationDrawable.start();

		// openHelper and abDBDao are first set here, so createTable, insert and getListFiles fail
		// if they are called before this point.
		openHelper = new AbDBHelper(getActivity());
		abDBDao = new AbDBDao();
		createTable("MUSIC");
		showListFromDB();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{

		super.onHiddenChanged(hidden);
		if (hidden)
		{
			L.e("lym", "hide story");
		} else
		{
			L.e("lym", "un hide story");
			// Reloads from the database only when no group was loaded, so showing the fragment
			// again does not rebuild a list that is already filled.
			if (child.size() <= 0)
			{
				L.e("lym", "get list story");
				showListFromDB();
			}

		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Maps a title to its _index code and adds a group only when the table has rows for it, so
	 * empty titles are skipped. For example, 15 BJD rows give 10 entries plus the trailing
	 * sentinel.
	 */
	private void initializeData(String g)
	{
		List<DeviceFile_2> menuItems = null;
		List<DeviceFile_2> childitem = new ArrayList<DeviceFile_2>();
		if (g.equals(items[0]))
		{
			menuItems = getListFiles("BJD");
		} else if (g.equals(items[1]))
		{
			menuItems = getListFiles("BTS");
		} else if (g.equals(items[2]))
		{
			menuItems = getListFiles("BXG");
		}
		if (menuItems != null && menuItems.size() > 0)
		{
			for (int i = 0; i < menuItems.size(); i++)
			{
				if (i < 10)
				{
					childitem.add(menuItems.get(i));
				}

			}
			// an entry with an empty name opens the full list when clicked
			DeviceFile_2 item = new DeviceFile_2();
			item.setFileName("");
			childitem.add(item);
			child.add(childitem);
			group.add(g);
		}

	}

	private void showListFromDB()
	{
		// Clearing both lists before rebuilding keeps group and child the same length and avoids
		// duplicate groups on repeat loads.
		group.clear();
		child.clear();
		for (int j = 0; j < items.length; j++)
		{
			initializeData(items[j]);
		}
		// The adapter was given these same list objects, so notifying it is enough to show the new
		// contents.
		if (adapter == null)
		{

			adapter = new MediaAdapter(group, child, getActivity());
		}

		adapter.notifyDataSetChanged();
		id_iv_loading.setVisibility(View.GONE);

		if (child.size() > 0)
		{
			for (int i = 0; i < adapter.getGroupCount(); i++)
			{
				id_elv.expandGroup(i);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void createTable(String tName)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// The _index column holds the directory code (currentTable), and time holds the insert
		// time in milliseconds, which getListFiles uses for ordering.
		String sql = "create table if not exists " + tName
				+ "(_id INTEGER primary key autoincrement,name varchar(20),ext varchar(11),raw varchar(11),_index varchar(11),type integer,format integer,father integer,sclust integer,time double)";
		db.execSQL(sql);
	}

	@SuppressWarnings("unused")
	private void deleteRow(String tName, long sclust)
	{
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String sql = "DELETE FROM " + tName + " WHERE " + "sclust" + " = '" + sclust + "'";
		db.execSQL(sql);
	}

	/**
	 * Directory code stamped into the _index column on insert; only enterDir sets it, and only for
	 * BJD, BTS or BXG.
	 */
	private String currentTable;

	/**
	 * Every row gets the current wall-clock time, so rows come back in insertion order when sorted
	 * by time. Returns the new row id, or 0 if the insert threw.
	 */
	private synchronized long insert(DeviceFile_2 df2)
	{
		SQLiteDatabase db = null;
		long row = 0;
		Date dt = new Date();
		long time = dt.getTime();
		try
		{
			db = openHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("_index", currentTable);
			values.put("name", df2.getFileName());
			values.put("ext", df2.getExt());
			values.put("raw", df2.getRawName());
			values.put("type", df2.getType());
			values.put("format", df2.getFormat());
			values.put("father", df2.getFather());
			values.put("sclust", df2.getSclust());
			values.put("time", time);
			row = db.insert("MUSIC", null, values);

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			abDBDao.closeDB(null, db);
		}

		return row;
	}

	private List<DeviceFile_2> getListFiles(String col)
	{

		SQLiteDatabase db = null;
		// Rows come back oldest first, so the first ten shown by initializeData are the earliest
		// inserted.
		String sql = "select * from MUSIC where _index ='" + col + "' order by time";
		Cursor c = null;
		try
		{
			db = openHelper.getReadableDatabase();

			List<DeviceFile_2> list = new ArrayList<DeviceFile_2>();

			c = db.rawQuery(sql, null);

			while (c.moveToNext())
			{
				DeviceFile_2 deviceFile = new DeviceFile_2();
				deviceFile.setFileName(abDBDao.getStringColumnValue("name", c));
				deviceFile.setExt(abDBDao.getStringColumnValue("ext", c));
				deviceFile.setRawName(abDBDao.getStringColumnValue("raw", c));
				deviceFile.setType(abDBDao.getIntColumnValue("type", c));
				deviceFile.setFormat(abDBDao.getIntColumnValue("format", c));
				deviceFile.setFather(abDBDao.getIntColumnValue("father", c));
				deviceFile.setSclust(abDBDao.getIntColumnValue("sclust", c));
				list.add(deviceFile);
			}
			return list;
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			abDBDao.closeDB(c, db);
		}
		// Reached only after an exception, so callers see null instead of an empty list;
		// initializeData checks for that.
		return null;

	}

	private AbDBHelper openHelper;

	private AbDBDao abDBDao;

	public BroadcastReceiver freshReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// FRESH_UI only redraws, while BACK_FRESH_LIST rebuilds both lists from the
				// database.
				if (intent.getAction().equals("com.jieli.wifibox.FRESH_UI"))
				{
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				} else if ("com.jieli.wifibox.MEDIA_OPT_FILES".equals(intent.getAction()))
				{
					int msg = intent.getIntExtra("msg", -1);
					// A MEDIA_OPT_FILES broadcast with msg 24 is answered with an ACTION_MAIN
					// broadcast carrying msg 21.
					if (24 == msg)
					{
						Intent intent2 = new Intent(Intent.ACTION_MAIN);
						intent2.putExtra("msg", 21);
						getActivity().sendBroadcast(intent2);
					}
				} else if ("com.jieli.wifibox.BACK_FRESH_LIST".equals(intent.getAction()))
				{
					showListFromDB();
				}
			}

		};

	List<DeviceFile_2> microMediaFiles = new ArrayList<DeviceFile_2>();
	List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();

	/**
	 * mShownItemList becomes the caller's list itself, so the caller's list is cleared and
	 * refilled by each queryDirLs call below. enterDir("AGS") leaves currentTable unchanged; it
	 * swaps the listing for the contents of the AGS directory, where the three subdirectories are
	 * looked up.
	 */
	public void refreshShowList(List<DeviceFile_2> list)
	{
		microMediaFiles = new ArrayList<DeviceFile_2>(mApplication.getMediaList());
		mShownItemList = list;
		group.clear();
		child.clear();

		enterDir("AGS");
		for (int j = 0; j < items.length; j++)
		{
			addInfo(items[j], mShownItemList);
		}

		if (adapter == null)
		{

			adapter = new MediaAdapter(group, child, getActivity());

		}
		adapter.notifyDataSetChanged();
		id_iv_loading.setVisibility(View.GONE);
		// Hands over microMediaFiles, the copy of the whole device listing taken above.
		mApplication.setMediaList(microMediaFiles);
		for (int i = 0; i < adapter.getGroupCount(); i++)
		{
			id_elv.expandGroup(i);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sclust of the directory last entered by enterDir, or -1 before any directory has been
	 * entered.
	 */
	private long lastSclust = -1;

	/**
	 * Unlike initializeData, this always adds a group, even when its directory held no files.
	 * listFiles is the same object as mShownItemList, so after enterDir it holds that directory's
	 * contents.
	 */
	private void addInfo(String g, List<DeviceFile_2> listFiles)
	{
		group.add(g);
		List<DeviceFile_2> childitem = new ArrayList<DeviceFile_2>();
		if (g.equals(items[0]))
		{
			enterDir("BJD");
		} else if (g.equals(items[1]))
		{
			enterDir("BTS");
		} else if (g.equals(items[2]))
		{
			enterDir("BXG");
		}
		for (int i = 0; i < listFiles.size(); i++)
		{
			// itemInfo is reassigned here, so after this loop it holds the last listed file.
			itemInfo = listFiles.get(i);
			if (itemInfo.type == DeviceFile_2.FILE_TYPE)
			{
				// Up to 20 files are shown, but every file in the listing is inserted into the
				// table.
				if (i < 20)
				{
					childitem.add(listFiles.get(i));
				}
				insert(listFiles.get(i));
			}
		}
		DeviceFile_2 item = new DeviceFile_2();
		item.setFileName("");
		childitem.add(item);
		child.add(childitem);
		// Re-lists the parent of the directory just entered, so the next addInfo call can find its
		// sibling directory. queryFather returns 0 when no entry has lastSclust as its sclust.
		queryDirLs(microMediaFiles, queryFather(microMediaFiles, lastSclust));
	}

	/**
	 * Keeps only entries whose father is DIR_ROOT, writing them into the shared mShownItemList.
	 */
	public List<DeviceFile_2> queryRootLs(List<DeviceFile_2> files)
	{
		mShownItemList.clear();
		for (DeviceFile_2 devFile : files)
		{
			if (devFile.getFather() == DeviceFile_2.DIR_ROOT)
			{
				mShownItemList.add(devFile);
			}
		}
		return mShownItemList;
	}

	private void enterDir(String dirName)
	{
		// The AGS step in refreshShowList passes here without changing currentTable, so rows
		// inserted afterwards keep the previous code.
		if(dirName.equals("BJD")||dirName.equals("BTS")||dirName.equals("BXG"))
		{
		currentTable = dirName;
		}
		for (int i = 0; i < mShownItemList.size(); i++)
		{

			// The list is read while queryDirLs replaces its contents, so later iterations see the
			// new directory's entries.
			if (mShownItemList.get(i).getFileName().equals(dirName))
			{
				itemInfo = mShownItemList.get(i);
				if (itemInfo.type == DeviceFile_2.DIR_TYPE)
				{

					lastSclust = itemInfo.getSclust();
					queryDirLs(microMediaFiles, lastSclust);
				}
			}
		}

	}

	/**
	 * Fills mShownItemList with at most 20 children of father, in listing order; later matches are
	 * dropped.
	 */
	public List<DeviceFile_2> queryDirLs(List<DeviceFile_2> files, long father)
	{
		mShownItemList.clear();
		for (DeviceFile_2 devFile : files)
		{
			if (devFile.father == father)
			{
				if (mShownItemList.size() < 20)
				{
					mShownItemList.add(devFile);
				}
			}
		}
		return mShownItemList;
	}

	public long queryFather(List<DeviceFile_2> files, long sclust)
	{
		for (DeviceFile_2 devFile : files)
		{
			if (devFile.sclust == sclust)
			{
				return devFile.father;
			}
		}
		return 0;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{

		itemInfo = child.get(groupPosition).get(childPosition);
		// The empty-name sentinel added after each group's files opens the full list in
		// MoreActivity; any other entry is played by sclust.
		if (!itemInfo.getFileName().equals(""))
		{
			// msg 22 carries the file's sclust and the music media type on an ACTION_MAIN
			// broadcast; screen is always 0 from this call.
			optMediaFiles(22, itemInfo.sclust, itemInfo.MEDIA_MUSIC, 0);
			Intent intent = new Intent("com.jieli.wifibox.PLAYING1");
			getActivity().sendBroadcast(intent);
			Intent intentHide = new Intent("com.jieli.wifibox.HIDE_TITLE1");
			getActivity().sendBroadcast(intentHide);
			Intent intent1 = new Intent("com.jieli.wifibox.HIDE_BOTTOM");
			getActivity().sendBroadcast(intent1);
		} else
		{
			Intent i = new Intent(getActivity(), MoreActivity.class);
			i.putExtra("type", group.get(groupPosition));
			i.putExtra("type_", "story");
			startActivity(i);
			Intent ii = new Intent("com.jieli.wifibox.HIDE_MUSIC_TITLE");

			ii.putExtra("title", group.get(groupPosition));
			getActivity().sendBroadcast(ii);
		}
		// Returning false leaves any default child-click handling in place.
		return false;
	}

	public void optMediaFiles(int msg, long sclust, int type, int screen)
	{
		Intent playMediaIntent = new Intent(Intent.ACTION_MAIN);
		playMediaIntent.putExtra("msg", msg);
		playMediaIntent.putExtra("sclust", sclust);
		playMediaIntent.putExtra("mediaType", type);
		playMediaIntent.putExtra("screen", screen);
		getActivity().sendBroadcast(playMediaIntent);
	}

	private void fliter()
	{
		IntentFilter infliter = new IntentFilter();
		infliter.addAction("com.jieli.wifibox.FRESH_UI");
		infliter.addAction("com.jieli.wifibox.BACK_FRESH_LIST");
		infliter.addAction(FastTrackHelper.ACTION_MEDIA_DIR_FILES);
		infliter.addAction("com.jieli.wifibox.MEDIA_OPT_FILES");
		// This is called from onResume, which pairs with the unregister call in onPause.
		getActivity().registerReceiver(freshReceiver, infliter);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		fliter();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		getActivity().unregisterReceiver(freshReceiver);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{
		// Returning true consumes the tap, so groups stay expanded and cannot be collapsed by the
		// user.
		return true;
	}
	
	
}
