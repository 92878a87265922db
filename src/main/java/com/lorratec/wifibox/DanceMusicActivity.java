/*
 * Shows the dance song list taken from the application. Tapping a row records it as the selected
 * song, builds a 16-byte command holding that song's sclust, and broadcasts it with msg 37 under
 * the action android.intent.action.MAIN. The selection lives in the static
 * MyApplication.selectdancesong, which both the click handler and the adapter read, so the row
 * check mark and the command follow the same index. The position is also saved through SPUtils
 * under "spacedance_song". Leaving by the back key, the back arrow or the left title broadcasts
 * msg 52 with cmd 203 and then finishes with a slide-right transition.
 */
package com.lorratec.wifibox;

import DeviceFile.DeviceFile_2;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DanceMusicActivity extends BaseActivity implements View.OnClickListener {

    private MyApplication application;
    private ImageView id_iv_back;
    private TextView id_tv_left, id_tv_center;

    /**
     * Replaced in onCreate by the list from application.getDanceList(); the adapter and
     * decideSongCmd both index into it by position.
     */
    List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();

    private ListView listView;
    private SonglistAdapter adapter;
    private RelativeLayout actionGray, lightGray;
    private ImageView[] action_iv, light_iv;
    private LinearLayout listLayout;
    /**
     * buf holds the command bytes built by decideSongCmd and is set back to null after each send;
     * temp is the write offset while building.
     */
    private byte[] buf;
    private int temp = 0;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        setContentView(R.layout.activity_dancesonglist);


        // Must be assigned before initView, because the adapter reads this list for its row count
        // and row contents.
        mShownItemList = application.getDanceList();

        id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
        id_tv_center = (TextView) findViewById(R.id.id_tv_center);
        id_tv_left = (TextView) findViewById(R.id.id_tv_left);
        id_iv_back.setVisibility(View.VISIBLE);
        id_tv_center.setVisibility(View.VISIBLE);
        id_tv_left.setVisibility(View.VISIBLE);

        id_iv_back.setOnClickListener(this);
        id_tv_left.setOnClickListener(this);

        id_tv_left.setText("太空舞步");
        id_tv_center.setText(R.string.dance_selectsong_txt);

        initView();
    }

    private void initView() {
        listLayout = (LinearLayout) findViewById(R.id.listlayout);

        listView = (ListView) findViewById(R.id.dancelist_lv);

        adapter = new SonglistAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Set first: decideSongCmd reads this static index to pick the song, and getView
                // uses it to place the check mark when notifyDataSetChanged redraws the rows.
                MyApplication.selectdancesong = position;
                adapter.notifyDataSetChanged();

                decideSongCmd();
                // Broadcasts the 16 bytes with msg 37, then resets buf and temp so that each tap
                // builds a fresh command.
                sendBrocastBuffToApp(37, buf);
                buf = null;
                temp = 0;

                // Stores the chosen position under the key spacedance_song so it persists.
                SPUtils.put(DanceMusicActivity.this, "spacedance_song", position);

            }
        });

    }

    /**
     * Wraps a message code and a byte array as the extras msg and buf in a broadcast with the
     * action android.intent.action.MAIN.
     */
    private void sendBrocastBuffToApp(int msg, byte[] buf) {
        Intent ii = new Intent("android.intent.action.MAIN");
        ii.putExtra("msg", msg);
        ii.putExtra("buf", buf);
        sendBroadcast(ii);
    }

    /**
     * Lays out three 4-byte words and a trailer in a 16-byte array, with temp advancing by 4 per
     * word. Word 0 ends in 5 (buf[3]), word 1 ends in 2 (buf[7]), and word 2 (buf[8..11]) holds
     * the sclust bytes from Utils.intToBytes2. buf[12] receives 12 once temp reaches 12, and
     * buf[13..15] stay zero.
     */
    private void decideSongCmd() {
        temp = 0;
        buf = new byte[16];

        buf[3] = 5;
        temp += 4;

        buf[7] = 2;
        temp += 4;

        L.e("lym", "====sclust:" + mShownItemList.get(MyApplication.selectdancesong).getSclust());
        // selected song's sclust, first byte offset by 4
        byte[] b = Utils.intToBytes2((int) mShownItemList.get(MyApplication.selectdancesong).getSclust());
        // Only the first byte gets the offset of 4. The cast wraps within that byte without
        // carrying: for example, a first byte of 0xFE becomes 0x02, while buf[9..11] are copied
        // unchanged.
        buf[8] = (byte) (b[0] + 4);
        buf[9] = b[1];
        buf[10] = b[2];
        buf[11] = b[3];

        temp += 4;

        buf[temp] = 12;
    }

    /**
     * Animates the view's vertical scale from 0 to 1 over 500 ms, so the view appears to unfold
     * from its pivot.
     */
    public void rotateyAnimRun(View view) {
        ObjectAnimator.ofFloat(view, "scaleY", 0, 1).setDuration(500)
                .start();
    }

    /**
     * Sends the same msg 52 / cmd 203 broadcast as the back arrow, so both ways out notify the
     * receiver before the screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("msg", 52);
        intent.putExtra("cmd", 203);
        sendBroadcast(intent);
        finish();
        overridePendingTransition(R.anim.hold_on, R.anim.slide_right);
    }

    @Override
    public void onClick(View v) {
        byte buffer[] = new byte[12];
        buffer[buffer.length - 4] = (byte) 0x7F;
        buffer[buffer.length - 3] = (byte) 0x7F;
        buffer[buffer.length - 2] = (byte) 0x7F;
        buffer[buffer.length - 1] = (byte) 0x7F;
        switch (v.getId()) {
            // The back arrow and the left title share this path: broadcast msg 52 with cmd 203,
            // finish, then apply the slide-right transition.
            case R.id.id_iv_back:
            case R.id.id_tv_left:
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.putExtra("msg", 52);
                intent.putExtra("cmd", 203);
                sendBroadcast(intent);
                finish();
                overridePendingTransition(R.anim.hold_on, R.anim.slide_right);
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Hands the centre title view to the application's isActiveShowPop each time this screen
        // resumes.
        super.onResume();
        ((MyApplication) getApplication()).isActiveShowPop(id_tv_center);
    }

    /**
     * Binds mShownItemList to recycled rows. A ViewHolder caches each row's views in the view tag,
     * and every visibility is set in both branches so a reused row never keeps another position's
     * check mark or top line.
     */
    private class SonglistAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mShownItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mShownItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(DanceMusicActivity.this).inflate(R.layout.item_dancesong, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == MyApplication.selectdancesong) {
                holder.checked_iv.setVisibility(View.VISIBLE);
            } else {
                holder.checked_iv.setVisibility(View.INVISIBLE);
            }

            Log.e("newdancesong", "position: " + position);
            Log.e("newdancesong", "size: " + mShownItemList.size());

            // Only the first row shows the top divider, while every row shows the bottom one, so
            // adjacent rows share a single line between them.
            if (position == 0) {
                holder.topline_iv.setVisibility(View.VISIBLE);
            } else {
                holder.topline_iv.setVisibility(View.INVISIBLE);
            }

            holder.bottomline_iv.setVisibility(View.VISIBLE);

            // Shows the file name with its extension removed by Utils.getFileNameNoEx.
            holder.songname.setText(Utils.getFileNameNoEx(mShownItemList.get(position).name));
            return convertView;
        }

        class ViewHolder {
            TextView songname;
            TextView topline_iv;
            TextView bottomline_iv;
            ImageView checked_iv;

            public ViewHolder(View v) {
                songname = (TextView) v.findViewById(R.id.songname_tv);
                bottomline_iv = (TextView) v.findViewById(R.id.bottomline_iv);
                topline_iv = (TextView) v.findViewById(R.id.topline_iv);
                checked_iv = (ImageView) v.findViewById(R.id.checked_iv);
            }
        }
    }
}
