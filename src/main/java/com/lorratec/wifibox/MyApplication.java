/*
 * Holds process-wide state shared by every screen: the open activities, the current screen with
 * its handler, fragments and tab, the active device and its link, login data, upgrade progress,
 * media and dance lists, parenting essays and the local photo album. Screens are added with
 * addActivity, and all of them are closed together by finishActivity. isAppOnForeground and
 * isActiveShowPop share the isActive flag, so a return from the background can offer the link
 * popup once. Essays move between a JSON array in a private file and an in-memory list, and the
 * photo album is rebuilt from the download directory on request. Everything lives in memory only
 * as long as the process does.
 */
package com.lorratec.wifibox;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import com.lorratec.wifibox.beans.EssayInfo;
import com.lorratec.wifibox.beans.SongInfo;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.fragments.Fragment;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.photoalbum.FolderInfo;
import com.lorratec.wifibox.photoalbum.ImageInfo;
import com.lorratec.wifibox.utils.LinkPopwindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import DeviceFile.DeviceFile_2;
import hub.PlayModeInfo;
import hub.WifiBoxHub;
import server.FastTrackListener;

/**
 * The application object: the open screens and the state they share (device, account, media,
 * dance slots, upgrade, parenting essays and the local photo album).
 */
public class MyApplication extends Application {

	/** Index of the song chosen for a dance, -1 when none. */
	public static int selectdancesong = -1;
	public static Typeface fontTypeface;

	/**
	 * Grows with each addActivity call; nothing in this class removes a single entry, so the list
	 * is emptied only by finishActivity.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	/** False once the app was found in the background, until a screen resumes. */
	private boolean isActive = true;

	private Activity mCurrentActivity;
	private Handler mCurrentActivityHandler;
	private BaseContainerFragment mCurrentActivityFragment;
	private Fragment mCurrentView;
	private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
	private int mCurrentTab;

	// device
	private String mCurrActiveDevUUID;
	/**
	 * Read by isActiveShowPop: the link popup is offered only while this is false.
	 */
	private boolean isOffLine;
	private int mConnType;
	private int mCurrentNetType;
	public int connectedState;
	private int mActiveType;
	private boolean apSp;
	private String mCurrentDeviceIP;
	private String mStorageMode;
	/**
	 * Created once and never replaced; callers change it through the map that getWorkMode returns.
	 */
	private Map<String, ArrayList<PlayModeInfo>> mWorkMode = new HashMap<String, ArrayList<PlayModeInfo>>();
	private int mVersion;
	public Device currentnetDebice;
	private WifiBoxHub mWifiBoxHub;
	private FastTrackListener mFastTrackListener;
	private SongInfo mFastTrackPushFile;
	public boolean isFtpConn;

	// account
	private boolean mLogined;
	private boolean mLoginType;
	private int mReset;
	private String ADDR;
	private int mCurrActiveDevBindNum;
	private List<String> mGroupChatUsers = new ArrayList<String>();

	// upgrade
	private int mUpgrade;
	public int file_count_all;
	public int file_count_cur;
	public Dialog dialog;

	// media and dance
	private List<DeviceFile_2> mMediaList = new ArrayList<DeviceFile_2>();
	private List<DeviceFile_2> mDanceList = new ArrayList<DeviceFile_2>();
	private DeviceFile_2 mItemInfo;
	/**
	 * Six slots, each -1 until set; callers index them directly, so indexes must be 0 to 5.
	 */
	public int[] lightResults = {-1, -1, -1, -1, -1, -1};
	public int[] actionResults = {-1, -1, -1, -1, -1, -1};

	// parenting essays
	private List<EssayInfo> mEssayInfos = new ArrayList<EssayInfo>();
	private EssayInfo mEssayInfo;

	// photo album
	public List<FolderInfo> folders = new ArrayList<FolderInfo>();
	/**
	 * -1 means nothing is chosen; selectPhoto uses the same rule.
	 */
	public int selectedfolderId = -1;
	public int selectPhoto = -1;
	public boolean isRefreshPhoto;
	public boolean haveTakefirstPicture;
	public String lastestPhoto;

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Finishes every screen that was added, used when leaving the app. */
	public void finishActivity() {
		// Null entries and screens that are already finishing are skipped, so finish is not called
		// twice on one screen.
		for (Activity activity : activityList) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops the references, so finished screens can be collected and a second call
		// does nothing.
		activityList.clear();
	}

	/**
	 * Whether this process is the foreground one. Screens call it when they stop; a false answer
	 * marks the app inactive so that the next resumed screen can show the link popup.
	 */
	public boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// With no ActivityManager or no process list, the loop is skipped and the app counts as
		// not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only an exact IMPORTANCE_FOREGROUND for this package's process counts; a process
				// that is visible but not foreground is treated as in the background.
				if (process.processName.equals(getPackageName())
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		// Only a false answer changes the flag; a true answer leaves it alone, so isActiveShowPop
		// is the only place that sets it back to true.
		isActive = false;
		return false;
	}

