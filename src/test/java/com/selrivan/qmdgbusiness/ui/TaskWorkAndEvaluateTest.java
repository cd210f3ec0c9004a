/*
 * Robolectric tests for a task's detail screen once it is under way or done: the employee list
 * grouped by request state, single and bulk start/end answers, the employees' map, and evaluation
 * with score, reward and complaint. They also cover refusals from the server and an expired login.
 * openTask fetches the task from the stub server's active/show endpoint and parses its "data"
 * member into Active. It passes the result as the "active" extra, as a task list does. Row helpers
 * lay lists out 4000px tall and find rows by on-screen text. tapAndReload treats a new adapter as
 * the sign the list was rebuilt, and assertions then check both the screen and the shared `state`.
 */
package com.selrivan.qmdgbusiness.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.selrivan.qmdgbusiness.AppHarness;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Active;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskWorkAndEvaluateTest extends AppHarness {

    /** The task as a list hands it on: Gson of the server's active/show data. */
    private Active active(int gid) throws Exception {
        // setDoOutput(true) makes this a POST, with the form body written below.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/active/show").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + TOKEN + "&gid=" + gid).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only the "data" member is turned into Active; any status fields around it are
            // ignored.
            return new Gson().fromJson(JsonParser.parseString(body).getAsJsonObject().get("data"), Active.class);
        }
    }

    private TaskDetailActivity openTask(int gid) throws Exception {
        // loggedIn() comes first so that the screen starts with a valid login.
        loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class);
        intent.putExtra("active", active(gid));
        return open(TaskDetailActivity.class, intent);
    }

    /** Opens the task and, from its employee count, the employee list, filled. */
    private ListView openEmployeeList(int gid) throws Exception {
        TaskDetailActivity task = openTask(gid);
        // The employee-count row appears only once the task's counts have loaded, so tapping it
        // earlier would do nothing.
        waitUntil("the employee count", () -> task.findViewById(R.id.ll_working_employee).isShown());
        task.findViewById(R.id.ll_working_employee).performClick();
        ListView lv = (ListView) open(ActivityEmployeeList.class, waitForStarted(ActivityEmployeeList.class))
                .findViewById(R.id.lv_employee_list);
        // A non-null adapter is the sign that the employee list has loaded.
        waitUntil("the list", () -> lv.getAdapter() != null);
        return lv;
    }

    private static View row(ListView list, String text) {
        // Matching uses contains on the row's whole text, so a name or a header's button text such
        // as 全部开始 finds its row. The first match wins.
        for (View row : rows(list)) {
            if (screenText(row).contains(text)) {
                return row;
            }
        }
        // On a miss, the error shows the full listing so the actual grouping is visible.
        throw new AssertionError(text + " not in " + listing(list));
    }

    /** Taps a row's view, then waits for the list to be filled anew. */
    private static void tapAndReload(ListView list, View view) {
        // Only a change of adapter identity counts as a reload; if the screen refreshed its old
        // adapter in place, this wait would time out.
        Object before = list.getAdapter();
        view.performClick();
        waitUntil("the list reloads", () -> list.getAdapter() != before);
    }

    /** The list's rows as laid out on a tall screen. */
    private static List<View> rows(ListView list) {
        // A 4000px height lets every group and employee row get a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The rows' texts: a header's name, or an employee's "name credit". */
    private static String listing(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (View row : rows(list)) {
            // Rows with a tv_header view are group headers; all other rows are taken to be
            // employees with a name and credit view.
            TextView header = (TextView) row.findViewById(R.id.tv_header);
            if (header != null) {
                sb.append('[').append(header.getText()).append(']');
            } else {
                sb.append(' ').append(((TextView) row.findViewById(R.id.tv_userName)).getText())
                        .append(((TextView) row.findViewById(R.id.tv_credit)).getText());
            }
        }
        return sb.toString();
    }

    @Test
    public void workingTaskShowsItsEmployeesGroupedByState() throws Exception {
        TaskDetailActivity task = openTask(301);
        // Task 301 has ten employees, and the count shows once its data loads.
        waitUntil("the employee count", () -> text(task, R.id.tv_employee_num).equals("10"));
        assertEquals(View.VISIBLE, task.findViewById(R.id.ll_working_employee).getVisibility());

        task.findViewById(R.id.ll_working_employee).performClick();
        Intent started = waitForStarted(ActivityEmployeeList.class);
        // The employee list is handed the task id as the "gid" int extra.
        assertEquals(301, started.getIntExtra("gid", 0));
        ActivityEmployeeList list = open(ActivityEmployeeList.class, started);
        ListView lv = (ListView) list.findViewById(R.id.lv_employee_list);
        waitUntil("the list", () -> lv.getAdapter() != null);
        // Ten employees fall into five groups of two: 5 header rows + 10 employee rows = 15 rows.
        assertEquals("[申请开始] 李娜68 刘洋77[已开始] 陈静86 杨磊95[申请结束] 赵敏104 黄强113"
                + "[已结束] 周杰122 吴婷131[未到达] 张伟50 王芳59", listing(lv));
        int[] icons = {R.drawable.apply_start_icon, R.drawable.started_icon, R.drawable.apply_over_icon,
                R.drawable.over_icon};
        List<View> rows = rows(lv);
        // Each header is followed by two employees, so rows 1, 4, 7 and 10 are the first employee
        // of the first four groups.
        for (int i = 0; i < icons.length; i++) {
            ImageView state = (ImageView) rows.get(1 + 3 * i).findViewById(R.id.iv_state);
            assertEquals(icons[i], shadowOf(state.getDrawable()).getCreatedFromResId());
        }
        // Row 13 is the first employee under 未到达, and its state icon is hidden but still takes
        // space.
        assertEquals(View.INVISIBLE, rows.get(13).findViewById(R.id.iv_state).getVisibility());
    }

    @Test
    public void agreeOrDeclineOneRequestMovesTheEmployee() throws Exception {
        ListView lv = openEmployeeList(301);
        View li = row(lv, "李娜");
        // Tapping the operation text opens the row's own yes/no panel; here yes reads 同意开始 because
        // 李娜 asked to start.
        li.findViewById(R.id.tv_operation).performClick();
        assertEquals(View.VISIBLE, li.findViewById(R.id.item_child_operation).getVisibility());
        assertEquals("同意开始", ((TextView) li.findViewById(R.id.tv_yes)).getText().toString());
        tapAndReload(lv, li.findViewById(R.id.ll_yes));
        tapAndReload(lv, row(lv, "刘洋").findViewById(R.id.ll_no));
        tapAndReload(lv, row(lv, "赵敏").findViewById(R.id.ll_yes));
        tapAndReload(lv, row(lv, "黄强").findViewById(R.id.ll_no));
        // Traced from the taps: an agreed start joins 已开始, a declined start sends 刘洋 to 未到达, an
        // agreed end joins 已结束, and a declined end returns 黄强 to 已开始.
        assertEquals("[申请开始][已开始] 李娜68 陈静86 杨磊95 黄强113[申请结束][已结束] 赵敏104 周杰122 吴婷131"
                + "[未到达] 张伟50 王芳59 刘洋77", listing(lv));
        assertEquals(7, state.task(301).status);
    }

    @Test
    public void startAllAndEndAllAnswerEveryRequestAndTheEndedTaskAwaitsEvaluation() throws Exception {
        ListView lv = openEmployeeList(301);
        // The header row is found by its bulk-button text, and tv_header_operation answers every
        // request in that group at once.
        tapAndReload(lv, row(lv, "全部开始").findViewById(R.id.tv_header_operation));
        assertTrue(listing(lv).startsWith("[申请开始][已开始] 李娜68 刘洋77 陈静86 杨磊95[申请结束]"));

        ListView other = openEmployeeList(302);
        tapAndReload(other, row(other, "全部结束").findViewById(R.id.tv_header_operation));
        // On task 302, ending everyone leaves only 已结束 filled, and the task moves to status 8
        // while 301 stays at 7.
        assertEquals("[申请开始][已开始][申请结束][已结束] 刘洋77 陈静86 杨磊95[未到达]", listing(other));
        assertEquals(8, state.task(302).status);
        assertEquals(7, state.task(301).status);
    }

    @Test
    public void startedEmployeeLocationShowsEveryLocatedEmployeeOnTheMap() throws Exception {
        ListView lv = openEmployeeList(301);
        // The search-location tap on a started employee opens the map centred on them.
        row(lv, "陈静").findViewById(R.id.tv_search_location).performClick();
        Intent started = waitForStarted(EmployMapLocationActivity.class);
        EmployMapLocationActivity map = open(EmployMapLocationActivity.class, started);
        assertEquals("工作地点：上海市徐汇区漕溪北路88号", text(map, R.id.tv_adress));
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // Markers of employees with an avatar come when its load fails (no network here).
        waitUntil("six markers", () -> baiduMap.getMarkers().size() == 6);

        LatLng chen = new LatLng(31.2290, 121.4520);
        // The map's target is the chosen employee's coordinates.
        assertEquals(chen, baiduMap.getMapStatus().getTarget());
        Marker chosen = null;
        List<String> titles = new ArrayList<String>();
        for (Marker marker : baiduMap.getMarkers()) {
            titles.add(marker.getTitle());
            if (marker.getTitle().startsWith("陈静")) {
                chosen = marker;
            } else {
                // Every other marker sits at z-index 8, and the chosen one at 9 is drawn above
                // them.
                assertEquals(8, marker.getZIndex());
            }
        }
        // containsAll checks membership only, since the order of markers is not relied on.
        assertTrue(titles.containsAll(Arrays.asList("李娜:上海市黄浦区人民大道200号",
                "杨磊:上海市浦东新区世纪大道100号", "黄强:上海市徐汇区漕溪北路88号",
                "周杰:上海市静安区南京西路1266号", "王芳:上海市浦东新区世纪大道100号")));
        assertEquals("陈静:上海市静安区南京西路1266号", chosen.getTitle());
        assertEquals(chen, chosen.getPosition());
        assertEquals(9, chosen.getZIndex());

        Marker other = baiduMap.getMarkers().get(0);
        // A click on any marker opens an info window at that marker's position.
        assertTrue(baiduMap.performMarkerClick(other));
        assertNotNull(baiduMap.getInfoWindow().getBitmapDescriptor());
        assertEquals(other.getPosition(), baiduMap.getInfoWindow().getPosition());
    }

    /** Opens the task's evaluation tab and waits for its employees. */
    private ListView openEvaluation(TaskDetailActivity task) {
        task.findViewById(R.id.bt_evaluate).performClick();
        // The evaluation list view only exists after the tab is built, hence the null check before
        // reading its adapter.
        waitUntil("the employees to evaluate", () -> task.findViewById(R.id.lv_employee_evaluate_list) != null
                && ((ListView) task.findViewById(R.id.lv_employee_evaluate_list)).getAdapter() != null);
        return (ListView) task.findViewById(R.id.lv_employee_evaluate_list);
    }

    @Test
    public void evaluationNeedsAScoreThenSendsItWithTheUnrewardedAndFinishesTheTask() throws Exception {
        TaskDetailActivity task = openTask(401);
        ListView lv = openEvaluation(task);
        View zhao = row(lv, "赵敏");
        assertEquals("104", ((TextView) zhao.findViewById(R.id.tv_credit)).getText().toString());
        // A credit of 104 shows the level_1 icon.
        assertEquals(R.drawable.level_1, shadowOf(((ImageView) zhao.findViewById(R.id.iv_level))
                .getDrawable()).getCreatedFromResId());
        CheckBox reward = (CheckBox) zhao.findViewById(R.id.cb_reward);
        // Both boxes start ticked for every employee, so one tap on either box unticks it.
        assertTrue(reward.isChecked() && ((CheckBox) zhao.findViewById(R.id.cb_complaint)).isChecked());
        assertEquals(4, rows(lv).size());
        assertEquals(View.VISIBLE, task.findViewById(R.id.ll_submit_evaluate).getVisibility());

        task.findViewById(R.id.ll_submit_evaluate).performClick();
        // Submitting without a score only toasts and sends nothing.
        assertEquals("请先打分", ShadowToast.getTextOfLatestToast());
        assertTrue(state.comments.isEmpty());

        ((ViewGroup) task.findViewById(R.id.custom_ratingbar)).getChildAt(3).performClick();
        reward.performClick();
        task.findViewById(R.id.ll_submit_evaluate).performClick();
        waitUntil("the task finished", () -> text(task, R.id.tv_evaluate).equals("此任务已完成"));
        assertFinishedOnEveryTab(task);
        assertEquals(1, state.comments.size());
        assertEquals(4, state.comments.get(0).point);
        // Only the employee whose reward was unticked, uid 1007 (赵敏), is sent.
        assertEquals(Arrays.asList(1007), state.comments.get(0).uids);
        assertEquals(11, state.task(401).status);
    }

    @Test
    public void complaintAboutAnEmployeeNeedsTenCharactersThenIsStored() throws Exception {
        TaskDetailActivity task = openTask(402);
        ListView lv = openEvaluation(task);
        // Tapping 周杰's complaint box opens the complaint panel in place of the submit bar.
        row(lv, "周杰").findViewById(R.id.cb_complaint).performClick();
        assertEquals(View.VISIBLE, task.findViewById(R.id.ll_complain).getVisibility());
        assertEquals(View.GONE, task.findViewById(R.id.ll_submit_evaluate).getVisibility());

        EditText input = (EditText) task.findViewById(R.id.et_input_comment);
        input.setText("迟到了半小时");
        task.findViewById(R.id.btn_submit).performClick();
        // 迟到了半小时 has 6 characters, under the minimum of 10; the longer text has 13.
        assertEquals("内容不能少于10个字符", ShadowToast.getTextOfLatestToast());
        input.setText("迟到了半小时，而且提前离开");
        task.findViewById(R.id.btn_submit).performClick();
        waitUntil("the complaint stored", () -> !state.complaints.isEmpty());
        // The complaint is stored before the answer's toast, so the two are waited on in order.
        waitUntil("its answer", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, state.complaints.size());
        assertEquals(402, state.complaints.get(0).gid);
        // The complaint names 周杰 by uid 1009.
        assertEquals(1009, state.complaints.get(0).uid);
        assertEquals("迟到了半小时，而且提前离开", state.complaints.get(0).content);
        assertEquals(View.GONE, task.findViewById(R.id.ll_complain).getVisibility());
        assertEquals(View.VISIBLE, task.findViewById(R.id.ll_submit_evaluate).getVisibility());
    }

    @Test
    public void finishedTaskShowsItIsFinishedOnEveryTab() throws Exception {
        assertFinishedOnEveryTab(openTask(501));
    }

    private static void assertFinishedOnEveryTab(TaskDetailActivity task) {
        // Entry 0 checks the tab that is open on arrival without tapping; every other tab is
        // tapped and the main looper is idled before checking.
        for (int tab : new int[] {0, R.id.bt_sign, R.id.bt_evaluate, R.id.bt_detail}) {
            if (tab != 0) {
                task.findViewById(tab).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, task.findViewById(R.id.ll_submit_evaluate).getVisibility());
            assertEquals("此任务已完成", text(task, R.id.tv_evaluate));
            assertEquals(View.GONE, task.findViewById(R.id.ll_select_meb).getVisibility());
        }
    }

    @Test
    public void anAnswerRefusedByTheServerKeepsTheListAndAnExpiredLoginGoesToLogin() throws Exception {
        ListView lv = openEmployeeList(301);
        synchronized (state) {
            state.employeesOf(301).get(2).status = 7; // 李娜 was let start meanwhile
        }
        // The adapter is kept so the refusal can be shown to leave the list untouched.
        Object before = lv.getAdapter();
        row(lv, "李娜").findViewById(R.id.ll_yes).performClick();
        waitUntil("the refusal", () -> "没有待处理的员工".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(before, lv.getAdapter());

        synchronized (state) {
            // Replacing the token makes the next answer come back as an expired login.
            state.users.get(0).token = "another";
        }
        row(lv, "刘洋").findViewById(R.id.ll_no).performClick();
        waitForStarted(LoginActivity.class);
        // 刘洋, the fourth entry, keeps status 5, so the decline was not applied.
        assertEquals(5, state.employeesOf(301).get(3).status);
    }

    @Test
    public void employeeWithoutLocationLeavesTheMapWhereItWas() throws Exception {
        ListView lv = openEmployeeList(301);
        // 刘洋 has no location, so its panel's location entry is used instead.
        View liu = row(lv, "刘洋");
        liu.findViewById(R.id.tv_operation).performClick();
        liu.findViewById(R.id.ll_search_location).performClick();
        EmployMapLocationActivity map = open(EmployMapLocationActivity.class,
                waitForStarted(EmployMapLocationActivity.class));
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        waitUntil("six markers", () -> baiduMap.getMarkers().size() == 6);
        // The map keeps its starting target, and with no one chosen, every marker stays at z-index
        // 8.
        assertEquals(new LatLng(39.915, 116.404), baiduMap.getMapStatus().getTarget());
        for (Marker marker : baiduMap.getMarkers()) {
            assertEquals(8, marker.getZIndex());
        }
    }

    @Test
    public void tickingAgainUndoesAndARefusedEvaluationLeavesTheTaskOpen() throws Exception {
        TaskDetailActivity task = openTask(401);
        ListView lv = openEvaluation(task);
        // Ticking 陈静's reward again puts it back; the box reads 取消 while unticked. 赵敏 is left
        // unticked.
        row(lv, "陈静").findViewById(R.id.cb_reward).performClick();
        row(lv, "赵敏").findViewById(R.id.cb_reward).performClick();
        assertEquals("取消", ((CheckBox) row(lv, "陈静").findViewById(R.id.cb_reward)).getText().toString());
        row(lv, "陈静").findViewById(R.id.cb_reward).performClick();
        row(lv, "杨磊").findViewById(R.id.cb_complaint).performClick();
        // A second tap on the complaint box closes the panel and brings back the submit bar.
        row(lv, "杨磊").findViewById(R.id.cb_complaint).performClick();
        assertEquals(View.GONE, task.findViewById(R.id.ll_complain).getVisibility());
        assertEquals(View.VISIBLE, task.findViewById(R.id.ll_submit_evaluate).getVisibility());

        ((ViewGroup) task.findViewById(R.id.custom_ratingbar)).getChildAt(4).performClick();
        synchronized (state) {
            // At status 11 the server refuses the evaluation, and the bar still reads 提交评价.
            state.task(401).status = 11;
        }
        task.findViewById(R.id.ll_submit_evaluate).performClick();
        waitUntil("the refusal", () -> "任务不在待评价状态".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提交评价", text(task, R.id.tv_evaluate));

        synchronized (state) {
            // Back at status 8 the same submit goes through, with score 5 and only 1007 sent.
            state.task(401).status = 8;
        }
        task.findViewById(R.id.ll_submit_evaluate).performClick();
        waitUntil("the evaluation stored", () -> state.comments.size() == 1);
        assertEquals(5, state.comments.get(0).point);
        assertEquals(Arrays.asList(1007), state.comments.get(0).uids);
    }
}
