/*
 * Implements the dance-action picking screen: five action icons are laid out in a row, and the
 * user taps or drags one into the first free or targeted of six slot images, with each choice
 * stored as an icon index in application.actionResults (-1 means empty). onCreate sets up the
 * title bar and calls initView, which loads icon tables and sizes through initData and paints the
 * slots from actionResults. onResume posts a handler message that redraws the icon row through
 * refreshActionFragme, drawChooseActionFrame and addActionView. A touch listener then creates a
 * floating copy of the pressed icon, moves it with the finger and resolves the drop. A second
 * group of methods builds 16-byte command buffers in buf, using temp as a shared write cursor, and
 * sendBrocastBuffToApp can broadcast such a buffer.
 */
package com.lorratec.wifibox;

import DeviceFile.DeviceFile_2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratec.wifibox.ftp.Iconst;
import com.lorratec.wifibox.utils.CmdList;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.Utils;
import com.lorratec.wifibox.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 选择动作界面
 */
public class DanceActionActivity extends BaseActivity implements CmdList, Iconst, OnClickListener {
    /**
     * Title-bar views; the back image and left text both close the screen through onClick.
     */
    private ImageView id_iv_back, id_iv_stop;
    private TextView id_tv_center, id_tv_left;
    private MyApplication application;

    private RelativeLayout actionslayout;// 整个区域
    private ImageButton selectactionlist_ib;// 向下箭头
    private ImageButton selectactionlist_ib2;
    private RelativeLayout actionGray;// 灰色背景区域
    private TextView selectaction_tv;

    /**
     * The six slot images the user fills; index i here matches index i in
     * application.actionResults.
     */
    private ImageView[] action_iv;
    private MyHorizontalScrollView actionScrollview;
    /**
     * Outline icon resources for the five pickable actions; a list index doubles as the view tag
     * and as the value saved into actionResults.
     */
    private List<Integer> actionImageIDs = new ArrayList<Integer>();
    /**
     * Static, so it is shared by every instance of this activity and, once filled, stays filled
     * for the process; holds the filled icon resources in the same index order as actionImageIDs.
     */
    public static List<Integer> actionfilledImageIDs = new ArrayList<Integer>();

    private Bitmap bitmap;
    private int screenwidth;
    private int imageWidth;
    private int imageHeight;
    float mDensity;
    private Point actionpoints[];// 动作图标的位置数组
    private Point[] actionchooselocations;// action区域位置计算
    int letfWidth = 0;
    int leftheight = 0;
    int picWidth = 0;
    int picheight = 0;
    private Animation animation;
    private Animation rotateAcnimation;
    private boolean isactionDraw = false;
    private FrameLayout chooseActionFrame;
    private List<TextView> actiontextViews;
    /**
     * Label strings shown under the five icons, indexed like actionImageIDs; drawChooseActionFrame
     * reads actions[i] for each icon, so this array must have at least as many entries as
     * actionImageIDs.
     */
    private String[] actions = {"\u524d\u8fdb", "\u540e\u9000", "\u5de6\u8f6c\u5f2f", "\u53f3\u8f6c\u5f2f", "\u8f6c\u5708"};
    private List<ImageView> actionimageViews;
    private PopupWindow mPopupWindow;
    /**
     * Source for decideSongCmd, which reads the entry at MyApplication.selectdancesong.
     */
    List<DeviceFile_2> mShownItemList = new ArrayList<>();
    /**
     * Write cursor into buf: a header method resets it to 0, and every 4-byte writer advances it
     * by 4.
     */
    private int temp = 0;
    private int mCount = 0;

