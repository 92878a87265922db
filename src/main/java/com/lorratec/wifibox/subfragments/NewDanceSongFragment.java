/*
 * Shows the dance song list held by MyApplication, marks the song whose index is in
 * MyApplication.selectdancesong, and reports user choices by broadcasting byte buffers under
 * message code 37. Views are looked up again and a fresh adapter is built on every onResume, after
 * onAttach has stored the parent activity and onActivityCreated has fetched the application and
 * the song list. Tapping a song stores its index, builds a 16-byte command from that song's
 * getSclust value and broadcasts it. Tapping the song, light or action controls switches the
 * parent activity's pager to page 1, 2 or 3 and broadcasts a 12-byte buffer.
 */
package com.lorratec.wifibox.subfragments;

import DeviceFile.DeviceFile_2;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratec.wifibox.DanceFragmentActivity;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewDanceSongFragment extends Fragment implements View.OnClickListener{
	/**
	 * Lazily created shared instance handed out by getInstanse.
	 */
	private static  NewDanceSongFragment newDanceSongFragment;
	private View mView;
	private ListView listView;
	private ImageButton selectsonglist_ib,selectlightlist_ib,selectactionlist_ib;
	private ImageButton selectlightlist_ib2,selectactionlist_ib2;
	private TextView songname_tv;
	private ImageView[] light_iv;
	private ImageView[] action_iv;
	private RelativeLayout lightGray,actionGray;
	private SonglistAdapter adapter;
	private int mPosition;
	private MyApplication application;
	/**
	 * Songs shown by the adapter; onActivityCreated replaces it with the application's dance list,
	 * and every row position and selectdancesong value index into it.
	 */
	List<DeviceFile_2> mShownItemList = new ArrayList<DeviceFile_2>();
	private DanceFragmentActivity fatherActivity;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * the fragment's fields carry over between uses.
	 */
	public static NewDanceSongFragment getInstanse(){
		if(	newDanceSongFragment==null)
			newDanceSongFragment = new NewDanceSongFragment();
		return newDanceSongFragment;
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_danceaction, container,false);
		return mView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept for initView, which reads lightResults and actionResults from this object.
		application = (MyApplication) getActivity().getApplication();
		mShownItemList =application.getDanceList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Because setup runs here rather than once, the light and action images, the title and the
		// list are rebuilt from application state each time the fragment returns to the front.
		initView();
	}
	private void initView(){
		// Both arrays hold exactly 10 views so the loop below can fill indices 0 to 9; each found
		// view is cast to ImageView.
		light_iv = new ImageView[10];
		light_iv[0] = (ImageView) mView.findViewById(R.id.action4_iv);
		light_iv[1] = (ImageView) mView.findViewById(R.id.action5_iv);
		light_iv[2] = (ImageView) mView.findViewById(R.id.action10_iv);
		light_iv[3] = (ImageView) mView.findViewById(R.id.selectaction_ib);
		light_iv[4] = (ImageView) mView.findViewById(R.id.chooseActionFrame);
		light_iv[5] = (ImageView) mView.findViewById(R.id.selectaction_graylayout);
		light_iv[6] = (ImageView) mView.findViewById(R.id.selectaction_ib2);
		light_iv[7] = (ImageView) mView.findViewById(R.id.selectlight_llayout);
		light_iv[8] = (ImageView) mView.findViewById(R.id.selectlight_tv);
		light_iv[9] = (ImageView) mView.findViewById(R.id.lights_layout);	
		
		action_iv = new ImageView[10];
		action_iv[0] = (ImageView) mView.findViewById(R.id.selectlight_ib);
		action_iv[1] = (ImageView) mView.findViewById(R.id.chooseFrame);
		action_iv[2] = (ImageView) mView.findViewById(R.id.selectlight_graylayout);
		action_iv[3] = (ImageView) mView.findViewById(R.id.selectlight_ib2);
		action_iv[4] = (ImageView) mView.findViewById(R.id.dance_prompt);
		action_iv[5] = (ImageView) mView.findViewById(R.id.listlayout);
		action_iv[6] = (ImageView) mView.findViewById(R.id.dancelist_lv);
		action_iv[7] = (ImageView) mView.findViewById(R.id.id_ll_path);
		action_iv[8] = (ImageView) mView.findViewById(R.id.id_tv_in_path);
		action_iv[9] = (ImageView) mView.findViewById(R.id.id_tv_custom_path);
		
		// The results on MyApplication and the image-ID lists on NewdanceFragment must be set. Each
		// lightResults[i] and actionResults[i] is used as an index into the matching image-ID
		// list, so it must be within that list's size.
		if(application.lightResults!=null&&application.actionResults!=null
				&&NewdanceFragment.actionfilledImageIDs!=null&&NewdanceFragment.lightfilledImageIDs!=null){
			for (int i = 0; i < 10; i++) {
				light_iv[i].setImageResource(NewdanceFragment.lightfilledImageIDs.get(application.lightResults[i]));
				action_iv[i].setImageResource(NewdanceFragment.actionfilledImageIDs.get(application.actionResults[i]));
			}
			
		}
		lightGray = (RelativeLayout) mView.findViewById(R.id.ligt1_iv);
		actionGray=(RelativeLayout) mView.findViewById(R.id.id_iv_line3);
		songname_tv=(TextView) mView.findViewById(R.id.selectaction_tv);
		
		selectsonglist_ib= (ImageButton) mView.findViewById(R.id.selectaction_llayout);
		selectlightlist_ib= (ImageButton) mView.findViewById(R.id.selectlight_scroll);
		selectactionlist_ib= (ImageButton) mView.findViewById(R.id.id_tv_remote);
		selectlightlist_ib2= (ImageButton) mView.findViewById(R.id.ligt2_iv);
		selectactionlist_ib2= (ImageButton) mView.findViewById(R.id.viewPagerDriver);
		
		selectsonglist_ib.setOnClickListener(this);
		selectlightlist_ib.setOnClickListener(this);
		selectactionlist_ib.setOnClickListener(this);
		selectlightlist_ib2.setOnClickListener(this);
		selectactionlist_ib2.setOnClickListener(this);
		lightGray.setOnClickListener(this);
		actionGray.setOnClickListener(this);

		// Shows the selected song's name in the title; selectdancesong must be a valid index into
		// the list.
		if(mShownItemList!=null&&mShownItemList.size()>0){
			songname_tv.setText(Utils.getFileNameNoEx(mShownItemList.get(MyApplication.selectdancesong).name));
		}		
		
		listView = (ListView) mView.findViewById(R.id.selectaction_scroll);
		adapter = new SonglistAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is stored first because notifyDataSetChanged redraws the
				// rows against it, which moves the check mark, and decideSongCmd reads the song at
				// this index.
				MyApplication.selectdancesong = position;
				adapter.notifyDataSetChanged();
				if(mShownItemList!=null&&mShownItemList.size()>0){
					songname_tv.setText(Utils.getFileNameNoEx(mShownItemList.get(MyApplication.selectdancesong).name));
				}
				// decideSongCmd fills buf, so it must run before the broadcast; buf and temp are
				// cleared afterwards, so the next tap builds a new command.
				decideSongCmd();
				sendBrocastBuffToApp(37,buf);
				buf = null;
				temp = 0;
			}
		});
	}
	
	/**
	 * Adapts mShownItemList to rows; a row's position is also its item ID.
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
			ViewHolder vh;
			// A new row is inflated and given a ViewHolder in its tag only when there is no view
			// to reuse; otherwise the holder stored in the recycled view is read back.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_success, null);
				vh = new ViewHolder(this, convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (position == MyApplication.selectdancesong) {
				vh.checked_iv.setVisibility(View.VISIBLE);
			} else {
				vh.checked_iv.setVisibility(View.INVISIBLE);
			}
			Log.e("newdancesong", "position: "+position);
			Log.e("newdancesong", "size: "+mShownItemList.size());
			// Hides the divider only under the last row; for a 3-song list, only position 2 has no
			// line.
			if(position == mShownItemList.size()-1){
				vh.bottomline_iv.setVisibility(View.INVISIBLE);
			}else{
				vh.bottomline_iv.setVisibility(View.VISIBLE);
			}
			vh.songname.setText(Utils
					.getFileNameNoEx(mShownItemList.get(position).name));
			return convertView;
		}

	}
	/**
	 * Command built by decideSongCmd; temp is the write position inside it.
	 */
	private byte[] buf ;
	private int temp =0;
	/**
	 * Broadcasts an intent with action android.intent.action.MAIN that carries the code under msg
	 * and the bytes under buf; the fragment must be attached because getActivity() supplies the
	 * context.
	 */
	private void  sendBrocastBuffToApp(int msg, byte[] buf) {
		Intent ii = new Intent("android.intent.action.MAIN");
		ii.putExtra("msg", msg);
		ii.putExtra("buf", buf);
		getActivity().sendBroadcast(ii);
	}
	/**
	 * Builds the 16-byte song command: bytes 3, 7, 8 to 11 and 12 are set, and every other byte
	 * stays zero.
	 */
	private void decideSongCmd() {
		temp = 0;
		buf = new byte[16];
		buf[3] = (byte) 5;
		temp += 4;
		buf[7] = (byte) 2;
		temp += 4;
		L.e("lym", "====sclust:"+mShownItemList.get(MyApplication.selectdancesong).getSclust());
		// The selected song's getSclust value is cast to int and split into 4 bytes by
		// Utils.intToBytes2, which fill bytes 8 to 11; the first byte gets 4 added and the byte
		// cast wraps, so 126 becomes 130 and is stored as -126.
		byte[] b= Utils.intToBytes2((int)mShownItemList.get(MyApplication.selectdancesong).getSclust());
		buf[8] = (byte) (b[0]+4);
		buf[9] = b[1];
		buf[10] = b[2];
		buf[11] = b[3];

		temp += 4;
		// temp has gone 4, 8, 12 in steps of 4, so this sets buf[12] to 12.
		buf[temp] = (byte) 12;
	}
	
	/**
	 * Stretches the view vertically from zero to full height over 500 ms.
	 */
	public void rotateyAnimRun(final View view) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f)
				.setDuration(500);
		anim.start();
	}
	@Override
	public void onClick(View v) {
		// 12-byte buffer whose first 8 bytes are zero and whose last 4 (indices 8 to 11) are 127;
		// every handled click sends this same content.
		byte[] buffer = new byte[12];
		buffer[buffer.length - 4] = 127;
		buffer[buffer.length - 3] = 127;
		buffer[buffer.length - 2] = 127;
		buffer[buffer.length - 1] = 127;
		// Each group of IDs selects one pager page with first argument 0: the song control gives
		// page 1, the light controls page 2 and the action controls page 3; other IDs do nothing.
		switch (v.getId()) {
		case R.id.selectaction_llayout:
			fatherActivity.changepager(0, 1);
			sendBrocastBuffToApp(37,
					buffer);
			break;
		case R.id.selectlight_scroll:
		case R.id.ligt1_iv:
		case R.id.ligt2_iv:
			fatherActivity.changepager(0, 2);
			sendBrocastBuffToApp(37,
					buffer);
			break;
		case R.id.id_tv_remote:
		case R.id.id_iv_line3:
		case R.id.viewPagerDriver:
			fatherActivity.changepager(0, 3);
			sendBrocastBuffToApp(37,
					buffer);
			break;
		default:
			break;
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here so onClick can switch pages; the cast requires the host to be a
		// DanceFragmentActivity.
		fatherActivity= (DanceFragmentActivity) activity;
	}
	
	
	/**
	 * One song row: its name, its bottom divider and the check mark of the selected song.
	 */
	class ViewHolder {
		TextView songname;
		TextView bottomline_iv;
		ImageView checked_iv;

		ViewHolder(SonglistAdapter adapter, View v) {
			songname = (TextView) v.findViewById(R.id.songname_tv);
			bottomline_iv = (TextView) v.findViewById(R.id.bottomline_iv);
			checked_iv = (ImageView) v.findViewById(R.id.checked_iv);
		}
	}
}
