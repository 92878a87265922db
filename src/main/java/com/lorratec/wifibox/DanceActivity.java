/*
 * Lets the user edit ten light slots and ten movement slots, each starting with a random label,
 * and sends them as a timed command frame for the current track. A tap on a slot flips isPop,
 * flags that one slot in isClick or isAction, and opens a bottom picker; setText then writes the
 * picked button's label into the flagged slot. getMusic picks a random current track from the
 * application's media list or, when that list is empty, from the local MUSIC table, and
 * onActivityResult can replace it. The start button calls decideCmd, which packs the track's
 * sclust and the twenty labels, in slot order, into the 176-byte buf through the shared cursor
 * temp and broadcasts it as msg 37. The stop button broadcasts a 12-byte frame holding only the
 * end marker.
 */
package com.lorratec.wifibox;

import DeviceFile.DeviceFile_2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.db.AbDBDao;
import com.ab.db.AbDBHelper;
import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.utils.CmdList;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.util.EncodingUtils;

/**
 * 太空舞
 */

public class DanceActivity extends Activity implements View.OnClickListener, CmdList,Iconst {
    private ImageView id_iv_back, id_iv_star, id_iv_stop;
    private Button id_bt_1, id_bt_2, id_bt_3, id_bt_4, id_bt_5, id_bt_6, id_bt_7;//popwindow
    private TextView id_tv_left, id_tv_center;
    private LinearLayout id_ll_music, id_ll0, id_ll1, id_ll2, id_ll3,
            id_ll4, id_ll5, id_ll6, id_ll7, id_ll8, id_ll9, id_ll_cancel,
            id_ll_0, id_ll_1, id_ll_2, id_ll_3, id_ll_4, id_ll_5, id_ll_6,
            id_ll_7, id_ll_8, id_ll_9;
    private TextView id_tv_music_name;
    /**
     * Resource ids of the ten light label views (textview1) and the ten movement label views
     * (textview2); init resolves them into view and views in the same index order.
     */
    private int textview1[] = new int[10];
    private int textview2[] = new int[10];
    /**
     * Selection flags per slot index: isClick[i] marks light slot i and isAction[i] marks movement
     * slot i as the target of the next picker button. After any slot tap at most one of all twenty
     * flags is true, because resetFlag clears them all before one is set.
     */
    private boolean isClick[] = new boolean[10];
    private boolean isAction[] = new boolean[10];
    /**
     * isPop[i] is true when the next tap on slot i should open the picker. One entry is shared by
     * light slot i and movement slot i, so a tap on either toggles the same value.
     */
    private boolean isPop[] = new boolean[10];
    /**
     * Label views of the light slots (view) and movement slots (views); their text is the data
     * decideCmd encodes, and empty text marks a blank slot.
     */
    private List<TextView> view = new ArrayList<TextView>();
    private List<TextView> views = new ArrayList<>();
    /**
     * Background containers that match view and views by index; judgeText, judgeAction and setText
     * repaint them.
     */
    private List<LinearLayout> layout = new ArrayList<>();
    private List<LinearLayout> layouts = new ArrayList<>();
    /**
     * Holds whichever popup was created last, either the bottom picker or the full-screen playback
     * panel; every dismiss call acts on that one.
     */
    private PopupWindow mPopupWindow;
    private boolean flag = true;
    /**
     * Labels used for the random starting texts. Every entry of both arrays matches a literal
     * tested in lampType or saveBuff, so a random label always produces a command record.
     */
    private String[] lights = {"左臂", "右臂", "脚灯", "LOGO", "心灯"};
    private String[] action = {"停止", "前进", "后退", "左转", "右转", "左前", "右前"};
    private Animation animation;
    private AbDBHelper openHelper;// 数据库
    private AbDBDao abDBDao;
    /**
     * Write cursor into buf. decideCmd expects it to be 0 on entry, and the star handler resets it
     * after sending.
     */
    int temp = 0;
    /**
     * Command frame that decideCmd builds; it is set back to null once it has been broadcast.
     */
    private byte[] buf;
    /**
     * Raw media list from MyApplication and the list currently shown. queryRootLs and queryDirLs
     * clear and refill the mShownItemList object in place rather than creating a new one.
     */
    List<DeviceFile_2> microMediaFiles = new ArrayList<>();
    List<DeviceFile_2> mShownItemList = new ArrayList<>();//音乐集合
    /**
     * Sclust of the directory entered by enterDir; it stays -1 until a directory is entered.
     */
    private long lastSclust = -1;
    /**
     * Must be non-null for the start button to build a frame; decideCmd writes this entry's sclust
     * into bytes 8 to 11.
     */
    private DeviceFile_2 itemInfo;//当前播放音乐项
    private MyApplication application;
    /**
     * Set to false when the track list comes from the local table instead of the application's
     * media list.
     */
    private boolean isDb = true;

