/*
 * Robolectric tests that drive the task-list screens against the stub server's shared `state`: the
 * five-tab all-tasks pager, its paging and pull-to-refresh paths, the refresh broadcast, teardown
 * before answers arrive, the history list and an expired login. Each test logs in, changes task
 * statuses while holding the `state` lock, then triggers a load the way the UI or the
 * pull-to-refresh library would. Because rows fill in later, it polls with waitUntil until the
 * lists match. Helpers fetch each pager page from the ViewPagerAdapter and call its listener
 * directly. They also lay the inner ListView out tall enough that its rows exist before titles are
 * read.
 */
package com.selrivan.qmdgbusiness.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivan.qmdgbusiness.AppHarness;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.adapter.ViewPagerAdapter;
import com.selrivan.qmdgbusiness.bean.Active;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class TaskListsTest extends AppHarness {

    @Test
    public void allTasksShowsFiveTabsEachListingItsTasks() {
        loggedIn();
        synchronized (state) {
            setStatus(11, 201, 202, 101, 102, 103); // 领物料 starts empty; 14 tasks not finished
        }
        // The pager's pages are indexed 0 all, 1 recruiting, 2 领物料 (receive), 3 working and 4
        // evaluate, following the tab order asserted below.
        AllTaskActivity activity = openAllTasks();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tab_indicator);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals("全部任务\n招募中\n领物料\n进行中\n待评价\n", screenText(tabs));
        assertTrue(tabs.getChildAt(0).isSelected());

        PullToRefreshListView all = list(activity, R.id.task_listview);
        // Nineteen tasks are listed with no changes (see refreshBroadcastReloadsAll), and the five
        // ids moved to status 11 drop out: 19 - 5 = 14.
        waitUntil("all tasks but the finished", () -> titles(all).size() == 14);
        assertEquals(Arrays.asList("书展协助", "家电促销", "食品试吃", "商场路演", "校园招募宣传"), titles(all).subList(0, 5));
        assertEquals("展会礼仪接待", titles(all).get(13));
        View row = rows(all).getChildAt(3); // the library's header, the hidden category, 书展协助, 家电促销
        // Task 401 is the 家电促销 row, so the expected texts are built from its stored fields.
        State.Task task = state.task(401);
        // work_time and work_over are seconds and are formatted in the default time zone, as
        // format() does.
        assertEquals("工作时间：" + format("MM-dd HH:mm", task.work_time) + " —" + format("HH:mm", task.work_over),
                text(row, R.id.tv_work_time));
        assertEquals("￥" + task.wage, text(row, R.id.tv_price));
        assertEquals("调查", text(row, R.id.tv_keyword)); // no cover: its first keyword
        // badge() compares the resource id the row's drawable was created from, not the bitmap.
        assertEquals(R.drawable.daipinjia_img, badge(row));

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
        PullToRefreshListView recruiting = list(activity, R.id.recruit_Listview);
        waitUntil("recruiting", () -> titles(recruiting).size() == 10);
        assertEquals(R.drawable.zhaomu_img, badge(rows(recruiting).getChildAt(1)));
        PullToRefreshListView working = list(activity, R.id.working_listview);
        PullToRefreshListView evaluate = list(activity, R.id.evaluate_listview);
        // These two pages are waited on without being selected; only tab 1 has been shown.
        waitUntil("working and to evaluate", () -> titles(working).equals(Arrays.asList("食品试吃", "商场路演"))
                && titles(evaluate).equals(Arrays.asList("书展协助", "家电促销")));

        // Selecting by the pager rather than the tab checks that tab highlighting follows the
        // pager as well.
        pager.setCurrentItem(2); // a swipe
        assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(1).isSelected());
        View empty = activity.findViewById(R.id.ll_wuliao_empty);
        waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        synchronized (state) {
            // Task 201 gets status 6 only after the 领物料 page has shown its empty view, so the tap
            // below is what brings it in.
            setStatus(6, 201);
        }
        activity.findViewById(R.id.iv_wuliao_empty).performClick();
        PullToRefreshListView receive = list(activity, R.id.receive_listview);
        waitUntil("the reload", () -> titles(receive).equals(Arrays.asList("仓库理货")));
        // Once rows arrive, the empty view hides again.
        assertEquals(View.GONE, empty.getVisibility());
        synchronized (state) {
            setStatus(6, 202);
        }
        // Only this page is refreshed; 202 now joins and is listed ahead of 201.
        refresh(activity, 2, receive);
        waitUntil("the refresh", () -> titles(receive).equals(Arrays.asList("快消品陈列", "仓库理货")));
        synchronized (state) {
            // Task 302 (食品试吃) moves to status 8: it leaves working and joins evaluate, but only
            // after each page's own refresh.
            setStatus(8, 302);
        }
        refresh(activity, 3, working);
        refresh(activity, 4, evaluate);
        waitUntil("the other refreshes", () -> titles(working).equals(Arrays.asList("商场路演"))
                && titles(evaluate).equals(Arrays.asList("书展协助", "家电促销", "食品试吃")));
        synchronized (state) {
            // With 301 at status 8 as well, the working page has nothing left.
            setStatus(8, 301);
        }
        refresh(activity, 3, working);
        View workingEmpty = activity.findViewById(R.id.ll_working_empty);
        waitUntil("the empty view", () -> workingEmpty.getVisibility() == View.VISIBLE);
        ViewGroup page = (ViewGroup) working.getParent();
        // A 480x800 layout gives real positions, so the overlay can be compared with the list's
        // bounds.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        assertSame(page, workingEmpty.getParent());
        // Sharing the parent and coming later in child order, the empty view is drawn over the
        // list, with the same top and height and an opaque background (alpha 0xFF).
        assertTrue(page.indexOfChild(workingEmpty) > page.indexOfChild(working));
        assertEquals(working.getTop() + "," + working.getHeight(), workingEmpty.getTop() + "," + workingEmpty.getHeight());
        assertEquals(0xFF, ((ColorDrawable) workingEmpty.getBackground()).getAlpha());
        assertTrue(titles(working).isEmpty());
        synchronized (state) {
            // Moving every task that was awaiting evaluation to status 11 empties that page.
            setStatus(11, 401, 402, 301, 302);
        }
        refresh(activity, 4, evaluate);
        waitUntil("nothing to evaluate", () -> activity.findViewById(R.id.ll_evaluate_empty).getVisibility() == View.VISIBLE);
        assertTrue(titles(evaluate).isEmpty());

        ListView lv = rows(recruiting);
        // ListView positions count the library's header row, so position 2 is not the third task;
        // the intent's "active" extra is expected to hold task 112.
        lv.performItemClick(lv.getChildAt(2), 2, lv.getItemIdAtPosition(2));
        Active opened = (Active) waitForStarted(TaskDetailActivity.class).getSerializableExtra("active");
        assertEquals(112, (int) opened.getId());
    }

    @Test
    public void recruitingLoadsTheNextPageUntilTheLast() {
        loggedIn();
        AllTaskActivity activity = openAllTasks();
        PullToRefreshListView recruiting = list(activity, R.id.recruit_Listview);
        // Pages hold ten tasks: the first load shows 10, the next adds the remaining 3 for 13, and
        // asking again only toasts.
        waitUntil("page 1", () -> titles(recruiting).size() == 10);
        lastItem(activity, 1);
        waitUntil("page 2", () -> titles(recruiting).size() == 13);
        assertEquals("超市饮料促销", titles(recruiting).get(12));
        lastItem(activity, 1);
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

        synchronized (state) {
            // Moving 101 to status 6 takes it out of recruiting, so after a refresh restarts at
            // page 1, page 2 holds 2 and the total is 12.
            setStatus(6, 101);
        }
        refresh(activity, 1, recruiting);
        waitUntil("page 1 again", () -> titles(recruiting).size() == 10);
        lastItem(activity, 1);
        waitUntil("the shorter page 2", () -> titles(recruiting).size() == 12);
    }

    @Test
    public void refreshBroadcastReloadsAll() {
        loggedIn();
        AllTaskActivity activity = openAllTasks();
        PullToRefreshListView all = list(activity, R.id.task_listview);
        waitUntil("all tasks", () -> titles(all).size() == 19);
        synchronized (state) {
            // Moving 402 and 401 to status 11 gives 19 - 2 = 17 rows; 113 stays listed at status
            // 5.
            setStatus(11, 402, 401);
            setStatus(5, 113); // a status with no badge
            // and a second refresh while the first still loads
            activity.sendBroadcast(new Intent("allfragmentRefash"));
            activity.sendBroadcast(new Intent("allfragmentRefash"));
            // Idling the main looper while still holding the lock runs both receivers before the
            // lock is released.
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitUntil("the reloads", () -> titles(all).size() == 17
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(Arrays.asList("食品试吃", "商场路演", "快消品陈列"), titles(all).subList(0, 3));
        // Scrolled through on a short screen, recycled rows show a badge only for a status with one.
        ListView lv = all.getRefreshableView();
        for (int first = 0; first < lv.getCount(); first++) {
            // Each step selects a new first row and lays the list out only 300px high, so rows
            // scroll off and their views are reused for other tasks.
            lv.setSelection(first);
            lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            lv.layout(0, 0, 480, 300);
            for (int i = 0; i < lv.getChildCount(); i++) {
                Object task = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
                // Header and category items are not Active and are skipped; the task title serves
                // as the assertion message.
                if (task instanceof Active) {
                    ImageView badge = (ImageView) lv.getChildAt(i).findViewById(R.id.state_imagview);
                    assertEquals(((Active) task).getTitle(), ((Active) task).getStatus() != 5, badge.getDrawable() != null);
                }
            }
        }
    }

    @Test
    public void leavingTheTabsBeforeTheyAnswerIsSafe() {
        loggedIn();
        synchronized (state) {
            // The activity is built, paused, stopped and destroyed while the lock is held, so its
            // first loads cannot have been answered yet.
            Robolectric.buildActivity(AllTaskActivity.class).setup().pause().stop().destroy();
        }
        // The pending answers then arrive at a destroyed activity, and the test passes if nothing
        // throws.
        settleAWhile();
    }

    @Test
    public void historyListsFinishedTasksPageByPage() {
        loggedIn();
        Activity main = open(MainActivity.class);
        // History is reached through the main screen's tap, and the intent that tap starts is what
        // gets opened.
        main.findViewById(R.id.rl_all_history_layout).performClick();
        HistoryTaskActivity history = open(HistoryTaskActivity.class, waitForStarted(HistoryTaskActivity.class));
        PullToRefreshListView list = list(history, R.id.lv_history_task_list);
        waitUntil("finished tasks", () -> titles(list).equals(Arrays.asList("品牌快闪店", "餐厅开业派单", "健身房地推")));
        assertEquals(R.drawable.finshed_img, badge(rows(list).getChildAt(1)));

        synchronized (state) {
            // Ten more tasks at status 11 make a full first page of 10, with three left for page
            // 2.
            setStatus(11, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110);
        }
        // The activity itself is the refresh and last-item listener, so it is called directly.
        history.onRefresh(list);
        waitUntil("a full first page", () -> titles(list).size() == 10 && titles(list).get(3).equals("车展协助"));
        history.onLastItemVisible();
        waitUntil("page 2", () -> titles(list).size() == 13);
        assertEquals("超市饮料促销", titles(list).get(12));
        history.onLastItemVisible();
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

        synchronized (state) {
            // Removing every task with status 11 leaves history with nothing to show.
            state.tasks.removeIf(t -> t.status == 11);
        }
        history.onRefresh(list);
        waitUntil("the empty view", () -> history.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertTrue(titles(list).isEmpty());
    }

    @Test
    public void anExpiredLoginOnTheTaskTabsReturnsToLogin() {
        loggedIn();
        synchronized (state) {
            // Replacing the stored token leaves the app holding one the server no longer accepts.
            state.user("13800000000").token = "a-newer-token";
        }
        AllTaskActivity all = open(AllTaskActivity.class);
        waitForStarted(LoginActivity.class);
        // The tabs finish as LoginActivity starts, and UserHolder no longer reports a login.
        assertTrue(all.isFinishing());
        assertFalse(UserHolder.getInstance().isLogined());
    }

    // ---- helpers ----

    /** Reaching the end: the library calls the page's OnLastItemVisibleListener. */
    private static void lastItem(AllTaskActivity activity, int index) {
        ((PullToRefreshBase.OnLastItemVisibleListener) page(activity, index)).onLastItemVisible();
    }

    /**
     * The tabs are opened by tapping the main screen's entry, then by opening exactly the intent
     * that tap started.
     */
    private AllTaskActivity openAllTasks() {
        Activity main = open(MainActivity.class);
        main.findViewById(R.id.all_task_layout).performClick();
        return open(AllTaskActivity.class, waitForStarted(AllTaskActivity.class));
    }

    /**
     * Callers wrap this in synchronized(state); it only sets the field and does not reorder tasks.
     */
    private void setStatus(int status, int... ids) {
        for (int id : ids) {
            state.task(id).status = status;
        }
    }

    /**
     * Returns the page object at index; callers cast it to the library's listener interface the
     * page implements.
     */
    private static Object page(AllTaskActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** Pull to refresh: the library calls the page's OnRefreshListener. */
    private static void refresh(AllTaskActivity activity, int index, PullToRefreshListView list) {
        ((PullToRefreshBase.OnRefreshListener) page(activity, index)).onRefresh(list);
    }

    static PullToRefreshListView list(Activity activity, int id) {
        return (PullToRefreshListView) activity.findViewById(id);
    }

    /** The inner ListView, laid out so that it makes its rows. */
    static ListView rows(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // An 8000px height gives every row a child view; with nothing scrolled, child index then
        // matches adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return list;
    }

    static List<String> titles(PullToRefreshListView ptr) {
        ListView list = rows(ptr);
        List<String> titles = new ArrayList<>();
        // Rows without a title view, such as the library's header, are skipped, so the result
        // lists tasks only.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_item_tilte);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int badge(View row) {
        // A row with no drawable would fail here, which is why a status without a badge is checked
        // through getDrawable() instead.
        return shadowOf(((ImageView) row.findViewById(R.id.state_imagview)).getDrawable()).getCreatedFromResId();
    }

    private static String format(String pattern, int seconds) {
        // Multiplying by 1000L keeps the product in long: 2,000,000,000 seconds times 1000 would
        // overflow int.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }
}
