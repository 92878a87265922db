/*
 * Shows six light slots and a row of five light icons that the user taps or drags to fill those
 * slots, and builds 16-byte command buffers. Each slot's choice is kept in the application's
 * lightResults array: -1 means empty, any other value is an index into lightfilledImageIDs.
 * onCreate builds the header and slots. onResume posts a message whose handler rebuilds the icon
 * row inside chooseLightFrame. onTouch then moves a floating copy of the touched icon and writes
 * the result back to lightResults and the slot image. The command builders share one cursor, temp,
 * and one array, buf, so each sequence must start from decideSingleCmd.
 */
package com.lorratec.wifibox;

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
import com.lorratec.wifibox.utils.Utils;
import com.lorratec.wifibox.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Description：选择灯光的界面
 */
public class DanceLightActivity extends BaseActivity implements CmdList, Iconst, View.OnTouchListener, View.OnClickListener {
    // 图片的ID
    private List<Integer> lightImageIDs = new ArrayList<Integer>();
    // 被选中后的图片
    public static List<Integer> lightfilledImageIDs = new ArrayList<Integer>();

    /**
     * Shared application object; its lightResults array holds the slot choices and outlives this
     * activity.
     */
    private MyApplication application;
    private float mDensity;
    private ImageView id_iv_back;
    private TextView id_tv_center;
    private TextView id_tv_left;
    // 选择灯光界面
    private MyHorizontalScrollView lightScrollView;
    private RelativeLayout lightGray;
    private TextView selectlight_tv;
    private ImageButton selectlightlist_ib;
    private ImageButton selectlightlist_ib2;
    private PopupWindow mPopupWindow;
    private ImageView[] light_iv; // 代表灯光的图片
    private RelativeLayout lightslayout;
    // 用来布局拖动的布局
    private FrameLayout chooseLightFrame;
    // 左边的框尺寸
    int letfWidth = 0;
    /**
     * Pixel size of the decoded spacedance_choose_left bitmap, set in initData.
     */
    int leftheight = 0;
    // 图片尺寸
    int picWidth = 0;
    int picheight = 0;
    // 底下的邮箱图标
    private List<ImageView> lightimageViews;
    // 底下的显示文字
    private List<TextView> lightTextViews;
    // 底下邮箱里面图标的位置
    private Point lightpoints[];
    // 邮箱图片的位置
    private Point lightchooselocations[];
    /**
     * Set by refreshLightFragme: true after the icon row is drawn, false after it is removed.
     */
    private boolean islightDraw = false;
    // 灯光的文字
    private String lights[] = {"左手臂", "右手臂", "心灯", "悬浮灯", "bogo灯"};
    /**
     * Write cursor into buf, shared by every command builder; each 4-byte record advances it by 4.
     */
    private int temp = 0;
    /**
     * Number of slots. It is also the bound for light_iv and for the slot loops, while the icon
     * row has only five entries.
     */
    private int lightCount = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById call below, or those lookups find
        // nothing.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dancelight);
        application = (MyApplication) getApplication();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm != null) {
            mDensity = dm.density;
        }
        id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
        id_tv_center = (TextView) findViewById(R.id.id_tv_center);
        id_tv_left = (TextView) findViewById(R.id.id_tv_left);
        id_iv_back.setVisibility(View.VISIBLE);
        id_tv_center.setVisibility(View.VISIBLE);
        id_tv_left.setVisibility(View.VISIBLE);
        id_iv_back.setOnClickListener(this);
        id_tv_left.setOnClickListener(this);
        id_tv_left.setText("太空舞步");
        id_tv_center.setText(R.string.dance_selectlight_txt);

        // Runs after the header is set up. It also calls initData, so the image lists exist before
        // the slots read lightfilledImageIDs.
        initView();
    }

    private void initView() {
        lightScrollView = (MyHorizontalScrollView) findViewById(R.id.selectlight_scroll);
        lightGray = (RelativeLayout) findViewById(R.id.selectlight_graylayout);
        selectlight_tv = (TextView) findViewById(R.id.selectlight_tv);
        selectlightlist_ib = (ImageButton) findViewById(R.id.selectlight_ib);
        selectlightlist_ib2 = (ImageButton) findViewById(R.id.selectlight_ib2);
        light_iv = new ImageView[lightCount];
        light_iv[0] = (ImageView) findViewById(R.id.ligt1_iv);
        light_iv[1] = (ImageView) findViewById(R.id.ligt2_iv);
        light_iv[2] = (ImageView) findViewById(R.id.ligt3_iv);
        light_iv[3] = (ImageView) findViewById(R.id.ligt4_iv);
        light_iv[4] = (ImageView) findViewById(R.id.ligt5_iv);
        light_iv[5] = (ImageView) findViewById(R.id.ligt10_iv);
        lightslayout = (RelativeLayout) findViewById(R.id.lights_layout);
        chooseLightFrame = (FrameLayout) findViewById(R.id.chooseFrame);

        // Must come before the slot loop below, which indexes lightfilledImageIDs. On a first
        // launch that static list is still empty until initData fills it.
        initData();

        selectlightlist_ib.setOnClickListener(this);
        selectlightlist_ib2.setOnClickListener(this);
        lightGray.setOnClickListener(this);
        for (int i = 0; i < lightCount; i++) {
            // A slot with -1 shows the empty ring. Any other value picks the filled image at that
            // index, e.g. 2 shows spacedance_light_heart_filled.
            if (application.lightResults[i] == -1) {
                light_iv[i].setImageResource(R.mipmap.spacedance_long_quan);
            } else {
                light_iv[i].setImageResource(lightfilledImageIDs.get(application.lightResults[i]));
            }
        }
        rotateAcnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
    }

    // 刷新灯光界面
    private void refreshLightFragme(boolean isShow) {
        // Redrawing first clears any icons from an earlier draw, so calling this again on every
        // resume does not stack duplicate icons in the frame.
        if (isShow) {
            selectlight_tv.setVisibility(View.VISIBLE);
            selectlightlist_ib.setBackgroundResource(R.mipmap.spacedance_ight);
            if (lightimageViews != null && lightimageViews.size() > 0) {
                removeLightViews();
            }
            drawChooseLightFrame();
            islightDraw = true;
        } else {
            selectlight_tv.setVisibility(View.VISIBLE);
            selectlight_tv.setText("选择灯光");
            selectlightlist_ib.setBackgroundResource(R.mipmap.spacedance_ight);
            removeLightViews();
            islightDraw = false;
        }
    }


    private void initData() {
        // lightImageIDs is per instance, but lightfilledImageIDs is static. It is refilled only
        // while empty, so it keeps its contents across activity instances.
        if (lightImageIDs == null || lightImageIDs.size() == 0) {
            lightImageIDs = new ArrayList<Integer>();
            lightImageIDs.add(R.mipmap.spacedance_light_l);
            lightImageIDs.add(R.mipmap.spacedance_light_r);
            lightImageIDs.add(R.mipmap.spacedance_light_heart);
            lightImageIDs.add(R.mipmap.spacedance_light_bottom);
            lightImageIDs.add(R.mipmap.spacedance_light_b);
        }

        if (lightfilledImageIDs == null || lightfilledImageIDs.size() == 0) {
            lightfilledImageIDs = new ArrayList<Integer>();
            lightfilledImageIDs.add(R.mipmap.spacedance_light_l_filled);
            lightfilledImageIDs.add(R.mipmap.spacedance_light_r_filled);
            lightfilledImageIDs.add(R.mipmap.spacedance_light_heart_filled);
            lightfilledImageIDs.add(R.mipmap.spacedance_light_bottom_filled);
            lightfilledImageIDs.add(R.mipmap.spacedance_light_b_filled);
        }

        // 获得屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // screenwidth feeds the horizontal spacing in drawChooseLightFrame.
        screenwidth = metric.widthPixels;
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.spacedance_choose_left);
        letfWidth = bitmap.getWidth();
        leftheight = bitmap.getHeight();
        // The size of spacedance_light_b serves as picWidth and picheight for every icon, so all
        // five icons are laid out as if they had that size.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.spacedance_light_b);
        picWidth = bitmap.getWidth();
        picheight = bitmap.getHeight();

        bigAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_big2);
        // Overrides whatever duration the anim_big2 resource declares, so the pop on touch-down
        // lasts 100 ms.
        bigAnimation.setDuration(100);


    }

    /**
     * Message 0 redraws the icon row. It is the only message handled here, and onResume sends it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshLightFragme(true);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The redraw is deferred by 10 ms instead of being called directly. drawChooseLightFrame
        // reads lightslayout.getBottom(), which holds a real value only once layout has run.
        mHandler.sendEmptyMessageDelayed(0, 10);
        ((MyApplication) getApplication()).isActiveShowPop(id_tv_center);
    }

    private int getRandom(int range) {
        // A new Random per call. The result lies in 0..range-1, and a range of zero or less makes
        // nextInt throw IllegalArgumentException.
        Random random = new Random();
        int randNum = random.nextInt(range);
        return randNum;
    }

    // 清空邮箱下的图标以及文字
    private void removeLightViews() {
        if (lightimageViews != null) {
            // Removes each icon after clearing its animation, and the label at the same index for
            // the first five. The final removeAllViews also drops the hint text and any floating
            // copy.
            for (int i = 0; i < lightimageViews.size(); i++) {
                lightimageViews.get(i).clearAnimation();
                chooseLightFrame.removeView(lightimageViews.get(i));
                if (lightTextViews != null && i < 5)
                    chooseLightFrame.removeView(lightTextViews.get(i));
            }
            chooseLightFrame.removeAllViews();
        }
    }

    /**
     * 选择灯光的下拉界面，添加的底下的5个图标
     */
    private void drawChooseLightFrame() {// 开始画
        // Starts from an empty frame and fresh lists, so the view lists only ever hold the current
        // row.
        chooseLightFrame.removeAllViews();

        lightTextViews = new ArrayList<TextView>();
        lightimageViews = new ArrayList<ImageView>();

        // Adds one icon and one label per entry. The lists stay index-aligned with lightImageIDs
        // and lights.
        for (int i = 0; i < lightImageIDs.size(); i++) {
            // 加入窗口
            addLightView(i);
        }
        // 位置
        lightpoints = new Point[lightImageIDs.size()];
        // 计算位置
        int starY = lightslayout.getBottom() + Utils.dip2px(this, 100);
        // Five icons, each 1.5×picWidth wide, share the width with six equal gaps. Example:
        // screenwidth 1080 and picWidth 100 give 150-px icons and a gap of (1080 − 750) / 6 = 55.
        // The x positions are then 55, 260, 465, 670 and 875, and the last icon ends at 1025,
        // leaving a 55-px right margin.
        int starX = (screenwidth - (int) (picWidth * 1.5) * 5) / 6;
        int widthspace = (screenwidth - (int) (picWidth * 1.5) * 5) / 6;


        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        // The view must be added to the FrameLayout before its layout params are read. Only then
        // is getLayoutParams a FrameLayout.LayoutParams that the cast accepts.
        chooseLightFrame.addView(textView);
        textView.setTextColor(Color.BLACK);
        textView.setText("点按或拖动:");
        android.widget.FrameLayout.LayoutParams params2 = (android.widget.FrameLayout.LayoutParams) textView.getLayoutParams();
        params2.width = android.widget.FrameLayout.LayoutParams.WRAP_CONTENT;
        params2.height = android.widget.FrameLayout.LayoutParams.WRAP_CONTENT;
        params2.topMargin = lightslayout.getBottom() + Utils.dip2px(this, 50);
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(params2);

        // Each later x adds one icon width plus one gap to the previous x. All icons sit on the
        // same row, starY, which is 100 dp below lightslayout.
        lightpoints[0] = new Point(starX, starY);
        starX = (int) (picWidth * 1.5) + starX + widthspace;
        lightpoints[1] = new Point(starX, starY);
        starX = (int) (picWidth * 1.5) + starX + widthspace;
        lightpoints[2] = new Point(starX, starY);
        starX = (int) (picWidth * 1.5) + starX + widthspace;
        lightpoints[3] = new Point(starX, starY);
        starX = (int) (picWidth * 1.5) + starX + widthspace;
        lightpoints[4] = new Point(starX, starY);
        for (int i = 0; i < lightImageIDs.size(); i++) {
            setViewLocation(lightimageViews.get(i), lightpoints[i].x, lightpoints[i].y);
            // Names longer than two characters sit at the icon's x. Shorter ones, such as "心灯",
            // shift 5 dp right. Every label sits 3 dp below its 1.5×picWidth icon.
            if (lights[i].length() > 2) {
                setViewLocation(lightTextViews.get(i), lightpoints[i].x, lightpoints[i].y + (int) (picWidth * 1.5) + Utils.dip2px(this, 3));
            } else {
                setViewLocation(lightTextViews.get(i), lightpoints[i].x + Utils.dip2px(this, 5), lightpoints[i].y + (int) (picWidth * 1.5) + Utils.dip2px(this, 3));
            }
        }
    }

    //让View震一下
    private void shakeAnimation(View v) {
        // The shake is loaded fresh for each view, so every icon runs its own Animation instance.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.anim_shake);
        v.startAnimation(shake);
    }

    private Animation animation;
    private Animation rotateAcnimation;
    private Animation bigAnimation;
    // 移动图标
    private ImageView copyView;
    private Bitmap bitmap;
    private byte buf[];
    private int screenwidth;

    private void getLightCopyView(int i) {
        // Only one floating copy exists at a time; a previous copy is removed before the new one
        // is made.
        if (copyView != null) {
            chooseLightFrame.removeView(copyView);
        }
        copyView = null;
        copyView = new ImageView(this);
        chooseLightFrame.addView(copyView);
        // The tag carries the icon index. ACTION_UP reads it back to choose the filled image and
        // the value stored in lightResults.
        copyView.setImageResource(lightImageIDs.get(i));
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) copyView.getLayoutParams();
        // lightselectPoint must already hold the touched icon's position, which ACTION_DOWN sets
        // just before calling here. The copy then starts exactly over the original.
        params.leftMargin = lightselectPoint.x;
        params.topMargin = lightselectPoint.y;
        params.width = android.widget.FrameLayout.LayoutParams.WRAP_CONTENT;
        params.height = android.widget.FrameLayout.LayoutParams.WRAP_CONTENT;
        copyView.setClickable(true);
        copyView.setTag(i);
        copyView.setLayoutParams(params);

    }

    private void addLightView(int i) {
        ImageView view = new ImageView(this);
        chooseLightFrame.addView(view);
        // Each icon is square, 1.5×picWidth on a side. The icon's tag is its index into
        // lightImageIDs and lights.
        view.setImageResource(lightImageIDs.get(i));
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) (picWidth * 1.5);
        params.height = (int) (picWidth * 1.5);
        view.setLayoutParams(params);
        view.setTag(i);
        // Touches on every icon go to onTouch, which tells icons apart only by this tag.
        view.setOnTouchListener(this);
        shakeAnimation(view);

        lightimageViews.add(view);

        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setTextColor(Color.BLACK);
        chooseLightFrame.addView(textView);
        textView.setText(lights[i]);
        android.widget.FrameLayout.LayoutParams params2 = (android.widget.FrameLayout.LayoutParams) textView.getLayoutParams();
        params.width = (int) (picWidth * 1.5);
        params.height = (int) (picWidth * 1.5);
        textView.setLayoutParams(params2);

        lightTextViews.add(textView);
    }

    @Override
    public void onBackPressed() {
        // finish follows the default back handling so that the slide-right transition below can be
        // applied.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.hold_on, R.anim.slide_right);
    }

    /**
     * Positions a view by its left and top margins inside chooseLightFrame. The view must already
     * be a child of a FrameLayout for the cast to hold.
     */
    private void setViewLocation(View view, int x, int y) {
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
    }

    // 拖动的灯
    private Point lightselectPoint = new Point();
    /**
     * The finger position at ACTION_DOWN, relative to the touched icon. ACTION_UP compares against
     * it to tell a tap from a drag.
     */
    private int downX = -1;
    private int downY = -1;

    private int[] getLocation(View v) {
        int[] location = new int[2];
        // Screen coordinates, the same space as MotionEvent.getRawX/getRawY used on ACTION_UP.
        v.getLocationOnScreen(location);
        return location;
    }


    private void getLightsLocation() {
        // Recomputed on every release, so slot positions follow any scrolling. Only the first
        // lightCount entries are filled. Each point is the slot's screen origin offset by one
        // picture size, e.g. a slot at (220,700) with a 100×100 picture gives (320,800).
        lightchooselocations = new Point[10];// 点击的点
        for (int i = 0; i < lightCount; i++) {
            lightchooselocations[i] = new Point(getLocation(light_iv[i])[0] + picWidth, getLocation(light_iv[i])[1] + picheight);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // These locals are reset to 0 on every call. In ACTION_MOVE they are therefore 0, and the
        // offset is the finger's position within v.
        int startX = 0;
        int startY = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                startX = (int) event.getX();
                startY = (int) event.getY();
                // Records the icon's position before getLightCopyView reads it to place the copy.
                lightselectPoint = new Point((int) v.getX(), (int) v.getY());
                getLightCopyView((Integer) v.getTag());
                copyView.startAnimation(bigAnimation);
                Utils.playSound(this, R.raw.sound_tantiao);
                break;
            case MotionEvent.ACTION_UP:
                int x = (int) event.getRawX();// 绝对坐标
                // The drop rectangle runs from the raw finger x across the copy's width, and
                // vertically from half the copy's height above the finger. Example: raw (300,800)
                // with a 100×100 copy gives x 300..400 and y 750..850.
                int y = (int) event.getRawY() - copyView.getHeight() / 2;
                int x1 = x + copyView.getWidth();
                int y1 = y + copyView.getHeight();
                getLightsLocation();// 获得 position
                int endX = (int) event.getX();
                int endY = (int) event.getY();
                // A move under 10 px on both axes counts as a tap. Example: down (40,40), up
                // (45,48). A tap fills the first empty slot, and if all six slots are set nothing
                // changes.
                if (Math.abs(endX - downX) < 10 && Math.abs(endY - downY) < 10) {
                    for (int i = 0; i < lightCount; i++) {
                        if (application.lightResults[i] == -1) {
                            light_iv[i].setImageResource(lightfilledImageIDs.get((Integer) copyView.getTag()));
                            application.lightResults[i] = (Integer) copyView.getTag();
                            break;
                        }
                    }
                } else {
                    // A drag fills every slot whose point lies inside the drop rectangle, so one
                    // drop can fill several slots or none. With the numbers above, the point
                    // (320,800) falls inside and that slot is filled.
                    for (int i = 0; i < lightCount; i++) {
                        // x1,y1右下角点 x1,y左上角点
                        if (x1 >= lightchooselocations[i].x && x <= lightchooselocations[i].x && y1 >= lightchooselocations[i].y && y <= lightchooselocations[i].y) {
                            light_iv[i].setImageResource(lightfilledImageIDs.get((Integer) copyView.getTag()));
                            application.lightResults[i] = (Integer) copyView.getTag();
                        }
                    }
                }


                // The copy is removed on every release, whether the gesture was a tap, a drop on a
                // slot, or a miss.
                chooseLightFrame.removeView(copyView);
                break;
            case MotionEvent.ACTION_MOVE:
                endX = (int) event.getX();
                endY = (int) event.getY();
                int ox = 0;
                int oy = 0;

                // 计算偏移量
                if (endX - startX <= 0) {
                    // Both branches reduce to v.getX() + (endX − startX); the sign split only
                    // chooses how the offset is written.
                    ox = (int) v.getX() - (startX - endX);
                } else {
                    ox = (int) v.getX() + (endX - startX);
                }
                if (endY - startY <= 0) {
                    oy = (int) v.getY() - (startY - endY);
                } else {
                    oy = (int) v.getY() + (endY - startY);
                }

                // Places the copy's left edge half a picture width left of the computed x. Its top
                // sits one picture height plus 10 dp above the computed y, so the copy rides above
                // the finger.
                moveViewWithFinger(copyView, ox - picWidth / 2, oy - picheight - Utils.dip2px(this, 10));
                break;
        }

        // Returning true consumes the event, which keeps ACTION_MOVE and ACTION_UP coming to this
        // listener after ACTION_DOWN.
        return true;
    }

    private void moveViewWithFinger(View view, float rawX, float rawY) {
        // Moves the view by setting its margins, as setViewLocation does. It relies on the same
        // FrameLayout parent.
        FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = (int) rawX;
        params.topMargin = (int) rawY;
        view.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // The back icon and the left title share one exit path, with the same transition as the
        // back key.
        switch (v.getId()) {
            case R.id.id_iv_back:
            case R.id.id_tv_left:
                finish();
                overridePendingTransition(R.anim.hold_on, R.anim.slide_right);
                break;
            default:
                break;
        }

    }

    private void decideSingleCmd(int choose, boolean flag) {
        Log.e("newdance", "decideSingleCmd");
        // Starts a new 16-byte buffer of four 4-byte records with the cursor at 0. The first two
        // records take bytes 0–7, and the cursor then moves to 8.
        temp = 0;
        buf = new byte[16];
        buf[temp + 3] = (byte) (0x0A);
        temp += 4;
        buf[temp + 3] = (byte) (0x03);
        temp += 4;
        // Fills the last record with 0x7f. The branch below then appends up to two records from
        // byte 8. Writing past byte 15 would throw ArrayIndexOutOfBoundsException.
        buf[buf.length - 4] = (byte) 0x7f;// 末尾4字节是云台
        buf[buf.length - 3] = (byte) 0x7f;
        buf[buf.length - 2] = (byte) 0x7f;
        buf[buf.length - 1] = (byte) 0x7f;

        // When flag is true, two lamp records are written for the same lamp: status 0x04 with time
        // 0, then status 0x01 with time 9. When flag is false, a step record is written for the
        // chosen type, followed by a fixed step record.
        if (flag) {// 绑定动作
            saveBuffSingle(0, choose, false, 0x04);// 灯光;
            letLampOffSingle(choose);
        } else {// 不绑定 或解绑
            saveBuffSingle(0, choose, true, 0);// 动作，不是灯光
            letItDownsingle(0);
        }
    }

    private void letItDown(int t) {
        // Appends one step record: leading byte 0x02, two zero bytes, then t cast to a byte. The
        // cursor advances by 4.
        buf[temp++] = 0x02;
        buf[temp++] = 0x00;
        buf[temp++] = 0x00;
        buf[temp++] = (byte) t;
        // 00=停顿，01=走路，02=跑步，03=爬楼梯，04=爬坡，05=下楼梯，06=下坡，
        // 07=太空漫步，08=鬼步，09=立定
    }

    private void letItDownsingle(int t) {
        buf[temp++] = 0x02;
        buf[temp++] = 0x00;
        buf[temp++] = 0x00;
        // Same record as letItDown, with the last byte always 9.
        buf[temp++] = (byte) (9);// 步伐动作，9=立定
        // 00=停顿，01=走路，02=跑步，03=爬楼梯，04=爬坡，05=下楼梯，06=下坡，
        // 07=太空漫步，08=鬼步，09=立定
    }

    private void letLampOff(int lamp, int time) {// 关灯
        Log.e("newdance", "关灯");
        // Appends a lamp record with status 0x01 and the given time. The int time widens to float
        // for lampType.
        lampType(lamp, 0x01, time);
    }

    private void lampType(int type, int cmd_status, float cmd_time) {

        // Each lamp type maps to a different second byte, and each record starts with 0x01. A type
        // outside 0–4 writes nothing and leaves temp unchanged. The float time is cast to a byte
        // via int, so 200.7 becomes 200, which is stored as −56.
        switch (type) {
            case 0:// bogo灯 绿色传感器
                buf[temp++] = 0x01;
                buf[temp++] = 0x02;
                buf[temp++] = (byte) (cmd_status);
                buf[temp++] = (byte) (cmd_time);
                break;
            case 1:// 悬浮灯 心灯
                buf[temp++] = 0x01;
                buf[temp++] = 0x03;
                buf[temp++] = (byte) (cmd_status);
                buf[temp++] = (byte) (cmd_time);
                break;
            case 2:// 左高手灯 左边灯
                buf[temp++] = 0x01;
                buf[temp++] = 0x01;
                buf[temp++] = (byte) (cmd_status);
                buf[temp++] = (byte) (cmd_time);
                break;
            case 3:// 右高手灯 右边灯
                buf[temp++] = 0x01;
                buf[temp++] = 0x00;
                buf[temp++] = (byte) (cmd_status);
                buf[temp++] = (byte) (cmd_time);
                break;
            case 4:// 心灯 蓝色传感器
                buf[temp++] = 0x01;
                buf[temp++] = 0x04;
                buf[temp++] = (byte) (cmd_status);// 开关状态0=关灯，1=开灯，2=亮度增，3=颜色切换明
                buf[temp++] = (byte) (cmd_time);
                break;
        }
    }

    private void letLampOffSingle(int lamp) {// 关灯
        // Appends a lamp record for lamp with status 0x01 and time 9.
        lampType(lamp, 0x01, 9);

    }

    private void saveBuffSingle(int cmd_time, int type, boolean isWhat,
                                int cmd_status) {
        // If isWhat is true, a step record is written whose value byte is always 0 and cmd_time is
        // ignored. Otherwise the lamp record is the same as lampType builds, taking status and
        // time from the arguments. A type outside 0–4 writes nothing in either branch.
        if (isWhat) {
            int value = 0;
            switch (type) {

                case 0:// 前进
                    Log.e("newdance", "前进： ");
                    buf[temp++] = 0x02;// 步伐
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 0x01;// 部伐动作
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 0x05;// 类型
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) value;// 数值
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    break;
                case 1:// 后退
                    Log.e("newdance", "后退： ");
                    buf[temp++] = 0x02;// 步伐
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 0x02;// 部伐动作
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = 0x05;// 类型
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    buf[temp++] = (byte) value;
                    Log.e("newdance", "buf[temp] temp: " + temp);
                    break;
                case 2:
                    buf[temp++] = 0x02;
                    buf[temp++] = 0x06;
                    buf[temp++] = 0x05;
                    buf[temp++] = (byte) value;
                    break;
                case 3:
                    buf[temp++] = 0x02;
                    buf[temp++] = 0x05;
                    buf[temp++] = 0x05;
                    buf[temp++] = (byte) value;

                    break;
                case 4:// 云台
                    buf[temp++] = 0x02;
                    buf[temp++] = 0x04;
                    buf[temp++] = (byte) 0xB6;
                    buf[temp++] = (byte) value;

                    break;
                default:
                    break;
            }

        } else {
            switch (type) {
                case 0:// bogo灯 绿色传感器
                    buf[temp++] = 0x01;
                    buf[temp++] = 0x02;
                    buf[temp++] = (byte) (cmd_status);// 开关状态0=关灯，1=开灯， 2=亮度增，//心灯为3的时候是 ：3颜色切换明
                    buf[temp++] = (byte) (cmd_time);
                    break;
                case 1:// 悬浮灯
                    buf[temp++] = 0x01;
                    buf[temp++] = 0x03;
                    buf[temp++] = (byte) (cmd_status);
                    buf[temp++] = (byte) (cmd_time);
                    break;
                case 2:// 左高手灯
                    buf[temp++] = 0x01;
                    buf[temp++] = 0x01;
                    buf[temp++] = (byte) (cmd_status);
                    buf[temp++] = (byte) (cmd_time);
                    break;
                case 3:// 右高手灯
                    buf[temp++] = 0x01;
                    buf[temp++] = 0x00;
                    buf[temp++] = (byte) (cmd_status);
                    buf[temp++] = (byte) (cmd_time);
                    break;
                case 4:// 心灯
                    buf[temp++] = 0x01;
                    buf[temp++] = 0x04;
                    buf[temp++] = (byte) (cmd_status);
                    buf[temp++] = (byte) (cmd_time);
                    break;
                default:
                    break;
            }
        }
    }

    private void sendBrocastBuffToApp(int msg, byte[] buf) {
        // Broadcasts the buffer with action android.intent.action.MAIN, under the extras "msg" and
        // "buf". Receivers get the array as placed in the Intent.
        Intent ii = new Intent("android.intent.action.MAIN");
        ii.putExtra("msg", msg);
        ii.putExtra("buf", buf);
        sendBroadcast(ii);
    }
}