    /**
     * The MUSIC table is created before init and getMusic run, so getListFiles can query it when
     * the application's media list is empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dance);
        application = (MyApplication) getApplication();
        openHelper = new AbDBHelper(this);
        abDBDao = new AbDBDao();
        createTable("MUSIC");// 创建数据表
        init();
        getMusic();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Binds the header, the music row and the twenty slots, gives each slot a random label, and
     * registers this activity as click listener for all of them, so every tap goes through
     * onClick.
     */
    private void init() {
        id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
        id_tv_left = (TextView) findViewById(R.id.id_tv_left);
        id_tv_center = (TextView) findViewById(R.id.id_tv_center);

        id_tv_center.setText(R.string.text_head_space);
        id_tv_left.setText(R.string.head_center_bogo);
        id_tv_left.setVisibility(View.VISIBLE);
        id_iv_back.setVisibility(View.VISIBLE);
        id_tv_left.setOnClickListener(this);
        id_iv_back.setOnClickListener(this);

        id_ll_music = (LinearLayout) findViewById(R.id.id_ll_music);
        id_tv_music_name = (TextView) findViewById(R.id.id_tv_music_name);
        id_iv_star = (ImageView) findViewById(R.id.id_iv_star);
        id_iv_star.setOnClickListener(this);

        id_ll_music.setOnClickListener(this);

        id_ll0 = (LinearLayout) findViewById(R.id.id_ll0);
        id_ll1 = (LinearLayout) findViewById(R.id.id_ll1);
        id_ll2 = (LinearLayout) findViewById(R.id.id_ll2);
        id_ll3 = (LinearLayout) findViewById(R.id.id_ll3);
        id_ll4 = (LinearLayout) findViewById(R.id.id_ll4);
        id_ll5 = (LinearLayout) findViewById(R.id.id_ll5);
        id_ll6 = (LinearLayout) findViewById(R.id.id_ll6);
        id_ll7 = (LinearLayout) findViewById(R.id.id_ll7);
        id_ll8 = (LinearLayout) findViewById(R.id.id_ll8);
        id_ll9 = (LinearLayout) findViewById(R.id.id_ll9);
        layout.add(id_ll0);
        layout.add(id_ll1);
        layout.add(id_ll2);
        layout.add(id_ll3);
        layout.add(id_ll4);
        layout.add(id_ll5);
        layout.add(id_ll6);
        layout.add(id_ll7);
        layout.add(id_ll8);
        layout.add(id_ll9);

        id_ll_0 = (LinearLayout) findViewById(R.id.id_ll_0);
        id_ll_1 = (LinearLayout) findViewById(R.id.id_ll_1);
        id_ll_2 = (LinearLayout) findViewById(R.id.id_ll_2);
        id_ll_3 = (LinearLayout) findViewById(R.id.id_ll_3);
        id_ll_4 = (LinearLayout) findViewById(R.id.id_ll_4);
        id_ll_5 = (LinearLayout) findViewById(R.id.id_ll_5);
        id_ll_6 = (LinearLayout) findViewById(R.id.id_ll_6);
        id_ll_7 = (LinearLayout) findViewById(R.id.id_ll_7);
        id_ll_8 = (LinearLayout) findViewById(R.id.id_ll_8);
        id_ll_9 = (LinearLayout) findViewById(R.id.id_ll_9);
        layouts.add(id_ll_0);
        layouts.add(id_ll_1);
        layouts.add(id_ll_2);
        layouts.add(id_ll_3);
        layouts.add(id_ll_4);
        layouts.add(id_ll_5);
        layouts.add(id_ll_6);
        layouts.add(id_ll_7);
        layouts.add(id_ll_8);
        layouts.add(id_ll_9);

        textview1[0] = R.id.id_tv0;
        textview1[1] = R.id.id_tv1;
        textview1[2] = R.id.id_tv2;
        textview1[3] = R.id.id_tv3;
        textview1[4] = R.id.id_tv4;
        textview1[5] = R.id.id_tv5;
        textview1[6] = R.id.id_tv6;
        textview1[7] = R.id.id_tv7;
        textview1[8] = R.id.id_tv8;
        textview1[9] = R.id.id_tv9;
        textview2[0] = R.id.id_tv_0;
        textview2[1] = R.id.id_tv_1;
        textview2[2] = R.id.id_tv_2;
        textview2[3] = R.id.id_tv_3;
        textview2[4] = R.id.id_tv_4;
        textview2[5] = R.id.id_tv_5;
        textview2[6] = R.id.id_tv_6;
        textview2[7] = R.id.id_tv_7;
        textview2[8] = R.id.id_tv_8;
        textview2[9] = R.id.id_tv_9;
        // Index i ties textview1[i], view, layout and all three flag arrays together. The loop
        // also gives every slot its starting state: unselected and ready to open the picker.
        for (int i = 0; i < 10; i++) {
            view.add((TextView) findViewById(textview1[i]));
            views.add((TextView) findViewById(textview2[i]));
            isClick[i] = false;
            isAction[i] = false;
            isPop[i] = true;
            // getRandom(5) returns 0 to 4 and getRandom(7) returns 0 to 6, so each result is a
            // valid index into lights and action.
            int r = getRandom(5);
            view.get(i).setText(lights[r]);
            int rr = getRandom(7);
            views.get(i).setText(action[rr]);
        }

        // Both slot groups report to onClick, which tells them apart by view id.
        id_ll0.setOnClickListener(this);
        id_ll1.setOnClickListener(this);
        id_ll2.setOnClickListener(this);
        id_ll3.setOnClickListener(this);
        id_ll4.setOnClickListener(this);
        id_ll5.setOnClickListener(this);
        id_ll6.setOnClickListener(this);
        id_ll7.setOnClickListener(this);
        id_ll8.setOnClickListener(this);
        id_ll9.setOnClickListener(this);

        id_ll_0.setOnClickListener(this);
        id_ll_1.setOnClickListener(this);
        id_ll_2.setOnClickListener(this);
        id_ll_3.setOnClickListener(this);
        id_ll_4.setOnClickListener(this);
        id_ll_5.setOnClickListener(this);
        id_ll_6.setOnClickListener(this);
        id_ll_7.setOnClickListener(this);
        id_ll_8.setOnClickListener(this);
        id_ll_9.setOnClickListener(this);

        // A single fade animation, reused by setText each time a slot receives a new label.
        animation = AnimationUtils.loadAnimation(DanceActivity.this,
                R.anim.anim_alpha2);
    }

