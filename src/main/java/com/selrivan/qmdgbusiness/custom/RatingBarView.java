/*
 * Builds its five star ImageViews in code at construction and starts with all stars empty. Each
 * star's click listener holds its own fixed score. A click repaints the row through setStar, then
 * passes the score and the bound object to the listener if one is set. Every repaint takes fresh
 * drawables from createStar, so no image resources are used.
 */
package com.selrivan.qmdgbusiness.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars. Tapping star n fills stars 1 to n and tells the OnRatingListener the score
 * n. Filled stars are gold and selected; empty stars are light grey and not selected.
 */
public class RatingBarView extends LinearLayout {

    private static final int STAR_COUNT = 5;
    private static final int STAR_SIZE_DP = 24;
    private static final int STAR_MARGIN_DP = 4;
    private static final int FILLED_COLOR = Color.rgb(0xFF, 0xB4, 0x00);
    private static final int EMPTY_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

    private final ImageView[] stars = new ImageView[STAR_COUNT];
    private OnRatingListener onRatingListener;
    /**
     * Passed back unchanged with each rating so that one listener can tell rated views apart; it
     * stays null until setBindObject is called.
     */
    private Object bindObject;
    /**
     * Star size in pixels, computed once in init and also used as each star drawable's intrinsic
     * size.
     */
    private int starSize;

    public RatingBarView(Context context) {
        super(context);
        init();
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        starSize = dp(STAR_SIZE_DP);
        int margin = dp(STAR_MARGIN_DP);
        for (int i = 0; i < STAR_COUNT; i++) {
            // score runs from 1 for the first star to 5 for the last; it is final so the click
            // listener can capture it.
            final int score = i + 1;
            ImageView star = new ImageView(getContext());
            star.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams lp = new LayoutParams(starSize, starSize);
            lp.setMargins(margin, margin, margin, margin);
            star.setLayoutParams(lp);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(score);
                    if (onRatingListener != null) {
                        onRatingListener.onRating(bindObject, score);
                    }
                }
            });
            stars[i] = star;
            addView(star);
        }
        // Score 0 paints all five stars empty before any tap.
        setStar(0);
    }

    /**
     * Fills the first count stars and empties the rest.
     */
    private void setStar(int count) {
        for (int i = 0; i < STAR_COUNT; i++) {
            // With count 3, stars 0 to 2 are filled and selected, and stars 3 and 4 are empty.
            boolean filled = i < count;
            stars[i].setImageDrawable(createStar(filled ? FILLED_COLOR : EMPTY_COLOR));
            stars[i].setSelected(filled);
        }
    }

    /**
     * A five-pointed star of the given colour, drawn in code.
     */
    private Drawable createStar(int color) {
        Path path = new Path();
        // The star is drawn in a 24 by 24 box, and PathShape scales that box to the drawable's
        // bounds.
        float centre = 12f;
        for (int i = 0; i < 10; i++) {
            // Ten points lie 36 degrees apart, starting straight up at minus 90 degrees. Even
            // points sit at radius 12 and form the tips; odd points sit at radius 5 and form the
            // inner corners. Point 0 is (12, 0), the top tip.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? 12f : 5f;
            float x = (float) (centre + radius * Math.cos(angle));
            float y = (float) (centre + radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 24f, 24f));
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(starSize);
        drawable.setIntrinsicHeight(starSize);
        return drawable;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void setOnRatingListener(OnRatingListener onRatingListener) {
        this.onRatingListener = onRatingListener;
    }

    /**
     * The object handed back with every rating.
     */
    public void setBindObject(Object bindObject) {
        this.bindObject = bindObject;
    }

    /**
     * Told the score each time a star is tapped.
     */
    public interface OnRatingListener {
        void onRating(Object bindObject, int RatingScore);
    }
}
