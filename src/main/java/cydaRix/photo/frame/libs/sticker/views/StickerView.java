/*
 * One matrix maps bitmap coordinates to view coordinates, and drawing, hit tests and handle
 * positions all derive from it. The bitmap is placed once, when both it and a non-zero view size
 * are known, whichever arrives last. ACTION_DOWN picks what the gesture does. ACTION_MOVE then
 * changes the matrix by the step since the previous event. ACTION_UP reports a tap when a body
 * drag never passed the touch slop.
 */
package cydaRix.photo.frame.libs.sticker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * One bitmap drawn through its own matrix over the whole canvas. While in edit it shows a frame
 * and three handles: delete (red, top left), bring to top (green, top right) and resize and rotate
 * (blue, bottom right). Touches outside the bitmap and the handles go to the views below.
 */
public class StickerView extends View {
    /**
     * The touch modes: NONE ignores moves, DRAG translates, and ROTATE scales and rotates about
     * the bitmap's centre.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ROTATE = 2;

    /**
     * Protected so that subclasses can draw in the same space, as BubbleTextView does for its
     * text.
     */
    protected final Matrix matrix = new Matrix();
    private Bitmap mBitmap;
    /**
     * Set by place() and never cleared, so later size changes or new bitmaps keep the user's
     * placement.
     */
    private boolean isPlaced;
    private boolean isInEdit;
    /**
     * Set only by the delete handle, before the listener is told, and exposed through isDeleted().
     */
    private boolean isDeleted;
    private OperationListener operationListener;
    private CanvasStickersView.FocusView focusView;

    private int mode = NONE;
    /**
     * downX and downY hold where the gesture started, for the tap test. lastX and lastY hold the
     * previous event, because moves are applied as increments.
     */
    private float downX, downY, lastX, lastY;
    private boolean isMoved;
    private final float handleRadius;
    private final int touchSlop;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        // This is 12 dp in pixels. It also sets the frame stroke (a sixth of it) and each handle's
        // touch radius (1.5 times it).
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        // The distance a finger may wander and still count as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // With no size yet, placement waits for onSizeChanged.
        if (!isPlaced && getWidth() > 0) {
            place();
        }
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setFocusView(CanvasStickersView.FocusView focusView) {
        this.focusView = focusView;
    }

    /**
     * Called on a touch inside the bitmap that ends without a move.
     */
    protected void onTap() {
    }

    /**
     * Centres the bitmap and shrinks it, when needed, so that it and its handles fit in the view.
     */
    private void place() {
        if (mBitmap == null) {
            return;
        }
        // Handles sit centred on the corners and stick out by one radius, so this leaves two radii
        // of margin on each side.
        float room = 4 * handleRadius;
        // The scale never exceeds 1, so small bitmaps keep their size. For example, a 1000×500
        // bitmap in a 600×800 view with radius 24 gives room 96 and scale min(1, 504/1000,
        // 704/500) = 0.504.
        float scale = Math.min(1f, Math.min((getWidth() - room) / mBitmap.getWidth(),
                (getHeight() - room) / mBitmap.getHeight()));
        matrix.setScale(scale, scale);
        // Centres the scaled size. In that example the offsets are (600 - 504) / 2 = 48 and (800 -
        // 252) / 2 = 274.
        matrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
        isPlaced = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!isPlaced) {
            place();
        }
    }

    /**
     * The bitmap's corners on the view: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // Needs a non-null bitmap; onDraw and onTouchEvent check for one before calling this.
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        // The points go through the full matrix, so under rotation they do not form an
        // axis-aligned box.
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, matrix, bitmapPaint);
        if (!isInEdit) {
            return;
        }
        float[] c = corners();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(handleRadius / 6);
        // Joins each corner to the next; modulo 8 closes the frame from the bottom left back to
        // the top left.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], paint);
        }
        // Handles are drawn after the frame so they cover its ends. The bottom-left corner gets no
        // handle.
        drawHandle(canvas, c[0], c[1], Color.RED);
        drawHandle(canvas, c[2], c[3], Color.GREEN);
        drawHandle(canvas, c[4], c[5], Color.BLUE);
    }

    private void drawHandle(Canvas canvas, float x, float y, int color) {
        paint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, paint);
    }

    private boolean isOnHandle(float handleX, float handleY, float x, float y) {
        // The hit area is 1.5 times the drawn radius, which makes the small circles easier to hit.
        return Math.hypot(x - handleX, y - handleY) <= handleRadius * 1.5;
    }

    private boolean isInBitmap(float x, float y) {
        // The touch point is mapped back through the inverse matrix, so rotated and scaled
        // stickers are tested against their true outline.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= mBitmap.getWidth() && point[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset first, so a touch that hits no handle falls through to the body test
                // below.
                mode = NONE;
                // Handles respond only while in edit. Delete is checked before top, and top before
                // rotate, so where handles overlap on a tiny sticker the earlier one wins.
                if (isInEdit) {
                    float[] c = corners();
                    if (isOnHandle(c[0], c[1], x, y)) {
                        // Marked before the listener is notified, so the listener already sees
                        // isDeleted() as true.
                        isDeleted = true;
                        operationListener.onDeleteClick();
                        return true;
                    }
                    if (isOnHandle(c[2], c[3], x, y)) {
                        operationListener.onTop(this);
                        return true;
                    }
                    if (isOnHandle(c[4], c[5], x, y)) {
                        // Grabbing this handle neither calls onEdit nor changes the focus view.
                        mode = ROTATE;
                    }
                }
                if (mode != ROTATE) {
                    // Returning false on a down declines the whole gesture, so its later events go
                    // to the views below.
                    if (!isInBitmap(x, y)) {
                        return false;
                    }
                    mode = DRAG;
                    operationListener.onEdit(this);
                    // operationListener must be set before touches reach the bitmap, whereas
                    // focusView may be absent.
                    if (focusView != null) {
                        focusView.onFocusViewChanged(this);
                    }
                }
                downX = lastX = x;
                downY = lastY = y;
                isMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Adds the change since the previous event, because lastX and lastY are
                    // updated on every move.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == ROTATE) {
                    float[] centre = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
                    matrix.mapPoints(centre);
                    float cx = centre[0];
                    float cy = centre[1];
                    // This is the ratio of the finger's distances from the centre: moving from 100
                    // px away to 150 px away scales by 1.5.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    // The change of the finger's angle around the centre, in degrees. Going from
                    // straight right to straight below gives +90, which is clockwise on screen
                    // because y grows downward.
                    float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    // Both steps pivot on the mapped centre, so the centre stays put while the
                    // corner follows the finger.
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(angle, cx, cy);
                }
                // Once the finger has passed the slop from the down point, the gesture can no
                // longer count as a tap, even if the finger comes back.
                isMoved |= Math.hypot(x - downX, y - downY) > touchSlop;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Only body drags can become taps; a rotate gesture never calls onTap.
                if (mode == DRAG && !isMoved) {
                    onTap();
                }
                mode = NONE;
                return true;
        }
        // Other actions, such as a second finger going down, are consumed and change nothing.
        return true;
    }
}
