/*
 * Runs the music tab as a container that swaps between a song-list child fragment and a
 * now-playing child fragment, driven by broadcasts it both receives and sends. Intents caught by
 * fileReceiver become messages on mFileOptHandler, which reads files, parses a JSON directory
 * listing and decodes cover art on the looper of the thread that built the fragment. Scans of the
 * local download folder run on background threads and post each non-empty file back to that
 * handler. onActivityCreated binds the title views and registers the receiver, so it must run
 * before any broadcast is handled; onDestroy unregisters it.
 */
package com.lorratec.wifibox.midfragments;

import DeviceFile.DeviceFile_2;
import DeviceFile.FileDirReader;
import DeviceFile.JsonFile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.ftp.CmdFactory;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.ftp.JLDirFile;
import com.lorratec.wifibox.ftp.MediaFile;
import com.lorratec.wifibox.impl.FastTrackHelper;
import com.lorratec.wifibox.subfragments.MusicFragment;
import com.lorratec.wifibox.subfragments.PlayingFragment;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pic.ID3v2Info;

import server.FastTrackListener;

public class MidMusicFragment extends BaseContainerFragment implements Iconst,
		View.OnClickListener {

	private static final String TAG = MidMusicFragment.class.getSimpleName();

	/**
	 * Message code whose obj is a path to a JSON directory listing; case 0 of the handler also
	 * forwards scanned files here.
	 */
	private static final int MSG_MEDIA_DIR = 0x1111;

	private View rootView;
	private Button id_btn_story;
	private Button id_btn_children;
	private Button id_btn_song;
	private RelativeLayout id_rl_title;
	private ImageView id_iv_line1;
	private ImageView id_iv_line2;
	private ImageView id_iv_line3;
	private RelativeLayout tabtop_rl2;
	private TextView id_tv_left;
	private IntentFilter infliter;
	private TextView id_tv_right;
	private TextView id_tv_center;
	private boolean isSave;
	String loginUserFtpPwd;
	public MyApplication mApplication;
	private ImageView id_iv_back;
	/**
	 * Cover-art file names must contain a dash followed by this value to be decoded, e.g.
	 * "song-57.id3" passes only when it is 57.
	 */
	private int currentSclust;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once here and registered in onActivityCreated; each action added maps to a branch
		// of fileReceiver.
		infliter = new IntentFilter();
		infliter.addAction("com.jieli.wifibox.DEVICE_FTP_FILE");
		infliter.addAction("com.jieli.wifibox.MUSIC");
		infliter.addAction("com.jieli.wifibox.PLAYING2");
		infliter.addAction("com.jieli.wifibox.MEDIA_LIST_DIR");
		infliter.addAction("com.jieli.wifibox.MORE_MUSIC");
		infliter.addAction("com.jieli.wifibox.HIDE_TITLE2");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept across view recreation and detached from any old parent, so
		// returning it again does not make the container throw because the child already has a
		// parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.base_container_framelayout,
					null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tabtop_rl2 = (RelativeLayout) rootView.findViewById(R.id.id_title2);
		if (tabtop_rl2 != null) {
			tabtop_rl2.setVisibility(View.GONE);
		}
		mApplication = (MyApplication) getActivity().getApplication();
		if (savedInstanceState != null) {
			isSave = savedInstanceState.getBoolean("cache");
		}
		if (isSave) {

		}
		// Child fragments are built now only when tab 0 is current; otherwise setUserVisibleHint
		// builds them when the tab is first shown.
		if (mApplication.getCurrentTab() == 0) {
			initView();
		}
		// Must precede registerReceiver, because the HIDE_TITLE2 branch and onClick use the views
		// bound here.
		findId();

		getActivity().registerReceiver(fileReceiver, infliter);

		loginUser = CacheHelper.getInstance(getActivity()).findUser().loginName;
		loginUserFtpPwd = CacheHelper.getInstance(getActivity()).findUser().loginFtpPwd;

		uuid = mApplication.getCurrActiveDevUUID();

		int netType = mApplication.getCurrentNetType();
		// Network mode 0 posts message 8 with arg1 -1; mode 1 only logs.
		if (netType == 0) {

			sendMsg(mFileOptHandler, 8, -1, null);
			L.e("lym", "init net ftp ");
		} else if (netType == 1) {
			L.e("lym", "init local ");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		L.e("lym", "========" + IsViewInited);

		// The flag is cleared before initView, so later visibility changes do not rebuild the
		// child fragments.
		if (isVisibleToUser && IsViewInited) {
			IsViewInited = false;
			initView();
		}
	}

	/**
	 * Whether the child fragments still have to be set up on first show
	 */
	private boolean IsViewInited = true;
	/**
	 * Child currently on screen; switchContent receives it as the fragment being replaced.
	 */
	private BaseContainerFragment mActivityFragment;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();
	public List<DeviceFile_2> microMediaFiles = new ArrayList<DeviceFile_2>();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Always true, so any recreated instance reads isSave as true.
		outState.putBoolean("cache", true);
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * False while the title bar is in back mode for the playing screen, true again after back is
	 * pressed.
	 */
	private boolean isRealHide = true;

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only while still attached, since getActivity() is null after detach.
		if (getActivity() != null) {
			getActivity().unregisterReceiver(fileReceiver);
		}

	}

	/**
	 * This file fills only slot 0 (MusicFragment) and slot 1 (PlayingFragment).
	 */
	BaseContainerFragment[] fragments = new BaseContainerFragment[6];

	private List<FTPFile> mFileList = new ArrayList<FTPFile>();

	public BroadcastReceiver fileReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (FastTrackHelper.ACTION_MEDIA_DIR_FILES.equals(intent
					.getAction())) {
				// Child fragments are rebuilt before the listing is parsed, so the list fragment
				// exists when FRESH_LIST_VIEW is broadcast.
				initView();
				String mediaDirName = intent.getStringExtra("media");
				mFileOptHandler.obtainMessage(MSG_MEDIA_DIR, mediaDirName)
						.sendToTarget();
			} else if ("com.jieli.wifibox.MEDIA_OPT_FILES".equals(intent.getAction())) {
				int msg = intent.getIntExtra("msg", -1);
				// A message value of 24 is answered with an ACTION_MAIN broadcast carrying msg 21.
				if (24 == msg) {
					Intent getDirFiles = new Intent(Intent.ACTION_MAIN);
					getDirFiles.putExtra("msg", 21);
					getActivity().sendBroadcast(getDirFiles);
				}
			} else if ("com.jieli.wifibox.DEVICE_FTP_FILE".equals(intent
					.getAction())) {
				byte[] fileNameByte = intent.getByteArrayExtra("fileName");
				// Name bytes are decoded with the platform default charset; the request is dropped
				// unless tab 0 is current.
				if (fileNameByte != null
						&& mApplication.getCurrentTab() == 0) {
					String fileName = new String(fileNameByte);
					mFileOptHandler.obtainMessage(
							7, fileName)
							.sendToTarget();

				}
				L.e("lym", "????????LEO");
			} else if ("com.jieli.wifibox.MUSIC".equals(intent.getAction())) {
				switchContent(mActivityFragment, fragments[0]);
				mActivityFragment = fragments[0];
			} else if ("com.jieli.wifibox.PLAYING2".equals(intent.getAction())) {
				Log.e("midmusic", "receive playing broadcast");
				// Each PLAYING2 discards the old playing fragment and shows a new instance.
				removeFragment(fragments[1]);
				PlayingFragment playingFragment = new PlayingFragment();
				fragments[1] = playingFragment;
				switchContent(mActivityFragment, fragments[1]);
				mActivityFragment = fragments[1];
			}else if ("com.jieli.wifibox.MEDIA_LIST_DIR".equals(intent.getAction())){
				// Scans the local download directory only if it exists.
				File dir = new File(Iconst.APP_DOWNLOAD_PATH_DIR);
				if (dir.exists()) {
					getAllFiles(dir);
				}
			}else if ("com.jieli.wifibox.MORE_MUSIC".equals(intent.getAction())){
				// this action needs no handling here
			}else if (intent.getAction()
			.equals("com.jieli.wifibox.HIDE_TITLE2")) {
				// Switches the title bar to back mode: left text and back arrow shown, right link
				// hidden.
				id_rl_title.setVisibility(View.GONE);
				id_tv_right.setVisibility(View.INVISIBLE);
				id_tv_left.setVisibility(View.VISIBLE);
				id_tv_left.setText("音乐天使");
				id_iv_back.setVisibility(View.VISIBLE);
		
				isRealHide = false;
			}else if (FastTrackHelper.ACTION_MUSIC_ID3_FILES.equals(intent
					.getAction())) {
				String id3FileName = intent.getStringExtra("id3");

				MediaFile id3MusFile = new MediaFile();
				id3MusFile.setFile(id3FileName);
				Log.e(TAG, "ACTION_MUSIC_ID3_FILES NAME = " + id3FileName);
				// File.length() is the size on disk, so a missing or empty cover file is never
				// posted.
				if (id3MusFile.getfile().length() > 0) {
					mFileOptHandler.obtainMessage(21,
							id3MusFile).sendToTarget();
				}
			}
		}
	};
	private int whichTab;

	/**
	 * Starts a new thread for this directory, and each subdirectory starts another, so posts from
	 * different levels can reach the handler in any order. Non-empty files are posted as message 0
	 * with the File; zero-length files are deleted.
	 */
	private void getAllFiles(final File root) {
		new Thread() {
			@Override
			public void run() {
				File[] files = root.listFiles();
				if (files != null) {
					for (File f : files) {
						if (f.isDirectory()) {
							getAllFiles(f);
						} else {
							if (f.length() > 0) {
								sendMsg(mFileOptHandler, 0,
										-1, f);
							} else {
								f.delete();
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Title starts with the bar invisible, the centre title shown and the right "playing" link
	 * shown; all three tappable views call onClick.
	 */
	private void findId() {
		id_tv_right = (TextView) rootView.findViewById(R.id.id_tv_right);
		id_tv_left = (TextView) rootView.findViewById(R.id.id_tv_left);
		id_rl_title = (RelativeLayout) rootView.findViewById(R.id.id_rl_title);
		id_btn_story = (Button) rootView.findViewById(R.id.id_btn_story);
		id_btn_children = (Button) rootView.findViewById(R.id.id_btn_children);
		id_btn_song = (Button) rootView.findViewById(R.id.id_btn_song);
		id_iv_line1 = (ImageView) rootView.findViewById(R.id.id_iv_line1);
		id_iv_line2 = (ImageView) rootView.findViewById(R.id.id_iv_line2);
		id_iv_line3 = (ImageView) rootView.findViewById(R.id.id_iv_line3);
		id_iv_back = (ImageView) rootView.findViewById(R.id.id_iv_back);

		id_rl_title.setVisibility(View.INVISIBLE);

		id_tv_center = (TextView) rootView.findViewById(R.id.id_tv_center);
		id_tv_center.setVisibility(View.VISIBLE);
		id_tv_center.setText("音乐天使");
		id_tv_right.setVisibility(View.VISIBLE);
		id_tv_right.setText(R.string.text_playing);
		id_tv_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		// setCompoundDrawables draws nothing without bounds, hence setBounds to the drawable's
		// minimum size.
		Drawable drawable = getResources().getDrawable(R.mipmap.arrow_right);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		id_tv_right.setCompoundDrawables(null, null, drawable, null);

		id_iv_back.setOnClickListener(this);
		id_tv_left.setOnClickListener(this);
		id_tv_right.setOnClickListener(this);
	}

	private void changeButtonBg(int color) {

	}

	/**
	 * The playing fragment is only stored in slot 1; the music list goes into slot 0 and is shown
	 * with replaceFragment, leaving mActivityFragment pointing at the list.
	 */
	private void initView() {
		L.e("lym", "init ==========");
		mActivityFragment = new PlayingFragment();
		fragments[1] = mActivityFragment;

		mActivityFragment = new MusicFragment();
		fragments[0] = mActivityFragment;
		replaceFragment(mActivityFragment, false);

	}

	/**
	 * Pull progress is posted as message 22 with arg1 = progress and arg2 = length; values above
	 * Integer.MAX_VALUE wrap when cast to int.
	 */
	public FastTrackListener mFastTrackListener = new FastTrackListener() {
		@Override
		public void OnPushFileProgress(long fileLen, long progress) {
		}

		@Override
		public void OnPullFileProgress(long fileLen, long progress) {

			mFileOptHandler.obtainMessage(
					22,
					(int) progress, (int) fileLen).sendToTarget();
		}

		@Override
		public void OnPullFileFinished() {

			mFileOptHandler.obtainMessage(
					23).sendToTarget();

		}

		@Override
		public void OnPushFileFinished() {

		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * background scans hand their work over through it.
	 */
	private Handler mFileOptHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 21: {
				MediaFile id3File = (MediaFile) msg.obj;
				/**
				 * Judgment of current downloading id3 picture
				 */
				Log.w(TAG, "current sclust =" + currentSclust);
				// Drops cover art that belongs to a track other than currentSclust.
				if (!id3File.getfile().getName().contains("-" + currentSclust)) {
					Log.e(TAG, "not current sclust id3 picture ");
					break;
				}

				Log.e(TAG, "MSG_DOWNLOAD_ID3_COMPLETED ==================>>>>>> "
						+ id3File.getfile().getName());

				ID3v2Info info = new ID3v2Info();
				if (id3File.getfile().exists()) {
					info.mInfoBuf = FileDirReader.readFileBytes(id3File
							.getfile());
				}
				Bitmap bmp = null;
				// Parses the APIC frame only when the file could be read; with no picture data the
				// buffer is reset. The decoded bitmap only selects which log line is written.
				if (info.mInfoBuf != null) {
					info.setApicFrameBuf(info.mInfoBuf);
					info.mApicInfo.setBuf(info.mInfoBuf);
					if (info.mApicInfo.mPictureData != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						bmp = BitmapFactory.decodeByteArray(
								info.mApicInfo.mPictureData, 0,
								info.mApicInfo.mPictureData.length);
					} else {
						info.mInfoBuf = null;
					}
				}
				if (bmp != null) {
					Log.e(TAG, "MSG_DOWNLOAD_ID3_COMPLETED IMAG bITMAP !");
				} else {
					Log.e(TAG,
							"MSG_DOWNLOAD_ID3_COMPLETED IMAG RESET LOGO !");
				}
				break;
			}

			// Forwards the file name to mFtpImpl together with mFTPClient and mHandler; ignored
			// while mFtpImpl is null.
			case 7: {
				String fileName = (String) msg.obj;
				if (mFtpImpl != null) {
					mFtpImpl.executeFileRequest(mFTPClient, mHandler, fileName);
				}
				break;
			}
			case 14: {
				String test = (String) msg.obj;
				L.e("lym", test);
				break;
			}
			
			// Sends a delete request for the entry's name with false as the flag, only when both
			// the client and mFtpImpl are set.
			case 10: {
				JLDirFile tbFile = (JLDirFile) msg.obj;
				if (mFTPClient != null && mFtpImpl != null) {
					mFtpImpl.executeDelRequest(mFTPClient, tbFile.getName(),
							false, mHandler);
				}
				break;
			}
			case MSG_MEDIA_DIR: {
				String mediaJson = (String) msg.obj;
				L.e("lym", "********" + mediaJson);
				if (mediaJson != null) {
					File file = new File(mediaJson);
					if (file.exists()) {
						String dirdata = FileDirReader.readFile(file);

						// The listing is replaced, not merged: the old entries are cleared before
						// the JSON is parsed into the same list.
						if (!microMediaFiles.isEmpty()) {
							microMediaFiles.clear();
						}
						JsonFile.parseFilesJson(dirdata, microMediaFiles);

						L.e("lym",
								"device file size" + microMediaFiles.size());
						mShownItemList = queryRootLs(microMediaFiles);
						refreshShowList(mShownItemList);
						// The path is saved under "dir" and FRESH_LIST_VIEW is broadcast only when
						// the listing has at least one entry.
						if (microMediaFiles.size() > 0) {
							SPUtils.put(getActivity(),"dir",mediaJson);
							Intent toMusicMode = new Intent(
									"com.jieli.wifibox.FRESH_LIST_VIEW");
							toMusicMode.putExtra("dir", mediaJson);
							getActivity().sendBroadcast(toMusicMode);
						}
					}
				}
			}
				break;

			// Turns a scanned File into its absolute path and re-posts it as MSG_MEDIA_DIR, so
			// each local file is parsed as a directory listing on the handler's thread.
			case 0: {
				File file = (File) msg.obj;
				mFileOptHandler.obtainMessage(MSG_MEDIA_DIR,
						file.getAbsolutePath()).sendToTarget();
			}
				break;
			}
		}
	};

	/**
	 * arg1 and obj are set on a recycled Message before it is queued.
	 */
	public void sendMsg(Handler handler, int what, int arg1, Object obj) {
		Message msg = handler.obtainMessage(what);
		msg.obj = obj;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	/* =====================for local operate ============================= */

	public List<DeviceFile_2> queryRootLs(List<DeviceFile_2> ls) {
		// Clears and refills mShownItemList in place and returns that same object; passing
		// mShownItemList itself as ls would clear it first and return an empty list.
		mShownItemList.clear();
		for (DeviceFile_2 devFile : ls) {
			if (devFile.getFather() == DeviceFile_2.DIR_ROOT) {
				mShownItemList.add(devFile);
			}
		}
		return mShownItemList;
	}

	/**
	 * Same in-place refill as queryRootLs, keeping entries whose father field equals the given
	 * value.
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
	 * Returns the father of the first entry with a matching sclust, or 0 when none matches, so a
	 * real father of 0 looks the same as not found.
	 */
	public long queryFather(List<DeviceFile_2> ls, long sclust) {
		for (DeviceFile_2 devFile : ls) {
			if (devFile.sclust == sclust) {
				return devFile.father;
			}
		}
		return 0l;
	}

	public void refreshShowList(List<DeviceFile_2> list) {

	}

	/**
	 * Does nothing unless mDameonConnector is set. The disconnect command runs on its own thread
	 * while the daemon is marked disconnected, then the caller waits at most 2000 ms; an interrupt
	 * only prints the stack trace.
	 */
	public void logout() {
		if (mDameonConnector != null) {
			CmdFactory cmdFactory = new CmdFactory();
			Thread thread = new Thread(cmdFactory.createCmdDisConnect(mFTPClient));
			thread.start();
			mDameonConnector.setDaemonDisConnect();
			try {
				thread.join(1000 * 2);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Back restores the centre title and right link and broadcasts MUSIC, which this
		// fragment's own receiver handles by showing the list again.
		case R.id.id_tv_left:
		case R.id.id_iv_back:
			isRealHide = true;
			id_tv_right.setVisibility(View.VISIBLE);
			id_tv_center.setVisibility(View.VISIBLE);
			id_tv_center.setText("音乐天使");
			id_tv_left.setVisibility(View.GONE);
			id_iv_back.setVisibility(View.GONE);

			Intent intentBack = new Intent("com.jieli.wifibox.MUSIC");
			Intent showBottomIntent = null;
			Intent backFreshIntent = null;
			// Reads the text HIDE_TITLE2 set; making the view GONE does not change it. The
			// bottom-bar and list-refresh intents are created only when it matches the title.
			if (id_tv_left.getText().equals("音乐天使")) {
				showBottomIntent = new Intent("com.jieli.wifibox.SHOW_BOTTOM");
				backFreshIntent = new Intent("com.jieli.wifibox.BACK_FRESH_LIST");
			}
			if (getActivity() != null) {
				getActivity().sendBroadcast(intentBack);
				getActivity().sendBroadcast(showBottomIntent);
				getActivity().sendBroadcast(backFreshIntent);
			}
			break;
		// Broadcasts PLAYING2 and HIDE_TITLE2, which this fragment also receives, then
		// HIDE_BOTTOM, then an ACTION_MAIN command with msg 52 and cmd 611.
		case R.id.id_tv_right:
			Intent intentPlaying = new Intent("com.jieli.wifibox.PLAYING2");
			if (getActivity() != null) {
				getActivity().sendBroadcast(intentPlaying);
			}
			Intent intentHide = new Intent("com.jieli.wifibox.HIDE_TITLE2");
			if (getActivity() != null) {
				getActivity().sendBroadcast(intentHide);
			}
			Intent hideBottomIntent = new Intent("com.jieli.wifibox.HIDE_BOTTOM");
			if (getActivity() != null) {
				getActivity().sendBroadcast(hideBottomIntent);
			}
			Intent cmdIntent = new Intent(Intent.ACTION_MAIN);
			cmdIntent.putExtra("msg", 52);
			cmdIntent.putExtra("cmd", 611);
			if (getActivity() != null) {
				getActivity().sendBroadcast(cmdIntent);
			}
			break;
		}

	}

}
