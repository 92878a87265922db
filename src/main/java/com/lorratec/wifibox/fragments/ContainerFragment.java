/*
 * Hosts the connection screens in one child container and swaps among them in response to app-wide
 * broadcasts. initView builds the select, config and manual screens into a five-slot array and
 * shows the select screen first. From then on the receiver hides the current screen, shows or adds
 * the target, and records the target as the current screen. Slots 3 and 4 get a fresh devices or
 * progress screen on each matching broadcast. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it lives for the whole fragment lifetime.
 */
package com.lorratec.wifibox.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;

/*
 * The fragment container which switches between the connection fragments
 */
public class ContainerFragment extends Fragment {

    private boolean IsViewInited;
    private MyApplication application;
    private Fragment fragment;
    /**
     * Slots are 0 select, 1 config, 2 manual, 3 devices and 4 progress; slots 3 and 4 stay null
     * until their broadcasts arrive.
     */
    private Fragment fragments[] = new Fragment[5];
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.jieli.wifibox.WIFI_CONNECT")) {
                // switchContent hides the screen held in fragment before fragment is pointed at
                // the target; swapping these two lines would hide the target instead.
                switchContent(fragment, fragments[1]);
                fragment = fragments[1];
            } else if (action.equals("com.jieli.wifibox.DIRECT_CONNECT")) {
                switchContent(fragment, fragments[2]);
                fragment = fragments[2];
            } else if (action.equals("com.jieli.wifibox.WIFI_BACK_OFF")) {
                switchContent(fragment, fragments[0]);
                fragment = fragments[0];
            } else if (action.equals("com.jieli.wifibox.AP_NEXT")) {
                // A new instance is created each time, so an earlier devices screen stays added
                // but hidden in the container while slot 3 now refers to the new one.
                DevicesFragment f = new DevicesFragment();
                fragments[3] = f;
                switchContent(fragment, fragments[3]);
                fragment = fragments[3];
            } else if (action.equals("com.jieli.wifibox.BACK_DEVICES")) {
                // Connection type 1 returns to the manual screen and type 2 to the config screen;
                // any other value leaves the current screen showing.
                int connType = application.getConnType();
                if (connType == 1) {
                    switchContent(fragment, fragments[2]);
                    fragment = fragments[2];
                } else if (connType == 2) {
                    switchContent(fragment, fragments[1]);
                    fragment = fragments[1];
                }
            } else if (action.equals("com.jieli.wifibox.PROGRESS_VIEW")) {
                ProgressFragment f = new ProgressFragment();
                fragments[4] = f;
                switchContent(fragment, fragments[4]);
                fragment = fragments[4];
            } else if (action.equals("com.jieli.wifibox.PROGRESS_BACK_OFF")) {
                switchContent(fragment, fragments[1]);
                fragment = fragments[1];
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_container, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!IsViewInited) {
            IsViewInited = true;
        }
        // Relies on the base onActivityCreated, called above, having already set activity.
        application = (MyApplication) activity.getApplication();

        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(mReceiver);
    }

    private void initView() {
        // Slots are filled in the order 2, 1, 0 so that fragment ends on the select screen. That
        // screen is placed with replace rather than switchContent, and later switches hide it
        // through this reference.
        fragment = new ManuallyFragment();
        fragments[2] = fragment;
        fragment = new ConfigFragment();
        fragments[1] = fragment;
        fragment = new SelectFragment();
        fragments[0] = fragment;
        replaceFragment(fragment, false);
    }

    private void filter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jieli.wifibox.WIFI_CONNECT");
        intentFilter.addAction("com.jieli.wifibox.DIRECT_CONNECT");
        intentFilter.addAction("com.jieli.wifibox.WIFI_BACK_OFF");
        intentFilter.addAction("com.jieli.wifibox.AP_NEXT");
        intentFilter.addAction("com.jieli.wifibox.BACK_DEVICES");
        intentFilter.addAction("com.jieli.wifibox.PROGRESS_VIEW");
        intentFilter.addAction("com.jieli.wifibox.PROGRESS_BACK_OFF");

        // Uses getActivity() because the activity field is only set later, in onActivityCreated.
        getActivity().registerReceiver(mReceiver, intentFilter);
    }
}
