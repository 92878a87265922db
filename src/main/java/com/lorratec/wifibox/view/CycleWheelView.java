package com.lorratec.wifibox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorratec.wifibox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker built on a ListView: it shows wheelSize rows (odd), the middle one being the
 * selection, settles on whole rows when a scroll stops, and fades rows toward the edges. Blank
 * rows pad both ends so the first and last labels can reach the middle; the list does not cycle.
 */
public class CycleWheelView extends ListView {
	public static final int DEFAULT_WHEEL_SIZE = 5;

	public interface WheelItemSelectedListener {
		void onItemSelected(int position, String label);
	}

	public static class CycleWheelViewException extends Exception {
		public CycleWheelViewException(String detailMessage) {
			super(detailMessage);
		}
	}

	private List<String> mLabels = new ArrayList<String>();
	private int mWheelSize = DEFAULT_WHEEL_SIZE;
	private int mCurrentPosition;
	/** The top row asked for before the list was laid out, applied again after layout; -1 for none. */
	private int mPendingTop = -1;
	private int mItemHeight;
	/**
	 * Opacity is multiplied once per row from the middle. With 0.7, two rows away shows at 0.49.
	 */
	private float mFadePerRow = 0.7f;
	private final Paint mDividerPaint = new Paint();
	private int mDividerHeight;
	private WheelItemSelectedListener mItemSelectedListener;
	private final WheelAdapter mAdapter = new WheelAdapter();

