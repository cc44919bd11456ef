/*
 * Draws the colours as equal-width cells across the view, with the cell matching selectedColor
 * drawn taller, and on a finger lift maps the touch x to a cell, selects its colour and tells the
 * listener. setColors and setSelectedColor only store and invalidate, and onDraw reads both on
 * every pass, so they can be called in any order.
 */
package com.BelreFen.VideoShow.VideoMakerFree.edit.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import listener.ColorChangeListener;

/**
 * A row of equal colour cells; tapping a cell selects its colour and reports it.
 */
public class LineColorPicker extends View {
    private final Paint paint = new Paint();
    /**
     * Empty until setColors runs. The array is kept as passed, not copied, so later changes to it
     * appear at the next redraw.
     */
    private int[] colors = new int[0];
    private int selectedColor;
    private ColorChangeListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** Marks the cell of this colour; a colour not in the row marks none. Reports nothing. */
    public void setSelectedColor(int color) {
        // Selection is by colour value, so a row that holds the same colour twice marks every such
        // cell.
        selectedColor = color;
        invalidate();
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A float width lets the cells tile the view without a rounding gap; for example, 300 px
        // over 7 colours gives cells of 42.86 px.
        float cell = (float) getWidth() / colors.length;
        for (int i = 0; i < colors.length; i++) {
            // The selected cell takes the full height, the others leave a margin.
            float inset = colors[i] == selectedColor ? 0 : getHeight() / 6f;
            paint.setColor(colors[i]);
            canvas.drawRect(i * cell, inset, (i + 1) * cell, getHeight() - inset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Scales x to a cell index: on a 300 px view with 6 colours, x = 130 gives 130 * 6 /
            // 300 = 2.6, which truncates to 2. The clamp on the next line keeps a lift past either
            // edge on the first or last cell.
            int index = (int) (event.getX() * colors.length / getWidth());
            setSelectedColor(colors[Math.max(0, Math.min(colors.length - 1, index))]);
            // The listener is called after the selection is stored, so it sees the new value;
            // setSelectedColor on its own never calls it.
            if (listener != null) listener.onColorChanged(selectedColor);
        }
        // Consuming every action, including ACTION_DOWN, keeps the rest of the gesture, and with
        // it ACTION_UP, coming to this view.
        return true;
    }
}
