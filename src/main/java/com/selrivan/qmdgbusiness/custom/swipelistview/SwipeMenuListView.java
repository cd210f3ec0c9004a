package com.selrivan.qmdgbusiness.custom.swipelistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows show a menu after a left swipe.
 * <p>
 * setAdapter wraps the given adapter: every row view it makes is put in a container (a ViewGroup
 * whose child 0 is the row view and child 1 the menu view, a horizontal LinearLayout holding one
 * view per SwipeMenuItem). The menu is filled by the SwipeMenuCreator once for each container.
 * A drag to the left on a row opens its menu: the menu view turns VISIBLE and the container
 * scrolls by the menu width. A drag to the right, a touch outside the open menu or a tap on a
 * menu item closes it again (the menu view turns INVISIBLE). Header and footer views never get a
 * menu.
 */
public class SwipeMenuListView extends ListView {

    private static final int ANIMATION_DURATION = 250;
    private static final int DEFAULT_ITEM_WIDTH_DP = 90;

    /**
     * Shared by every list: false turns swiping off, e.g. while an edit mode is on.
     */
    private static boolean isIntercept = true;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private Interpolator openInterpolator;
    private Interpolator closeInterpolator;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int startScroll;
    private MenuRow touchedRow;
    private MenuRow openRow;
    private boolean swiping;
    /** The gesture only closed an open menu and is ignored until it ends. */
    private boolean swallowing;
    /** onInterceptTouchEvent already started the gesture for this ACTION_DOWN. */
    private boolean downSeenByIntercept;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Turns swiping on (true) or off (false) for every SwipeMenuListView.
     */
    public static void setIsIntecepte(boolean intercept) {
        isIntercept = intercept;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOpenInterpolator(Interpolator openInterpolator) {
        this.openInterpolator = openInterpolator;
    }

    public void setCloseInterpolator(Interpolator closeInterpolator) {
        this.closeInterpolator = closeInterpolator;
    }

    /**
     * Sets the adapter wrapped so that each of its rows gets a swipe menu.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        touchedRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isIntercept) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                downSeenByIntercept = true;
                if (swallowing) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swallowing || startSwipeIfDragged(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isIntercept) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!downSeenByIntercept) {
                startGesture(ev);
            }
            downSeenByIntercept = false;
            return swallowing || super.onTouchEvent(ev);
        }
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (swallowing) {
            if (end) {
                swallowing = false;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !swiping) {
            startSwipeIfDragged(ev);
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                int scroll = startScroll + (int) (downX - ev.getX());
                touchedRow.scrollMenu(Math.max(0, Math.min(scroll, touchedRow.getMenuWidth())));
            } else if (end) {
                finishSwipe(ev, action == MotionEvent.ACTION_CANCEL);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Notes where the gesture began. A touch anywhere but on the open menu closes that menu.
     */
    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        swallowing = false;
        touchedRow = rowAt((int) downX, (int) downY);
        if (openRow != null) {
            boolean onOpenMenu = touchedRow == openRow
                    && downX >= openRow.getWidth() - openRow.getMenuWidth();
            if (!onOpenMenu) {
                closeRow(openRow);
                touchedRow = null;
                swallowing = true;
            }
        }
        startScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
    }

