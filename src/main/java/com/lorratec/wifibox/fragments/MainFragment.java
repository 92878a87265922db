/*
 * Hosts the app's main screen: a five-page pager with a bottom tab bar, plus the glue between the
 * device hub, the page fragments and the host activity. Messages from the hub arrive on
 * mMsgHandler, are copied to whatever handler the application marks as current, and then update
 * the tracked play mode, the mode list or the visible page. A BroadcastReceiver registered in
 * onActivityCreated reacts to connect, error, activation and login actions and starts mRunnable, a
 * background loop that probes for devices once a second and, when the saved uuid turns up,
 * broadcasts a connect request. Activation then posts activeDevRunnable to confirm the state in
 * the device cache. Views must be injected and mainf_root found in onCreateView before init()
 * runs, and mIsPaused with mPauseMsgObject holds back play-mode updates until onResume.
 */
package com.lorratec.wifibox.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectView;
import com.jieli.juson.libtoycamera.Camera2Service;
import com.lorratec.wifibox.KeyerActivity;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.SettingsActivity;
import com.lorratec.wifibox.UserActivity;
import com.lorratec.wifibox.adapter.ViewPagerAdapter;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.dialog.SweetAlertDialog;
import com.lorratec.wifibox.impl.HttpHelper;
import com.lorratec.wifibox.midfragments.MidMoreFragment;
import com.lorratec.wifibox.midfragments.MidMusicFragment;
import com.lorratec.wifibox.midfragments.MidNetworkFragment;
import com.lorratec.wifibox.midfragments.MidPhotographFragment;
import com.lorratec.wifibox.midfragments.MidStoryFragment;
import com.lorratec.wifibox.net.NetWorkManager;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.LinkPopwindow;
import com.lorratec.wifibox.utils.LruImageCache;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;
import com.lorratec.wifibox.view.NoScrollViewPager;

import hub.PlayModeInfo;
import hub.WifiBoxHub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the click listener itself, so every bottom tab button registered in init() is routed
 * through onClick into changeImageButtonStatus.
 */
