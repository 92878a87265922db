/*
 * The wrapped view and the header are children of one vertical layout, and the two touch hooks
 * share the drag state. onInterceptTouchEvent takes a gesture from the wrapped view once the
 * finger has moved down past the touch slop while isReadyForPull holds. onTouchEvent then sets the
 * header's visible height from the distance and, on up or cancel, either animates it open and
 * calls the listener or animates it shut. While mRefreshing is set both hooks return false.
 */
package com.lorratec.wifibox.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorratec.wifibox.R;

/**
 * Wraps a scrollable view T and lets the user pull it down from its top to refresh: a header
 * grows as it is pulled, says "release" once it is fully shown, and on release stays open while
 * the OnRefreshListener works, until onRefreshComplete closes it. Subclasses create the view and
 * say where the header goes and when the view is at its top.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** Pulled distance is divided by this, so the header follows the finger at half speed. */
    private static final float FRICTION = 2.0f;
    private static final int ANIMATION_MILLIS = 200;

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mPullToRefreshEnabled = true;
    /**
     * Set on a release past full height and cleared only by onRefreshComplete; while set, no new
     * pull can start.
     */
    private boolean mRefreshing;
    /**
     * True from the move that passed the slop until up or cancel, and shared by both touch hooks
     * because the starting move may reach either one.
     */
    private boolean mIsBeingDragged;
    /**
     * Y of the down event, then moved to the Y where the pull began, so the header grows from zero
     * instead of jumping by the slop.
     */
    private float mInitialMotionY;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // createRefreshableView runs here, before the subclass's own field initializers and
        // constructor body, so any subclass fields it reads still hold their defaults.
        mRefreshableView = createRefreshableView(context, attrs);
        mHeaderLayout = new LoadingLayout(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The header is added after the wrapped view so a subclass override can put it into that
        // view; the base version still places it first by index.
        addHeaderLayout(mHeaderLayout);
    }

    /**
     * Creates the wrapped view; called once from the constructor.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the wrapped view shows its top, so a downward drag pulls the header.
     */
    protected abstract boolean isReadyForPull();

    /**
     * Puts the header above the wrapped view; a subclass may place it inside the view instead.
     */
    protected void addHeaderLayout(View header) {
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return mHeaderLayout;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public void setPullToRefreshEnabled(boolean enable) {
        mPullToRefreshEnabled = enable;
    }

    /**
     * A fling over the top does not bounce the header here, so there is nothing to turn off.
     */
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    /**
     * Call when the refresh is done: closes the header.
     */
    public final void onRefreshComplete() {
        // Does nothing unless a refresh is running, so a second call leaves the header alone.
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderLayout.reset();
            animateHeaderTo(0, null);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets the wrapped view keep every event, so the list scrolls normally
        // while refreshing.
        if (!mPullToRefreshEnabled || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mInitialMotionY = event.getY();
            mIsBeingDragged = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only a downward move beyond the slop with the view at its top starts a pull; with a
            // slop of 16 and a down at y 100, a move to 120 starts it and the start Y becomes 120.
            // Upward moves never do.
            if (!mIsBeingDragged && event.getY() - mInitialMotionY > mTouchSlop && isReadyForPull()) {
                mInitialMotionY = event.getY();
                mIsBeingDragged = true;
            }
            break;
        default:
            mIsBeingDragged = false;
            break;
        }
        // True hands this and the rest of the gesture to onTouchEvent, and the wrapped view
        // receives a cancel.
        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mPullToRefreshEnabled || mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mInitialMotionY = event.getY();
            return isReadyForPull();
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged && event.getY() - mInitialMotionY > mTouchSlop && isReadyForPull()) {
                mInitialMotionY = event.getY();
                mIsBeingDragged = true;
            }
            if (mIsBeingDragged) {
                // Half the finger distance, never below zero: 180 px below the start gives a 90 px
                // header, and moving back above the start gives 0.
                int height = Math.max(0, Math.round((event.getY() - mInitialMotionY) / FRICTION));
                mHeaderLayout.setVisibleHeight(height);
                // The label and arrow flip once the whole content shows, for example 90 px against
                // an 80 px content height.
                mHeaderLayout.setReleaseReady(height >= mHeaderLayout.getContentSize());
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                // Judged on the last height set by a move, so a release that reached full height
                // starts a refresh.
                if (mHeaderLayout.getVisibleHeight() >= mHeaderLayout.getContentSize()) {
                    // Set before the animation so touches are ignored while the header opens.
                    mRefreshing = true;
                    mHeaderLayout.refreshing();
                    // The header opens to exactly its content height and stays there; the listener
                    // is called when that animation ends, not at release.
                    animateHeaderTo(mHeaderLayout.getContentSize(), new Runnable() {
                        public void run() {
                            if (mOnRefreshListener != null) {
                                mOnRefreshListener.onRefresh(PullToRefreshBase.this);
                            }
                        }
                    });
                } else {
                    mHeaderLayout.reset();
                    animateHeaderTo(0, null);
                }
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Animates the visible height from where it is now to the target, with one setVisibleHeight
     * per frame, then runs the given task after the animation ends.
     */
    private void animateHeaderTo(int height, final Runnable then) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mHeaderLayout.getVisibleHeight(), height);
        mAnimator.setDuration(ANIMATION_MILLIS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mHeaderLayout.setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        if (then != null) {
            mAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    then.run();
                }
            });
        }
        mAnimator.start();
    }

    /**
     * The header: an arrow (or spinner while refreshing) beside a state text and the last-updated
     * label, bottom-aligned in a frame whose height shows how far it is pulled.
     */
    static class LoadingLayout extends FrameLayout implements ILoadingLayout {
        /**
         * Holds all header content; its measured height is the full content size that
         * getContentSize reports and that decides when a release refreshes.
         */
        private final LinearLayout mInner;
        private final ImageView mHeaderImage;
        private final ProgressBar mHeaderProgress;
        private final TextView mHeaderText;
        private final TextView mSubHeaderText;
        private CharSequence mPullLabel, mRefreshingLabel, mReleaseLabel;
        private int mVisibleHeight;

        LoadingLayout(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            mInner = new LinearLayout(context);
            mInner.setGravity(Gravity.CENTER);
            // Sizes are in dp turned to pixels by density, so a density of 2 gives 20 px padding,
            // a 120 px minimum height and 64 px icons.
            int pad = (int) (10 * density);
            mInner.setPadding(pad, pad, pad, pad);
            mInner.setMinimumHeight((int) (60 * density));
            int iconSize = (int) (32 * density);
            FrameLayout icons = new FrameLayout(context);
            mHeaderImage = new ImageView(context);
            mHeaderImage.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
            icons.addView(mHeaderImage, new LayoutParams(iconSize, iconSize, Gravity.CENTER));
            mHeaderProgress = new ProgressBar(context);
            mHeaderProgress.setIndeterminate(true);
            mHeaderProgress.setVisibility(View.GONE);
            icons.addView(mHeaderProgress, new LayoutParams(iconSize, iconSize, Gravity.CENTER));
            mInner.addView(icons);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            texts.setPadding(pad, 0, 0, 0);
            mHeaderText = new TextView(context);
            mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mSubHeaderText = new TextView(context);
            mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mSubHeaderText.setVisibility(View.GONE);
            texts.addView(mHeaderText);
            texts.addView(mSubHeaderText);
            mInner.addView(texts);
            // Anchored to the bottom, so as the frame grows the content is revealed from its lower
            // edge first.
            addView(mInner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
            mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
            mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
            reset();
        }

        int getContentSize() {
            // Before the first layout mInner has no measured height, so it is measured here at up
            // to screen width with free height; later calls reuse the last measured value.
            if (mInner.getMeasuredHeight() == 0) {
                mInner.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            return mInner.getMeasuredHeight();
        }

        int getVisibleHeight() {
            return mVisibleHeight;
        }

        void setVisibleHeight(int height) {
            mVisibleHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Children are measured with free height so mInner always gets its full size; the
            // frame then reports only mVisibleHeight and the rest is cut off.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(getMeasuredWidth(), mVisibleHeight);
        }

        void setReleaseReady(boolean ready) {
            mHeaderText.setText(ready ? mReleaseLabel : mPullLabel);
            // The down arrow is turned to point up while the header is ready to release.
            mHeaderImage.setRotation(ready ? 180 : 0);
        }

        void refreshing() {
            mHeaderText.setText(mRefreshingLabel);
            mHeaderImage.setVisibility(View.INVISIBLE);
            mHeaderProgress.setVisibility(View.VISIBLE);
        }

        void reset() {
            mHeaderText.setText(mPullLabel);
            mHeaderImage.setRotation(0);
            mHeaderImage.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.GONE);
        }

        public void setLastUpdatedLabel(CharSequence label) {
            mSubHeaderText.setText(label);
            mSubHeaderText.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
        }

        public void setLoadingDrawable(Drawable drawable) {
            mHeaderImage.setImageDrawable(drawable);
        }

        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            // Shown at once unless the spinner is up, since a running refresh keeps its own label.
            if (mHeaderProgress.getVisibility() != View.VISIBLE) {
                mHeaderText.setText(pullLabel);
            }
        }

        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
            // Shown at once only during a refresh; otherwise it waits for the next refreshing
            // call.
            if (mHeaderProgress.getVisibility() == View.VISIBLE) {
                mHeaderText.setText(refreshingLabel);
            }
        }

        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        public void setTextTypeface(Typeface tf) {
            mHeaderText.setTypeface(tf);
        }
    }
}
