/*
 * An image view that draws a decoded picture through mMatrix under a dimmed mask. The mask has a
 * circle or square hole of mWindowSize pixels at the view's centre. Callers chain of(uri) and
 * asCircle or asSquare, then call initialize, which decodes the picture at most 1024 on a side and
 * fits it to cover the window. Drags and pinches from ScaleDragDetector change the same matrix.
 * getOutput redraws the bitmap with that matrix, shifted by the window's corner, into a
 * window-sized bitmap.
 */
package org.n.account.ui.component.cropview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.n.account.ui.component.cropview.gestures.GestureDetector;
import org.n.account.ui.component.cropview.gestures.OnGestureListener;
import org.n.account.ui.component.cropview.gestures.ScaleDragDetector;

/**
 * Shows a picture under a circle or square window; the picture is dragged and pinched into place
 * and {@link #getOutput()} gives the part inside the window.
 */
public class CropView extends ImageView implements OnGestureListener {

    /**
     * The one record of the picture's placement: fitting, dragging and pinching all write it, and
     * getOutput copies it.
     */
    public final Matrix mMatrix = new Matrix();
    public final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final GestureDetector mGestureDetector;
    public Bitmap mBitmap;
    public Uri mSource;
    /**
     * Circle is the default shape. mWindowSize stays 0 until asCircle or asSquare sets it, so one
     * of them must run before initialize.
     */
    public boolean mCircle = true;
    public int mWindowSize;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mMaskPaint.setColor(Color.argb(160, 0, 0, 0));
        mGestureDetector = new ScaleDragDetector(context);
        mGestureDetector.setOnGestureListener(this);
    }

    public CropView of(Uri source) {
        mSource = source;
        return this;
    }

    public CropView asCircle(int size) {
        mCircle = true;
        mWindowSize = size;
        return this;
    }

    public CropView asSquare(int size) {
        mCircle = false;
        mWindowSize = size;
        return this;
    }

    public void initialize(Activity activity) {
        // Decodes from the uri given to of. On failure mBitmap is null, so nothing is fitted and
        // getOutput returns null.
        mBitmap = CropUtil.decode(activity, mSource, 1024);
        setImageBitmap(mBitmap);
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fitting needs the view's width, so it is redone once layout gives a size; calls made
        // while the width is 0 return without fitting.
        fitToWindow();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Fits mBitmap, not bm, which is why initialize assigns mBitmap before calling this.
        fitToWindow();
    }

    /** Scales the picture so that it covers the window, centred. */
    public void fitToWindow() {
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        // Takes the larger ratio so the shorter side fills the window. With a 600 window and a
        // 1200x800 picture the ratios are 0.5 and 0.75; 0.75 wins, giving 900x600.
        float scale = Math.max((float) mWindowSize / mBitmap.getWidth(), (float) mWindowSize / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // Centres the scaled picture in the view, and so on the window. In a 1080x1500 view the
        // offsets are (1080-900)/2=90 and (1500-600)/2=450.
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f,
                (getHeight() - mBitmap.getHeight() * scale) / 2f);
        setImageMatrix(mMatrix);
    }

    public RectF getCropWindow() {
        // The window is centred in the view; a window larger than the view gives negative left and
        // top.
        float left = (getWidth() - mWindowSize) / 2f;
        float top = (getHeight() - mWindowSize) / 2f;
        return new RectF(left, top, left + mWindowSize, top + mWindowSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path mask = new Path();
        // The full-view rectangle runs clockwise and the window runs counter-clockwise. Under the
        // default winding fill rule the opposite directions cancel inside the window, so only the
        // area outside it is dimmed by the alpha-160 black.
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        RectF window = getCropWindow();
        if (mCircle) {
            mask.addCircle(window.centerX(), window.centerY(), mWindowSize / 2f, Path.Direction.CCW);
        } else {
            mask.addRect(window, Path.Direction.CCW);
        }
        canvas.drawPath(mask, mMaskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector always returns true, so the view keeps receiving the whole gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDrag(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // The pinch scales about the fingers' focus point in view coordinates.
        mMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        setImageMatrix(mMatrix);
    }

    /**
     * The part of the picture inside the window, at the window's size. Safe to call off the main
     * thread.
     */
    public Bitmap getOutput() {
        if (mBitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(mWindowSize, mWindowSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix matrix = new Matrix(mMatrix);
        // Before layout the view-based matrix is unusable, so the picture is fitted straight into
        // the window-sized output, centred, in the same way fitToWindow does it.
        if (getWidth() == 0) {
            float scale = Math.max((float) mWindowSize / mBitmap.getWidth(), (float) mWindowSize / mBitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((mWindowSize - mBitmap.getWidth() * scale) / 2f,
                    (mWindowSize - mBitmap.getHeight() * scale) / 2f);
        } else {
            RectF window = getCropWindow();
            // Shifting by the window's top-left corner maps view points inside the window onto
            // output coordinates starting at 0,0.
            matrix.postTranslate(-window.left, -window.top);
        }
        // The filter flag smooths pixels when the matrix scales the bitmap.
        canvas.drawBitmap(mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }
}
