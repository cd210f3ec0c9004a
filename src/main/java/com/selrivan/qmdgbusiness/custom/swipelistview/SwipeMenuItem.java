/*
 * Holds the settings for one swipe menu button, which SwipeMenuListView reads when it builds a
 * row's menu views.
 */
package com.selrivan.qmdgbusiness.custom.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a background drawable and a width in pixels.
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    /**
     * Stays 0 until set; SwipeMenuListView uses 90 dp for any width of 0 or less.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
