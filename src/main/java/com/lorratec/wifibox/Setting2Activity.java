/*
 * Runs the device settings screen: it wires the rows to click handlers, asks the main app for
 * device power on start, and drives a firmware upgrade popup. Outgoing requests are broadcasts
 * with action android.intent.action.MAIN and an int "msg" extra, plus a "cmd" extra for upgrade
 * steps. Replies arrive as a byte array in the "power" extra of a settings broadcast, which
 * mReceiver decodes by its first byte. The receiver updates the shared fields flag, file_num_all,
 * file_num_cur and file_per, and the confirm button then reads flag to pick its action. The
 * receiver is only registered between onResume and onPause.
 */
package com.lorratec.wifibox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorratec.wifibox.dialog.SweetAlertDialog;
import com.lorratec.wifibox.utils.IConstant;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.wheelview.ProgressWheel;

public class Setting2Activity extends Activity implements IConstant {

    private TextView id_tv_center, id_tv_left, id_tv_power_value, id_tv_change_bogo, id_tv_change_conn, id_tv_online_time_value,
            id_tv_count, id_tv_feedback, id_tv_about, id_tv_alarm, id_tv_vip, id_tv_customer, id_tv_privacy;
    private Intent intent;
    /**
     * One-shot request markers set by sendBoxBroadcast; a value of 1 means the next matching reply
     * should be shown, after which the receiver sets it back to 0.
     */
    private int power, onLineTime;
    private MyApplication mApplication;
    private ImageView id_iv_back, id_iv_vip, id_iv_privacy, id_iv_cutomer;
    private RelativeLayout id_rl_upgrade;
    /**
     * Upgrade state copied from device replies: flag is the stage number tested by the confirm
     * button and popup, and the file counts and percent come from later bytes of the same reply.
     */
    private int flag, file_num_all, file_num_cur, file_per, mic_version;
    private ProgressWheel progressWheel;
    private PopupWindow mPopupWindow;
    private Button bt, bt_c;

