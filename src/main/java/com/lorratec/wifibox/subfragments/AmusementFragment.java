/*
 * A tab page with four buttons (drive, dance, energy, touch) and a small status area beside them.
 * Clicking one of the four buttons broadcasts a MAIN intent carrying msg 52 and a per-button cmd
 * code, then starts the matching activity. The status views are reset by updateProgress, set again
 * in onResume from mApplication.isOffLine(), and changed by a receiver for the SHOW_TIPS,
 * HIDE_TIPS, CHANGE_TIPS and show_welcome actions. That receiver is registered in
 * onActivityCreated and unregistered in onDestroy. popBottom opens a bottom popup whose two views
 * also use this fragment as their click listener, so onClick handles those clicks too.
 */
package com.lorratec.wifibox.subfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorratec.wifibox.DanceFragmentActivity;
import com.lorratec.wifibox.DriverActivity;
import com.lorratec.wifibox.EnergyActivity;
import com.lorratec.wifibox.NewGameActivity;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.utils.LinkPopwindow;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.ScreenUtils;
import com.lorratec.wifibox.utils.Utils;
import com.lorratec.wifibox.utils.WelcomePopwindow;

public class AmusementFragment extends BaseContainerFragment implements View.OnClickListener {

    private Button id_btn_drive, id_btn_dance, id_btn_energy, id_btn_touch;
    private TextView id_tv_reconn;
    private ImageView id_iv_progress, id_iv_arrow;
    private FrameLayout id_tv_msg_active;

    private int width;
    private int height;
    /**
     * Holds the popup most recently built by popBottom. It stays null until the first popup opens,
     * which is why the popup button cases check it before dismissing.
     */
    private PopupWindow mPopupWindow;

    private Intent intent;

