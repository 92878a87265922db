/*
 * Shows the adapter's items as a vertical wheel five rows tall and tracks which item is current.
 * Touch moves feed pixel deltas into doScroll, which shifts currentItem one row at a time and
 * keeps the leftover distance in scrollingOffset. On release, a Scroller runs that leftover back
 * to zero through computeScroll, which calls the same doScroll each frame. onDraw reads
 * currentItem and scrollingOffset to place the rows, so every change of state ends in invalidate.
 */
package com.lorratec.wifibox.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A wheel of the items of a WheelAdapter: a drag turns it, it settles on the nearest item, and the
 * current item is drawn in the middle between two lines with the label beside it. With cyclic on,
 * the first item follows the last.
 */
public class WheelView extends View {
    /**
     * The number of rows the view is sized to show; drawing covers one more row on each side.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private String label;
    private boolean isCyclic;
    private int currentItem;
    /** Pixel offset of the turning wheel from the current item; positive turns toward later items. */
    private float scrollingOffset;
    /**
     * Y of the previous touch event, so each move turns the wheel only by the distance travelled
     * since then.
     */
    private float lastY;
    /**
     * 36 dp in pixels, for example 72 px at density 2; rows, selection lines and measuring all use
     * it.
     */
    private final float itemHeight;
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    /**
     * Scroller position already fed to doScroll, so each frame adds only the new increment.
     */
    private int lastScrollY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = 36 * density;
        itemPaint.setTextSize(18 * density);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(22 * density);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps the current index inside the new adapter's range; an empty adapter leaves it at 0.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            currentItem = Math.max(0, adapter.getItemsCount() - 1);
        }
        // Any half-turned offset belonged to the old items and is dropped.
        scrollingOffset = 0;
        invalidate();
    }

    /**
     * Text drawn beside the current item, such as a unit.
     */
    public void setLabel(String newLabel) {
        label = newLabel;
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        // With no items there is nothing to select, and the call is ignored.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps the index into range: with 10 items, -1 becomes 9 and 12 becomes 2. Without
            // cyclic, an out-of-range index is ignored instead.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            currentItem = index;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a height of five rows, for example 360 px at density 2; resolveSize gives this
        // up if the parent sets an exact height or a smaller limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch stops any settle animation, so the finger takes over from wherever the
            // wheel is now.
            scroller.forceFinished(true);
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving the finger up gives a positive delta, which turns the wheel toward later
            // items.
            doScroll(lastY - event.getY());
            lastY = event.getY();
            break;
        // Up, cancel and every other action settle the wheel. The scroller runs from 0 to minus
        // the leftover offset over 200 ms, so an offset of 30 px sends it to -30. lastScrollY is
        // zeroed to match the scroller's start.
        default:
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, Math.round(-scrollingOffset), 200);
            invalidate();
            break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Turns the wheel by delta pixels, moving the current item each time a whole row passes.
     */
    private void doScroll(float delta) {
        scrollingOffset += delta;
        int count = adapter.getItemsCount();
        // Counts the whole rows passed, truncated toward zero: with 72 px rows, an offset of 150
        // gives 2 steps and leaves 6 px after the subtraction below.
        int steps = (int) (scrollingOffset / itemHeight);
        int pos = currentItem + steps;
        if (!isCyclic) {
            // Without cyclic, the wheel stops at the ends. At item 1 with offset -200 and 72 px
            // rows, steps of -2 are cut to -1 and the offset to -72, which the subtraction then
            // turns into 0 at item 0.
            if (pos < 0) {
                steps = -currentItem;
                pos = 0;
                scrollingOffset = Math.max(scrollingOffset, -currentItem * itemHeight);
            } else if (pos >= count) {
                steps = count - 1 - currentItem;
                pos = count - 1;
                scrollingOffset = Math.min(scrollingOffset, (count - 1 - currentItem) * itemHeight);
            }
        }
        if (steps != 0) {
            // The offset keeps only the part of a row not yet passed; in cyclic mode pos may fall
            // outside the range, and setCurrentItem wraps it.
            scrollingOffset -= steps * itemHeight;
            setCurrentItem(pos);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Runs on each draw; the invalidate inside doScroll asks for the next frame, which keeps
        // the animation stepping until the scroller is done.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished()) {
                // Clears the rounding left over from startScroll's whole-pixel distance, so the
                // current item sits exactly between the lines.
                scrollingOffset = 0;
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines mark the middle row, one item height tall and centered on the vertical
        // middle.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, itemPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, itemPaint);
        // Runs from -3 to 3, one row beyond the visible five on each side, so rows sliding in
        // under the offset are drawn too.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                // Uses the same wrap as setCurrentItem, so the rows before the first item are the
                // last items.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            Paint paint = i == 0 ? valuePaint : itemPaint;
            // Each row's center is shifted up by the offset, and subtracting half of descent plus
            // ascent puts the text's middle on that center.
            float y = centerY + i * itemHeight - scrollingOffset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, centerX, y, paint);
        }
        if (label != null) {
            // The label starts half a text size to the right of the current item's text, which is
            // measured with the centered value paint.
            float x = centerX + valuePaint.measureText(adapter.getItem(currentItem)) / 2 + valuePaint.getTextSize() / 2;
            // valuePaint is shared with the item rows, so its alignment is switched to left only
            // for the label and set back afterwards.
            valuePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, x, centerY - (valuePaint.descent() + valuePaint.ascent()) / 2, valuePaint);
            valuePaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
