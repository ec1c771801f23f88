/*
 * Clips the ImageView's normal drawing to a centered circle and strokes an optional ring over it.
 * Border color and width come from layout attributes and default to 0, and CENTER_CROP is forced
 * so the image fills the circle.
 */
package org.n.account.ui.component.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.n.account.ui.R;

/**
 * An ImageView shown as a circle, with an optional border.
 */
public class CircleImageView extends ImageView {

    public final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path mClip = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, 0));
        mBorderPaint.setStrokeWidth(a.getDimension(R.styleable.CircleImageView_border_width, 0));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        a.recycle();
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        // Restoring before the border is drawn keeps the ring out of the clip.
        canvas.restore();
        if (mBorderPaint.getStrokeWidth() > 0) {
            // The ring is inset by half the stroke so it stays inside the circle: a 100x80 view
            // with a 4px stroke gives radius 40 and a ring drawn at 38, spanning 36 to 40.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - mBorderPaint.getStrokeWidth() / 2f, mBorderPaint);
        }
    }
}
