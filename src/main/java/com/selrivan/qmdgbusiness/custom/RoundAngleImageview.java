/*
 * Clips the normal ImageView drawing to a rounded rectangle over the whole view. The corner radius
 * is converted from dp to pixels once, at construction.
 */
package com.selrivan.qmdgbusiness.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners.
 */
public class RoundAngleImageview extends ImageView {

    private static final int CORNER_RADIUS_DP = 6;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public RoundAngleImageview(Context context) {
        super(context);
        init();
    }

    public RoundAngleImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundAngleImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are rebuilt from the current size on every draw, so the clip follows size
        // changes. The path and rectangle are reused fields rather than new objects on each draw.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // Restoring to the saved count drops the clip after the image is drawn, so later drawing
        // on the same canvas is not clipped.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