    /**
     * Dispatches every tap by view id. Ids that occur both in the activity layout and in the
     * popups (back and left title) reach the same case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The result comes back through onActivityResult, which checks the result code 1
            // rather than the request code.
            case R.id.id_ll_music:
                Intent intent = new Intent(this, EntryActivity.class);
                startActivityForResult(intent, 1);
                break;

            // The first tap on light slot 0, while isPop[0] is true, selects it and opens the
            // light picker. A second tap restores the plain full background and re-arms isPop[0]
            // without clearing isClick[0], so picker buttons keep targeting it until another slot
            // is tapped. Slots 1 to 9 repeat this pattern.
            case R.id.id_ll0:
                if (isPop[0]) {
                    isPop[0] = false;
                    // resetFlag runs before the new flag is set, so the previously selected slot
                    // gets its isPop re-armed and only this slot stays targeted.
                    resetFlag();
                    isClick[0] = true;
                    changeLights(R.id.id_ll0);
                } else {
                    id_ll0.setBackgroundResource(R.mipmap.spacedance_pic_full);//默认背景
                    isPop[0] = true;
                }

                break;
            case R.id.id_ll1:
                if (isPop[1]) {
                    isPop[1] = false;
                    resetFlag();
                    isClick[1] = true;
                    changeLights(R.id.id_ll1);
                } else {
                    id_ll1.setBackgroundResource(R.mipmap.spacedance_pic_full);//默认背景
                    isPop[1] = true;
                }
                break;
            case R.id.id_ll2:
                if (isPop[2]) {
                    isPop[2] = false;
                    resetFlag();
                    isClick[2] = true;
                    changeLights(R.id.id_ll2);
                } else {
                    id_ll2.setBackgroundResource(R.mipmap.spacedance_pic_full);//默认背景
                    isPop[2] = true;
                }
                break;
            case R.id.id_ll3:
                if (isPop[3]) {
                    isPop[3] = false;
                    resetFlag();
                    isClick[3] = true;
                    changeLights(R.id.id_ll3);
                } else {
                    id_ll3.setBackgroundResource(R.mipmap.spacedance_pic_full);//默认背景
                    isPop[3] = true;
                }
                break;
            case R.id.id_ll4:
                if (isPop[4]) {
                    isPop[4] = false;
                    resetFlag();
                    isClick[4] = true;
                    changeLights(R.id.id_ll4);
                } else {
                    id_ll4.setBackgroundResource(R.mipmap.spacedance_pic_full);//默认背景
                    isPop[4] = true;
                }
                break;
            case R.id.id_ll5:
                if (isPop[5]) {
                    isPop[5] = false;
                    resetFlag();
                    isClick[5] = true;
                    changeLights(R.id.id_ll5);
                } else {
                    id_ll5.setBackgroundResource(R.mipmap.spacedance_pic_full);//默认背景
                    isPop[5] = true;
                }
                break;
            case R.id.id_ll6:
                if (isPop[6]) {
                    isPop[6] = false;
                    resetFlag();
                    isClick[6] = true;
                    changeLights(R.id.id_ll6);
                } else {
                    id_ll6.setBackgroundResource(R.mipmap.spacedance_pic_full);//默认背景
                    isPop[6] = true;
                }
                break;
            case R.id.id_ll7:
                if (isPop[7]) {
                    isPop[7] = false;
                    resetFlag();
                    isClick[7] = true;
                    changeLights(R.id.id_ll7);
                } else {
                    id_ll7.setBackgroundResource(R.mipmap.spacedance_pic_full);
                    isPop[7] = true;
                }
                break;
            case R.id.id_ll8:
                if (isPop[8]) {
                    isPop[8] = false;
                    resetFlag();
                    isClick[8] = true;
                    changeLights(R.id.id_ll8);
                } else {
                    id_ll8.setBackgroundResource(R.mipmap.spacedance_pic_full);//默认背景
                    isPop[8] = true;
                }
                break;
            case R.id.id_ll9:
                if (isPop[9]) {
                    isPop[9] = false;
                    resetFlag();
                    isClick[9] = true;
                    changeLights(R.id.id_ll9);
                } else {
                    id_ll9.setBackgroundResource(R.mipmap.spacedance_pic_full);//默认背景
                    isPop[9] = true;
                }
                break;

            // Movement slots mirror the light slots but set isAction and open the movement picker.
            // They read and write the same isPop entry as the light slot with the same index.
            case R.id.id_ll_0:
                if (isPop[0]) {
                    isPop[0] = false;
                    resetFlag();
                    isAction[0] = true;
                    changeActions(R.id.id_ll_0);
                } else {
                    id_ll_0.setBackgroundResource(R.mipmap.spacedance_pic_full);
                    isPop[0] = true;
                }

                break;
            case R.id.id_ll_1:
                if (isPop[1]) {
                    isPop[1] = false;
                    resetFlag();
                    isAction[1] = true;
                    changeActions(R.id.id_ll_1);
                } else {
                    id_ll_1.setBackgroundResource(R.mipmap.spacedance_pic_full);
                    isPop[1] = true;
                }

                break;
            case R.id.id_ll_2:
                if (isPop[2]) {
                    isPop[2] = false;
                    resetFlag();
                    isAction[2] = true;
                    changeActions(R.id.id_ll_2);
                } else {
                    id_ll_2.setBackgroundResource(R.mipmap.spacedance_pic_full);
                    isPop[2] = true;
                }

                break;
            case R.id.id_ll_3:
                if (isPop[3]) {
                    isPop[3] = false;
                    resetFlag();
                    isAction[3] = true;
                    changeActions(R.id.id_ll_3);
                } else {
                    id_ll_3.setBackgroundResource(R.mipmap.spacedance_pic_full);
                    isPop[3] = true;
                }

                break;
            case R.id.id_ll_4:
                if (isPop[4]) {
                    isPop[4] = false;
                    resetFlag();
                    isAction[4] = true;
                    changeActions(R.id.id_ll_4);
                } else {
                    id_ll_4.setBackgroundResource(R.mipmap.spacedance_pic_full);
                    isPop[4] = true;
                }

                break;
            case R.id.id_ll_5:
                if (isPop[5]) {
                    isPop[5] = false;
                    resetFlag();
                    isAction[5] = true;
                    changeActions(R.id.id_ll_5);
                } else {
                    id_ll_5.setBackgroundResource(R.mipmap.spacedance_pic_full);
                    isPop[5] = true;
                }

                break;
            case R.id.id_ll_6:
                if (isPop[6]) {
                    isPop[6] = false;
                    resetFlag();
                    isAction[6] = true;
                    changeActions(R.id.id_ll_6);
                } else {
                    id_ll_6.setBackgroundResource(R.mipmap.spacedance_pic_full);
                    isPop[6] = true;
                }

                break;
            case R.id.id_ll_7:
                if (isPop[7]) {
                    isPop[7] = false;
                    resetFlag();
                    isAction[7] = true;
                    changeActions(R.id.id_ll_7);
                } else {
                    id_ll_7.setBackgroundResource(R.mipmap.spacedance_pic_full);
                    isPop[7] = true;
                }

                break;
            case R.id.id_ll_8:
                if (isPop[8]) {
                    isPop[8] = false;
                    resetFlag();
                    isAction[8] = true;
                    changeActions(R.id.id_ll_8);
                } else {
                    id_ll_8.setBackgroundResource(R.mipmap.spacedance_pic_full);
                    isPop[8] = true;
                }

                break;
            case R.id.id_ll_9:
                if (isPop[9]) {
                    isPop[9] = false;
                    resetFlag();
                    isAction[9] = true;
                    changeActions(R.id.id_ll_9);
                } else {
                    id_ll_9.setBackgroundResource(R.mipmap.spacedance_pic_full);
                    isPop[9] = true;
                }
                break;

            // Starting needs a current track. With itemInfo set, the full-screen panel opens,
            // decideCmd fills buf and the frame is broadcast as msg 37.
            case R.id.id_iv_star:
                if (itemInfo == null) {
                    Toast.makeText(this, "音乐文件不正确", Toast.LENGTH_SHORT).show();
                } else {
                    // The star stays hidden until the stop button on the panel makes it visible
                    // again.
                    id_iv_star.setVisibility(View.INVISIBLE);
                    initPop();
                    // decideCmd dereferences itemInfo, so the null check above must stay ahead of
                    // this call.
                    decideCmd();
                    //发送
                    sendBrocastBuffToApp(37, buf);
                    // temp must go back to 0 because decideCmd advances the header cursor from its
                    // current value. Without the reset, a second start would begin at about 172
                    // plus 12 and index past the end of the 176-byte buffer.
                    buf = null;
                    temp = 0;
                }
                break;
            // finish is called first; any popup still open is then dismissed in the same call.
            case R.id.id_iv_back:
            case R.id.id_tv_left:
                finish();
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

                break;

            case R.id.id_ll_cancel:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
            // Stop restores the start button, closes the panel and sends its own frame instead of
            // buf.
            case R.id.id_iv_stop:
                id_iv_star.setVisibility(View.VISIBLE);
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                // Twelve bytes: the first eight stay 0 and the last four are set to 127, the same
                // end marker that decideCmd places at the end of its frame.
                byte[] buffer = new byte[12];
                buffer[buffer.length - 4] = 127;
                buffer[buffer.length - 3] = 127;
                buffer[buffer.length - 2] = 127;
                buffer[buffer.length - 1] = 127;
                sendBrocastBuffToApp(37, buffer);
                break;
            // Every picker button goes to setText, which applies that button's own label to the
            // flagged slot.
            case R.id.id_bt_1:
                setText(id_bt_1);
                break;
            case R.id.id_bt_2:
                setText(id_bt_2);
                break;
            case R.id.id_bt_3:
                setText(id_bt_3);
                break;
            case R.id.id_bt_4:
                setText(id_bt_4);
                break;
            case R.id.id_bt_5:
                setText(id_bt_5);
                break;
            case R.id.id_bt_6:
                setText(id_bt_6);
                break;
            case R.id.id_bt_7:
                setText(id_bt_7);
                break;
            default:
                break;
        }
    }

    /**
     * Only a result code of 1 is handled. The chosen name is shown and matched against
     * mShownItemList by file name; the last match becomes itemInfo, and with no match the previous
     * itemInfo stays.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            String song = data.getStringExtra("music");
            id_tv_music_name.setText(song);
            //改变当前音乐
            for (int i = 0; i < mShownItemList.size(); i++) {
                if (song.equals(mShownItemList.get(i).getFileName())) {
                    itemInfo = mShownItemList.get(i);
                }
            }
        }
    }

    /**
     * 弹出全屏播放界面
     */
    private void initPop() {
        // 获取弹窗布局视图
        View contentView = getLayoutInflater().inflate(R.layout.popwindow, null);
        // Builds the full-screen playback panel from the popwindow layout. These assignments
        // replace the activity's header fields with the panel's own views, so later uses of
        // id_iv_back, id_tv_left and id_tv_center refer to the panel.
        id_iv_back = (ImageView) contentView.findViewById(R.id.id_iv_back);
        id_tv_left = (TextView) contentView.findViewById(R.id.id_tv_left);
        id_tv_center = (TextView) contentView.findViewById(R.id.id_tv_center);
        id_iv_stop = (ImageView) contentView.findViewById(R.id.id_iv_stop);
        // A new PopupWindow is created on each start and stored in mPopupWindow, replacing the
        // reference to any earlier popup.
        mPopupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        mPopupWindow.setAnimationStyle(R.style.AnimationActivity);
        // 不允许在外点击消失
        mPopupWindow.setOutsideTouchable(false);
        // Focusable, with outside touches disabled, keeps input on the panel until back, the left
        // title or stop dismisses it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(null);

        // Anchored at the centre of the root view with id parent, with zero offsets.
        mPopupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER,
                0, 0);
        mPopupWindow.update();