	/**
	 * Called when a screen resumes, with a view of it as anchor. When the app comes back from the
	 * background without a device, it offers the link popup.
	 */
	public void isActiveShowPop(View view) {
		// The flag is reset before the popup check, so the popup is offered at most once per
		// return. That holds even when it is skipped because isOffLine is true or the view is
		// null.
		if (!isActive) {
			isActive = true;
			if (!isOffLine && view != null) {
				LinkPopwindow.show(view.getContext(), view);
			}
		}
	}

	public void setCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
	}

	public void setActivityHandler(Handler handler) {
		mCurrentActivityHandler = handler;
	}

	public Handler getCurrentActivityHandler() {
		return mCurrentActivityHandler;
	}

	public BaseContainerFragment getCurrentActivityFragment() {
		return mCurrentActivityFragment;
	}

	public void setCurrentActivityFragment(BaseContainerFragment fragment) {
		mCurrentActivityFragment = fragment;
	}

	public Fragment getCurrentView() {
		return mCurrentView;
	}

	public void setCurrentView(Fragment fragment) {
		mCurrentView = fragment;
	}

	public Fragment getCurrentFragment(int index) {
		// SparseArray returns null for an index that was never set.
		return mFragments.get(index);
	}

	public void setCurrentFragment(Fragment fragment, int index) {
		mFragments.put(index, fragment);
	}

	public int getCurrentTab() {
		return mCurrentTab;
	}

	public void setCurrentTab(int tab) {
		mCurrentTab = tab;
	}

	public String getCurrActiveDevUUID() {
		return mCurrActiveDevUUID;
	}

	public void setCurrActiveDevUUID(String uuid) {
		mCurrActiveDevUUID = uuid;
	}

	public boolean isOffLine() {
		return isOffLine;
	}

	public void setIsOffLine(boolean offLine) {
		isOffLine = offLine;
	}

	public int getConnType() {
		return mConnType;
	}

	public void setConnType(int connType) {
		mConnType = connType;
	}

	public int getCurrentNetType() {
		return mCurrentNetType;
	}

	public void setCurrentNetType(int netType) {
		mCurrentNetType = netType;
	}

	public int getmActiveType() {
		return mActiveType;
	}

	public void setmActiveType(int activeType) {
		mActiveType = activeType;
	}

	public boolean isApSp() {
		return apSp;
	}

	public void setApSp(boolean apSp) {
		this.apSp = apSp;
	}

	/** Whether the active network is a mobile (cellular) one. */
	public boolean isMobileNet() {
		NetworkInfo info = getActiveNetworkInfo();
		// Needs a connected network of TYPE_MOBILE; Wi-Fi or no network gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public String getCurrentDeviceIP() {
		return mCurrentDeviceIP;
	}

	public void setCurrentDeviceIP(String ip) {
		mCurrentDeviceIP = ip;
	}

	public String getStorageMode() {
		return mStorageMode;
	}

	public void setStorageMode(String storageMode) {
		mStorageMode = storageMode;
	}

	/** Play modes of each device, by uuid. */
	public Map<String, ArrayList<PlayModeInfo>> getWorkMode() {
		return mWorkMode;
	}

	public void setVersion(int version) {
		mVersion = version;
	}

	public synchronized WifiBoxHub getWifiBoxHub() {
		// Built on the first call and reused after that; synchronized so that two first calls at
		// once cannot create two hubs.
		if (mWifiBoxHub == null) {
			mWifiBoxHub = new WifiBoxHub(this);
		}
		return mWifiBoxHub;
	}

	public FastTrackListener getFastTrackListener() {
		return mFastTrackListener;
	}

	public void setFastTrackListener(FastTrackListener listener) {
		mFastTrackListener = listener;
	}

	public SongInfo getFastTrackPushFile() {
		return mFastTrackPushFile;
	}

	public boolean getLogined() {
		return mLogined;
	}

	public void setLogined(boolean logined) {
		mLogined = logined;
	}

	public void setLoginType(boolean loginType) {
		mLoginType = loginType;
	}

	public void setReset(int reset) {
		mReset = reset;
	}

	public String getADDR() {
		return ADDR;
	}

	public void setADDR(String addr) {
		ADDR = addr;
	}

	public int getCurrActiveDevBindNum() {
		return mCurrActiveDevBindNum;
	}

	public void setCurrActiveDevBindNum(int num) {
		mCurrActiveDevBindNum = num;
	}

	public List<String> getGroupChatUsers() {
		return mGroupChatUsers;
	}

	public void setGroupChatUsers(List<String> users) {
		mGroupChatUsers = users;
	}

	public int getmUpgrade() {
		return mUpgrade;
	}

	public void setmUpgrade(int upgrade) {
		mUpgrade = upgrade;
	}

	public List<DeviceFile_2> getMediaList() {
		return mMediaList;
	}

	public void setMediaList(List<DeviceFile_2> list) {
		mMediaList = list;
	}

	public List<DeviceFile_2> getDanceList() {
		return mDanceList;
	}

	public void setDanceList(List<DeviceFile_2> list) {
		mDanceList = list;
	}

	public DeviceFile_2 getItemInfo() {
		return mItemInfo;
	}

	public void setItemInfo(DeviceFile_2 itemInfo) {
		mItemInfo = itemInfo;
	}

	public List<EssayInfo> getEssayInfos() {
		return mEssayInfos;
	}

	public void setEssayInfo(EssayInfo info) {
		mEssayInfo = info;
	}

	/**
	 * Fills the essay list from the cached articles.json, or from the bundled raw articles when
	 * nothing is cached yet. Both hold a JSON array written by listToJsonArray.
	 */
	public void jsonParse() {
		String json = null;
		try {
			// openFileInput throws FileNotFoundException, an IOException, when articles.json has
			// never been written. A read error in the cached file also falls back to the raw
			// resource.
			json = readAll(openFileInput("articles.json"));
		} catch (IOException e) {
			try {
				json = readAll(getResources().openRawResource(R.raw.articles));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// If both sources fail, the current essay list is left as it was.
		if (json == null) {
			return;
		}
		try {
			JSONArray array = new JSONArray(json);
			// The list is cleared only after the whole text parses as an array. A bad element
			// stops the loop part way: with three elements where the second is not an object, the
			// list keeps only the first. optString gives "" for a missing field.
			mEssayInfos.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject article = array.getJSONObject(i);
				EssayInfo info = new EssayInfo();
				info.setArticleId(article.optString("id"));
				info.setTitle(article.optString("title"));
				info.setBrief(article.optString("brief"));
				info.setContent_html(article.optString("content_html"));
				info.setPic_link(article.optString("pic_link"));
				mEssayInfos.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The essays as a JSON array string, with the field names of the server's articles. */
	public String listToJsonArray(List<EssayInfo> list) {
		// Each essay becomes one object under the five keys that jsonParse reads. A JSONException
		// ends the loop, but the array built so far is still returned.
		JSONArray array = new JSONArray();
		try {
			for (EssayInfo info : list) {
				JSONObject article = new JSONObject();
				article.put("id", info.getId());
				article.put("title", info.getTitle());
				article.put("brief", info.getBrief());
				article.put("content_html", info.getContent_html());
				article.put("pic_link", info.getPic_link());
				array.put(article);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/** Writes the bytes to the app's private file of that name, replacing it. */
	public void writeToStorage(String fileName, byte[] data) {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces the file rather than appending. A file named articles.json
			// written here is the one jsonParse prefers over the raw resource.
			out = openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads until end of stream and decodes the bytes as UTF-8. The finally block closes the
	 * stream on both success and failure, so callers need not close it.
	 */
	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Rebuilds folders from the photo directory (BoxDownload) and its subdirectories; folders
	 * without images are left out.
	 */
	public void scanPhotoAlbum() {
		List<FolderInfo> list = new ArrayList<FolderInfo>();
		File root = new File(Iconst.APP_DOWNLOAD_PATH_DIR);
		// The root directory is always scanned and becomes the first entry when it holds any
		// images.
		FolderInfo rootInfo = scanFolder(root);
		if (rootInfo.count > 0) {
			list.add(rootInfo);
		}
		// Only direct subdirectories are scanned, one level deep. If the directory is missing or
		// unreadable, listFiles gives null and only the root result remains; that root result is
		// itself empty, so folders ends up as an empty list.
		File[] dirs = root.listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir.isDirectory() && !dir.isHidden()) {
					FolderInfo info = scanFolder(dir);
					if (info.count > 0) {
						list.add(info);
					}
				}
			}
		}
		// Replaced as a whole at the end; code that still holds the old list keeps it unchanged.
		folders = list;
	}

	/** The robot's photos in BoxDownload, newest first. */
	public FolderInfo scanFolder() {
		return scanFolder(new File(Iconst.APP_DOWNLOAD_PATH_DIR));
	}

	private FolderInfo scanFolder(File dir) {
		FolderInfo info = new FolderInfo();
		info.name = dir.getName();
		info.images = new ArrayList<ImageInfo>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName().toLowerCase();
				// Keeps only visible, non-empty regular files with an image extension; the name is
				// lowercased first, so "IMG.JPG" is accepted.
				if (file.isFile() && !file.isHidden() && file.length() > 0
						&& (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
					ImageInfo image = new ImageInfo();
					image.path = file.getAbsolutePath();
					image.name = file.getName();
					image.lastModified = file.lastModified();
					info.images.add(image);
				}
			}
		}
		Collections.sort(info.images, new Comparator<ImageInfo>() {
			@Override
			public int compare(ImageInfo lhs, ImageInfo rhs) {
				// A larger lastModified sorts first: for times 5 and 9, the photo at 9 comes
				// before the one at 5. Equal times return 0, and Collections.sort is stable, so
				// such photos keep their listing order.
				return lhs.lastModified == rhs.lastModified ? 0 : (lhs.lastModified < rhs.lastModified ? 1 : -1);
			}
		});
		// Set after filtering; scanPhotoAlbum uses it to drop folders that have no images.
		info.count = info.images.size();
		return info;
	}
}
