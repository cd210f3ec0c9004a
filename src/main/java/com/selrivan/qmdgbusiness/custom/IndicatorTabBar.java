package com.selrivan.qmdgbusiness.custom;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of equally wide tabs bound to a ViewPager. Tapping a tab shows its page, and the tab of
 * the current page is marked: selected, with its own text and background colours.
 */
public class IndicatorTabBar extends LinearLayout {

    private static final int TEXT_COLOR = Color.rgb(0x66, 0x66, 0x66);
    private static final int SELECTED_TEXT_COLOR = Color.rgb(0xFF, 0x66, 0x00);
    private static final int BACKGROUND_COLOR = Color.WHITE;
    private static final int SELECTED_BACKGROUND_COLOR = Color.rgb(0xFF, 0xF0, 0xE0);
    private static final int TEXT_SIZE_SP = 14;
    private static final int TAB_PADDING_DP = 10;

    private final ArrayList<TextView> tabs = new ArrayList<TextView>();
    private ViewPager viewPager;
    private int maxColumn;

    public IndicatorTabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public IndicatorTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public IndicatorTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * How many tabs share the width: each tab takes 1/maxColumn of it.
     */
    public void setMaxColumn(int maxColumn) {
        this.maxColumn = maxColumn;
    }

    /**
     * Binds the pager: the bar follows its page changes.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Adds one tab per name, in order, and marks the tab of the pager's current page.
     */
    public void initView(ArrayList<String> tabNames) {
        removeAllViews();
        tabs.clear();
        if (maxColumn > 0) {
            setWeightSum(maxColumn);
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                TAB_PADDING_DP, getResources().getDisplayMetrics());
        for (int i = 0; i < tabNames.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabNames.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            tab.setPadding(0, padding, 0, padding);
            tab.setSingleLine(true);
            tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                    markTab(index);
                }
            });
            tabs.add(tab);
            addView(tab);
        }
        markTab(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    /**
     * Marks the tab at position and unmarks the others.
     */
    private void markTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            tab.setBackgroundColor(selected ? SELECTED_BACKGROUND_COLOR : BACKGROUND_COLOR);
        }
    }
}
