/*
 * A page with two entry rows, qq and login. Each row ignores repeat taps within one second,
 * tracked by its own timestamp. On a tap, the mApplication offline and AP flags pick one of two
 * paths: a "can't chat while directly connected" toast plus an AP_TALK broadcast, or setting
 * application state and broadcasting MAIN or other actions. A receiver registered in onCreate
 * reacts to LOGING by disabling both rows, showing progress and arming a 20-second timeout. On
 * ACTIVE_SUCCE it cancels the timeout and re-enables the rows. If the timeout fires, the handler
 * restores the rows, shows failure text and broadcasts SHOW_TIPS, an action AmusementFragment
 * listens for.
 */
package com.lorratec.wifibox.subfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratec.wifibox.R;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;

public class LoginFragment extends BaseContainerFragment {
    private LinearLayout id_ll_qq, id_ll_login;
    private ImageView id_iv_progress;
    private TextView id_tv_login, id_tv_tips;

    private View rootView;
    private boolean isSave;
    private String TAG = LoginFragment.class.getSimpleName();
    /**
     * -1 means never clicked, so the first tap always passes the one-second check.
     */
    private long lastClickLogin = -1;
    private long lastClickQQ = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once with no parent and reused, so the layout root gets no container-based
        // layout params.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any restored state sets isSave, because onSaveInstanceState always stores true.
        if (savedInstanceState != null) isSave = savedInstanceState.getBoolean("cache");
        if (isSave) {
        }
        init(rootView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("cache", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered in onCreate and unregistered in onDestroy, so broadcasts also
        // arrive while the page is paused.
        filter();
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
    public void onDestroy() {
        // Matches the null guard in filter(). Unregistering runs before super.onDestroy.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiveMsgReceiver);
        }
        super.onDestroy();
    }

    /**
     * Each row gets its own listener instance, but the timestamps live in the fragment, so they
     * persist across clicks.
     */
    private void init(View view) {
        id_ll_qq = (LinearLayout) view.findViewById(R.id.id_ll_qq);
        id_ll_qq.setOnClickListener(new MyClickListener());
        id_tv_login = (TextView) view.findViewById(R.id.id_tv_login);
        id_iv_progress = (ImageView) view.findViewById(R.id.id_iv_progress);
        id_tv_tips = (TextView) view.findViewById(R.id.id_tv_tips);
        id_ll_login = (LinearLayout) view.findViewById(R.id.id_ll_login);
        id_ll_login.setOnClickListener(new MyClickListener());

    }

    /**
     * Inner class, so it reads and writes the fragment's click timestamps and mApplication.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_ll_qq:
                    // Example: a tap at 5000 ms stores 5000. A tap at 5800 ms (800 ms later) is
                    // ignored, as is one at exactly 6000 ms. A tap at 6001 ms is accepted.
                    if (lastClickQQ == -1 || (System.currentTimeMillis() - lastClickQQ) > 1000) {
                        lastClickQQ = System.currentTimeMillis();
                        // Direct-connect mode means offline and isApSp() both true. In that mode
                        // only the toast and AP_TALK broadcast happen.
                        if (mApplication.isOffLine() && mApplication.isApSp()) {
                            //直连模式
                            Intent intentError = new Intent("com.jieli.wifibox.AP_TALK");
                            getActivity().sendBroadcast(intentError);
                            Toast toast = Toast.makeText(getActivity(), "直连状态下无法聊天！", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // qq sets login type true and sends msg 39, while the login row's
                            // non-AP paths set it false.
                            mApplication.setLoginType(true);
                            mApplication.setmActiveType(1);
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.putExtra("msg", 39);
                            if (getActivity() != null) {
                                getActivity().sendBroadcast(intent);
                            }

                        }
                    }
                    break;
                case R.id.id_ll_login:
                    // Uses a timestamp separate from qq, so a recent qq tap does not block this
                    // row.
                    if (lastClickLogin == -1 || (System.currentTimeMillis() - lastClickLogin) > 1000) {
                        lastClickLogin = System.currentTimeMillis();
                        if (mApplication.isOffLine() && mApplication.isApSp()) {
                            //直连模式
                            Intent intentError = new Intent("com.jieli.wifibox.AP_TALK");
                            getActivity().sendBroadcast(intentError);
                            Toast toast = Toast.makeText(getActivity(), "直连状态下无法聊天！", Toast.LENGTH_SHORT);
                            toast.show();
                          break;
                        } else {
                            if(!mApplication.isOffLine()) {
                                // TOTALKBACKVIEW is sent only when the cached user has a non-empty
                                // name, password and FTP password, and a uuid preference exists.
                                if(CacheHelper.getInstance(getActivity()).findUser().loginName!=null
                                        &&CacheHelper.getInstance(getActivity()).findUser().loginName.length()>0
                                        && CacheHelper.getInstance(getActivity()).findUser().loginPwd != null
                                        && CacheHelper.getInstance(getActivity()).findUser().loginPwd.length()>0
                                        && CacheHelper.getInstance(getActivity()).findUser().loginFtpPwd != null
                                        && CacheHelper.getInstance(getActivity()).findUser().loginFtpPwd.length()>0
                                        && SPUtils.get(getActivity(), "uuid", null) != null){

                                    Intent talkIntent = new Intent("com.jieli.wifibox.TOTALKBACKVIEW");
                                    if (getActivity() != null) {
                                        getActivity().sendBroadcast(talkIntent);
                                    }
                                }
                                // Runs whether or not the cached-user check passed: sets active
                                // type 1 and reset 1, then broadcasts MAIN with msg 42 and talk 2.
                                mApplication.setmActiveType(1);
                                mApplication.setReset(1);
                                Intent intent = new Intent("android.intent.action.MAIN");
                                intent.putExtra("msg", 42);
                                intent.putExtra("talk", 2);
                                if (getActivity() != null) {
                                    getActivity().sendBroadcast(intent);
                                }
                            }else {
                                // Offline but not in AP mode: only NET_ACTIVE_SUCCESS is
                                // broadcast.
                                Log.e("login_214","net_active_success");
                                Intent talkIntent = new Intent("com.jieli.wifibox.NET_ACTIVE_SUCCESS");
                                if (getActivity() != null) {
                                    getActivity().sendBroadcast(talkIntent);
                                }
                            }
                            mApplication.setLoginType(false);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Created with no Looper argument, so it posts to the thread that builds the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The timeout path: rows re-enabled, failure text shown, progress hidden,
                // SHOW_TIPS broadcast.
                case 0:
                    id_ll_qq.setEnabled(true);
                    id_ll_login.setEnabled(true);
                    id_tv_login.setText(R.string.text_active_filed);
                    id_iv_progress.setVisibility(View.GONE);
                    id_tv_tips.setVisibility(View.INVISIBLE);
                    Intent intentRe = new Intent("com.jieli.wifibox.SHOW_TIPS");
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intentRe);
                    }
                    break;
            }
        }
    };

    /**
     * A single shared instance, so removeCallbacks in the receiver can cancel exactly the timeout
     * posted for LOGING.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Shows Utils.mToast only while online and attached to an activity.
     */
    private void offLine() {
        if (!mApplication.isOffLine()) {
            if (getActivity() != null) {
                Utils.mToast(getActivity());
            }
        }
    }

    /**
     * Called from onCreate. If no activity is attached, nothing is registered.
     */
    private void filter() {
        IntentFilter inf = new IntentFilter();
        inf.addAction("com.jieli.wifibox.LOGING");
        inf.addAction("com.jieli.wifibox.ACTIVE_SUCCE");
        if (getActivity() != null) {
            getActivity().registerReceiver(receiveMsgReceiver, inf);
        }
    }

    private BroadcastReceiver receiveMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.jieli.wifibox.LOGING")) {
                id_ll_qq.setEnabled(false);
                id_ll_login.setEnabled(false);
                id_tv_login.setText(R.string.activationing);
                id_iv_progress.setVisibility(View.VISIBLE);
                id_tv_tips.setVisibility(View.INVISIBLE);
                // Timeout of 1000 * 20 = 20000 ms. Each LOGING queues another post, and
                // removeCallbacks clears every pending one.
                mHandler.postDelayed(mRunnable, 1000 * 20);
            } else if (action.equals("com.jieli.wifibox.ACTIVE_SUCCE")) {
                // Cancels the timeout before restoring the rows, so success is never followed by
                // the failure text.
                mHandler.removeCallbacks(mRunnable);
                id_ll_qq.setEnabled(true);
                id_ll_login.setEnabled(true);
                id_tv_login.setText("");
                id_iv_progress.setVisibility(View.GONE);
            }
        }
    };
}
