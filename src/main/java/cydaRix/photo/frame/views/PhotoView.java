/*
 * Each touch event goes first to a GestureDetector for taps and double taps, and then to a small
 * state machine that rebuilds the matrix. Drag and zoom are computed from savedMatrix, the
 * snapshot taken at the last finger down, so each move replaces the previous result instead of
 * adding to it. The onDown and onUp callbacks bracket each gesture, and a double tap reaches
 * onDoubleTouch.
 */
package cydaRix.photo.frame.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView drawn through its own matrix, which one finger drags and two fingers zoom about their
 * midpoint. A tap is passed on to the parent as a click.
 */
public class PhotoView extends ImageView implements View.OnTouchListener {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * matrix is the one shown. savedMatrix is the snapshot taken when the first and second fingers
     * go down.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    /**
     * start is the first finger's down point, used for drags. mid is the two fingers' midpoint,
     * fixed for the whole zoom.
     */
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float oldDistance;
    private int mode = NONE;
    private final GestureDetector gestureDetector;
    private OnCustomTouch onCustomTouch;

    public interface OnCustomTouch {
        void onDown(MotionEvent event);

        void onUp(MotionEvent event);

        void onDoubleTouch(View v);
    }

    public PhotoView(Context context) {
        super(context);
        // setImageMatrix takes effect only under the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The parent may be a ViewParent that is not a View, so it is checked before the
                // cast. A single tap then acts as a click on the container.
                if (getParent() instanceof View) {
                    ((View) getParent()).performClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onCustomTouch != null) {
                    onCustomTouch.onDoubleTouch(PhotoView.this);
                }
                return true;
            }
        });
    }

    public void setOnCustomTouch(OnCustomTouch onCustomTouch) {
        this.onCustomTouch = onCustomTouch;
    }

    /**
     * Scales the current image by sx and sy about (px, py).
     */
    public void setScale(float sx, float sy, float px, float py) {
        // Posts onto the current matrix, so repeated calls compound: two calls with 2 scale by 4.
        matrix.postScale(sx, sy, px, py);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fed first so taps are seen whatever happens below; its return value does not affect this
        // method's result.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                if (onCustomTouch != null) {
                    onCustomTouch.onDown(event);
                }
                break;
            // A second finger restarts from the current matrix, so the distance dragged so far
            // becomes the zoom's base.
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = distance(event);
                savedMatrix.set(matrix);
                mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                mode = ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // The offset is measured from the down point and applied to the snapshot, so
                    // the image tracks the finger without accumulated drift.
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM && oldDistance > 0) {
                    // A pinch from 200 px apart to 300 px apart gives 1.5, applied about the
                    // midpoint fixed at the second finger's down.
                    float scale = distance(event) / oldDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger of a pinch ends the gesture; the remaining finger does
                // nothing until a new first down.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                if (onCustomTouch != null) {
                    onCustomTouch.onUp(event);
                }
                break;
        }
        // Applied after every event, including those that left the matrix unchanged.
        setImageMatrix(matrix);
        // Consuming every event keeps the whole gesture coming to this listener.
        return true;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
