/*
 * Hosts the story tab as a container that swaps between a story-list child and a playing child,
 * drives its title bar, and turns broadcasts into work on a message handler. fileReceiver either
 * switches children, changes title views, or posts messages to mFileOptHandler. The handler reads
 * a device directory JSON file into microMediaFiles, filters root entries into mShownItemList,
 * saves the path and broadcasts a list refresh. A background walk of the download directory feeds
 * each non-empty file into that same handler path. The receiver is registered in onActivityCreated
 * and released in onDestroy, and initView must fill fragments[0] and [1] before a broadcast
 * switches to them.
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

public class MidStoryFragment extends BaseContainerFragment implements Iconst, View.OnClickListener {
    private static final String TAG = MidStoryFragment.class.getSimpleName();
    private View rootView;
    /**
     * Starts true so the first visible setUserVisibleHint call runs initView; it is then set false
     * so that path builds the children only once.
     */
    private boolean IsViewInited = true;
    /**
     * queryRootLs and queryDirLs clear and refill this one list and return it, so a list a caller
     * got earlier is overwritten by the next query.
     */
    public List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();
    /**
     * Holds every entry parsed from the last directory JSON file read in the MSG_MEDIA_DIR case;
     * it is cleared before each parse.
     */
    public List<DeviceFile_2> microMediaFiles = new ArrayList<DeviceFile_2>();
    
    private RelativeLayout tabtop_rl2;
    private ImageView id_iv_line1, id_iv_line2, id_iv_line3;
    private Button id_btn_story, id_btn_song, id_btn_children;
    /**
     * Only slot 0 (StoryFragment) and slot 1 (PlayingFragment) are filled here, and
     * mActivityFragment tracks which of them is currently shown.
     */
    BaseContainerFragment[] fragments = new BaseContainerFragment[6];
    private IntentFilter infliter;
    
    private int whichTab;
    
    private TextView id_tv_right, id_tv_center, id_tv_left;
    private RelativeLayout id_rl_title;
    private BaseContainerFragment mActivityFragment;
    private boolean isSave;
    private ImageView id_iv_back;
    /**
     * Set false when the HIDE_TITLE1 broadcast hides the title bar, and back to true when the back
     * arrow or left label is tapped.
     */
    private boolean isRealHide = true;
    /**
     * Guards registerReceiver and unregisterReceiver so the receiver is registered at most once
     * and only unregistered while registered.
     */
    private boolean isReceiverRegistered;
    public MyApplication mApplication;
    /**
     * Case 21 of mFileOptHandler only handles ID3 files whose name contains "-" plus this value;
     * with currentSclust 0, a name containing "-0" passes and others are skipped.
     */
    private int currentSclust;
    /**
     * Message code whose obj is a path string to a directory JSON file.
     */
    private static final int MSG_MEDIA_DIR = 0x1111;
    String loginUserFtpPwd;

    
    private List<FTPFile> mFileList = new ArrayList<FTPFile>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once here and reused each time onActivityCreated registers fileReceiver.
        infliter = new IntentFilter();
        infliter.addAction("com.jieli.wifibox.DEVICE_FTP_FILE");      //播放ID3信息
        infliter.addAction("com.jieli.wifibox.STORY");                //故事弹出正常列表
        infliter.addAction("com.jieli.wifibox.PLAYING1");             //播放界面显示
        infliter.addAction("com.jieli.wifibox.MEDIA_LIST_DIR");       //本地列表
        infliter.addAction("com.jieli.wifibox.MORE_MUSIC");        
        infliter.addAction("com.jieli.wifibox.HIDE_TITLE1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so it may still be attached to an old
        // parent and is detached below before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.base_container_framelayout, null);
        }

        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The secondary title row is hidden when the layout contains it.
        tabtop_rl2 = (RelativeLayout) rootView.findViewById(R.id.id_title2);
        if (tabtop_rl2 != null) {
            tabtop_rl2.setVisibility(View.GONE);
        }
        
        mApplication = (MyApplication) getActivity().getApplication();
        
        // onSaveInstanceState always writes true under "cache", so a recreated fragment reads
        // isSave as true.
        if (savedInstanceState != null) {
            isSave = savedInstanceState.getBoolean("cache");
        }

        if (isSave) {
        }
        // The children are built here only when the application reports tab 0 as current;
        // otherwise setUserVisibleHint or a media-directory broadcast builds them.
        if ( mApplication.getCurrentTab() == 0) {
            initView();
        }
        // findId runs before registration, so the title views the HIDE_TITLE1 branch touches are
        // already looked up when broadcasts start arriving.
        findId();
        if (!isReceiverRegistered) {
            getActivity().registerReceiver(fileReceiver, infliter);
            isReceiverRegistered = true;
        }

        // Both credentials come from the cached user record, which is looked up once for each
        // field.
        loginUser = CacheHelper.getInstance(getActivity()).findUser().loginName;
        loginUserFtpPwd = CacheHelper.getInstance(getActivity()).findUser().loginFtpPwd;
        
        uuid = mApplication.getCurrActiveDevUUID();

        int netType = mApplication.getCurrentNetType();
        
        // Network type 0 posts message 8 with arg1 -1 and no object to mFileOptHandler.
        if (netType == 0) {
            sendMsg(mFileOptHandler, 8, -1, null);
            L.e("lym", "init net ftp ");
        } else if (netType == 1) {
            // 待完成

            L.e("lym", "init local ");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        L.e("lym", "========"+IsViewInited);
        // Only the first call with the fragment visible builds the children; later visibility
        // changes leave them in place.
        if (isVisibleToUser && IsViewInited) {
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
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag and the attached activity are both checked first.
        if (getActivity() != null && isReceiverRegistered) {
            getActivity().unregisterReceiver(fileReceiver);
            isReceiverRegistered = false;
        }
    }

    public BroadcastReceiver fileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The children are rebuilt before the path in the "media" extra is queued, and the
            // handler then parses the file on its own looper thread.
            if (FastTrackHelper.ACTION_MEDIA_DIR_FILES.equals(intent.getAction())) {

                initView();
                
                String mediaDirName = intent.getStringExtra("media");            

                mFileOptHandler.obtainMessage(MSG_MEDIA_DIR, mediaDirName).sendToTarget();          
                
            } else if ("com.jieli.wifibox.MEDIA_OPT_FILES".equals(intent.getAction())) {
               
                // Message 24 is answered with an ACTION_MAIN broadcast carrying msg 21 to ask for
                // a fresh file list.
                int msg = intent.getIntExtra("msg", -1);
                switch (msg) {
                case 24:
                    Intent getDirFiles = new Intent(Intent.ACTION_MAIN);
                    int MEDIA_DIR_FILES = 21;
                    getDirFiles.putExtra("msg", MEDIA_DIR_FILES); // 获取文件列表
                    getActivity().sendBroadcast(getDirFiles);
                    break;
                default:
                    break;
                }

            } else if ("com.jieli.wifibox.DEVICE_FTP_FILE".equals(intent.getAction())) {

                // The byte array is turned into a String with the platform default charset, and it
                // is only forwarded while tab 0 is current.
                if (intent.getByteArrayExtra("fileName") != null && (mApplication.getCurrentTab()==0))
                    mFileOptHandler.obtainMessage(7, new String(intent.getByteArrayExtra("fileName"))).sendToTarget();
                L.e("lym", "????????LEO");
            } else if ("com.jieli.wifibox.STORY".equals(intent.getAction())) {
                // Brings the story list back, making it the tracked active child.
                switchContent(mActivityFragment, fragments[0]);
                mActivityFragment = fragments[0];
            } else if ("com.jieli.wifibox.PLAYING1".equals(intent.getAction())) {
                Log.e("midstory", "receive playing broadcast");

                // The old playing child is removed and a new PlayingFragment takes its slot, so
                // each PLAYING1 broadcast shows a freshly created instance.
                removeFragment(fragments[1]);
                fragments[1] = new PlayingFragment();
                switchContent(mActivityFragment, fragments[1]);
                mActivityFragment = fragments[1];

            } else if ("com.jieli.wifibox.MEDIA_LIST_DIR".equals(intent.getAction())) {
                // Walks the download directory only when it exists, and each non-empty file ends
                // up in the MSG_MEDIA_DIR path.
                File dir = new File(APP_DOWNLOAD_PATH_DIR);
                if (dir.exists()) {
                    getAllFiles(dir);
                }

            } else if ("com.jieli.wifibox.MORE_MUSIC".equals(intent.getAction())) {
               
            } else if (intent.getAction().equals("com.jieli.wifibox.HIDE_TITLE1")) {
                // Hiding the title bar also shows the left label and back arrow, and sets the
                // label text that onClick later checks.
                id_rl_title.setVisibility(View.GONE);
                id_tv_right.setVisibility(View.INVISIBLE);
                id_tv_left.setVisibility(View.VISIBLE);
                id_tv_left.setText("故事大王");
                id_iv_back.setVisibility(View.VISIBLE);
                isRealHide = false;
            } else if (FastTrackHelper.ACTION_MUSIC_ID3_FILES.equals(intent.getAction())) {
                String id3FileName = intent.getStringExtra("id3");
                MediaFile id3MusFile = new MediaFile();
                id3MusFile.setFile(id3FileName);
                Log.e(TAG,"ACTION_MUSIC_ID3_FILES NAME = " + id3FileName);
                // Only a non-empty path is passed on to case 21 for ID3 picture handling.
                if(id3MusFile.getfile().length() > 0)
                    mFileOptHandler.obtainMessage(21, id3MusFile).sendToTarget();
            }
        }
    };

    /**
     * Each call starts its own thread and recurses for subdirectories, so a root with two
     * subdirectories runs on three threads. Non-empty files are posted as message 0 carrying the
     * File, and zero-length files are deleted.
     */
    private void getAllFiles(final File root) {
        new Thread() {
            public void run() {
                File[] files = root.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read.
                if (files == null)
                    return;
                for (File f : files) {
                    if (f.isDirectory()) { 
                        getAllFiles(f);
                    } else {
                        if(f.length() > 0)
                            sendMsg(mFileOptHandler, 0, -1, f);
                        else
                            f.delete();
                    }
                }
            };
        }.start();
    }

    /**
     * Sets the starting title state: the center title is shown, the right "playing" label has an
     * arrow, and the left label and back arrow are hidden. It also wires all three clickable views
     * to onClick.
     */
    private void findId() {
        id_tv_right = (TextView) rootView.findViewById(R.id.id_tv_right);
        id_tv_left = (TextView) rootView.findViewById(R.id.id_tv_left);
        id_rl_title = (RelativeLayout) rootView.findViewById(R.id.id_rl_title);
        id_iv_back = (ImageView) rootView.findViewById(R.id.id_iv_back);
        id_rl_title.setVisibility(View.INVISIBLE);
        id_tv_center = (TextView) rootView.findViewById(R.id.id_tv_center);
        id_tv_center.setVisibility(View.VISIBLE);
        id_tv_center.setText("故事大王");
        id_tv_right.setVisibility(View.VISIBLE);
        id_tv_left.setVisibility(View.INVISIBLE);
        id_iv_back.setVisibility(View.INVISIBLE);
        id_tv_right.setText(R.string.text_playing);
        id_tv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        Drawable drawable = getResources().getDrawable(R.mipmap.arrow_right);
        // setCompoundDrawables uses the drawable's own bounds, so they are set here from its
        // minimum size or the arrow would not be drawn at the right size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // 设置边界
        id_tv_right.setCompoundDrawables(null, null, drawable, null);
        id_iv_back.setOnClickListener(this);
        id_tv_left.setOnClickListener(this);
        id_tv_right.setOnClickListener(this);
    }

    // 初始的
    private void initView() {
    L.e("lym", "init ==========");    
        // The playing child is stored in slot 1 first, then mActivityFragment is reassigned to the
        // story child, so the story list is both slot 0 and the child that is shown.
        mActivityFragment = new PlayingFragment();
        fragments[1] = mActivityFragment;
        mActivityFragment = new StoryFragment();
        fragments[0] = mActivityFragment;
        
        replaceFragment(mActivityFragment, false);
		
    }

    
    private Handler mFileOptHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // Converts the File to its absolute path and re-posts it, so files found on disk
                // go through the same JSON parsing as broadcast directory paths.
                mFileOptHandler.obtainMessage(MSG_MEDIA_DIR, ((File)msg.obj).getAbsolutePath()).sendToTarget();
                break;
            case 7:
                String fileName = (String) msg.obj;
                // The file request only runs when mFtpImpl exists, and its results are delivered
                // to mHandler, not to this handler.
                if (mFtpImpl != null) {
                    mFtpImpl.executeFileRequest(mFTPClient, mHandler, fileName);
                }
                break;
            case 10:
                JLDirFile tbFile = (JLDirFile) msg.obj;
                // Deletion needs both the FTP client and mFtpImpl and is requested by the
                // JLDirFile's name.
                if (mFTPClient != null && mFtpImpl != null) {
                    mFtpImpl.executeDelRequest(mFTPClient, tbFile.getName(), false, mHandler);
                }
                break;
            case 14:
                L.e("lym", (String) msg.obj);
                break;
            case 21:
                Bitmap bmp=null;
                MediaFile id3File= (MediaFile) msg.obj;
                Log.w(TAG,"current sclust ="+currentSclust);
                
                // An ID3 file from another cluster is ignored, as described at currentSclust.
                if(id3File.getfile().getName().contains("-"+currentSclust)==false){
                    Log.e(TAG,"not current sclust id3 picture ");
                    break;
                }
                Log.e(TAG,"MSG_DOWNLOAD_ID3_COMPLETED ==================>>>>>> " + id3File.getfile().getName());
                ID3v2Info id3 = new ID3v2Info();
                // The whole file is read into mInfoBuf, and the APIC frame is parsed from that
                // buffer.
                if (id3File.getfile().exists()) {
                    id3.mInfoBuf = FileDirReader.readFileBytes(id3File.getfile());
                }
                if (id3.mInfoBuf != null) {
                    id3.setApicFrameBuf(id3.mInfoBuf);
                    id3.mApicInfo.setBuf(id3.mInfoBuf);

                    if (id3.mApicInfo.mPictureData != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // The decoded bitmap only decides which of the two log lines below is
                        // written.
                        bmp = BitmapFactory.decodeByteArray(id3.mApicInfo.mPictureData, 0, id3.mApicInfo.mPictureData.length);
                    } else {
                        id3.mInfoBuf = null;
                    }
                }

                if (bmp != null) {
                    Log.e(TAG,"MSG_DOWNLOAD_ID3_COMPLETED IMAG bITMAP !");
                } else {
                    Log.e(TAG,"MSG_DOWNLOAD_ID3_COMPLETED IMAG RESET LOGO !");
                }
                break;
                
            case MSG_MEDIA_DIR:
                
               String dirdata = (String) msg.obj;  
               L.e("lym", "********"+dirdata);
               // A null path or missing file leaves microMediaFiles and the shown list as they
               // were.
               if(dirdata!=null){
               File mediaFile = new File(dirdata);
   
               if(mediaFile.exists()){
                   String dirData = FileDirReader.readFile(mediaFile);
                   // The list is cleared first so that entries from an earlier directory file are
                   // not mixed with the new ones.
                   if (!microMediaFiles.isEmpty())
                       microMediaFiles.clear();
                   JsonFile.parseFilesJson(dirData, microMediaFiles);
                   L.e("lym", "device file size" + microMediaFiles.size());
                   // The parsed entries are narrowed to root-level items and passed to
                   // refreshShowList, which does nothing here.
                   List<DeviceFile_2> refleshList = queryRootLs(microMediaFiles); //刷新显示，常规接口
                   refreshShowList(refleshList);
                   // Only a parse that yields entries saves the path under "dir" and broadcasts
                   // FRESH_LIST_VIEW with the same path.
                   if(microMediaFiles.size()>0){
                       SPUtils.put(getActivity(), "dir", dirdata);//保存根目录地址
                       Intent toMusicMode = new Intent("com.jieli.wifibox.FRESH_LIST_VIEW");
                       toMusicMode.putExtra("dir", dirdata);
                       getActivity().sendBroadcast(toMusicMode);
                   }
               }
               }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds the message from the handler's pool so that it is delivered to that handler, then
     * sets obj and arg1 and enqueues it.
     */
    public void sendMsg(Handler handler, int what, int arg1, Object obj) {
        Message msg = handler.obtainMessage(what);
        msg.obj = obj;
        msg.arg1 = arg1;
        handler.sendMessage(msg);
    }

    /**
     * Keeps entries whose getFather() equals DeviceFile_2.DIR_ROOT, in input order.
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
     * Keeps entries whose father field equals the given value; with an empty input the result is
     * empty.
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
     * Returns the father of the first entry whose sclust matches, or 0 when nothing matches. For
     * an entry with sclust 5 and father 2, passing 5 returns 2.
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
     * 子类动态更新
     */
    public void refreshShowList(List<DeviceFile_2> list) {

    }

    /**
     * Sends the disconnect command on its own thread, marks the daemon as disconnected, and waits
     * at most 2000 ms for that thread. Nothing happens when mDameonConnector is null.
     */
    public void logout() {
        if (mDameonConnector != null) {
            Thread logoutThread = new Thread(new CmdFactory().createCmdDisConnect(mFTPClient));
            logoutThread.start();
            mDameonConnector.setDaemonDisConnect();
            try {
                logoutThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_iv_back:
        case R.id.id_tv_left:
            isRealHide = true;
            id_tv_right.setVisibility(View.VISIBLE);
            id_tv_center.setVisibility(View.VISIBLE);
            id_tv_center.setText("故事大王");
            id_tv_left.setVisibility(View.GONE);
            id_iv_back.setVisibility(View.GONE);
            Intent intentBack = new Intent("com.jieli.wifibox.STORY");
            Intent intent2;
            Intent intent3;
            intent2=null;
            intent3=null;
            // HIDE_TITLE1 sets the left label to this text, so a back tap after the title was
            // hidden also sends SHOW_BOTTOM and BACK_FRESH_LIST.
            if (id_tv_left.getText().equals("故事大王")) {
                Intent intent = new Intent("com.jieli.wifibox.SHOW_BOTTOM");
                intent2=intent;
                Intent intent1 = new Intent("com.jieli.wifibox.BACK_FRESH_LIST");
                intent3=intent1;
            }
            if (getActivity() != null) {
                getActivity().sendBroadcast(intentBack);
                getActivity().sendBroadcast(intent2);
                getActivity().sendBroadcast(intent3);
            }
            break;
        case R.id.id_tv_right:
            // This fragment's own receiver handles PLAYING1 by showing a new playing child, and
            // HIDE_TITLE1 by hiding the title. HIDE_BOTTOM and an ACTION_MAIN broadcast with msg
            // 52 and cmd 601 follow.
            final Intent intentPlaying = new Intent("com.jieli.wifibox.PLAYING1");
            if (getActivity() != null)
                getActivity().sendBroadcast(intentPlaying);
            Intent intentHide = new Intent("com.jieli.wifibox.HIDE_TITLE1");
            if (getActivity() != null)
                getActivity().sendBroadcast(intentHide);
            Intent intent1 = new Intent("com.jieli.wifibox.HIDE_BOTTOM");
            if (getActivity() != null)
                getActivity().sendBroadcast(intent1);

            Intent intent = new Intent("android.intent.action.MAIN");
            intent.putExtra("msg", 52);
            intent.putExtra("cmd", 601);
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent);
            }
            break;
        default:
            break;
        }

    }

    private void changeButtonBg(int index) {

    }
    
    /**
     * Pull progress posts message 22 with per as arg1 and total as arg2, both cast to int, and a
     * finished pull posts message 23. The push callbacks do nothing.
     */
    public FastTrackListener mFastTrackListener = new FastTrackListener() {

        @Override
        public void OnPushFileProgress(long total, long transport) {
        }

        @Override
        public void OnPushFileFinished() {

        }

        @Override
        public void OnPullFileProgress(long total, long per) {
            mFileOptHandler.obtainMessage(22, (int) per, (int) total).sendToTarget();
        }

        @Override
        public void OnPullFileFinished() {
            mFileOptHandler.obtainMessage(23).sendToTarget();
        }
    };
}