    /**
     * Handler on the main thread, used only to post runnable 800 ms after creation; runnable
     * itself only writes a log line.
     */
    private Handler handler = new Handler();
    private int progress = 0;
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            L.e("lym", "runnable meothed");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        init();
        setText();
        // Passes power=1 and time=0, so only the power row is marked to be filled by the first
        // 0x32 reply; the online time row is not.
        sendBoxBroadcast(17, 1, 0);
        handler.postDelayed(runnable, 800);
        mApplication = (MyApplication) getApplication();
        //判断是否有升级内容
        int upgrade = mApplication.getmUpgrade();
        // A value of 1 from the application means an upgrade popup should open as soon as this
        // screen is shown.
        if (upgrade == 1) {
            // Posted to the root view's queue so the popup opens after the view is attached to its
            // window, which showAtLocation needs in order to anchor the popup.
            findViewById(R.id.parent).post(new Runnable() {
                @Override
                public void run() {
                    popUpgrade();
                }
            });
            // Cleared at once so that recreating this activity does not open the popup again.
            mApplication.setmUpgrade(0);
        }
    }

    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so device replies sent while the screen is
        // in the background are not received and do not change the upgrade state.
        IntentFilter infilter = new IntentFilter();
        infilter.addAction("com.jieli.wifiboxDEVICE_SETTING");
        infilter.addAction("com.jieli.wifibox.CLEAR_POPU");
        registerReceiver(mReceiver, infilter);
    }

    public void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        id_tv_center = (TextView) findViewById(R.id.id_tv_center);
        id_tv_left = (TextView) findViewById(R.id.id_tv_left);
        id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
        id_tv_power_value = (TextView) findViewById(R.id.id_tv_power_value);
        // Each view gets its own OnclickOfText instance, but all instances share the same switch
        // on the view id, so adding a row only needs a new case there.
        id_tv_left.setOnClickListener(new OnclickOfText());
        id_iv_back.setOnClickListener(new OnclickOfText());
        id_tv_change_bogo = (TextView) findViewById(R.id.id_tv_change_bogo);
        id_tv_change_bogo.setOnClickListener(new OnclickOfText());
        id_tv_change_conn = (TextView) findViewById(R.id.id_tv_change_conn);
        id_tv_change_conn.setOnClickListener(new OnclickOfText());
        id_tv_feedback = (TextView) findViewById(R.id.id_tv_feedback);
        id_tv_feedback.setOnClickListener(new OnclickOfText());
        id_tv_about = (TextView) findViewById(R.id.id_tv_about);
        id_tv_about.setOnClickListener(new OnclickOfText());
        id_rl_upgrade = (RelativeLayout) findViewById(R.id.id_rl_upgrade);
        id_rl_upgrade.setOnClickListener(new OnclickOfText());
        id_tv_vip = (TextView) findViewById(R.id.id_tv_vip);
        id_tv_vip.setOnClickListener(new OnclickOfText());
        id_iv_vip = (ImageView) findViewById(R.id.id_iv_vip);
        id_iv_vip.setOnClickListener(new OnclickOfText());
        id_tv_customer = (TextView) findViewById(R.id.id_tv_customer);
        id_tv_customer.setOnClickListener(new OnclickOfText());
        id_iv_cutomer = (ImageView) findViewById(R.id.id_iv_customer);
        id_iv_cutomer.setOnClickListener(new OnclickOfText());
        id_tv_privacy = (TextView) findViewById(R.id.id_tv_privacy);
        id_tv_privacy.setOnClickListener(new OnclickOfText());
        id_iv_privacy = (ImageView) findViewById(R.id.id_iv_privacy);
        id_iv_privacy.setOnClickListener(new OnclickOfText());
    }

    private void setText() {
        id_tv_center.setText(R.string.head_right);
        id_tv_left.setText(R.string.head_left_back);
        id_tv_left.setVisibility(View.VISIBLE);
        id_iv_back.setVisibility(View.VISIBLE);
    }

    /**
     * Stores power and time in fields before broadcasting, so the receiver can tell which values
     * were requested; only what goes into the intent.
     */
    private void sendBoxBroadcast(final int what, final int power, final int time) {

        this.power = power;//保存电量
        this.onLineTime = time;//保存上线时常
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("msg", what);
        sendBroadcast(intent);
        Log.e("tttt", "=MSG_DEVICE_POWER====SEND MSG FOR APPMAIN>>>>>>>>");
    }


    /*
        弹出升级进度窗口
     */
    private void popUpgrade() {

        // The popup fills the whole screen and is focusable, so it takes key and touch input until
        // dismissed by cancel or by a disconnect broadcast.
        View contentView = getLayoutInflater().inflate(R.layout.pop_progress, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
        mPopupWindow.update();
        progressWheel = (ProgressWheel) contentView.findViewById(R.id.id_pw_upgrade);
        // The wheel always starts at 0%; real progress only appears when a 0x54 reply arrives.
        progressWheel.setText("0%");
        bt = (Button) contentView.findViewById(R.id.id_bt_confirm);
        bt_c = (Button) contentView.findViewById(R.id.id_bt_cancel);
        // Sets the confirm button from the current flag, so reopening the popup during stage 3
        // keeps the button disabled, and stage 4 re-enables it; other stages leave the layout's
        // default.
        if (flag == 3) {
            if (bt != null) {
                bt.setEnabled(false);
                bt.setText("下载中");
            }
        } else if (flag == 4) {
            if (bt != null) {
                bt.setEnabled(true);
                bt.setText("确认升级");
            }
        }
        // The popup buttons share OnclickOfText, so their actions are the id_bt_cancel and
        // id_bt_confirm cases below.
        bt.setOnClickListener(new OnclickOfText());
        bt_c.setOnClickListener(new OnclickOfText());
    }

    class OnclickOfText implements View.OnClickListener {

        public void onClick(View v) {

            // Dispatches on view id; ids with no case are ignored.
            switch (v.getId()) {
                case R.id.id_tv_change_bogo: {
                    // Sends msg 49, then sets the connection type to -1 both in the application
                    // and in SPUtils under "conn" before closing, so both copies agree.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.putExtra("msg", 49);
                    sendBroadcast(intent);
                    mApplication.setConnType(-1);
                    SPUtils.put(Setting2Activity.this, "conn", -1);
                    finish();
                    break;
                }
                case R.id.id_tv_change_conn:
                    // Only the confirm button acts: it saves "select" as the string "true", closes
                    // the dialog and sends msg 46; cancel just closes the dialog.
                    new SweetAlertDialog(Setting2Activity.this, 3).setTitleText(getResources().getString(R.string.dialog_title)).
                            setContentText(getResources().getString(R.string.text_dialog_content)).setConfirmText(getResources().getString(R.string.bt_ok)).
                            setCancelText(getResources().getString(R.string.bt_cancel)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            SPUtils.put(Setting2Activity.this, "select", "true");
                            sDialog.dismissWithAnimation();
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.putExtra("msg", 46);
                            sendBroadcast(intent);
                        }
                    }).show();
                    break;
                case R.id.id_tv_feedback: {
                    Intent intent_back = new Intent(Setting2Activity.this, TicklingActivity.class);
                    startActivity(intent_back);
                    break;
                }

                case R.id.id_tv_about: {
                    Intent intent_about = new Intent(Setting2Activity.this, AboutActivity.class);
                    startActivity(intent_about);
                    break;
                }
                // The icon and the text of a row share one case, so both open the same screen; the
                // vip and customer rows work the same way.
                case R.id.id_iv_privacy:
                case R.id.id_tv_privacy:
                    intent = new Intent(Setting2Activity.this, PrivacyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.id_rl_upgrade:
                    // Opens the popup first and then sends msg 44 with cmd 80, so the popup exists
                    // before any 0x50, 0x51 or 0x54 reply tries to update it.
                    popUpgrade();
                    Intent intent2 = new Intent("android.intent.action.MAIN");
                    intent2.putExtra("msg", 44);
                    intent2.putExtra("cmd", 80);
                    sendBroadcast(intent2);
                    break;
                case R.id.id_iv_back:
                case R.id.id_tv_left: {
                    // Sends msg 54 before finishing, for both the back icon and the left text.
                    Intent intent_to = new Intent("android.intent.action.MAIN");
                    intent_to.putExtra("msg", 54);
                    sendBroadcast(intent_to);
                    Setting2Activity.this.finish();
                    break;
                }
                case R.id.id_iv_vip:
                case R.id.id_tv_vip:
                    intent = new Intent(Setting2Activity.this, VipActivity.class);
                    startActivity(intent);
                    break;
                case R.id.id_tv_customer:
                case R.id.id_iv_customer:
                    Log.e("dj", "customer text click");
                    // The dialog's confirm starts a dial intent for the number shown in the
                    // content text; both buttons dismiss the dialog by the captured final
                    // reference.
                    final SweetAlertDialog dialog = new SweetAlertDialog(Setting2Activity.this, 0);
                    dialog.setTitleText("客户电话");
                    dialog.setContentText("400-000-0000");
                    dialog.setConfirmText("呼叫");
                    dialog.setCancelText("取消");
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                case R.id.id_bt_cancel:
                    // Sends msg 44 with cmd 82, then clears the local upgrade state so a later
                    // popup starts from flag 0 and zero counts.
                    Intent intent1 = new Intent("android.intent.action.MAIN");
                    intent1.putExtra("msg", 44);
                    intent1.putExtra("cmd", 82);
                    sendBroadcast(intent1);
                    flag = 0;
                    file_per = 0;
                    file_num_all = 0;
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    if (progressWheel != null) {
                        progressWheel.resetCount();
                    }
                    break;
                case R.id.id_bt_confirm:
                    // Chooses the action by the last stage reported: stage 0 sends cmd 81, stage 4
                    // sends cmd 83, stage 5 does nothing, and the other known stages only show a
                    // toast; values above 7 do nothing.
                    if (flag == 0) {
                        Intent intent3 = new Intent("android.intent.action.MAIN");
                        intent3.putExtra("msg", 44);
                        intent3.putExtra("cmd", 81);
                        sendBroadcast(intent3);
                    } else if (flag == 1) {

                        Toast.makeText(Setting2Activity.this, "小机已经准备升级！", Toast.LENGTH_SHORT).show();
                    } else if (flag == 2) {
                        Toast.makeText(Setting2Activity.this, "正在获取下载地址！", Toast.LENGTH_SHORT).show();
                    } else if (flag == 3) {
                        Toast.makeText(Setting2Activity.this, "系统文件正下载中！", Toast.LENGTH_SHORT).show();
                    } else if (flag == 4) {
                        Toast.makeText(Setting2Activity.this, "系统文件下载完成！", Toast.LENGTH_SHORT).show();
                        Intent intent4 = new Intent("android.intent.action.MAIN");
                        intent4.putExtra("msg", 44);
                        intent4.putExtra("cmd", 83);
                        sendBroadcast(intent4);
                    } else if (flag == 5) {
                        //小机在升级中不能进行任何操作
                    } else if (flag == 6) {
                        Toast.makeText(Setting2Activity.this, "小机系统升级完成！", Toast.LENGTH_SHORT).show();
                    } else if (flag == 7) {
                        Toast.makeText(Setting2Activity.this, "放弃升级！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Decodes device replies: byte 0 is a command code and the later bytes are read only when the
     * array is long enough for that code.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jieli.wifiboxDEVICE_SETTING".equals(action)) {
                int cmd;

                byte[] b = intent.getByteArrayExtra("power");
                // A missing or empty array ends handling early, which also skips the final log
                // line.
                if (b == null || b.length == 0) {
                    return;
                }
                for (int i = 0; i < b.length; i++) {
                    L.e("lym", "===========buf value:" + b[i]);
                }
                // Masking with 0xff reads the byte as unsigned, so a byte of -1 becomes 255
                // instead of staying negative; the same is done for every field below.
                cmd = b[0] & 0xff;
                // Needs at least three bytes because the value is read from index 2.
                if (cmd == 0x32 && b.length > 2) {
                    //power online
                    int arg = b[2] & 0xff;
                    // Only updates the text if sendBoxBroadcast marked power as requested; for
                    // example, after onCreate power is 1, so the first reply with b[2]=4 shows
                    // "4/5" and sets power to 0, and later replies leave the text alone.
                    if (power == 1) {

                        power = 0;
                        if (id_tv_power_value != null)
                            id_tv_power_value.setText(arg + "/5");
                    }
                    if (onLineTime == 1) {

                        onLineTime = 0;
                        if (id_tv_online_time_value != null)
                            id_tv_online_time_value.setText(arg + "分钟");
                    }
                } else if (cmd == 0X50 && b.length > 3) {
                    //升级
                    flag = b[1] & 0xff;
                    // Replies 0x50 and 0x51 update the stage and file counts but not the wheel;
                    // 0x51 also stores the percent from byte 4.
                    file_num_all = b[2] & 0xff;
                    file_num_cur = b[3] & 0xff;
                    String count = file_num_cur + "/" + file_num_all;
                    if (id_tv_count != null)
                        id_tv_count.setText(count);
                } else if (cmd == 0X51 && b.length > 4) {
                    //升级
                    flag = b[1] & 0xff;
                    file_num_all = b[2] & 0xff;
                    file_num_cur = b[3] & 0xff;
                    file_per = b[4] & 0xff;
                    String count = file_num_cur + "/" + file_num_all;
                    if (id_tv_count != null)
                        id_tv_count.setText(count);
                } else if (cmd == 0X54 && b.length > 4) {
                    //升级
                    flag = b[1] & 0xff;
                    file_num_all = b[2] & 0xff;
                    file_num_cur = b[3] & 0xff;
                    file_per = b[4] & 0xff;
                    String count = file_num_cur + "/" + file_num_all;
                    // Scales the percent by 3.6 into the wheel's range, so 50 gives 180 and 100
                    // gives 360; the cast drops the fraction, so 33 gives 118.
                    int sumProgress = (int) (3.6 * file_per);
                    if (progressWheel != null) {
                        // At 100 the wheel is reset before the last progress is set, so the
                        // finished value is drawn on a fresh count.
                        if (file_per == 100) {
                            progressWheel.resetCount();
                        }
                        progressWheel.setProgress(sumProgress);
                        progressWheel.setText(file_per + "%");
                    }
                    if (id_tv_count != null)
                        id_tv_count.setText(count);
                    // Repeats the button rule from popUpgrade so the button follows the stage
                    // while the popup is already open.
                    if (flag == 3) {
                        if (bt != null) {
                            bt.setEnabled(false);
                            bt.setText("下载中");
                        }

                    } else if (flag == 4) {
                        if (bt != null) {
                            bt.setEnabled(true);
                            bt.setText("确认升级");
                        }
                    }
                } else if (cmd == 0x53 && b.length > 1) {
                    // Stage 5 disables both popup buttons, so neither cancel nor confirm can be
                    // pressed while the device installs the update.
                    flag = b[1] & 0xff;
                    if (flag == 5) {
                        if (bt != null)
                            bt.setEnabled(false);
                        if (bt_c != null)
                            bt_c.setEnabled(false);
                        Toast.makeText(Setting2Activity.this, "小机正在更新系统！", Toast.LENGTH_SHORT).show();
                    }
                }

                Log.e("tttt", "=MSG_DEVICE_POWER====获取 MSG FOR APPMAIN >>>>>>>>" + cmd);
            } else if ("com.jieli.wifibox.CLEAR_POPU".equals(action)) {
                //断开连接－关闭popu
                Toast.makeText(Setting2Activity.this, "设备连接已断开！", Toast.LENGTH_SHORT).show();
                // Disconnect clears the same upgrade state as the cancel button and closes the
                // popup, but sends no cmd to the main app.
                flag = 0;
                file_per = 0;
                file_num_all = 0;
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                if (progressWheel != null) {

                    progressWheel.resetCount();
                }
            }
        }
    };

    //线程实现进度增加逻辑
    final Runnable upgradeProgressRunnable = new Runnable() {
        // Advances the wheel one step at a time up to 361 steps, sleeping 280 ms between steps,
        // about 101 seconds in all; the loop stops once the shared progress field reaches 361, so
        // running it a second time does nothing, and since it sleeps it blocks whatever thread
        // runs it.
        public void run() {
            while (progress < 361) {
                progressWheel.incrementProgress();
                progress++;
                try {
                    Thread.sleep(280);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
