/*
 * Robolectric tests of the message list and message detail screens, each run logged in against a
 * fresh test server state. settle waits for the latest progress dialog to close, which marks the
 * reply to the latest request, rows lays the list out so its row views exist, and swipeLeft feeds
 * the list a synthetic drag. Each list child is a swipe container whose first child is the message
 * row and whose second is its menu. Server state is read and changed directly to set up cases and
 * to check what requests did.
 */
package com.selrivan.qmdgbusiness.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.AppHarness;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.custom.swipelistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest extends AppHarness {

    @Before
    public void login() {
        loggedIn();
    }

    @After
    public void swipeOn() {
        // The switch is static and outlives a test, so it is set back to true after each one.
        SwipeMenuListView.setIsIntecepte(true);
    }

    @Test
    public void listShowsEachTypeAndDatePagesOnAndReloadsFromTheEmptyView() {
        // The seed is copied before clearing so the same messages, in the same order, can be put
        // back.
        List<State.Message> seed = new ArrayList<>(state.messages);
        state.messages.clear();
        MessageCenterActivity center = open(MessageCenterActivity.class);
        settle();
        assertEquals(View.VISIBLE, center.findViewById(R.id.ll_empty).getVisibility());
        assertEquals("很遗憾，您当前还没有消息！", text(center, R.id.tv_tips));

        synchronized (state) {
            state.messages.addAll(seed);
        }
        // The empty view's image also reloads the list.
        center.findViewById(R.id.iv_empty).performClick();
        settle();
        assertEquals(View.GONE, center.findViewById(R.id.ll_empty).getVisibility());
        ListView list = rows(center);
        // One page of 10 messages plus one extra adapter item.
        assertEquals(10 + 1, list.getAdapter().getCount());
        String[] labels = {"[任务消息]", "[账户消息]", "[系统消息]"};
        int[] icons = {R.drawable.task_item_img, R.drawable.msg_account, R.drawable.msg_sys};
        for (int i = 0; i < 3; i++) {
            State.Message m = seed.get(i);
            View row = row(list, i);
            // push_type 1 to 3 picks both label and icon; for example type 2 gives "[账户消息]" with
            // msg_account.
            assertEquals(labels[m.push_type - 1], text(row, R.id.tv_title));
            assertEquals(icons[m.push_type - 1], iconOf(row, R.id.item_img));
            assertEquals(m.title, text(row, R.id.tv_content));
            // ctime is Unix seconds, shown as yy/MM/dd in the default zone.
            assertEquals(new SimpleDateFormat("yy/MM/dd").format(new Date(m.ctime * 1000L)),
                    text(row, R.id.tv_datatiem));
            // The unread dot shows only for status 0 and is INVISIBLE, not GONE, for a read
            // message.
            assertEquals(m.status == 0 ? View.VISIBLE : View.INVISIBLE,
                    row.findViewById(R.id.state_imagview).getVisibility());
        }

        serverFails();
        // A failed load must not advance the page count, so the next click asks for page two
        // again.
        center.findViewById(R.id.btn_loadmore).performClick();
        settle();
        assertEquals("服务器请求失败!", ShadowToast.getTextOfLatestToast());
        serverBack();
        center.findViewById(R.id.btn_loadmore).performClick(); // the same page again
        settle();
        list = rows(center);
        // Page two brought the last 4 of the 14 messages.
        assertEquals(14 + 1, list.getAdapter().getCount());
        assertEquals("报名通知 1", text(row(list, 0), R.id.tv_content));
        assertEquals("工作提醒 14", text(row(list, 13), R.id.tv_content));
        center.findViewById(R.id.btn_loadmore).performClick();
        // Checked straight after the click, with no waiting, so the last-page toast appears on the
        // spot.
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadMessageIsMarkedReadThenOpensAndLosesItsDot() {
        // Built through a controller so the list can be paused, stopped and restarted around the
        // detail screen.
        ActivityController<MessageCenterActivity> controller =
                Robolectric.buildActivity(MessageCenterActivity.class).setup();
        MessageCenterActivity center = controller.get();
        settle();
        ListView list = rows(center);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.state_imagview).getVisibility());

        // Position 1 holds message 2, which is unread: the click has it marked read on the server
        // before the detail starts.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = waitForStarted(MessageDetailActivity.class);
        assertEquals(1, state.message(2).status);
        controller.pause().stop();
        MessageDetailActivity detail = open(MessageDetailActivity.class, intent);
        assertEquals("工作提醒 2", text(detail, R.id.tv_msg_detail_title));
        // The detail shows the full "yyyy-MM-dd HH:mm:ss" form of the message's Unix seconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1717182000 * 1000L)),
                text(detail, R.id.tv_msg_detail_time));
        assertEquals("您的任务有员工申请开始或结束工作。", text(detail, R.id.tv_msg_detail_content));
        detail.findViewById(R.id.btn_header_back).performClick();
        assertTrue(detail.isFinishing());

        // Coming back must redraw the row, so its dot is now hidden.
        controller.restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list = rows(center);
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.state_imagview).getVisibility());

        // A read message opens at once, without a request.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Read straight after the click, without idling the looper, so an intent here shows no
        // reply was awaited.
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("报名通知 1", read.getStringExtra("title"));
    }

    @Test
    public void swipingARowLeftShowsDeleteWhichRemovesTheMessage() {
        MessageCenterActivity center = open(MessageCenterActivity.class);
        settle();
        SwipeMenuListView list = (SwipeMenuListView) rows(center);
        // Position 2 holds message 3.
        ViewGroup menu = swipeLeft(list, 2);
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The menu's first child is its delete item.
        menu.getChildAt(0).performClick();
        // Polled on the server state, since the list reloads only after the delete request has
        // been answered.
        waitUntil("the delete", () -> state.message(3) == null);
        settle();
        list = (SwipeMenuListView) rows(center);
        // Nine messages of the first page remain, so message 4 moves up to position 2; the server
        // kept 13 of 14.
        assertEquals(9 + 1, list.getAdapter().getCount());
        assertEquals("报名通知 4", text(row(list, 2), R.id.tv_content));
        assertEquals(13, state.messages.size());
    }

    @Test
    public void editModeChoosesRowsToMarkReadOrDelete() {
        MessageCenterActivity center = open(MessageCenterActivity.class);
        settle();
        TextView edit = (TextView) center.findViewById(R.id.btn_header_publish);
        View bar = center.findViewById(R.id.bootom_layout);
        View markRead = center.findViewById(R.id.btn_mark_read);
        View delete = center.findViewById(R.id.btn_delete);
        SwipeMenuListView list = (SwipeMenuListView) rows(center);

        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
        list = (SwipeMenuListView) rows(center);
        // Edit mode shows checkboxes and stops swipes from opening the menu.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.checkbox_image).getVisibility());
        assertEquals(View.INVISIBLE, swipeLeft(list, 0).getVisibility());
        markRead.performClick();
        assertEquals("请先选择要标记的项!", ShadowToast.getTextOfLatestToast());
        delete.performClick();
        assertEquals("请先选择要删除的项!", ShadowToast.getTextOfLatestToast());

        // Message 1 is read in the list but unread on the server: its id must not be sent.
        state.message(1).status = 0;
        // Each click toggles a checkbox: rows 0 and 1 end checked, row 2 is clicked twice and ends
        // unchecked, so only message 2 is both chosen and unread in the list.
        for (int position : new int[] {0, 1, 2, 2}) {
            list.performItemClick(list.getChildAt(position), position, position);
        }
        list = (SwipeMenuListView) rows(center);
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.checkbox_image)).isChecked());
        assertTrue(!((CheckBox) row(list, 2).findViewById(R.id.checkbox_image)).isChecked());
        markRead.performClick();
        waitUntil("the mark", () -> state.message(2).status == 1);
        settle();
        // Message 1 was chosen but read in the list, so its id was left out; message 3 ended
        // unchecked.
        assertEquals(0, state.message(1).status);
        assertEquals(0, state.message(3).status);
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, bar.getVisibility());
        list = (SwipeMenuListView) rows(center);
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.state_imagview).getVisibility());

        // Nothing unread chosen: edit mode ends at once.
        edit.performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        markRead.performClick();
        assertEquals("编辑", edit.getText().toString());

        edit.performClick();
        list = (SwipeMenuListView) rows(center);
        // Positions 3 and 4 hold messages 4 and 5.
        list.performItemClick(list.getChildAt(3), 3, 3);
        list.performItemClick(list.getChildAt(4), 4, 4);
        delete.performClick();
        waitUntil("the delete", () -> state.message(4) == null && state.message(5) == null);
        settle();
        // 14 seed messages minus the 2 deleted.
        assertEquals(12, state.messages.size());
        assertEquals("编辑", edit.getText().toString());
        list = (SwipeMenuListView) rows(center);
        // Eight of the first page remain, so message 6 moves up to position 3.
        assertEquals(8 + 1, list.getAdapter().getCount());
        assertEquals("系统公告 6", text(row(list, 3), R.id.tv_content));

        // Entering and leaving edit mode again must restore the bar's state and the swipe menu.
        edit.performClick();
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, swipeLeft((SwipeMenuListView) rows(center), 0).getVisibility());
    }

    @Test
    public void refusedMarkOrAnEmptyLaterPageLeavesTheListAsItWas() {
        MessageCenterActivity center = open(MessageCenterActivity.class);
        settle();
        synchronized (state) {
            // Message 2 goes only on the server, so the list still shows it; of the 13 left, only
            // 9 are kept, so the page from offset 10 comes back empty.
            state.messages.remove(state.message(2));
            state.messages.subList(9, state.messages.size()).clear();
        }
        ListView list = rows(center);
        // The stale unread row is refused: a toast, no detail and the dot stays.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        assertEquals("消息不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        list = rows(center);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.state_imagview).getVisibility());

        center.findViewById(R.id.btn_loadmore).performClick();
        settle();
        assertEquals(View.GONE, center.findViewById(R.id.ll_empty).getVisibility());
        // An empty later page keeps the 10 rows and does not bring up the empty view.
        assertEquals(10 + 1, rows(center).getAdapter().getCount());
    }

    /** Waits until the reply to the latest request has closed its progress dialog. */
    private static void settle() {
        // Checks only the newest dialog, so the request must already have shown its dialog when
        // this is called.
        waitUntil("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The message list, laid out tall enough for every row. */
    private static ListView rows(MessageCenterActivity center) {
        // Rows exist only after layout; 2000px is tall enough for the rows these tests read.
        ListView list = (ListView) center.findViewById(R.id.msg_listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static View row(ListView list, int position) {
        // Child 0 of the swipe container is the message row; child 1 is its menu.
        return ((ViewGroup) list.getChildAt(position)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int iconOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Drags the row about 200px to the left and returns its menu. */
    private static ViewGroup swipeLeft(ListView list, int position) {
        ViewGroup container = (ViewGroup) list.getChildAt(position);
        // The drag runs along the row's vertical middle.
        float y = container.getTop() + container.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down at x=400, moves at 360, 320, 280, 240 and 200, then up at 200: a 200px leftward
        // drag, with the moves 40 to 200 ms after the down and the up at 250 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, y, 0));
        for (int x = 360; x >= 200; x -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 400 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, 200, y, 0));
        // The container's second child is the swipe menu.
        return (ViewGroup) container.getChildAt(1);
    }
}
