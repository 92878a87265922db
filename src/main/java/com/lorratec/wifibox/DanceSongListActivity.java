/*
 * Builds a DanceInfo entry for every file in the application's dance list, then sets up a header
 * and three image buttons for choosing music, light effect and pose. Each entry copies the file
 * object, its file name and its sclust, and starts with its visible flag set to false. Tapping any
 * of the three buttons opens NewDanceActivity without a transition animation.
 */
package com.lorratec.wifibox;

import DeviceFile.DeviceFile_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratec.wifibox.beans.DanceInfo;

import java.util.ArrayList;
import java.util.List;

public class DanceSongListActivity extends Activity implements View.OnClickListener {

    private MyApplication application;
    private ImageView id_iv_back;
    private TextView id_tv_left, id_tv_center;

    /**
     * Holds one DanceInfo per element of mShownItemList, in the same order, so index i in both
     * lists refers to the same file.
     */
    private List<DanceInfo> list;
    List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();

    private ListView listView;
    private SonglistAdapter adapter;
    private ImageButton selectsonglist_ib, selectlightlist_ib, selectactionlist_ib;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dancesonglist);

        application = (MyApplication) getApplication();
        list = new ArrayList<DanceInfo>();

        mShownItemList = application.getDanceList();
        // An empty dance list leaves list empty; otherwise the loop reads each DeviceFile_2 by
        // index and copies its name and sclust into a new wrapper.
        for (int i = 0; i < mShownItemList.size(); i++) {
            DanceInfo info = new DanceInfo();
            info.setDeviceFile(mShownItemList.get(i));
            info.setIsVisble(false);
            info.setName(mShownItemList.get(i).getFileName());
            info.setSculst(mShownItemList.get(i).getSclust());
            list.add(info);
        }
        initView();
    }

    private void initView() {
        id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
        id_tv_left = (TextView) findViewById(R.id.id_tv_left);
        id_tv_center = (TextView) findViewById(R.id.id_tv_center);
        // The header shows text_head_space in the centre and head_center_bogo on the left, and
        // both the left text and the back arrow are made visible.
        id_tv_center.setText(R.string.text_head_space);
        id_tv_left.setText(R.string.head_center_bogo);

        id_tv_left.setVisibility(View.VISIBLE);
        id_iv_back.setVisibility(View.VISIBLE);

        selectsonglist_ib = (ImageButton) findViewById(R.id.selectsong_ib);//选择音乐
        selectlightlist_ib = (ImageButton) findViewById(R.id.selectlight_ib);//选择光效
        selectactionlist_ib = (ImageButton) findViewById(R.id.selectaction_ib);//选择姿态

        // All three button clicks are handled in onClick, which dispatches on the view id.
        selectsonglist_ib.setOnClickListener(this);
        selectlightlist_ib.setOnClickListener(this);
        selectactionlist_ib.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectsong_ib:
                // setFlags replaces any existing flags with FLAG_ACTIVITY_NO_ANIMATION, which
                // suppresses the transition when NewDanceActivity starts.
                Intent i = new Intent(this, NewDanceActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                break;
            // The light and pose buttons build the same intent as the music button, with no
            // extras, so the started activity gets no indication of which button was pressed.
            case R.id.selectlight_ib:
                Intent i1 = new Intent(this, NewDanceActivity.class);
                i1.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i1);
                break;
            case R.id.selectaction_ib:
                Intent i2 = new Intent(this, NewDanceActivity.class);
                i2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i2);
                break;
            default:
                break;
        }
    }

    private class SonglistAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_dancesong, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.songname.setText(list.get(position).getName());

            return convertView;
        }

        class ViewHolder {
            TextView songname;

            public ViewHolder(View v) {
                songname = (TextView) v.findViewById(R.id.songname_tv);
            }
        }
    }
}
