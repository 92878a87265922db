package com.lorratec.wifibox.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring progress indicator: progress runs in degrees from 0 to 360 and is drawn as an arc over
 * a rim, with a text (such as "42%") in the middle. incrementProgress may be called from a worker
 * thread.
 */
public class ProgressWheel extends View {
    /**
     * These fields are volatile because incrementProgress and the setters may run off the UI
     * thread while onDraw reads them.
     */
    private volatile int progress = 0;
    private volatile String text = "";
    private final float width;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        width = 20 * density;
        barPaint.setColor(0xAA000000);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        rimPaint.setColor(0xAADDDDDD);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Advances one degree (wrapping after 360) and shows the matching percentage.
     */
    public void incrementProgress() {
        progress++;
        // 360 is shown once as a full ring, then the count wraps to 0.
        if (progress > 360) {
            progress = 0;
        }
        // For example, 180 degrees gives "50%", and 1 degree gives "0%" (0.28 rounded).
        text = Math.round(progress / 3.6f) + "%";
        postInvalidate();
    }

    /**
     * Back to an empty ring showing "0%".
     */
    public void resetCount() {
        progress = 0;
        text = "0%";
        postInvalidate();
    }

    /**
     * @param i the progress in degrees, 0 to 360
     */
    public void setProgress(int i) {
        // No clamping is done, and the text is left as it is.
        progress = i;
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = width / 2;
        // The ring fills the largest square that fits inside the padding, centered in the other
        // direction.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The bounds are inset by half the stroke width so the stroke stays inside that square.
        circleBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        // The arc starts at 12 o'clock (-90 degrees) and runs clockwise by progress degrees.
        canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        // Copied once so a setText from another thread cannot change it between the null check and
        // the draw.
        String shown = text;
        if (shown != null) {
            // Subtracting the midpoint of ascent and descent centers the text vertically on the
            // ring.
            canvas.drawText(shown, circleBounds.centerX(), circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }
}
