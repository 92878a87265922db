/*
 * Turns recorded files into chat-style rows. Each row uses one of two layouts chosen by the file's
 * direction and shows a length estimated from the file size, and a time stamp when more than a
 * minute has passed since the previous item. It also shows an avatar and nickname, picked by
 * matching the file name against the user name or the active device UUID, and a playing animation
 * when the item's anim flag is 1. Clicks on the talk bubble, and on the avatar in direction-0
 * rows, reach onClick, which passes the view on to the Callback. refreshList replaces the list
 * with a copy, and avatars load through a Volley ImageLoader backed by the shared LruImageCache.
 */
package com.lorratec.wifibox.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.ftp.JLFile;
import com.lorratec.wifibox.impl.HttpHelper;
import com.lorratec.wifibox.utils.LruImageCache;
import com.lorratec.wifibox.view.BadgeView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FtpFileAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * For a talk bubble, the clicked view's tag holds its Integer list position.
	 */
	public interface Callback {
		void click(View v);
	}

	private static String TAG = "FtpFileAdapter";
	private ArrayList<JLFile> mFileList = null;
	LayoutInflater mInfater = null;
	private Context mContext = null;
	private Callback mCallback;
	private ImageLoader imageLoader;
	private ImageLoader.ImageListener listener;
	private BadgeView bage;
	private int mMaxItemWidth;
	private int mMinItemWidth;
	private MyApplication application;
	/**
	 * Sample rate used only in the duration estimate in getView.
	 */
	private static final int SAMPLER_RATE = 16000;
	private static final String SIMPLE_FORMAT_SHOW_TIME = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Pattern gives a 24-hour year-month-day hours:minutes:seconds text; fromatTime is its only
	 * user.
	 */
	private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat(
			SIMPLE_FORMAT_SHOW_TIME);
	private AnimationDrawable animationDrawable;

	public FtpFileAdapter(Context context, ArrayList<JLFile> mlist,
			Callback callback) {

		mContext = context;
		mInfater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFileList = new ArrayList<JLFile>(mlist);
		mCallback = callback;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Bubble width bounds in pixels: on a 1080px-wide screen, the maximum is 540 and the
		// minimum is 162.
		mMaxItemWidth = (int) (outMetrics.widthPixels * 0.5f);
		mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
		ImageLoader.ImageCache imageCache = LruImageCache.instance();
		imageLoader = new ImageLoader(HttpHelper.getInstance(mContext)
				.getmVolleyQueue(), imageCache);

		application = (MyApplication) context.getApplicationContext();
	}

	public void refreshList(ArrayList<JLFile> mlist) {

		synchronized (mFileList) {
			mFileList = new ArrayList<JLFile>(mlist);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {

		return mFileList == null ? 0 : mFileList.size();
	}

	@Override
	public JLFile getItem(int position) {

		// Returns the real JLFile; an out-of-range position throws.
		return mFileList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getItemViewType(int position) {

		// The direction doubles as the view type, so it must be 0 or 1 to fit the count of 2 given
		// by getViewTypeCount.
		return this.getItem(position).getDirection();
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	class ViewHolder {
		TextView id_tv;
		TextView id_recorder_time;
		LinearLayout id_ll_talk;
		ImageView id_iv_anim;
		ImageView id_civ_head;
		TextView id_tv_nickName;
		ImageView id_iv_read;

		/**
		 * id_iv_read is not looked up here; getView finds it for direction-1 rows only.
		 */
		public ViewHolder(View view) {
			id_tv = (TextView) view.findViewById(R.id.id_tv);
			id_recorder_time = (TextView) view
					.findViewById(R.id.id_recorder_time);
			id_ll_talk = (LinearLayout) view.findViewById(R.id.id_ll_talk);
			id_iv_anim = (ImageView) view.findViewById(R.id.id_iv_anim);
			id_civ_head = (ImageView) view.findViewById(R.id.id_civ_head);
			id_tv_nickName = (TextView) view.findViewById(R.id.id_tv_nickName);
		}
	}

	@Override
	public View getView(int position, View convertview, ViewGroup viewGroup) {

		View view = null;
		ViewHolder holder = null;
		JLFile jlFile = this.getItem(position);
		int type = this.getItemViewType(position);
		if (convertview == null) {
			// Type 0 uses item_right and any other type uses item_left. Since reused views come
			// from the same view type, the tagged holder matches the layout.
			if (type == 0) {
				view = mInfater.inflate(R.layout.item_right, null);
			} else {
				view = mInfater.inflate(R.layout.item_left, null);
			}
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {

			holder = (ViewHolder) convertview.getTag();
			view = convertview;
		}

		if (jlFile != null) {
			String displayName = jlFile.getFileName();
			String time = "";
			if (displayName.endsWith(".pcm")) {
			} else if (displayName.endsWith(".avi")) {
			} else if (displayName.endsWith(".jpg")) {
			} else if (displayName.endsWith(".rec")) {

			}

			File file = jlFile.getJLfile();
			long size = file.length();
			// Estimated length in milliseconds, computed in long arithmetic: a 64000-byte file
			// gives 64000 * 4 * 1000 / 32000 = 8000 ms.
			long duration = size * 4 * 1000 / (2 * SAMPLER_RATE);

			String iconUrl = jlFile.getImgUrl();
			String nickName = jlFile.getNickName();
			String model = jlFile.getUser();
			int anim = jlFile.getAnim();

			// Displayed length in seconds, clamped to 1..60
			if (duration / 1000 == 0) {
				time = 1 + "\"";
			} else if (duration / 1000 > 60) {
				time = 60 + "\"";
			} else {
				time = duration / 1000 + "\"";
			}
			holder.id_tv.setText(time);
			holder.id_recorder_time
					.setText(fromatTime(jlFile.getFileDate().getTime()));
			ViewGroup.LayoutParams lp = holder.id_ll_talk
					.getLayoutParams();
			// Uses the unclamped seconds. With bounds of 162 and 540, 8 s gives 162 + 9 * 8 = 234
			// and a width of 334, while 75 s gives 162 + 675 = 837 before the extra 100.
			int length = (int) (mMinItemWidth + mMaxItemWidth / 60f
					* (duration / 1000));
			lp.width = length + 100;
			holder.id_ll_talk.setOnClickListener(this);
			// The tag lets the Callback find which item's bubble was tapped.
			holder.id_ll_talk.setTag(position);

			if (type == 0) {
				holder.id_civ_head.setOnClickListener(this);
				// When anim is 1, the animation drawable is started. The animationDrawable field
				// keeps only the most recently started one.
				if (anim == 1) {
					holder.id_iv_anim.setImageResource(R.drawable.animation_right);
					animationDrawable = (AnimationDrawable) holder.id_iv_anim
							.getDrawable();
					animationDrawable.start();
				} else {
					holder.id_iv_anim
							.setImageResource(R.mipmap.chat2_pic_wifi3_right_full);
				}

			} else {

				// The unread dot shows only when the file is not marked read.
				holder.id_iv_read = (ImageView) view
						.findViewById(R.id.id_iv_red);
				boolean isRead = jlFile.isRead();
				if (isRead) {
					holder.id_iv_read.setVisibility(View.INVISIBLE);
				} else {
					holder.id_iv_read.setVisibility(View.VISIBLE);
				}

				if (anim == 1) {
					holder.id_iv_anim
							.setImageResource(R.drawable.animation_left);
					animationDrawable = (AnimationDrawable) holder.id_iv_anim
							.getDrawable();
					animationDrawable.start();
				} else {
					holder.id_iv_anim
							.setImageResource(R.mipmap.chat2_pic_wifi3_left_full);
				}

			}

			// Fallbacks: a missing user name becomes "bogo" for matching, and an empty icon URL
			// gets a placeholder URL so ImageLoader has a request to make, with head_user shown
			// while it loads and if it fails.
			if (model == null) {
				model = "bogo";
			}
			if (iconUrl == null || iconUrl.equals("")) {
				iconUrl = "http://www.baidu.com";
			}

			// Checked in order: own user name first, then the active device UUID, otherwise an
			// anonymous head and hidden-name text.
			if (displayName.contains(model)) {// 自己昵称成功
				listener = ImageLoader.getImageListener(holder.id_civ_head,
						R.mipmap.head_user, R.mipmap.head_user);
				imageLoader.get(iconUrl, listener);
				holder.id_tv_nickName
						.setText(nickName);
				// An empty or null nickname is replaced by the hidden-name string.
				if (nickName == null || nickName.equals("") ) {
					holder.id_tv_nickName.setText(R.string.text_hide_name);
				} 
			} else if (displayName.contains(application.getCurrActiveDevUUID())) {// bogo成功

				holder.id_civ_head.setImageResource(R.mipmap.head_bogo);
				holder.id_tv_nickName.setText(R.string.head_center_bogo);
				holder.id_ll_talk
						.setBackgroundResource(R.mipmap.chat_kuang_bogo_left);
			} else {// 其他昵称
				holder.id_civ_head.setImageResource(R.mipmap.head_user);
				holder.id_tv_nickName.setText(R.string.text_hide_name);
			}
			// The first row always shows its time; every later row shows it only when more than
			// 60000 ms passed since the item before it. For example, 45 s after the previous item
			// stays hidden, while 2 min after is shown.
			holder.id_recorder_time.setVisibility(View.GONE);
			if (position == 0) {
				holder.id_recorder_time.setVisibility(View.VISIBLE);
			} else if (position > 0 && position < mFileList.size()) {
				
				if (this.getItem(position).getFileDate().getTime()
						- this.getItem(position - 1)
								.getFileDate().getTime()>60*1000) {
					holder.id_recorder_time.setVisibility(View.VISIBLE);
				}else{
					holder.id_recorder_time.setVisibility(View.GONE);
				}
			} 
		}

		return view;
	}

	@Override
	public void onClick(View v) {

		mCallback.click(v);
	}

	/**
	 * Formats the epoch milliseconds with the shared pattern above.
	 */
	public static CharSequence fromatTime(long inTimeInMillis) {
		return sSimpleDateFormat.format(new Date(inTimeInMillis));
	}
}
