package ru.pelvaFen.ui.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user zooms with two fingers (or a double tap) and pans with one. At zoom 1 the
 * picture is as high as the view and centred; a single tap is a click. A touch listener set from
 * outside sees each event first and keeps it when it returns true.
 */
public class TouchImageView extends AppCompatImageView {

    private Matrix mMatrix;
    /**
     * 1 is the fitted size set by fitImage, and zoomBy keeps the zoom between 1 and mMaxZoom.
     */
    private float mZoom = 1f;
    /**
     * setZoomMaxHeight can raise this limit, and setMaxZoom replaces it.
     */
    private float mMaxZoom = 3f;
    private boolean mDisableDoubleTap;
    private OnMatrixChangedListener mMatrixListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        // MATRIX lets mMatrix alone place the picture; any other scale type would ignore it.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last event, so the zoom multiplies up over
                // the gesture.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance from the current point back to the last one, hence
                // the minus to follow the finger.
                mMatrix.postTranslate(-dx, -dy);
                fixTranslation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap is confirmed only once no second tap follows, so a double tap never
                // clicks.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDisableDoubleTap) {
                    return false;
                }
                // Toggles between zoom 1 and half way to the limit, around the tapped point.
                float target = mZoom > 1f ? 1f : Math.max(1f, mMaxZoom / 2f);
                // For example, at zoom 1 with mMaxZoom 3 the target is 1.5. With mMaxZoom 2 or
                // less the target is 1, and the tap changes nothing.
                zoomBy(target / mZoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    public interface OnMatrixChangedListener {
        /** rect is where the picture lies in the view; matrix is a copy of the image matrix. */
        void onMatrixChanged(RectF rect, Matrix matrix);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        mMatrixListener = listener;
    }

    public void setDisableDoubleTap(boolean disable) {
        mDisableDoubleTap = disable;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    /**
     * Lets the picture, whose width at zoom 1 is width, grow to at least maxHeight pixels high,
     * and paints color beside it where it does not fill the view.
     */
    public void setZoomMaxHeight(int maxHeight, int width, int color) {
        // The height is 0 before layout, and then the limit stays as it was. It only ever rises: a
        // view 1000 high with maxHeight 4000 gives 4.
        if (getHeight() > 0) {
            mMaxZoom = Math.max(mMaxZoom, (float) maxHeight / getHeight());
        }
        setBackgroundColor(color);
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    public void resetZoom() {
        fitImage();
    }

    /** The visible part of the picture, in fractions (0 to 1) of its width and height. */
    public RectF getZoomedRect() {
        RectF shown = getDisplayRect();
        // No picture, or a picture with no size, counts as fully visible.
        if (shown == null || shown.width() <= 0 || shown.height() <= 0) {
            return new RectF(0f, 0f, 1f, 1f);
        }
        // For example, a picture 2000 wide with its left edge at -500 in a view 1000 wide gives
        // 0.25 to 0.75 across.
        return new RectF(clamp(-shown.left / shown.width()), clamp(-shown.top / shown.height()),
                clamp((getWidth() - shown.left) / shown.width()), clamp((getHeight() - shown.top) / shown.height()));
    }

    // A pager around the view swipes only once the picture's edge is reached.
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF shown = getDisplayRect();
        if (shown == null) {
            return false;
        }
        // The half pixel allows for rounding, so an edge lying flush with the view does not hold
        // the pager back.
        return direction < 0 ? shown.left < -0.5f : shown.right > getWidth() + 0.5f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new picture starts at zoom 1.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change, rotation included, resets the zoom to 1.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. The gesture detector sees them only outside a
        // pinch, so a pinch does not also pan.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // True even for touches that do nothing, so this view keeps getting the rest of each
        // gesture.
        return true;
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    // Zoom 1: the picture as high as the view, centred across.
    private void fitImage() {
        Drawable drawable = getDrawable();
        // mMatrix is still null while the super constructor runs, and that constructor can already
        // set a drawable.
        if (mMatrix == null || drawable == null || getHeight() == 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // For example, a 1000x2000 picture in a 1080x1920 view gets scale 0.96. It is then 960
        // wide and moved 60 across.
        float scale = (float) getHeight() / drawable.getIntrinsicHeight();
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f, 0f);
        mZoom = 1f;
        apply();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The zoom is clamped first and the factor recomputed from it, so mZoom and the matrix
        // stay in step. For example, at zoom 2.5 with limit 3, a factor of 2 becomes 1.2.
        float zoom = Math.max(1f, Math.min(mMaxZoom, mZoom * factor));
        factor = zoom / mZoom;
        mZoom = zoom;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
    }

    // Keeps the picture over the view: centred on an axis where it is smaller, else edge to edge.
    private void fixTranslation() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // This runs after every pan and zoom, so the picture cannot be dragged off the view.
        mMatrix.postTranslate(shift(rect.left, rect.width(), getWidth()), shift(rect.top, rect.height(), getHeight()));
        apply();
    }

    private static float shift(float start, float size, float view) {
        if (size <= view) {
            // For example, size 800 in a view 1000 wide puts the start at 100.
            return (view - size) / 2f - start;
        }
        // A larger picture starts between view minus size and 0, so no gap shows at either edge.
        // For example, size 1500 in a view 1000 wide starting at 100 moves back to 0.
        return Math.min(0f, Math.max(view - size, start)) - start;
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private void apply() {
        setImageMatrix(mMatrix);
        if (mMatrixListener != null) {
            // The listener gets a copy and cannot change this view's matrix.
            mMatrixListener.onMatrixChanged(getDisplayRect(), new Matrix(mMatrix));
        }
    }
}
