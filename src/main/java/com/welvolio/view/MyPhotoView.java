/*
 * Feeds every touch to a scale detector and, when no pinch is under way, to a gesture detector.
 * Pinches and drags edit one matrix after switching to MATRIX scale type from the current image
 * matrix, and a double tap returns to FIT_CENTER. getDisplayMatrix and setDisplayMatrix save and
 * restore the view's placement.
 */
package com.welvolio.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Photo view: pinch to zoom, drag to move, double tap to go back to the first fit.
 */
public class MyPhotoView extends ImageView {
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final Matrix matrix = new Matrix();

    public MyPhotoView(Context context) {
        this(context, null);
    }

    public MyPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                toMatrix();
                // Scales around the pinch focus: factor 1.1 with focus (100, 200) moves every
                // point 10% further from that spot.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                toMatrix();
                // dx and dy are the distance scrolled since the last call, old position minus new,
                // so they are negated to make the picture follow the finger.
                matrix.postTranslate(-dx, -dy);
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Leaving MATRIX makes the next gesture copy the fitted matrix again instead of
                // the old one.
                setScaleType(ScaleType.FIT_CENTER);
                return true;
            }
        });
    }

    /** Keeps the picture where the current scale type put it, now moved by the matrix. */
    private void toMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    public Matrix getDisplayMatrix() {
        // A copy, so callers can keep it without it changing as the view moves.
        return new Matrix(getImageMatrix());
    }

    public void setDisplayMatrix(Matrix displayMatrix) {
        matrix.set(displayMatrix);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Skipping the gesture detector mid-pinch keeps two-finger movement from also panning.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