    /**
     * 主界面处理
     */
    private Handler mHandler = new Handler() {
        // Message 0 redraws the pickable icon row; onResume sends it with a 10 ms delay, so the
        // drawing happens on a later turn of the main message queue rather than inside onResume.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshActionFragme(true);
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private Animation bigAnimation;
    private ImageView copyView;
    private DanceFragmentActivity fatherActivity;
    /**
     * The command buffer, reallocated at 16 bytes by decideSongCmd and decideSingleCmd; the append
     * methods below assume one of those has run first.
     */
    private byte[] buf;

    /**
     * Sets up the title bar (back icon, left text, center title) and then builds the rest of the
     * screen through initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danceaction);

        application = (MyApplication) getApplication();

        id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
        id_tv_center = (TextView) findViewById(R.id.id_tv_center);
        id_tv_left = (TextView) findViewById(R.id.id_tv_left);


        id_iv_back.setVisibility(View.VISIBLE);
        id_tv_center.setVisibility(View.VISIBLE);
        id_tv_left.setVisibility(View.VISIBLE);


        id_iv_back.setOnClickListener(this);
        id_tv_left.setOnClickListener(this);

        id_tv_left.setText("\u592a\u7a7a\u821e\u6b65");
        id_tv_center.setText(R.string.dance_selectaction_txt);


        initView();
    }


    /**
     * 错位动画
     *
     * @param v
     */
    private void shakeAnimation(View v) {
        // Plays the anim_shake resource on the given view; addActionView uses it so each new icon
        // animates as it appears.
        Animation shake;
        shake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
        v.startAnimation(shake);
    }

    private void initView() {
        actionScrollview = (MyHorizontalScrollView) findViewById(R.id.selectaction_scroll);
        actionGray = (RelativeLayout) findViewById(R.id.selectaction_graylayout);
        selectaction_tv = (TextView) findViewById(R.id.selectaction_tv);
        selectactionlist_ib = (ImageButton) findViewById(R.id.selectaction_ib);
        selectactionlist_ib2 = (ImageButton) findViewById(R.id.selectaction_ib2);
        // Six slot slots are fixed here; actionCount is also 6 and indexes this array, so the two
        // must agree.
        action_iv = new ImageView[6];
        action_iv[0] = (ImageView) findViewById(R.id.action1_iv);
        action_iv[1] = (ImageView) findViewById(R.id.action2_iv);
        action_iv[2] = (ImageView) findViewById(R.id.action3_iv);
        action_iv[3] = (ImageView) findViewById(R.id.action4_iv);
        action_iv[4] = (ImageView) findViewById(R.id.action5_iv);
        action_iv[5] = (ImageView) findViewById(R.id.action10_iv);
        // actionCount already holds 6 here, because field initializers run when the activity
        // object is constructed, before onCreate.
        for (int i = 0; i < actionCount; i++) {
            action_iv[i].setOnClickListener(this);
        }
        actionslayout = (RelativeLayout) findViewById(R.id.actions_layout);
        chooseActionFrame = (FrameLayout) findViewById(R.id.chooseActionFrame);
        // initData must run before the loop below, since that loop reads actionfilledImageIDs.
        initData();
        selectactionlist_ib.setOnClickListener(this);
        selectactionlist_ib2.setOnClickListener(this);
        actionGray.setOnClickListener(this);

        for (int i = 0; i < actionCount; i++) {
            // A slot holding -1 is empty and shows the placeholder ring; any other value must be a
            // valid index into actionfilledImageIDs (0 to 4).
            if (application.actionResults[i] == -1) {
                action_iv[i].setImageResource(R.mipmap.spacedance_long_quan);
            } else {
                action_iv[i].setImageResource(actionfilledImageIDs.get(application.actionResults[i]));
            }
        }

        // Loaded for later use; no shown method starts it.
        rotateAcnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
    }

    @Override
    public void onClick(View v) {
        // Only the back image and the left title text do anything; any other id falls through
        // without action.
        switch (v.getId()) {
            case R.id.id_iv_back:// 返回
            case R.id.id_tv_left:// 返回
                finish();
                overridePendingTransition(R.anim.hold_on,
                        R.anim.slide_right);
                break;

            default:
                break;
        }
    }

    private void sendBrocastBuffToApp(int msg, byte[] buf) {
        // Broadcasts the given message code and byte buffer under the action string
        // "android.intent.action.MAIN", so only receivers registered for that action will get
        // them.
        Intent ii = new Intent("android.intent.action.MAIN");
        ii.putExtra("msg", msg);
        ii.putExtra("buf", buf);
        sendBroadcast(ii);
    }

    /**
     * 选择歌曲的指令
     */
    private void decideSongCmd() {
        // Builds a 16-byte buffer: bytes 0-3 are 0,0,0,5, bytes 4-7 are 0,0,0,2, bytes 8-11 hold
        // the converted sclust value, byte 12 is 12, and bytes 13-15 stay 0.
        temp = 0;
        buf = new byte[16];
        buf[0] = 0x00;
        buf[1] = 0x00;
        buf[2] = 0x00;
        buf[3] = 0X05;
        temp += 4;

        buf[4] = (byte) 0X00;
        buf[5] = (byte) 0X00;
        buf[6] = (byte) 0X00;
        buf[7] = (byte) 0X02;
        temp += 4;

        // Requires mShownItemList to hold an entry at MyApplication.selectdancesong; otherwise get
        // throws IndexOutOfBoundsException before anything is written to bytes 8-11.
        L.e("lym", "====sclust:" + mShownItemList.get(MyApplication.selectdancesong).getSclust());
        byte[] b = Utils.intToBytes2((int) (mShownItemList.get(MyApplication.selectdancesong).getSclust()));
        // 0x04 is added to the first converted byte; the byte cast keeps only the low 8 bits, so a
        // sum above 0xFF wraps around.
        buf[8] = (byte) (b[0] + 0X04);
        buf[9] = (byte) b[1];
        buf[10] = (byte) b[2];
        buf[11] = (byte) b[3];
        temp += 4;
        // temp is 12 after the three 4-byte groups, so this stores the value 12 at index 12.
        buf[temp] = 12;
    }


    /**
     * Header is 0,0,0,10 then 0,0,0,3 (bytes 0-7), and bytes 12-15 are first preset to 127. Each
     * branch then appends two 4-byte groups at 8-11 and 12-15, overwriting the 127s whenever both
     * groups are written. Example with choose=1 and flag=true: bytes 8-11 become 0x01,0x03,4,0 and
     * bytes 12-15 become 0x01,0x03,1,9. If choose is outside 0-4, the selector writes nothing and
     * temp stays at 8, so the next group lands at 8-11 and the 127s at 12-15 remain.
     */
    private void decideSingleCmd(int choose, boolean flag) {
        Log.e("newdance", "decideSingleCmd");
        temp = 0;
        buf = new byte[16];
        buf[0] = 0x00;
        buf[1] = 0x00;
        buf[2] = 0x00;
        buf[3] = 10;
        temp += 4;

        buf[4] = (byte) 0X00;
        buf[5] = (byte) 0X00;
        buf[6] = (byte) 0X00;
        buf[7] = (byte) 0X03;
        temp += 4;
        // Trailer of four 127 bytes at indices 12-15 of the 16-byte buffer.
        buf[buf.length - 4] = 127;
        buf[buf.length - 3] = 127;
        buf[buf.length - 2] = 127;
        buf[buf.length - 1] = 127;

        // flag=true writes a group starting with 0x01 and then a lampType group with status 1 and
        // time 9; flag=false writes a group starting with 0x02 and then the fixed 0x02,0,0,9
        // group.
        if (flag) {
            saveBuffSingle(0, choose, false, 4);
            letLampOffSingle(choose);
        } else {
            saveBuffSingle(0, choose, true, 0);
            letItDownsingle(0);
        }
    }


    /**
     * 写入 0x02 0x00 0x00 t
     */
    private void letItDown(int t) {
        // Appends the group 0x02,0x00,0x00,t at temp; t is cast to byte, so only its low 8 bits
        // are kept.
        buf[temp++] = (byte) 0x02;
        buf[temp++] = (byte) 0x00;
        buf[temp++] = (byte) 0x00;
        buf[temp++] = (byte) t;
    }

    /**
     * 写入 0x02 0x00 0x00 0x09，参数不使用
     */
    private void letItDownsingle(int t) {
        // Same group as letItDown but with a fixed last byte of 9; the argument is ignored.
        buf[temp++] = (byte) 0x02;
        buf[temp++] = (byte) 0x00;
        buf[temp++] = (byte) 0x00;
        buf[temp++] = (byte) 0x09;
    }

    /**
     * Appends a lampType group with status byte 1 and the given time.
     */
    private void letLampOff(int lamp, int time) {
        Log.e("newdance", "\u5173\u706f");
        lampType(lamp, 1, time);
    }

    /**
     * Appends a lampType group with status 1 and time 9 for the given type.
     */
    private void letLampOffSingle(int lamp) {
        lampType(lamp, 1, 9);
    }

    /**
     * Appends one 4-byte group chosen by type (0-4); any other type writes nothing and leaves temp
     * unchanged. cmd_time and cmd_status are ignored, and the last byte is always 0. There is no
     * bounds check, so appending past index 15 throws ArrayIndexOutOfBoundsException.
     */
    private void saveBuffSingle(int cmd_time, int type, boolean isWhat, int cmd_status) {
        if (isWhat) {
            int time = 0;
            switch (type) {
                case 0://前进
                    Log.e("newdance", "\u524d\u8fdb\uff1a ");
                    // isWhat=true groups are 0x02, a code (type 0→0x01, 1→0x02, 2→0x06, 3→0x05,
                    // 4→0x04), then 0x05 (0xB6 for type 4), then 0.
                    buf[temp++] = (byte) 0x02;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) 0x01;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) 0x05;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) (time);
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    break;
                case 1://后退
                    Log.e("newdance", "\u540e\u9000\uff1a ");
                    buf[temp++] = (byte) 0x02;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) 0x02;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) 0x05;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) (time);
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    break;
                case 2:
                    buf[temp++] = (byte) 0x02;
                    buf[temp++] = (byte) 0x06;
                    buf[temp++] = (byte) 0x05;
                    buf[temp++] = (byte) (time);
                    break;
                case 3:
                    buf[temp++] = (byte) 0x02;
                    buf[temp++] = (byte) 0x05;
                    buf[temp++] = (byte) 0x05;
                    buf[temp++] = (byte) (time);
                    break;
                case 4:
                    buf[temp++] = (byte) 0x02;
                    buf[temp++] = (byte) 0x04;
                    buf[temp++] = (byte) 0xB6;
                    buf[temp++] = (byte) (time);
                    break;
                default:
                    break;
            }
        } else {
            int time = 0;
            // isWhat=false groups are 0x01, a code (type 0→0x02, 1→0x03, 2→0x01, 3→0x00, 4→0x04),
            // the fixed status 4, then 0.
            int status = 4;
            switch (type) {
                case 0:
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) 0X02;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) (time);
                    break;
                case 1:
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) 0X03;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) (time);
                    break;
                case 2:
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) (time);
                    break;
                case 3:
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) 0X00;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) (time);
                    break;
                case 4:
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) 0X04;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) (time);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Same type-to-byte mapping as saveBuffSingle, but the last byte of each group is cmd_time
     * cast to byte (for example 300 becomes 44). cmd_status is ignored, and the isWhat=false
     * branch always writes status 4.
     */
    private void saveBuff(int cmd_time, int type, boolean isWhat, int cmd_status) {
        if (isWhat) {
            switch (type) {
                case 0://前进
                    Log.e("newdance", "\u524d\u8fdb\uff1a ");
                    buf[temp++] = (byte) 0x02;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) 0x01;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) 0x05;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) (cmd_time);
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    break;
                case 1://后退
                    Log.e("newdance", "\u540e\u9000\uff1a ");
                    buf[temp++] = (byte) 0x02;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) 0x02;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) 0x05;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) (cmd_time);
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    break;
                case 2:
                    buf[temp++] = (byte) 0x02;
                    buf[temp++] = (byte) 0x06;
                    buf[temp++] = (byte) 0x05;
                    buf[temp++] = (byte) (cmd_time);
                    break;
                case 3:
                    buf[temp++] = (byte) 0x02;
                    buf[temp++] = (byte) 0x05;
                    buf[temp++] = (byte) 0x05;
                    buf[temp++] = (byte) (cmd_time);
                    break;
                case 4:
                    buf[temp++] = (byte) 0x02;
                    buf[temp++] = (byte) 0x04;
                    buf[temp++] = (byte) 0xB6;
                    buf[temp++] = (byte) (cmd_time);
                    break;
                default:
                    break;
            }
        } else {
            int status = 4;
            switch (type) {
                case 0:
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) 0X02;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) (cmd_time);
                    break;
                case 1:
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) 0X03;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) (cmd_time);
                    break;
                case 2:
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) (cmd_time);
                    break;
                case 3:
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) 0X00;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) (cmd_time);
                    break;
                case 4:
                    buf[temp++] = (byte) 0X01;
                    buf[temp++] = (byte) 0X04;
                    buf[temp++] = (byte) status;
                    buf[temp++] = (byte) (cmd_time);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends 0x01, the same type code as the isWhat=false branch of saveBuff, then cmd_status and
     * cmd_time as bytes; the float time is cast through int, so 9.7 becomes 9. Types outside 0-4
     * write nothing.
     */
    private void lampType(int type, int cmd_status, float cmd_time) {
        switch (type) {
            case 0:
                buf[temp++] = (byte) 0X01;
                buf[temp++] = (byte) 0X02;
                buf[temp++] = (byte) cmd_status;
                buf[temp++] = (byte) (cmd_time);
                break;
            case 1:
                buf[temp++] = (byte) 0X01;
                buf[temp++] = (byte) 0X03;
                buf[temp++] = (byte) cmd_status;
                buf[temp++] = (byte) (cmd_time);
                break;
            case 2:
                buf[temp++] = (byte) 0X01;
                buf[temp++] = (byte) 0X01;
                buf[temp++] = (byte) cmd_status;
                buf[temp++] = (byte) (cmd_time);
                break;
            case 3:
                buf[temp++] = (byte) 0X01;
                buf[temp++] = (byte) 0X00;
                buf[temp++] = (byte) cmd_status;
                buf[temp++] = (byte) (cmd_time);
                break;
            case 4:
                buf[temp++] = (byte) 0X01;
                buf[temp++] = (byte) 0X04;
                buf[temp++] = (byte) cmd_status;
                buf[temp++] = (byte) (cmd_time);
                break;
            default:
                break;
        }
    }

    /**
     * true redraws the five pickable icons from scratch and marks them drawn; false clears them
     * and resets the prompt text to a fixed label.
     */
    private void refreshActionFragme(boolean isShow) {
        if (isShow) {
            selectaction_tv.setVisibility(View.VISIBLE);
            selectactionlist_ib.setBackgroundResource(R.mipmap.spacedance_move);
            // Removes the old icons first so repeated onResume calls do not stack duplicate views
            // in chooseActionFrame.
            if (actionimageViews != null && actionimageViews.size() > 0) {
                removeActionViews();
            }
            drawChooseActionFrame();// 画动作图标
            isactionDraw = true;
        } else {
            selectaction_tv.setVisibility(View.VISIBLE);
            selectaction_tv.setText("\u9009\u62e9\u52a8\u4f5c");
            selectactionlist_ib.setBackgroundResource(R.mipmap.spacedance_move);
            removeActionViews();
            isactionDraw = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Schedules the icon redraw through mHandler; drawChooseActionFrame reads
        // actionslayout.getBottom(), which is only meaningful once that view has been laid out.
        mHandler.sendEmptyMessageDelayed(0, 10);
        ((MyApplication) getApplication())
                .isActiveShowPop(id_tv_center);
    }

    /**
     * Number of slots; used by initView, the touch listener and getActionsLocation to index
     * action_iv and actionResults, so it must not exceed 6.
     */
    private int actionCount = 6;

    private void initData() {
        // Fills the two icon tables only when empty, so each table always ends up holding exactly
        // the five entries listed below.
        if (actionImageIDs == null || actionImageIDs.size() == 0) {
            actionImageIDs = new ArrayList<Integer>();
            actionImageIDs.add(R.mipmap.spacedance_move_up);// 前进
            actionImageIDs.add(R.mipmap.spacedance_move_down);// 后退
            actionImageIDs.add(R.mipmap.spacedance_move_left);// 左转
            actionImageIDs.add(R.mipmap.spacedance_move_right);// 右转
            actionImageIDs.add(R.mipmap.spacedance_move_restart);// restart

        }
        // Because the list is static, a later instance finds it already filled and skips this
        // block.
        if (actionfilledImageIDs == null || actionfilledImageIDs.size() == 0) {
            actionfilledImageIDs = new ArrayList<Integer>();
            actionfilledImageIDs.add(R.mipmap.spacedance_move_up_filled);
            actionfilledImageIDs.add(R.mipmap.spacedance_move_down_filled);
            actionfilledImageIDs.add(R.mipmap.spacedance_move_left_filled);
            actionfilledImageIDs.add(R.mipmap.spacedance_move_right_filled);
            actionfilledImageIDs.add(R.mipmap.spacedance_move_restart_filled);
        }

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenwidth = metric.widthPixels; // 屏幕宽度（像素）
        // Both bitmaps are decoded only to read their pixel sizes; picWidth and picheight drive
        // all icon sizing, placement and hit tests on this screen.
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.spacedance_choose_left);
        letfWidth = bitmap.getWidth();
        leftheight = bitmap.getHeight();
        bitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.spacedance_light_b);
        picWidth = bitmap.getWidth();
        picheight = bitmap.getHeight();

        // The 100 ms duration set here replaces whatever the anim_big2 resource declares; the
        // touch listener plays it on the floating copy when a press starts.
        bigAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_big2);
        bigAnimation.setDuration(100);
    }

    /**
     * Returns a value from 0 to range-1; Random.nextInt throws IllegalArgumentException unless
     * range is positive.
     */
    private int getRandom(int range) {
        Random random = new Random();
        int randNum = random.nextInt(range);
        return randNum;
    }

    /**
     * 删除动作图标
     */
    private void removeActionViews() {
        // Clears running animations before removing each icon. The i < 5 guard matches the five
        // label views, and the final removeAllViews also drops the heading text and any floating
        // copy still in the frame.
        if (actionimageViews != null) {
            for (int i = 0; i < actionimageViews.size(); i++) {
                actionimageViews.get(i).clearAnimation();
                chooseActionFrame.removeView(actionimageViews.get(i));
                if (actiontextViews != null && i < 5) {
                    chooseActionFrame.removeView(actiontextViews.get(i));
                }
            }
            chooseActionFrame.removeAllViews();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with the same slide-right transition as the title-bar back controls.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold_on, R.anim.slide_right);
    }

    private void drawChooseActionFrame() {
        // Clears the frame and rebuilds both lists, so actionimageViews and actiontextViews only
        // ever hold the views from the latest draw.
        chooseActionFrame.removeAllViews();
        actiontextViews = new ArrayList<TextView>();
        actionimageViews = new ArrayList<ImageView>();
        for (int i = 0; i < actionImageIDs.size(); i++) {
            addActionView(i);
        }
        // Sized from actionImageIDs, but only indices 0-4 are assigned below, so this relies on
        // the list having exactly five entries.
        actionpoints = new Point[actionImageIDs.size()];
        // The icon row starts 100 dp below the bottom of actionslayout, and the heading sits 50 dp
        // below it.
        int starY = actionslayout.getBottom() + Utils.dip2px(this, 100);
        // Each icon is 1.5×picWidth wide, and the leftover width is split into six equal gaps.
        // Example: screenwidth 1080 and picWidth 100 give icons of 150, (1080-750)/6 = 55, so x
        // positions are 55, 260, 465, 670, 875, and the last icon ends at 1025, leaving 55 on the
        // right.
        int starX = (screenwidth - (int) (picWidth * 1.5) * 5) / 6;
        int widthspace = (screenwidth - (int) (picWidth * 1.5) * 5) / 6;

        // Heading text added first so its layout params are FrameLayout params; it is horizontally
        // centered and positioned only by topMargin.
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setTextColor(Color.BLACK);
        chooseActionFrame.addView(textView);
        textView.setText("\u70b9\u6309\u6216\u62d6\u52a8:");
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) textView.getLayoutParams();
        params2.width = LayoutParams.WRAP_CONTENT;
        params2.height = LayoutParams.WRAP_CONTENT;
        params2.topMargin = actionslayout.getBottom() + Utils.dip2px(this, 50);
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(params2);

        // Each next x is the previous x plus one icon width plus one gap.
        actionpoints[0] = new Point(starX, starY);
        starX = (int) (picWidth * 1.5) + starX + widthspace;
        actionpoints[1] = new Point(starX, starY);
        starX = (int) (picWidth * 1.5) + starX + widthspace;
        actionpoints[2] = new Point(starX, starY);
        starX = (int) (picWidth * 1.5) + starX + widthspace;
        actionpoints[3] = new Point(starX, starY);
        starX = (int) (picWidth * 1.5) + starX + widthspace;
        actionpoints[4] = new Point(starX, starY);
        // 设置动作图标位置
        for (int i = 0; i < actionImageIDs.size(); i++) {
            setViewLocation(actionimageViews.get(i), actionpoints[i].x,
                    actionpoints[i].y);
            // Labels longer than two characters start at the icon's left edge, and shorter ones
            // are shifted 5 dp right; both sit 3 dp below the square icon.
            if (actions[i].length() > 2) {
                setViewLocation(actiontextViews.get(i), actionpoints[i].x,
                        actionpoints[i].y + (int) (picWidth * 1.5) + Utils.dip2px(this, 3));
            } else {
                setViewLocation(actiontextViews.get(i), actionpoints[i].x + Utils.dip2px(this, 5),
                        actionpoints[i].y + (int) (picWidth * 1.5) + Utils.dip2px(this, 3));
            }

        }

    }

    /**
     * Touch-down position relative to the pressed icon; ACTION_UP compares against it to tell a
     * tap from a drag.
     */
    private int downX = -1;
    private int downY = -1;
    /**
     * Position of the pressed icon inside chooseActionFrame, where the floating copy is first
     * placed.
     */
    private Point actionselectPoint = new Point();// 选中动作图标的开始位置

    //	拖动图标功能实现
    private OnTouchListener actionTonchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // These stay 0, so in ACTION_MOVE both branches reduce to view position plus touch
            // offset; for example v.getX()=260 and event x 40 give endX = 300.
            int startX = 0;
            int startY = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Builds an on-screen box the size of the copy, with its left edge at the
                    // finger's raw x and its vertical center at the finger's raw y.
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY()
                            - copyView.getHeight() / 2;
                    // 右下角的位置。
                    int x1 = x + copyView.getWidth();
                    int y1 = y + copyView.getHeight();
                    // 判断是否放入动作区域内
                    getActionsLocation();

                    // Movement under 10 px on both axes counts as a tap; anything larger is
                    // treated as a drop.
                    int endX = (int) event.getX();
                    int endY = (int) event.getY();
                    if (Math.abs(endX - downX) < 10
                            && Math.abs(endY - downY) < 10) {
                        // A tap fills only the first empty slot in order 0-5 and then stops; if
                        // all six are filled, nothing changes.
                        for (int i = 0; i < actionCount; i++) {
                            if (application.actionResults[i] == -1) {
                                action_iv[i]
                                        .setImageResource(actionfilledImageIDs
                                                .get((Integer) copyView
                                                        .getTag()));
                                application.actionResults[i] =
                                        (Integer) copyView.getTag();
                                break;
                            }
                        }
                    } else {// 拖进来的可能性比较大
                        // A drop has no break, so every slot whose reference point from
                        // getActionsLocation lies inside the copy's box is set to this icon,
                        // replacing any earlier choice.
                        for (int i = 0; i < actionCount; i++) {
                            if ((x1 >= actionchooselocations[i].x)
                                    && (x <= actionchooselocations[i].x)
                                    && (y1 >= actionchooselocations[i].y)
                                    && (y <= actionchooselocations[i].y)) {
                                action_iv[i]
                                        .setImageResource(actionfilledImageIDs
                                                .get((Integer) copyView
                                                        .getTag()));
                                application.actionResults[i] =
                                        (Integer) copyView.getTag();
                            }
                        }
                    }

                    // The floating copy is removed on every release, whether or not a slot was
                    // filled.
                    chooseActionFrame.removeView(copyView);
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Stores the down point, places a copy of the pressed icon over it (tag = icon
                    // index), then plays the grow animation and a sound.
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    int pressX = (int) event.getX();
                    int pressY = (int) event.getY();
                    // 单击
                    actionselectPoint = new Point((int) v.getX(),
                            (int) v.getY());
                    getActionCopyView((Integer) v.getTag());
                    copyView.startAnimation(bigAnimation);
                    Utils.playSound(DanceActionActivity.this, R.raw.sound_tantiao);
                    break;
                case MotionEvent.ACTION_MOVE:
                    endX = (int) event.getX();
                    endY = (int) event.getY();
                    // Converts the touch point from icon-relative to frame coordinates by adding
                    // the icon's own position in the frame.
                    if (endX - startX <= 0) {
                        endX = (int) v.getX() - (startX - endX);
                    } else {
                        endX = (int) v.getX() + (endX - startX);
                    }
                    if (endY - startY <= 0) {
                        endY = (int) v.getY() - (startY - endY);

                    } else {
                        endY = (int) v.getY() + (endY - startY);
                    }
                    // Offsets the copy half a picture width to the left and one picture height
                    // plus 10 dp upward, so it stays visible above the finger while dragging.
                    moveViewWithFinger(copyView,
                            endX - picWidth / 2,
                            endY - picheight - Utils.dip2px(DanceActionActivity.this, 10));
                    break;

            }
            return true;
        }
    };

    /**
     * Only one floating copy exists at a time; any previous copy is removed before a new one is
     * made.
     */
    private void getActionCopyView(int i) {
        if (copyView != null) {
            chooseActionFrame.removeView(copyView);
        }
        copyView = new ImageView(this);
        // The view is added before getLayoutParams is read, because addView gives a parameterless
        // child default FrameLayout params; reading them earlier would give null.
        chooseActionFrame.addView(copyView);
        copyView.setImageResource(actionImageIDs.get(i));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) copyView
                .getLayoutParams();
        params.leftMargin = actionselectPoint.x;
        params.topMargin = actionselectPoint.y;
        // WRAP_CONTENT sizes the copy from the drawable itself, not the 1.5×picWidth square used
        // for the row icons.
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        copyView.setTag(i);
        copyView.setLayoutParams(params);
        copyView.setClickable(true);
    }

    /**
     * Creates the icon for index i as a square view 1.5×picWidth on each side, tagged with i so
     * the touch listener knows which action it is, then adds its label. Both views are only sized
     * here; drawChooseActionFrame positions them afterward.
     */
    private void addActionView(int i) {
        ImageView view = new ImageView(this);
        // Added to the frame first so getLayoutParams below returns FrameLayout params that can be
        // cast.
        chooseActionFrame.addView(view);
        view.setImageResource(actionImageIDs.get(i));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
                .getLayoutParams();
        params.width = (int) (picWidth * 1.5);
        params.height = (int) (picWidth * 1.5);
        view.setLayoutParams(params);
        view.setTag(i);
        view.setOnTouchListener(actionTonchListener);
        shakeAnimation(view);
        actionimageViews.add(view);

        // Label for actions[i], appended to actiontextViews at the same index as its icon in
        // actionimageViews.
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setTextColor(Color.BLACK);
        chooseActionFrame.addView(textView);
        textView.setText(actions[i]);
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) textView.getLayoutParams();
        params.width = (int) (picWidth * 1.5);
        params.height = (int) (picWidth * 1.5);
        textView.setLayoutParams(params2);
        actiontextViews.add(textView);
    }

    /**
     * Positions a view by its left and top margins within chooseActionFrame; the view must already
     * be a child of that frame or the cast fails.
     */
    private void setViewLocation(View view, int x, int y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
                .getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
    }


    /**
     * 获取该View的绝对位置
     *
     * @param v
     * @return
     */
    private int[] getLocation(View v) {
        // Returns the view's on-screen x and y, the same coordinate space as MotionEvent.getRawX
        // and getRawY.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location;
    }

    /**
     * 获取action的位置
     */
    private void getActionsLocation() {
        // Rebuilt on every release. Only the first actionCount entries are filled, each with the
        // slot's on-screen top-left corner shifted by one picWidth and one picheight, and that
        // point is what the drop box must contain.
        actionchooselocations = new Point[10];
        for (int i = 0; i < actionCount; i++) {
            actionchooselocations[i] = new Point((getLocation(action_iv[i])[0]
                    + picWidth), (getLocation(action_iv[i])[1] + picheight));
        }
    }

    /**
     * Same margin update as setViewLocation; the float coordinates are truncated toward zero.
     */
    private void moveViewWithFinger(View view, float rawX, float rawY) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
                .getLayoutParams();
        params.leftMargin = (int) rawX;
        params.topMargin = (int) rawY;
        view.setLayoutParams(params);
    }


}
