/*
 * Runs a voice talkback screen: holding the talk control records a clip, which is added to a
 * pull-to-refresh list and uploaded over FTP, and tapping a row plays that clip. Setup in
 * onActivityCreated posts message 8 to mTalkHandler, which logs in with the FTP password, stores
 * device details and reveals the talk controls. Touch handling, recorder callbacks, playback
 * tasks, AsyncTasks and the broadcast receiver registered in onCreate mostly report back by
 * posting message codes to mTalkHandler. mAllTalkBackFileList is the shared dataset, and most
 * changes sort or dedupe it before calling refreshList on the adapter. Paging walks the index
 * field backwards through the group chat metadata list, ten entries per pull.
 */
package com.lorratec.wifibox.subfragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jieli.toylib.JLAudioRecorder;
import com.jieli.toylib.JLTalk2Talk;
import com.jieli.toylib.NativeManager;
import com.jieli.toylib.TalkbackPlayTask;
import com.jieli.toylib.TalkbackThreadPool;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.UserActivity;
import com.lorratec.wifibox.adapter.FtpFileAdapter;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.db.MyDeviceDBHelper;
import com.lorratec.wifibox.env.GroupChatMetadata;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.ftp.CmdFactory;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.ftp.JLFile;
import com.lorratec.wifibox.impl.HttpHelper;
import com.lorratec.wifibox.utils.FileUtils;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;
import com.lorratec.wifibox.view.pulltorefresh.PullToRefreshBase;
import com.lorratec.wifibox.view.pulltorefresh.PullToRefreshListView;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FtpFileAdapter.Callback so that taps on a row's talk area or avatar reach click()
 * with the row index in the view's tag.
 */