    private View rootView;
    /**
     * Becomes true only when the fragment is restored from a Bundle written by
     * onSaveInstanceState. It then skips the updateProgress call in onActivityCreated, although
     * onResume still runs updateProgress.
     */
    private boolean mCacheView;
    /**
     * Limits the welcome popup in onResume to one showing per fragment instance. The show_welcome
     * broadcast ignores this flag.
     */
    private boolean isFirstWelcome = true;
    private AnimationDrawable animationDrawable;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment instance and reused when the fragment's view is
        // recreated.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_amusement, container, false);
        }
        // A reused view may still be attached to its old container. Android refuses to add a child
        // that already has a parent, so the view is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        height = ScreenUtils.getScreenHeight(getActivity());
        width = ScreenUtils.getScreenWidth(getActivity());
        //注册广播
        filter();
        // Must run before updateProgress, because updateProgress and the receiver use the views
        // found here.
        init(rootView);
        // onSaveInstanceState always writes true, so any restored state turns on mCacheView.
        if(savedInstanceState != null) {
            mCacheView=savedInstanceState.getBoolean("cache");
        }
        if(!mCacheView) {
            updateProgress();
        }
    }


    /**
     * 更新进度
     * */
    private void updateProgress() {
        boolean isShowOrHide = (boolean) SPUtils.get(getActivity(), "isShowOrHide", false);
        boolean auto = (boolean) SPUtils.get(getActivity(), "AUTO", false);
        Log.e("amusement", "auto: " + auto + "   isShowOrHide: " + isShowOrHide);
        // The two preference values are only logged. Whatever they hold, all four status views end
        // hidden. INVISIBLE keeps the message frame's layout space, while GONE removes the other
        // views from the layout.
        id_iv_progress.setVisibility(View.GONE);
        id_tv_msg_active.setVisibility(View.INVISIBLE);
        id_tv_reconn.setVisibility(View.GONE);
        id_iv_arrow.setVisibility(View.GONE);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("cache",true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are reset first. When online, only the active-message frame is then shown
        // again.
        updateProgress();
        if (!mApplication.isOffLine()) {
            id_tv_msg_active.setVisibility(View.VISIBLE);
            id_iv_arrow.setVisibility(View.GONE);
            id_tv_reconn.setVisibility(View.GONE);
        } else {
            id_iv_progress.setVisibility(View.GONE);
            id_tv_msg_active.setVisibility(View.INVISIBLE);
            id_iv_arrow.setVisibility(View.GONE);
            id_tv_reconn.setVisibility(View.GONE);
        }

        // The key defaults to "", so a missing uuid and an empty uuid both count as "no uuid". The
        // welcome popup then shows, anchored to the dance button.
        String tempuuid = (String) SPUtils.get(getActivity(), "uuid", "");
        if (isFirstWelcome && (tempuuid == null || tempuuid.equals(""))) {
            WelcomePopwindow.show(getActivity(), id_btn_dance);
            isFirstWelcome = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in filter(), so the status views stop being updated
        // once the fragment is destroyed.
        getActivity().unregisterReceiver(receiveMsgReceiver);
    }

    /**
     * Finds the views and makes this fragment their click listener. The cast of the progress
     * drawable only works when animation_loading is an animation-list resource.
     */
    private void init(View view) {
        id_btn_drive = (Button) view.findViewById(R.id.id_btn_drive);
        id_btn_drive.setOnClickListener(this);
        id_btn_dance = (Button) view.findViewById(R.id.id_btn_dance);
        id_btn_dance.setOnClickListener(this);
        id_btn_touch = (Button) view.findViewById(R.id.id_btn_touch);
        id_btn_touch.setOnClickListener(this);
        id_btn_energy = (Button) view.findViewById(R.id.id_btn_energy);
        id_btn_energy.setOnClickListener(this);
        id_iv_progress = (ImageView) view.findViewById(R.id.id_iv_progress);
        id_tv_msg_active = (FrameLayout) view.findViewById(R.id.id_tv_msg_active);
        id_tv_reconn = (TextView) view.findViewById(R.id.id_tv_reconn);
        id_iv_arrow = (ImageView) view.findViewById(R.id.id_iv_arrow);
        id_tv_msg_active.setOnClickListener(this);
        id_iv_arrow.setOnClickListener(this);
        id_tv_reconn.setOnClickListener(this);
        id_iv_progress.setImageResource(R.drawable.animation_loading);
        animationDrawable = (AnimationDrawable) id_iv_progress.getDrawable();
    }


    @Override
    public void onClick(View v) {

        // Handles clicks from the fragment's own views and from the popup's id_tv_conn and
        // id_ll_cancel, which popBottom wires to this listener.
        switch (v.getId()) {
            case R.id.id_tv_msg_active:  //显示link
                if (!mApplication.isOffLine()) {
                    LinkPopwindow.show(true, getActivity(), id_tv_msg_active);
                }
                break;
            case R.id.id_tv_reconn:
            case R.id.id_iv_arrow:  //断开link
                // A fast repeat click returns at once. This also skips the click sound at the end
                // of the method.
                if (!Utils.isFastClick()) {
                    popBottom();
                } else {
                    return;
                }
                break;
            case R.id.id_btn_drive: //驾驶
                if (!Utils.isFastClick()) {
                    offLine();
                    // Each of the four buttons sends msg 52 with its own cmd: drive 100, dance
                    // 200, energy 300, touch 400. The broadcast goes out before the activity
                    // starts.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.putExtra("msg", 52);
                    intent.putExtra("cmd", 100);
                    getActivity().sendBroadcast(intent);
                    // The local intent is the broadcast, and the field keeps the intent of the
                    // activity that was started.
                    this.intent = new Intent(getActivity(), DriverActivity.class);
                    startActivity(this.intent);
                } else {
                    return;
                }
                break;
            case R.id.id_btn_energy:    //能量
                if (!Utils.isFastClick()) {
                    offLine();
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.putExtra("msg", 52);
                    intent.putExtra("cmd", 300);
                    getActivity().sendBroadcast(intent);
                    this.intent = new Intent(getActivity(), EnergyActivity.class);
                    startActivity(this.intent);
                } else {
                    return;
                }
                break;
            case R.id.id_btn_dance: //舞蹈
                if (!Utils.isFastClick()) {
                    offLine();
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.putExtra("msg", 52);
                    intent.putExtra("cmd", 200);
                    getActivity().sendBroadcast(intent);
                    this.intent = new Intent(getActivity(), DanceFragmentActivity.class);
                    startActivity(this.intent);
                } else {
                    return;
                }
                break;
            case R.id.id_btn_touch: //触碰
                if (!Utils.isFastClick()) {
                    offLine();
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.putExtra("msg", 52);
                    intent.putExtra("cmd", 400);
                    getActivity().sendBroadcast(intent);
                    this.intent = new Intent(getActivity(), NewGameActivity.class);
                    startActivity(this.intent);
                } else {
                    return;
                }
                break;
            case R.id.id_tv_conn:   //断开按钮
                // Closes the popup, stores "select" = "true", then broadcasts RECONN_RESET.
                if (mPopupWindow != null) mPopupWindow.dismiss();
                SPUtils.put(getActivity(), "select", "true");
                Intent seintent = new Intent("com.jieli.wifibox.RECONN_RESET");
                getActivity().sendBroadcast(seintent);

                break;
            case R.id.id_ll_cancel: //取消按钮
                if (mPopupWindow != null) mPopupWindow.dismiss();
                break;
            default:
                break;
        }
        // The sound plays for every click that gets this far, including the popup buttons and ids
        // with no matching case.
        Utils.playSound(getActivity(), R.raw.sound_tantiao);

    }

    /**
     * 跳转时
     */
    private void offLine() {
        if (!mApplication.isOffLine()) {
        }
    }


    /**
     * Called from onActivityCreated. The receiver is registered on the hosting activity, so it is
     * tied to that activity's lifetime until onDestroy unregisters it.
     */
    private void filter() {
        IntentFilter inf = new IntentFilter();
        inf.addAction("com.jieli.wifibox.SHOW_TIPS");
        inf.addAction("com.jieli.wifibox.HIDE_TIPS");
        inf.addAction("com.jieli.wifibox.CHANGE_TIPS");
        //展示第一次进级联欢页面引导
        inf.addAction("com.jieli.wifibox.show_welcome");
        getActivity().registerReceiver(receiveMsgReceiver, inf);
    }

    /**
     * Runs on the main thread and changes the views found by init.
     */
    private BroadcastReceiver receiveMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.jieli.wifibox.show_welcome")) {
                //第一次进级联欢页面引导提示popupwindow
                WelcomePopwindow.show(getActivity(), id_btn_dance);
            }else if (action.equals("com.jieli.wifibox.SHOW_TIPS")) {
                // The message frame is shown only while online, but RETURN_RED is broadcast either
                // way.
                if (!mApplication.isOffLine()) {
                    id_iv_progress.setVisibility(View.GONE);
                    id_tv_msg_active.setVisibility(View.VISIBLE);
                    id_iv_arrow.setVisibility(View.GONE);
                    id_tv_reconn.setVisibility(View.GONE);
                }
                Intent return_intent = new Intent("com.jieli.wifibox.RETURN_RED");
                getActivity().sendBroadcast(return_intent);
            } else if (action.equals("com.jieli.wifibox.HIDE_TIPS")) {
                // Gives the same all-hidden state that updateProgress sets.
                id_iv_progress.setVisibility(View.GONE);
                id_tv_msg_active.setVisibility(View.INVISIBLE);
                id_tv_reconn.setVisibility(View.GONE);
                id_iv_arrow.setVisibility(View.GONE);
            } else if (action.equals("com.jieli.wifibox.CHANGE_TIPS")) {
            }
        }
    };


    /**
     * popupWindow取消连接
     */
    private void popBottom() {
        // Each call builds a new popup and replaces the reference in mPopupWindow. It is full
        // width, wraps its content height, and is anchored at the bottom centre of the activity's
        // R.id.parent view.
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.pop_bottom, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopupWindow.update();
        TextView id_tv_conn = (TextView) contentView.findViewById(R.id.id_tv_conn);
        LinearLayout id_ll_cancel = (LinearLayout) contentView.findViewById(R.id.id_ll_cancel);
        // Sends these clicks to onClick, whose id_tv_conn and id_ll_cancel cases dismiss the
        // popup.
        id_tv_conn.setOnClickListener(this);
        id_ll_cancel.setOnClickListener(this);
    }
}
