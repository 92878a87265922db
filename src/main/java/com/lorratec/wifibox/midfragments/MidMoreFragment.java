/*
 * Shows the app's "more" screen. It has a battery-level icon, rows that open the about, privacy
 * and questions screens, a call dialog, and two confirmation popups that either broadcast an "msg"
 * code or open LinkPopwindow. After the view is created, onActivityCreated binds the views and
 * broadcasts request 17 with the power flag set. A receiver, active only between onResume and
 * onPause, handles the reply and refreshes the icon once. mApplication.isOffLine() picks the
 * branch for the icon and for most clicks, and the two popups share the single mPopupWindow field.
 */
package com.lorratec.wifibox.midfragments;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratec.wifibox.AboutActivity;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.PrivacyActivity;
import com.lorratec.wifibox.QuestionsActivity;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.dialog.SweetAlertDialog;
import com.lorratec.wifibox.fragments.BaseContainerFragment;
import com.lorratec.wifibox.utils.IConstant;
import com.lorratec.wifibox.utils.LinkPopwindow;
import com.lorratec.wifibox.utils.SPUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MidMoreFragment extends BaseContainerFragment implements IConstant, View.OnClickListener {
    private View view;
    private TextView id_tv_center, tbz_tv, phone_tv, privacy_tv, turnoff_tv;
    private ImageView tbz_iv, phone_iv, privacy_iv, turnoff_iv, power_iv;
    private Intent intent;
    private PopupWindow mPopupWindow;
    /**
     * power works as a one-shot flag: sendBoxBroadcast stores its second argument here, and the
     * receiver clears it after the first command-50 reply, so the icon is refreshed only once per
     * request.
     */
    private int power, onLineTime;
    private RelativeLayout turnoff_layout, id_rl_quesetion, id_rl_power, id_rl_morelink;
    private MyApplication mApplication;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run before init, because init calls updatePowerView, which dereferences
        // mApplication.
        mApplication = (MyApplication) getActivity().getApplication();
        // view is the one stored by onCreateView, which the fragment lifecycle calls before this
        // method.
        init(view);
        setText();
        // Sets power to 1 before broadcasting, so the next DEVICE_SETTING reply carrying command
        // 50 triggers updatePowerView.
        sendBoxBroadcast(17, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // fragment is resumed.
        IntentFilter infilter = new IntentFilter();
        infilter.addAction("com.jieli.wifiboxDEVICE_SETTING");
        infilter.addAction("com.jieli.wifibox.CLEAR_POPU");
        infilter.addAction("com.jieli.wifibox.ACTIVITION");
        infilter.addAction("com.jieli.wifibox.SHOW_TIPS");
        getActivity().registerReceiver(mReceiver, infilter);
        // Refreshes on each resume, so state changes made while paused show up on the icon.
        updatePowerView();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private Timer checkTimer;
    private boolean isTimerRunning = false;
    private TimerTask checkTask = new TimerTask() {
        public void run() {
            Message message = new Message();
            message.what = 0;
            mHandler.sendMessage(message);
        }
    };

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void init(View view) {
        id_tv_center = (TextView) view.findViewById(R.id.id_tv_center);
        tbz_tv = (TextView) view.findViewById(R.id.tbz_tv);
        phone_tv = (TextView) view.findViewById(R.id.phone_tv);
        privacy_tv = (TextView) view.findViewById(R.id.privacy_tv);
        turnoff_tv = (TextView) view.findViewById(R.id.id_tv_turnoff);

        tbz_iv = (ImageView) view.findViewById(R.id.tbz_iv);
        phone_iv = (ImageView) view.findViewById(R.id.phone_iv);
        privacy_iv = (ImageView) view.findViewById(R.id.privacy_iv);
        turnoff_iv = (ImageView) view.findViewById(R.id.id_iv_turnoff);
        // power_iv has no click listener of its own; taps on the power row arrive through
        // id_rl_power instead.
        power_iv = (ImageView) view.findViewById(R.id.id_iv_power);

        turnoff_layout = (RelativeLayout) view.findViewById(R.id.turnoff_layout);
        id_rl_quesetion = (RelativeLayout) view.findViewById(R.id.id_rl_quesetion);
        id_rl_power = (RelativeLayout) view.findViewById(R.id.id_rl_power);
        id_rl_morelink = (RelativeLayout) view.findViewById(R.id.id_rl_conn);

        tbz_tv.setOnClickListener(this);
        phone_tv.setOnClickListener(this);
        privacy_tv.setOnClickListener(this);
        turnoff_tv.setOnClickListener(this);
        tbz_iv.setOnClickListener(this);
        phone_iv.setOnClickListener(this);
        privacy_iv.setOnClickListener(this);
        turnoff_iv.setOnClickListener(this);
        turnoff_layout.setOnClickListener(this);
        id_rl_quesetion.setOnClickListener(this);
        id_rl_power.setOnClickListener(this);
        id_rl_morelink.setOnClickListener(this);

        // Bound views exist at this point, so the first icon draw happens before any broadcast
        // reply arrives.
        updatePowerView();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jieli.wifiboxDEVICE_SETTING".equals(action)) {
                byte[] powerdata = intent.getByteArrayExtra("power");
                // Index 2 is read below, so a null or shorter payload is dropped without touching
                // any state.
                if (powerdata == null || powerdata.length < 3) {
                    return;
                }
                // The & 0xff turns a signed byte into 0..255. For example, byte -1 becomes 255 and
                // not -1.
                int cmdid = powerdata[0] & 0xff;
                if (cmdid == 50) {
                    // For a payload of {50, x, 4}, the level stored here is 4.
                    int currentpower = powerdata[2] & 0xff;
                    mCurrentpower = currentpower;

                    Log.e("moref", "currentpower： " + mCurrentpower);
                    // Only the reply that follows a sendBoxBroadcast(..., 1) redraws the icon.
                    // Later replies just overwrite mCurrentpower.
                    if (power == 1) {
                        power = 0;
                        updatePowerView();
                    }
                    if (onLineTime == 1) {
                        onLineTime = 0;
                    }
                }
            } else if ("com.jieli.wifibox.SHOW_TIPS".equals(action)) {
                updatePowerView();
            } else if ("com.jieli.wifibox.ACTIVITION".equals(action)) {
                updatePowerView();
            }
        }
    };
    /**
     * Written by the receiver, but updatePowerView overwrites it with the value read through
     * SPUtils under "current_power". The icon therefore shows that stored value, not the raw
     * broadcast byte.
     */
    private int mCurrentpower = 0;

    private void setText() {
        id_tv_center.setText("更多");
    }

    /**
     * Sets the flag even when the fragment is detached and nothing gets sent. Requests go out as a
     * broadcast with action "android.intent.action.MAIN" and the code in the int extra "msg".
     */
    private void sendBoxBroadcast(int what, int power) {
        this.power = power;
        Intent i = new Intent("android.intent.action.MAIN");
        i.putExtra("msg", what);
        if (getActivity() != null) {
            getActivity().sendBroadcast(i);
        }
        Log.e("tttt", "=MSG_DEVICE_POWER====SEND MSG FOR APPMAIN>>>>>>>>");
    }

    /**
     * Needs power_iv and mApplication already set. It is called from init, from onResume and from
     * the receiver.
     */
    private void updatePowerView() {
        if (mApplication.isOffLine()) {
            power_iv.setVisibility(View.VISIBLE);

            // The stored value defaults to 0 when the key is absent, which the clamp below turns
            // into level 1.
            mCurrentpower = (int) SPUtils.get(getActivity(), "current_power", 0);
            // Clamping to 1..5 makes sure one switch case matches. For example, a stored 0 draws
            // level 1 and a stored 9 draws level 5.
            if (mCurrentpower > 5) {
                mCurrentpower = 5;
            } else if (mCurrentpower < 1) {
                mCurrentpower = 1;
            }
            switch (mCurrentpower) {
                case 1:
                    power_iv.setImageResource(R.mipmap.more_electric_1);
                    break;
                case 2:
                    power_iv.setImageResource(R.mipmap.more_electric_2);
                    break;
                case 3:
                    power_iv.setImageResource(R.mipmap.more_electric_3);
                    break;
                case 4:
                    power_iv.setImageResource(R.mipmap.more_electric_4);
                    break;
                case 5:
                    power_iv.setImageResource(R.mipmap.more_electric_5);
                    break;
            }
        } else {
            // This branch does not change the view's visibility, so it keeps whatever visibility
            // it last had.
            power_iv.setImageResource(R.mipmap.more_disconnected);
        }
    }

    @Override
    public void onClick(View v) {
        // A single listener serves every bound view, and each group of case labels maps the icon,
        // the text and the row of one setting to the same action.
        switch (v.getId()) {
            case R.id.id_rl_conn:
                // When isOffLine() is false, the link popup opens anchored at turnoff_tv.
                // Otherwise the connection confirmation appears.
                if (!mApplication.isOffLine()) {
                    LinkPopwindow.show(true, getActivity(), turnoff_tv);
                } else {
                    popConn();
                }
                break;
            case R.id.id_rl_quesetion:
                startActivity(new Intent(getActivity(), QuestionsActivity.class));
                break;
            case R.id.id_rl_power:
                // The power row does something only when isOffLine() is false. Otherwise the tap
                // is ignored.
                if (!mApplication.isOffLine()) {
                    LinkPopwindow.show(true, getActivity(), turnoff_tv);
                }
                break;
            case R.id.turnoff_layout:
            case R.id.id_iv_turnoff:
            case R.id.id_tv_turnoff:
                if (!mApplication.isOffLine()) {
                    LinkPopwindow.show(true, getActivity(), turnoff_tv);
                } else {
                    popPowerOff();
                }
                break;
            case R.id.tbz_iv:
            case R.id.tbz_tv:
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;

            case R.id.phone_iv:
            case R.id.phone_tv:
                Log.e("dj", "customer text click");
                // Built again on each tap. The final local lets the button listeners below dismiss
                // this particular dialog.
                final SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), 0);
                dialog.setTitleText("客户电话");
                dialog.setContentText("555-0100");
                dialog.setConfirmText("呼叫");
                dialog.setCancelText("取消");

                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // ACTION_CALL dials straight away, without the dialer's confirmation, so
                        // Android requires the CALL_PHONE permission for it.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "555-0100"));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                //取消按钮
                dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.privacy_iv:
            case R.id.privacy_tv:
                intent = new Intent(getActivity(), PrivacyActivity.class);
                startActivity(intent);
                break;

            case R.id.id_iv_back:
            case R.id.id_tv_left:
                // Broadcasts code 54 first, then setFullSCreen sends code 56, always in that
                // order.
                Intent intent_to = new Intent("android.intent.action.MAIN");
                intent_to.putExtra("msg", 54);
                getActivity().sendBroadcast(intent_to);

                setFullSCreen();
                break;

            default:
                break;
        }
    }

    /**
     * Unlike sendBoxBroadcast, this has no null check, so the fragment must be attached to an
     * activity when it is called.
     */
    private void setFullSCreen() {

        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("msg", 56);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Because mPopupWindow is shared with popConn, a popup already showing blocks both a second
     * power-off popup and the connection popup.
     */
    private void popPowerOff() {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.pop_turnoff, null);
            // Fills the whole window and takes focus, so input goes to its buttons.
            mPopupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setFocusable(true);
            // The activity's layout must contain a view with id R.id.parent, or showAtLocation
            // gets a null parent.
            mPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.parent), Gravity.CENTER, 0, 0);
            mPopupWindow.update();
            Button confirm = (Button) contentView.findViewById(R.id.id_bt_confirm);
            Button cancle = (Button) contentView.findViewById(R.id.id_bt_cancel);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent("android.intent.action.MAIN");
                    // Confirming broadcasts code 43 only while the fragment is still attached,
                    // then dismisses the popup either way.
                    i.putExtra("msg", 43);
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(i);
                    }
                    mPopupWindow.dismiss();
                }
            });
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Has the same structure and guard as popPowerOff but uses the pop_morelink layout.
     */
    private void popConn() {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.pop_morelink, null);
            mPopupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
            mPopupWindow.setOutsideTouchable(false);
            mPopupWindow.setFocusable(true);
            mPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.parent), Gravity.CENTER, 0, 0);
            mPopupWindow.update();
            Button confirm = (Button) contentView.findViewById(R.id.id_bt_confirm);
            Button cancle = (Button) contentView.findViewById(R.id.id_bt_cancel);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link popup before dismissing this one, so it appears as this popup
                    // closes.
                    LinkPopwindow.show(true, getActivity(), turnoff_tv);
                    mPopupWindow.dismiss();
                }
            });
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
        }
    }

}
