/*
 * Places the bitmap with one Matrix that maps bitmap pixels to view coordinates; drawing, hit
 * tests and gestures all go through it. place runs lazily from onDraw and onTouchEvent because the
 * view has no size at construction. A touch down picks a mode or fires a handle action, moves
 * change the matrix by that mode, and up or cancel resets it. Handle taps and the first touch
 * outside edit mode go out through StickerListener, which must be set before the first touch.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap the user drags and scales over the photo. In edit mode it shows a border and three
 * handles: delete (top left), bring to top (top right) and scale (bottom right). Two fingers
 * scale it too. Touches outside the bitmap pass to the views below.
 */
public class StickerView extends View {
    /**
     * Gesture modes: NONE between gestures, DRAG moves, SCALE follows the corner handle, PINCH
     * follows two fingers.
     */
    private static final int NONE = 0, DRAG = 1, SCALE = 2, PINCH = 3;

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final boolean fitToView;
    private Bitmap bitmap;
    /**
     * placed stays false until the view has a width, and setBitmap resets it so a new bitmap is
     * centred again.
     */
    private boolean inEdit, placed;
    private StickerListener listener;
    private int mode = NONE;
    /**
     * Pointer position at the end of the previous event, and the two-finger distance of the last
     * pinch step.
     */
    private float lastX, lastY, lastSpan;

    public StickerView(Context context) {
        this(context, true);
    }

    /**
     * With fitToView the bitmap first shows half as wide as the view; without, at its own size.
     */
    public StickerView(Context context, boolean fitToView) {
        super(context);
        this.fitToView = fitToView;
        // Handles are 12dp in radius; near accepts touches within 1.5 times that, 18dp.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerListener listener) {
        this.listener = listener;
    }

    // Centres the bitmap once the view has its size.
    private void place() {
        if (placed || getWidth() == 0) return;
        // Example: a 1000x800 view and a 200x100 bitmap with fitToView give scale 2.5, a 500x250
        // image, moved by (250, 275) to sit centred.
        float scale = fitToView ? getWidth() / 2f / bitmap.getWidth() : 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    // The bitmap's corners on screen: top left, top right, bottom right, bottom left.
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        place();
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) return;

        float[] p = corners();
        paint.setColor(Color.WHITE);
        // Four edges join each corner to the next; % 8 wraps the last one from bottom left back to
        // top left.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
        }
        paint.setColor(Color.RED);
        canvas.drawCircle(p[0], p[1], handleRadius, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(p[2], p[3], handleRadius, paint);
        paint.setColor(Color.GREEN);
        canvas.drawCircle(p[4], p[5], handleRadius, paint);
    }

    private boolean near(float[] p, int corner, float x, float y) {
        // corner indexes the corners() order, so corner 0 reads p[0], p[1] and corner 2 reads
        // p[4], p[5].
        return Math.hypot(p[corner * 2] - x, p[corner * 2 + 1] - y) <= handleRadius * 1.5;
    }

    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back through the inverse matrix tests it against the plain bitmap
        // rectangle, so moving and scaling need no extra math.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        place();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = corners();
                // Handle checks come first and only in edit mode, so a tap on the delete or top
                // handle never starts a drag.
                if (inEdit && near(p, 0, x, y)) {
                    listener.onDeleteClick();
                    return true;
                }
                if (inEdit && near(p, 1, x, y)) {
                    listener.onTop(this);
                    return true;
                }
                if (inEdit && near(p, 2, x, y)) {
                    mode = SCALE;
                } else if (contains(x, y)) {
                    mode = DRAG;
                    if (!inEdit) listener.onEdit(this);
                } else {
                    // Returning false on the down event means this view gets no more events of
                    // this gesture; they go to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns a drag into a pinch; during SCALE it is ignored.
                if (mode == DRAG) {
                    mode = PINCH;
                    lastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The mapped bitmap centre is the fixed point of both scale kinds, so the sticker
                // grows around its middle.
                float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                matrix.mapPoints(centre);
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    // Ratio of the finger's distance from the centre now to before: moving from
                    // 100px to 120px away scales by 1.2.
                    float scale = (float) (Math.hypot(x - centre[0], y - centre[1]) / Math.hypot(lastX - centre[0], lastY - centre[1]));
                    matrix.postScale(scale, scale, centre[0], centre[1]);
                } else if (mode == PINCH && event.getPointerCount() > 1) {
                    float span = span(event);
                    // Scales by the change in finger distance since the last move, e.g. 200px to
                    // 220px gives 1.1, then keeps the new distance.
                    matrix.postScale(span / lastSpan, span / lastSpan, centre[0], centre[1]);
                    lastSpan = span;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Saved after every event, the down included, so the first move measures from where the
        // finger went down.
        lastX = x;
        lastY = y;
        return true;
    }

    public interface StickerListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }
}
