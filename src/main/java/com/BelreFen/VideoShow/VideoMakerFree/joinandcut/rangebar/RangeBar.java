/*
 * Keeps two tick indexes and draws a thin bar, a thick segment between the thumbs, and the thumbs
 * as opaque circles. On ACTION_DOWN it picks the thumb nearer the touch. Each move snaps x to the
 * nearest tick and clamps it so the left index stays below the right one. A change is reported
 * through onRangeDrag, an attempt to meet through onMinDuration, and the lift through
 * onRangeRelease. The ticks span the width inset by thumbRadius on each side, so the end thumbs
 * are drawn whole.
 */
package com.BelreFen.VideoShow.VideoMakerFree.joinandcut.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of evenly spaced ticks with two thumbs. Dragging a thumb snaps it to the nearest tick and
 * reports both tick indexes; the thumbs never meet.
 */
public class RangeBar extends View {

    public interface RangeChangeListener {
        void onRangeDrag(RangeBar rangeBar, int leftIndex, int rightIndex);

        void onRangeRelease(RangeBar rangeBar, int leftIndex, int rightIndex);

        void onMinDuration();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp converted to pixels through the display density, for example 36 px at density 3. It
     * also sets the bar's end insets and both stroke widths.
     */
    private final float thumbRadius;
    private int tickCount = 2;
    private int leftIndex = 0;
    /**
     * These defaults match tickCount 2, with one thumb on each end tick.
     */
    private int rightIndex = 1;
    private int barColor = Color.LTGRAY;
    private int connectingLineColor = Color.DKGRAY;
    // 0 none, 1 left thumb, 2 right thumb
    private int pressedThumb;
    private RangeChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        leftIndex = 0;
        // A new count moves the thumbs to the first and last tick without notifying the listener.
        rightIndex = tickCount - 1;
        invalidate();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        invalidate();
    }

    public void setConnectingLineColor(int connectingLineColor) {
        this.connectingLineColor = connectingLineColor;
        invalidate();
    }

    public void setOnRangeBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    private float tickX(int index) {
        // Ticks are spaced evenly from x = thumbRadius to width - thumbRadius. With width 536,
        // radius 18 and 11 ticks, index 5 sits at 18 + 5 * 500 / 10 = 268.
        return thumbRadius + index * (getWidth() - 2 * thumbRadius) / (tickCount - 1);
    }

    private int nearestTick(float x) {
        // This is the inverse of tickX, rounded. With the same numbers, x = 300 gives round(282 *
        // 10 / 500) = round(5.64) = 6. The clamp then holds a drag past either end on the end
        // tick.
        int index = Math.round((x - thumbRadius) * (tickCount - 1) / (getWidth() - 2 * thumbRadius));
        return Math.max(0, Math.min(tickCount - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(barColor);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setStrokeWidth(thumbRadius * 2);
        paint.setColor(connectingLineColor);
        canvas.drawLine(tickX(leftIndex), y, tickX(rightIndex), y, paint);
        // Forces the alpha byte to 0xFF, so the thumbs stay opaque even when the connecting-line
        // colour is translucent.
        paint.setColor(connectingLineColor | 0xFF000000);
        canvas.drawCircle(tickX(leftIndex), y, thumbRadius, paint);
        canvas.drawCircle(tickX(rightIndex), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch exactly midway between the thumbs picks the left one.
                pressedThumb = Math.abs(x - tickX(leftIndex)) <= Math.abs(x - tickX(rightIndex)) ? 1 : 2;
                // Stops parent views from intercepting the rest of this gesture, for example a
                // scrolling container taking over a sideways drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int index = nearestTick(x);
                // The left thumb is capped at rightIndex - 1 and the right thumb at leftIndex + 1,
                // so the range always spans at least one step. For example, with the right thumb
                // on tick 4, dragging the left thumb to tick 6 leaves it on tick 3.
                int left = pressedThumb == 1 ? Math.min(index, rightIndex - 1) : leftIndex;
                int right = pressedThumb == 2 ? Math.max(index, leftIndex + 1) : rightIndex;
                // A move with no thumb pressed changes nothing; the left and right values computed
                // above are discarded.
                if (pressedThumb == 0) {
                    return true;
                }
                // This fires on every move event while the finger stays past the limit, not just
                // once.
                if ((pressedThumb == 1 ? index >= rightIndex : index <= leftIndex) && listener != null) {
                    // The thumbs would meet: the moving one stops a tick short of the other.
                    listener.onMinDuration();
                }
                // Snapping makes most moves land on the same ticks, and skipping those avoids
                // repeated redraws and drag reports.
                if (left == leftIndex && right == rightIndex) {
                    return true;
                }
                leftIndex = left;
                rightIndex = right;
                invalidate();
                if (listener != null) {
                    listener.onRangeDrag(this, leftIndex, rightIndex);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release is reported only for a gesture that began here with ACTION_DOWN, and
                // it is reported even when the indexes did not change.
                if (pressedThumb != 0 && listener != null) {
                    listener.onRangeRelease(this, leftIndex, rightIndex);
                }
                pressedThumb = 0;
                return true;
        }
        // Other actions, such as a second finger going down, fall through to the default View
        // handling.
        return super.onTouchEvent(event);
    }
}