public class MainFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MainFragment";


    /**
     * Built in init() over fragmentList; the study tab and activeDevRunnable call
     * notifyDataSetChanged on it.
     */
    private ViewPagerAdapter adapter;
    /**
     * Tags compared with mode names from the hub (getPlayModeName and PlayModeInfo.mModeName);
     * switchToMode is called with MUSIC.
     */
    private static final String NET = "network";
    private static final String MUSIC = "music";
    private static final String TALKBACK = "talkback";
    public static final int REQUEST_CLOSE_ACTIVTY = 512;
    private static final int SWITCH_DELAY_TIME = 1000;
    /**
     * Injected by id; init() dereferences this and the other injected views, so they must be set
     * before onActivityCreated runs.
     */
    @InjectView(id = R.id.viewPager)
    private NoScrollViewPager viewPager;
    private ImageLoader imageLoader;
    /**
     * Direction flag for updateAlpha: true steps image_alpha down by one, false steps it up by
     * one.
     */
    private boolean isMinusOrAdd;
    @InjectView(id = R.id.id_ib_play)
    private ImageButton id_ib_play;
    @InjectView(id = R.id.id_ib_story)
    private ImageButton id_ib_story;
    @InjectView(id = R.id.id_ib_camera)
    private ImageButton id_ib_camera;
    @InjectView(id = R.id.id_ib_music)
    private ImageButton id_ib_music;

    /**
     * Not injected: onCreateView looks it up on every call, and init() sets its background, so
     * onCreateView must have run first.
     */
    private RelativeLayout mainf_root;

    @InjectView(id = R.id.id_ib_more)
    private ImageButton id_ib_more;

    @InjectView(id = R.id.id_tv_msg_count)
    private TextView id_tv_msg_count;
    /**
     * The bottom tab bar; tab clicks show it, and the HIDE_BOTTOM and SHOW_BOTTOM actions switch
     * it between gone and visible.
     */
    @InjectView(id = R.id.id_rl_bar)
    private RelativeLayout id_rl_bar;

    /**
     * Set to 0, 1 or 2 by the song, story and children buttons; the back button picks its
     * broadcast from it.
     */
    private int whichTab;
    private View rootView;

    private boolean isHeadImg;

    /**
     * Starts as the last page built in init(), is replaced by the application's current fragment
     * in updateDevicePlayMode, and receives forwarded activity results.
     */
    private BaseContainerFragment fragment;
    /**
     * Set by the TO_CARAMER action and consumed once in onActivityResult to tell a picked image
     * apart from other results.
     */
    private boolean isFromPirture;
    private final int REQUEST_TO_VIEW_IMAGE = 3;
    private final int REQUEST_CODE_PICK_IMAGE = 4;
    private boolean isShine;
    /**
     * Counts reconnect attempts after a connection error: 0 starts a new discovery run, 1 shows an
     * alert, 2 or more does neither. It returns to 0 when the failing uuid is a cached device.
     */
    private int activeCount;
    /**
     * Snapshot of all cached devices, reloaded by updateDvices and scanned by sendBrocastToMian.
     */
    private List<Device> devices;
    /**
     * Loop flag for mRunnable, written by lifecycle methods, the receiver, activity results and
     * the discovery thread itself; clearing it ends the loop after its current one-second sleep.
     */
    private boolean isRun;
    /**
     * Loading dialog; a play-mode update with nonzero status and the storage-not-ready message
     * both dismiss it when it is showing.
     */
    private SweetAlertDialog pDialog;
    private MyApplication mApplication;
    private WifiBoxHub mWifiBoxHub;
    private Map<String, android.support.v4.app.Fragment> mFragments;
    /**
     * Modes from the hub minus the one named main; switchToMode searches it by name.
     */
    private List<PlayModeInfo> mPlayModeList;
    /**
     * -1 marks "not yet known"; updateDevicePlayMode only ever takes a positive value from the
     * hub.
     */
    private byte mDevicePlayMode = -1;
    private byte mDevicePlayStatus = -1;
    /**
     * Mode switch requested by tryToEnterMode and still pending; cleared once the device reports
     * that mode with nonzero status, or when the storage-not-ready message arrives.
     */
    private PlayModeInfo mSwitchModeInfo;
    /**
     * Last play-mode message that arrived while paused; a later one overwrites it, and onResume
     * replays it.
     */
    protected Message mPauseMsgObject = null;
    /**
     * Tab code also stored in the application: 3 for the play page, 2 for talk and study, 1 for
     * camera. The right-bar button in ButtonClickListener acts on 0, 1 and 2.
     */
    private int mTab;
    private List<BaseContainerFragment> fragmentList;

    /**
     * When true, updatePlayModeList re-reads the mode list even if one is already held; set from
     * the arguments and after a successful activation.
     */
    private boolean mActiveEnter = false;
    /**
     * True after a restore from saved state, which skips automatic activation.
     */
    private boolean isSave;

    protected String mLastTag = NET;
    private Map<String, ArrayList<PlayModeInfo>> mWorkList;
    /**
     * Set back to true by the back button and to false by the HIDE_TITLE action.
     */
    private boolean isRealHide = true;
    private String nick = "";

    /**
     * Set when the LOGIN action starts a discovery run.
     */
    private boolean isUpgrade;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Codes not listed below fall to default and are only forwarded.
     */
    @SuppressLint("HandlerLeak")
    private Handler mMsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final Handler handler = mApplication
                    .getCurrentActivityHandler();
            if (handler != null) {
                // A fresh message is built with the same what, arg1, arg2 and obj, because the
                // incoming one belongs to this dispatch and cannot be sent to a second target.
                handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj)
                        .sendToTarget();
            }
            switch (msg.what) {
                // Play mode or status changed; once the device reports a nonzero status the
                // loading dialog is closed.
                case 12312:
                    updateDevicePlayMode(msg);
                    if (mDevicePlayStatus != 0) {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismissWithAnimation();
                        }
                        L.e("lym", "DEVICE mode status update 000");
                    }
                    L.e("lym", "DEVICE mode status update");
                    break;
                case 12343:
                    L.e("lym", "MESSAGE_DEVICE_NET_PLAY_MODE");
                    break;
                // Only acts while a mode switch is pending: it closes the loading dialog, shows
                // the cannot-change dialog and drops the pending switch.
                case 12321:
                    // 判断是不是有挂载的第三方是否有sdcard或udisk
                    if (mSwitchModeInfo != null) {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismissWithAnimation();
                        }
                        showDialog();
                        mSwitchModeInfo = null;
                    }
                    L.e("lym",
                            "Device storage media not ready from sdcard or udisk");
                    break;
                case 12322:
                    // The cast requires the hub to hand back an ArrayList. If the hub returns
                    // null, getDisplayModeInfo returns null and null is stored for the device.
                    ArrayList<PlayModeInfo> list = (ArrayList<PlayModeInfo>) mWifiBoxHub.getPlayModeInfoList();
                    mPlayModeList = getDisplayModeInfo(list);
                    Map<String, ArrayList<PlayModeInfo>> map = mApplication
                            .getWorkMode();
                    // Caches the list in the application's work-mode map under the current device
                    // uuid, then sends command 19795 to the device.
                    map.put(mApplication.getCurrActiveDevUUID(),
                            (ArrayList<PlayModeInfo>) mPlayModeList);
                    mWifiBoxHub.tryToSendControlCmd((short) 19795);
                    L.e("lym", "Device mode list update");
                    break;
                // These codes carry playback data and are passed straight to the application's
                // current page fragment, when there is one.
                case 12310:
                case 12313:
                case 12320:
                case 12344:
                case 12352:
                case 12353:
                    BaseContainerFragment mCurrentActivityFragment = mApplication
                            .getCurrentActivityFragment();
                    if (mCurrentActivityFragment != null) {
                        mCurrentActivityFragment.updatePlayingInfo(msg);
                    }
                    L.e("lym", "data receiving");
                    break;
                // Already forwarded to the current activity handler at the top; nothing further is
                // done here.
                case 12342:
                    L.e("lym", "上面已把此消息发到对应的界面做处理");
                    break;
                default:
                    break;

            }

        }

    };


    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so this
     * must stay.
     */
    public MainFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so rootView, fragmentList and the
        // flags survive and onCreateView reuses the old view.
        setRetainInstance(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application and hub are fetched first because init(), updatePlayModeList and the
        // receiver all use them, and the hub starts sending to mMsgHandler from here.
        mApplication = (MyApplication) activity.getApplication();
        mWifiBoxHub = mApplication.getWifiBoxHub();
        mWifiBoxHub.setMsgHandler(mMsgHandler);
        // getArguments() must not be null here. The uuid may be absent, in which case the current
        // device uuid is left as it was.
        String uuid = getArguments().getString("activation_uuid");
        mActiveEnter = getArguments().getBoolean(
                "activation_enter", false);
        // Defaults to version 1 when the caller passes none.
        int version = getArguments().getInt("version",
                1);
        L.e("lym", "mactiveenter is " + mActiveEnter);
        mApplication.setVersion(version);
        if (uuid != null) {
            mApplication.setCurrActiveDevUUID(uuid);
        }

        // Copies the cached network type of the device to the application only if that uuid is in
        // the cache.
        if (CacheHelper.getInstance(activity).findDeviceByUuid(uuid) != null) {
            int netType = CacheHelper.getInstance(activity)
                    .findDeviceByUuid(uuid).netType;
            String ip = CacheHelper.getInstance(activity).findDeviceByUuid(uuid).ip;
            mApplication.setCurrentNetType(netType);
        }
        // Volley image loader built over the shared request queue and the LRU bitmap cache.
        imageLoader = new ImageLoader(HttpHelper.getInstance(activity)
                .getmVolleyQueue(), LruImageCache.instance());
        // init() needs the injected views and mainf_root, filter() registers the receiver that
        // onDestroy unregisters, and updatePlayModeList either takes the hub's list or asks the
        // device for it.
        init();
        filter();
        updatePlayModeList();
        // onSaveInstanceState always writes true, so any restored instance skips the
        // auto-activation block.
        if (savedInstanceState != null) {
            isSave = savedInstanceState.getBoolean("cache");
        }
        // 恢复保存的实例时不做操作
        if (isSave) {
            L.e("lym", "is save not do anything =====");
        } else {
            // Auto-activation runs only when connectedState is neither 3 nor 7, the same two
            // values the CONNECT branch treats as connected, and a uuid has been saved in
            // preferences.
            if (mApplication.connectedState != 3
                    && mApplication.connectedState != 7) {
                String tempuuid = (String) SPUtils.get(getActivity(),
                        "uuid", "");
                if (tempuuid != null && !tempuuid.equals("")) {
                    Log.e("mainFra", "自动激活");
                    // Broadcasts msg 42 with talk 2 through the host's MAIN action; it is skipped
                    // when the fragment is already detached.
                    Intent intent5 = new Intent(
                            "android.intent.action.MAIN");
                    intent5.putExtra("msg", 42);
                    intent5.putExtra("talk", 2);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent5);
                    }
                    boolean isShowOrHide = (boolean) SPUtils.get(activity, "isShowOrHide", false);
                    boolean auto = (boolean) SPUtils.get(activity, "AUTO", false);

                    // Marks this run as automatic, so mRunnable shows the link popup once if it
                    // times out.
                    SPUtils.put(activity, "isAutoLuacher", true);
                    updateDvices();
                    isRun = true;
                    isShine = true;
                    // The thread handle is kept so the STOP_AUTOACTIVE action can clear isRun and
                    // drop it.
                    autoActiveThread = new Thread(mRunnable);
                    autoActiveThread.start();
                }
            }
        }
        Log.e("mainF", "onCreateactivity");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated to tell a restore from a first start.
        outState.putBoolean("cache", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and kept, since the instance is retained across recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container,
                    false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        mainf_root = (RelativeLayout) rootView.findViewById(R.id.main_root);
        // A retained view may still be attached to the old container, and a view can only have one
        // parent, so it is detached before the framework adds it again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the discovery loop and unregisters the receiver that filter() registered on the
        // host activity during onActivityCreated.
        isRun = false;
        isShine = false;
        activity.unregisterReceiver(receiveMsgReceiver);

    }

    /**
     * Builds the five pages in a fixed order that the tab handler relies on: 0 network, 1 story, 2
     * music, 3 photograph, 4 more. `fragment` is left pointing at the last one built.
     */
    private void init() {
        FragmentManager fm = getChildFragmentManager();

        fragmentList = new ArrayList<BaseContainerFragment>();
        fragment = new MidNetworkFragment();
        fragmentList.add(fragment);

        fragment = new MidStoryFragment();
        fragmentList.add(fragment);
        fragment = new MidMusicFragment();
        fragmentList.add(fragment);

        fragment = new MidPhotographFragment();
        fragmentList.add(fragment);

        fragment = new MidMoreFragment();
        fragmentList.add(fragment);

        adapter = new ViewPagerAdapter(fm, fragmentList);
        // Keeps up to three pages on each side of the current one alive; from page 0 that covers
        // pages 1 to 3.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // 设置背景
        mainf_root.setBackgroundResource(R.mipmap.main_bg_1);
        viewPager.setCurrentItem(0);
        // The application's current fragment is where mMsgHandler and updateDevicePlayMode send
        // playback updates; it starts as the network page.
        mApplication.setCurrentActivityFragment(fragmentList.get(0));
        mTab = 3;
        mApplication.setCurrentTab(mTab);
        id_ib_play.setImageResource(R.mipmap.main_play_highlight);
        id_ib_story.setImageResource(R.mipmap.main_stroy_blue);
        id_ib_music.setImageResource(R.mipmap.main_music_blue);
        id_ib_camera.setImageResource(R.mipmap.main_camera_blue);
        id_ib_more.setImageResource(R.mipmap.main_more_blue);
        id_ib_play.setOnClickListener(this);
        id_ib_story.setOnClickListener(this);
        id_ib_music.setOnClickListener(this);
        id_ib_more.setOnClickListener(this);
        id_ib_camera.setOnClickListener(this);
        id_tv_msg_count.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on every start; the service is started only in offline mode.
        startCamera2Service();
    }

    /**
     * Starts the camera service only when the application reports offline mode, passing a fixed
     * user name and the uuid saved in preferences.
     */
    private void startCamera2Service() {
        Log.e("MainF", "start camera2service");
        if (mApplication.isOffLine()) {
            String loginName = CacheHelper.getInstance(activity).findUser().loginName;
            String loginUser = "sample_user";
            String uuid = (String) SPUtils.get(getActivity(), "uuid", "");
            // Explicit service intent: the action string, no data URI, and the service class
            // resolved against the application context.
            Intent i = new Intent("com.jieli.juson.libtoycamera.ACTION_START_CAMERA_SERVER", null,
                    activity.getApplicationContext(), Camera2Service.class);
            i.putExtra("user", loginUser);
            i.putExtra("uuid", uuid);
            activity.startService(i);
        }
    }

    /**
     * For each tab id it restyles the five icons so the chosen one is highlighted, sets the
     * background, moves the pager and may tell the device which page is showing. It does this with
     * a MAIN broadcast carrying msg 52 and a per-page cmd (500 play, 600 story, 610 music, 700
     * camera). The play, story, music and more tabs first broadcast the stop-take-photo action.
     */
    private void changeImageButtonStatus(int id) {
        Intent stopphoto = new Intent("com.jieli.wifibox.stop_take_photo");
        switch (id) {
            case R.id.id_ib_play:
                Log.e("mainf", "onClick_id_ib_play");
                getActivity().sendBroadcast(stopphoto);
                Intent in = new Intent("android.intent.action.MAIN");
                in.putExtra("msg", 52);
                in.putExtra("cmd", 500);
                getActivity().sendBroadcast(in);
                id_rl_bar.setVisibility(View.VISIBLE);
                // The stop-photo and cmd 500 broadcasts above are sent even when the play page is
                // already showing; only the restyle and page change are skipped.
                if (viewPager.getCurrentItem() != 0) {
                    id_rl_bar.setBackgroundResource(R.mipmap.main_tab);
                    id_ib_play.setImageResource(R.mipmap.main_play_highlight);
                    id_ib_story.setImageResource(R.mipmap.main_stroy_blue);
                    id_ib_music.setImageResource(R.mipmap.main_music_blue);
                    id_ib_camera.setImageResource(R.mipmap.main_camera_blue);
                    id_ib_more.setImageResource(R.mipmap.main_more_blue);
                    offLine();
                    mTab = 3;
                    mApplication.setCurrentTab(mTab);
                    // 设置背景
                    mainf_root.setBackgroundResource(R.mipmap.main_bg_1);
                    viewPager.setCurrentItem(0);
                }
                break;
            // Switches to page 1 and sends the talkback broadcast 500 ms later from a Timer
            // thread, so it follows setCurrentItem(1).
            case R.id.id_ib_talk:
                if (viewPager.getCurrentItem() != 1) {
                    if (!mApplication.isNetworkConnected()) {
                        Utils.Toast(getActivity(), "请联网");
                    }
                    id_rl_bar.setBackgroundResource(R.mipmap.black_tab_bottom);
                    id_ib_play.setImageResource(R.mipmap.main_play);
                    id_ib_story.setImageResource(R.mipmap.main_stroy);
                    id_ib_music.setImageResource(R.mipmap.main_music);
                    id_ib_camera.setImageResource(R.mipmap.main_camera);
                    id_ib_more.setImageResource(R.mipmap.main_camera);
                    mTab = 2;
                    mApplication.setCurrentTab(mTab);
                    // 设置背景
                    mainf_root.setBackgroundColor(Color.argb(255, 236, 236, 236));
                    viewPager.setCurrentItem(1);
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            getActivity().sendBroadcast(
                                    new Intent(
                                            "com.jieli.wifibox.TOTALKBACKVIEW"));
                        }
                    };
                    timer.schedule(task, 500);
                }
                break;
            // Unlike play and camera, this tab restyles and reselects page 1 even when it is
            // already current; cmd 600 goes out only in offline mode.
            case R.id.id_ib_story:
                getActivity().sendBroadcast(stopphoto);
                offLine();
                id_rl_bar.setBackgroundResource(R.mipmap.black_tab_bottom);
                id_ib_play.setImageResource(R.mipmap.main_play);
                id_ib_story.setImageResource(R.mipmap.main_stroy_filled);
                id_ib_music.setImageResource(R.mipmap.main_music);
                id_ib_camera.setImageResource(R.mipmap.main_camera);
                id_ib_more.setImageResource(R.mipmap.main_more);
                // 设置背景
                mainf_root.setBackgroundColor(Color.argb(255, 236, 236, 236));
                viewPager.setCurrentItem(1);
                if (mApplication.isOffLine()) {
                    Intent intent4 = new Intent("android.intent.action.MAIN");
                    intent4.putExtra("msg", 52);
                    intent4.putExtra("cmd", 600);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent4);
                    }
                }
                break;
            // Music page is index 2; cmd 610 goes out only in offline mode.
            case R.id.id_ib_music:
                getActivity().sendBroadcast(stopphoto);
                offLine();
                id_rl_bar.setVisibility(View.VISIBLE);
                id_rl_bar.setBackgroundResource(R.mipmap.black_tab_bottom);
                id_ib_play.setImageResource(R.mipmap.main_play);
                id_ib_story.setImageResource(R.mipmap.main_stroy);
                id_ib_music.setImageResource(R.mipmap.main_music_filled);
                id_ib_camera.setImageResource(R.mipmap.main_camera);
                id_ib_more.setImageResource(R.mipmap.main_more);
                // 设置背景
                mainf_root.setBackgroundColor(Color.argb(255, 236, 236, 236));
                viewPager.setCurrentItem(2);
                if (mApplication.isOffLine()) {
                    Intent intent4 = new Intent("android.intent.action.MAIN");
                    intent4.putExtra("msg", 52);
                    intent4.putExtra("cmd", 610);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent4);
                    }
                }
                break;
            // Runs only when page 3 is not already showing, and sets tab code 1.
            case R.id.id_ib_camera:
                id_rl_bar.setVisibility(View.VISIBLE);
                if (viewPager.getCurrentItem() != 3) {
                    id_rl_bar.setBackgroundResource(R.mipmap.black_tab_bottom);

                    id_ib_play.setImageResource(R.mipmap.main_play);
                    id_ib_story.setImageResource(R.mipmap.main_stroy);
                    id_ib_music.setImageResource(R.mipmap.main_music);
                    id_ib_camera.setImageResource(R.mipmap.main_camera_filled);
                    id_ib_more.setImageResource(R.mipmap.main_more);
                    offLine();
                    mTab = 1;
                    mApplication.setCurrentTab(mTab);
                    // 设置背景
                    mainf_root.setBackgroundColor(Color.argb(255, 236, 236, 236));
                    viewPager.setCurrentItem(3);
                    if (mApplication.isOffLine()) {
                        Intent intent4 = new Intent("android.intent.action.MAIN");
                        intent4.putExtra("msg", 52);
                        intent4.putExtra("cmd", 700);
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(intent4);
                        }
                    }
                }
                break;
            // Moves to page 2 and sends the CHILD broadcast unless the app is offline with
            // connectedState other than 7; in offline mode it also asks the device to enter the
            // music mode.
            case R.id.id_ib_study:
                if (viewPager.getCurrentItem() != 2) {
                    id_rl_bar.setBackgroundResource(R.mipmap.black_tab_bottom);
                    id_ib_play.setImageResource(R.mipmap.main_play2);
                    id_ib_camera.setImageResource(R.mipmap.main_camera2);
                    offLine();
                    if (mApplication.isOffLine()
                            && mApplication.connectedState != 7) {
                    } else {
                        Intent i = new Intent("com.jieli.wifibox.CHILD");
                        getActivity().sendBroadcast(i);
                    }
                    mTab = 2;
                    mApplication.setCurrentTab(mTab);
                    // 设置背景
                    mainf_root.setBackgroundColor(Color.argb(255, 236, 236, 236));
                    viewPager.setCurrentItem(2);
                    adapter.notifyDataSetChanged();
                    Drawable drawable = getResources().getDrawable(
                            R.mipmap.arrow_right);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    if (mApplication.isOffLine()) {
                        switchToMode(MUSIC);
                    }
                }
                break;
            // Page 4 sends no device command and does not call offLine().
            case R.id.id_ib_more:
                id_rl_bar.setVisibility(View.VISIBLE);
                getActivity().sendBroadcast(stopphoto);
                id_rl_bar.setBackgroundResource(R.mipmap.black_tab_bottom);
                id_ib_play.setImageResource(R.mipmap.main_play);
                id_ib_story.setImageResource(R.mipmap.main_stroy);
                id_ib_music.setImageResource(R.mipmap.main_music);
                id_ib_camera.setImageResource(R.mipmap.main_camera);
                id_ib_more.setImageResource(R.mipmap.main_more_filled);
                // 设置背景
                mainf_root.setBackgroundColor(Color.argb(255, 236, 236, 236));
                viewPager.setCurrentItem(4);
                break;
            default:
                break;
        }
    }

    /**
     * Sends SHOW_TIPS only when isOffLine() is false; the play, story, music, camera and study
     * branches call it on each switch.
     */
    private void offLine() {
        if (!mApplication.isOffLine()) {
            getActivity().sendBroadcast(
                    new Intent("com.jieli.wifibox.SHOW_TIPS"));
        }
    }

    private void changeButtonBg(int index) {
    }

    /**
     * 点击进入设置界面
     *
     * @param view
     */
    @InjectClick(id = R.id.id_ib_right)
    public void clickSettings(View view) {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("lym", "ActivityResult resultCode====》" + resultCode);
        // Forwards every result to whichever page fragment was stored last, before this fragment's
        // own handling.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        // Result 1 stops discovery, broadcasts msg 49 and resets the connection type to -1 both in
        // the application and in preferences. Result 2 broadcasts msg 46. Result 3 plays the
        // application's current item as music (msg 22, screen 0), then sends PLAYING and
        // HIDE_TITLE.
        if (resultCode == 1) {
            isRun = false;
            isShine = false;
            Intent intent = new Intent(
                    "android.intent.action.MAIN");
            intent.putExtra("msg", 49);
            activity.sendBroadcast(intent);
            mApplication.setConnType(-1);
            SPUtils.put(activity, "conn", -1);
        } else if (resultCode == 2) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.putExtra("msg", 46);
            activity.sendBroadcast(intent);
        } else if (resultCode == 3) {
            optMediaFiles(22,
                    mApplication.getItemInfo().sclust,
                    mApplication.getItemInfo().MEDIA_MUSIC, 0);
            Intent intent = new Intent(
                    "com.jieli.wifibox.PLAYING");
            getActivity().sendBroadcast(intent);
            Intent intentHide = new Intent(
                    "com.jieli.wifibox.HIDE_TITLE");
            getActivity().sendBroadcast(intentHide);

        }
        getActivity();
        // RESULT_OK is -1, so it never collides with codes 1 to 3 above. The flag is cleared
        // before use so only the first OK result after TO_CARAMER is treated as a picked image;
        // data must then be non-null.
        if (resultCode == Activity.RESULT_OK && isFromPirture) {
            isFromPirture = false;
            Uri originalUri = data.getData();
            lauchPcture(originalUri);
        }
    }

    /**
     * Packs the media operation into a MAIN broadcast: msg code, start cluster as a long, media
     * type and screen.
     */
    public void optMediaFiles(int msg, long sclust, int type, int screen) {
        Intent playMediaIntent = new Intent("android.intent.action.MAIN");
        playMediaIntent.putExtra("msg", msg);
        playMediaIntent.putExtra("sclust", sclust);
        playMediaIntent.putExtra("mediaType", type);
        playMediaIntent.putExtra("screen", screen);
        getActivity().sendBroadcast(playMediaIntent);
    }

    /**
     * Opens the picked image in any viewer that handles image types, using request code 3.
     */
    private void lauchPcture(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivityForResult(intent, REQUEST_TO_VIEW_IMAGE);
    }

    /**
     * Synchronized, since it is called both from the message handler and from onResume. While
     * paused the message is only parked. Otherwise the hub's mode is taken if positive, the status
     * and name are read, and a matching pending switch is cleared once the status is nonzero. The
     * update is forwarded to the current page only if that page is visible; otherwise the tracked
     * mode is rolled back. Example: last mode 2, hub reports 0, so the mode stays 2 and nothing is
     * forwarded. If the hub reports 3 while the page is hidden, the mode reverts to 2, so the next
     * report of 3 is again seen as a change.
     */
    private synchronized void updateDevicePlayMode(Object obj) {
        if (mIsPaused) {
            mPauseMsgObject = (Message) obj;
        } else {
            byte lastmode = mDevicePlayMode;

            mDevicePlayMode = mWifiBoxHub.getDevicePlayMode();

            if (mDevicePlayMode <= 0) {
                mDevicePlayMode = lastmode;
            } else {
                mDevicePlayStatus = mWifiBoxHub.getDevicePlayStatus();
                // When the mode has changed, equals is called on this name, so the hub must return
                // a non-null name for a known mode.
                String name = mWifiBoxHub.getPlayModeName(mDevicePlayMode);

                if (lastmode != mDevicePlayMode) {
                    if (name.equals(NET)) {
                    } else if (name.equals(MUSIC)
                            || name.equals(TALKBACK)) {
                    }

                    // A pending switch counts as done only when the device is in the requested
                    // mode and reports a nonzero status.
                    if (mSwitchModeInfo != null
                            && mSwitchModeInfo.mMode == mDevicePlayMode) {
                        if (!mIsPaused && mDevicePlayStatus != 0) {
                            mSwitchModeInfo = null;
                        }
                    }
                }
                fragment = (BaseContainerFragment) mApplication
                        .getCurrentActivityFragment();
                if (fragment != null && fragment.isVisible()) {
                    fragment.updatePlayingInfo(obj);
                } else {
                    mDevicePlayMode = lastmode;
                }

                final Handler mCurrentActivityHandler = mApplication
                        .getCurrentActivityHandler();
                if (mCurrentActivityHandler != null) {

                    // A bare message (what 0) whose arg1 carries the device play status for the
                    // current activity.
                    Message msg = new Message();
                    msg.arg1 = mDevicePlayStatus;
                    mCurrentActivityHandler.sendMessage(msg);

                }
            }
        }
    }

    /**
     * Copies every mode except the one named main, keeping their order. Example: [main, network,
     * music] becomes [network, music]. Null in gives null out, and empty in gives empty out.
     */
    private List<PlayModeInfo> getDisplayModeInfo(List<PlayModeInfo> list) {
        List<PlayModeInfo> list1 = null;
        if (list != null) {
            list1 = new ArrayList<PlayModeInfo>();
            for (int i = 0; i < list.size(); i++) {
                PlayModeInfo info = list.get(i);
                if (!info.mModeName.equals("main"))
                    list1.add(info);
            }
        }
        return list1;
    }

    /**
     * Starts true so that messages arriving before the first onResume are parked rather than
     * applied.
     */
    private boolean mIsPaused = true;

    @Override
    public void onResume() {
        super.onResume();
        Log.e("mainF", "onresume");
        mIsPaused = false;
        // Re-registers this fragment's handler with the hub on every resume.
        mWifiBoxHub.setMsgHandler(mMsgHandler);
        // Applies the last message parked while paused.
        if (mPauseMsgObject != null) {
            updateDevicePlayMode(mPauseMsgObject);
        }
        mApplication.setCurrentActivity(activity);
        // Lets the application show its activation popup anchored on the play button.
        mApplication.isActiveShowPop(id_ib_play);

    }

    @Override
    public void onPause() {
        super.onPause();

        mIsPaused = true;
    }

    /**
     * Re-reads the list when none is held yet or after an activation. The hub's list is used only
     * if it exists and the hub's mode matches the tracked one; otherwise command 19785 is sent and
     * mActiveEnter is cleared. With a list already held, command 19795 is sent instead.
     */
    public void updatePlayModeList() {
        if (mPlayModeList == null || mActiveEnter) {
            List<PlayModeInfo> list = mWifiBoxHub.getPlayModeInfoList();
            if (list != null
                    && mWifiBoxHub.getDevicePlayMode() == mDevicePlayMode) {
                mPlayModeList = getDisplayModeInfo(list);
            } else {

                mWifiBoxHub.tryToSendControlCmd((short) 19785);
                mActiveEnter = false;
            }
            L.e("lym", " updatepalymodelist");
        } else {
            L.e("lym", " un updatepalymodelist");
            mWifiBoxHub.tryToSendControlCmd((short) 19795);

        }
    }

    /**
     * The last entry whose name matches wins. With no match, tryToEnterMode gets null and sends
     * nothing; with an empty or null list no command is attempted.
     */
    private void switchToMode(String tag) {
        PlayModeInfo info = null;

        if (mPlayModeList != null && mPlayModeList.size() > 0) {
            for (int i = 0; i < mPlayModeList.size(); i++) {
                if (mPlayModeList.get(i).mModeName.equals(tag)) {
                    info = mPlayModeList.get(i);
                }
            }
            tryToEnterMode(info);
        }
        L.e("lym", "switch mode");
    }

    /**
     * Sends nothing when the device is already in the requested mode. Otherwise it records the
     * pending switch and sends command 19780 with a five-byte parameter: byte 0 is 0xFF, byte 1 is
     * the mode, and the rest stay zero.
     */
    private void tryToEnterMode(PlayModeInfo info) {
        if (info != null && info.mMode != mWifiBoxHub.getDevicePlayMode()) {
            mSwitchModeInfo = info;

            byte[] param = new byte[5];

            param[0] = (byte) 0xFF;
            param[1] = info.mMode;
            mWifiBoxHub
                    .tryToSendControlCmd((short) 19780,
                            param);
        }
    }

    /**
     * Shows an uncancellable loading dialog whose bar colour changes on each 800 ms tick for
     * `time` milliseconds. The count runs 0 to 6, with later ticks leaving the colour unchanged,
     * and onFinish closes the dialog. Example: 4000 ms gives roughly five ticks (counts 0 to 4)
     * before it closes.
     */
    private void showProgressDialog(long time) {
        pDialog = new SweetAlertDialog(activity, 5)
                .setTitleText(getString(R.string.LOADING));
        pDialog.show();
        pDialog.setCancelable(false);
        // 加载过程中轮换进度条颜色
        new CountDownTimer(time, 800) {
            int count = -1;

            @Override
            public void onTick(long millisUntilFinished) {
                count++;
                switch (count) {
                    case 0:
                        pDialog.getProgressHelper().setBarColor(
                                getResources().getColor(R.color.blue_btn_bg_color));
                        break;
                    case 1:
                        pDialog.getProgressHelper().setBarColor(
                                getResources().getColor(R.color.material_deep_teal_50));
                        break;
                    case 2:
                        pDialog.getProgressHelper().setBarColor(
                                getResources().getColor(R.color.success_stroke_color));
                        break;
                    case 3:
                        pDialog.getProgressHelper().setBarColor(
                                getResources().getColor(R.color.material_deep_teal_20));
                        break;
                    case 4:
                        pDialog.getProgressHelper().setBarColor(
                                getResources().getColor(R.color.material_blue_grey_80));
                        break;
                    case 5:
                        pDialog.getProgressHelper().setBarColor(
                                getResources().getColor(R.color.warning_stroke_color));
                        break;
                    case 6:
                        pDialog.getProgressHelper().setBarColor(
                                getResources().getColor(R.color.success_stroke_color));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFinish() {
                count = -1;
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismissWithAnimation();
                }
            }
        }.start();
    }

    /**
     * Error dialog shown by mMsgHandler when a pending mode switch meets the storage-not-ready
     * message.
     */
    private void showDialog() {
        new SweetAlertDialog(activity, 1)
                .setTitleText("Oops...")
                .setContentText(getString(R.string.No_Device_can_not_change))
                .show();
    }

    /**
     * Handles header and sub-tab buttons. The back button broadcasts by whichTab (MUSIC for 0 or
     * any other value, STORY for 1, CHILD for 2). The avatar opens the user screen with the uri
     * and nick from SHOW_HEAD. The right button acts on mTab: 0 sends PLAYING and HIDE_TITLE, 1
     * opens the keyer screen, 2 sends OUT_LOGIN, and 3 (the play tab) does nothing.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_tv_left:
                case R.id.id_iv_back:
                    isRealHide = true;
                    Intent intentBack = new Intent("com.jieli.wifibox.MUSIC");
                    if (whichTab == 0) {
                        intentBack = new Intent("com.jieli.wifibox.MUSIC");
                    } else if (whichTab == 1) {
                        intentBack = new Intent("com.jieli.wifibox.STORY");
                    } else if (whichTab == 2) {
                        intentBack = new Intent("com.jieli.wifibox.CHILD");
                    }
                    activity.sendBroadcast(intentBack);
                    break;
                case R.id.id_civ_talk:
                    Intent intentUser = new Intent(activity, UserActivity.class);
                    intentUser.putExtra("img", uri);
                    intentUser.putExtra("nick", nick);
                    startActivity(intentUser);
                    break;
                case R.id.id_tv_right:
                    if (mTab == 0) {
                        Intent intentPlaying = new Intent(
                                "com.jieli.wifibox.PLAYING");
                        activity.sendBroadcast(intentPlaying);
                        Intent intentHide = new Intent(
                                "com.jieli.wifibox.HIDE_TITLE");
                        activity.sendBroadcast(intentHide);
                    } else if (mTab == 1) {
                        Intent intentKeyer = new Intent(activity,
                                KeyerActivity.class);
                        startActivity(intentKeyer);

                    } else if (mTab == 2) {
                        Intent i = new Intent("com.jieli.wifibox.OUT_LOGIN");
                        getActivity().sendBroadcast(i);
                    }
                    break;

                // Remembers the chosen list so the back button can send the matching broadcast.
                case R.id.id_btn_song:
                    whichTab = 0;
                    changeButtonBg(0);
                    Intent intentSong = new Intent("com.jieli.wifibox.MUSIC");
                    activity.sendBroadcast(intentSong);
                    break;
                case R.id.id_btn_story:
                    whichTab = 1;
                    changeButtonBg(1);

                    Intent intentStory = new Intent(
                            "com.jieli.wifibox.STORY");
                    activity.sendBroadcast(intentStory);
                    break;
                case R.id.id_btn_children:
                    whichTab = 2;
                    changeButtonBg(2);

                    Intent intentChild = new Intent("com.jieli.wifibox.CHILD");
                    activity.sendBroadcast(intentChild);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        Log.e("mainF", "Onclick");

        changeImageButtonStatus(v.getId());

    }

    /**
     * Activation result from the ACTIVITION action, where -1 is the default when the extra is
     * missing.
     */
    private int activationState = -2;

    /**
     * Discovery tick counter: each loop pass adds 3, and the run ends once it exceeds 6. From 0 it
     * goes 3, 6, 9, so a run lasts three passes of about a second each. Resetting it to 0 gives a
     * running loop three more passes.
     */
    private int stop = 0;

    private int connState = 0;

    /**
     * Avatar URI from SHOW_HEAD, passed to the user screen; a fixed fallback replaces a missing
     * value.
     */
    private String uri;

    /**
     * Starts fully opaque at 255 and moves by one per updateAlpha call.
     */
    private int image_alpha = 255;

    private Runnable alphaRunnable = new Runnable() {

        @Override
        public void run() {
        }
    };

    /**
     * Steps the alpha in the direction set by isMinusOrAdd and posts an empty message to mHandler.
     */
    public void updateAlpha() {
        if (isMinusOrAdd) {
            image_alpha--;
        } else {
            image_alpha++;
        }
        mHandler.sendMessage(mHandler.obtainMessage());
    }

    /**
     * Current Wi-Fi SSID with its surrounding quotes stripped, since the platform reports SSIDs in
     * quotes (for example "\"Home\"" becomes Home).
     */
    private String ssidName;

    /**
     * Registered without a handler, so onReceive runs on the main thread; it dispatches on the
     * action string and starts discovery threads itself.
     */
    private BroadcastReceiver receiveMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only acts while the stored thread is alive; clearing isRun lets that loop finish its
            // current pass and exit.
            if (action.equals("com.jieli.wifibox.STOP_AUTOACTIVE")) {

                if (autoActiveThread != null) {
                    if (autoActiveThread.isAlive()) {
                        isRun = false;
                        autoActiveThread = null;
                    }
                }

            } else if (action
                    .equals("com.jieli.wifibox.CONNECT")) {
                L.e("lym", "33333--连接成功");
                mApplication.connectedState = 3;
                connState = intent.getExtras().getInt(
                        "conn_status", -1);
                String connUUID = intent.getExtras().getString(
                        "conn_uuid", "");
                CacheHelper.getInstance(activity).updateConnState(connUUID,
                        connState);
                CacheHelper.getInstance(activity).onSave(activity);
                if (connState == 3 || connState == 7) {
                    activeDevice();
                }

            } else if (action
                    .equals("com.jieli.wifibox.CONNECT_ERROR")) {
                if (mApplication.connectedState == 7) {
                    L.e("lym", "444444--net连接断开");
                    Intent intent0 = new Intent(
                            "com.jieli.wifibox.BREAK");
                    activity.sendBroadcast(intent0);

                    connState = intent.getExtras().getInt(
                            "conn_status", -1);
                    mConnErorrUUID = intent.getExtras().getString(
                            "conn_uuid", "");

                    if (mConnErorrUUID != null
                            && CacheHelper.getInstance(activity)
                            .findDeviceByUuid(mConnErorrUUID) != null) {
                        // Status 4 deletes the cached device and asks for a disconnect; 8 and all
                        // other statuses keep it.
                        if (connState != 8) {
                            if (connState == 4) {
                                deleteDeviceById(mConnErorrUUID);
                                disconnectWlanDeviceById(mConnErorrUUID);
                            }
                        }
                        activeCount = 0;
                    }
                    Log.e("mainFragment", "l977_setIsoffLine false");
                    mApplication.setIsOffLine(false);
                    // Example: the first error after a reset takes activeCount from 0 to 1 and
                    // restarts discovery with stop at 0. The second takes it to 2 and shows the
                    // alert. Any later error only sends CLEAR_POPU.
                    if (activeCount < 1) {
                        activeCount++;
                        stop = 0;
                        updateDvices();
                        isRun = true;
                        isShine = true;
                        new Thread(mRunnable).start();
                        new Thread(alphaRunnable).start();
                        Intent intent2 = new Intent(
                                "com.jieli.wifibox.CHANGE_TIPS");
                        activity.sendBroadcast(intent2);
                        Intent intent3 = new Intent(
                                "com.jieli.wifibox.TRUN_YELLOW");
                        activity.sendBroadcast(intent3);

                    } else if (activeCount < 2) {
                        activeCount++;
                        Intent intent2 = new Intent(
                                "com.jieli.wifibox.SHOW_TIPS");
                        activity.sendBroadcast(intent2);
                        Intent intent3 = new Intent(
                                "com.jieli.wifibox.BREAK");
                        activity.sendBroadcast(intent3);
                        new SweetAlertDialog(activity, 3)
                                .setTitleText(
                                        getResources().getString(
                                                R.string.dialog_title))
                                .setContentText(
                                        getResources().getString(
                                                R.string.text_alert)).show();
                    }
                    Intent intent2 = new Intent(
                            "com.jieli.wifibox.CLEAR_POPU");
                    activity.sendBroadcast(intent2);
                }
            } else if (action
                    .equals("com.jieli.wifibox.WLAN_CONNECT_ERROR")) {
                if (mApplication.connectedState == 3) {
                    L.e("lym", "444444--wlan连接断开");
                    Intent intent0 = new Intent(
                            "com.jieli.wifibox.BREAK");
                    activity.sendBroadcast(intent0);

                    connState = intent.getExtras().getInt(
                            "conn_status", -1);
                    mConnErorrUUID = intent.getExtras().getString(
                            "conn_uuid", "");

                    if (mConnErorrUUID != null
                            && CacheHelper.getInstance(activity)
                            .findDeviceByUuid(mConnErorrUUID) != null) {

                        if (connState != 8) {
                            if (connState == 4) {
                                deleteDeviceById(mConnErorrUUID);
                                disconnectWlanDeviceById(mConnErorrUUID);

                            }
                        }
                        activeCount = 0;
                    }
                    Log.e("mainFragment", "l977_setIsoffLine false");
                    mApplication.setIsOffLine(false);
                    if (activeCount < 1) {
                        activeCount++;
                        stop = 0;
                        updateDvices();
                        isRun = true;
                        isShine = true;
                        new Thread(mRunnable).start();
                        new Thread(alphaRunnable).start();
                        Intent intent2 = new Intent(
                                "com.jieli.wifibox.CHANGE_TIPS");
                        activity.sendBroadcast(intent2);
                        Intent intent3 = new Intent(
                                "com.jieli.wifibox.TRUN_YELLOW");
                        activity.sendBroadcast(intent3);
                    } else if (activeCount < 2) {
                        activeCount++;
                        Intent intent2 = new Intent(
                                "com.jieli.wifibox.SHOW_TIPS");
                        activity.sendBroadcast(intent2);
                        Intent intent3 = new Intent(
                                "com.jieli.wifibox.BREAK");
                        activity.sendBroadcast(intent3);
                        new SweetAlertDialog(activity, 3)
                                .setTitleText(
                                        getResources().getString(
                                                R.string.dialog_title))
                                .setContentText(
                                        getResources().getString(
                                                R.string.text_alert)).show();
                    }
                    Intent intent2 = new Intent(
                            "com.jieli.wifibox.CLEAR_POPU");
                    activity.sendBroadcast(intent2);
                }
            } else if (action
                    .equals("com.jieli.wifibox.ACTIVITION")) {
                L.e("lym", "55555--激活成功");

                activationState = intent.getExtras().getInt(
                        "activation", -1);
                CacheHelper.getInstance(activity).updateActivationState(uid,
                        activationState);
                CacheHelper.getInstance(activity).onSave(activity);
                startCamera2Service();
                handler.postDelayed(activeDevRunnable, 0);
                Intent i1 = new Intent(
                        "android.intent.action.MAIN");
                i1.putExtra("msg", 17);
                if (getActivity() != null) {
                    getActivity().sendBroadcast(i1);
                }
                if (viewPager.getCurrentItem() == 1) {
                    Intent intent4 = new Intent("android.intent.action.MAIN");
                    intent4.putExtra("msg", 52);
                    intent4.putExtra("cmd", 600);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent4);
                    }
                } else if (viewPager.getCurrentItem() == 2) {
                    Intent intent4 = new Intent("android.intent.action.MAIN");
                    intent4.putExtra("msg", 52);
                    intent4.putExtra("cmd", 700);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent4);
                    }
                    switchToMode(MUSIC);
                }

            } else if (action
                    .equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // Recomputes the SSID only when the Wi-Fi info reports one.
                if (NetWorkManager.getInstance(activity)
                        .getWifiConnectionInfo().getSSID() != null) {

                    ssidName = NetWorkManager.getInstance(activity)
                            .getWifiConnectionInfo().getSSID()
                            .replace("\"", "");
                }
            } else if (action
                    .equals("com.jieli.wifibox.SEARCH_NEW_DEVICE")) {
            } else if (action.equals("com.jieli.wifibox.DEL_DEVLIST")) {
                activity.removeDevices();
            } else if (action.equals("com.jieli.wifibox.NET_ACTIVEN")) {
                Log.e("mainf1062", "ACTION_NET_ACTIVEN");
                if (isRun) {
                    stop = 0;
                    isNetOrWaln = true;
                } else {
                    isNetOrWaln = true;
                    isRun = true;
                    new Thread(mRunnable).start();
                }
                Intent intent2 = new Intent(
                        "com.jieli.wifibox.CHANGE_TIPS");
                activity.sendBroadcast(intent2);
                Intent intent3 = new Intent(
                        "com.jieli.wifibox.TRUN_YELLOW");
                activity.sendBroadcast(intent3);
            } else if (action.equals("com.jieli.wifibox.RETURN_RED")) {
            } else if (action.equals("com.jieli.wifibox.HIDE_TITLE")) {

                isRealHide = false;

            } else if (action.equals("com.jieli.wifibox.SHOW_HEAD")) {
                // Records the avatar URI and nickname that the user screen is later opened with.
                uri = intent.getStringExtra("img");
                nick = intent.getStringExtra("nick");
                if (uri == null) {
                    uri = "http://www.baidu.com";
                }
            } else if (action.equals("com.jieli.wifibox.TO_CARAMER")) {
                // Opens the gallery; onActivityResult knows the result is a picked image through
                // isFromPirture.
                isFromPirture = true;
                getImageFromAlbum();
            } else if (action.equals("com.jieli.wifibox.SHOW_MSG_COUNT")) {
            } else if (action.equals("com.jieli.wifibox.SETTINGS_BACK_OFF")) {
                // Reopens settings with request code 1, so its result takes the same path as
                // clickSettings.
                Intent intentSettings = new Intent(getActivity(),
                        SettingsActivity.class);
                startActivityForResult(intentSettings, 1);
            } else if (action.equals("com.jieli.wifibox.HIDE_MUSIC_TITLE")) {
                String textContent = intent.getStringExtra("title");
            } else if (action.equals("com.jieli.wifibox.DIRECT_LOGIN")) {
            } else if (action.equals("com.jieli.wifibox.HIDE_RIGHT_BAR")) {
            } else if (action.equals("com.jieli.wifibox.RECONN_RESET")) {
                Intent intent0 = new Intent("android.intent.action.MAIN");
                intent0.putExtra("msg", 46);
                activity.sendBroadcast(intent0);
            } else if (action.equals("com.jieli.wifibox.LOGIN")) {
                Log.e("mainf1139", "login serve success");
                mApplication.setLogined(true);

                int netType = mApplication.getmActiveType();
                if (netType == 0) {
                    Intent ii = new Intent("com.jieli.wifibox.NET_ACTIVEN");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(ii);
                    }
                } else {
                    if (!isRun) {
                        boolean isShowOrHide = (boolean) SPUtils.get(activity, "isShowOrHide", false);
                        boolean auto = (boolean) SPUtils.get(activity, "AUTO", false);
                        if (isShowOrHide) {
                            Log.e("maicf1151", "isshoworhide: " + isShowOrHide + "  auto: " + auto);
                            updateDvices();
                            isRun = true;
                            isShine = true;
                            isUpgrade = true;
                            new Thread(mRunnable).start();

                        } else {
                            Log.e("maicf1157", "isshoworhide: " + isShowOrHide + "  auto: " + auto);
                        }
                    }
                }
            } else if (action.equals("com.jieli.wifibox.HIDE_BOTTOM")) {
                id_rl_bar.setVisibility(View.GONE);
            } else if (action.equals("com.jieli.wifibox.SHOW_BOTTOM")) {
                id_rl_bar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * True selects the network probe in mRunnable and false the local one; NET_ACTIVEN sets it to
     * true.
     */
    private boolean isNetOrWaln;

    /**
     * Only the auto-activation start in onActivityCreated stores its thread here, for
     * STOP_AUTOACTIVE to check.
     */
    private Thread autoActiveThread;

    private String mConnErorrUUID;

    /**
     * Its callback returns false, so messages fall through to the default handleMessage; it is
     * used here only to post activeDevRunnable to the main thread.
     */
    final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    private ImageLoader.ImageListener listener;

    /**
     * Looks up the cached device for uid and does nothing if it is absent. An activation state
     * other than -1 with connection state 3 or 7 counts as success. Anything else resets both
     * states to -1, saves the cache and refreshes the pager.
     */
    private Runnable activeDevRunnable = new Runnable() {

        @Override
        public void run() {
            Device d = CacheHelper.getInstance(getActivity()).findDeviceByUuid(
                    uid);
            if (d != null) {

                if (d.activationState != -1
                        && (d.connState == 3
                        || d.connState == 7)) {
                    Log.e("mainf", "activeDevRunnable 激活成功");
                    Utils.Toast(getActivity(), "激活成功");
                    // Forces updatePlayModeList to fetch the new device's mode list instead of
                    // keeping the old one.
                    mActiveEnter = true;
                    updatePlayModeList();
                    Intent intent = new Intent("com.jieli.wifibox.HIDE_TIPS");
                    activity.sendBroadcast(intent);
                    isShine = false;
                    Intent intent2 = new Intent("com.jieli.wifibox.HIDE_LIGHTS");
                    activity.sendBroadcast(intent2);
                    // 延迟一秒后关闭连接弹窗
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            SystemClock.sleep(1000);
                            mhandler.sendEmptyMessage(0);
                        }
                    }).start();

                } else {
                    CacheHelper.getInstance(activity).updateConnState(d.uuid, -1);
                    CacheHelper.getInstance(activity).updateActivationState(
                            d.uuid, -1);
                    CacheHelper.getInstance(activity).onSave(activity);

                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Runs on its own thread: it clears the host's device list, then on each pass sends a probe,
     * sleeps a second, reloads the cache and checks for the saved uuid. A match clears isRun
     * through sendBrocastToMian; after three passes without one it reports failure.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            activity.removeAllDevices();
            while (isRun) {
                Log.e("mainF", "isNetorWlan: " + isNetOrWaln);
                if (isNetOrWaln) {
                    L.e("lym", "发送udp包...外网");
                    activity.startFindNetDevice();
                } else {
                    L.e("lym", "发送udp包...内网");
                    activity.startFindDevice();
                }
                // Counted before the sleep, so the third pass (stop at 9) is the one that times
                // out.
                stop += 3;
                try {
                    Thread.sleep(1000);
                    updateDvices();
                    if (devices != null) {
                        if (devices.size() > 0) {
                            sendBrocastToMian();
                        }
                    }

                    if (stop > 6) {
                        stop = 0;
                        isRun = false;
                        // One-shot flag set by auto-activation: it is cleared here and the link
                        // popup is shown through mhandler, since this thread cannot touch views.
                        boolean is = (boolean) SPUtils.get(activity, "isAutoLuacher", false);
                        if (is) {
                            SPUtils.put(activity, "isAutoLuacher", false);
                            mhandler.sendEmptyMessage(1);
                        }
                        L.e("lym", "激活失败");
                        Intent in = new Intent("com.jieli.wifibox.active_failed");
                        activity.sendBroadcast(in);
                        Intent intent = new Intent(
                                "com.jieli.wifibox.SHOW_TIPS");
                        activity.sendBroadcast(intent);
                        activity.stopFindDevice();
                    }

                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * Posted to from worker threads so popup work runs on the main looper: 0 dismisses the link
     * popup and 1 shows it under the play button.
     */
    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LinkPopwindow.dissmiss();
            } else if (msg.what == 1) {
                LinkPopwindow.show(getActivity(), id_ib_play);
            }
        }
    };

    /**
     * Reloads every cached device and passes each one back to addDevice; findDeviceAll must return
     * a non-null list for the loop.
     */
    public void updateDvices() {
        devices = CacheHelper.getInstance(activity).findDeviceAll();
        for (Device device : devices) {
            CacheHelper.getInstance(activity).addDevice(device);
        }
    }

    /**
     * Static, so it is shared by all instances; it holds the uuid chosen by sendBrocastToMian and
     * is read by activeDevice, the ACTIVITION branch and activeDevRunnable.
     */
    public static String uid;

    /**
     * Matches the uuid saved in preferences against the device snapshot. On the first match it
     * stops discovery and broadcasts msg 6 with that device's version, uuid, ip and port, then
     * returns. The inner isRun check ensures the request goes out only once even if the flag was
     * cleared meanwhile.
     */
    private void sendBrocastToMian() {
        if (isRun) {
            // 读取默认或手动选中的设备uuid
            uid = (String) SPUtils.get(activity, "uuid", "");
            L.e("lym", "1111111=========>" + uid);
            for (int i = 0; i < devices.size(); i++) {
                L.e("lym", "1111111########>" + devices.get(i).uuid);
                if (uid.equals(devices.get(i).uuid)) {
                    if (isRun) {
                        isRun = false;
                        activity.stopFindDevice();
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.putExtra("msg", 6);
                        intent.putExtra("version",
                                devices.get(i).version);
                        intent.putExtra("uuid",
                                devices.get(i).uuid);
                        intent.putExtra("ip", devices.get(i).ip);
                        intent.putExtra("port",
                                devices.get(i).port);

                        activity.sendBroadcast(intent);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Broadcasts msg 1 with uid as both the ssid and uuid extras and a fixed pwd extra; called
     * when CONNECT reports status 3 or 7.
     */
    private void activeDevice() {
        L.e("lym", "22222222---激活中: " + uid);

        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("ssid", uid);
        intent.putExtra("uuid", uid);
        intent.putExtra("pwd",
                "66666666");
        intent.putExtra("msg", 1);
        activity.sendBroadcast(intent);
    }

    /**
     * Removes the device, persists the cache, then asks the host to refresh its device UI.
     */
    private void deleteDeviceById(String uuid) {
        CacheHelper.getInstance(activity).deleteDevice(uuid);
        CacheHelper.getInstance(activity).onSave(activity);
        activity.startUpdateUi();

    }

    /**
     * Broadcasts msg 5 for that uuid with netType false.
     */
    private void disconnectWlanDeviceById(String uuid) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("msg", 5);
        intent.putExtra("uuid", uuid);
        intent.putExtra("netType", false);
        activity.sendBroadcast(intent);
    }

    /**
     * Registers on the host activity rather than the fragment, so it must stay paired with the
     * unregister in onDestroy; every action handled in receiveMsgReceiver is listed here.
     */
    private void filter() {
        IntentFilter inf = new IntentFilter();
        inf.addAction("com.jieli.wifibox.WLAN_CONNECT_ERROR");
        inf.addAction("com.jieli.wifibox.CONNECT");
        inf.addAction("com.jieli.wifibox.CONNECT_ERROR");
        inf.addAction("com.jieli.wifibox.ACTIVITION");
        inf.addAction("android.net.conn.CONNECTIVITY_CHANGE");// CONNECTIVITY_ACTION
        inf.addAction("com.jieli.wifibox.SEARCH_NEW_DEVICE");
        inf.addAction("com.jieli.wifibox.DEL_DEVLIST");
        inf.addAction("com.jieli.wifibox.NET_ACTIVEN");
        inf.addAction("com.jieli.wifibox.RETURN_RED");
        inf.addAction("com.jieli.wifibox.HIDE_TITLE");
        inf.addAction("com.jieli.wifibox.SHOW_HEAD");
        inf.addAction("com.jieli.wifibox.TO_CARAMER");
        inf.addAction("com.jieli.wifibox.SHOW_MSG_COUNT");
        inf.addAction("com.jieli.wifibox.SETTINGS_BACK_OFF");
        inf.addAction("com.jieli.wifibox.HIDE_MUSIC_TITLE");
        inf.addAction("com.jieli.wifibox.DIRECT_LOGIN");
        inf.addAction("com.jieli.wifibox.HIDE_RIGHT_BAR");
        inf.addAction("com.jieli.wifibox.RECONN_RESET");
        inf.addAction("com.jieli.wifibox.LOGIN");
        inf.addAction("com.jieli.wifibox.HIDE_BOTTOM");
        inf.addAction("com.jieli.wifibox.SHOW_BOTTOM");
        inf.addAction("com.jieli.wifibox.STOP_AUTOACTIVE");
        activity.registerReceiver(receiveMsgReceiver, inf);
    }

    /**
     * Receives the empty messages posted by updateAlpha; they arrive with what 0 and take the
     * default branch.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:

                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 从相册获取一张图片
     */
    protected void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * With connectedState 3 it asks the camera library for one picture by broadcast; otherwise it
     * sends msg 18 with takeTimes 1 through the MAIN action. Both are skipped when the fragment is
     * detached.
     */
    private void takeFirstPictureOpration() {
        Log.e("mainf", "take first picture");
        if (mApplication.connectedState == 3) {
            L.e("lym", "wlan----camera2Manager.Action_take_picture.");
            Intent i = new Intent("com.jieli.juson.libtoycamera.ACTION_TAKE_PICTURE");
            i.putExtra("count", 1);
            if (getActivity() != null) {
                getActivity().sendBroadcast(i);
            }
        } else {
            L.e("lym", "net-----msg_camera_image");
            Intent i = new Intent("android.intent.action.MAIN");
            i.putExtra("msg", 18);
            i.putExtra("takeTimes", 1);
            if (getActivity() != null) {
                getActivity().sendBroadcast(i);
            }
        }
    }

}
