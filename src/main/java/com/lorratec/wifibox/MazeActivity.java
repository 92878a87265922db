/*
 * Runs a maze-game screen controlled by four arrow images that react to touch, plus a back image,
 * a left header label and a stop button. Touch handling records which arrows are held. It works
 * out a diagonal code when a second arrow is pressed while a first arrow's direction flag is set,
 * and it scales the arrows with grow and shrink animations. clearAnim and clearData share the
 * direction flags: clearAnim sets the flag for a lone press and stops the other arrows'
 * animations, while any release resets every flag and the diagonal code.
 */
package com.lorratec.wifibox;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorratec.wifibox.utils.Utils;

/**
 * The activity is the single listener for every control, so both callbacks tell the views apart by
 * id.
 */
public class MazeActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private ImageView id_iv_left;
    private ImageView id_iv_right;
    private ImageView id_iv_up;
    private ImageView id_iv_down;
    /**
     * Each animation is loaded once and the same instance is started on every arrow that is
     * highlighted; animation_small only runs when an arrow is released.
     */
    private Animation animation_big;
    private Animation animation_small;
    private ImageView id_iv_back;
    private TextView id_tv_left;
    private TextView id_tv_center;
    private Button stopgame_btn;

    /**
     * Each flag is true from an arrow's ACTION_DOWN until its ACTION_UP. Here they are read only
     * by clearData to decide isWalk.
     */
    private boolean isUPdowm=false,isDowndown=false,isLeftdown=false,isRightDown=false;
    /**
     * Direction flags are set only by clearAnim and are all reset together by clearData. isWalk
     * starts true and becomes false once a release leaves no arrow held; nothing here sets it back
     * to true.
     */
    private boolean up,down,left,right,isWalk=true;

    // 0 none, 1 up-left, 2 up-right, 3 down-left, 4 down-right
    private int changeDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because findViewById searches the content view
        // and would find nothing without it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maze);
        initView();
    }

    private void initView() {
        id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
        id_tv_left = (TextView) findViewById(R.id.id_tv_left);
        id_tv_center = (TextView) findViewById(R.id.id_tv_center);
        stopgame_btn= (Button) findViewById(R.id.stop_game_btn);

        // Fills the shared header with the screen title and a visible left label.
        id_tv_center.setText("闯迷宫");
        id_tv_left.setText("游戏天才");
        id_tv_left.setVisibility(View.VISIBLE);
        id_iv_back.setVisibility(View.VISIBLE);

        // Only the back image, the label and the stop button take clicks; the arrows below use
        // touch so that press and release can be handled separately.
        id_tv_left.setOnClickListener(this);
        id_iv_back.setOnClickListener(this);
        stopgame_btn.setOnClickListener(this);


        id_iv_down = (ImageView) findViewById(R.id.id_iv_down);
        id_iv_left = (ImageView) findViewById(R.id.id_iv_left);
        id_iv_right = (ImageView) findViewById(R.id.id_iv_right);
        id_iv_up = (ImageView) findViewById(R.id.id_iv_up);

        id_iv_down.setOnTouchListener(this);
        id_iv_left.setOnTouchListener(this);
        id_iv_right.setOnTouchListener(this);
        id_iv_up.setOnTouchListener(this);

        animation_big = AnimationUtils.loadAnimation(this, R.anim.anim_big);
        animation_small = AnimationUtils.loadAnimation(this, R.anim.anim_small);
    }

    @Override
    public void onClick(View v) {
        // Only the back image and the label close the screen; the stop button falls through to the
        // sound.
        switch (v.getId()) {
            case R.id.id_iv_back:
            case R.id.id_tv_left:
                finish();
                break;
        }
        // finish() does not return early, so the sound plays for all three clickable views,
        // including the two that close the screen.
        Utils.playSound(this, R.raw.sound_tantiao);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The up branch reads event.getAction() again instead of this local, but both give the
        // same value.
        int action = event.getAction();
        switch (v.getId()) {
            case R.id.id_iv_up:
                switch (event.getAction()) {
                    // Example: a lone press on up while no flag is set runs clearAnim(up), which
                    // sets up. Pressing up after left has set its flag gives changeDirection 1 and
                    // grows both up and left.
                    case MotionEvent.ACTION_DOWN:
                        Log.e("remoteFragment", "up is down");
                        isUPdowm = true;
                        // When neither side flag is set, changeDirection keeps its previous value,
                        // which is 0 after any release.
                        if (left) {
                            changeDirection = 1;
                        } else if (right) {
                            changeDirection = 2;
                        }
                        // Three outcomes: with no conflicting flag this is a lone press; with only
                        // right set, up and right grow; with up or left set, up and left grow.
                        if (!up && !left) {
                            if (!up && !right) {
                                clearAnim(R.id.id_iv_up);
                                id_iv_up.startAnimation(animation_big);

                            } else {
                                id_iv_up.startAnimation(animation_big);
                                id_iv_right.startAnimation(animation_big);
                            }

                        } else {
                            id_iv_up.startAnimation(animation_big);
                            id_iv_left.startAnimation(animation_big);
                        }
                        break;
                    // Releasing one arrow clears every direction flag and the diagonal code, even
                    // if another arrow is still held.
                    case MotionEvent.ACTION_UP:
                        isUPdowm = false;
                        Log.e("remoteFragment", "up is up");
                        clearData();

                        id_iv_up.startAnimation(animation_small);
                        break;
                }
                break;
            case R.id.id_iv_down:
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isDowndown = true;
                        Log.e("remoteFragment", "down is down");
                        // Down combines with left or right into codes 3 and 4, mirroring the up
                        // branch.
                        if (left) {
                            changeDirection = 3;
                        } else if (right) {
                            changeDirection = 4;
                        }
                        // The same three outcomes as up: a lone press, down with right, or down
                        // with left.
                        if (!down && !left) {
                            if (!down && !right) {
                                clearAnim(R.id.id_iv_down);

                                id_iv_down.startAnimation(animation_big);

                            } else {
                                id_iv_down.startAnimation(animation_big);
                                id_iv_right.startAnimation(animation_big);
                            }
                        } else {
                            id_iv_down.startAnimation(animation_big);
                            id_iv_left.startAnimation(animation_big);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        isDowndown = false;
                        Log.e("remoteFragment", "down is up");
                        clearData();
                        id_iv_down.startAnimation(animation_small);
                        break;
                }
                break;
            case R.id.id_iv_left:

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isLeftdown = true;
                        Log.e("remoteFragment", "left is down");
                        // Left pairs with up for code 1 and with down for code 3. The up check
                        // comes first, so if both flags are set the result is 1.
                        if (up) {
                            changeDirection = 1;
                        } else if (down) {
                            changeDirection = 3;
                        }
                        // The inner else is reached when the down flag is set, and it grows down
                        // with left.
                        if (!left && !up) {
                            if (!left && !down) {
                                clearAnim(R.id.id_iv_left);
                                id_iv_left.startAnimation(animation_big);
                            } else {
                                id_iv_down.startAnimation(animation_big);
                                id_iv_left.startAnimation(animation_big);
                            }

                        } else {
                            id_iv_up.startAnimation(animation_big);
                            id_iv_left.startAnimation(animation_big);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        isLeftdown = false;
                        Log.e("remoteFragment", "left is up");
                        clearData();
                        id_iv_left.startAnimation(animation_small);
                        break;
                }
                break;
            case R.id.id_iv_right:
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        isRightDown = true;
                        Log.e("remoteFragment", "right is down");
                        // Right pairs with up for code 2 and with down for code 4.
                        if (up) {
                            changeDirection = 2;
                        } else if (down) {
                            changeDirection = 4;
                        }
                        // The inner else is reached when the down flag is set, and it grows down
                        // with right.
                        if (!right && !up) {
                            if (!right && !down) {
                                clearAnim(R.id.id_iv_right);
                                id_iv_right.startAnimation(animation_big);
                            } else {
                                id_iv_down.startAnimation(animation_big);
                                id_iv_right.startAnimation(animation_big);
                            }
                        } else {
                            id_iv_up.startAnimation(animation_big);
                            id_iv_right.startAnimation(animation_big);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isRightDown = false;
                        Log.e("remoteFragment", "right is up");
                        clearData();
                        id_iv_right.startAnimation(animation_small);
                        break;
                }
                break;
        }

        // Returning true consumes every event, so each arrow keeps receiving the rest of its
        // gesture, including the ACTION_UP that shrinks it.
        return true;
    }

    /**
     * Called after the released arrow's pressed flag has already been cleared.
     */
    private void clearData() {
        // Example: hold up and left, then release left. isLeftdown is false but isUPdowm is still
        // true, so isWalk stays unchanged while the flags and code are still reset.
        if (!isUPdowm && !isDowndown && !isLeftdown && !isRightDown) isWalk = false;
        changeDirection = 0;
        left = false;
        right = false;
        up = false;
        down = false;
    }

    /**
     * Takes a lone-pressed arrow's id, stops the other three arrows' animations and marks only
     * that direction. Flags set earlier stay until clearData runs.
     */
    private void clearAnim(int id) {
        switch (id) {
            case R.id.id_iv_down:
                id_iv_up.clearAnimation();
                id_iv_left.clearAnimation();
                id_iv_right.clearAnimation();
                down = true;
                break;
            case R.id.id_iv_left:
                id_iv_down.clearAnimation();
                id_iv_up.clearAnimation();
                id_iv_right.clearAnimation();
                left = true;
                break;
            case R.id.id_iv_right:
                id_iv_down.clearAnimation();
                id_iv_left.clearAnimation();
                id_iv_up.clearAnimation();
                right = true;
                break;
            case R.id.id_iv_up:
                id_iv_down.clearAnimation();
                id_iv_left.clearAnimation();
                id_iv_right.clearAnimation();
                up = true;
                break;
        }
        // Plays on each lone press, whatever id is passed.
        Utils.playSound(this, R.raw.sound_tantiao);
    }
}
