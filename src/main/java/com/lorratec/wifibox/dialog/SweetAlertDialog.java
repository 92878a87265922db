/*
 * Builds an alert dialog entirely in code. The constructor only records the type and creates the
 * progress helper; onCreate lays out the icon, title, content and buttons, then replays the texts
 * stored so far. This is why the setters can be chained before show(): each one stores its value
 * and, once the views exist, also updates them. Clicks on either button reach onClick, which calls
 * the matching listener or, when there is none, closes the dialog through dismissWithAnimation.
 */
package com.lorratec.wifibox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratec.wifibox.R;

/**
 * A rounded alert dialog with an icon for its type (none, error, warning, or a spinning
 * progress bar), a title, a content text and confirm / cancel buttons. A button without a click
 * listener closes the dialog; the cancel button shows once it has a text or a listener. The views
 * are built in code.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	/** Types other than these (0) show no icon. */
	public static final int ERROR_TYPE = 1;
	public static final int WARNING_TYPE = 3;
	public static final int PROGRESS_TYPE = 5;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private final int mAlertType;
	private final float density;
	private LinearLayout mDialogView;
	private TextView mTitleTextView, mContentTextView;
	private Button mConfirmButton, mCancelButton;
	private String mTitleText, mContentText, mConfirmText, mCancelText;
	/**
	 * Becomes true once a cancel text or a cancel listener is given; nothing here resets it.
	 */
	private boolean mShowCancel;
	private OnSweetClickListener mConfirmClickListener, mCancelClickListener;
	private final ProgressHelper mProgressHelper;
	/**
	 * True while the closing animation runs, so a second dismissWithAnimation call dismisses at
	 * once instead of starting another animation.
	 */
	private boolean mClosing;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		mAlertType = alertType;
		// Kept for dp(), which converts sizes in dp to pixels with this density.
		density = context.getResources().getDisplayMetrics().density;
		mProgressHelper = new ProgressHelper(context);
		// The back key cancels the dialog; a touch outside it does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, because window features can only be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		mDialogView = new LinearLayout(context);
		mDialogView.setOrientation(LinearLayout.VERTICAL);
		mDialogView.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = dp(16);
		mDialogView.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(6));
		mDialogView.setBackgroundDrawable(bg);
		View icon = createIcon(context);
		if (icon != null) {
			mDialogView.addView(icon, new LinearLayout.LayoutParams(dp(53), dp(53)));
		}
		mTitleTextView = new TextView(context);
		mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		mTitleTextView.setTextColor(0xFF575757);
		mTitleTextView.setGravity(Gravity.CENTER);
		mTitleTextView.setPadding(0, dp(10), 0, 0);
		mDialogView.addView(mTitleTextView);
		mContentTextView = new TextView(context);
		mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mContentTextView.setTextColor(0xFF797979);
		mContentTextView.setGravity(Gravity.CENTER);
		mContentTextView.setPadding(0, dp(10), 0, 0);
		mDialogView.addView(mContentTextView);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(0, dp(10), 0, 0);
		mCancelButton = createButton(context, 0xFFD0D0D0);
		mConfirmButton = createButton(context, 0xFFAEDEF4);
		buttons.addView(mCancelButton);
		buttons.addView(mConfirmButton);
		mDialogView.addView(buttons);
		// A progress dialog has no confirm button; the cancel button still follows mShowCancel.
		mConfirmButton.setVisibility(mAlertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
		// The card is 270 dp wide and as tall as its contents; the transparent window background
		// lets only the rounded card show.
		setContentView(mDialogView, new LinearLayout.LayoutParams(dp(270), LinearLayout.LayoutParams.WRAP_CONTENT));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Replays texts set before show(), since the setters could not reach views that did not
		// exist yet. The confirm button falls back to the bt_ok string when no text was given.
		setTitleText(mTitleText);
		setContentText(mContentText);
		setConfirmText(mConfirmText != null ? mConfirmText : context.getString(R.string.bt_ok));
		setCancelText(mCancelText);
	}

	private int dp(float value) {
		// Rounds to the nearest pixel: with density 1.5, dp(16) is (int)(24.5) = 24 and dp(53) is
		// (int)(80.0) = 80.
		return (int) (value * density + 0.5f);
	}

	private Button createButton(Context context, int color) {
		Button button = new Button(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(color);
		bg.setCornerRadius(dp(5));
		button.setBackgroundDrawable(bg);
		button.setTextColor(Color.WHITE);
		// Both buttons report to this dialog's onClick, which tells them apart by identity.
		button.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(40));
		lp.setMargins(dp(6), 0, dp(6), 0);
		button.setLayoutParams(lp);
		button.setMinWidth(dp(90));
		return button;
	}

	/**
	 * The type's icon: a coloured ring around a mark, or the spinning bar; none for the other types.
	 */
	private View createIcon(Context context) {
		String mark;
		int color;
		// Error and warning continue to the shared ring-and-mark code below, progress returns the
		// spinner in a FrameLayout, and any other type returns null, so onCreate adds no icon.
		switch (mAlertType) {
		case ERROR_TYPE:
			mark = "\u2715";
			color = 0xFFF27474;
			break;
		case WARNING_TYPE:
			mark = "!";
			color = 0xFFF8BB86;
			break;
		case PROGRESS_TYPE:
			FrameLayout frame = new FrameLayout(context);
			// The spinner belongs to mProgressHelper and is created in the constructor, so it can
			// be recoloured before or after show. A view takes only one parent, so adding it to a
			// second frame would throw.
			frame.addView(mProgressHelper.mWheel);
			return frame;
		default:
			return null;
		}
		TextView icon = new TextView(context);
		GradientDrawable ring = new GradientDrawable();
		ring.setShape(GradientDrawable.OVAL);
		ring.setStroke(dp(3), color);
		icon.setBackgroundDrawable(ring);
		icon.setGravity(Gravity.CENTER);
		icon.setTextColor(color);
		icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		icon.setText(mark);
		return icon;
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		// A null title leaves the view's current text in place.
		if (mTitleTextView != null && mTitleText != null) {
			mTitleTextView.setText(mTitleText);
		}
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText = text;
		if (mContentTextView != null) {
			// A null content hides the content view instead of leaving an empty gap.
			mContentTextView.setVisibility(mContentText != null ? View.VISIBLE : View.GONE);
			mContentTextView.setText(mContentText);
		}
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		if (mConfirmButton != null && mConfirmText != null) {
			mConfirmButton.setText(mConfirmText);
		}
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		mCancelText = text;
		// Only a non-null text turns the cancel button on; a null text leaves mShowCancel as it
		// was.
		if (text != null) {
			mShowCancel = true;
		}
		if (mCancelButton != null) {
			mCancelButton.setText(mCancelText);
			mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		// A cancel listener alone makes the button visible, even with no cancel text.
		mShowCancel = true;
		if (mCancelButton != null) {
			mCancelButton.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public ProgressHelper getProgressHelper() {
		return mProgressHelper;
	}

	public void onClick(View v) {
		if (v == mCancelButton) {
			// A listener replaces the default close, so it must call dismiss or
			// dismissWithAnimation itself if the dialog should go away.
			if (mCancelClickListener != null) {
				mCancelClickListener.onClick(this);
			} else {
				dismissWithAnimation();
			}
		} else if (v == mConfirmButton) {
			if (mConfirmClickListener != null) {
				mConfirmClickListener.onClick(this);
			} else {
				dismissWithAnimation();
			}
		}
	}

	/**
	 * Shrinks and fades the dialog out, then dismisses it.
	 */
	public void dismissWithAnimation() {
		// Before onCreate there is no view to animate, and during the animation a repeated call
		// skips the wait; in both cases the dialog is dismissed at once.
		if (mDialogView == null || mClosing) {
			dismiss();
			return;
		}
		mClosing = true;
		// Shrinks the card to 60% and fades it out over 120 ms, then dismisses from the end
		// action.
		mDialogView.animate().scaleX(0.6f).scaleY(0.6f).alpha(0f).setDuration(120).withEndAction(new Runnable() {
			public void run() {
				dismiss();
			}
		});
	}

	/**
	 * Holds the spinning bar of a PROGRESS_TYPE dialog.
	 */
	public static class ProgressHelper {
		private final SpinnerView mWheel;

		ProgressHelper(Context context) {
			mWheel = new SpinnerView(context);
		}

		public void setBarColor(int barColor) {
			// paint is package-visible in SpinnerView for this; invalidate redraws the arc in the
			// new colour.
			mWheel.paint.setColor(barColor);
			mWheel.invalidate();
		}
	}

	/**
	 * An arc that turns around the view's centre for as long as it is shown.
	 */
	static class SpinnerView extends View {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF oval = new RectF();
		private float angle;

		SpinnerView(Context context) {
			super(context);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
			paint.setColor(0xFF97CDED);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Insets the arc's bounds by half the stroke width so the stroke is not clipped at the
			// view's edges.
			float half = paint.getStrokeWidth() / 2;
			oval.set(half, half, getWidth() - half, getHeight() - half);
			canvas.drawArc(oval, angle, 90, false, paint);
			// Each frame moves the 90-degree arc's start on by 8 degrees and schedules the next
			// frame in 16 ms. A full turn therefore takes 45 frames, about 720 ms, and the loop
			// continues for as long as the view is drawn.
			angle = (angle + 8) % 360;
			postInvalidateDelayed(16);
		}
	}
}
