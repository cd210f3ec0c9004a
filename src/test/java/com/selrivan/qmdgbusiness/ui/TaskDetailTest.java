/*
 * Tests of the task-detail screen against the stub server. They cover the header for each of five
 * task statuses and its share, message and back buttons, the time texts, the places list opening
 * the map, and choosing and confirming sign-ups. They also cover material pick-ups recorded by
 * scanning through CaptureActivity, ending pick-up early, and leaving a screen before its answers
 * arrive. openTask fetches the task over HTTP into Active and opens the screen with it. scan
 * drives a tap, a decode and the result back. layout gives views a fixed size so their rows exist
 * before they are read. Each test reads and changes the server's state.
 */
package com.selrivan.qmdgbusiness.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivan.qmdgbusiness.AppHarness;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Active;
import com.zbar.lib.CaptureActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest extends AppHarness {

    @Test
    public void headerShowsEachStatusAndItsButtonsWork() throws Exception {
        loggedIn();
        // Each row holds a task gid, its expected status title and its expected header background,
        // one task for each status.
        int[][] tasks = {{102, R.string.recruiting, R.drawable.task_state_recruiting_bg},
                {202, R.string.receive, R.drawable.task_state_receive_bg},
                {301, R.string.working, R.drawable.task_state_working_bg},
                {401, R.string.evaluate, R.drawable.task_state_evaluate_bg},
                {501, R.string.finish, R.drawable.task_state_finish_bg}};
        TaskDetailActivity detail = null;
        // detail ends up as task 501's screen, which the button checks below use.
        for (int[] task : tasks) {
            detail = openTask(task[0]);
            State.Task t = state.task(task[0]);
            assertEquals(detail.getString(task[1]), text(detail, R.id.tv_state_title));
            assertEquals(task[2], shadowOf(detail.findViewById(R.id.ll_state).getBackground()).getCreatedFromResId());
            // The first comma-separated keyword shows only when the task has no cover; for example
            // "a,b" gives "a", and a task with a cover gives "".
            assertEquals(t.cover.isEmpty() ? t.keyword.split(",")[0] : "", text(detail, R.id.tv_keyword));
            assertEquals(t.title, text(detail, R.id.tv_task_detail_title));
            assertEquals(state.company.cname, text(detail, R.id.tv_company_name));
            // add_time is in seconds, and multiplying by 1000L gives Date its milliseconds in long
            // arithmetic, so the product cannot overflow an int.
            assertEquals("发布时间：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(t.add_time * 1000L)),
                    text(detail, R.id.tv_add_time));
            assertEquals(String.valueOf(state.signsOf(t.id).size()), text(detail, R.id.tv2_task_detail_sign_member));
            assertEquals("￥" + t.wage, text(detail, R.id.tv2_task_detail_price_member));
        }

        detail.findViewById(R.id.btn_header_share).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.tv_share).performClick();
        // The detail screen starts a chooser whose EXTRA_INTENT holds the send intent.
        Intent sent = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String title = state.task(501).title;
        assertEquals(title, sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text quotes the title and ends with the task's share URL, id=501.
        assertEquals("我在招人做「" + title + "」，快来报名吧！ http://127.0.0.1/share/task?id=501",
                sent.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.btn_header_notification).performClick();
        waitForStarted(MessageCenterActivity.class);
        detail.findViewById(R.id.btn_header_back).performClick();
        assertTrue(detail.isFinishing());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Back finishes the screen, and the last broadcast it sends is "allfragmentRefash".
        assertEquals("allfragmentRefash", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void detailsShowTimesAndPlacesAndAPlaceOpensOnTheMap() throws Exception {
        loggedIn();
        TaskDetailActivity detail = openTask(101);
        State.Task t = state.task(101);
        // The work time shows the full start date and time, then only the end's hour and minute
        // after " -".
        assertEquals(time(t.work_time, "yyyy年MM月dd日 HH:mm") + " -" + time(t.work_over, "HH:mm"),
                text(detail, R.id.tv_work_time));
        assertEquals(time(t.sign_end, "yyyy年MM月dd日 HH:mm"), text(detail, R.id.tv_sign_end__time));
        assertEquals(t.remind, text(detail, R.id.tv_attention));
        assertEquals(t.info, text(detail, R.id.tv_task_desribe));

        ExpandableListView places = (ExpandableListView) detail.findViewById(R.id.elv);
        // The list is laid out first so that its rows exist to be read.
        layout(places);
        // There are two groups, work places and material places.
        assertEquals(2, places.getExpandableListAdapter().getGroupCount());
        String groups = screenText(places);
        assertTrue(groups, groups.contains("工作地点\n查看所有工作地点") && groups.contains("物料地点\n查看所有物料地点"));
        // Flat position 1 is the material group; clicking it expands the group and shows its first
        // address.
        places.performItemClick(places.getChildAt(1), 1, 1); // the material group
        layout(places);
        assertTrue(screenText(places).contains(t.material_group.get(0).address));
        // Flat position 0 expands the work group, so positions 1 and 2 become its places, and 506
        // taps the second of them.
        places.performItemClick(places.getChildAt(0), 0, 0); // the work group
        layout(places);
        assertTrue(screenText(places).contains(t.work_group.get(1).address));
        places.performItemClick(places.getChildAt(2), 2, 2); // its second place

        LookOverLocationActivity map = open(LookOverLocationActivity.class, waitForStarted(LookOverLocationActivity.class));
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        State.Address place = t.work_group.get(1);
        // The map centres on the tapped place's lat and lng, which are parsed from strings and
        // compared within 1e-9.
        assertEquals(Double.parseDouble(place.lat), baiduMap.getMapStatus().getTarget().latitude, 1e-9);
        assertEquals(Double.parseDouble(place.lng), baiduMap.getMapStatus().getTarget().longitude, 1e-9);
        Marker marker = baiduMap.getMarkers().get(0);
        assertEquals(1, baiduMap.getMarkers().size());
        assertEquals(baiduMap.getMapStatus().getTarget(), marker.getPosition());
        // There is no info window until the single marker is clicked, and then it opens at the
        // marker.
        assertNull(baiduMap.getInfoWindow());
        baiduMap.performMarkerClick(marker);
        assertEquals(marker.getPosition(), baiduMap.getInfoWindow().getPosition());
    }

    @Test
    public void signUpsAreSortedChosenConfirmedAndPickedUp() throws Exception {
        loggedIn();
        TaskDetailActivity detail = openTask(101);
        detail.findViewById(R.id.bt_sign).performClick();
        // Idling runs the tab's posted work before the test waits for the server's six sign-ups.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the sign-ups", () -> text(detail, R.id.tv_mebmer).equals("6"));
        ListView list = (ListView) detail.findViewById(R.id.lv_sign_list);
        layout(list);
        // A row reads name, credit label, credit and the action text, and 选Ta means not chosen.
        assertEquals("张伟\n信誉：\n80\n选Ta\n", screenText(list.getChildAt(0)));
        assertEquals(R.drawable.level_1, shadowOf(((android.widget.ImageView) list.getChildAt(0)
                .findViewById(R.id.iv_level)).getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.btn_filter_level).performClick();
        assertEquals("杨磊,陈静,刘洋,李娜,王芳,张伟", names(list));
        detail.findViewById(R.id.btn_filter_credit).performClick();
        // Sorting by credit puts 杨磊 first with 150 and 刘洋 second with 120.
        assertEquals("杨磊,刘洋,王芳,张伟,李娜,陈静", names(list));

        detail.findViewById(R.id.tv_confirm_meb).performClick();
        assertEquals("请先选人！", ShadowToast.getTextOfLatestToast());
        // The test chooses the first three rows in credit order: 杨磊, 刘洋 and 王芳.
        for (int i = 0; i < 3; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        layout(list);
        assertEquals("3", text(detail, R.id.tv_selected_meb));
        assertEquals("杨磊\n信誉：\n150\n取消\n", screenText(list.getChildAt(0)));

        detail.findViewById(R.id.ll_pull_select_meb).performClick();
        View chosen = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView chosenList = (ListView) chosen.findViewById(R.id.lv_pop_sign);
        layout(chosenList);
        assertEquals("杨磊,刘洋,王芳", names(chosenList));
        // Deleting 刘洋 from the chosen popup drops the count from 3 to 2 and turns his row back to
        // 选Ta.
        chosenList.getChildAt(1).findViewById(R.id.tv_delete).performClick(); // 刘洋
        waitUntil("the count", () -> text(detail, R.id.tv_selected_meb).equals("2"));
        layout(list);
        assertEquals("刘洋\n信誉：\n120\n选Ta\n", screenText(list.getChildAt(1)));
        // Cancelling all clears the choice, so no row shows 取消.
        chosen.findViewById(R.id.btn_cancel_all).performClick();
        waitUntil("the count", () -> text(detail, R.id.tv_selected_meb).equals("0"));
        layout(list);
        assertFalse(screenText(list).contains("取消"));

        // In credit order, rows 1 and 4 are 刘洋 and 李娜.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(4), 4, 4);
        detail.findViewById(R.id.tv_confirm_meb).performClick();
        waitUntil("the selection", () -> text(detail, R.id.tv_state_title).equals("领物料"));
        assertEquals("您已选择2人，请通知他们前往领取物料", ((android.widget.TextView) shadowOf(
                RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_notice)).getText().toString());
        // Confirming sets task 101 to status 6, and only the two chosen sign-ups get status 3;
        // they are joined in signsOf order, so 李娜 comes first.
        assertEquals(6, state.task(101).status);
        StringBuilder picked = new StringBuilder();
        for (State.Sign s : state.signsOf(101)) {
            if (s.status == 3) picked.append(s.uname);
        }
        assertEquals("李娜刘洋", picked.toString());
        assertEquals("ll_wuliao,ll_wuliao,ll_wuliao", barsOnEveryTab(detail));

        // Each code starts with the task id, and one scan is made for each chosen person.
        scan(detail, "101,1003");
        scan(detail, "101,1004");
        waitUntil("the task at work", () -> text(detail, R.id.tv_state_title).equals("进行中"));
        assertEquals("ll_working,ll_working,ll_working", barsOnEveryTab(detail));
        AllTaskActivity all = open(AllTaskActivity.class);
        ListView working = ((PullToRefreshListView) all.findViewById(R.id.working_listview)).getRefreshableView();
        // The list is laid out on every poll so that rows added since the last poll are measured.
        waitUntil("进行中 lists it", () -> {
            layout(working);
            return screenText(working).contains("超市饮料促销");
        });
        ActivityEmployeeList employees = open(ActivityEmployeeList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityEmployeeList.class).putExtra("gid", 101));
        ListView employeeList = (ListView) employees.findViewById(R.id.lv_employee_list);
        waitUntil("the employees", () -> employeeList.getAdapter() != null);
        layout(employeeList);
        String shown = screenText(employeeList);
        // DOTALL lets the pattern span lines: both people are listed after 未到达.
        assertTrue(shown, shown.matches("(?s).*未到达.*李娜.*刘洋.*"));
    }

    @Test
    public void leavingATaskBeforeItAnswersIsSafe() throws Exception {
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("active", active(101));
        // Setup, the sign tap, destroy and the token change all happen under state's lock, so any
        // answer that needs the same lock arrives only after the screen is destroyed, and it is a
        // refusal.
        synchronized (state) {
            ActivityController<TaskDetailActivity> detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup();
            detail.get().findViewById(R.id.bt_sign).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            detail.pause().stop().destroy();
            state.user("13800000000").token = "a-newer-token"; // the answers are refusals
        }
        // The test passes if nothing fails while those late answers land.
        settleAWhile();
    }

    /** The bottom bars shown as each tab is tapped in turn. */
    private static String barsOnEveryTab(TaskDetailActivity detail) {
        // Returns the visible bars' entry names for each tab, with tabs joined by commas;
        // "ll_wuliao,ll_wuliao,ll_wuliao" means only the material bar shows on all three tabs.
        StringBuilder sb = new StringBuilder();
        for (int tab : new int[] {R.id.bt_detail, R.id.bt_sign, R.id.bt_evaluate}) {
            detail.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A comma goes before every tab but the first, so a tab with no visible bar leaves an
            // empty segment.
            sb.append(tab == R.id.bt_detail ? "" : ",");
            for (int bar : new int[] {R.id.ll_select_meb, R.id.ll_wuliao, R.id.ll_working}) {
                if (detail.findViewById(bar).getVisibility() == View.VISIBLE) {
                    sb.append(detail.getResources().getResourceEntryName(bar));
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void signUpsPastRecruitingCannotBeChangedAndNoSignUpsAreSaid() throws Exception {
        loggedIn();
        final TaskDetailActivity detail = openTask(201);
        detail.findViewById(R.id.bt_sign).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the sign-ups", () -> text(detail, R.id.tv_mebmer).equals("6"));
        ListView list = (ListView) detail.findViewById(R.id.lv_sign_list);
        layout(list);
        // Task 201 is past recruiting: four rows stay chosen, and tapping row 4 changes nothing.
        assertEquals("取消,取消,取消,取消,选Ta,选Ta", checks(list));
        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals("取消,取消,取消,取消,选Ta,选Ta", checks(list));
        assertEquals("0", text(detail, R.id.tv_selected_meb));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_wuliao).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_select_meb).getVisibility());

        // Task 103 has no sign-ups, so the tab shows the 没有数据! toast and a count of 0.
        TaskDetailActivity none = openTask(103);
        none.findViewById(R.id.bt_sign).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the answer", () -> "没有数据!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(none, R.id.tv_mebmer));
    }

    /**
     * Returns each visible row's checkbox text, joined by commas.
     */
    private static String checks(ListView list) {
        layout(list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(text(list.getChildAt(i), R.id.checkbox));
        }
        return sb.toString();
    }

    @Test
    public void scanningTheChosenRecordsMaterialsUntilTheTaskIsWorking() throws Exception {
        loggedIn();
        final TaskDetailActivity detail = openTask(201);
        // Task 201 opens with two pick-ups already recorded, so the scan bar is showing.
        waitUntil("the pick-ups", () -> text(detail, R.id.tv_saoma_meb).equals("2"));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_select_meb).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_wuliao).getVisibility());
        assertEquals("继续扫码", text(detail, R.id.tv_saoma));

        scan(detail, "201,1003");
        waitUntil("the pick-ups", () -> text(detail, R.id.tv_saoma_meb).equals("3"));
        // Scanning the third chosen person sets took_material on that sign-up, but the task stays
        // at 领物料 until all four are scanned.
        assertTrue(state.signsOf(201).get(2).took_material);
        assertEquals("领物料", text(detail, R.id.tv_state_title));
        scan(detail, "201,1004");
        waitUntil("the pick-ups", () -> text(detail, R.id.tv_saoma_meb).equals("4"));
        assertEquals("进行中", text(detail, R.id.tv_state_title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_working).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_wuliao).getVisibility());
    }

    @Test
    public void pickUpEndsFromTheListOrTheScanScreenAndAStrangeCodeIsRefused() throws Exception {
        loggedIn();
        final TaskDetailActivity detail = openTask(202);
        detail.findViewById(R.id.tv_saoma).performClick();
        // The scan screen is started for a result, and the shadow records its intent.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        CaptureActivity capture = open(CaptureActivity.class, started);
        capture.handleDecode("201,1005"); // signed up for 201 but not chosen
        waitUntil("the refusal", () -> "该人员未被选中".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the scan screen open for another try.
        assertFalse(capture.isFinishing());
        capture.handleDecode("202,1009");
        waitUntil("the scan result", capture::isFinishing);
        // Robolectric does not deliver the result on its own, so it is handed back by hand.
        shadowOf(detail).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        waitUntil("the pick-ups", () -> text(detail, R.id.tv_saoma_meb).equals("1"));

        detail.findViewById(R.id.ll_pull_wuliao).performClick();
        View taken = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView takenList = (ListView) taken.findViewById(R.id.lv_pop_wuliao);
        layout(takenList);
        assertEquals("周杰", text(takenList.getChildAt(0), R.id.tv_userName));
        // Tapping finish in the picked-up popup ends pick-up with only one person scanned, which
        // moves task 202 to status 7.
        taken.findViewById(R.id.btn_receive_finish).performClick();
        waitUntil("the task at work", () -> text(detail, R.id.tv_state_title).equals("进行中"));
        assertEquals(7, state.task(202).status);
        assertEquals(3, state.employeesOf(202).size());

        final TaskDetailActivity other = openTask(201);
        other.findViewById(R.id.tv_saoma).performClick();
        started = shadowOf(other).getNextStartedActivityForResult().intent;
        capture = open(CaptureActivity.class, started);
        // btn_receive_over ends pick-up from the scan screen, and its result moves task 201 to
        // working as well.
        capture.findViewById(R.id.btn_receive_over).performClick();
        assertTrue(capture.isFinishing());
        shadowOf(other).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        waitUntil("the task at work", () -> text(other, R.id.tv_state_title).equals("进行中"));
        assertEquals(7, state.task(201).status);
    }

    @Test
    public void theHomeScreenScanRecordsThePickUpAndCloses() {
        loggedIn();
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.iv_release).performClick();
        CaptureActivity capture = open(CaptureActivity.class, waitForStarted(CaptureActivity.class));
        // A scan started from home records the pick-up for the sign-up at index 1 of task 202 and
        // closes the scan screen.
        capture.handleDecode("202,1010");
        waitUntil("the scan result", capture::isFinishing);
        assertTrue(state.signsOf(202).get(1).took_material);
    }

    /** Taps 扫码, lets the scan screen decode the code and hands its result back. */
    private static void scan(TaskDetailActivity detail, String code) {
        detail.findViewById(R.id.tv_saoma).performClick();
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Checks that the 扫码 tap starts CaptureActivity.
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        final CaptureActivity capture = open(CaptureActivity.class, started);
        capture.handleDecode(code);
        waitUntil("the scan result", capture::isFinishing);
        shadowOf(detail).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /**
     * Returns each visible row's user name, joined by commas.
     */
    private static String names(ListView list) {
        layout(list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(text(list.getChildAt(i), R.id.tv_userName));
        }
        return sb.toString();
    }

    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    private static String time(int seconds, String pattern) {
        // seconds * 1000L is computed as a long, so large epoch seconds cannot overflow.
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    private static void layout(View view) {
        // The width is exactly 480 and the height at most 2000; the layout height is at least 600,
        // so a view measuring 300 still gets 600.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, Math.max(view.getMeasuredHeight(), 600));
    }

    /** The task as the app gets it: Gson from the server's active/show reply. */
    private Active active(int gid) throws Exception {
        // Posts a form with token and gid to the stub's /active/show and reads the whole body.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/active/show").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + TOKEN + "&gid=" + gid).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only the reply's "data" member is turned into the Active.
            return new Gson().fromJson(JsonParser.parseString(body).getAsJsonObject().get("data"), Active.class);
        }
    }

    private TaskDetailActivity openTask(int gid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class);
        // The screen takes its task from the "active" extra.
        intent.putExtra("active", active(gid));
        final TaskDetailActivity detail = open(TaskDetailActivity.class, intent);
        // An empty sign-end time means the details have not arrived yet.
        waitUntil("the details", () -> !text(detail, R.id.tv_sign_end__time).isEmpty());
        // The test then waits until no dialog is showing, so every request the screen sent has
        // answered.
        waitUntil("every answer", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
        return detail;
    }
}
