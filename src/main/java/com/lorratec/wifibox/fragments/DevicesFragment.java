/*
 * Shows the cached devices in a pull-to-refresh list and drives connecting to, activating and
 * opening a device, mostly by sending broadcasts on the MAIN action with a numeric "msg" extra.
 * MyAdapter.update reloads the devices list from CacheHelper, and the clicked row index mPosition
 * then picks the device that every getter such as getUuid reads, so mPosition must be set before
 * those getters give a useful value. Connection, activation and error broadcasts arrive in
 * receiveMsgReceiver, which updates the cache and may chain into activeDevice or the delayed
 * activeDevRunnable. A Handler runs stop-search, activate and refresh steps, and GetDataTask posts
 * a refresh after a three-second rescan.
 */
package com.lorratec.wifibox.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilia.inject.annotation.InjectContentView;
import com.calvilia.inject.annotation.InjectView;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.cache.CacheHelper;
import com.lorratec.wifibox.cache.entity.Device;
import com.lorratec.wifibox.db.MyDeviceDBHelper;
import com.lorratec.wifibox.dialog.SweetAlertDialog;
import com.lorratec.wifibox.net.NetWorkManager;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.view.pulltorefresh.PullToRefreshBase;
import com.lorratec.wifibox.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@InjectContentView(layout = R.layout.fragment_devices)
public class DevicesFragment extends Fragment implements OnClickListener {
    private static final String TAG = "DevicesFragment";
    @InjectView(id = R.id.mListView)
    private PullToRefreshListView mListView;
    @InjectView(id = R.id.id_tv_left)
    private TextView id_tv_left;
    @InjectView(id = R.id.id_tv_center)
    private TextView id_tv_center;
    @InjectView(id = R.id.id_iv_back)
    private ImageView id_iv_back;
    /**
     * Backing list of the adapter, replaced on every MyAdapter.update; its index mPosition is the
     * device that getUuid, getIP and the other getters describe.
     */
    private List<Device> devices;
    /**
     * Scratch list used only by update to keep the apSp devices when the connection type is 1.
     */
    private List<Device> apDevices;
    private Device device;
    /**
     * Starts at -2, which none of the shown branches compare against, and is overwritten by the
     * "activation" extra (default -1) of an ACTIVITION broadcast.
     */
    private int activationState = -2;
    private boolean deleteMode = false;

    /**
     * Last connection status taken from a CONNECT or WLAN_CONNECT_ERROR broadcast; 3 and 7 are the
     * values treated as connected throughout this class.
     */
    private int connState = 0;
    private static final int REQUEST_DEVICE_NAME = 0;
    private static final int REQUEST_DEVICE_ACTIVE_KEY = 1;

    /**
     * what codes for the handler below; they only need to differ from each other.
     */
    private final int MSG_ACTIVE_DEV = 0xA0;
    private final int MSG_STOP_SEARCHING = 0xA1;
    private final int MSG_FRESH = 0xA2;

    private boolean scanning = false;
    /**
     * While true, getView shows the spinning loading image on row mPosition; set on a click and
     * cleared by MSG_FRESH or an active_failed broadcast.
     */
    public boolean isProgress;
    private int fragmentTag = -1;
    /**
     * Password put into the activation broadcast sent by activeDevice.
     */
    public String init_key = "66666666";
    /**
     * Adapter index of the last accepted click, one less than the list position that onItemClick
     * receives.
     */
    private int mPosition;

    private MyAdapter adapter;
    private MyApplication application;
    private SQLiteDatabase db;
    private MyDeviceDBHelper dbHelper;
    private List<Device> dataDevices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private Fragment fragment;

