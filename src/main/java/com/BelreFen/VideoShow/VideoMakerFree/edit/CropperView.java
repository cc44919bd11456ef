/*
 * Stacks a TouchImageView under a grid overlay, both filling the frame. It remembers whether the
 * photo should fit inside the frame or fill it. That choice is applied again whenever a new bitmap
 * is set or the view's bounds change, so the mode set by fitImage or fillImage holds across image
 * swaps and the first layout.
 */
package com.BelreFen.VideoShow.VideoMakerFree.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import crop.TouchImageView;

/**
 * A movable, zoomable photo with a rule-of-thirds grid over it.
 */
public class CropperView extends FrameLayout {
    private final TouchImageView mImageView;
    private final GridView mGridView;
    /**
     * false means fit and true means fill. It stays false until fillImage is called.
     */
    private boolean fill;

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new TouchImageView(context);
        mGridView = new GridView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second, so the grid is drawn over the photo.
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the whole photo inside the frame, now and for each later image. */
    public void fitImage() {
        fill = false;
        mImageView.fit(false);
    }

    /** Lets the photo fill the whole frame, now and for each later image. */
    public void fillImage() {
        fill = true;
        mImageView.fit(true);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        // Applies the current mode again so a new bitmap gets the same framing.
        mImageView.fit(fill);
    }

    public TouchImageView getmImageView() {
        return mImageView;
    }

    public GridView getmGridView() {
        return mGridView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first size arrives here, after fitImage may already have been called.
        if (changed) mImageView.fit(fill);
    }

    /**
     * Lines at the thirds of the frame. Hidden at first: the editor shows it after a gesture.
     */
    public static class GridView extends View {
        private final Paint paint = new Paint();
        private boolean showGrid;

        public GridView(Context context) {
            super(context);
            paint.setColor(0x99FFFFFF);
        }

        public void setShowGrid(boolean showGrid) {
            this.showGrid = showGrid;
            // Redraws the overlay so the change shows at once.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws nothing while hidden.
            if (!showGrid) return;
            for (int i = 1; i < 3; i++) {
                // Draws two vertical and two horizontal lines at one and two thirds. On a 300×600
                // view the lines fall at x = 100 and 200, and at y = 200 and 400.
                canvas.drawLine(getWidth() * i / 3f, 0, getWidth() * i / 3f, getHeight(), paint);
                canvas.drawLine(0, getHeight() * i / 3f, getWidth(), getHeight() * i / 3f, paint);
            }
        }
    }
}
