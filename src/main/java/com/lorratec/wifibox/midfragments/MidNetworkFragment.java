/*
 * Hosts an AmusementFragment inside a frame-layout container and shows a secondary title bar whose
 * right button sends a broadcast. The root view is cached and reused across view recreation.
 * onActivityCreated begins a child transaction that initView later commits, then registers a
 * broadcast receiver that onDestroy unregisters. When two stored preferences are both true, a
 * background thread swings an alpha counter between 80 and 255. It runs until a HIDE_LIGHTS
 * broadcast or destruction clears the shine flag.
 */
package com.lorratec.wifibox.midfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratec.wifibox.R;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.subfragments.AmusementFragment;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;

public class MidNetworkFragment extends BaseContainerFragment implements View.OnClickListener {

    private boolean IsViewInited;
    private View rootView;
    private ImageButton id_ib_right;
    private TextView id_tv_center;
    private RelativeLayout tabtop_rl;
    private RelativeLayout tabtop_rl2;
    private ImageView id_iv_shine;
    private ImageView id_iv_bogo;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private AmusementFragment mActivityFragment;
    private static final String TAG = "MidNetworkFragment";
    private boolean isSave;
    private boolean isShowOrHide;
    private boolean auto;
    /**
     * Volatile because the background alpha thread reads it while the main thread clears it from
     * the receiver or onDestroy.
     */
    private volatile boolean isShine;
    private boolean isMinusOrAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only once, so a restored fragment reuses the same view hierarchy instead of
        // building a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.base_container_framelayout, null);
        }
        // The cached view may still be attached to the previous container, and returning a view
        // that already has a parent would make the framework throw when it adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // Looking the child up by tag lets a recreated fragment reuse the AmusementFragment the
        // child manager restored, rather than adding a second one.
        mActivityFragment = (AmusementFragment) fragmentManager.findFragmentByTag(TAG);
        if (savedInstanceState != null) {
            isSave = savedInstanceState.getBoolean("cache");
        }
        if (isSave) {

        }
        // initView relies on fragmentManager, transaction and mActivityFragment, so it must run
        // after they are set above.
        initView();

        filter();

    }

    private void initView() {
        tabtop_rl = (RelativeLayout) rootView.findViewById(R.id.id_title);
        if (tabtop_rl != null) {
            tabtop_rl.setVisibility(View.GONE);
        } else {
            Log.e("midnet", "tabtop-rl is null");
        }
        tabtop_rl2 = (RelativeLayout) rootView.findViewById(R.id.id_title2);
        if (tabtop_rl2 != null) {
            tabtop_rl2.setVisibility(View.VISIBLE);
        }
        id_tv_center = (TextView) rootView.findViewById(R.id.id_tv_center1);
        id_tv_center.setVisibility(View.VISIBLE);
        id_tv_center.setText(R.string.head_center_bogo);
        id_ib_right = (ImageButton) rootView.findViewById(R.id.id_ib_right1);
        id_iv_shine = (ImageView) rootView.findViewById(R.id.id_iv_shine);
        id_iv_bogo = (ImageView) rootView.findViewById(R.id.id_iv_bogo);

        id_ib_right.setOnClickListener(this);

        // SPUtils.get returns an Object that is cast to boolean, with false as the default when no
        // value is stored. The shine thread starts only when both values are true.
        isShowOrHide = (boolean) SPUtils.get(getActivity(),"isShowOrHide",false);
        auto = (boolean) SPUtils.get(getActivity(),"AUTO",false);
        if(isShowOrHide && auto){
            isShine=true;
            new Thread(alphaRunnable).start();
        }

        /*
         * 嵌套Fragment
         */
        if (mActivityFragment == null) {
            L.e("lym", "======add====111111");
            mActivityFragment = new AmusementFragment();
            // Adds under TAG so the findFragmentByTag lookup in onActivityCreated can find this
            // instance after recreation.
            transaction.add(R.id.base_container_framelayout, mActivityFragment, TAG);
            transaction.commit();
        } else {
            L.e("lym", "======show===22222");
            transaction.show(mActivityFragment);
            transaction.commit();
        }
    }

    /*
     * 在Fragment对用户可见的时候，操作UI界面
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && IsViewInited) {
            IsViewInited = false;
            initView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the bundle so the next onActivityCreated reads isSave as true.
        outState.putBoolean("cache", true);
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
        super.onDestroy();
        // Pairs with the registerReceiver call in filter(). Clearing isShine here lets the alpha
        // thread's loop end after the fragment is gone.
        getActivity().unregisterReceiver(mRecciver);
        isShine = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_ib_right1:
                // Any receiver for this action reads the int extra "msg". This button always sends
                // 53.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.putExtra("msg", 53);
                getActivity().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    private int image_alpha = 255;

    /**
     * Moves image_alpha one step in the direction chosen by alphaRunnable, then posts a message to
     * mHandler on the thread that created it.
     */
    public void updateAlpha() {
        if(isMinusOrAdd){
            image_alpha--;
        }else {
            image_alpha++;
        }
        mHandler.sendMessage(mHandler.obtainMessage());
    }

    private Runnable alphaRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread and only stops once isShine is false, which is set by the
            // HIDE_LIGHTS broadcast or when the fragment is destroyed.
            while(isShine){
                try {

                    // Flips direction at the bounds. Starting at 255, isMinusOrAdd becomes true
                    // and the value counts down 175 steps to 80. It then flips and counts back up.
                    // At one step per 6 ms sleep, each half-swing lasts about 1.05 s plus loop
                    // overhead.
                    if(image_alpha==80){
                        isMinusOrAdd=false;
                    }else if(image_alpha==255){
                        isMinusOrAdd=true;
                    }

                    updateAlpha();
                    Thread.sleep(6);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };



    private void filter() {
        IntentFilter inf = new IntentFilter();
        inf.addAction("com.jieli.wifibox.RETURN_RED");//自定义广播
        inf.addAction("com.jieli.wifibox.HIDE_LIGHTS");
        inf.addAction("com.jieli.wifibox.TRUN_YELLOW");
        getActivity().registerReceiver(mRecciver, inf);

    }

    private BroadcastReceiver mRecciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Each action compared here must also be added to the IntentFilter in filter(), or it
            // is never delivered.
            if(action.equals("com.jieli.wifibox.RETURN_RED")){


            }else if(action.equals("com.jieli.wifibox.HIDE_LIGHTS")){
                isShine=false;
            }else if(action.equals("com.jieli.wifibox.TRUN_YELLOW")){

            }

        }
    };





}
