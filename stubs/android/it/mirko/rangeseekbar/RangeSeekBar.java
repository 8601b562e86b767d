// Stand-in for the Range-SeekBar library's view (it.mirko.rangeseekbar.RangeSeekBar): a two-thumb range
// bar over 0..max; dragging the nearer thumb moves it, kept minDifference apart, and tells the listener.
package it.mirko.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private int max = 100, minDifference = 20, start = 0, end = 50;
    private int rangeColor = Color.rgb(0, 150, 136), trackColor = Color.LTGRAY;
    private OnRangeSeekBarListener listener;
    private boolean draggingStart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 10 * getResources().getDisplayMetrics().density;

    public RangeSeekBar(Context context) { this(context, null); }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setMax(int max) { this.max = Math.max(1, max); setStartProgress(start); setEndProgress(end); }
    public int getMax() { return max; }
    public void setMinDifference(int minDifference) { this.minDifference = Math.max(0, minDifference); }
    public void setRangeColor(int color) { rangeColor = color; invalidate(); }
    public void setTrackColor(int color) { trackColor = color; invalidate(); }
    public void setOnRangeSeekBarListener(OnRangeSeekBarListener l) { listener = l; }
    public int getStartProgress() { return start; }
    public int getEndProgress() { return end; }

    public void setStartProgress(int value) {
        start = clamp(value, 0, Math.max(0, end - minDifference));
        invalidate();
    }

    public void setEndProgress(int value) {
        end = clamp(value, Math.min(max, start + minDifference), max);
        invalidate();
    }

    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    private float left() { return getPaddingLeft() + radius; }
    private float width() { return Math.max(1f, getWidth() - getPaddingRight() - radius - left()); }
    private float xOf(int progress) { return left() + width() * progress / max; }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = (int) (radius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(trackColor);
        canvas.drawLine(left(), y, left() + width(), y, paint);
        paint.setColor(rangeColor);
        canvas.drawLine(xOf(start), y, xOf(end), y, paint);
        canvas.drawCircle(xOf(start), y, radius, paint);
        canvas.drawCircle(xOf(end), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int progress = clamp(Math.round((event.getX() - left()) / width() * max), 0, max);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the one the touch lies beyond.
                draggingStart = Math.abs(progress - start) < Math.abs(progress - end)
                        || (Math.abs(progress - start) == Math.abs(progress - end) && progress < start);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                int oldStart = start, oldEnd = end;
                if (draggingStart) setStartProgress(progress); else setEndProgress(progress);
                if ((start != oldStart || end != oldEnd) && listener != null) listener.onRangeValues(this, start, end);
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() { return super.performClick(); }
}
