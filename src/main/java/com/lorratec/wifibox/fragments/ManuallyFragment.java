/*
 * Drives the manual connection screen: a two-page step guide in a ViewPager, a text that starts a
 * device search, and follow-up handling that connects and activates the first device found.
 * Clicking the search text starts a loading animation, asks the activity to drop invalid devices
 * and start searching, and posts message 0 two seconds later. The handler then reads the device
 * cache, takes the first device and, depending on its cached activation and connection states,
 * either broadcasts its activation details or broadcasts its address details. Connection and
 * activation results come back as broadcasts to receiveMsgReceiver, which updates the cache and,
 * after activation, rechecks the device one second later through activeDevRunnable. The receiver
 * is registered in onResume and removed in onPause, so results are processed only while the screen
 * is resumed.
 */
package com.lorratec.wifibox.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.adapter.ViewPagerDriverAdapter;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class ManuallyFragment extends Fragment implements OnClickListener {
    private static final int REQUEST_DEVICE_ACTIVE_KEY = 1;
    private static final int REQUEST_DEVICE_NAME = 0;

    private final int MSG_ACTIVE_DEV = 0xa0;
    private final int MSG_STOP_SEARCHING = 0xa1;
    private final int MSG_FRESH = 0xa2;

    private TextView id_tv_left, id_tv_center, id_tv_right;
    private ImageView id_iv_back;

    private ViewPager viewPager;
    private ViewPagerDriverAdapter adapter;
    private Fragment fragment;

    private MyApplication application;

    private List<android.support.v4.app.Fragment> fragmentList;

    private Device device;
    private String mConnErorrUUID;
    private int connState = 0;
    private ImageView loading_iv;
    private TextView linking_tv;
    private TextView id_tv_ap;

    private BroadcastReceiver receiveMsgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.jieli.wifibox.CONNECT")) {
                // A missing conn_status gives -1. The state is stored under the broadcast's
                // conn_uuid, which is not necessarily the selected device.
                connState = intent.getExtras().getInt(
                        "conn_status", -1);

                Log.e("deviceF", "get connect broadcast: " + connState);

                String connUUID = intent.getExtras().getString(
                        "conn_uuid", "");

                CacheHelper.getInstance(activity).updateConnState(connUUID,
                        connState);
                CacheHelper.getInstance(activity).onSave(activity);

                // Connection states 3 and 7 both trigger the activation request for the selected
                // device.
                if (connState == 3
                        || connState == 7) {
                    activeDevice();
                }
            } else if (action
                    .equals("com.jieli.wifibox.WLAN_CONNECT_ERROR")) {
                Log.e("devicefragment",
                        "ACTION_SMARTHOME_WLAN_CONNECT_ERROR");
                connState = intent.getExtras().getInt(
                        "conn_status", -1);
                mConnErorrUUID = intent.getExtras().getString(
                        "conn_uuid", "");
                if (mConnErorrUUID != null
                        && CacheHelper.getInstance(activity)
                                .findDeviceByUuid(mConnErorrUUID) != null
                        && connState == 8) {

                }
            } else if (action.equals("com.jieli.wifibox.ACTIVITION")) {
                int activationState = intent.getExtras().getInt(
                        "activation", -1);

                // The activation state is stored under the selected device's uuid, then
                // activeDevRunnable is scheduled one second later to read the saved states back.
                CacheHelper.getInstance(activity).updateActivationState(
                        device.uuid, activationState);
                CacheHelper.getInstance(activity).onSave(activity);
                mHandler.postDelayed(activeDevRunnable, 1000);

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    || action
                            .equals("com.jieli.wifibox.SEARCH_NEW_DEVICE")) {

            } else if (action.equals("com.jieli.wifibox.DEL_DEVLIST")) {
                // Device removal is delegated to the activity.
                activity.removeDevices();

            } else if (action.equals("com.jieli.wifibox.active_failed")) {
                Toast.makeText(activity, "激活失败", Toast.LENGTH_SHORT).show();
            }
        }

    };
    /**
     * Sent as the pwd extra of the activation request in activeDevice.
     */
    public String init_key = "66666666";

    /**
     * Guards intentView in activeDevRunnable, so repeated activation broadcasts open the
     * activation step only once; the handler's message 0 path does not check this flag.
     */
    private boolean isFirst = true;

    private Runnable activeDevRunnable = new Runnable() {
        @Override
        public void run() {
            Device d = CacheHelper.getInstance(getActivity())
                    .findDeviceByUuid(device.uuid);
            if (d != null) {
                // Success means the device is activated (not -1) and its connection state is 3 or
                // 7; otherwise both states are reset to -1 and saved.
                if (d.activationState != -1
                        && (d.connState == 3 || d.connState == 7)) {
                    fragment = new SuccessFragment();

                    if (isFirst) {
                        isFirst = false;
                        intentView();
                    }
                } else {
                    CacheHelper.getInstance(activity).updateConnState(d.uuid,
                            -1);
                    CacheHelper.getInstance(activity).updateActivationState(
                            d.uuid, -1);
                    CacheHelper.getInstance(activity).onSave(activity);
                    Log.e("dv", "line555 adapter update");
                }

                // Sent in both branches, but only when the device is still in the cache.
                mHandler.sendEmptyMessage(MSG_FRESH);
            }
        }

    };
    private List<Device> devices = new ArrayList<Device>();

    private void intentView() {
        // Records the device's apSp flag in the application and in preferences under isAp, and
        // clears AUTO. It then broadcasts message code 50 with the device's uuid, u_tag, class and
        // number buffers and version, plus activation_enter set to true.
        application.setApSp(device.apSp);
        SPUtils.put(getActivity(), "isAp", device.apSp);
        SPUtils.put(activity, "AUTO", false);

        Bundle bundle = new Bundle();
        bundle.putString("activation_uuid", device.uuid);
        bundle.putInt("simple_complex", device.u_tag);
        bundle.putString("class_buf", device.classBuf);
        bundle.putString("num_buf", device.numBuf);
        bundle.putInt("version", device.version);
        bundle.putBoolean("activation_enter", true);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.putExtra("msg", 50);
        intent.putExtras(bundle);
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    @SuppressWarnings("deprecation")
    public ManuallyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // init runs here, before onActivityCreated, so it only wires views; activity and
        // application are read later, inside the click and broadcast handlers.
        View view = inflater.inflate(R.layout.fragment_manually, container,
                false);
        init(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        application = (MyApplication) getActivity().getApplication();
    }

    private void init(View view) {
        loading_iv = (ImageView) view.findViewById(R.id.loading_iv);
        linking_tv = (TextView) view.findViewById(R.id.linking_tv);

        id_iv_back = (ImageView) view.findViewById(R.id.id_iv_back);
        id_tv_left = (TextView) view.findViewById(R.id.id_tv_left);
        id_tv_center = (TextView) view.findViewById(R.id.id_tv_center);
        id_tv_right = (TextView) view.findViewById(R.id.id_tv_right);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        addFragment();
        // The adapter pages through the two step fragments built by addFragment, using the child
        // fragment manager.
        viewPager.setAdapter(adapter = new ViewPagerDriverAdapter(getChildFragmentManager(), fragmentList));

        // The loading image and its text stay hidden until a search starts.
        loading_iv.setVisibility(View.GONE);
        linking_tv.setVisibility(View.GONE);

        id_tv_ap = (TextView) view.findViewById(R.id.id_tv_ap);
        id_tv_ap.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                L.e("wb", "click===");
                id_tv_ap.setVisibility(View.INVISIBLE);

                loading_iv.setVisibility(View.VISIBLE);
                linking_tv.setVisibility(View.VISIBLE);

                loading_iv
                        .setImageResource(R.drawable.animation_loading);

                AnimationDrawable animationDrawable = (AnimationDrawable) loading_iv
                        .getDrawable();
                animationDrawable.start();

                // First invalid devices are dropped, then the search starts, and two seconds later
                // message 0 reads whatever the cache holds at that point.
                activity.removeInvalidDevices();
                activity.startFindDevice();
                // check the found devices after two seconds
                mHandler.sendEmptyMessageDelayed(0, 2 * 1000);
            }
        });
        id_tv_center.setText(R.string.head_center_connect_ap);
        id_iv_back.setVisibility(View.VISIBLE);
        id_tv_left.setVisibility(View.VISIBLE);
        id_tv_right.setVisibility(View.GONE);
        id_tv_left.setOnClickListener(this);
        id_iv_back.setOnClickListener(this);
        id_tv_left.setText(R.string.head_left);
    }

    /**
     * Called on every onResume, paired with the unregister in onPause.
     */
    private void filter() {

        // 创建IntentFilter对象
        IntentFilter inf = new IntentFilter();
        // 给IntentFilter添加动作，表示监听指定名称的广播，如监听网络状态的变化
        inf.addAction("com.jieli.wifibox.CONNECT");
        inf.addAction("com.jieli.wifibox.WLAN_CONNECT_ERROR");
        inf.addAction("com.jieli.wifibox.ACTIVITION");
        // Connectivity changes and SEARCH_NEW_DEVICE are received, but their branch takes no
        // action.
        inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        inf.addAction("com.jieli.wifibox.SEARCH_NEW_DEVICE");
        inf.addAction("com.jieli.wifibox.DEL_DEVLIST");
        inf.addAction("com.jieli.wifibox.active_failed");
        // 步骤2、注册广播 broadcastReceiver为自己写的广播类
        activity.registerReceiver(receiveMsgReceiver, inf);
    }

    /**
     * Does nothing until the handler has chosen a device. It broadcasts message code 1 with the
     * device uuid as both ssid and uuid, and init_key as pwd.
     */
    private void activeDevice() {
        Log.e("manuallyFragment", "activeDevice");

        if (device != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra("ssid", device.uuid);
            intent.putExtra("uuid", device.uuid);
            intent.putExtra("pwd", init_key);
            intent.putExtra("msg", 1);
            intent.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Builds the list with Step1 then Step2, leaving the fragment field on Step2 until it is
     * reassigned.
     */
    private void addFragment() {
        fragmentList = new ArrayList<android.support.v4.app.Fragment>();
        fragmentList.clear();
        fragment = new Step1Fragment();
        fragmentList.add(fragment);

        fragment = new Step2Fragment();
        fragmentList.add(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        filter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each resume and pause cycle registers and
        // unregisters exactly once.
        activity.unregisterReceiver(receiveMsgReceiver);
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press.
        return true;
    }

    private class DelayedDevicesMessage implements Runnable {

        @Override
        public void run() {

            SystemClock.sleep(2000);
            mHandler.sendEmptyMessage(0);
        }

    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 has a case; any other message code passes through unhandled.
            switch (msg.what) {
            case 0:
                // Each device read from the cache is passed back to addDevice before the result is
                // checked for emptiness.
                devices = CacheHelper.getInstance(activity).findDeviceAll();

                for (Device device : devices) {
                    CacheHelper.getInstance(activity).addDevice(device);
                }

                if (devices == null || devices.size() == 0) {
                    // With no devices, the search text comes back and the loading indicator is
                    // hidden again.
                    id_tv_ap.setVisibility(View.VISIBLE);
                    loading_iv.clearAnimation();
                    loading_iv.setVisibility(View.INVISIBLE);
                    linking_tv.setVisibility(View.INVISIBLE);
                } else {
                    // Only the first device is considered. It is used when the connection type is
                    // 1 or exactly one device was found, and only if that device has apSp set;
                    // searching then stops.
                    device = devices.get(0);

                    if (device != null) {
                        if ((application.getConnType() == 1) || devices.size() == 1) {
                            if (device.apSp) {
                                activity.stopFindDevice();
                                L.e("wb", "=====mark111");
                                if (CacheHelper.getInstance(activity)
                                        .findDeviceByUuid(device.uuid) != null) {
                                    Log.e("dv",
                                            "Line457 CacheHelper.getInstance(activity).findDeviceByUuid(getUuid()) != null");
                                    // Activation and connection states are read fresh from the
                                    // cache by uuid, not from the device object in the list.
                                    int activationState = CacheHelper
                                            .getInstance(activity)
                                            .findDeviceByUuid(device.uuid).activationState;
                                    int connState = CacheHelper
                                            .getInstance(activity)
                                            .findDeviceByUuid(device.uuid).connState;
                                    // A device that is already activated with state 3 or 7 goes
                                    // straight to intentView, skipping the connect broadcast.
                                    if (activationState != -1
                                            && (connState == 3 || connState == 7)) {
                                        L.e("wb", "=====mark222");
                                        fragment = new SuccessFragment();

                                        intentView();
                                    } else {
                                        // State 8 is only logged. Any other state broadcasts
                                        // message code 6 with the device's version, uuid, ip and
                                        // port.
                                        if (connState == 8) {
                                            Log.e("dv",
                                                    "line472 net device offline");
                                        } else {
                                            L.e("wb",
                                                    "=====mark4444 line471 adapter notifyDatachannged");
                                            MyApplication application = (MyApplication) getActivity()
                                                    .getApplication();
                                            Intent i = new Intent(
                                                    Intent.ACTION_MAIN);
                                            Log.e("tester_devicef",
                                                    "uuid: " + device.uuid
                                                            + " ip: "
                                                            + device.ip);
                                            i.putExtra("version",
                                                    device.version);
                                            i.putExtra("uuid", device.uuid);
                                            i.putExtra("ip", device.ip);
                                            i.putExtra("port", device.port);
                                            i.putExtra(
                                                    "msg",
                                                    6);
                                            i.setPackage(activity.getPackageName());
                                            activity.sendBroadcast(i);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
                break;
            }

        };
    };

    @Override
    public void onClick(View v) {
        // The back arrow and the left header text both broadcast message code 46.
        switch (v.getId()) {
        case R.id.id_iv_back:
        case R.id.id_tv_left:
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra("msg", 46);
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
            break;

        default:
            break;
        }
    }
}
