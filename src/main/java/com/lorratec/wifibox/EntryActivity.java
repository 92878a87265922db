/*
 * Lists the application's dance files as DanceInfo entries through MusicAdapter and returns the
 * chosen one to the caller. A row tap marks that entry and stores its index in mPosition. The back
 * arrow or the left title then sets result code 1 with the entry's name and sclust, and finishes.
 */
package com.lorratec.wifibox;

import DeviceFile.DeviceFile_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratec.wifibox.adapter.MusicAdapter;
import com.lorratec.wifibox.beans.DanceInfo;

import java.util.ArrayList;
import java.util.List;

public class EntryActivity extends Activity implements View.OnClickListener{
	private MyApplication application;
	private ImageView id_iv_back;
	private TextView id_tv_left, id_tv_center;

	private List<DanceInfo> list;
	List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();

	private ListView id_listview;
	private MusicAdapter adapter;
	/**
	 * Defaults to 0, so leaving without a tap returns the first entry.
	 */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);
		application = (MyApplication) getApplication();
		list = new ArrayList<DanceInfo>();

		mShownItemList = application.getDanceList();
		// Each entry copies the file, its name and its sclust, and starts unmarked.
		for (int i = 0; i < mShownItemList.size(); i++) {
			DanceInfo info = new DanceInfo();
			info.setDeviceFile(mShownItemList.get(i));
			info.setIsVisble(false);
			info.setName(mShownItemList.get(i).getFileName());
			info.setSculst(mShownItemList.get(i).getSclust());
			list.add(info);
		}
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		id_listview = (ListView) findViewById(R.id.id_listview);
		adapter = new MusicAdapter(list, this);
		id_listview.setAdapter(adapter);
		id_listview.setOnItemClickListener(new ListItemOnClickListener());
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_center.setText(R.string.text_head_music);
		id_tv_left.setText(R.string.text_head_space);
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setVisibility(View.VISIBLE);
		id_tv_left.setOnClickListener(this);
		id_iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_iv_back:
		case R.id.id_tv_left:
			// With an empty list no result is set, so the caller gets the default RESULT_CANCELED.
			// The system back key bypasses this handler and also leaves the result unset.
			if(list.size()>0){
				Intent intent = new Intent();
				intent.putExtra("music", list.get(mPosition).getName());
				intent.putExtra("sculst", list.get(mPosition).getSculst());
				setResult(1, intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the visible flag on every entry and sets it only on the tapped one, which keeps a
	 * single marked entry, then asks MusicAdapter to redraw.
	 */
	class ListItemOnClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mPosition = position;
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setIsVisble(false);
			}
			list.get(position).setIsVisble(true);
			adapter.notifyDataSetChanged();
		}
	}
}
