package com.selrivan.qmdgbusiness.custom.swipelistview;

/**
 * Fills the swipe menu of a row. SwipeMenuListView calls it once for every row view it makes.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
