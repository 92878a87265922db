/*
 * Lets the user build a dance routine from a song plus six light slots and six action slots, send
 * it as a byte command in a broadcast, then poll until a stored playback state says it has ended.
 * The choosers open when messages reach the handler that onAttach gives to the host activity.
 * Dragging a chooser icon onto a slot stores its index in the application's lightResults or
 * actionResults, and touching an icon also broadcasts a short single-step command at once.
 * Pressing the play area runs decideCmd, which turns both result arrays into 4-byte records in the
 * shared buf while advancing the shared cursor temp; every path that sends buf resets both
 * afterwards. While the routine plays, a full-screen popup spins and handler message 0 repeats
 * each second until the stored state reads 1 or the stop button is pressed.
 */
package com.lorratec.wifibox.subfragments;

import DeviceFile.DeviceFile_2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratec.wifibox.DanceFragmentActivity;
import com.lorratec.wifibox.DanceMusicActivity;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.utils.CmdList;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;
import com.lorratec.wifibox.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click listener for the song controls, the play area and the popup buttons, and as
 * the touch listener for the light chooser icons; action icons use actionTonchListener instead.
 */
public class NewdanceFragment extends Fragment implements CmdList, Iconst, View.OnClickListener, View.OnTouchListener {
    /**
     * Set in onAttach by casting the host, so the host must be a DanceFragmentActivity or the cast
     * throws.
     */
    private DanceFragmentActivity fatherActivity;

    private View mView;
    private FrameLayout lightframe, actionframe;
    private FrameLayout chooseLightFrame, chooseActionFrame;
    private TextView songname_tv;
    private View actions_line;
    private View lights_line;
    private TextView selectsong_tv, selectlight_tv, selectaction_tv;
    private RelativeLayout songGray, lightGray, actionGray;
    private ImageButton selectsonglist_ib, selectlightlist_ib, selectactionlist_ib;
    private ImageButton selectsonglist_ib2, selectlightlist_ib2, selectactionlist_ib2;
    private ImageView star_round, star_triangle;
    private ImageView[] light_iv, action_iv;
    private RelativeLayout lightslayout, actionslayout;
    private MyHorizontalScrollView lightsroll, actionscroll;
    private FrameLayout play_layout;
    private ImageButton playround_ib;
    private ImageView id_iv_stop, id_iv_back;
    private TextView id_tv_left, id_tv_center;
    private PopupWindow mPopupWindow;
    private ImageView copyView;
    private Animation bigAnimation;
    private Animation rotateAcnimation;
    private static final int ICON_WIDTH = 80;
    private static final int ICON_HEIGHT = 94;
    private static final int ANIMATION_DURATION = 80;
    private static final float DEGREE_0 = 1.8f;
    private static final float DEGREE_1 = -2.0f;
    private static final float DEGREE_2 = 2.0f;
    private static final float DEGREE_3 = -1.5f;
    private static final float DEGREE_4 = 1.5f;
    private Animation animation;
    /**
     * Chooser artwork with seven entries: index 0 and 6 are end caps and 1 to 5 are the draggable
     * icons, so an icon's tag minus one is the value stored as a result.
     */
    private List<Integer> lightImageIDs = new ArrayList<Integer>();
    private List<Integer> actionImageIDs = new ArrayList<Integer>();
    /**
     * Filled slot images indexed by result value 0 to 4. The list is static, so it is shared by
     * every instance and read in onResume to redraw the slots.
     */
    public static List<Integer> lightfilledImageIDs = new ArrayList<Integer>();
    public static List<Integer> actionfilledImageIDs = new ArrayList<Integer>();
    private List<ImageView> lightimageViews;
    private List<ImageView> actionimageViews;
    private List<TextView> lightTextViews;
    private List<TextView> actiontextViews;
    /**
     * Number of slots in each row; it sizes both light_iv and action_iv and bounds every slot
     * loop, including the loops over actionResults.
     */
    private int lightcount = 6;
    /**
     * Icon and end-cap sizes used by the chooser layout and by the drop-target offsets in
     * getLightsLocation and getActionsLocation.
     */
    int letfWidth = 0, leftheight = 0, picWidth = 0, picheight = 0;
    private int screenwidth;

    /**
     * Tracks which chooser is open; opening one closes the other, so at most one is true after a
     * refresh call.
     */
    private boolean islightDraw = false;
    private boolean isactionDraw = false;
    /**
     * Labels for chooser icons 1 to 5 in order; a label's length decides whether it is drawn flush
     * under its icon or shifted right.
     */
    private String[] lights = {"左手臂", "右手臂", "心灯", "悬浮灯", "bogo灯"};
    private String[] actions = {"前进", "后退", "左转弯", "右转弯", "转圈"};
    /**
     * Screen-space drop targets for each slot, rebuilt on every drop because the slots' on-screen
     * positions are read fresh each time.
     */
    private Point[] lightchooselocations, actionchooselocations;
    private Point[] lightpoints, actionpoints;
    List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();

    private MyApplication application;
    /**
     * Write cursor into buf. Each record helper writes four bytes at temp and advances it by four,
     * so temp must be 0 before a new command is built.
     */
    private int temp = 0;
    /**
     * Command bytes being built; the same array is handed to the broadcast and then the field is
     * set to null.
     */
    private byte[] buf;

    private static NewdanceFragment newdanceFragment;

    float mDensity;
    private Bitmap bitmap;

    private boolean mNeedShake = false;
    private boolean mStartShake = false;
    private int mCount = 0;
    /**
     * Chooser position of the icon last touched; the drag copy is placed there on ACTION_DOWN.
     */
    private Point lightselectPoint = new Point(), actionselectPoint = new Point();

