/*
 * Lets the user start one of two items on the device and shows a spinning stop control for it
 * while it plays. A tap sends a broadcast with action android.intent.action.MAIN, msg 52 and cmd
 * 201 or 202, and shows that item's stop layout. It then polls: two seconds later it broadcasts
 * msg 60, and from the second poll on it reads "showme_state" from SPUtils every second until the
 * state is 1. A stop tap or onPause broadcasts cmd 1000 and hides both layouts. The handler is
 * passed to DanceFragmentActivity so that activity can post messages to it. The flags isGetState
 * and isFirstGet and the field currentSong tie the taps, the polling and the timer task together.
 */
package com.lorratec.wifibox.subfragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorratec.wifibox.DanceFragmentActivity;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class ShowMeFragment extends Fragment implements View.OnClickListener{
    /**
     * getInstanse creates this on first call and returns the same object afterwards.
     */
    private static ShowMeFragment newShowMeFragment;
    private TextView showme1,showme2;
    private View mView;
    private ImageButton stopround1,stopround2;
    private FrameLayout stoplayout1,stoplayout2;
    private MyApplication mApplication;
    private Animation rotateAcnimation;

    /**
     * Passes messages to default handling; onPause uses it only to remove looperRunnable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };



    public static ShowMeFragment getInstanse() {
        if (newShowMeFragment == null) {
            newShowMeFragment = new ShowMeFragment();
        }
        return newShowMeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initView, which runs later in onActivityCreated, can find the child views.
        mView = inflater.inflate(R.layout.fragment_showme, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application object must be a MyApplication.
        mApplication = (MyApplication) getActivity().getApplication();
        initView();
    }

    private void initView() {
        showme1 = (TextView) mView.findViewById(R.id.showme1_tv);
        showme2 = (TextView) mView.findViewById(R.id.showme2_tv);

        showme1.setOnClickListener(this);
        showme2.setOnClickListener(this);

        stoplayout1 = (FrameLayout)mView.findViewById(R.id.stop_layout1);
        stoplayout2= (FrameLayout)mView.findViewById(R.id.stop_layout2);
        stopround1= (ImageButton)mView.findViewById(R.id.stop_round1);
        stopround2= (ImageButton)mView.findViewById(R.id.stop_round2);

        stoplayout1.setOnClickListener(this);
        stoplayout2.setOnClickListener(this);
        // Hides both stop layouts and also broadcasts the stop command each time the view is set
        // up.
        showStopView(false,0);
    }
    /**
     * 1 or 2 for the last item started, -1 until a tap; the timer task reads it to pick which
     * start command to resend.
     */
    private int currentSong = -1;
    /**
     * With isshow true, flag 1 or 2 shows that item's layout and hides the other's; any other flag
     * does nothing. With isshow false it broadcasts stop and hides both.
     */
    private void showStopView(boolean isshow, int flag) {
        if(isshow){
            if(flag == 1){
                stopround2.clearAnimation();
                stoplayout2.setVisibility(View.INVISIBLE);
                stoplayout1.setVisibility(View.VISIBLE);
                showRoundAnimation(stopround1);
            }else if(flag == 2){
                stopround1.clearAnimation();
                stoplayout1.setVisibility(View.INVISIBLE);
                stoplayout2.setVisibility(View.VISIBLE);
                showRoundAnimation(stopround2);
            }

        }else{
            //stop
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.putExtra("msg", 52);
            intent.putExtra("cmd", 1000);
            getActivity().sendBroadcast(intent);

            stopround1.clearAnimation();
            stoplayout1.setVisibility(View.INVISIBLE);
            stopround2.clearAnimation();
            stoplayout2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // One intent serves both start cases; the sound at the end plays for every click,
        // including stop.
        Intent intent = new Intent("android.intent.action.MAIN");
        switch (v.getId()) {
            case R.id.showme1_tv:
                currentSong = 1;
                intent.putExtra("msg", 52);
                intent.putExtra("cmd", 201);
                getActivity().sendBroadcast(intent);
                showStopView(true,1);

                // The first poll, two seconds later, only sends the request; the stored state is
                // read from the second poll on.
                isGetState = true;
                isFirstGet = true;
                handler.sendEmptyMessageDelayed(1,2000);

                break;
            case R.id.stop_layout1:
            case R.id.stop_layout2:
                showStopView(false,0);
                // With isGetState false, a poll message already queued does nothing when it
                // arrives.
                isGetState = false;
                break;
            case R.id.showme2_tv:
                currentSong = 2;
                intent.putExtra("msg", 52);
                intent.putExtra("cmd", 202);
                getActivity().sendBroadcast(intent);
                showStopView(true,2);
                isGetState = true;
                isFirstGet = true;
                handler.sendEmptyMessageDelayed(1,2000);
                break;
        }
        Utils.playSound(getActivity(), R.raw.sound_tantiao);
    }


    private void showRoundAnimation(View view) {
        // A new rotation is loaded each time, with a linear interpolator so the spin speed stays
        // constant.
        rotateAcnimation =AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_anim);
        rotateAcnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotateAcnimation);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops playback and hides both layouts.
        mHandler.removeCallbacks(looperRunnable);
        showStopView(false,0);
    }

    /**
     * what 0 stops and hides; what 1 polls only while isGetState is set; other values are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    showStopView(false,0);
                    break;
                case 1:
                    if(isGetState){
                        getShowmeState();
                    }
                    break;

            }
        }
    };


    Runnable looperRunnable = new Runnable() {
        @Override
        public void run() {
            // Replaces the timer field with a new Timer that runs task at once and then every
            // 90000 ms.
            timer = new Timer();
            timer.schedule(task,0,90000);
        }
    };

    Timer timer = new Timer();
    /**
     * Resends the start command of the current item; with currentSong -1 it sends nothing.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if(currentSong == 1){
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.putExtra("msg", 52);
                intent.putExtra("cmd", 201);
                getActivity().sendBroadcast(intent);
            }else if(currentSong == 2){
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.putExtra("msg", 52);
                intent.putExtra("cmd", 202);
                getActivity().sendBroadcast(intent);
            }

        }
    };

    private boolean isGetState = false;
    private boolean isFirstGet = true;
    /**
     * Skips everything once the fragment is detached. State 0 schedules another poll in a second;
     * state 1 ends polling and hides both layouts; any other value stops scheduling without
     * hiding. The stored value must be an Integer.
     */
    private void getShowmeState() {
        if(getActivity() != null){
            Intent intent1 = new Intent("android.intent.action.MAIN");  //获取状态
            intent1.putExtra("msg", 60);
            getActivity().sendBroadcast(intent1);

            if(isFirstGet){
                isFirstGet = false;
                handler.sendEmptyMessageDelayed(1,1000);
            }else{
                int state =(int) SPUtils.get(getActivity(),"showme_state",0);
                if(state == 0){ //非stop
                    handler.sendEmptyMessageDelayed(1,1000);
                }else if(state == 1){//stop
                    isGetState = false;
                    stopround1.clearAnimation();
                    stoplayout1.setVisibility(View.INVISIBLE);
                    stopround2.clearAnimation();
                    stoplayout2.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * The hosting activity must be a DanceFragmentActivity, which receives handler so it can post
     * what 0 or 1 messages here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((DanceFragmentActivity)activity).setShowmeHandler(handler);
    }
}
