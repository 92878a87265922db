/*
 * Hosts the media section's tab container: a title bar with song, story and children tabs that
 * swaps child fragments held in the fragments array. Navigation runs mostly through broadcasts:
 * clicks send actions that this fragment's own fileReceiver (and other components) pick up to
 * switch fragments or change the title bar. Work that touches files or the device is posted to
 * mFileOptHandler, so background scans and FTP callbacks reach the handler's thread. A directory
 * listing file is parsed into microMediaFiles, narrowed to root entries, and its path is saved and
 * broadcast when it holds any entries.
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
import android.view.View.OnClickListener;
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
import com.lorratec.wifibox.subfragments.ParentingFragment;
import com.lorratec.wifibox.subfragments.PlayingFragment;
import com.lorratec.wifibox.subfragments.StoryFragment;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pic.ID3v2Info;

import server.FastTrackListener;

public class MidRemoteMeidaFragment extends BaseContainerFragment implements Iconst, OnClickListener {
	private static final String TAG = MidRemoteMeidaFragment.class
			.getSimpleName();
	/**
	 * Stays true until the first time setUserVisibleHint sees the fragment visible with
	 * mApplication set, so that path builds the tabs at most once.
	 */
	private boolean IsViewInited = true;
	private View rootView;
	private RelativeLayout tabtop_rl2;
	public MyApplication mApplication;

	/**
	 * Restored from the "cache" flag that onSaveInstanceState always writes as true.
	 */
	private boolean isSave;

	private IntentFilter infliter;

	String loginUserFtpPwd;

	/**
	 * Shared result buffer for queryRootLs and queryDirLs: both clear and refill this same list
	 * and return it, so a caller holding an earlier result sees it replaced.
	 */
	public List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();
	/**
	 * All entries parsed from the last directory listing; MSG_MEDIA_DIR clears and refills it.
	 */
	public List<DeviceFile_2> microMediaFiles = new ArrayList<DeviceFile_2>();
	private static final int MSG_MEDIA_DIR = 0x1111;

	private TextView id_tv_right;
	private TextView id_tv_left;
	private RelativeLayout id_rl_title;
	private ImageView id_iv_back;
	private Button id_btn_children;
	private Button id_btn_song;
	private Button id_btn_story;
	private ImageView id_iv_line1;
	private ImageView id_iv_line2;
	private ImageView id_iv_line3;
	
	private BaseContainerFragment mActivityFragment;
	/**
	 * False after a HIDE_TITLE broadcast hides the title; set back to true when back or the left
	 * title is clicked.
	 */
	private boolean isRealHide=true;
	/**
	 * Selected tab: 0 song, 1 story, 2 children. It picks which action the back click rebroadcasts
	 * and which tab changeButtonBg highlights.
	 */
	private int whichTab;
	
	private List<FTPFile> mFileList = new ArrayList<FTPFile>(); 
	
	/**
	 * Used by handler case 21 to match a downloaded ID3 file name against "-" plus this value.
	 */
	private int currentSclust;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The actions listed here are the only ones fileReceiver is registered for in
		// onActivityCreated.
		infliter = new IntentFilter();
		infliter.addAction("com.jieli.wifibox.DEVICE_FTP_FILE");
		infliter.addAction("com.jieli.wifibox.MEDIA_LIST_DIR");
		infliter.addAction("com.jieli.wifibox.MORE_MUSIC");
		infliter.addAction("com.jieli.wifibox.HIDE_TITLE");
		infliter.addAction("com.jieli.wifibox.MUSIC");
		infliter.addAction("com.jieli.wifibox.STORY");
		infliter.addAction("com.jieli.wifibox.PLAYING");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation instead of inflated again, so its child
		// fragments and state survive.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.base_container_framelayout,
					null);
		}
		// A reused root may still be attached to the old container; it is detached first because
		// returning a view that already has a parent makes the framework throw when it adds it.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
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
		// findId must run before initView, because initView's changeButtonBg writes to the button
		// and line views that findId looks up.
		findId();

		// Builds the tabs here only when tab 0 is current; otherwise setUserVisibleHint builds
		// them when the page becomes visible.
		if (mApplication.getCurrentTab() == 0) {
			initView();
		}

		// Registered here and unregistered in onDestroy; if the activity is already gone at that
		// point, the unregister is skipped.
		getActivity().registerReceiver(fileReceiver, infliter);
		loginUser = CacheHelper.getInstance(getActivity()).findUser().loginName;
		loginUserFtpPwd = CacheHelper.getInstance(getActivity()).findUser().loginFtpPwd;
		uuid = mApplication.getCurrActiveDevUUID();

		int netType = mApplication.getCurrentNetType();
		// Network type 0 posts message 8 with arg1 -1 on the handler; type 1 only logs.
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
		// mApplication is null until onActivityCreated runs, so a visibility hint that arrives
		// earlier builds nothing and leaves IsViewInited true.
		if (isVisibleToUser && IsViewInited && mApplication != null) {

			IsViewInited = false;

			initView();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("cache", true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (getActivity() != null)
			getActivity().unregisterReceiver(fileReceiver);

	}

	/**
	 * Dispatches on the intent action in two chains; an action can match one test from each chain,
	 * since the second chain starts with a separate if.
	 */
	public BroadcastReceiver fileReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (FastTrackHelper.ACTION_MEDIA_DIR_FILES.equals(intent.getAction())) {
				// initView replaces every tab fragment with a new instance before the listing is
				// loaded.
				initView();
				String mediaDirName = intent.getStringExtra("media");
				mFileOptHandler.obtainMessage(MSG_MEDIA_DIR, mediaDirName)
						.sendToTarget();
			} else if ("com.jieli.wifibox.MEDIA_OPT_FILES".equals(intent.getAction())) {
				int getDirCode = intent.getIntExtra("msg", -1);
				// Only code 24 is answered, by broadcasting a MAIN action carrying msg 21.
				if (24 == getDirCode) {
					Intent getDirFiles = new Intent("android.intent.action.MAIN");
					getDirFiles.putExtra("msg", 21);
					getActivity().sendBroadcast(getDirFiles);
				}
			} else if ("com.jieli.wifibox.DEVICE_FTP_FILE".equals(intent.getAction())) {
				if (null != intent.getByteArrayExtra("fileName")) {
					// File requests are forwarded only while tab 0 is current; the name bytes are
					// turned into a String with the platform default charset.
					if (mApplication.getCurrentTab() == 0) {
						mFileOptHandler.obtainMessage(7,
								new String(intent.getByteArrayExtra("fileName"))).sendToTarget();
					}
				}
				L.e("lym", "????????LEO");
			} else if ("com.jieli.wifibox.MUSIC".equals(intent.getAction())) {
				switchContent(mActivityFragment, fragments[0]);
				mActivityFragment = fragments[0];
			} else if ("com.jieli.wifibox.STORY".equals(intent.getAction())) {
				switchContent(mActivityFragment, fragments[4]);
				mActivityFragment = fragments[4];
			}else if ("com.jieli.wifibox.PLAYING".equals(intent.getAction())) {
				// Each PLAYING broadcast drops the previous PlayingFragment and shows a new
				// instance in slot 2.
				removeFragment(fragments[2]);
				PlayingFragment playingFragment = new PlayingFragment();
				fragments[2] = playingFragment;
				switchContent(mActivityFragment, fragments[2]);
				mActivityFragment = fragments[2];
			}
			if ("com.jieli.wifibox.MEDIA_LIST_DIR"
					.equals(intent.getAction())) {
				
					// Scans the download folder; each non-empty file found becomes a listing to
					// parse through handler cases 0 and MSG_MEDIA_DIR.
					File dir = new File(APP_DOWNLOAD_PATH_DIR);
					if(dir.exists()){
						getAllFiles(dir);
					}
					
			}else if("com.jieli.wifibox.MORE_MUSIC".equals(intent.getAction())){
				
			}else if(intent.getAction().equals("com.jieli.wifibox.HIDE_TITLE")){
				// Hides the tab title bar and shows the left title with a back arrow; clicking
				// either one restores the bar in onClick.
				id_rl_title.setVisibility(View.GONE);
				
				id_tv_right.setVisibility(View.INVISIBLE);
				id_tv_left.setVisibility(View.VISIBLE);
				id_tv_left.setText(R.string.text_tab_study);
				
				id_iv_back.setVisibility(View.VISIBLE);
				
				isRealHide=false;
				
			}else if(FastTrackHelper.ACTION_MUSIC_ID3_FILES.equals(intent.getAction())) {
				String id3FileName = intent.getStringExtra("id3");
				MediaFile id3MusFile = new MediaFile();
				id3MusFile.setFile(id3FileName);
				Log.e(TAG, "ACTION_MUSIC_ID3_FILES NAME = " + id3FileName);
				// Only a non-empty file name is posted; an empty name gives a zero-length path.
				if(id3MusFile.getfile().length()>0){
					mFileOptHandler.obtainMessage(21,
							id3MusFile).sendToTarget();
				}
			}

		}

	};

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment; messages sent from getAllFiles' scan threads are handled there.
	 */
	private Handler mFileOptHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				File file = (File) msg.obj;
				mFileOptHandler.obtainMessage(MSG_MEDIA_DIR,
						file.getAbsolutePath()).sendToTarget();
				break;
			case 21:
				MediaFile id3File = (MediaFile) msg.obj;
				Log.w(TAG, "current sclust =" + currentSclust );
				// Drops artwork for other tracks by name: with currentSclust 5 the name must
				// contain "-5", which a name containing "-51" also passes.
				if(!id3File.getfile().getName().contains("-"+currentSclust)){
					Log.e(TAG, "not current sclust id3 picture ");
					break;
				}
				Log.e(TAG, "MSG_DOWNLOAD_ID3_COMPLETED ==================>>>>>> "+id3File.getfile().getName());
				ID3v2Info info = new ID3v2Info();
				// If the file is missing, mInfoBuf stays unset and no bitmap is decoded.
				if (id3File.getfile().exists())
				    info.mInfoBuf = FileDirReader.readFileBytes(id3File.getfile());
				Bitmap bmp = null;
				// The buffer is cleared when the tag has no picture data, so bmp stays null in
				// that case as well.
				if (info.mInfoBuf != null) {
					info.setApicFrameBuf(info.mInfoBuf);
					info.mApicInfo.setBuf(info.mInfoBuf);
					if (info.mApicInfo.mPictureData != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						bmp = BitmapFactory.decodeByteArray(
								info.mApicInfo.mPictureData, 0,
								info.mApicInfo.mPictureData.length);
					}else
						info.mInfoBuf = null;
				}
				
				if(bmp != null) {
					
					Log.e(TAG, "MSG_DOWNLOAD_ID3_COMPLETED IMAG bITMAP !");
				}else{
					Log.e(TAG, "MSG_DOWNLOAD_ID3_COMPLETED IMAG RESET LOGO !");
					
				}
				break;
			case MSG_MEDIA_DIR:
				String name = (String) msg.obj;
				L.e("lym", "********" + name);
	
				if (null != name) {
					File mediaFile = new File(name);
					if (mediaFile.exists()) {
						String dirdata = FileDirReader.readFile(mediaFile);
						// Entries from the previous listing are cleared before the new JSON is
						// parsed into the same list.
						if (!microMediaFiles.isEmpty()) {
							microMediaFiles.clear();
						}
                            JsonFile.parseFilesJson(dirdata, microMediaFiles);
						L.e("lym",
								"device file size" + microMediaFiles.size());
						// Only entries whose father is DIR_ROOT are shown; the local name shadows
						// the field but refers to the same list that queryRootLs fills.
						List<DeviceFile_2> mShownItemList = queryRootLs(microMediaFiles);
						refreshShowList(mShownItemList);
						// The path is stored under "dir" and announced only when the listing
						// parsed to at least one entry, so an empty or unparsable file leaves the
						// earlier saved path in place.
						if (microMediaFiles.size() > 0) {
							SPUtils.put(getActivity(), "dir", name);
							Intent toMusicMode = new Intent(
									"com.jieli.wifibox.FRESH_LIST_VIEW");
							toMusicMode.putExtra("dir", name);
							getActivity().sendBroadcast(toMusicMode);
						}
					}
				}

				break;
			case 10: // 删除文件
				JLDirFile tbFile = (JLDirFile) msg.obj;
				// The delete is sent only when both the FTP client and the implementation exist;
				// otherwise the message is dropped.
				if (null != mFTPClient && null != mFtpImpl) {
					mFtpImpl.executeDelRequest(mFTPClient, tbFile.getName(), false, mHandler);
				}
				break;
			case 7:
				String fileName = (String) msg.obj;
				if (null != mFtpImpl) {
					mFtpImpl.executeFileRequest(mFTPClient, mHandler, fileName);
				}
				break;
			case 14:
				L.e("lym", (String) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Each call, including each recursive call for a subdirectory, starts its own thread, so
	 * subfolders are scanned in parallel and files are posted in no fixed order.
	 */
	private void getAllFiles(final File root) {
		new Thread(){
			public void run() {
				File[] files = root.listFiles();
				// listFiles returns null for a path that is not a readable directory; the thread
				// then ends without posting anything.
				if(files==null)
					return;
				for (File f : files) {
					if (f.isDirectory()) {
						getAllFiles(f);
					} else {
						// Zero-length files are deleted during the scan instead of being posted
						// for parsing.
						if(f.length()>0){
							sendMsg(mFileOptHandler, 0, -1, f);
						}else{
							f.delete();
						}
					}
				}
			}
		}.start();
		
		}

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
		
		// Sets the default title state: a visible bar, "playing" text on the right with a right
		// arrow, and the study text on the left.
		id_rl_title.setVisibility(View.VISIBLE);		
		id_tv_right.setVisibility(View.VISIBLE);			
		id_tv_left.setText(R.string.text_tab_study);	
		id_tv_right.setText(R.string.text_playing);	
		
		id_tv_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		Drawable drawable = getResources().getDrawable(R.mipmap.arrow_right); 
		// setCompoundDrawables draws nothing unless bounds are set, so the drawable's bounds are
		// set to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		id_tv_right.setCompoundDrawables(null, null, drawable, null);
		
		id_btn_song.setOnClickListener(this);
		id_btn_children.setOnClickListener(this);
		id_btn_story.setOnClickListener(this);
		id_iv_back.setOnClickListener(this);
		id_tv_left.setOnClickListener(this);
		id_tv_right.setOnClickListener(this);

	}
	
	/**
	 * Each call builds new Music, Parenting and Story fragments in slots 0, 1 and 4, replacing any
	 * earlier instances.
	 */
	private void initView() {
		L.e("lym", "init ==========");
		mActivityFragment = new StoryFragment();
		fragments[4] = mActivityFragment;
		mActivityFragment = new ParentingFragment();
		fragments[1] = mActivityFragment;
		mActivityFragment = new MusicFragment();
		fragments[0] = mActivityFragment;
		// Offline with connectedState not 7 shows the music fragment (the last one assigned); any
		// other state selects the children tab and shows the parenting fragment.
		if (mApplication.isOffLine() && 7 != mApplication.connectedState) {
			replaceFragment(mActivityFragment, false);

		} else {
			whichTab = 2;
			changeButtonBg(whichTab);
			mActivityFragment = fragments[1];
			replaceFragment(mActivityFragment, false);
		}
	}

	/**
	 * Slots used: 0 music, 1 parenting, 2 playing, 4 story.
	 */
	BaseContainerFragment[] fragments = new BaseContainerFragment[6];

	/**
	 * Every call sets arg1, even to -1 when the receiver does not read it.
	 */
	public void sendMsg(Handler handler, int what, int arg1, Object obj) {
		Message msg = handler.obtainMessage(what);
		msg.obj = obj;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	/***
	 * query root layout all files.
	 * 
	 * @param ls
	 *            : All files.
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

	/***
	 * query directory all files.
	 * 
	 * @param ls
	 *            : All files.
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

	/***
	 * query object father.
	 * 
	 * @param sclust
	 *            : Object start cluster.
	 * @return: Father of the object, or 0 if not found.
	 */
	public long queryFather(List<DeviceFile_2> ls, long sclust) {
		for (DeviceFile_2 devFile : ls) {
			if (devFile.sclust == sclust) {
				return devFile.father;
			}
		}
		return 0;
	}

	public void refreshShowList(List<DeviceFile_2> list) {

	}

	/***
	 * FTP logout.
	 ***/
	public void logout() {
		if (mDameonConnector != null) {
			// The disconnect command runs on its own thread while the daemon is marked
			// disconnected; logout waits up to 2000 ms for it, and an interruption is printed and
			// swallowed.
			Thread daemonThread = new Thread(new CmdFactory().createCmdDisConnect(mFTPClient));
			daemonThread.start();
			mDameonConnector.setDaemonDisConnect();
			try {
				daemonThread.join(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_iv_back:
		case R.id.id_tv_left:
			isRealHide=true;
			
			id_rl_title.setVisibility(View.VISIBLE);
			id_tv_right.setVisibility(View.VISIBLE);
			id_tv_left.setVisibility(View.GONE);
			
			id_iv_back.setVisibility(View.GONE);
			
			// Defaults to MUSIC, so a whichTab outside 0 to 2 still sends a tab action.
			Intent intentBack = new Intent("com.jieli.wifibox.MUSIC");
			if(whichTab==0){
				intentBack =new Intent("com.jieli.wifibox.MUSIC");
			}else if(whichTab==1){
				intentBack =new Intent("com.jieli.wifibox.STORY");
			}else if(whichTab==2){
				intentBack =new Intent("com.jieli.wifibox.CHILD");
			}
			Intent intent1 = null;
			Intent intent2 = null;
			// The two extra broadcasts go out only when the left title text equals the literal
			// "学"; the tab action is always sent first when an activity is attached.
			if(id_tv_left.getText().equals("学"))
			{ 
			  	intent1=new Intent("com.jieli.wifibox.SHOW_BOTTOM");
			  			
			  	intent2=new Intent("com.jieli.wifibox.BACK_FRESH_LIST");
			}
			
			if (getActivity() != null) {
				
				getActivity().sendBroadcast(intentBack);
				if (intent1 != null) {
					getActivity().sendBroadcast(intent1);
				}
				if (intent2 != null) {
					getActivity().sendBroadcast(intent2);
				}
			}
			break;
		case R.id.id_tv_right:
			// PLAYING is sent before HIDE_TITLE; fileReceiver handles both, showing a new
			// PlayingFragment and then hiding the tab bar.
			Intent intentPlaying = new Intent("com.jieli.wifibox.PLAYING");
			if (getActivity() != null) {
				getActivity().sendBroadcast(intentPlaying);
			}
			Intent intentHide = new Intent("com.jieli.wifibox.HIDE_TITLE");
			if (getActivity() != null) {
				getActivity().sendBroadcast(intentHide);
			}
			break;
		case R.id.id_btn_song:
			whichTab=0;
			changeButtonBg(whichTab);
			Intent intentSong = new Intent("com.jieli.wifibox.MUSIC");
			// MUSIC and STORY are also handled by this fragment's own receiver, which switches to
			// fragments[0] or fragments[4].
			getActivity().sendBroadcast(intentSong);
			break;
		case R.id.id_btn_story:
			whichTab=1;
			changeButtonBg(whichTab);
			Intent intentStory = new Intent("com.jieli.wifibox.STORY");
			getActivity().sendBroadcast(intentStory);
			break;
		case R.id.id_btn_children:
			whichTab=2;
			changeButtonBg(whichTab);
			Intent intentChild = new Intent("com.jieli.wifibox.CHILD");
			getActivity().sendBroadcast(intentChild);
			break;
	
			
		}
	}

	
	/**
	 * Highlights the tab at index and shows only its underline; 0 is song, 1 story, 2 children,
	 * and any other index changes nothing.
	 */
	private void changeButtonBg(int index){	
		if(index==0){
			id_btn_song.setTextColor(getResources().getColor(R.color.ghostwhite));
			id_btn_story.setTextColor(getResources().getColor(R.color.gray));
			id_btn_children.setTextColor(getResources().getColor(R.color.gray));
			id_iv_line1.setVisibility(View.VISIBLE);
			id_iv_line2.setVisibility(View.INVISIBLE);
			id_iv_line3.setVisibility(View.INVISIBLE);
		}else if (index==1){
			id_btn_story.setTextColor(getResources().getColor(R.color.ghostwhite));
			id_btn_song.setTextColor(getResources().getColor(R.color.gray));
			id_btn_children.setTextColor(getResources().getColor(R.color.gray));
			id_iv_line1.setVisibility(View.INVISIBLE);
			id_iv_line2.setVisibility(View.VISIBLE);
			id_iv_line3.setVisibility(View.INVISIBLE);
		}else if (index==2){
			id_btn_children.setTextColor(getResources().getColor(R.color.ghostwhite));
			id_btn_song.setTextColor(getResources().getColor(R.color.gray));
			id_btn_story.setTextColor(getResources().getColor(R.color.gray));
			id_iv_line1.setVisibility(View.INVISIBLE);
			id_iv_line2.setVisibility(View.INVISIBLE);
			id_iv_line3.setVisibility(View.VISIBLE);
		}
	
		
		
	}
	
	
	public FastTrackListener mFastTrackListener = new FastTrackListener() {

		@Override
		public void OnPushFileProgress(long length, long cur) {
		}

		@Override
		public void OnPushFileFinished() {
		}

		@Override
		public void OnPullFileProgress(long length, long cur) {
			// The long progress values are cast to int for the message arguments, so sizes above
			// Integer.MAX_VALUE wrap.
			mFileOptHandler.obtainMessage(22,
					(int) cur, (int) length).sendToTarget();
		}

		@Override
		public void OnPullFileFinished() {
			// Completion is posted as message 23 with no payload.
			mFileOptHandler.obtainMessage(23)
					.sendToTarget();
		}
	};


}
