/*
 * Feeds a two-level expandable list in which groups are names and each group's children are
 * DeviceFile_2 entries from a parallel list of lists with the same index. Both lists are held by
 * reference, so the caller's changes appear once the list is redrawn. Group rows cycle through
 * three backgrounds by position and keep their arrow hidden. Child rows show the file name without
 * its extension and mark the entry equal to the "playing" value read through SPUtils. A child with
 * an empty name is drawn as a "more" row.
 */
package com.lorratec.wifibox.adapter;

import DeviceFile.DeviceFile_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratec.wifibox.R;
import com.lorratec.wifibox.utils.SPUtils;

import java.util.List;

public class MediaAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<List<DeviceFile_2>> child;
	private List<String> group;
	private LayoutInflater mInflater;

	public MediaAdapter(List<String> group, List<List<DeviceFile_2>> child, Context ctx) {
		this.context = ctx;
		this.group = group;
		// child.get(i) must be the children of group.get(i); the two lists are not checked against
		// each other.
		this.child = child;
		mInflater = LayoutInflater.from(ctx);

	}

	@Override
	public DeviceFile_2 getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (null == convertView) {
			holder = new ChildHolder();
			convertView = mInflater.inflate(R.layout.item_content, null);
			holder.id_itme_text_collect = (TextView) convertView.findViewById(R.id.id_item_text);
			holder.id_imageview_arrow = (ImageView) convertView.findViewById(R.id.id_imageview_arrow);
			holder.id_tv_more = (TextView) convertView.findViewById(R.id.id_tv_more);
			holder.id_iv_right_arrow = (ImageView) convertView.findViewById(R.id.id_iv_right_arrow);
			holder.bottomline = (TextView) convertView.findViewById(R.id.bottom_line);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// Read on every child bind, defaulting to "0", so a change to the stored value shows on
		// the next redraw.
		String playingMusic = (String) SPUtils.get(context, "playing", "0");
		DeviceFile_2 deviceFile = getChild(groupPosition, childPosition);
		String nameItem = deviceFile.getFileName();
		// Exact name match, extension included, shows the marker on the playing file.
		if (nameItem.equals(playingMusic)) {
			holder.id_imageview_arrow.setVisibility(View.VISIBLE);
		} else {
			holder.id_imageview_arrow.setVisibility(View.INVISIBLE);
		}
		// Strip the file extension for display
		String text = "";
		if (nameItem.length() > 0) {
			// Drops whatever follows the last dot; "song.mp3" shows as "song", and a name
			// without a dot is shown whole.
			int dot = nameItem.lastIndexOf('.');
			// Because dot must be above 0, a name such as ".hidden" is shown whole rather than as
			// an empty string.
			text = dot > 0 ? nameItem.substring(0, dot) : nameItem;
		}
		holder.id_itme_text_collect.setText(text);
		// An empty name produces empty text plus the "more" label and arrow, with the bottom line
		// hidden.
		if (nameItem.equals("")) {
			holder.id_tv_more.setVisibility(View.VISIBLE);
			holder.id_iv_right_arrow.setVisibility(View.VISIBLE);
			holder.bottomline.setVisibility(View.INVISIBLE);
		} else {
			holder.id_tv_more.setVisibility(View.GONE);
			holder.id_iv_right_arrow.setVisibility(View.GONE);
			holder.bottomline.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Guards only a null outer list; a null inner list for a group would throw.
		return child == null ? 0 : child.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group == null ? 0 : group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.item_media, null);
			holder.id_textview_name = (TextView) convertView.findViewById(R.id.id_textview_name);
			holder.id_imageview_arrow = (ImageView) convertView.findViewById(R.id.id_imageview_arrow);
			holder.item_media_root = (LinearLayout) convertView.findViewById(R.id.item_media_root);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Backgrounds repeat every three groups: group 4 gives 4 % 3 = 1, the second background.
		if (groupPosition % 3 == 0) {
			holder.item_media_root.setBackgroundResource(R.mipmap.study_pic_chinese);
		} else if (groupPosition % 3 == 1) {
			holder.item_media_root.setBackgroundResource(R.mipmap.study_pic_english);
		} else if (groupPosition % 3 == 2) {
			holder.item_media_root.setBackgroundResource(R.mipmap.study_pic_old);
		}

		// Both branches set the same image and hide the arrow, so the expanded state has no
		// visible effect here.
		if (isExpanded) {
			holder.id_imageview_arrow.setImageResource(R.mipmap.study_pic_stop);
			holder.id_imageview_arrow.setVisibility(View.GONE);

		} else {
			holder.id_imageview_arrow.setImageResource(R.mipmap.study_pic_stop);
			holder.id_imageview_arrow.setVisibility(View.GONE);
		}
		holder.id_textview_name.setText(getGroup(groupPosition).toString());
		return convertView;
	}

	class Holder {
		LinearLayout item_media_root;
		ImageView id_imageview_arrow;
		TextView id_textview_name;
	}

	class ChildHolder {
		TextView bottomline;
		TextView id_itme_text_collect;
		ImageView id_imageview_arrow;
		TextView id_tv_more;
		ImageView id_iv_right_arrow;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change when the lists change, so they are not reported as
		// stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
}
