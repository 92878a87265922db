/*
 * Builds the rows of an essay list, each showing a title, a brief and a rounded 80dp thumbnail,
 * with the newest entry at the top. The constructor copies the given list and creates a Volley
 * ImageLoader backed by this adapter's own in-memory BitmapCache, and refresh swaps in a new copy
 * and redraws. getView reuses rows through Holder and cancels any image request still attached to
 * a reused row. It then loads the picture either from the network or from the app's assets, and
 * passes every bitmap through createRoundConerImage before showing it. SortById orders essays by
 * descending id.
 */
package com.lorratec.wifibox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.beans.EssayInfo;
import com.lorratec.wifibox.impl.HttpHelper;
import com.lorratec.wifibox.utils.BitmapUtils;
import com.lorratec.wifibox.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EssayAdapter extends BaseAdapter {
	private Context mContext;
	private List<EssayInfo> mList;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private ImageLoader.ImageListener listener;

	public EssayAdapter(Context c, List<EssayInfo> list) {
		mContext = c;
		// The list is copied, so later changes to the caller's list do not show until refresh is
		// called.
		mList = new ArrayList<EssayInfo>(list);
		inflater = LayoutInflater.from(c);
		imageLoader = new ImageLoader(HttpHelper.getInstance(c)
				.getmVolleyQueue(), new BitmapCache());

	}

	public void refresh(List<EssayInfo> list) {
		mList = new ArrayList<EssayInfo>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the EssayInfo, so callers must look up the item
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_essay, null);
			holder.id_text = (TextView) convertView
					.findViewById(R.id.id_tv_essay_content);
			holder.id_title = (TextView) convertView
					.findViewById(R.id.id_tv_essay_title);
			holder.id_image = (ImageView) convertView
					.findViewById(R.id.id_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.id_text = (TextView) convertView
				.findViewById(R.id.id_tv_essay_content);
		holder.id_title = (TextView) convertView
				.findViewById(R.id.id_tv_essay_title);
		holder.id_image = (ImageView) convertView.findViewById(R.id.id_image);

		// Items are shown newest first (reverse list order)
		EssayInfo info = null;
		// Reverses the index: with 5 items, position 0 reads index 4 and position 4 reads index 0.
		// An out-of-range position leaves info null, and the row keeps whatever it showed before.
		if (position <= mList.size() - 1) {
			info = mList.get(mList.size() - 1 - position);
		}

		if (info != null) {
			String title = info.getTitle();
			holder.id_title.setText(title);
			String text = info.getBrief();
			holder.id_text.setText(text);
			String img_url = info.getPic_link();

			final ImageView view = holder.id_image;
			// A reused row may still have a request running for an earlier item; cancelling it
			// stops a late response from painting the wrong picture into the shared ImageView.
			if (holder.request != null) {
				holder.request.cancelRequest();
				holder.request = null;
			}
			if (img_url == null || img_url.contains("http://") || img_url.equals("")) {
				holder.request = imageLoader.get(img_url == null ? "" : img_url, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer ic, boolean b) {
						// Volley's ImageLoader calls onResponse at once with a null bitmap when
						// the image is not cached, so the placeholder shows until the real image
						// arrives.
						if (ic.getBitmap() != null) {
							view.setImageBitmap(createRoundConerImage(ic
									.getBitmap()));
						} else {
							Bitmap bit=BitmapFactory.decodeResource(mContext
									.getResources(), R.mipmap.orthogon);
							view.setImageBitmap(createRoundConerImage(bit));	 
						}
					}

					@Override
					public void onErrorResponse(VolleyError that) {
						// A failed load leaves the placeholder in place of the image.
						Bitmap bit=BitmapFactory.decodeResource(mContext
								.getResources(), R.mipmap.orthogon);
						view.setImageBitmap(createRoundConerImage(bit));	 
					}
				});
			} else {
				try {
					Bitmap bit = BitmapFactory.decodeStream(mContext
							.getAssets().open(img_url));
					holder.id_image.setImageBitmap(createRoundConerImage(bit));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		
		}

		return convertView;
	}

	class Holder {
		TextView id_title;
		TextView id_text;
		ImageView id_image;
		ImageLoader.ImageContainer request;
	}

	/**
	 * 将图片转换成圆角
	 * 
	 * @param bitmap
	 *            需要修改的图片
	 * @return 圆角图片
	 */
	private Bitmap createRoundConerImage(Bitmap bitmap) {
		 // The output is always an 80dp square, whatever the source size; the source is cropped
		 // and then scaled to this size before drawing.
		 int widthpx =Utils.dip2px(mContext, 80);
		 int heightpx=Utils.dip2px(mContext, 80);
		Bitmap output = Bitmap.createBitmap(widthpx,
				heightpx, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, widthpx, heightpx);
		final RectF rectF = new RectF(rect);
		final float roundPx = 20;

		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas so the corners outside the rounded rectangle stay
		// clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the opaque rounded rectangle was drawn, which cuts
		// 20px-radius corners. Only the alpha of the mask colour matters.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(BitmapUtils.getBitmapThumbnail(BitmapUtils
				.ImageCrop(bitmap), widthpx, heightpx), rect, rect, paint);

		return output;

	}

	class SortById implements Comparator {
		@Override
		public int compare(Object leftside, Object rightside) {
			EssayInfo s1 = (EssayInfo) leftside;
			EssayInfo s2 = (EssayInfo) rightside;
			// Never returns 0: equal ids give -1, and larger ids sort first.
			return s1.getId().compareTo(s2.getId()) >= 0 ? -1 : 1;
		}
	}

 	public class BitmapCache implements ImageLoader.ImageCache {
		private LruCache<String, Bitmap> cache;

		public BitmapCache() {
			// The cache budget is 8 * 1024 * 1024 = 8388608 bytes, and sizeOf measures entries in
			// bytes. For example, a 200x200 ARGB_8888 bitmap is 800 * 200 = 160000 bytes, so about
			// 52 of them fit before the least recently used are evicted.
			cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			// The key is whatever cache key ImageLoader builds for the request; a miss returns
			// null and triggers a network fetch.
			return cache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			cache.put(url, bitmap);
		}
	}

}
