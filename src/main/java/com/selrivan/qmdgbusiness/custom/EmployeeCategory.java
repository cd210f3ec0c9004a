package com.selrivan.qmdgbusiness.custom;

import java.util.ArrayList;

/**
 * A titled group of employee rows: position 0 is the title, the items follow.
 */
public class EmployeeCategory {

    private final String mCategoryName;
    private final ArrayList<Object> mCategoryItem = new ArrayList<Object>();

    public EmployeeCategory(String categoryName) {
        mCategoryName = categoryName;
    }

    public void addItem(Object item) {
        mCategoryItem.add(item);
    }

    /**
     * The number of rows: the items plus one for the title.
     */
    public int getItemCount() {
        return mCategoryItem.size() + 1;
    }

    /**
     * Row 0 is the title, row i (i &gt; 0) is item i - 1.
     */
    public Object getItem(int position) {
        if (position == 0) {
            return mCategoryName;
        }
        return mCategoryItem.get(position - 1);
    }
}