@SuppressLint("NewApi")
public class TalkbackFragment extends BaseContainerFragment implements
		Iconst, FtpFileAdapter.Callback {

	
	private MyApplication mApplication;
	private PullToRefreshListView mListView;
	private FtpFileAdapter mAdapter;

	/**
	 * Y coordinate of ACTION_DOWN. Later MOVE and UP events measure against it to pick the red or
	 * green animation and to choose the argument passed to stopRecoder.
	 */
	private float mTouchPos;
	private JLAudioRecorder mRecord;
	/**
	 * Gates recording in touchlistener. It is set true by refreshUiList and by messages 8 and 3.
	 */
	private boolean isModeOK = false;
	/**
	 * CmdDownload indexes mAllTalkBackFileList with this value, so it must hold a valid row before
	 * that task runs.
	 */
	private int mSelectedPosistion = -1;
	/**
	 * Set by the recorder's start callback. Read for the minimum-length check and for the
	 * 60-second cap during MOVE events.
	 */
	private long recStartTime = 0;
	/**
	 * onRecorderStop discards any clip lasting 400 ms or less and shows a toast instead of
	 * uploading it.
	 */
	private static final long MIN_REC_TIME = 400; // ms
	/**
	 * Passed to every JLAudioRecorder created here.
	 */
	private static final int SAMPLER_RATE = 16000;

	public static final String ACTION_SERVER_TO_CONNECT = "com.jieli.toyproject.SERVER_TO_CONNECT";
	/**
	 * Playback runs on this pool. Each PlayTask receives the pool's own lock and condition.
	 */
	TalkbackThreadPool mPool = new TalkbackThreadPool(5);

	//group chat
	private GroupChatMetadata mGroupChatMetadata;
	/**
	 * FTP password used by login, reconnect and reconnAfterException. Message 8 reloads it from
	 * the cached user when offline, or from the uuid-keyed preference when online.
	 */
	String loginUserFtpPwd;

	@SuppressLint("SdCardPath")
	String mGCpath;
	/**
	 * Used both as the SharedPreferences file name and as the key inside it. When nothing has been
	 * saved, DEFAULT_CHAT_TIME of 0 is returned.
	 */
	private String LAST_CHAT_TIME = "time";
	private long DEFAULT_CHAT_TIME = 0;
	private SharedPreferences settingTime;
	/**
	 * Buffer returned by getPageCount. It is cleared at the start of every call, so a caller must
	 * consume it before the next page is loaded.
	 */
	private List<String> lists_of_TalkFiles = new ArrayList<String>();
	/**
	 * Page size: each pull examines this many positions of the metadata list.
	 */
	private int count = 10;
	/**
	 * Cursor into the metadata list. It is decremented once per examined position and reset to the
	 * list size by the LOCAL_TALK_FILES broadcast and by logout.
	 */
	private int index = 0;// 初始位置
	/**
	 * When true, upload and download success broadcasts scroll the list to its last row. Tapping a
	 * row and paging clear it; playback end and scrolling to the bottom set it.
	 */
	private boolean isLastRow = true;
	private AnimationDrawable animationDrawable;
	private Button talkAndClickBtn;
	private ImageView id_iv_anim;
	private TextView id_tv_send_msg;
	/**
	 * Together with isGreen, this latches the current animation colour so a colour starts only
	 * once per threshold crossing instead of on every MOVE event.
	 */
	private boolean isRed = true;
	private boolean isGreen = true;
	private boolean isToBottom;
	private FrameLayout talk_frame;

	private Bitmap bm;

	HttpHelper httpHelper;

	private SQLiteDatabase deviceDB;
	private MyDeviceDBHelper deviceDBHelper;

	/**
	 * True between ACTION_DOWN and ACTION_UP. onRecorderStop reads it to choose which
	 * short-recording message to show.
	 */
	private boolean isDown;
	
	/**
	 * Each call through this field is skipped while it is null.
	 */
	private JLTalk2Talk mJLTalk2Talk;

	private Timer waittimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("talkbackfragment", "oncreate");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jieli.toylib.ACTION_SERVER_CONNECTED");
		filter.addAction("com.jieli.toylib.ACTION_SERVER_DISCONNECTED");
		filter.addAction(ACTION_SERVER_TO_CONNECT);
		filter.addAction("com.jieli.wifibox.DEVICE_FTP_FILE");
		filter.addAction("com.jieli.wifibox.NET_TALK_FILES");
		filter.addAction("com.jieli.wifibox.NET_TALK_ONE_FILE");
		filter.addAction("com.jieli.wifibox.CMD_DOWNLOAD_SUCCESS");
		filter.addAction("com.jieli.wifibox.CMD_UPLOAD_SUCCESS");
		filter.addAction("com.jieli.wifibox.FRESH_0");
		filter.addAction("com.jieli.wifibox.FRESH_1");
		filter.addAction("com.jieli.wifibox.BREAK");
		filter.addAction("com.jieli.wifibox.RECONN");
		filter.addAction("com.jieli.wifibox.LOGOUT_FTP");
		filter.addAction("com.jieli.wifibox.env.GroupChatMetadata.LOCAL_TALK_FILES");

		// The receiver is registered on the activity in onCreate rather than in onCreateView, so
		// it stays active while the view is destroyed and rebuilt.
		getActivity().registerReceiver(mReciever, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Unregisters from the same activity used for registration before the fragment is torn
		// down.
		getActivity().unregisterReceiver(mReciever);
		super.onDestroy();
	}

	private View rootView; // 缓存Fragment view

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only on the first call. Later calls reuse the cached view so the
		// list and control state survive view recreation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_talkback, container,
					false);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		mListView = (PullToRefreshListView) rootView
				.findViewById(R.id.mListView);
		mListView.setOnScrollListener(new MyScrollListener());
		mListView.setPullToRefreshOverScrollEnabled(false);
		mListView.setPullToRefreshEnabled(true);
		
		talkAndClickBtn = (Button) rootView.findViewById(R.id.id_btn_talk);
		// The talk button and frame start hidden, and refreshUiList reveals them once message 8
		// has a password and has logged in.
		talkAndClickBtn.setVisibility(View.INVISIBLE);
		id_iv_anim = (ImageView) rootView.findViewById(R.id.id_iv_anim);
		id_tv_send_msg = (TextView) rootView.findViewById(R.id.id_tv_send_msg);
		talk_frame = (FrameLayout) rootView.findViewById(R.id.id_frame_talk);
		talk_frame.setVisibility(View.GONE);

		// Item clicks do nothing here; row interaction arrives through the adapter callback
		// click().
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int positioin, long id) {

			}

		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("talckbackfragment", "there is talckbackfragment");
		mApplication = (MyApplication) this.getActivity().getApplication();
		// netHandler returns false for every message, so messages sent to it through the
		// application are dropped.
		mApplication.setActivityHandler(netHandler);
		
		loginUser = CacheHelper.getInstance(getActivity()).findUser().loginName;
		loginUserFtpPwd = CacheHelper.getInstance(getActivity()).findUser().loginFtpPwd;
		Log.e("lym", "isWlanStatus a ===>"+loginUser);
		Log.e("lym", "isWlanStatus b ===>"+(loginUserFtpPwd == null ? "null" : "***"));
		// The uuid defaults to "" in preferences. When it is null or empty the block below is
		// skipped, leaving httpHelper, mRecord and mGroupChatMetadata unset and never posting
		// message 8.
		uuid = (String) SPUtils.get(getActivity(), "uuid", "");
		bindUsers = mApplication.getGroupChatUsers();
		if (!(uuid == null) && !uuid.equals("")) {
			httpHelper = HttpHelper.getInstance(getActivity());
			httpHelper.setListener(httpRespondListener);

			settingTime = getActivity().getSharedPreferences(LAST_CHAT_TIME, 0);
			mRecord = new JLAudioRecorder(getActivity().getApplicationContext(),
					NativeManager.getInstanse(), recorderNetListener, SAMPLER_RATE);

			String rootChatDir=Utils.getParentRootPath("/A1GroupChat/");
			// For loginUser "u1" and uuid "abc", the folder name passed in is "u1-abc".
			mGCpath = Utils.getGroupChatPath(rootChatDir,loginUser+"-"+uuid);
		
			volleyUserInfo(loginUser, null, -1);

			// Starts the password and login cycle handled by message 8 on mTalkHandler.
			sendMsg(mTalkHandler, 8, -1, null);

			Log.e("talckbackFragment", "------------mGroupchatback init");
			if (loginUser == null) {
				Log.e("talckbackfragment", "loguser is null");
			}
			if (uuid == null) {
				Log.e("talckbackfragment", "uuid is null");
			}
			mGroupChatMetadata = new GroupChatMetadata(this.getActivity(),
					uuid, loginUser, mGCpath, false);
			
			// A pull disables the talk controls and loads an older page on a worker thread.
			// Message 29 then ends the refresh, and message 30 re-enables the controls 500 ms
			// later.
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity()
							.getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					//如果监听到有下啦刷新的操作，设置button不可用
					talkAndClickBtn.setEnabled(false);
					talk_frame.setEnabled(false);
					pullFreshThread();
				}
			});
		}
	}

	/**
	 * Repeats the setup in onActivityCreated, but takes uuid from the application's active device
	 * and only rejects null, so an empty uuid still proceeds.
	 */
	private void initAfterSuccess(){
		mApplication = (MyApplication) this.getActivity().getApplication();
		mApplication.setActivityHandler(netHandler);
		
		loginUser = CacheHelper.getInstance(getActivity()).findUser().loginName;
		loginUserFtpPwd = CacheHelper.getInstance(getActivity()).findUser().loginFtpPwd;
		Log.e("lym", "isWlanStatus a ===>"+loginUser);
		Log.e("lym", "isWlanStatus b ===>"+(loginUserFtpPwd == null ? "null" : "***"));
		uuid = mApplication.getCurrActiveDevUUID();
		bindUsers = mApplication.getGroupChatUsers();

		if (!(uuid == null)) {
			httpHelper = HttpHelper.getInstance(getActivity());
			httpHelper.setListener(httpRespondListener);

			settingTime = getActivity().getSharedPreferences(LAST_CHAT_TIME, 0);
			mRecord = new JLAudioRecorder(getActivity().getApplicationContext(),
					NativeManager.getInstanse(), recorderNetListener, SAMPLER_RATE);

			String rootChatDir=Utils.getParentRootPath("/A1GroupChat/");
			mGCpath = Utils.getGroupChatPath(rootChatDir,loginUser+"-"+uuid);
		
			volleyUserInfo(loginUser, null, -1);

			sendMsg(mTalkHandler, 8, -1, null);

			Log.e("talckbackFragment", "------------mGroupchatback init");
			if (loginUser == null) {
				Log.e("talckbackfragment", "loguser is null");
			}
			if (uuid == null) {
				Log.e("talckbackfragment", "uuid is null");
			}
			mGroupChatMetadata = new GroupChatMetadata(this.getActivity(),
					uuid, loginUser, mGCpath, false);
			
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getActivity()
							.getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					//如果监听到有下啦刷新的操作，设置button不可用
					talkAndClickBtn.setEnabled(false);
					talk_frame.setEnabled(false);
					pullFreshThread();
				}
			});
		}
	}
	
	/**
	 * Besides returning the path, this overwrites loginUser, uuid and mGCpath. Every caller
	 * therefore resets uuid to the application's active device UUID, replacing any value read from
	 * preferences.
	 */
	private String getGCpath(){
			loginUser = CacheHelper.getInstance(getActivity()).findUser().loginName;
			uuid = mApplication.getCurrActiveDevUUID();

			String rootChatDir=Utils.getParentRootPath("/A1GroupChat/");
			mGCpath = Utils.getGroupChatPath(rootChatDir,loginUser+"-"+uuid);

		return mGCpath;
	}
	
	@Override
	public void click(View v) {
		if (v.getId() == R.id.id_ll_talk) {
			// The tag must be an Integer row index; any other tag type throws ClassCastException.
			int pos = (Integer) v.getTag();
			// Stored so that messages 25 and 26 know which row is playing.
			position = pos;
			isLastRow = false;
			L.e("lym", "pos"+pos);

			// The bounds check skips a tag that is stale because the list has since shrunk.
			if (mAllTalkBackFileList != null && mAllTalkBackFileList.size() > pos) {
				// Setting anim to 1 marks this row as playing, and message 26 later clears the
				// flag on every other row.
				mAllTalkBackFileList.get(pos).setAnim(1);
				mAllTalkBackFileList.get(pos).setIsRead(true);
				removeDuplicateWithOrder(mAllTalkBackFileList);
				mAdapter.refreshList(mAllTalkBackFileList);
				sendMsg(mTalkHandler, 1, pos, null);
			}

		} else if (v.getId() == R.id.id_civ_head) {
			// The user screen opens only when an avatar uri exists and nick is not empty.
			if (uri != null && !"".equals(nick)) {
				Intent intentUser = new Intent(getActivity(), UserActivity.class);
				intentUser.putExtra("img", uri);
				intentUser.putExtra("nick", nick);
				startActivity(intentUser);
			}

		}
	}

	/**
	 * 下拉刷新加载数据的线程
	 */
	private synchronized void pullFreshThread() {
		// The method is synchronized, and the thread also locks mTalkHandler, so concurrent pulls
		// run one after another. Each waits one second before loading, then posts 29 to finish the
		// refresh.
		new Thread() {
			@Override
			public void run() {
				super.run();                
				try {
					synchronized(mTalkHandler){
						isLastRow = false;
						sleep(1000);
						fliterLocalUserUuid(bindUsers, uuid, getPageCount());
						mTalkHandler.sendEmptyMessage(29);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

/**
 * 根据自定义的条数返回数据
 * @return
 */
	private List<String> getPageCount() {
		// Walks index down count times, appending each in-range metadata path that does not
		// already contain the file name of a listed row. Example: index 25 with 25 entries
		// examines 24 down to 15 and leaves index at 15. Index 3 examines 2, 1, 0, then keeps
		// decrementing to -7; the tenth iteration is out of range, so message 27 shows the
		// end-of-list toast. Index keeps dropping below zero on later pulls until it is reset.
		lists_of_TalkFiles.clear();
		List<String> sortList = mGroupChatMetadata.getGroupChatTalkLs();
		Log.e("talkbackFragment", "mGroupDatasize: "+sortList.size()+"   index: "+index);
		for (int i = 0; i < count; i++) {
				index--;
				if (index >=0 && index <sortList.size()) {
				boolean isRe = false;
				if (mAllTalkBackFileList != null) {
					for (int j=0;j<mAllTalkBackFileList.size();j++){
						// This is a substring test, so any path that merely contains an existing
						// row's file name counts as already loaded.
						if (sortList.get(index).contains(mAllTalkBackFileList.get(j).getFileName())) {
							isRe = true;
							break;
						}
					}
				}
					if (!isRe){
					lists_of_TalkFiles.add(sortList.get(index));
					}
					Log.e("talckfragment", "isRe :"+isRe);
					
			}else{
				if (i == count -1) {
					mTalkHandler.sendEmptyMessage(27);
				}
				
			}
		}
		return lists_of_TalkFiles;
	}
	
	private void fliterLocalUserUuid(List<String> bindUsers, String uuid,
			List<String> allStrs) {
		// Converts each path into a File and builds rows from them; nothing happens when either
		// list is null.
		ArrayList<File> curUserUuidFiles = new ArrayList<File>();
		if (allStrs != null && bindUsers != null && bindUsers.size() >= 0) {
			for (int i = 0; i < allStrs.size(); i++) {
				String titleStr = allStrs.get(i);
				curUserUuidFiles.add(new File(titleStr));
			}
			localBuildOrUpdateDataset(curUserUuidFiles);
		}
	}

	private void localBuildOrUpdateDataset(List<File> mFileList){
		// Each file becomes a JLFile that is passed to volleyUserInfo and is not added to
		// mAllTalkBackFileList here. Names containing loginUser get direction 0; all others get
		// direction 1.
		if (mFileList != null) {
			for (File item : mFileList) {
				JLFile tItem = new JLFile();
				if(!item.getName().contains(loginUser)){
					tItem.setFileName(item.getName());
					tItem.setFileTime(subLastTime(item.getName()));
					tItem.setFileDate(new Date(subLastTime(item.getName())));
					tItem.setSize(item.length());
					tItem.setType(0); 
					tItem.setDirection(1);
					// Calling getGCpath also refreshes uuid and loginUser on every file processed.
					tItem.setFullFilePath(getGCpath()+"/"+item.getName());
					// A file name may contain several bound user names, and volleyUserInfo is
					// called once for each match.
					for (int i = 0; i < bindUsers.size(); i++) {
						String bindUser = bindUsers.get(i);
						if(item.getName().contains(bindUser)){
							volleyUserInfo(bindUser, tItem, 0);	
						}											
								
					}
					// A name containing the device uuid is also looked up under the fixed name
					// "bogo".
					if (item.getName().contains(uuid)) {
						volleyUserInfo("bogo", tItem, 0);	
					}
				}else if(item.getName().contains(loginUser)){//请求本地用户信息
					tItem.setFileName(item.getName());
					tItem.setFileTime(subLastTime(item.getName()));
					tItem.setFileDate(new Date(subLastTime(item.getName())));
					tItem.setSize(item.length());
					tItem.setType(0);
					tItem.setDirection(0);
					tItem.setFullFilePath(getGCpath()+"/"+item.getName());
					volleyUserInfo(loginUser, tItem, 0);	
				}
			}		
		}
	}
	
	
	/*
	 * 记录上一次下载文件的名字
	 */
	private String lastDowndFile = null;
	/**
	 * Set when message 22 starts a recording.
	 */
	private long startRecordTime = -1;// 主要用于记录录音时间
	/**
	 * When run by a Timer, this task re-posts message 8 to restart the login cycle.
	 */
	private TimerTask task = new TimerTask() {
		public void run() {
			mTalkHandler.sendEmptyMessage(8);
		}
	};

	/**
	 * Copies the paths while holding the list's monitor, then deletes old files outside it, so
	 * deletion does not block writers to the metadata list.
	 */
	private synchronized void delFiles(List<String> bindUsers, String uuid,
			List<String> allStrs) {
		ArrayList<File> curUserUuidFiles = new ArrayList<File>();
		synchronized (allStrs) {
			if (allStrs != null && bindUsers != null && bindUsers.size() >= 0) {
				for (String titleStr : allStrs) {
					curUserUuidFiles.add(new File(titleStr));
				}
			} else {
				return;
			}
		}

		// 删除超过7天的录音文件
		Date dt=new Date();
		long time,time1;
		for (File item : curUserUuidFiles) {
			time = (dt.getTime());
			time1 = subLastTime(item.getName());
			// Age is counted in whole days by integer division, so a file must be at least 8 full
			// days old. A file 7.9 days old gives 7 and is kept; one 8.0 days old gives 8 and is
			// deleted.
			if (((time-time1)/(1000*60*60*24))>7) {
				// FileUtils works from a shared base path, so the base is set before each delete
				// and only the bare name is passed.
				FileUtils.setSDPATH(getGCpath() + "/");
				FileUtils.delFile(item.getName());
				continue;
			}
		}
	}

	/*
	 * 存储上一次聊天时间
	 */
	private void saveLastTime(long time) {
		// commit writes synchronously, so getLastTime called right afterwards sees the new value.
		SharedPreferences.Editor editor = settingTime.edit();
		editor.putLong(LAST_CHAT_TIME, time);
		editor.commit();
	}

	private long getLastTime() {
		return settingTime.getLong(LAST_CHAT_TIME, DEFAULT_CHAT_TIME);
	}

	public void sendMsg(Handler handler, int what, int arg1, Object obj) {
		// Callers pass -1 in arg1 when the message carries no row index.
		Message msg = handler.obtainMessage(what);
		msg.obj = obj;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	
	private void refreshUiList() {

		// Reveals the talk controls and attaches the same touch listener to both, so pressing
		// either starts a recording.
		talk_frame.setVisibility(View.VISIBLE);
		talk_frame.setOnTouchListener(touchlistener);
		talkAndClickBtn.setVisibility(View.VISIBLE);
		talkAndClickBtn.setOnTouchListener(touchlistener);
		isModeOK = true;

	}




	// 停止帧动画
	public void stopFrame(ImageView view) {
		// Assumes the view's drawable is an AnimationDrawable. It does nothing when the drawable
		// is null or already stopped.
		AnimationDrawable anim = (AnimationDrawable) view.getDrawable();
		if (anim != null) {
			if (anim.isRunning()) {
				anim.stop();
			}
		}
	}

	/**
	 * 开启绿帧动画
	 */
	public void runFrameGreen(ImageView view) {
		// Loading the resource replaces the view's drawable, so the previous animation object is
		// dropped rather than explicitly stopped.
		view.setImageResource(R.drawable.animation_speak);
		animationDrawable = (AnimationDrawable) view.getDrawable();
		animationDrawable.setOneShot(false);
		animationDrawable.start();
	}

	/**
	 * 开启红帧帧动画
	 */
	public void runFrameRed(ImageView view) {
		if (animationDrawable != null) {
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
		view.setImageResource(R.drawable.animation_speak_red);
		animationDrawable = (AnimationDrawable) view.getDrawable();
		animationDrawable.setOneShot(false);
		animationDrawable.start();

	}

	private String newRecFileName() {
		// mkdir creates only the last folder level, so the parent group chat directory must
		// already exist.
		File recStore = new File(getGCpath());
		if (!recStore.exists()) {
			recStore.mkdir();
		}
		
		// A bind number of 0 is raised to 1, so recording names always carry a number of at least
		// 1.
		if (mApplication.getCurrActiveDevBindNum() == 0){
			mApplication.setCurrActiveDevBindNum(1);
		}
		
		// Produces names such as ".../u1-1-<millis>.pcm". The name contains loginUser, which is
		// how localBuildOrUpdateDataset later classifies the clip as the user's own.
		return getGCpath() + "/" + loginUser + "-" + mApplication.getCurrActiveDevBindNum() + "-"
				+ System.currentTimeMillis() + ".pcm";
	}

	private void sendTalkBackCellBroadcast(String action, int msg, String smsg) {
		Intent intent = new Intent(action);
		intent.putExtra("msg", msg);
		intent.putExtra("fileName", smsg);
		// The broadcast is skipped once the fragment is detached from its activity.
		if (getActivity() != null) {
			getActivity().sendBroadcast(intent);
		}
	}

	private boolean isTest = false;

	private void playFile(String path) {
			playStatic(path);	
	}

	private void playFile(int position) {
		try {
			// Exceptions such as an index that is out of range are caught and logged, so a bad
			// position does nothing.
			playStatic(mAllTalkBackFileList.get(position).getFullFilePath());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void playStatic(String file) {
		// Each clip is submitted as a separate task that shares the pool's lock and condition.
		mPool.executeOne(new PlayTask(file, mPool.getLock(), mPool.getCond()));
	}

	private class PlayTask extends TalkbackPlayTask {

		public PlayTask(String file, Lock lock, Condition cond) {
			super(file, lock, cond);
		}

		@Override
		public void run() {
			try {
				// Message 26 is posted before native playback so other rows stop showing the
				// playing state.
				mTalkHandler.obtainMessage(26, 0, -1, null)
						.sendToTarget();
				NativeManager.getInstanse().talkerPlay(0L, mFile, 3, 16000, 4, 2);
			} finally {
				// In the finally block the base run executes and message 25 is posted, so the
				// row's playing state resets even when native playback throws.
				super.run();
				mTalkHandler.obtainMessage(25, 0, -1, null)
						.sendToTarget();
			}
		}

	}

	/**
	 * 出现异常要重新连接服务器
	 */
	private void reconnAfterException() {
		// Runs on a new thread. It sets the isReconn preference, replaces mFTPClient with a fresh
		// client, and asks mFtpImpl to connect using uuid and loginUserFtpPwd, reporting to
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SPUtils.put(getActivity(), "isReconn", true);				
				mFTPClient = new FTPClient();
				mFtpImpl.executeConnectRequest(mFTPClient, "ftp.talkbox.example", 21, uuid,
						loginUserFtpPwd, mHandler);
			}
		}).start();
	}

	private void updateList(JLFile talkFile) {
		// Zero-length files are ignored entirely. Otherwise the file is appended, the list is
		// sorted by time, and the adapter is created the first time an activity is available.
		if (talkFile.getSize() > 0) {
			mAllTalkBackFileList.add(talkFile);
			Collections.sort(mAllTalkBackFileList, new SortByTime());

			for (JLFile f : mAllTalkBackFileList) {
				Log.e("dj", "filename: " + f.getFileName());
			}
			if (mAdapter == null) {
				if (getActivity() != null) {
					removeDuplicateWithOrder(mAllTalkBackFileList);
					mAdapter = new FtpFileAdapter(getActivity(), mAllTalkBackFileList,this);
					mListView.setAdapter(mAdapter);
				}
			}

			// After deduplication, the list scrolls to its last row whatever the value of
			// isLastRow.
			if (mAdapter != null) {
				removeDuplicateWithOrder(mAllTalkBackFileList);
				mAdapter.refreshList(mAllTalkBackFileList);

				mListView.getRefreshableView().smoothScrollToPosition(
						mListView.getRefreshableView().getCount() - 1);
			}
			JSONObject changeTimeJson = new JSONObject();
			try {
				// The uid is loginUser and uuid joined with no separator, so "u1" and "abc" give
				// "u1abc".
				changeTimeJson.put("uid", loginUser+uuid);
				changeTimeJson.put("latestDownloadTime", subLastTime(talkFile.getFileName()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This request is sent for uploads as well as downloads, because message 2 also routes
			// new recordings through updateList.
			httpHelper.onChangeFileTimeRequest(changeTimeJson);
		}
	}

	private boolean speakFileToDevice(String path) {
		// Returns true only when syncItem returns without throwing. A null mJLTalk2Talk gives
		// false.
		boolean synced = false;
		if (mJLTalk2Talk != null) {
			try {
				mJLTalk2Talk.syncItem(path);
				synced = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return synced;
	}

	private Handler netHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	public void logout() {
		// The disconnect command runs on its own thread. The caller waits at most 2 seconds for it
		// before clearing the list.
		if(mDameonConnector!=null){
			Thread thread=new Thread(new CmdFactory().createCmdDisConnect(mFTPClient));
			thread.start();
			mDameonConnector.setDaemonDisConnect();
			try {
				thread.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		mAllTalkBackFileList.clear();
		if (mAdapter != null) {
			mAdapter.refreshList(mAllTalkBackFileList);
		}

		// The metadata is rebuilt and index is reset to its size, so the next pull starts again
		// from the newest entry.
		mGroupChatMetadata = new GroupChatMetadata(TalkbackFragment.this.getActivity(),
				uuid, loginUser, mGCpath, false);
		
		if (mGroupChatMetadata != null && mGroupChatMetadata.getGroupChatTalkLs() != null) {
			 index = mGroupChatMetadata.getGroupChatTalkLs().size();
		}
		
		
	}

	private JLAudioRecorder.JLAudioRecorderListener recorderNetListener = new JLAudioRecorder.JLAudioRecorderListener() {

		@Override
		public void onRecorderStart(File f) {
			recStartTime = System.currentTimeMillis();

		}

		@Override
		public void onRecorderStop(File f) {
			 // The button and animation are reset on every stop, whether the clip is kept or
			 // discarded.
			 animHandler.sendEmptyMessage(0);
			 
			long cur = System.currentTimeMillis();
			Log.e("talckback", "time: "+(int) (cur - recStartTime));
			Log.e("talckback", "min time: "+MIN_REC_TIME);
			// Example: 300 ms gives a toast and the file is deleted; 1500 ms with a non-empty file
			// posts message 2, which lists and uploads it.
			if ((int) (cur - recStartTime) > MIN_REC_TIME) {
				if (f != null && f.length() > 0) {
					sendMsg(mTalkHandler, 2, -1, f.getAbsolutePath());
				} else {
					if (f != null) {
						f.delete();
					}
					String text = "没有任何声音，请重新录音 !";
					sendMsg(mTalkHandler, 14, -1, text);
				}
			} else {
				String text=null;
				// If the recorder stops while the finger is still down, the first message is
				// shown; otherwise the short-recording message is shown.
				if(isDown){
					text="麦克风异常";	
				}else
					text = "报告，说话时间短";
				sendMsg(mTalkHandler, 14, -1, text);
				
				if (f != null) {
					f.delete();
				}
			}
			
		}
	};

	private Handler animHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Stops the recorder with false, the same argument the 60-second cap uses.
			case 1:
				if (mRecord != null)
					mRecord.stopRecoder(false);
				break;
			case 0:
				talkAndClickBtn.setBackgroundResource(R.mipmap.chat2_pic_voice);
				id_tv_send_msg.setVisibility(View.INVISIBLE);
				id_iv_anim.setVisibility(View.INVISIBLE);
				stopFrame(id_iv_anim);
				isGreen = true;
				isRed = true;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Row index of the clip last tapped, read by messages 25 and 26.
	 */
	private int position;

	private Handler mTalkHandler = new Handler() {
		public void handleMessage(Message msg) {
			JLFile talkFile;
			switch (msg.what) {
			case 8:
				isModeOK = true;
				// 重新开启连接
				if (mApplication.isOffLine()) {
					loginUserFtpPwd = CacheHelper.getInstance(getActivity())
							.findUser().loginFtpPwd;
					uuid = (String) SPUtils.get(getActivity(), "uuid", "");
				} else {
					uuid = (String) SPUtils.get(getActivity(), "uuid", "");
					loginUserFtpPwd = (String) SPUtils.get(getActivity(),
							uuid + "_FtpPwd", "");
				}
				// While no FTP password is known, this reposts message 8 with a 2 s delay,
				// without blocking the handler's thread. It keeps retrying until a password appears. Offline mode
				// reads the password from the cached user. Online mode reads it from preferences
				// keyed by uuid.
				if (loginUserFtpPwd == null || loginUserFtpPwd.equals("")) {
					mTalkHandler.sendEmptyMessageDelayed(8, 2000);
				} else {
					L.e("lym","ftp password loaded for "+uuid);
					// 开启连接
					login("ftp.talkbox.example", 21, uuid, loginUserFtpPwd);
					
					// Once a password is known, the device's details and the FTP password are
					// written to the local device database, but only when the cache has a device
					// for this uuid.
					deviceDBHelper = new MyDeviceDBHelper(getActivity());
					// 创建数据库，并获取数据库对象
					deviceDB = deviceDBHelper.getWritableDatabase();

					Device device = CacheHelper.getInstance(getActivity()).findDeviceByUuid(uuid);
					if (device != null) {

						deviceDBHelper.insert(
						deviceDB, device.deviceName,
						CacheHelper.getInstance(getActivity()).findUser().loginName,
						device.key,
						CacheHelper.getInstance(getActivity()).findUser().loginPwd,
						loginUserFtpPwd, uuid,
						device.version, device.ip,
						device.port, device.u_tag,
						device.cmd);

					}
					// Saves the password under uuid + "_FtpPwd" so that later online runs of
					// message 8 find it, along with the login name and password.
					if (loginUserFtpPwd != null && !loginUserFtpPwd.equals("")){
						SPUtils.put(getActivity(), uuid + "_FtpPwd",
								loginUserFtpPwd);
						SPUtils.put(getActivity(), "loginname",
								CacheHelper.getInstance(getActivity())
										.findUser().loginName);
						SPUtils.put(getActivity(), "loginpwd", CacheHelper
								.getInstance(getActivity()).findUser().loginPwd);

					}
					refreshUiList();
					SPUtils.put(getActivity(), "isChat", true);
				}

				break;
			case 29:
				if (mListView != null) {
					mListView.onRefreshComplete();//Call this when you refresh is done. 
				}
				// Message 30 re-enables the talk controls after the 500 ms delay.
				mTalkHandler.sendEmptyMessageDelayed(30, 500);//下拉刷新500毫秒后button可用
				break;
			case 1:
				// An arg1 of -1 carries no row and is ignored.
				if (msg.arg1 >= 0){
					if(mAllTalkBackFileList.get(msg.arg1).getFullFilePath()!=null){
						playFile(mAllTalkBackFileList.get(msg.arg1).getFullFilePath());
					}}
				break;
			// The row is listed before the upload starts, so it appears at once even if CmdUpload
			// later fails.
			case 2: {
				File filePath = new File((String) msg.obj);
				JLFile tItem = new JLFile(filePath, subLastTime(filePath.getName()),
						filePath.length(), 0,0);
				//先刷新list
				updateList(tItem);
				Log.e("upload file: ", (String) msg.obj);
				new CmdUpload().execute((String) msg.obj);
				break;
			}
			// Posted when the talk-to-talk server reports state 3. It shows the controls and syncs
			// unread items.
			case 3:
				isModeOK = true;
				refreshUiList();
				if (mJLTalk2Talk != null) {
					mJLTalk2Talk.syncAllUnReadItem();
				}
				break;
			case 5: {
				Log.e("talck", "MSG_WLAN_UPDATE_FILES");
				File wlanFile = new File((String) msg.obj);
				JLFile mWlanTalkFile;
				// onTalk2TalkVoiceRecved posts arg1 1 for received clips, which are listed with
				// last constructor argument 1 and are not sent back to the device. Any other arg1
				// sends the file to the device and lists it with 0.
				if (msg.arg1 != 1) {
					speakFileToDevice(wlanFile.getAbsolutePath());
					mWlanTalkFile = new JLFile(wlanFile, subLastTime(wlanFile.getName()),
							wlanFile.length(), 0, 0);
				} else {
					mWlanTalkFile = new JLFile(wlanFile, subLastTime(wlanFile.getName()),
							wlanFile.length(), 0, 1);
				}
				updateList(mWlanTalkFile);
				break;
			}
			case 7:
				// The file name comes from the DEVICE_FTP_FILE broadcast. The request is skipped
				// while mFtpImpl is null.
				if (mFtpImpl != null) {
					mFtpImpl.executeFileRequest(mFTPClient, mHandler, (String) msg.obj);
				}
				L.e("lym", "MSG_NET_UPDATE_THE_FILE===talk view msg.obj"+msg.obj);
				break;
			// Posted after a successful upload with the uploaded file name. It notifies the
			// server, broadcasts ACTION_MAIN with msg 15 and stores the file's time as the last
			// chat time.
			case 6:
				//上传json，通知服务器信息
				JSONObject uploadJson = null;
				try {
					uploadJson = new JSONObject();
					uploadJson.put("robotUuid", uuid);
					uploadJson.put("fileName", msg.obj);
					uploadJson.put("downloadNum", mApplication.getCurrActiveDevBindNum());
				} catch (JSONException e) {
					
				}
				httpHelper.onUploadRequest(uploadJson);
				
				sendTalkBackCellBroadcast(Intent.ACTION_MAIN,
						15, (String) msg.obj);
				saveLastTime(subLastTime((String) msg.obj));
				break;
			// Posted by the FRESH_1 broadcast. It requests a download of that single file, then
			// reports the saved time back as latestDownloadTime.
			case 0:
				talkFile = (JLFile) msg.obj;
				if (talkFile != null) {
					JSONObject downloadJson = null;
					JSONArray jsonArray = new JSONArray();
					try {
						jsonArray.put(talkFile.getFileName());
						downloadJson = new JSONObject();
						downloadJson.put("robotUuid", uuid);
						downloadJson.put("username", loginUser);
						downloadJson.put("fileNames", jsonArray);
					} catch (JSONException e) {
					}
				
					httpHelper.onDownloadRequest(downloadJson);
					saveLastTime(subLastTime(talkFile.getFileName()));
					
					//下载后通知服务器最新的下载时间
					JSONObject changeTimeJson = new JSONObject();
					try {
						changeTimeJson.put("uid", loginUser+uuid);
						// getLastTime returns the value just saved above, because commit is
						// synchronous.
						changeTimeJson.put("latestDownloadTime", getLastTime());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					httpHelper.onChangeFileTimeRequest(changeTimeJson);
				}
				break;
			case 12:
				new CmdDownload().execute();
				break;
			case 14:
				if (getActivity() != null) {
					Utils.Toast(getActivity(), (String) msg.obj);
				}
				break;
			case 30:// 重新让按钮可用
				talkAndClickBtn.setEnabled(true);
				talk_frame.setEnabled(true);
				break;
			case 27:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.text_toast_msg, Toast.LENGTH_SHORT).show();
				}
				break;

			case 28:
				mListView.getRefreshableView().setTranscriptMode(
						AbsListView.TRANSCRIPT_MODE_DISABLED);
				mListView.getRefreshableView().setStackFromBottom(false);
				break;
			// Posted 600 ms after ACTION_DOWN. The recorder is created here if setup never built
			// one.
			case 22:
				//录音准备，开始录音
				String recorderfile = newRecFileName();
				if (recorderfile != null) {
					if (mRecord == null)
						mRecord = new JLAudioRecorder(getActivity()
								.getApplicationContext(), NativeManager
								.getInstanse(), recorderNetListener, SAMPLER_RATE);
				
					mRecord.startRecording(recorderfile);
					startRecordTime = System.currentTimeMillis();
				}
				break;
			// Playback finished: re-enables auto-scroll and clears the playing state of the tapped
			// row.
			case 25:
				isLastRow = true;
				mAllTalkBackFileList.get(position).setAnim(0);
				if (mAdapter != null) {
					removeDuplicateWithOrder(mAllTalkBackFileList);
					mAdapter.refreshList(mAllTalkBackFileList);
				}
				break;
			// Clears the playing state on every row except the tapped one, which keeps the 1 set
			// in click().
			case 26:
				for (int i = 0; i < mAllTalkBackFileList.size(); i++) {
					if (i != position) {
						mAllTalkBackFileList.get(i).setAnim(0);
					}
				}
				if (mAdapter != null) {
					removeDuplicateWithOrder(mAllTalkBackFileList);
					mAdapter.refreshList(mAllTalkBackFileList);
				}
				break;
			case 24:
				id_tv_send_msg.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};

	class MyScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: first visible 5, visible count 5, total 10 means the last row is visible
			// and more than 7 rows exist, so auto-scroll is enabled. With only 6 rows nothing
			// changes.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				if (totalItemCount > 7) {
					isLastRow = true;
				}

			}

		}

	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Loads a page like pullFreshThread, but sleeps afterwards and ends the refresh in
			// onPostExecute without re-enabling the talk controls.
			try {
				isLastRow = false;
				fliterLocalUserUuid(bindUsers, uuid, getPageCount());
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// Call onRefreshComplete when the list has been refreshed.
			mListView.onRefreshComplete();

		}
	}

	public class CmdDownload extends AsyncTask<Void, Integer, Boolean> {
		public CmdDownload() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Recomputes the user, device and path on the worker thread before downloading the
				// selected row.
				loginUser = CacheHelper.getInstance(getActivity()).findUser().loginName;
				uuid = mApplication.getCurrActiveDevUUID();

				String rootChatDir=Utils.getParentRootPath("/A1GroupChat/");
				mGCpath= Utils.getGroupChatPath(rootChatDir,loginUser+"-"+uuid);
								
				String localGCPath=mGCpath+mAllTalkBackFileList.get(mSelectedPosistion).getFileName();
				
				mFTPClient.download(mAllTalkBackFileList.get(mSelectedPosistion)
						.getFileName(), mAllTalkBackFileList.get(mSelectedPosistion)
						.getJLfile(), new DownloadFTPDataTransferListener(
						mAllTalkBackFileList.get(mSelectedPosistion).getSize(), localGCPath));
				
				// The row's full path is set only after download returns, so a failed transfer
				// leaves the old path in place.
				mAllTalkBackFileList.get(mSelectedPosistion).setFullFilePath(localGCPath);

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Posts 45 on success and 46 on failure to mHandler.
			mHandler.sendEmptyMessage(result == true ? 45 : 46);

		}

	}

	public class CmdDownloadPCM extends AsyncTask<String, Integer, Boolean> {
		File file = null;
		String obj = null;
		/**
		 * Counts attempts starting at 1. Each retry creates a new task with this value plus one.
		 */
		int tries = 1;

		@Override
		protected Boolean doInBackground(String... params) {
			Log.e("talck", "cmddownloadpcm");
			obj = params[0];
			if (file != null) {
				file = null;
			}
			// The downloaded clip is saved under its remote name inside the group chat directory.
			file = new File(getGCpath()+"/" + params[0]);
			Log.e("cmddownloadfile", file.getAbsolutePath());

			try {
				// ftp4j sends periodic NOOPs at this interval, keeping the control connection
				// alive during a long transfer.
				mFTPClient.setAutoNoopTimeout(30000);
				mFTPClient.download(params[0], file);

			} catch (IOException e) {
				Log.e("photo", "ftp downloa failed");
				e.printStackTrace();
				return false;
			} catch (FTPIllegalReplyException e) {
				Log.e("photo", "ftp downloa failed");
				e.printStackTrace();
				return false;
			} catch (FTPException e) {
				Log.e("photo", "ftp downloa failed");
				e.printStackTrace();
				return false;
			} catch (FTPDataTransferException e) {
				Log.e("photo", "ftp downloa failed");
				e.printStackTrace();
				return false;
			} catch (FTPAbortedException e) {
				Log.e("photo", "ftp downloa failed");
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Boolean result) {

			// A successful download is listed with last constructor argument 1, the same value
			// used for received clips.
			if (result == true) {
				if (file != null && file.exists()) {
					Log.e("talk", "download file:" + file.getName());
					JLFile mWlanTalkFile = new JLFile(file, subLastTime(file
							.getName()), file.length(),0,1);
					updateList(mWlanTalkFile);
				
				}

			} else if (tries < 3) {
				// A failed download reconnects and starts the same download again, three tries in
				// all.
				reconnect("ftp.talkbox.example", 21, uuid, loginUserFtpPwd);
				CmdDownloadPCM retry = new CmdDownloadPCM();
				retry.tries = tries + 1;
				retry.execute(obj);

			}

		}

	}

	public class UploadFTPDataTransferListener implements
			FTPDataTransferListener {
		public int totolTransferred = 0;
		public long fileSize = -1;
		public String filePath;

		public UploadFTPDataTransferListener(long fileSize, String path) {
			// Files of zero or fewer bytes are rejected by throwing. In CmdUpload the generic
			// catch then triggers a reconnect and reports failure.
			if (fileSize <= 0) {
				throw new RuntimeException(
						"the size of file must be larger than zero.");
			}
			this.fileSize = fileSize;
			this.filePath = path;
		}

		@Override
		public void started() {
		}

		@Override
		public void transferred(int length) {
			totolTransferred += length;
			// Example: 8000 of 32000 bytes gives 0.25. The fraction is computed but not published
			// anywhere.
			float progress = (totolTransferred / (float) this.fileSize);
		}

		@Override
		public void completed() {
			Log.e("cmdupload", "completed");
		}

		@Override
		public void aborted() {
			Log.e("cmdupload", "aborted");
		}

		@Override
		public void failed() {
			Log.e("cmdupload", "failed");
		}

	}

	public class CmdUpload extends AsyncTask<String, Integer, Boolean> {
		File uploadFile;
		String fileName;
		JLFile tItem;

		@Override
		protected Boolean doInBackground(String... params) {
			fileName = params[0];

			try {

				uploadFile = new File(fileName);
				/*add JLFile into volly env*/
				tItem = new JLFile(uploadFile, subLastTime(uploadFile.getName()),
						uploadFile.length(), 0,0);

				// The freshly recorded clip is looked up with the local user's details, using 2 as
				// the third argument.
				volleyUserInfo(loginUser, tItem, 2);
				Log.e("talkback", "loginUser: "+loginUser);
				mFTPClient.setAutoNoopTimeout(30 * 1000);
				mFTPClient.upload(uploadFile,
						new UploadFTPDataTransferListener(uploadFile.length(),uploadFile.getAbsolutePath()));

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("talckback", "expetion: "+e.toString());
				reconnAfterException();
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			/* success or failed */
			if (result == true) {
				sendMsg(mHandler, 43, -1, null);
				
				sendMsg(mTalkHandler, 6, -1, uploadFile.getName());
			} else {
				isTest = false;
				sendMsg(mHandler, 44, -1, null);
			}

		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.jieli.wifibox.DEVICE_FTP_FILE".equals(action)) {
				// The file name arrives as bytes and is decoded with the platform default charset.
				// It is acted on only while the application's current tab is 2.
				if(intent.getByteArrayExtra("fileName") != null){
					if (mApplication.getCurrentTab() == 2) {
						mTalkHandler.obtainMessage(7, new String(intent.getByteArrayExtra("fileName"))).sendToTarget();
					}
				}
				
			} else if("com.jieli.wifibox.env.GroupChatMetadata.LOCAL_TALK_FILES".equals(action)){
				// Resets paging to start at the newest entry and prunes recordings older than the
				// age limit, while holding the metadata object's monitor.
				synchronized (mGroupChatMetadata) {
					index = mGroupChatMetadata.getGroupChatTalkLs().size();
					if (loginUser != null && bindUsers != null && uuid != null && mGroupChatMetadata.getGroupChatTalkLs() != null) {
						delFiles(bindUsers, uuid, mGroupChatMetadata.getGroupChatTalkLs());
					}
				}
			} else if ("com.jieli.wifibox.NET_TALK_FILES".equals(action)) {
				ftpBuildOrUpdateDataset(ftpFiles);
			} else if("com.jieli.wifibox.NET_TALK_ONE_FILE".equals(action)){
				fliterFtpUserUuid(ftpFile);
				
			} else if ("com.jieli.wifibox.CMD_DOWNLOAD_SUCCESS".equals(action)) {
				if (mAdapter != null) {
					removeDuplicateWithOrder(mAllTalkBackFileList);
					mAdapter.refreshList(mAllTalkBackFileList);
				}
				// The list scrolls to the bottom only when the user was already there, so reading
				// older rows is not interrupted.
				if (isLastRow) {
					mListView.getRefreshableView().smoothScrollToPosition(
							mListView.getRefreshableView().getCount() - 1);
				}
			} else if ("com.jieli.wifibox.CMD_UPLOAD_SUCCESS".equals(action)) {
				if (mAdapter != null) {
					removeDuplicateWithOrder(mAllTalkBackFileList);
					mAdapter.refreshList(mAllTalkBackFileList);
				}
				if (isLastRow) {
					L.e("lym", "do u running?");
					mListView.getRefreshableView().smoothScrollToPosition(
							mListView.getRefreshableView().getCount() - 1);
				}
			} else if ("com.jieli.wifibox.FRESH_0".equals(action)){
				// The list is sorted first, and the adapter is created lazily if this broadcast
				// arrives before any row was added.
				Collections.sort(mAllTalkBackFileList, new SortByTime());
				
				if (mAdapter == null) {
					removeDuplicateWithOrder(mAllTalkBackFileList);
					mAdapter = new FtpFileAdapter(getActivity(),
							mAllTalkBackFileList, TalkbackFragment.this);
					mListView.setAdapter(mAdapter);
				}
				if (mAdapter != null) {
					removeDuplicateWithOrder(mAllTalkBackFileList);
					mAdapter.refreshList(mAllTalkBackFileList);
				}
				 
			} else if ("com.jieli.wifibox.FRESH_1".equals(action)){
				//本地接收事件处理
				sendMsg(mTalkHandler, 0, -1, tFile);
				
				Collections.sort(mAllTalkBackFileList, new SortByTime());
				
				if (mAdapter == null) {
					removeDuplicateWithOrder(mAllTalkBackFileList);
					mAdapter = new FtpFileAdapter(getActivity(),
							mAllTalkBackFileList, TalkbackFragment.this);
					mListView.setAdapter(mAdapter);
				}
				if (mAdapter != null) {
					removeDuplicateWithOrder(mAllTalkBackFileList);
					mAdapter.refreshList(mAllTalkBackFileList);
				}
			} else if ("com.jieli.wifibox.BREAK".equals(action)){
				
				// A missing extra counts as true. True enables the talk controls and false
				// disables them.
				boolean disable = intent.getBooleanExtra("disable", true);
				
				if(disable){
					talkAndClickBtn.setEnabled(true);
					talk_frame.setEnabled(true);
				}else{
					talkAndClickBtn.setEnabled(false);
					talk_frame.setEnabled(false);
				}
			} else if ("com.jieli.wifibox.RECONN".equals(action)){
				// Restarts the password and login cycle.
				sendMsg(mTalkHandler, 8, -1, null);
			} else if ("com.jieli.wifibox.LOGOUT_FTP".equals(action)){
				logout();
			}
			
		}

	};
	
	private View.OnTouchListener touchlistener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Offline touches show a centred toast and are consumed without recording.
			if (!mApplication.isNetworkConnected()) {
				Log.e("talckbackfragment", "talk is disable when offline");
				Toast toast = Toast.makeText(getActivity()
						.getApplicationContext(), "请联网", Toast.LENGTH_SHORT);
				// 设置为在屏幕中央
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (isModeOK && !mListView.isRefreshing()) {
				//如果下拉刷新过程中禁用发送和录音功能
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isDown = true;
					//按下的时候下拉刷新禁用
					mListView.setPullToRefreshEnabled(false);
					runFrameGreen(id_iv_anim);
					Utils.playSound(getActivity(), R.raw.sound_talk);
					talkAndClickBtn
							.setBackgroundResource(R.mipmap.chat_pic_voice35);
					id_tv_send_msg.setVisibility(View.VISIBLE);
					id_iv_anim.setVisibility(View.VISIBLE);
					// Pull-to-refresh is disabled while pressed so the list cannot start a refresh
					// mid-recording. A new Timer per press schedules message 22 after 600 ms.
					mTouchPos = (int) event.getY();//当前位置
					if (mRecord != null) {
						Timer record = new Timer();
						
						TimerTask task = new TimerTask() {
							public void run() {
								mTalkHandler.sendEmptyMessage(22);
							}
						};
						record.schedule(task,600);
						
						
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					isDown = false;
					//抬起的时候可以下拉刷新
					mListView.setPullToRefreshEnabled(true);
					talkAndClickBtn.setBackgroundResource(R.mipmap.chat2_pic_voice);
					id_tv_send_msg.setVisibility(View.INVISIBLE);
					id_iv_anim.setVisibility(View.INVISIBLE);
					stopFrame(id_iv_anim);
					isGreen = true;
					isRed = true;
					if (mRecord != null){	
						Log.e("talckback", "record file is give up");
						Log.e("talkback", "event.getY: "+event.getY());
						Log.e("talkback", "mTouchPos: "+mTouchPos);
						Log.e("talkback", "Utils.dip2px(getActivity(), 100): "+Utils.dip2px(getActivity(), 100));
						// Passes true when the finger moved more than 100 dp up or down from the
						// press point, false otherwise. Example: releasing 120 dp above the start
						// passes true.
						mRecord.stopRecoder(Math.abs((int)(event.getY() - mTouchPos)) > Utils.dip2px(getActivity(), 100));
						}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// The check only runs when a MOVE arrives. Whole seconds equal 60 only during
					// the sixtieth second, so 60.4 s stops the recording but 61.2 s does not.
					if (mRecord != null
							&& (int) ((System.currentTimeMillis() - recStartTime) / 1000) == 60) {
						mRecord.stopRecoder(false);
						talkAndClickBtn
								.setBackgroundResource(R.mipmap.chat2_pic_voice);
						id_tv_send_msg.setVisibility(View.INVISIBLE);
						id_iv_anim.setVisibility(View.INVISIBLE);
						stopFrame(id_iv_anim);
						isGreen = true;
						isRed = true; 
						return true;
					}

					// Moving more than 80 dp upwards switches to the red animation, and anything
					// else switches to green. The latches restart an animation only when the
					// finger crosses the threshold.
					if (-(event.getY() - mTouchPos) > Utils.dip2px(getActivity(), 80)) {// 移动的位置
						if (isRed) {
							isRed = false;
							isGreen = true;
							id_iv_anim.clearAnimation();
							runFrameRed(id_iv_anim);
						}
					} else {
						if (isGreen) {
							isGreen = false;
							isRed = true;
							id_iv_anim.clearAnimation();
							runFrameGreen(id_iv_anim);
						}
					}

				}
			}
			// Every event is consumed, so the button and frame never receive their default click
			// handling.
			return true;
		}
	};

	private JLTalk2Talk.JLTalk2TalkListener mJLTalk2TalkListerner = new JLTalk2Talk.JLTalk2TalkListener() {

		@Override
		public void onTalk2TalkServerStateChanged(int stat) {
			// Only server state 3 is acted on; all other states are ignored.
			switch (stat) {
			case 3:
				mTalkHandler.obtainMessage(3).sendToTarget();
				break;
			default:
				break;
			}
		}

		@Override
		public void onTalk2TalkVoiceRecved(String file) {
			// arg1 1 tells message 5 that this clip was received, so it is not sent back to the
			// device.
			sendMsg(mTalkHandler, 5, 1, file);
		}

		@Override
		public void onSpeakStart() {
		}

		@Override
		public void onSpeakStop() {
		}
	};

	private HttpHelper.HttpResponseListener httpRespondListener = new HttpHelper.HttpResponseListener() {

		// Both callbacks return false and take no action on the response.
		@Override
		public boolean onSuccess() {
			return false;
		}

		@Override
		public boolean onFailed(int code, String msg) {
			return false;
		}
	};
		
}
