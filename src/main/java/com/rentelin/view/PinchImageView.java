/*
 * Shows a drawable through one image matrix that starts fitted and centred and is then changed by
 * pinch and drag gestures. reset works out the fit scale mBaseScale from the view and drawable
 * sizes, and it runs again whenever the drawable or the view size changes. Both gesture listeners
 * change mMatrix in place and then pass it through applyMatrix. applyMatrix centres the image on
 * any axis where it fits and leaves no gap on any axis where it overflows. Touch events go to the
 * scale detector first, and to the tap and scroll detector only while no pinch is in progress.
 */
package com.rentelin.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动查看的图片。图片默认居中完整显示，最大放大4倍；单击仍按普通点击处理。
 */
public class PinchImageView extends ImageView {
    /**
     * This limit is relative to mBaseScale, so the largest allowed scale is the fit scale times 4,
     * not an absolute 4.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * The scale listener, the scroll listener, reset and applyMatrix all modify this one matrix,
     * and each of them ends by handing it to setImageMatrix.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Scale at which the whole drawable fits the view; it is the lower clamp for pinching and is 1
     * while the sizes are unknown.
     */
    private float mBaseScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies the image matrix only under ScaleType.MATRIX, so without this line
        // every setImageMatrix call would have no visible effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps the requested scale to [mBaseScale, 4 × mBaseScale]. For example, with
                // base 0.5, current 1.8 and factor 1.25, the request of 2.25 is clamped to 2.0.
                float target = Math.max(mBaseScale, Math.min(scale * factor, mBaseScale * MAX_SCALE));
                // postScale multiplies the current scale, so scaling by target/scale lands exactly
                // on target (2.0/1.8 ≈ 1.11 in the example), and the focus point stays still on
                // screen.
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only confirmed single taps are forwarded to performClick, so a normal
                // OnClickListener still fires while drags and pinches do not count as clicks.
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distances are the old position minus the new one, so they are negated
                // to make the image follow the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        // At construction the view has no size yet, so this leaves an identity matrix with
        // mBaseScale 1; the real fit comes from onSizeChanged.
        reset();
    }

    /**
     * 恢复为未缩放、居中完整显示
     */
    public void reset() {
        Drawable d = getDrawable();
        // 父类构造时设置图片会先于本类字段初始化调用到这里
        if (mMatrix == null) {
            return;
        }
        mMatrix.reset();
        int vw = getWidth();
        int vh = getHeight();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // Picks the smaller ratio so that both sides fit. For a 1080×1920 view and a 2000×1000
            // image: min(0.54, 1.92) = 0.54, giving a 1080×540 image, which the next line shifts
            // down by (1920−540)/2 = 690.
            mBaseScale = Math.min((float) vw / d.getIntrinsicWidth(), (float) vh / d.getIntrinsicHeight());
            mMatrix.postScale(mBaseScale, mBaseScale);
            mMatrix.postTranslate((vw - d.getIntrinsicWidth() * mBaseScale) / 2,
                    (vh - d.getIntrinsicHeight() * mBaseScale) / 2);
        } else {
            // With no drawable, an unlaid view or a drawable with no intrinsic size, the matrix
            // stays identity and pinching is clamped around scale 1.
            mBaseScale = 1f;
        }
        setImageMatrix(mMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every new drawable starts fitted and centred, and any zoom or pan is dropped.
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change, such as a rotation, also discards the current zoom and refits the image.
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Scroll events are held back during a pinch so that two-finger movement zooms without
        // also panning through the scroll listener.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Reads only the x scale; this is enough because every scale applied here is uniform and
        // no rotation is applied.
        return values[Matrix.MSCALE_X];
    }

    /**
     * 图片比控件小的方向居中，比控件大的方向不留空白
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            // Maps the drawable's intrinsic bounds through the matrix to get where the image
            // currently sits in view coordinates.
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            // The correction is posted after the gesture's own change, so the image never stays
            // off-centre or leaves a gap past the edge.
            mMatrix.postTranslate(fix(rect.left, rect.right, getWidth()), fix(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    private static float fix(float start, float end, int size) {
        if (end - start <= size) {
            // The image fits on this axis, so it is centred. For size 1000, start 100 and end 700:
            // (1000−600)/2 − 100 = 100, which moves the start to 200.
            return (size - (end - start)) / 2 - start;
        }
        // The image is larger than the view but its leading edge has moved inward, so it is pulled
        // back to 0.
        if (start > 0) {
            return -start;
        }
        // The trailing edge has moved inside the view, so the image is pushed out until it meets
        // the view's end.
        if (end < size) {
            return size - end;
        }
        // The image overflows both edges, so no shift is needed.
        return 0;
    }
}
