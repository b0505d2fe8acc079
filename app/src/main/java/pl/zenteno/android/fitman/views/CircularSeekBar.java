/*
 * Draws two stroked circles in one square: a full light-grey ring, with an accent-colored arc over
 * it. setMax and setProgress store their value and invalidate, so the next onDraw uses it.
 */
package pl.zenteno.android.fitman.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import pl.zenteno.android.fitwoman.R;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class CircularSeekBar extends View {

    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF ringBounds = new RectF();
    public int max = 100;
    public int progress;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, for example 16 px at density 2.
        float strokeWidth = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.grey_the_lightest));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centered on the path, so insetting by half its width keeps it inside the
        // view. The ring takes the smaller side, so in a wide view it sits at the left.
        float inset = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        ringBounds.set(inset, inset, size - inset, size - inset);
        canvas.drawOval(ringBounds, ringPaint);
        if (max > 0) {
            // -90 degrees is the top, and progress above max is clamped. Progress 30 of max 120
            // sweeps 90 degrees, and 150 of 120 sweeps a full circle; a max of 0 or less draws no
            // arc.
            canvas.drawArc(ringBounds, -90, 360f * Math.min(progress, max) / max, false, progressPaint);
        }
    }
}
