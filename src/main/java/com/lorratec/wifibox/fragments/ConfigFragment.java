/*
 * Screen where the user sends a Wi-Fi name and password to a device and waits for the device to
 * appear. Pressing connect with a password toggles running. Starting hands the pair to
 * TaskManager, plays the sound IDs from UltraTool through MusicService, saves the password per
 * SSID and starts mSearchRunnable, which counts progress to 361 at 280 ms per step. A broadcast
 * receiver updates the SSID and status line and ends the wait when a new device is reported.
 * mHandler then posts a delayed success or failure message on the main thread, and both end in
 * stop. Lifecycle callbacks release the sound and TaskManager, and onDestroy also unregisters the
 * receiver and drops pending messages.
 */
package com.lorratec.wifibox.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvilia.inject.annotation.InjectClick;
import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.velvator.ultransion.MusicService;
import com.velvator.ultransion.UltraTool;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.net.NetWorkManager;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.view.ClearEditText;

import java.util.ArrayList;

import jieli.kay.devwlanctrl.multi_udp_test.TaskManager;

@InjectContentView(layout = R.layout.fragment_config)
public class ConfigFragment extends Fragment {

    @InjectView(id = R.id.id_tv_left)
    private TextView id_tv_left;

    @InjectView(id = R.id.id_tv_center)
    private TextView id_tv_center;

    @InjectView(id = R.id.id_tv_ssid)
    private TextView id_tv_ssid;
    @InjectView(id = R.id.id_btn_connect)
    private ImageButton id_btn_connect;
    @InjectView(id = R.id.id_edit_pwd)
    private ClearEditText id_edit_pwd;
    @InjectView(id = R.id.id_iv_back)
    private ImageView id_iv_back;
    private MyApplication application;
    @InjectView(id = R.id.id_tv_msg)
    private TextView id_tv_msg;
    @InjectView(id = R.id.id_iv_loading)
    private ImageView id_iv_loading;
    private AnimationDrawable animationDrawable;

    /**
     * Step count of the wait. It is set to 361 at start-up so the loop has nothing to do until a
     * connect resets it to 0.
     */
    private int progress = 0;
    /**
     * True while a send is in progress. It is written on the main thread and read by
     * mSearchRunnable's thread to end its loop.
     */
    private boolean running = false;
    private TaskManager mTaskManager;
    private AudioManager mAudioManager;
    private boolean isFinded = true;

    /**
     * SharedPreferences file holding saved passwords, keyed by SSID.
     */
    private static final String PREFERENCES_NAME = "wifi_info";