    /**
     * Starts a swipe once the touch moved sideways further than the touch slop (to the left, or
     * to the right on an open row). Returns whether a swipe is going on.
     */
    private boolean startSwipeIfDragged(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        if (touchedRow == null) {
            return false;
        }
        float dx = downX - ev.getX();
        float dy = downY - ev.getY();
        boolean sideways = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
        if (!sideways || (dx < 0 && startScroll == 0)) {
            return false;
        }
        swiping = true;
        touchedRow.showMenu();
        // The list stops its own handling of this gesture (tap, long press, scrolling).
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /**
     * Opens the row after a drag to the left of more than a quarter of the menu width, closes it
     * after such a drag to the right, and otherwise puts it back as it was.
     */
    private void finishSwipe(MotionEvent ev, boolean cancelled) {
        MenuRow row = touchedRow;
        float dx = downX - ev.getX();
        int threshold = Math.max(touchSlop, row.getMenuWidth() / 4);
        boolean open = startScroll > 0;
        if (!cancelled && dx > threshold) {
            open = true;
        } else if (!cancelled && -dx > threshold) {
            open = false;
        }
        if (open) {
            if (openRow != null && openRow != row) {
                closeRow(openRow);
            }
            row.open(openInterpolator);
            openRow = row;
        } else {
            closeRow(row);
        }
        swiping = false;
        touchedRow = null;
    }

    private void closeRow(MenuRow row) {
        row.close(closeInterpolator);
        if (openRow == row) {
            openRow = null;
        }
    }

    /**
     * The adapter row under the point that has a menu, or null (header, footer, empty space).
     */
    private MenuRow rowAt(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof MenuRow && ((MenuRow) child).getMenuWidth() > 0) {
            return (MenuRow) child;
        }
        return null;
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Told when an item of an open menu is tapped.
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter given to setAdapter
         * @param menu     the row's menu
         * @param index    the item's index in the menu
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Holds one adapter row (child 0) and its menu (child 1) to the right of it.
     */
    private final class MenuRow extends ViewGroup {

        private final SwipeMenu menu;
        private final LinearLayout menuView;
        private View contentView;
        private int position;
        private ValueAnimator animator;

        MenuRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                menuView.addView(createItemView(items.get(i), i));
            }
            menuView.setVisibility(INVISIBLE);
            setContentView(content);
            addView(menuView);
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            View view = new View(getContext());
            view.setBackground(item.getBackground());
            int width = item.getWidth() > 0 ? item.getWidth() : dp(DEFAULT_ITEM_WIDTH_DP);
            view.setLayoutParams(new LinearLayout.LayoutParams(width,
                    LayoutParams.MATCH_PARENT));
            view.setClickable(true);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                    closeRow(MenuRow.this);
                }
            });
            return view;
        }

        void setContentView(View content) {
            if (contentView != null) {
                removeView(contentView);
            }
            ViewParent oldParent = content.getParent();
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(content);
            }
            contentView = content;
            addView(content, 0);
        }

        int getMenuWidth() {
            int width = 0;
            for (int i = 0; i < menuView.getChildCount(); i++) {
                width += menuView.getChildAt(i).getLayoutParams().width;
            }
            return width;
        }

        /** Puts the row back closed, for a recycled row view. */
        void reset() {
            cancelAnimation();
            scrollTo(0, 0);
            menuView.setVisibility(INVISIBLE);
            if (openRow == this) {
                openRow = null;
            }
        }

        void showMenu() {
            menuView.setVisibility(VISIBLE);
        }

        void scrollMenu(int x) {
            cancelAnimation();
            scrollTo(x, 0);
        }

        void open(Interpolator interpolator) {
            menuView.setVisibility(VISIBLE);
            animateTo(getMenuWidth(), interpolator);
        }

        void close(Interpolator interpolator) {
            menuView.setVisibility(INVISIBLE);
            animateTo(0, interpolator);
        }

        private void animateTo(int target, Interpolator interpolator) {
            cancelAnimation();
            if (getScrollX() == target) {
                return;
            }
            animator = ValueAnimator.ofInt(getScrollX(), target);
            animator.setDuration(ANIMATION_DURATION);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            animator.start();
        }

        private void cancelAnimation() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams lp = contentView.getLayoutParams();
            int lpHeight = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            boolean unspecified =
                    MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
            int contentWidthSpec = unspecified ? widthMeasureSpec : MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            contentView.measure(contentWidthSpec,
                    getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
            int width = unspecified ? contentView.getMeasuredWidth()
                    : MeasureSpec.getSize(widthMeasureSpec);
            int height = contentView.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            contentView.layout(0, 0, width, height);
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    /**
     * Wraps the caller's adapter: everything is passed through, and each row view is put in a
     * MenuRow.
     */
    private final class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.contentView,
                    parent);
            if (row == null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            } else {
                if (content != row.contentView) {
                    row.setContentView(content);
                }
                row.reset();
            }
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
