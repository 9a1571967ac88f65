/*
 * Lets an image be pinched to zoom and dragged to pan, applying both gestures to one shared Matrix
 * that serves as the view's image matrix. Every touch goes to the ScaleGestureDetector first; a
 * move counts as a pan only while no pinch is in progress. The total zoom is tracked in scale so
 * it stays between 1x and 5x whatever the pinch asks for.
 */
package nl.cytelio.android.evt_leveranciers_app.entities;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms with a pinch and pans with a drag.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Total zoom relative to the unscaled image, kept within MIN_SCALE and MAX_SCALE by onScale.
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public TouchImageView(Context context) {
        super(context);
        // The MATRIX scale type is what makes the view draw with imageMatrix; the other scale
        // types place the image on their own terms.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(imageMatrix);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The requested total is clamped, and only the step from the old total is applied;
                // for example, at scale 4 a pinch factor of 1.5 asks for 6, is clamped to 5, and
                // the matrix is scaled by 5 / 4 = 1.25.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                // Scaling around the focus point keeps the spot between the fingers in place
                // instead of zooming toward the view's corner.
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves during a pinch are not panned, otherwise the fingers' drift would shift
                // the image while it zooms.
                if (!scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                // The last position is updated even during a pinch, so the first pan after it does
                // not jump by the distance moved while zooming.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Every event is consumed, so this view keeps receiving the rest of each gesture.
        return true;
    }
}
