/*
 * Robolectric tests that send the push SDK's broadcasts to the app and check how its screens
 * react. A received message switches the message icon on the home, task-list and task-detail
 * screens to the new-message drawable until it is tapped. An opened notification starts the task
 * list, marks the pushed task there and passes the task's state on to the detail screen. push
 * sends a broadcast and drains the main looper before returning; broadcast searches what the
 * application has sent so far; tapTask waits for the full list before clicking a row.
 */
package com.selrivan.qmdgbusiness.ui;

import static com.selrivan.qmdgbusiness.ui.TaskListsTest.list;
import static com.selrivan.qmdgbusiness.ui.TaskListsTest.rows;
import static com.selrivan.qmdgbusiness.ui.TaskListsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivan.qmdgbusiness.AppHarness;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Active;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHarness {

    /** The push service's part: its broadcast, with its extras, to the app. */
    private static void push(String action, String message, String extras) {
        // The broadcast is addressed to the app's own package and carries the message and extras
        // under the SDK's extra keys.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // Delivery is queued on the main looper, so idling it runs the receivers and anything they
        // post before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean broadcast(String action) {
        // Searches every broadcast recorded since the last clearBroadcastIntents, so a match may
        // come from an earlier step; the second test clears the record before it checks for an
        // absence.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> action.equals(i.getAction()));
    }

    /** Taps the row at the list position of 全部任务 once it shows every unfinished task. */
    private static void tapTask(Activity activity, int position) {
        PullToRefreshListView all = list(activity, R.id.task_listview);
        // The list holds 19 titles only once every unfinished task has loaded, and a click before
        // then would find no row to tap.
        waitUntil("all tasks", () -> titles(all).size() == 19);
        ListView lv = rows(all);
        // getChildAt counts the views on screen, so position must be a laid-out row; for example 3
        // is the fourth visible row.
        lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
    }

    @Test
    public void aPushedMessageMarksEachOpenScreensMessageButtonUntilItIsTapped() {
        loggedIn();
        MainActivity main = open(MainActivity.class);
        ImageView badge = (ImageView) main.findViewById(R.id.iv_news_tips);
        // The extras are an empty JSON object, so only the message text takes part.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "新的报名", "{}");
        assertEquals(R.drawable.new_msg_img, shadowOf(badge.getDrawable()).getCreatedFromResId());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The app passes the message on in a broadcast of its own, and the most recent one carries
        // the text under MainActivity.KEY_MESSAGE.
        assertEquals("新的报名", sent.get(sent.size() - 1).getStringExtra(MainActivity.KEY_MESSAGE));
        // Tapping clears the marker and opens the message centre, which is awaited at 70.
        badge.performClick();
        assertEquals(R.drawable.no_msg_img, shadowOf(badge.getDrawable()).getCreatedFromResId());
        waitForStarted(MessageCenterActivity.class);

        main.findViewById(R.id.all_task_layout).performClick();
        AllTaskActivity all = open(AllTaskActivity.class, waitForStarted(AllTaskActivity.class));
        tapTask(all, 3);
        TaskDetailActivity detail = open(TaskDetailActivity.class, waitForStarted(TaskDetailActivity.class));
        // Each screen gets its own push, because the previous tap has already cleared the marker.
        for (Activity screen : new Activity[] {all, detail}) {
            View button = screen.findViewById(R.id.btn_header_notification);
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, "新的报名", "{}");
            assertEquals(R.drawable.new_msg_img, shadowOf(button.getBackground()).getCreatedFromResId());
            button.performClick();
            assertEquals(R.drawable.no_msg_img, shadowOf(button.getBackground()).getCreatedFromResId());
            waitForStarted(MessageCenterActivity.class);
        }
    }

    @Test
    public void anOpenedNotificationMarksItsTaskAndOpensItWithItsState() {
        loggedIn();
        // The notification has no message, only extras naming task gid 401 with state 1.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "{\"gid\":401,\"state\":1}");
        Intent started = waitForStarted(AllTaskActivity.class);
        // A start coming from a receiver rather than an activity must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Robolectric only records the start, so the list is built by hand from the recorded
        // intent.
        ActivityController<AllTaskActivity> controller = Robolectric.buildActivity(AllTaskActivity.class, started).setup();
        // A fresh task list sends a "signfragment" broadcast; the new-intent path at 109 must not.
        assertTrue(broadcast("signfragment"));
        tapTask(controller.get(), 3);
        Intent detail = waitForStarted(TaskDetailActivity.class);
        // The tapped row's Active and the pushed state both reach the detail intent.
        assertEquals(401, (int) ((Active) detail.getSerializableExtra("active")).getId());
        assertEquals(1, detail.getIntExtra("state", -1));
        assertEquals(View.VISIBLE, open(TaskDetailActivity.class, detail).findViewById(R.id.v_sign_tips).getVisibility());
        // Once the task has been opened, its row's marker is hidden again.
        assertEquals(View.GONE, rows(list(controller.get(), R.id.task_listview)).getChildAt(3)
                .findViewById(R.id.iv_tips_state).getVisibility());

        // The list is open: being singleTask, it gets the next one as a new intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "{\"gid\":302,\"state\":2}");
        // newIntent hands the second intent to the same instance instead of creating a new list.
        controller.newIntent(waitForStarted(AllTaskActivity.class));
        ListView lv = rows(list(controller.get(), R.id.task_listview));
        // Row 4 is 食品试吃, the task the second push named, and its marker shows.
        assertEquals("食品试吃", ((TextView) lv.getChildAt(4).findViewById(R.id.tv_item_tilte)).getText().toString());
        assertEquals(View.VISIBLE, lv.getChildAt(4).findViewById(R.id.iv_tips_state).getVisibility());
        assertFalse(broadcast("signfragment"));
    }
}