    /**
     * Creates the shared instance on the first call and returns that same object on later calls,
     * so its fields live as long as that instance.
     */
    public static NewdanceFragment getInstans() {
        if (newdanceFragment == null) {
            newdanceFragment = new NewdanceFragment();
        }
        return newdanceFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the root is kept in mView so initView can
        // find the child views.
        mView = inflater.inflate(R.layout.activity_newdance, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application is needed here for the dance list and the result arrays, and the dance
        // list must be fetched before initView, which reads it to show the song name.
        application = (MyApplication) getActivity().getApplication();
        mShownItemList = application.getDanceList();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (dm != null) {
            mDensity = dm.density;
        }

        initView();
    }
    private void shakeAnimation(View v) {
        // Loads a new animation object for each call, so each chooser icon shakes on its own
        // instance until removeLightViews or removeActionViews clears it.
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_shake);
        v.startAnimation(shake);
    }
    private void initView() {

        lightframe = (FrameLayout) mView.findViewById(R.id.light_frame);
        actionframe = (FrameLayout) mView.findViewById(R.id.action_frame);
        songname_tv = (TextView) mView.findViewById(R.id.songname_tv);
        songGray = (RelativeLayout) mView.findViewById(R.id.selectsong_graylayout);
        lightGray = (RelativeLayout) mView.findViewById(R.id.selectlight_graylayout);
        actionGray = (RelativeLayout) mView.findViewById(R.id.selectaction_graylayout);
        selectsong_tv = (TextView) mView.findViewById(R.id.selectsong_tv);
        selectlight_tv = (TextView) mView.findViewById(R.id.selectlight_tv);
        selectaction_tv = (TextView) mView.findViewById(R.id.selectaction_tv);
        play_layout = (FrameLayout) mView.findViewById(R.id.id_play_layout);

        selectsonglist_ib = (ImageButton) mView.findViewById(R.id.selectsong_ib);
        selectlightlist_ib = (ImageButton) mView.findViewById(R.id.selectlight_ib);
        selectactionlist_ib = (ImageButton) mView.findViewById(R.id.selectaction_ib);

        selectsonglist_ib2 = (ImageButton) mView.findViewById(R.id.selectsong_ib2);
        selectlightlist_ib2 = (ImageButton) mView.findViewById(R.id.selectlight_ib2);
        selectactionlist_ib2 = (ImageButton) mView.findViewById(R.id.selectaction_ib2);

        // Six slot views, one per lightcount; their order here is the order of lightResults, so
        // result index i is drawn in light_iv[i].
        light_iv = new ImageView[lightcount];
        light_iv[0] = (ImageView) mView.findViewById(R.id.ligt1_iv);
        light_iv[1] = (ImageView) mView.findViewById(R.id.ligt2_iv);
        light_iv[2] = (ImageView) mView.findViewById(R.id.ligt3_iv);
        light_iv[3] = (ImageView) mView.findViewById(R.id.ligt4_iv);
        light_iv[4] = (ImageView) mView.findViewById(R.id.ligt5_iv);
        light_iv[5] = (ImageView) mView.findViewById(R.id.ligt10_iv);

        lightslayout = (RelativeLayout) mView.findViewById(R.id.lights_layout);

        chooseLightFrame = (FrameLayout) mView.findViewById(R.id.chooseFrame);

        // Sized by lightcount as well, which keeps the action slots aligned index for index with
        // actionResults.
        action_iv = new ImageView[lightcount];
        action_iv[0] = (ImageView) mView.findViewById(R.id.action1_iv);
        action_iv[1] = (ImageView) mView.findViewById(R.id.action2_iv);
        action_iv[2] = (ImageView) mView.findViewById(R.id.action3_iv);
        action_iv[3] = (ImageView) mView.findViewById(R.id.action4_iv);
        action_iv[4] = (ImageView) mView.findViewById(R.id.action5_iv);
        action_iv[5] = (ImageView) mView.findViewById(R.id.action10_iv);

        actionslayout = (RelativeLayout) mView.findViewById(R.id.actions_layout);

        chooseActionFrame = (FrameLayout) mView.findViewById(R.id.chooseActionFrame);

        star_round = (ImageView) mView.findViewById(R.id.star_round);
        star_triangle = (ImageView) mView.findViewById(R.id.star_triangle);


        // initData must run before any chooser is drawn, because it fills the image lists and
        // screenwidth that the layout code reads.
        initData();
        songname_tv.setOnClickListener(this);
        selectsonglist_ib.setOnClickListener(this);
        selectsonglist_ib2.setOnClickListener(this);
        play_layout.setOnClickListener(this);
        // The name is shown only when the list has items; a selectdancesong of -1 means no song
        // and clears the text, otherwise it is used directly as a list index.
        if (mShownItemList != null && mShownItemList.size() > 0) {
            if (MyApplication.selectdancesong == -1) {
                songname_tv.setText("");
            } else {
                songname_tv.setText(Utils.getFileNameNoEx(mShownItemList.get(MyApplication.selectdancesong).name));
            }
        }
        // Loaded once and reused by each popup shown by showPlayPop.
        rotateAcnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.star_rotate_anim);
    }


    private void showPlayPop() {
        // Each call inflates a new popup view and replaces mPopupWindow; the earlier window is
        // dismissed only by the stop click or by the polling in getShowmeState.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow,
                null);
        ImageView view = (ImageView) contentView.findViewById(R.id.play_round);
        id_iv_stop = (ImageView) contentView.findViewById(R.id.id_iv_stop);
        playround_ib = (ImageButton) contentView.findViewById(R.id.play_round);

        // A linear interpolator keeps the spin at a constant speed through each cycle instead of
        // easing in and out.
        rotateAcnimation.setInterpolator(new LinearInterpolator());

        playround_ib.startAnimation(rotateAcnimation);

        // Covers the whole screen and takes focus so touches go to the popup; light_iv[0] serves
        // only as the anchor whose window the popup is shown in, centred with zero offsets.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setAnimationStyle(R.style.AnimationActivity);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(null);
        mPopupWindow.showAtLocation(light_iv[0], Gravity.CENTER, 0, 0);
        mPopupWindow.update();

        // Both popup buttons route to the stop case in onClick.
        playround_ib.setOnClickListener(this);
        id_iv_stop.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Set only when playback actually starts, so the visibility block at the end keeps the
        // play area hidden behind the popup.
        boolean isclickstart = false;
        switch (v.getId()) {
            // Any of the song controls opens the music picker; overridePendingTransition must
            // follow startActivity to apply to that transition.
            case R.id.songname_tv:
            case R.id.selectsong_ib:
            case R.id.selectsong_graylayout:
            case R.id.selectsong_ib2: {
                Log.e("dance", "to music");
                getActivity().startActivity(new Intent(getActivity(), DanceMusicActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_left, R.anim.hold_on);
            }
            break;
            case R.id.id_play_layout:
                // decideCmd leaves temp at 8 after the header, 12 if a song is selected, plus 4
                // per record. Example: no song and empty slots give 8 and the toast; a song alone
                // gives 12, which already passes the check.
                decideCmd();
                if (temp > 8) {
                    isclickstart = true;
                    play_layout.setVisibility(View.INVISIBLE);
                    showPlayPop();
                    // Message 37 carries the routine; buf and temp are cleared right after because
                    // decideCmd does not reset temp itself and continues from its current value.
                    sendBrocastBuffToApp(37, buf);
                    buf = null;
                    temp = 0;
                    // Starts polling: the first message 0 arrives after 1000 ms, and isFirstGet
                    // makes that first tick only reschedule without reading the stored state.
                    isGetState = true;
                    isFirstGet = true;
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    // The cursor is cleared on this path too, since decideCmd has already moved it
                    // past the header.
                    buf = null;
                    temp = 0;
                    Toast.makeText(getActivity(), "您还没有选择效果", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.id_iv_stop:
            case R.id.play_round:
                // Clearing isGetState makes any message 0 already queued do nothing when it
                // arrives, which ends the polling loop.
                isGetState = false;
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    play_layout.setVisibility(View.VISIBLE);
                }
                Intent intent = new Intent("android.intent.action.MAIN");
                // The stop broadcast carries fixed msg and cmd extras and no buffer.
                intent.putExtra("msg", 52);
                intent.putExtra("cmd", 1000);
                getActivity().sendBroadcast(intent);
                break;
        }
        // Plays for every click handled here, including ids that match no case.
        Utils.playSound(getActivity(), R.raw.sound_tantiao);
        // Runs after every click: the play area is shown only when no chooser is open and playback
        // did not just start. A stop click while a chooser is open is hidden again here after the
        // dismiss made it visible.
        if (!islightDraw && !isactionDraw) {
            if (isclickstart) {
                play_layout.setVisibility(View.INVISIBLE);
            } else {
                play_layout.setVisibility(View.VISIBLE);
            }
        } else {
            play_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends an implicit broadcast with the MAIN action; receivers tell commands apart by the msg
     * extra, and buf may be null for messages that carry none.
     */
    private void sendBrocastBuffToApp(int msg, byte[] buf) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("msg", msg);
        intent.putExtra("buf", buf);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the song name here because the music picker started from onClick may have
        // changed the selection.
        if (mShownItemList != null && mShownItemList.size() > 0) {
            if (MyApplication.selectdancesong == -1) {
                songname_tv.setText("");
            } else {
                songname_tv.setText(Utils.getFileNameNoEx(mShownItemList.get(MyApplication.selectdancesong).name));
            }
        }
        // Redraws every slot from the application's result arrays, where -1 shows the empty ring
        // and any other value indexes the filled images, then stores each value under
        // spacedance_light plus index and spacedance_action plus index.
        for (int i = 0; i < lightcount; i++) {
            if (application.lightResults[i] == -1) {
                light_iv[i].setImageResource(R.mipmap.spacedance_long_quan);
            } else {
                light_iv[i].setImageResource(lightfilledImageIDs.get(application.lightResults[i]));
            }
            if (application.actionResults[i] == -1) {
                action_iv[i].setImageResource(R.mipmap.spacedance_long_quan);
            } else {
                action_iv[i].setImageResource(actionfilledImageIDs.get(application.actionResults[i]));
            }
            SPUtils.put(getActivity(), "spacedance_light" + i, application.lightResults[i]);
            SPUtils.put(getActivity(), "spacedance_action" + i, application.actionResults[i]);
        }

    }

    private void decideSongCmd() {
        temp = 0;
        buf = new byte[16];
        buf[3] = 5;
        temp += 4;
        buf[7] = 2;
        temp += 4;
        L.e("dev", "====sclust:" + mShownItemList.get(MyApplication.selectdancesong).getSclust());
        byte[] sclustBytes = Utils.intToBytes2((int) mShownItemList.get(MyApplication.selectdancesong).getSclust());
        buf[8] = (byte) (sclustBytes[0] + 4);
        buf[9] = sclustBytes[1];
        buf[10] = sclustBytes[2];
        buf[11] = sclustBytes[3];
        temp += 4;
        buf[temp] = 12;
    }

    //点击一个
    private void decideSingleCmd(int choose, boolean flag) {
        // Builds a 16-byte preview for one touched icon: an 8-byte header with buf[3] set to 10
        // and buf[7] to 3, then a start record and an end record at time 9. choose is the icon's
        // result index 0 to 4; other values match no case in the record helpers and write nothing
        // for that record.
        Log.e("newdance", "decideSingleCmd");
        temp = 0;
        buf = new byte[16];
        buf[3] = (byte) (10);
        temp += 4;
        buf[7] = 3;
        temp += 4;

        buf[buf.length - 4] = 127;
        buf[buf.length - 3] = 127;
        buf[buf.length - 2] = 127;
        buf[buf.length - 1] = 127;
        // Lights get a lamp record with status 4 and time 0 followed by a lamp record with status
        // 1 at time 9; actions get an action record with fourth byte 0 followed by the fixed
        // record 2, 0, 0, 9.
        if (flag) {//灯光
            saveBuffSingle(0, choose, false, 4);
            letLampOffSingle(choose);
        } else {//动作
            saveBuffSingle(0, choose, true, 0);
            letItDownsingle(0);
        }
    }


    /**
     * Builds the full routine into a new 176-byte buffer and relies on temp being 0 on entry,
     * which every send path guarantees. Layout is an 8-byte header, optional song bytes, then
     * 4-byte records for each used slot in slot order.
     */
    private void decideCmd() {
        // Capacity check: 12 header bytes plus six slots of at most four records each is 108
        // bytes, well before the last four bytes filled with 127.
        buf = new byte[176];
        buf[3] = 60;
        temp += 4;
        buf[7] = 41;
        temp += 4;
        // time sums action durations so far and stop counts used slots; their sum is the start
        // time of the next step.
        int time = 0, stop = 0, lightempty = -1, actionempty = -1;
        int[] templightResults = {-1, -1, -1, -1, -1, -1};
        int[] tempactionResults = {-1, -1, -1, -1, -1, -1};

        // Song bytes go at 8 to 11 only when a song is selected; otherwise the first record starts
        // at byte 8 instead.
        if (mShownItemList != null && MyApplication.selectdancesong != -1) {
            L.e("dev", "====sclust:" + mShownItemList.get(MyApplication.selectdancesong).getSclust());
            byte[] b = Utils.intToBytes2((int) mShownItemList.get(MyApplication.selectdancesong).getSclust());
            buf[8] = (byte) (b[0] + 4);
            buf[9] = b[1];
            buf[10] = b[2];
            buf[11] = b[3];
            temp += 4;
        }
        buf[buf.length - 4] = 127;
        buf[buf.length - 3] = 127;
        buf[buf.length - 2] = 127;
        buf[buf.length - 1] = 127;

        // Moves each filled entry into the most recent empty index seen before it and then treats
        // its own index as empty. Example: lights -1, 3, -1, -1, 0, -1 become 3, -1, -1, 0, -1,
        // -1, since 3 moves to index 0 and 0 moves to index 3.
        for (int i = 0; i < lightcount; i++) {
            if (application.lightResults[i] == -1) {
            } else {
                if (lightempty != -1) {
                    templightResults[lightempty] = application.lightResults[i];
                    tempactionResults[i] = -1;
                    lightempty = i;
                } else {
                    templightResults[i] = application.lightResults[i];
                }
            }
            if (application.lightResults[i] == -1) {
                lightempty = i;
            }

            // Action results are moved the same way, using actionempty as the most recent empty
            // index.
            if (application.actionResults[i] == -1) {
            } else {
                if (actionempty != -1) {
                    tempactionResults[actionempty] = application.actionResults[i];
                    tempactionResults[i] = -1;
                    actionempty = i;
                } else {
                    tempactionResults[i] = application.actionResults[i];
                }
            }

            if (application.actionResults[i] == -1) {
                actionempty = i;
            }
        }

        // Each slot with a light or an action becomes a step. Example: slot 0 holds light 2 and
        // action 4, and slot 1 holds action 0. Step 0 starts at 0, adds 10 and ends at 10; step 1
        // starts at 11, adds 6 and ends at 17; buf[3] becomes 16 + 2 + 2 = 20.
        for (int i = 0; i < application.lightResults.length; i++) {
            if (templightResults[i] == -1 && tempactionResults[i] == -1) {
                continue;
            } else {
                // Start time of this step, written as the fourth byte of its start records.
                int total = time + stop;
                Log.e("newdance", "Light[" + i + "]: " + application.lightResults[i]);
                Log.e("newdance", "action[" + i + "]: " + application.actionResults[i]);
                Log.e("newdance", "temp: " + temp);
                if (templightResults[i] != -1) {
                    saveBuff(total, templightResults[i], false, 2);

                }

                if (tempactionResults[i] != -1) {
                    saveBuff(total, tempactionResults[i], true, 0);
                    // Action duration: 6 units for types 0 to 3 and 10 for type 4; any other value
                    // adds nothing.
                    switch (tempactionResults[i]) {
                        case 0:
                        case 1:
                            time += 6;
                            break;
                        case 2:
                        case 3:
                            time += 6;
                            break;
                        case 4:
                            time += 10;
                            break;
                    }
                }
                // End records use the updated time plus stop, so an action's stop and its slot's
                // lamp-off land when that action's duration has elapsed.
                if (tempactionResults[i] != -1) {
                    letItDown(time + stop);
                }
                if (templightResults[i] != -1) {
                    letLampOff(templightResults[i], time + stop);
                }

                // Each used slot adds one unit, so consecutive steps start one unit after the
                // previous step ended.
                stop += 1;
            }
        }
        // Replaces the 60 written above with the routine length: total action time plus one unit
        // per step plus 2.
        buf[3] = (byte) (time + stop + 2);
    }

    /**
     * Writes the record 2, 0, 0, t; t is cast to byte, and the largest value decideCmd can produce
     * is 66.
     */
    private void letItDown(int t) {
        buf[temp++] = 2;
        buf[temp++] = 0;
        buf[temp++] = 0;
        buf[temp++] = (byte) t;//time
    }

    /**
     * Writes the record 2, 0, 0, 9; the argument is not used.
     */
    private void letItDownsingle(int t) {
        buf[temp++] = 2;
        buf[temp++] = 0;
        buf[temp++] = 0;
        buf[temp++] = 9;
    }

    /**
     * Writes a lamp record with status 1 at the given time through lampType.
     */
    private void letLampOff(int lamp, int time) {
        Log.e("newdance", "关灯");
        lampType(lamp, 1, time);
    }

    private void letLampOffSingle(int lamp) {
        lampType(lamp, 1, 9);
    }

    /**
     * Same record layouts as saveBuff, but actions take 0 as their fourth byte and lamps take
     * status 4 and time 0 from locals. Action types 0 to 4 map to second bytes 1, 2, 6, 5, 4, and
     * lamp types 0 to 4 to 2, 3, 1, 0, 4; any other type writes nothing and leaves temp unchanged.
     */
    private void saveBuffSingle(int cmd_time, int type, boolean isWhat, int cmd_status) {
        if (isWhat) {
            int param = 0;
            switch (type) {
                case 0: {
                    Log.e("newdance", "前进： ");
                    buf[temp++] = 2;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 1;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 5;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) param;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                }
                break;
                case 1: {
                    Log.e("newdance", "后退： ");
                    buf[temp++] = 2;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 2;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 5;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) param;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                }
                break;
                case 2: {
                    buf[temp++] = 2;
                    buf[temp++] = 6;
                    buf[temp++] = 5;
                    buf[temp++] = (byte) param;
                }
                break;
                case 3: {
                    buf[temp++] = 2;
                    buf[temp++] = 5;
                    buf[temp++] = 5;
                    buf[temp++] = (byte) param;
                }
                break;
                case 4: {
                    buf[temp++] = 2;
                    buf[temp++] = 4;
                    buf[temp++] = (byte) (-74);
                    buf[temp++] = (byte) param;
                }
                break;
            }
        } else {
            int status = 4;
            int time = 0;
            switch (type) {
                case 0: {
                    buf[temp++] = 1;
                    buf[temp++] = 2;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) time;
                }
                break;
                case 1: {
                    buf[temp++] = 1;
                    buf[temp++] = 3;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) time;
                }
                break;
                case 2: {
                    buf[temp++] = 1;
                    buf[temp++] = 1;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) time;
                }
                break;
                case 3: {
                    buf[temp++] = 1;
                    buf[temp++] = 0;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) time;
                }
                break;
                case 4: {
                    buf[temp++] = 1;
                    buf[temp++] = 4;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) time;
                }
                break;
            }
        }
    }

    /**
     * Writes one start record at temp: first byte 2 for an action and 1 for a lamp, then the
     * mapped id, then a third byte, then cmd_time. Actions 0 to 3 take third byte 5 and action 4
     * takes -74; lamps take status 4 from the local i. Types outside 0 to 4 write nothing.
     */
    private void saveBuff(int cmd_time, int type, boolean isWhat, int cmd_status) {
        if (isWhat) {
            switch (type) {
                case 0: {
                    Log.e("newdance", "前进： ");
                    buf[temp++] = 2;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 1;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 5;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) cmd_time;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                }
                break;
                case 1: {
                    Log.e("newdance", "后退： ");
                    buf[temp++] = 2;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 2;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 5;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) cmd_time;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                }
                break;
                case 2: {
                    buf[temp++] = 2;
                    buf[temp++] = 6;
                    buf[temp++] = 5;
                    buf[temp++] = (byte) cmd_time;
                }
                break;
                case 3: {
                    buf[temp++] = 2;
                    buf[temp++] = 5;
                    buf[temp++] = 5;
                    buf[temp++] = (byte) cmd_time;
                }
                break;
                case 4: {
                    buf[temp++] = 2;
                    buf[temp++] = 4;
                    buf[temp++] = (byte) (-74);
                    buf[temp++] = (byte) cmd_time;
                }
                break;
            }
        } else {
            int i = 4;
            switch (type) {
                case 0: {
                    buf[temp++] = 1;
                    buf[temp++] = 2;
                    buf[temp++] = (byte) i;
                    buf[temp++] = (byte) cmd_time;
                }
                break;
                case 1: {
                    buf[temp++] = 1;
                    buf[temp++] = 3;
                    buf[temp++] = (byte) i;
                    buf[temp++] = (byte) cmd_time;
                }
                break;
                case 2: {
                    buf[temp++] = 1;
                    buf[temp++] = 1;
                    buf[temp++] = (byte) i;
                    buf[temp++] = (byte) cmd_time;
                }
                break;
                case 3: {
                    buf[temp++] = 1;
                    buf[temp++] = 0;
                    buf[temp++] = (byte) i;
                    buf[temp++] = (byte) cmd_time;
                }
                break;
                case 4: {
                    buf[temp++] = 1;
                    buf[temp++] = 4;
                    buf[temp++] = (byte) i;
                    buf[temp++] = (byte) cmd_time;
                }
                break;

            }
        }
    }

    /**
     * Lamp record with the caller's status and time, using the same lamp id mapping as saveBuff;
     * the float time is truncated by the byte cast.
     */
    private void lampType(int type, int cmd_status, float cmd_time) {
        switch (type) {
            case 0: {
                buf[temp++] = 1;
                buf[temp++] = 2;
                buf[temp++] = (byte) cmd_status;
                buf[temp++] = (byte) cmd_time;
            }
            break;
            case 1: {
                buf[temp++] = 1;
                buf[temp++] = 3;
                buf[temp++] = (byte) cmd_status;
                buf[temp++] = (byte) cmd_time;
            }
            break;
            case 2: {
                buf[temp++] = 1;
                buf[temp++] = 1;
                buf[temp++] = (byte) cmd_status;
                buf[temp++] = (byte) cmd_time;
            }
            break;
            case 3: {
                buf[temp++] = 1;
                buf[temp++] = 0;
                buf[temp++] = (byte) cmd_status;
                buf[temp++] = (byte) cmd_time;
            }
            break;
            case 4: {
                buf[temp++] = 1;
                buf[temp++] = 4;
                buf[temp++] = (byte) cmd_status;
                buf[temp++] = (byte) cmd_time;
            }
            break;
        }
    }

    /**
     * Opening the light chooser draws it, sets islightDraw and greys the song and action rows;
     * closing it removes the icons and clears those two covers.
     */
    private void refreshLightFragme(boolean isShow) {
        if (isShow) {
            selectlight_tv.setVisibility(View.VISIBLE);
            selectlight_tv.setText("拖动抖动图标到轨道内");
            selectlightlist_ib.setBackgroundResource(R.mipmap.spacedance_light_x);
            drawChooseLightFrame();
            islightDraw = true;
            // The action chooser is closed before the covers are set, because closing it hides
            // cover 1; setting the covers afterwards keeps the song row greyed.
            if (isactionDraw) {
                refreshActionFragme(false);
            }
            refreshGrayCover(1, true);
            refreshGrayCover(3, true);
        } else {
            selectlight_tv.setVisibility(View.VISIBLE);
            selectlight_tv.setText("选择灯光");
            selectlightlist_ib.setBackgroundResource(R.mipmap.spacedance_ight);
            removeLightViews();
            islightDraw = false;
            refreshGrayCover(1, false);
            refreshGrayCover(3, false);
        }
    }

    /**
     * Mirror of refreshLightFragme for actions, greying the song and light rows; only the opening
     * branch calls the other refresh method, and only with false, so the two never recurse into
     * each other.
     */
    private void refreshActionFragme(boolean isShow) {
        if (isShow) {
            selectaction_tv.setVisibility(View.VISIBLE);
            selectaction_tv.setText("拖动抖动图标到轨道内");
            selectactionlist_ib.setBackgroundResource(R.mipmap.spacedance_move_x);
            drawChooseActionFrame();
            isactionDraw = true;
            if (islightDraw) {
                refreshLightFragme(false);
            }
            refreshGrayCover(1, true);
            refreshGrayCover(2, true);
        } else {
            selectaction_tv.setVisibility(View.VISIBLE);
            selectaction_tv.setText("选择动作");
            selectactionlist_ib.setBackgroundResource(R.mipmap.spacedance_move);
            removeActionViews();
            isactionDraw = false;
            refreshGrayCover(1, false);
            refreshGrayCover(2, false);
        }
    }

    /**
     * Flag 1 is the song row, 2 the light row and 3 the action row; each grey layout and its row
     * text are toggled oppositely, and other flags do nothing.
     */
    private void refreshGrayCover(int flag, boolean isShow) {
        switch (flag) {
            case 1:
                if (isShow) {
                    songGray.setVisibility(View.VISIBLE);
                    selectsong_tv.setVisibility(View.INVISIBLE);
                } else {
                    songGray.setVisibility(View.INVISIBLE);
                    selectsong_tv.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (isShow) {
                    selectlight_tv.setVisibility(View.INVISIBLE);
                    lightGray.setVisibility(View.VISIBLE);
                } else {
                    selectlight_tv.setVisibility(View.VISIBLE);
                    lightGray.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                if (isShow) {
                    selectaction_tv.setVisibility(View.INVISIBLE);
                    actionGray.setVisibility(View.VISIBLE);
                } else {
                    selectaction_tv.setVisibility(View.VISIBLE);
                    actionGray.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    private void initData() {
        // Each list is filled only when empty, so repeated calls from initView do not duplicate
        // entries.
        if (lightImageIDs == null || lightImageIDs.size() == 0) {
            lightImageIDs = new ArrayList<Integer>();
            lightImageIDs.add(R.mipmap.spacedance_choose_left);
            lightImageIDs.add(R.mipmap.spacedance_light_l);
            lightImageIDs.add(R.mipmap.spacedance_light_r);
            lightImageIDs.add(R.mipmap.spacedance_light_heart);
            lightImageIDs.add(R.mipmap.spacedance_light_bottom);
            lightImageIDs.add(R.mipmap.spacedance_light_b);
            lightImageIDs.add(R.mipmap.spacedance_choose_right);
        }
        if (lightfilledImageIDs == null || lightfilledImageIDs.size() == 0) {
            lightfilledImageIDs = new ArrayList<Integer>();
            lightfilledImageIDs.add(R.mipmap.spacedance_light_l_filled);
            lightfilledImageIDs.add(R.mipmap.spacedance_light_r_filled);
            lightfilledImageIDs.add(R.mipmap.spacedance_light_heart_filled);
            lightfilledImageIDs.add(R.mipmap.spacedance_light_bottom_filled);
            lightfilledImageIDs.add(R.mipmap.spacedance_light_b_filled);
        }
        if (actionImageIDs == null || actionImageIDs.size() == 0) {
            actionImageIDs = new ArrayList<Integer>();
            actionImageIDs.add(R.mipmap.spacedance_choose_left);
            actionImageIDs.add(R.mipmap.spacedance_move_up);
            actionImageIDs.add(R.mipmap.spacedance_move_down);
            actionImageIDs.add(R.mipmap.spacedance_move_left);
            actionImageIDs.add(R.mipmap.spacedance_move_right);
            actionImageIDs.add(R.mipmap.spacedance_move_restart);
            actionImageIDs.add(R.mipmap.spacedance_choose_right);
        }
        if (actionfilledImageIDs == null || actionfilledImageIDs.size() == 0) {
            actionfilledImageIDs = new ArrayList<Integer>();
            actionfilledImageIDs.add(R.mipmap.spacedance_move_up_filled);
            actionfilledImageIDs.add(R.mipmap.spacedance_move_down_filled);
            actionfilledImageIDs.add(R.mipmap.spacedance_move_left_filled);
            actionfilledImageIDs.add(R.mipmap.spacedance_move_right_filled);
            actionfilledImageIDs.add(R.mipmap.spacedance_move_restart_filled);
        }

        // screenwidth feeds the icon spacing in both chooser layouts.
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenwidth = metric.widthPixels;
        bigAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_big2);
        // The pop animation on a drag copy is shortened to 100 ms.
        bigAnimation.setDuration(100);
    }

    private int getRandom(int range) {
        Random random = new Random();
        int randNum = random.nextInt(range);
        return randNum;
    }

    private void removeLightViews() {
        // Icons number seven and labels five, so the i < 5 check keeps the label index in range
        // while every icon is removed; clearing the animation stops the shake.
        if (lightimageViews != null) {
            for (int i = 0; i < lightimageViews.size(); i++) {
                lightimageViews.get(i).clearAnimation();
                chooseLightFrame.removeView(lightimageViews.get(i));
                if (lightTextViews != null) {
                    if (i < 5) {
                        chooseLightFrame.removeView(lightTextViews.get(i));
                    }
                }
            }
        }
    }

    private void removeActionViews() {
        if (actionimageViews != null) {
            for (int i = 0; i < actionimageViews.size(); i++) {
                actionimageViews.get(i).clearAnimation();
                chooseActionFrame.removeView(actionimageViews.get(i));
                if (actiontextViews != null) {
                    if (i < 5) {
                        chooseActionFrame.removeView(actiontextViews.get(i));
                    }
                }
            }
        }
    }

    private void drawChooseLightFrame() {
        // Clears the frame and rebuilds both lists, so reopening the chooser never stacks old
        // views on new ones.
        chooseLightFrame.removeAllViews();
        lightTextViews = new ArrayList<>();
        lightimageViews = new ArrayList<>();
        for (int i = 0; i < lightImageIDs.size(); i++) {
            addLightView(i);
        }
        lightpoints = new Point[lightImageIDs.size()];
        // Positions come from the laid-out row, so this needs the layout pass to have run; before
        // it, getBottom and getLeft return 0.
        int starY = lightslayout.getBottom();
        int starX = lightslayout.getLeft() + selectlightlist_ib.getWidth() / 2;

        lightpoints[0] = new Point(starX, starY);// letf
        starX = starX + picWidth / 2;
        starY = starY + leftheight / 2 - picheight / 2;
        lightpoints[1] = new Point(starX, starY);// left hand
        // Spacing for the icons 1 to 5. Example: left 0, button width 80, picWidth 120, letfWidth
        // 40 and screen 1080 give starX 100, widthspace (1080 - 200 - 40 - 480) / 4 = 90, and
        // icons at x 100, 310, 520, 730, 940 with the right cap at 1000.
        int widthspace = (screenwidth - starX * 2 - letfWidth - light_iv[0].getWidth() * 4) / 4;
        starX = starX + picWidth + widthspace;
        lightpoints[2] = new Point(starX, starY);// right hand
        starX = starX + picWidth + widthspace;
        lightpoints[3] = new Point(starX, starY);// heart
        starX = starX + picWidth + widthspace;
        lightpoints[4] = new Point(starX, starY);// float
        starX = starX + picWidth + widthspace;
        lightpoints[5] = new Point(starX, starY);// bogo
        starX = starX + picWidth / 2;
        starY = starY - leftheight / 2 + picheight / 2;
        lightpoints[6] = new Point(starX, starY);// right
        // Labels sit 3 dp below each icon; labels of more than two characters start at the icon's
        // x, shorter ones are shifted 5 dp right.
        for (int i = 0; i < lightImageIDs.size(); i++) {
            setViewLocation(lightimageViews.get(i), lightpoints[i].x, lightpoints[i].y);
            if (i > 0 && i < 6) {
                if (lights[i - 1].length() > 2) {
                    setViewLocation(lightTextViews.get(i - 1), lightpoints[i].x, lightpoints[i].y + picheight + Utils.dip2px(getActivity(), 3));
                } else {
                    setViewLocation(lightTextViews.get(i - 1), lightpoints[i].x + Utils.dip2px(getActivity(), 5), lightpoints[i].y + picheight + Utils.dip2px(getActivity(), 3));
                }

            }
        }
    }

    private void drawChooseActionFrame() {
        // Same layout as drawChooseLightFrame except that the spacing uses picWidth for the icon
        // width rather than a measured slot width.
        chooseActionFrame.removeAllViews();
        actiontextViews = new ArrayList<>();
        actionimageViews = new ArrayList<>();
        for (int i = 0; i < actionImageIDs.size(); i++) {
            addActionView(i);
        }
        actionpoints = new Point[actionImageIDs.size()];
        int starY = actionslayout.getBottom();
        int starX = actionslayout.getLeft() + selectactionlist_ib.getWidth() / 2;

        actionpoints[0] = new Point(starX, starY);// left
        starX = starX + picWidth / 2;
        starY = starY + leftheight / 2 - picheight / 2;
        actionpoints[1] = new Point(starX, starY);// forward
        int widthspace = (screenwidth - starX * 2 - letfWidth - picWidth * 4) / 4;
        starX = starX + picWidth + widthspace;
        actionpoints[2] = new Point(starX, starY);// back
        starX = starX + picWidth + widthspace;
        actionpoints[3] = new Point(starX, starY);// turn left
        starX = starX + picWidth + widthspace;
        actionpoints[4] = new Point(starX, starY);// turn right
        starX = starX + picWidth + widthspace;
        actionpoints[5] = new Point(starX, starY);// spin
        starX = starX + picWidth / 2;
        starY = starY - leftheight / 2 + picheight / 2;
        actionpoints[6] = new Point(starX, starY);// right
        for (int i = 0; i < actionImageIDs.size(); i++) {
            setViewLocation(actionimageViews.get(i), actionpoints[i].x, actionpoints[i].y);
            if (i > 0 && i < 6) {
                if (actions[i - 1].length() > 2) {
                    setViewLocation(actiontextViews.get(i - 1), actionpoints[i].x, actionpoints[i].y + picheight + Utils.dip2px(getActivity(), 3));
                } else {
                    setViewLocation(actiontextViews.get(i - 1), actionpoints[i].x + Utils.dip2px(getActivity(), 5), actionpoints[i].y + picheight + Utils.dip2px(getActivity(), 3));
                }

            }
        }
    }

    /**
     * Creates the overlay that follows the finger while the chooser icon stays in place; the tag
     * carries the icon index to the drop code.
     */
    private void getLightCopyView(int i) {
        copyView = null;
        copyView = new ImageView(getActivity());
        // The view is added before its params are read, so it holds the frame's default
        // FrameLayout params that can be cast and given margins.
        chooseLightFrame.addView(copyView);
        copyView.setImageResource(lightImageIDs.get(i));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) copyView.getLayoutParams();
        params.leftMargin = lightselectPoint.x;
        params.topMargin = lightselectPoint.y;
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        copyView.setClickable(true);
        copyView.setTag(i);
        copyView.setLayoutParams(params);

    }

    private void getActionCopyView(int i) {
        // Action counterpart of getLightCopyView, placed at actionselectPoint in the action
        // chooser.
        copyView = new ImageView(getActivity());
        chooseActionFrame.addView(copyView);
        copyView.setImageResource(actionImageIDs.get(i));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) copyView.getLayoutParams();
        params.leftMargin = actionselectPoint.x;
        params.topMargin = actionselectPoint.y;
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        copyView.setTag(i);
        copyView.setLayoutParams(params);
        copyView.setClickable(true);
    }

    private void addLightView(int i) {
        // Adding the view first gives it FrameLayout params, which the cast and setViewLocation
        // depend on; the defaults are then changed to wrap content.
        ImageView view = new ImageView(getActivity());
        chooseLightFrame.addView(view);
        view.setImageResource(lightImageIDs.get(i));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        view.setTag(i);
        // End caps at index 0 and 6 get no touch listener and no shake, so only icons 1 to 5 can
        // be dragged.
        if (i != 0 && i != 6) {
            view.setOnTouchListener(this);
            shakeAnimation(view);
        }
        lightimageViews.add(view);
        // Only icons 1 to 5 get a label, so label i - 1 belongs to icon i.
        if (i > 0 && i < 6) {
            TextView textView = new TextView(getActivity());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            chooseLightFrame.addView(textView);
            textView.setText(lights[i - 1]);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) textView.getLayoutParams();
            params2.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params2.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(params2);
            lightTextViews.add(textView);
        }
    }

    private void addActionView(int i) {
        // Action counterpart of addLightView, wiring icons 1 to 5 to actionTonchListener.
        ImageView view = new ImageView(getActivity());
        chooseActionFrame.addView(view);
        view.setImageResource(actionImageIDs.get(i));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        view.setTag(i);
        if (i != 0 && i != 6) {
            view.setOnTouchListener(actionTonchListener);
            shakeAnimation(view);
        }
        actionimageViews.add(view);
        if (i > 0 && i < 6) {
            TextView textView = new TextView(getActivity());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            chooseActionFrame.addView(textView);
            textView.setText(actions[i - 1]);
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) textView.getLayoutParams();
            params2.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            params2.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(params2);
            actiontextViews.add(textView);
        }
    }

    private void setViewLocation(View view, int x, int y) {
        // Positions a child through its margins, so the view must already be in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
    }

    private int[] getLocation(View v) {
        int[] location = new int[2];
        // Screen coordinates include the status bar, matching the raw event coordinates used on
        // drop.
        v.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
        return location;
    }

    private void getLightsLocation() {
        // Each slot's target point is its on-screen top-left offset by picWidth and picheight.
        lightchooselocations = new Point[lightcount];
        for (int i = 0; i < lightcount; i++) {
            lightchooselocations[i] = new Point(getLocation(light_iv[i])[0] + picWidth, getLocation(light_iv[i])[1] + picheight);
        }
    }

    private void getActionsLocation() {
        actionchooselocations = new Point[lightcount];
        for (int i = 0; i < lightcount; i++) {
            actionchooselocations[i] = new Point(getLocation(action_iv[i])[0] + picWidth, getLocation(action_iv[i])[1] + picheight);
        }
    }

    /**
     * Drags action icons onto action slots, the same way onTouch handles light icons.
     */
    private View.OnTouchListener actionTonchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // startX and startY stay 0, so both branches below give v.getX() plus the touch x;
            // example, an icon at 100, 200 with touch at 30, -50 gives 130, 150.
            int startX = 0, startY = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int downX = (int) event.getX();
                    int downY = (int) event.getY();
                    // Records the icon's position, creates the drag copy and pops it with
                    // bigAnimation.
                    actionselectPoint = new Point((int) v.getX(), (int) v.getY());
                    getActionCopyView((Integer) v.getTag());
                    copyView.startAnimation(bigAnimation);
                    // Broadcasts the preview command at once and resets buf and temp, so a later
                    // decideCmd starts from an empty cursor.
                    decideSingleCmd((Integer) v.getTag() - 1, false);
                    sendBrocastBuffToApp(37, buf);
                    buf = null;
                    temp = 0;

                    break;
                case MotionEvent.ACTION_MOVE:
                    int endX = (int) event.getX();
                    int endY = (int) event.getY();

                    int ox = 0, oy = 0;

                    if (endX - startX <= 0) {
                        ox = (int) v.getX() - (startX - endX);
                    } else {
                        ox = (int) v.getX() + (endX - startX);
                    }
                    if (endY - startY <= 0) {
                        oy = (int) v.getY() - (startY - endY);
                    } else {
                        oy = (int) v.getY() + (endY - startY);
                    }

                    // Keeps the copy left of and above the finger by half an icon width and one
                    // icon height plus 10 dp.
                    moveViewWithFinger(copyView, ox - picWidth / 2, oy - picheight - Utils.dip2px(getActivity(), 10));
                    break;
                case MotionEvent.ACTION_UP:
                    // The drop box is the copy's size placed at the raw finger x and half a copy
                    // height above the raw y, both in screen coordinates.
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY() - copyView.getHeight() / 2;//抬起的时候获取的是手指离屏幕最顶端的距离，包括状态栏。而ImageView是从label底下开始计算的
                    int x1 = x + copyView.getWidth();
                    int y1 = y + copyView.getHeight();
                    getActionsLocation();
                    // There is no break, so every slot whose target point lies inside the drop box
                    // is filled with the dragged icon.
                    for (int i = 0; i < lightcount; i++) {
                        if (x1 >= actionchooselocations[i].x && x <= actionchooselocations[i].x) {
                            if (y1 >= actionchooselocations[i].y && y <= actionchooselocations[i].y) {
                                action_iv[i].setImageResource(actionfilledImageIDs.get((Integer) copyView.getTag() - 1));
                                // Stored as tag minus one; onResume later saves it to preferences.
                                application.actionResults[i] = (int) copyView.getTag() - 1;
                                Utils.playSound(getActivity(), R.raw.sound_jinshi);
                            }
                        }
                    }
                    // The copy is removed on every release, whether or not it landed on a slot.
                    chooseActionFrame.removeView(copyView);
                    break;
            }
            // Returning true consumes the gesture so MOVE and UP keep arriving for this view.
            return true;
        }
    };

    /**
     * Handed to the host activity in onAttach. Message 0 drives state polling, 1 clears all three
     * grey covers, and 2 and 3 open the light and action choosers and hide the play area.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first reloads the dance list and refreshes the song name, so a
            // selection made elsewhere appears on the next message.
            mShownItemList = application.getDanceList();
            if (mShownItemList != null && mShownItemList.size() > 0) {
                if (MyApplication.selectdancesong != -1) {
                    songname_tv.setText(Utils.getFileNameNoEx(mShownItemList.get(MyApplication.selectdancesong).name));
                }
            }
            switch (msg.what) {
                case 0: {
                    if (isGetState) {
                        getShowmeState();
                    }
                }
                break;
                case 1:
                    refreshGrayCover(1, false);
                    refreshGrayCover(2, false);
                    refreshGrayCover(3, false);
                    break;
                case 2:
                    refreshLightFragme(true);
                    play_layout.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    refreshActionFragme(true);
                    play_layout.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * 手指拖动的方式移动view
     **/
    private void moveViewWithFinger(View view, float rawX, float rawY) {
        // Callers pass positions built from v.getX and v.getY, which are relative to the chooser
        // frame, matching the margins set here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = (int) rawX;
        params.topMargin = (int) rawY;
        view.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Same drag flow as actionTonchListener, but it fills light slots and sends the light
        // preview; startX and startY stay 0 here too.
        int startX = 0, startY = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int downX = (int) event.getX();
                int downY = (int) event.getY();
                lightselectPoint = new Point((int) v.getX(), (int) v.getY());
                getLightCopyView((Integer) v.getTag());
                copyView.startAnimation(bigAnimation);
                // The icon's tag minus one is the lamp type, and true selects the light branch of
                // decideSingleCmd.
                decideSingleCmd((Integer) v.getTag() - 1, true);
                sendBrocastBuffToApp(37, buf);
                buf = null;
                temp = 0;

                break;
            case MotionEvent.ACTION_MOVE:
                int endX = (int) event.getX();
                int endY = (int) event.getY();

                int ox = 0, oy = 0;

                if (endX - startX <= 0) {
                    ox = (int) v.getX() - (startX - endX);
                } else {
                    ox = (int) v.getX() + (endX - startX);
                }
                if (endY - startY <= 0) {
                    oy = (int) v.getY() - (startY - endY);
                } else {
                    oy = (int) v.getY() + (endY - startY);
                }

                moveViewWithFinger(copyView, ox - picWidth / 2, oy - picheight - Utils.dip2px(getActivity(), 10));
                break;
            case MotionEvent.ACTION_UP:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY() - copyView.getHeight() / 2;//抬起的时候获取的是手指离屏幕最顶端的距离，包括状态栏。而ImageView是从label底下开始计算的
                int x1 = x + copyView.getWidth();
                int y1 = y + copyView.getHeight();
                getLightsLocation();
                // Drop test against the light slots' target points, filling each slot whose point
                // lies inside the box.
                for (int i = 0; i < lightcount; i++) {
                    if (x1 >= lightchooselocations[i].x && x <= lightchooselocations[i].x) {
                        if (y1 >= lightchooselocations[i].y && y <= lightchooselocations[i].y) {
                            light_iv[i].setImageResource(lightfilledImageIDs.get((Integer) copyView.getTag() - 1));
                            application.lightResults[i] = (int) copyView.getTag() - 1;
                            Utils.playSound(getActivity(), R.raw.sound_jinshi);
                        }
                    }
                }
                chooseLightFrame.removeView(copyView);
                break;
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The handler is registered at attach time so messages from the host can reach it; the
        // host must be a DanceFragmentActivity.
        fatherActivity = (DanceFragmentActivity) activity;
        fatherActivity.setDanceFragmentHandler(mHandler);
    }

    /**
     * isGetState keeps polling alive; isFirstGet skips reading the stored state on the first tick
     * after start.
     */
    private boolean isGetState = false;
    private boolean isFirstGet = true;

    /**
     * Each tick broadcasts msg 60; state is read only after getActivity returns non-null, so a
     * detached fragment stops rescheduling.
     */
    private void getShowmeState() {
        if (getActivity() != null) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.putExtra("msg", 60);
            getActivity().sendBroadcast(intent);
            // On the first tick the state is not read; the next tick follows 1000 ms later.
            if (isFirstGet){
                isFirstGet = false;
                mHandler.sendEmptyMessageDelayed(0,1000);
            } else {
                // Stored state 0, also the default, reschedules another tick; 1 ends polling and
                // dismisses the popup. Any other value schedules nothing and leaves the popup
                // showing.
                int state = (int) SPUtils.get(getActivity(), "showme_state", 0);
                if (state == 0) {
                    mHandler.sendEmptyMessageDelayed(0,1000);
                } else if (state == 1){
                    isGetState = false;
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        play_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