    private boolean isSave;
    private MyReceiver receiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        application = (MyApplication) activity.getApplication();
        dbHelper = new MyDeviceDBHelper(getActivity());
        // Opened only to read the saved devices list; the query below runs only when the
        // application reports a mobile network.
        db = dbHelper.getReadableDatabase();
        if (db != null && ((MyApplication) (getActivity()).getApplication()).isMobileNet()) {
            dataDevices = dbHelper.query(db, CacheHelper.getInstance(getActivity()).findUser().loginName);
        }
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        // Pulling the list stamps the current date and time as the last-updated label and starts
        // GetDataTask, whose onPostExecute ends the refresh animation.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新操作
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 执行刷新任务
                new GetDataTask().execute();
            }

        });
        id_tv_left.setOnClickListener(this);
        id_iv_back.setOnClickListener(this);
        if (fragmentTag == 0) {
            fragmentTag = -1;
        }
        IntentFilter filter = new IntentFilter();
        // 添加接收网络变化的BroadcastReceiver
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The device list is cleared before discovery restarts so the list fills only with devices
        // found from now on.
        activity.removeAllDevices();
        activity.startFindDevice();
        // MyReceiver is registered here and unregistered in onDestroy, so it lives for the whole
        // fragment, unlike receiveMsgReceiver, which is tied to onResume and onPause.
        receiver = new MyReceiver();
        activity.registerReceiver(receiver, filter);
        init();
        // The flag is true only when the fragment is rebuilt from a state that onSaveInstanceState
        // wrote.
        if (savedInstanceState != null) {
            isSave = savedInstanceState.getBoolean("cache");
        }
        // Announces this screen with msg 42 and talk 1; the click handler sends the same msg with
        // talk 2.
        Intent msgIntent = new Intent("android.intent.action.MAIN");
        msgIntent.putExtra("msg", 42);
        msgIntent.putExtra("talk", 1);
        if (getActivity() != null)
            getActivity().sendBroadcast(msgIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A running search is stopped on pause so its delayed MSG_STOP_SEARCHING cannot fire while
        // the fragment is in the background.
        if (isScanning()) {
            updateSearchStatus(false);
        }
        // Pairs with filter() in onResume; each resume registers the receiver once and each pause
        // removes it.
        activity.unregisterReceiver(receiveMsgReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        filter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            L.e("lym", "setUserVisibleHint------");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only on RESULT_OK, and both cases read the "data" extra, so the
        // returning screen must supply it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DEVICE_NAME:
                    // The returned text becomes the name of the device at mPosition in the cache,
                    // which is then persisted.
                    CacheHelper.getInstance(activity).updateDeviceName(getUuid(), data.getStringExtra("data"));
                    CacheHelper.getInstance(activity).onSave(activity);
                    deleteMode = false;
                    break;
                case REQUEST_DEVICE_ACTIVE_KEY:
                    // Passes the new password for the device at mPosition on with msg 4; its uuid
                    // is sent as both the ssid and activation_uuid.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.putExtra("ssid", getUuid());
                    intent.putExtra("activation_uuid", getUuid());
                    intent.putExtra("new_pwd", data.getStringExtra("data"));
                    intent.putExtra("msg", 4);
                    getActivity().sendBroadcast(intent);
                    break;
                default:
                    break;
            }
            Log.e("dj", "line210 update");
            // Either result reloads the list from the cache so the new name or state is shown.
            onUpdate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity != null) {
            activity.unregisterReceiver(receiver);
            activity.stopFindDevice();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves delete mode and redraws the rows; it always returns false.
        if (deleteMode) {
            deleteMode = false;
            Log.e("dj", "line226  adapter update");
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back as isSave in onActivityCreated.
        outState.putBoolean("cache", true);
    }

    private void init() {
        // Connection type 1 and 2 each get their own title; any other value shows the plain device
        // list title.
        int connType = application.getConnType();
        if (connType == 1) {
            id_tv_center.setText(R.string.head_center_connect_ap);
        } else if (connType == 2) {
            id_tv_center.setText(R.string.head_center_connect);
        } else {
            id_tv_center.setText(R.string.device_list);
        }
        id_tv_left.setVisibility(View.VISIBLE);
        id_tv_left.setText(R.string.head_left_back);
        mListView.setOnItemClickListener(new ItemOclickListener());

    }

    /**
     * Registers receiveMsgReceiver for the wifibox actions plus connectivity changes; must stay
     * matched by the unregister in onPause.
     */
    private void filter() {
        IntentFilter inf = new IntentFilter();
        inf.addAction("com.jieli.wifibox.CONNECT");
        inf.addAction("com.jieli.wifibox.WLAN_CONNECT_ERROR");
        inf.addAction("com.jieli.wifibox.ACTIVITION");
        inf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        inf.addAction("com.jieli.wifibox.SEARCH_NEW_DEVICE");
        inf.addAction("com.jieli.wifibox.DEL_DEVLIST");
        inf.addAction("com.jieli.wifibox.active_failed");
        activity.registerReceiver(receiveMsgReceiver, inf);
    }

    public boolean isScanning() {
        return scanning;
    }

    private String ssidName;

    /**
     * Removes the device from the cache, persists the cache and asks the activity to redraw.
     */
    private void deleteDeviceById(String uuid) {
        CacheHelper.getInstance(activity).deleteDevice(uuid);
        CacheHelper.getInstance(activity).onSave(activity);
        activity.startUpdateUi();
    }

    /**
     * Asks for the WLAN device with this uuid to be disconnected through msg 5, with netType
     * false.
     */
    private void disconnectWlanDeviceById(String uuid) {
        Log.e("dj", "==========disconnectWlanDevice");
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("msg", 5);
        intent.putExtra("uuid", uuid);
        intent.putExtra("netType", false);
        activity.sendBroadcast(intent);
    }

    private String mConnErorrUUID;

    private BroadcastReceiver receiveMsgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Stores the status for the uuid named in the broadcast; statuses 3 and 7 go straight
            // on to activation of the device at mPosition.
            if (action.equals("com.jieli.wifibox.CONNECT")) {
                connState = intent.getExtras().getInt("conn_status", -1);
                Log.e("deviceF", "get connect broadcast: " + connState);
                String connUUID = intent.getExtras().getString("conn_uuid", "");
                CacheHelper.getInstance(activity).updateConnState(connUUID, connState);
                CacheHelper.getInstance(activity).onSave(activity);
                if (connState == 3 || connState == 7) {
                    activeDevice();
                }
            } else if (action.equals("com.jieli.wifibox.WLAN_CONNECT_ERROR")) {
                Log.e("devicefragment", "ACTION_SMARTHOME_WLAN_CONNECT_ERROR");
                connState = intent.getExtras().getInt("conn_status", -1);
                mConnErorrUUID = intent.getExtras().getString("conn_uuid", "");
                // An error is acted on only for a device present in the cache, and only status 4
                // deletes and disconnects it; status 8 and any other value change nothing but
                // connState and mConnErorrUUID.
                if (mConnErorrUUID != null && CacheHelper.getInstance(activity).findDeviceByUuid(mConnErorrUUID) != null) {
                    if (connState != 8) {
                        if (connState == 4) {
                            Log.e("devicefragment", "deleteDevice");
                            deleteDeviceById(mConnErorrUUID);
                            disconnectWlanDeviceById(mConnErorrUUID);
                        }
                    }
                }
            } else if (action.equals("com.jieli.wifibox.ACTIVITION")) {
                // The activation result is stored against the device at mPosition, not against a
                // uuid from the broadcast, and activeDevRunnable checks it one second later.
                activationState = intent.getExtras().getInt("activation", -1);
                CacheHelper.getInstance(activity).updateActivationState(getUuid(), activationState);
                CacheHelper.getInstance(activity).onSave(activity);
                handler.postDelayed(activeDevRunnable, 1000);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Keeps the current Wi-Fi SSID without quotes for the router check in onItemClick;
                // if the SSID is null the previous value stays.
                if (NetWorkManager.getInstance(activity).getWifiConnectionInfo().getSSID() != null) {
                    ssidName = NetWorkManager.getInstance(activity).getWifiConnectionInfo().getSSID().replace("\"", "");
                }

            } else if (action.equals("com.jieli.wifibox.SEARCH_NEW_DEVICE")) {
                // 搜索到新设备时不做处理
            } else if (action.equals("com.jieli.wifibox.DEL_DEVLIST")) {
                activity.removeDevices();
            } else if (action.equals("com.jieli.wifibox.active_failed")) {
                // Hides the spinner and tells the user that activation failed.
                isProgress = false;
                adapter.notifyDataSetChanged();
                Toast.makeText(activity, "激活失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.id_iv_back:
            case R.id.id_tv_left:
                // Both the back image and the left text send msg 51.
                int conn_item = (Integer) SPUtils.get(activity, "conn", -1);
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.putExtra("msg", 51);
                activity.sendBroadcast(intent);
                break;
        }
    }

    /**
     * Asks for the device at mPosition to be activated with init_key; its uuid is sent both as
     * ssid and as uuid, with msg 1.
     */
    private void activeDevice() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("ssid", getUuid());
        intent.putExtra("uuid", getUuid());
        intent.putExtra("pwd", init_key);
        intent.putExtra("msg", 1);
        getActivity().sendBroadcast(intent);
    }


    /**
     * Lets activeDevRunnable open the device screen only once in this fragment's life, even if
     * several activation broadcasts arrive.
     */
    private boolean isFirst = true;

    /**
     * Built with the default looper of the creating thread, so GetDataTask's background
     * sendEmptyMessage is handled here, not on the worker thread.
     */
    final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ACTIVE_DEV:
                    activeDevice();
                    break;
                case MSG_STOP_SEARCHING:
                    // When the search times out with nothing in the cache, the user is told no
                    // device was found before the search stops.
                    if (CacheHelper.getInstance(activity).findDeviceAll().size() <= 0) {
                        activity.showToast(R.string.no_device);
                    }
                    updateSearchStatus(false);
                    break;
                // Clears the spinner and reloads the list from the cache.
                case MSG_FRESH:
                    isProgress = false;
                    Log.e("dj", "line520  adapter update");
                    adapter.update();
                    break;
            }
            // Returning false leaves the message unconsumed by this callback, which matters only
            // if the Handler itself also handles messages.
            return false;
        }
    });

    @Override
    public void onUpdate() {
        super.onUpdate();
        adapter.update();
    }

    private SweetAlertDialog pDialog;

    /**
     * true starts a fresh search that MSG_STOP_SEARCHING ends after 7 seconds, for example started
     * at 0 s it stops at 7 s; false cancels that timeout, stops discovery and closes pDialog if
     * shown.
     */
    private void updateSearchStatus(boolean state) {
        if (state) {
            scanning = true;
            activity.removeAllDevices();
            // Any pending timeout is dropped first so repeated starts each get a full 7 seconds.
            handler.removeMessages(MSG_STOP_SEARCHING);
            handler.sendEmptyMessageDelayed(MSG_STOP_SEARCHING, 7 * 1000);
            activity.startFindDevice();
        } else {
            scanning = false;
            if (handler.hasMessages(MSG_STOP_SEARCHING)) {
                handler.removeMessages(MSG_STOP_SEARCHING);
            }
            activity.stopFindDevice();
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismissWithAnimation();
            }
        }
    }

    private String mSSID;

    /**
     * Saves the AP mode of the device at mPosition into the application and preferences, turns
     * "AUTO" off, then broadcasts msg 50 with that device's uuid, tag, buffers and version and
     * activation_enter set to true.
     */
    private void intentView() {


        application.setApSp(getApSpMode());
        SPUtils.put(getActivity(), "isAp", getApSpMode());
        SPUtils.put(activity, "AUTO", false);
        Bundle bundle = new Bundle();
        bundle.putString("activation_uuid", getUuid());
        bundle.putInt("simple_complex", getSimpleComplex());
        bundle.putString("class_buf", getClassBuf());
        bundle.putString("num_buf", getNumBuf());
        bundle.putInt("version", getVersion());
        bundle.putBoolean("activation_enter", true);
        Intent msgIntent = new Intent("android.intent.action.MAIN");
        msgIntent.putExtra("msg", 50);
        msgIntent.putExtras(bundle);
        activity.sendBroadcast(msgIntent);
    }

    /**
     * Handles a tap on a device row: it checks the Wi-Fi network, then starts a connection or
     * opens the device, depending on the cached states.
     */
    class ItemOclickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Every tap, even one ignored by the debounce below, first stops automatic activation.
            Intent stop = new Intent("com.jieli.wifibox.STOP_AUTOACTIVE");
            activity.sendBroadcast(stop);
            // Taps are accepted only if more than 1000 ms have passed since the last accepted one,
            // for example taps at 0, 600 and 1200 ms run at 0 and 1200 only; lastClickTime of -1
            // means no tap yet.
            if (lastClickTime == -1 || (lastClickTime != -1 && System.currentTimeMillis() - lastClickTime > 1000)) {
                lastClickTime = System.currentTimeMillis();
                // The list position is one ahead of the adapter index, so position 1 selects
                // devices.get(0).
                mPosition = position - 1;
                // When the phone's Wi-Fi SSID is known and differs from a non-empty saved router
                // SSID, quotes ignored, the tap only shows an error, for example "Home" against
                // "Office".
                if (ssidName != null && ssidName.length() > 0 && ((CacheHelper.getInstance(activity).findRouterSettings().ssid.length() > 0) && !ssidName.replace("\"", "").equals(CacheHelper.getInstance(activity).findRouterSettings().ssid.replace("\"", "")))) {
                    activity.showToast(R.string.ssid_name_error);
                } else {
                    // Any running search is stopped before a connection starts.
                    updateSearchStatus(false);
                    L.e("lym", "=====leo111");
                    if (CacheHelper.getInstance(activity).findDeviceByUuid(getUuid()) != null) {
                        Log.e("dj", "Line457 CacheHelper.getInstance(activity).findDeviceByUuid(getUuid()) != null");
                        int activationState = CacheHelper.getInstance(activity).findDeviceByUuid(getUuid()).activationState;
                        int connState = CacheHelper.getInstance(activity).findDeviceByUuid(getUuid()).connState;
                        // A device that is not activated or not in state 3 or 7 needs connecting;
                        // the else-if below is the exact opposite, so one of the two branches
                        // always runs for a cached device.
                        if (activationState == -1 || (connState != 3 && connState != 7)) {
                            // State 8 ends the tap with no spinner and no broadcast.
                            if (connState == 8) {
                                Log.e("dj", "line472 net device offline");
                                return;
                            } else {
                                L.e("lym", "=====leo4444 line471 adapter notifyDatachannged");
                                isProgress = true;
                                adapter.notifyDataSetChanged();
                                MyApplication app = (MyApplication) (getActivity()).getApplication();
                                // On a mobile network the uuid is saved and msg 42 with talk 2 is
                                // sent; otherwise msg 6 carries the device's version, uuid, ip and
                                // port for a direct connection.
                                if (app.isMobileNet()) {
                                    SPUtils.put(activity, "uuid", getUuid());
                                    app.setmActiveType(1);
                                    Intent msgIntent = new Intent("android.intent.action.MAIN");
                                    msgIntent.putExtra("msg", 42);
                                    msgIntent.putExtra("talk", 2);
                                    if (getActivity() != null) {
                                        getActivity().sendBroadcast(msgIntent);
                                    }
                                } else {
                                    Intent intent = new Intent("android.intent.action.MAIN");
                                    Log.e("sophia_devicef", "uuid: " + getUuid() + " ip: " + getIP());
                                    intent.putExtra("version", getVersion());
                                    intent.putExtra("uuid", getUuid());
                                    intent.putExtra("ip", getIP());
                                    intent.putExtra("port", getPort());
                                    intent.putExtra("msg", 6);
                                    activity.sendBroadcast(intent);
                                }
                            }
                        } else if (activationState != -1 && (connState == 3 || connState == 7)) {
                            L.e("lym", "=====leo222");
                            // Activated and connected, so the device screen opens straight away
                            // through intentView.
                            fragment = new SuccessFragment();
                            intentView();
                        }
                    } else if (devices != null) {
                        // Accepts positions 1 to devices.size(), which map to indexes 0 to size
                        // minus 1.
                        if (position <= devices.size()) {
                            if (devices.get(position - 1) != null) {
                                L.e("device", "4G网络下设备");
                                MyApplication application = (MyApplication) (getActivity()).getApplication();
                                String temp = (String) SPUtils.get(activity, "uuid", "");
                                // If the application is offline and this uuid is the one saved by
                                // the last connection, msg 51 is sent with the "intent" flag
                                // instead of reconnecting.
                                if (application.isOffLine() && temp.equals(getUuid())) {
                                    Intent intent = new Intent("android.intent.action.MAIN");
                                    intent.putExtra("msg", 51);
                                    intent.putExtra("intent", true);
                                    activity.sendBroadcast(intent);
                                } else {
                                    // Makes this the application's current device and copies its
                                    // login name and FTP password into the cached user before
                                    // asking for the connection.
                                    application.currentnetDebice = devices.get(position - 1);
                                    CacheHelper.getInstance(getActivity()).findUser().loginName = devices.get(position - 1).loginName;
                                    CacheHelper.getInstance(getActivity()).findUser().loginFtpPwd = devices.get(position - 1).loginFtpPwd;
                                    isProgress = true;
                                    adapter.notifyDataSetChanged();
                                    SPUtils.put(activity, "uuid", getUuid());
                                    application.setmActiveType(1);
                                    Intent msgIntent = new Intent("android.intent.action.MAIN");
                                    msgIntent.putExtra("msg", 42);
                                    msgIntent.putExtra("talk", 2);
                                    if (getActivity() != null) {
                                        getActivity().sendBroadcast(msgIntent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the classBuf of the device at mPosition, or null when the list is null or mPosition
     * is not a valid index; the loop works like a bounds-checked get.
     */
    public String getClassBuf() {
        if (devices != null) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (mPosition == i) {
                        String classBuf = devices.get(i).classBuf;
                        return classBuf;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as getClassBuf for numBuf, with null when there is no device at mPosition.
     */
    public String getNumBuf() {
        if (devices != null) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (mPosition == i) {
                        String numBuf = devices.get(i).numBuf;
                        return numBuf;
                    }
                }
            }
        }

        return null;
    }

    /**
     * IP of the device at mPosition, or "" when there is none; for example with two devices and
     * mPosition 2 the loop never matches and "" is returned.
     */
    public String getIP() {
        String ip = "";
        if (devices != null) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (mPosition == i) {
                        ip = devices.get(i).ip;
                    }
                }
            }
        }

        return ip;
    }

    /**
     * Port of the device at mPosition, or 0 when there is none.
     */
    public int getPort() {
        int port = 0;
        if (devices != null) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (mPosition == i) {
                        port = devices.get(i).port;
                    }
                }
            }
        }

        return port;
    }

    /**
     * Uuid of the device at mPosition, or "" when there is none; most cache lookups and broadcasts
     * in this class take their key from here.
     */
    public String getUuid() {
        String uuid = "";
        if (devices != null) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (mPosition == i) {
                        uuid = devices.get(i).uuid;
                    }
                }
            }
        }

        return uuid;
    }

    /**
     * Same lookup for uuid32, with "" as the fallback.
     */
    public String getUuid32() {
        String uuid32 = "";
        if (devices != null) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (mPosition == i) {
                        uuid32 = devices.get(i).uuid32;
                    }
                }
            }
        }

        return uuid32;
    }

    /**
     * Version of the device at mPosition, or 0 when there is none.
     */
    public int getVersion() {
        int version = 0;
        if (devices != null) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (mPosition == i) {
                        version = devices.get(i).version;
                    }
                }
            }
        }

        return version;
    }

    /**
     * Key of the device at mPosition, or "" when there is none.
     */
    public String getKey() {
        String key = "";
        if (devices != null) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (mPosition == i) {
                        key = devices.get(i).key;
                    }
                }
            }
        }

        return key;
    }


    /**
     * Returns u_tag of the device at mPosition, or -1 when there is none; intentView sends it as
     * "simple_complex".
     */
    private int getSimpleComplex() {
        if (devices != null) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (mPosition == i) {
                        int mSimpleComplex = devices.get(i).u_tag;
                        return mSimpleComplex;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Returns the apSp flag of the device at mPosition, or false when there is none.
     */
    private boolean getApSpMode() {
        if (devices != null) {
            int count = devices.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    if (mPosition == i) {
                        boolean mIsApSp = devices.get(i).apSp;
                        return mIsApSp;
                    }
                }
            }
        }

        return false;
    }

    private long lastClickTime = -1;

    class MyAdapter extends BaseAdapter {
        private AnimationDrawable animationDrawable;

        public MyAdapter() {
        }

        /**
         * Reloads devices from the cache and adds each one back into the cache; with connection
         * type 1 the list keeps only apSp devices, for example three devices with one apSp leave
         * one row.
         */
        public void update() {
            devices = CacheHelper.getInstance(activity).findDeviceAll();
            for (Device device : devices) {
                CacheHelper.getInstance(activity).addDevice(device);
            }
            if (application.getConnType() == 1) {
                apDevices = new ArrayList<Device>();
                for (Device device : devices) {
                    if (device.apSp) {
                        apDevices.add(device);
                    }
                }
                devices = new ArrayList<Device>(apDevices);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list can be drawn before the first update.
            return devices == null ? 0 : devices.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.device_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the first row draws its top line, and the last row swaps the short bottom
            // divider for the full one.
            if (position == 0) {
                holder.topline.setVisibility(View.VISIBLE);
            } else {
                holder.topline.setVisibility(View.INVISIBLE);
            }
            if (position == devices.size() - 1) {
                holder.bottomshortline.setVisibility(View.INVISIBLE);
                holder.bottomline.setVisibility(View.VISIBLE);
            } else {
                holder.bottomshortline.setVisibility(View.VISIBLE);
                holder.bottomline.setVisibility(View.INVISIBLE);
            }
            // The shared device field is overwritten with the row being drawn, so after a redraw
            // it holds whichever row was drawn last.
            device = devices.get(position);
            // Without a stored name, the label is built from the first five characters of the
            // uuid, so the uuid must have at least five characters; u_tag 1 uses device_name and
            // any other value uses complex_device_name.
            if (device.deviceName != null) {
                holder.nameView.setText(device.deviceName);
            } else {
                if (device.u_tag == 1) {
                    holder.nameView.setText(getString(R.string.device_name,
                            device.uuid.substring(0, 5)));
                } else {
                    holder.nameView.setText(getString(R.string.complex_device_name,
                            device.uuid.substring(0, 5)));
                }
            }
            // The image is reset to the loading animation for every row, since rows are reused;
            // the cast below needs that resource to be an animation list.
            holder.id_iv_progress.setImageResource(R.drawable.animation_loading);
            // Only the row at mPosition spins, and only while isProgress is true; every other row
            // hides and stops its animation.
            if (isProgress && mPosition == position) {
                holder.id_iv_progress.setVisibility(View.VISIBLE);
                animationDrawable = (AnimationDrawable) holder.id_iv_progress.getDrawable();
                animationDrawable.start();
            } else {
                holder.id_iv_progress.setVisibility(View.GONE);
                animationDrawable = (AnimationDrawable) holder.id_iv_progress.getDrawable();
                animationDrawable.stop();
            }

            return convertView;
        }

        private class ViewHolder {

            public ImageView avatarView;
            public TextView nameView;
            public ImageView id_iv_progress;

            public TextView topline;
            public TextView bottomline;
            public TextView bottomshortline;

            public ViewHolder(View v) {
                avatarView = (ImageView) v.findViewById(R.id.device_list_item_icon);
                nameView = (TextView) v.findViewById(R.id.device_list_item_name);
                id_iv_progress = (ImageView) v.findViewById(R.id.id_iv_progress);
                topline = (TextView) v.findViewById(R.id.top_line);
                bottomline = (TextView) v.findViewById(R.id.bottom_line);
                bottomshortline = (TextView) v.findViewById(R.id.bottom_shortline);
            }
        }
    }

    /**
     * Posted one second after an ACTIVITION broadcast; it checks the cached states of the device
     * at mPosition and always ends with MSG_FRESH.
     */
    private Runnable activeDevRunnable = new Runnable() {

        @Override
        public void run() {
            Device device = CacheHelper.getInstance(getActivity()).findDeviceByUuid(getUuid());
            if (device == null) {
                handler.sendEmptyMessage(MSG_FRESH);
            } else {
                // Activated and in state 3 or 7 opens the device screen once, guarded by isFirst;
                // otherwise both states are reset to -1 in the cache so the next tap starts over.
                if ((device.activationState != -1) && ((device.connState == 3) || (device.connState == 7))) {
                    fragment = new SuccessFragment();
                    if (isFirst) {
                        isFirst = false;
                        intentView();
                    }
                } else {
                    CacheHelper.getInstance(activity).updateConnState(device.uuid, -1);
                    CacheHelper.getInstance(activity).updateActivationState(device.uuid, -1);
                    CacheHelper.getInstance(activity).onSave(activity);
                    Log.e("dj", "line555 adapter update");
                    adapter.notifyDataSetChanged();
                }
                handler.sendEmptyMessage(MSG_FRESH);
            }
        }
    };

    /**
     * On a connectivity change with Wi-Fi active, broadcasts the current SSID without quotes as
     * SSID_CHANGE.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (NetWorkManager.isNetworkAvailable(activity) && NetWorkManager.getInstance(context).isWiFiActive(context)) {
                // replace never returns null, so this check passes whenever getSSID itself returns
                // a string.
                if (NetWorkManager.getInstance(activity).getWifiConnectionInfo().getSSID().replace("\"", "") != null) {
                    mSSID = NetWorkManager.getInstance(activity).getWifiConnectionInfo().getSSID();
                    // A quoted SSID is split on the quote mark, for example "\"Home\"" gives ["",
                    // "Home"] and index 1 is taken.
                    if (mSSID != null && !mSSID.isEmpty() && mSSID.startsWith("\"") && mSSID.endsWith("\"")) {
                        String[] res = mSSID.split("\"");
                        mSSID = res[1];
                    }

                    // The literal "0x" is sent as an empty SSID.
                    if (mSSID.equals("0x")) {
                        mSSID = "";
                    }
                    Intent ssidIntent = new Intent("com.jieli.wifibox.SSID_CHANGE");
                    ssidIntent.putExtra("ssid", mSSID);
                    activity.sendBroadcast(ssidIntent);
                }
            }
        }
    }

    /**
     * Pull-to-refresh work, run off the main thread; the result array is always null and unused.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // Invalid devices are dropped and discovery runs for three seconds before the list
                // is reloaded through MSG_FRESH.
                activity.removeInvalidDevices();
                activity.startFindDevice();
                Thread.sleep(3 * 1000);
                handler.sendEmptyMessage(MSG_FRESH);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            Log.e("dj", "line330 adapter update");
            adapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
        }
    }
}