    private String mSSID = "";
    /**
     * Music stream volume read when sound starts, and restored by releaseUltransion.
     */
    private int lastVolum;
    private final int MSG_NOT_NEW_DEV = 16;
    private final int MSG_FOUND_NEW_DEV = 17;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Another screen finished the pairing, so clearing running ends the wait loop without
            // a failure message.
            if (action.equals("com.jieli.wifibox.FINISH_FRAGMENT")) {
                running = false;
            } else if (action.equals("com.jieli.wifibox.NEW_DEVICE")) {
                // Clearing running first keeps mSearchRunnable from posting the failure message,
                // and success follows 2 s later through MSG_FOUND_NEW_DEV.
                running = false;
                activity.showToast(R.string.found_new_device);
                mHandler.sendEmptyMessageDelayed(MSG_FOUND_NEW_DEV, 2000);
            } else if (action.equals("com.jieli.wifibox.SSID_CHANGE")) {
                // Keeps the current SSID if the extra is absent, and puts the status line back to
                // the password prompt.
                mSSID = intent.getExtras().getString("ssid", mSSID);
                id_tv_ssid.setText(mSSID);
                id_tv_msg.setText(R.string.text_password);
                id_tv_msg.setTextColor(getResources().getColor(R.color.content_textcolor));
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Runs only while a network is available and Wi-Fi is active.
                if (NetWorkManager.isNetworkAvailable(activity) && NetWorkManager.getInstance(context).isWiFiActive
                        (context) && NetWorkManager.getInstance(activity).getWifiConnectionInfo().getSSID().replace("\"", "")
                        != null) {
                    mSSID = NetWorkManager.getInstance(activity).getWifiConnectionInfo().getSSID();

                    if (mSSID != null && !mSSID.isEmpty()) {
                        // The SSID may arrive wrapped in double quotes. For a quoted Home,
                        // splitting on the quote yields an empty string and Home, so res[1] is the
                        // bare name.
                        if (mSSID.startsWith("\"") && mSSID.endsWith("\"")) {
                            String[] res = mSSID.split("\"");
                            mSSID = res[1];
                        }
                    }
                    if (mSSID.equals("0x")) {
                        mSSID = "";
                    }
                    id_tv_ssid.setText(mSSID);
                    // Fills in the password saved for this SSID, or leaves the field empty if none
                    // was saved.
                    id_edit_pwd.setText(getPwd(mSSID));
                }
            } else if (action.equals("com.jieli.wifibox.CONN_FILED")) {
                // Connection type -1 shows the failure text, and any other type keeps the password
                // prompt.
                if (application.getConnType() == -1) {
                    id_tv_msg.setText(R.string.text_connect_filed);
                    id_tv_msg.setTextColor(getResources().getColor(R.color.colorFiled));
                } else {
                    id_tv_msg.setText(R.string.text_password);
                    id_tv_msg.setTextColor(getResources().getColor(R.color.content_textcolor));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        application = (MyApplication) getActivity().getApplication();
        setTextView();
        progress = 361;
        mTaskManager = new TaskManager(activity);
        // This receiver is unregistered only in onDestroy, so it keeps reacting while the fragment
        // is stopped.
        IntentFilter intentFilter = new IntentFilter("com.jieli.wifibox.NEW_DEVICE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.jieli.wifibox.SSID_CHANGE");
        intentFilter.addAction("com.jieli.wifibox.CONN_FILED");
        intentFilter.addAction("com.jieli.wifibox.FINISH_FRAGMENT");
        activity.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        mTaskManager.stop();
        releaseUltransion();
        running = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTaskManager.stop();
        releaseUltransion();
        running = false;
        // Drops pending delayed messages so that no toast or stop runs against a destroyed
        // fragment.
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiver != null) {
            activity.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void setTextView() {
        id_tv_left.setText(R.string.head_left);
        id_tv_left.setVisibility(View.VISIBLE);
        id_tv_center.setText(R.string.head_center_connect);
        id_iv_back.setVisibility(View.VISIBLE);
        id_tv_ssid.setText(mSSID);
        // Makes the same status choice as the CONN_FILED broadcast: connection type -1 shows the
        // failure text.
        if (getActivity() != null && application.getConnType() == -1) {
            id_tv_msg.setText(R.string.text_connect_filed);
            id_tv_msg.setTextColor(getResources().getColor(R.color.colorFiled));
        } else {
            id_tv_msg.setText(R.string.text_password);
            id_tv_msg.setTextColor(getResources().getColor(R.color.content_textcolor));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sound stops whenever the fragment leaves the foreground, but TaskManager keeps sending
        // until onStop.
        releaseUltransion();
    }

    @InjectClick(id = R.id.id_iv_back)
    private void onClickBack(View v) {
        // Leaving is requested through a broadcast with msg 46, and this fragment does nothing
        // else itself.
        Intent screenOff = new Intent(Intent.ACTION_MAIN);
        screenOff.putExtra("msg", 46);
        activity.sendBroadcast(screenOff);
    }


    private void saveSharePre() {
        SharedPreferences pref = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // The SSID is the key, so a later save for the same network overwrites the earlier
        // password.
        edit.putString(mSSID, id_edit_pwd.getText().toString());
        edit.commit();
    }

    private String getPwd(String ssid) {
        SharedPreferences pref = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return pref.getString(ssid, "");
    }

    private void startMusicServiceSoundId(ArrayList<Integer> mFreqList) {
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The volume is saved before playback so that releaseUltransion can put it back.
        lastVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Intent intent = new Intent();
        intent.setClass(getActivity(), MusicService.class);
        intent.putIntegerArrayListExtra("SOUND_IDS", mFreqList);
        getActivity().startService(intent);
    }

    /**
     * Sends MusicService a null SOUND_IDS list and then restores the saved volume. The restore
     * runs only after startMusicServiceSoundId has set mAudioManager.
     */
    public void releaseUltransion() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MusicService.class);
        intent.putIntegerArrayListExtra("SOUND_IDS", null);
        getActivity().startService(intent);
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolum, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    @InjectClick(id = R.id.id_btn_connect)
    private void onSeachClick(View v) {
        String temp = id_edit_pwd.getText().toString();
        // An empty field counts as no password, which only shows a toast and leaves running
        // unchanged.
        String pwd = (temp.isEmpty() ? null : temp);
        if (pwd == null) {
            activity.showToast(R.string.toast_password);
        } else {
            // Each press flips between starting and stopping a send.
            running = !running;
            id_tv_msg.setTextColor(getResources().getColor(R.color.content_textcolor));
            if (running) {
                mTaskManager.send(mSSID, pwd);
                try {
                    // A failure in the sound path is only printed, because the TaskManager send
                    // has already gone out and the remaining steps still run.
                    startMusicServiceSoundId(UltraTool.getInstance().sendUltranson(mSSID, pwd));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                saveSharePre();
                id_edit_pwd.setEnabled(false);
                id_edit_pwd.setClearIconVisible(false);
                // Resetting progress to 0 is what lets the wait loop run its 361 steps.
                progress = 0;
                Thread s = new Thread(mSearchRunnable);
                s.start();
            } else {
                // Stopping by hand unlocks the field and stops both channels, with no toast.
                id_edit_pwd.setEnabled(true);
                id_edit_pwd.setClearIconVisible(true);
                mTaskManager.stop();
                releaseUltransion();
                id_btn_connect.setImageResource(R.mipmap.connect1_word_connect);
                progress = 0;
                id_tv_msg.setText(R.string.text_password);
            }
            // Both starting and stopping broadcast msg 47 and record connection type 2, both in
            // the application and in SPUtils under "conn".
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra("msg", 47);
            activity.sendBroadcast(intent);
            application.setConnType(2);
            SPUtils.put(activity, "conn", 2);
        }
    }

    /**
     * Common end of a wait, called on the handler's thread from both messages: it stops both
     * channels, clears running and resets the field, button and loading image.
     */
    private void stop() {
        mTaskManager.stop();
        releaseUltransion();
        running = false;
        id_iv_loading.setVisibility(View.GONE);
        id_edit_pwd.setEnabled(true);
        id_edit_pwd.setClearIconVisible(true);
        id_btn_connect.setImageResource(R.mipmap.connect1_word_connect);
        animationDrawable = (AnimationDrawable) id_iv_loading.getDrawable();
        if (animationDrawable != null)
            animationDrawable.stop();
    }

    final Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            // 361 steps of 280 ms take about 101 s, and the loop ends early as soon as running
            // turns false.
            while (progress < 361 && running) {
                progress++;
                try {
                    Thread.sleep(280);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Only a wait that ran out while still running reports failure, 2 s later, because a
            // new device or a manual stop clears running first.
            if (running) {
                mHandler.sendEmptyMessageDelayed(MSG_NOT_NEW_DEV, 2000);
            }
        }
    };

    /**
     * The Handler is tied to the looper of the thread that constructs the fragment, and both of
     * its messages touch views and call stop.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NOT_NEW_DEV:
                    activity.showToast(R.string.fail_to_add_new_device);
                    stop();
                    break;
                case MSG_FOUND_NEW_DEV:
                    // Announces that pairing is done. This fragment's own receiver also gets the
                    // broadcast and clears running again.
                    Intent intent = new Intent("com.jieli.wifibox.FINISH_FRAGMENT");
                    activity.sendBroadcast(intent);
                    stop();
                    break;
            }
            return false;
        }
    });
}