	public CycleWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setScrollingCacheEnabled(false);
		setCacheColorHint(0);
		setFadingEdgeLength(0);
		setOverScrollMode(OVER_SCROLL_NEVER);
		// No dividers, so every row is exactly mItemHeight tall and the row arithmetic holds.
		setDividerHeight(0);
		setAdapter(mAdapter);
		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					View first = getChildAt(0);
					// Not laid out yet, or no row height known.
					if (first == null || mItemHeight == 0) {
						return;
					}
					// Aligned on a whole row: the settle is done.
					if (first.getTop() == 0) {
						refreshItems();
					} else if (-first.getTop() < mItemHeight / 2) {
						smoothScrollBy(first.getTop(), 50);
					} else {
						smoothScrollBy(first.getBottom(), 50);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fading and selection follow every scroll frame.
				refreshItems();
			}
		});
	}

	public void setLabels(List<String> labels) {
		mLabels = labels != null ? labels : new ArrayList<String>();
		mAdapter.notifyDataSetChanged();
		// New labels always start at the first one.
		setSelection(0);
	}

	/**
	 * @param wheelSize the number of rows shown; odd and at least 3
	 */
	public void setWheelSize(int wheelSize) throws CycleWheelViewException {
		// Odd, so there is one middle row: 5 gives two blank rows at each end.
		if (wheelSize < 3 || wheelSize % 2 != 1) {
			throw new CycleWheelViewException("rows shown must be odd and at least 3, not " + wheelSize);
		}
		mWheelSize = wheelSize;
		mAdapter.notifyDataSetChanged();
		// Padding rows changed, so the current label is placed in the middle again.
		setSelection(mCurrentPosition);
		// The height is mItemHeight × wheelSize, so it has to be measured again.
		requestLayout();
	}

	/**
	 * The wheel does not cycle; its one caller turns cycling off.
	 */
	public void setCycleEnable(boolean enable) {
	}

	/**
	 * Puts the label at this position in the middle row.
	 */
	@Override
	public void setSelection(int position) {
		if (mLabels.isEmpty()) {
			super.setSelection(0);
			return;
		}
		// Clamped: with 10 labels, 12 gives 9.
		position = Math.max(0, Math.min(position, mLabels.size() - 1));
		// refreshItems waits until layout has reached this row, so moves on the way report no
		// wrong label.
		mPendingTop = position;
		// With row p at the top, row p + wheelSize/2, which is label p, sits in the middle.
		super.setSelection(mPendingTop);
		// Reported at once, before the list has moved.
		changeSelection(position);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mPendingTop >= 0) {
			final int top = mPendingTop;
			// Layout may not yet have reached the row, or may leave it part-scrolled. The
			// selection is then applied again after this pass.
			if (getFirstVisiblePosition() != top || (getChildCount() > 0 && getChildAt(0).getTop() != 0)) {
				post(new Runnable() {
					public void run() {
						CycleWheelView.super.setSelection(top);
						mPendingTop = -1;
					}
				});
			} else {
				mPendingTop = -1;
				// Already in place, so the rows are faded now.
				refreshItems();
			}
		}
	}

	/**
	 * @param alpha the opacity factor applied once per row of distance from the middle
	 */
	public void setAlphaGradual(float alpha) {
		mFadePerRow = alpha;
		refreshItems();
	}

	/**
	 * Sets the colour and height in pixels of the two lines around the middle row.
	 */
	public void setDivider(int dividerColor, int dividerHeight) {
		mDividerPaint.setColor(dividerColor);
		mDividerHeight = dividerHeight;
		invalidate();
	}

	public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
		mItemSelectedListener = listener;
	}

	public String getSelectLabel() {
		return mLabels.isEmpty() ? null : mLabels.get(mCurrentPosition);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured once, from row 0, which is always a blank padding row. Every row is taken to be
		// this height.
		if (mItemHeight == 0) {
			View row = mAdapter.getView(0, null, this);
			row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = row.getMeasuredHeight();
		}
		// Exactly wheelSize rows tall: 40 px rows × 5 gives 200 px, whatever the parent asks.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDividerHeight > 0 && mItemHeight > 0) {
			// The top of the middle row: 40 px × 2 gives 80. Both lines are drawn inside that row.
			int top = mItemHeight * (mWheelSize / 2);
			canvas.drawRect(0, top, getWidth(), top + mDividerHeight, mDividerPaint);
			canvas.drawRect(0, top + mItemHeight - mDividerHeight, getWidth(), top + mItemHeight, mDividerPaint);
		}
	}

	/**
	 * Finds the row nearest the middle, fades the others and reports a changed selection.
	 */
	private void refreshItems() {
		// Also skipped while a requested position is still pending.
		if (mItemHeight == 0 || getChildCount() == 0 || mLabels.isEmpty() || mPendingTop >= 0) {
			return;
		}
		int center = getHeight() / 2;
		int centerIndex = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The row spanning the centre line. If none does, row 0 counts.
			if (child.getTop() <= center && child.getBottom() > center) {
				centerIndex = i;
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			// Each row fades by its distance in rows from the middle one.
			getChildAt(i).setAlpha((float) Math.pow(mFadePerRow, Math.abs(i - centerIndex)));
		}
		// A blank padding row in the middle leaves the selection as it was.
		int label = labelIndex(getFirstVisiblePosition() + centerIndex);
		if (label >= 0) {
			changeSelection(label);
		}
	}

	private void changeSelection(int position) {
		// Only a change is reported. Selecting label 0 at the start calls no listener, since
		// mCurrentPosition starts at 0.
		if (mCurrentPosition != position) {
			mCurrentPosition = position;
			if (mItemSelectedListener != null) {
				mItemSelectedListener.onItemSelected(position, mLabels.get(position));
			}
		}
	}

	/**
	 * The label index of an adapter row, or -1 for a blank padding row.
	 */
	private int labelIndex(int row) {
		// With wheelSize 5, rows 0 and 1 are blank and row 2 is label 0.
		int index = row - mWheelSize / 2;
		return index >= 0 && index < mLabels.size() ? index : -1;
	}

	private class WheelAdapter extends BaseAdapter {
		public int getCount() {
			// wheelSize/2 blank rows at each end: 10 labels and size 5 give 14 rows.
			return mLabels.size() + mWheelSize - 1;
		}

		public Object getItem(int position) {
			int index = labelIndex(position);
			return index >= 0 ? mLabels.get(index) : "";
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cyclewheel, parent, false);
			}
			TextView label = (TextView) convertView.findViewById(R.id.tv_label_item_wheel);
			// With no labels every row is blank.
			label.setText(mLabels.isEmpty() ? "" : (String) getItem(position));
			return convertView;
		}
	}
}
