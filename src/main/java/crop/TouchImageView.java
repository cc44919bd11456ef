/*
 * Keeps one Matrix as the image transform. A ScaleGestureDetector scales it about the pinch focus,
 * single-finger moves translate it by the change since the last event, and fit replaces it with a
 * centred scale. Every change is pushed with setImageMatrix, which takes effect because the
 * constructor sets the MATRIX scale type. lastX and lastY carry the previous pointer position from
 * one touch event to the next.
 */
package crop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image the user pans with one finger and zooms with two.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private GestureCallback gestureCallback;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        // Without MATRIX, ImageView would ignore setImageMatrix and place the image by its own
        // scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors compound, because each call applies only the change since the
                // previous callback. Scaling about the current pinch centre keeps the image point
                // under the fingers in place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    /**
     * Centres the image, scaled to lie wholly inside the view or, with fill, to cover it. Does
     * nothing before the view has a size or an image.
     */
    public void fit(boolean fill) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0) return;

        // For example, a 2000x1000 image in a 1000x1000 view gives scaleX 0.5 and scaleY 1.
        // Fitting takes 0.5 and leaves 250 px bands above and below; fill takes 1 and crops 500 px
        // from each side.
        float scaleX = (float) getWidth() / drawable.getIntrinsicWidth();
        float scaleY = (float) getHeight() / drawable.getIntrinsicHeight();
        float scale = fill ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        // setScale replaces the whole matrix, so earlier pans and zooms are discarded.
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so it can track a pinch across the move events
        // handled below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (gestureCallback != null) gestureCallback.onGestureStarted();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning pauses while a pinch is in progress or more than one finger is down, so
                // a zoom does not also drag the image.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on from the finger that remaining down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                // Returning here skips the update at the end, which would read pointer 0, possibly
                // the finger that was just lifted.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gestureCallback != null) gestureCallback.onGestureEnded();
                break;
        }
        // For every other action, pointer 0's position becomes the reference for the next move.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    public interface GestureCallback {
        void onGestureStarted();

        void onGestureEnded();
    }
}