        // 处理弹出窗口点击事件
        id_tv_center.setText(R.string.text_head_space);
        id_tv_left.setText(R.string.head_center_bogo);
        id_tv_left.setVisibility(View.VISIBLE);
        id_iv_back.setVisibility(View.VISIBLE);
        id_tv_left.setOnClickListener(this);
        id_iv_back.setOnClickListener(this);
        id_iv_stop.setOnClickListener(this);

    }

    /**
     * 从底部弹出事件
     *
     * @param i 0:灯 1：动作
     */
    private void popBottom(int i) {
        // 获取弹窗布局视图
        View contentView = getLayoutInflater().inflate(
                R.layout.pop_from_bottom, null);
        // Creates the bottom picker: i equal to 0 fills it with light labels, and any other value
        // fills it with movement labels. Like initPop, it replaces mPopupWindow with the new
        // window.
        mPopupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        // 不允许在外点击消失
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.showAtLocation((View) findViewById(R.id.parent),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopupWindow.update();

        // 处理弹出窗口点击事件
        TextView id_titles = (TextView) contentView.findViewById(R.id.id_titles);
        id_bt_1 = (Button) contentView.findViewById(R.id.id_bt_1);
        id_bt_2 = (Button) contentView.findViewById(R.id.id_bt_2);
        id_bt_3 = (Button) contentView.findViewById(R.id.id_bt_3);
        id_bt_4 = (Button) contentView.findViewById(R.id.id_bt_4);
        id_bt_5 = (Button) contentView.findViewById(R.id.id_bt_5);
        id_bt_6 = (Button) contentView.findViewById(R.id.id_bt_6);
        id_bt_7 = (Button) contentView.findViewById(R.id.id_bt_7);
        // The light picker hides the first two buttons, leaving five light choices in buttons 3 to
        // 7; the movement picker shows all seven.
        if (i == 0) {
            id_titles.setText(R.string.text__lights);
            id_bt_1.setText(R.string.text_lights_eyes);
            id_bt_2.setText(R.string.text_lights_eyes_);
            id_bt_3.setText(R.string.text_lights_arms);
            id_bt_4.setText(R.string.text_lights_arms_);
            id_bt_5.setText(R.string.text_lights_bottom);
            id_bt_6.setText(R.string.text_lights_logo);
            id_bt_7.setText(R.string.text_lights_mouth);
            id_bt_1.setVisibility(View.GONE);
            id_bt_2.setVisibility(View.GONE);
        } else {
            id_titles.setText(R.string.text__action);
            id_bt_1.setText(R.string.text_action_left);
            id_bt_2.setText(R.string.text_action_right);
            id_bt_3.setText(R.string.text_action_forward);
            id_bt_4.setText(R.string.text_action_back);
            id_bt_5.setText(R.string.text_action_head_left);
            id_bt_6.setText(R.string.text_action_head_right);
            id_bt_7.setText(R.string.text_action_stop);

        }
        // All seven buttons get the listener even when hidden; onClick sends each of them to
        // setText.
        id_bt_1.setOnClickListener(this);
        id_bt_2.setOnClickListener(this);
        id_bt_3.setOnClickListener(this);
        id_bt_4.setOnClickListener(this);
        id_bt_5.setOnClickListener(this);
        id_bt_6.setOnClickListener(this);
        id_bt_7.setOnClickListener(this);

        // The cancel row only dismisses the popup; the slot's flag and highlight stay as they
        // were.
        id_ll_cancel = (LinearLayout) contentView
                .findViewById(R.id.id_ll_cancel);
        id_ll_cancel.setOnClickListener(this);

    }

    /**
     * 初始化所有灯背景
     */
    private void judgeText() {
        // Repaints every light slot from its label: empty text gets the empty background and any
        // other text the full one, which also clears an earlier highlight.
        for (int i = 0; i < 10; i++) {
            if (view.get(i).getText().toString().equals("")) {
                layout.get(i)
                        .setBackgroundResource(R.mipmap.spacedance_pic_empty);//默认背景
            } else {
                layout.get(i)//默认背景
                        .setBackgroundResource(R.mipmap.spacedance_pic_full);
            }
        }
    }

    /**
     * 初始化所有动作背景
     */
    private void judgeAction() {
        // Same repaint for the movement slots, based on views and layouts.
        for (int i = 0; i < 10; i++) {
            if (views.get(i).getText().toString().equals("")) {
                layouts.get(i)
                        .setBackgroundResource(R.mipmap.spacedance_pic_empty);//默认背景
            } else {
                layouts.get(i)//默认背景
                        .setBackgroundResource(R.mipmap.spacedance_pic_full);
            }
        }
    }

    /**
     * 改变灯背景
     *
     * @param id
     */
    private void changeLights(int id) {
        // Opens the light picker, then repaints all light slots before highlighting the tapped
        // one, so exactly one light slot shows the highlight. An id outside the ten light slots
        // only opens the picker.
        popBottom(0);
        switch (id) {
            case R.id.id_ll0:
                judgeText();
                id_ll0.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll1:
                judgeText();
                id_ll1.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll2:
                judgeText();
                id_ll2.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll3:
                judgeText();
                id_ll3.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll4:
                judgeText();
                id_ll4.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll5:
                judgeText();
                id_ll5.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll6:
                judgeText();
                id_ll6.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll7:
                judgeText();
                id_ll7.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll8:
                judgeText();
                id_ll8.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll9:
                judgeText();
                id_ll9.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            default:
                break;
        }

    }

    /**
     * 改变动作背景
     *
     * @param id
     */
    private void changeActions(int id) {
        // Movement counterpart of changeLights, using the movement picker and judgeAction.
        popBottom(1);
        switch (id) {
            case R.id.id_ll_0:
                judgeAction();
                id_ll_0.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll_1:
                judgeAction();
                id_ll_1.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll_2:
                judgeAction();
                id_ll_2.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll_3:
                judgeAction();
                id_ll_3.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll_4:
                judgeAction();
                id_ll_4.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll_5:
                judgeAction();
                id_ll_5.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll_6:
                judgeAction();
                id_ll_6.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll_7:
                judgeAction();
                id_ll_7.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll_8:
                judgeAction();
                id_ll_8.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            case R.id.id_ll_9:
                judgeAction();
                id_ll_9.setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                break;
            default:
                break;
        }

    }

    /**
     * 赋值
     *
     * @param button
     */
    private void setText(Button button) {
        // Applies the picker button's text to the slot whose isClick or isAction flag is set. The
        // loop touches only flagged indices, so nothing changes when no flag is set.
        String text = button.getText().toString();
        for (int i = 0; i < isClick.length; i++) {
            if (isClick[i]) {
                // The label 空白 clears the slot text; decideCmd then writes no movement or light
                // record for that slot, though its stop record is still written. Any other label
                // is shown with the highlight and the fade animation.
                if (text.equals("空白")) {
                    view.get(i).setText("");
                    layout.get(i)
                            .setBackgroundResource(R.mipmap.spacedance_pic_empty);
                } else {
                    layout.get(i)//高亮度
                            .setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                    view.get(i).setText(text);
                    view.get(i).startAnimation(animation);
                }
            } else if (isAction[i]) {
                if (text.equals("空白")) {
                    views.get(i).setText("");
                    layouts.get(i)
                            .setBackgroundResource(R.mipmap.spacedance_pic_empty);
                } else {
                    layouts.get(i)
                            .setBackgroundResource(R.mipmap.spacedance_pic_full_highlight);
                    views.get(i).setText(text);
                    views.get(i).startAnimation(animation);
                }

            }
        }

    }

    /**
     * Re-arms isPop for any slot that was selected, so its next tap opens the picker again, then
     * clears every selection flag; all other isPop entries are left unchanged.
     */
    private void resetFlag() {
        for (int i = 0; i < 10; i++) {
            if (isClick[i] || isAction[i]) {
                isPop[i] = true;
            }
            isClick[i] = false;
            isAction[i] = false;
        }

    }

    /**
     * 生成随机数
     *
     * @param range
     * @return
     */
    private int getRandom(int range) {
        // Returns a value from 0 to range - 1. Random.nextInt throws for a range of 0 or less, so
        // callers pass 5, 7 or a list size already checked to be positive.
        Random random = new Random();
        int randNum = random.nextInt(range);
        return randNum;
    }


    /**
     * cmd:02 停止动作，并且持续到时间t
     */
    private void letItDown(int t) {
        // Appends the 4-byte record 0x02, 0x00, 0x00, t at temp and advances temp by 4; the cast
        // keeps only the low 8 bits of t.
        buf[temp++] = 0x02;
        buf[temp++] = 0x00;// 动作
        buf[temp++] = 0x00;// action
        buf[temp++] = (byte) t;// time
    }

    /**
     * 关灯
     *
     * @param lamp
     * @param time
     */
    private void letLampOff(String lamp, int time) {
        // Writes a light record with status 0x00 through lampType. An empty or unmatched lamp name
        // writes nothing and leaves temp unchanged.
        lampType(lamp, 0x00, time);
    }

    /**
     * 生成buff
     *
     * @param cmd_time   时间
     * @param type       动作或灯的名称
     * @param isWhat     true:行进指令 false:灯指令
     * @param cmd_status 灯状态
     */
    private void saveBuff(int cmd_time, String type, boolean isWhat,
                          int cmd_status) {
        // A movement record is 0x02, a direction code, (byte) 240 and the time; 240 cast to byte
        // is stored as -16, which has the bit pattern 0xF0. A label that matches none of the
        // branches writes nothing and leaves temp unchanged.
        if (isWhat) {//行进指令
            int i = 240;
            if (type.equals("停止")) {
                buf[temp++] = 0x02;
                buf[temp++] = 0x00;
                buf[temp++] = (byte) i;
                buf[temp++] = (byte) cmd_time;
            } else if (type.equals("前进")) {
                buf[temp++] = 0x02;
                buf[temp++] = 0x01;
                buf[temp++] = (byte) i;
                buf[temp++] = (byte) cmd_time;
            } else if (type.equals("后退")) {
                buf[temp++] = 0x02;
                buf[temp++] = 0x02;
                buf[temp++] = (byte) i;
                buf[temp++] = (byte) cmd_time;
            } else if (type.equals("左转")) {
                buf[temp++] = 0x02;
                buf[temp++] = 0x03;
                buf[temp++] = (byte) i;
                buf[temp++] = (byte) cmd_time;
            } else if (type.equals("右转")) {
                buf[temp++] = 0x02;
                buf[temp++] = 0x04;
                buf[temp++] = (byte) i;
                buf[temp++] = (byte) cmd_time;
            } else if (type.equals("左前")) {
                buf[temp++] = 0x02;
                buf[temp++] = 0x06;
                buf[temp++] = (byte) i;
                buf[temp++] = (byte) cmd_time;
            } else if (type.equals("右前")) {
                buf[temp++] = 0x02;
                buf[temp++] = 0x05;
                buf[temp++] = (byte) i;
                buf[temp++] = (byte) cmd_time;
            }
        } else {
            // Light records take cmd_status from the caller: decideCmd passes 0x02 when a slot
            // starts, and letLampOff passes 0x00 when it ends.
            lampType(type, cmd_status, cmd_time);
        }

    }

    /**
     * Appends one 4-byte light record: 0x01, the lamp code, the status and the time. The float
     * time is truncated to int before the byte cast, and any name not listed writes nothing.
     */
    private void lampType(String type, int cmd_status, float cmd_time) {
        if (type.equals("脚灯")) {
            buf[temp++] = 0x01;
            buf[temp++] = 0x00;
            buf[temp++] = (byte) cmd_status;// action
            buf[temp++] = (byte) (int) cmd_time;// time
        } else if (type.equals("心灯")) {
            buf[temp++] = 0x01;
            buf[temp++] = 0x01;
            buf[temp++] = (byte) cmd_status;// action
            buf[temp++] = (byte) (int) cmd_time;// time
        } else if (type.equals("左臂")) {
            buf[temp++] = 0x01;
            buf[temp++] = 0x02;
            buf[temp++] = (byte) cmd_status;// action
            buf[temp++] = (byte) (int) (cmd_time);// time

        } else if (type.equals("右臂")) {
            buf[temp++] = 0x01;
            buf[temp++] = 0x03;
            buf[temp++] = (byte) cmd_status;// action
            buf[temp++] = (byte) (int) (cmd_time);// time
        } else if (type.equals("LOGO")) {
            buf[temp++] = 0x01;
            buf[temp++] = 0x04;
            buf[temp++] = (byte) cmd_status;// action
            buf[temp++] = (byte) (int) (cmd_time);// time

        }

    }

    /**
     * 生成命令
     */
    private void decideCmd() {
        // Allocates a zero-filled 176-byte frame with a 12-byte header, then the slot records, and
        // a 4-byte end marker at the end. Callers must reset temp to 0 beforehand and make sure
        // itemInfo is non-null.
        buf = new byte[176];
        // 第四个字节填充0x3C
        buf[3] = 0x3C;
        // Each temp += 4 moves the cursor past one header word, so after three steps temp is 12
        // and the first record starts at byte 12.
        temp += 4;
        // 第八个字节填充0x28
        buf[7] = (byte) 0x28;
        temp += 4;
        // 第九到十二个字节为音乐文件的簇号，首字节加4
        L.e("lym", "====sclust:" + itemInfo.getSclust());
        // Utils.intToBytes2 gives four bytes for the sclust after a cast to int. Adding 0x04 to
        // the first byte is byte arithmetic, so a result past 0xFF wraps within that byte and
        // nothing carries into byte 9.
        byte[] b = Utils.intToBytes2((int) itemInfo.getSclust());
        buf[8] = (byte) (b[0] + 0x04);
        buf[9] = b[1];
        buf[10] = b[2];
        buf[11] = b[3];
        temp += 4;

        // 结束帧：最后4个字节为0x7F
        buf[buf.length - 4] = 127;
        // The marker can be written before the records because records end at index 171 at most
        // (see the budget below).
        buf[buf.length - 3] = 127;
        buf[buf.length - 2] = 127;
        buf[buf.length - 1] = 127;

        // time and stop both advance once per slot. For slot i the start time total is 6 * i, and
        // the end time written after its records is 6 * i + 5; for example, slot 2 runs from 12 to
        // 17 and slot 9 from 54 to 59.
        int time = 0, stop = 0;
        // Each slot writes at most four 4-byte records: movement start, light start, stop and
        // light off. Ten full slots therefore take 160 bytes, ending at index 171 just before the
        // marker at 172 to 175; a blank or unmatched label skips its records, and unused bytes
        // before the marker stay 0.
        for (int i = 0; i < view.size(); i++) {
            String lights_type = view.get(i).getText().toString();
            String action_type = views.get(i).getText().toString();
            int total = time + stop;
            // Every index from 0 to 9 takes the same two saveBuff calls; the movement record is
            // written before the light record with the same start time.
            switch (i) {
                case 0:
                    saveBuff(total, action_type, true, 0x00);
                    saveBuff(total, lights_type, false, 0x02);
                    break;
                case 1:
                    saveBuff(total, action_type, true, 0x00);
                    saveBuff(total, lights_type, false, 0x02);
                    break;
                case 2:
                    saveBuff(total, action_type, true, 0x00);
                    saveBuff(total, lights_type, false, 0x02);
                    break;
                case 3:
                    saveBuff(total, action_type, true, 0x00);
                    saveBuff(total, lights_type, false, 0x02);
                    break;
                case 4:
                    saveBuff(total, action_type, true, 0x00);
                    saveBuff(total, lights_type, false, 0x02);
                    break;
                case 5:
                    saveBuff(total, action_type, true, 0x00);
                    saveBuff(total, lights_type, false, 0x02);
                    break;
                case 6:
                    saveBuff(total, action_type, true, 0x00);
                    saveBuff(total, lights_type, false, 0x02);
                    break;
                case 7:
                    saveBuff(total, action_type, true, 0x00);
                    saveBuff(total, lights_type, false, 0x02);
                    break;
                case 8:
                    saveBuff(total, action_type, true, 0x00);
                    saveBuff(total, lights_type, false, 0x02);
                    break;
                case 9:
                    saveBuff(total, action_type, true, 0x00);
                    saveBuff(total, lights_type, false, 0x02);
                    break;
                default:
                    break;
            }
            time += 5;

            // The stop record and the light-off record for the slot's own light share the end
            // time; letItDown writes its record even for a blank slot.
            letItDown(time + stop);
            letLampOff(lights_type, time + stop);
            // stop adds one extra unit per slot, which leaves a one-unit gap between one slot's
            // end (6 * i + 5) and the next slot's start (6 * i + 6).
            stop += 1;
        }
    }

    /**
     * 发送广播
     *
     * @param msg  case(一定要知道是否有效)
     * @param buff 要发布的内容
     */
    private void sendBrocastBuffToApp(int msg, byte[] buff) {

        //发送广播
        Intent ii = new Intent("android.intent.action.MAIN");
        // Broadcasts the frame as an intent with action android.intent.action.MAIN and the extras
        // msg and buf, so any receiver registered for that action gets it. Both callers here pass
        // msg 37.
        ii.putExtra("msg", msg);
        ii.putExtra("buf", buff);
        sendBroadcast(ii);
    }

    //数据准备
    private void getMusic() {
        // Fills mShownItemList and picks the current track. If the application's list has entries,
        // the root entries are kept and, when a root directory named ATK exists, replaced by its
        // children; if the list is empty, rows of the MUSIC table whose _index is ATK are used
        // instead.
        microMediaFiles = application.getMediaList();
        //筛选根目录文件
        mShownItemList = queryRootLs(microMediaFiles);
        // getListFiles returns null after a database error, in which case the list falls back to
        // an empty one.
        if (microMediaFiles.size() <= 0) {//请求本地数据库
            isDb = false;
            mShownItemList = getListFiles("ATK");
            if (mShownItemList == null) {
                mShownItemList = new ArrayList<DeviceFile_2>();
            }
            L.e("lym", "get db list");
        }
        // enterDir assigns itemInfo while it searches; the random pick below overwrites it
        // whenever the resulting list is non-empty.
        if (microMediaFiles.size() > 0) {
            //进入ATK文件夹获取其中的文件
            enterDir("ATK");
        }
        application.setDanceList(mShownItemList);
        if (mShownItemList.size() > 0) {
            for (DeviceFile_2 d : mShownItemList) {
                Log.e(d.getFileName(), "slust: " + d.getSclust());
            }
            // Runs only with a non-empty list, which keeps getRandom's range positive; with 4
            // tracks, for example, the index is 0 to 3.
            int r = getRandom(mShownItemList.size());//生成随机数
            id_tv_music_name.setText(mShownItemList.get(r).getFileName());//随机一首可认为当选音乐
            itemInfo = mShownItemList.get(r);//当前音乐信息
            L.e("lym", "sclust" + itemInfo.getSclust());
        }
    }

    /**
     * Creates the table named by tName, with columns for the file fields plus _index and time; "if
     * not exists" makes the repeated call from each onCreate harmless.
     */
    private void createTable(String tName) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String sql = "create table if not exists " + tName
                + "(_id INTEGER primary key autoincrement,name varchar(20),ext varchar(11),raw varchar(11),_index varchar(11),type integer,format integer,father integer,sclust integer,time double)";
        db.execSQL(sql);
    }

    /**
     * Inserts one row into table ATK with the file's fields and the current time in milliseconds,
     * and returns the new row id. It returns 0 if an exception is thrown, and
     * SQLiteDatabase.insert itself returns -1 on failure.
     */
    private synchronized long insert(DeviceFile_2 deviceFile) {
        SQLiteDatabase db = null;
        long row = 0;
        Date dt = new Date();
        long time = dt.getTime();
        try {
            db = openHelper.getWritableDatabase();
            ContentValues e = new ContentValues();
            e.put("name", deviceFile.getFileName());
            e.put("ext", deviceFile.getExt());
            e.put("raw", deviceFile.getRawName());
            e.put("type", deviceFile.getType());
            e.put("format", deviceFile.getFormat());
            e.put("father", deviceFile.getFather());
            e.put("sclust", deviceFile.getSclust());
            e.put("time", time);
            row = db.insert("ATK", null, e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally, so the database is released on both the success path and
            // the exception path.
            abDBDao.closeDB(null, db);
        }
        return row;
    }

    /**
     * 根据_index查询数据
     *
     * @return List<DeviceFile_2>
     */

    private List<DeviceFile_2> getListFiles(String table) {
        // The argument is matched against the _index column of MUSIC rather than used as a table
        // name. group by name keeps one row per file name, and the rows are ordered newest first
        // by time.
        SQLiteDatabase db = null;
        String sql = null;
        Cursor cursor = null;
        sql = "select * from " + "MUSIC" + " where _index = ?" + " group by name order by time desc";
        try {
            db = openHelper.getReadableDatabase();
            List<DeviceFile_2> list = new ArrayList<DeviceFile_2>();
            cursor = db.rawQuery(sql, new String[]{table});
            while (cursor.moveToNext()) {
                DeviceFile_2 interactiveInfo = new DeviceFile_2();
                interactiveInfo.setFileName(abDBDao.getStringColumnValue(
                        "name", cursor));
                interactiveInfo
                        .setExt(abDBDao.getStringColumnValue("ext", cursor));
                interactiveInfo.setRawName(abDBDao.getStringColumnValue("raw",
                        cursor));
                interactiveInfo.setType(abDBDao
                        .getIntColumnValue("type", cursor));
                interactiveInfo.setFormat(abDBDao.getIntColumnValue("format",
                        cursor));
                interactiveInfo.setFather(abDBDao.getIntColumnValue("father",
                        cursor));
                interactiveInfo.setSclust(abDBDao.getIntColumnValue("sclust",
                        cursor));
                // Entries whose name contains IMAGE.BIN are left out of the track list.
                if (!interactiveInfo.getFileName().contains("IMAGE.BIN")) {
                    list.add(interactiveInfo);
                }
            }
            // finally closes the cursor and the database before this list is returned. After an
            // exception the method returns null, which getMusic replaces with an empty list.
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            abDBDao.closeDB(cursor, db);
        }
        return null;
    }

    /**
     * 从raw资源读取目录文件
     */

    private String getFromRaw() {
        // Reads the raw resource dir in one read sized by available() and decodes it as GBK; on
        // any exception it returns the empty string.
        String result = "";
        try {
            InputStream in = getResources().openRawResource(R.raw.dir);
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "gbk");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads micro_local_media.dir under APP_MEDIA_PATH_DIR and decodes it as GBK. Exceptions are
     * caught without handling, which leaves the empty string, and the stored dir preference is
     * only logged.
     */
    private String getFromSD() {
        String result = "";
        try {
            String mediaDirName = (String) SPUtils.get(DanceActivity.this, "dir", "");
            File file = new File(APP_MEDIA_PATH_DIR, "/micro_local_media.dir");
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] b = new byte[fileInputStream.available()];
            fileInputStream.read(b);
            result = EncodingUtils.getString(b, "gbk");
            L.e("lym", "result ;" + result+mediaDirName);
        } catch (Exception e) {
        }
        return result;
    }

    /*
    * 查询当前一级目录文件
    */
    public List<DeviceFile_2> queryRootLs(List<DeviceFile_2> ls) {
        // Clears mShownItemList, refills it with the entries whose father is
        // DeviceFile_2.DIR_ROOT, and returns that same list object.
        mShownItemList.clear();
        for (DeviceFile_2 devFile : ls) {
            if (devFile.getFather() == DeviceFile_2.DIR_ROOT)
                mShownItemList.add(devFile);
        }
        return mShownItemList;
    }

    /*
  * 进入当前其他一级目录文件
  */
    private void enterDir(String name) {
        // Looks for a shown entry with the given name; if it is a directory, its sclust becomes
        // lastSclust and the shown list is replaced by that directory's children. The loop
        // re-reads size() on each pass, so after the replacement it continues over the children.
        for (int i = 0; i < mShownItemList.size(); i++) {
            if (mShownItemList.get(i).getFileName().equals(name)) {
                itemInfo = mShownItemList.get(i);
                if (itemInfo.type == DeviceFile_2.DIR_TYPE) {
                    lastSclust = itemInfo.getSclust();
                    queryDirLs(microMediaFiles, lastSclust);
                }
            }
        }
    }

    /*
  * 查询当前其他一级目录文件
  */
    public List<DeviceFile_2> queryDirLs(List<DeviceFile_2> ls, long father) {
        // Same clear-and-refill as queryRootLs, but keeps the entries whose father equals the
        // given sclust.
        mShownItemList.clear();
        for (DeviceFile_2 devFile : ls)
            if (devFile.father == father)
                mShownItemList.add(devFile);
        return mShownItemList;
    }
}
