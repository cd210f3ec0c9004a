/*
 * Robolectric tests that drive the home and account screens against the test server that
 * AppHarness starts for each test. Each test logs in with loggedIn, opens a screen, then lets
 * waitUntil idle the main looper until server-driven text appears, since every request answers
 * asynchronously. Clicks only queue intents, which waitForStarted picks up and open turns into
 * activities. The row helpers lay the list out by hand so its row views exist. Edits to the shared
 * state lock on it, because the server that answers requests reads the same object.
 */
package com.selrivan.qmdgbusiness.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivan.qmdgbusiness.AppHarness;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.bean.Company;
import com.selrivan.qmdgbusiness.bean.MAccount;
import com.zbar.lib.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class HomeAndAccountTest extends AppHarness {

    /**
     * home() polls for this name as the sign that the first request has been answered.
     */
    private static final String COMPANY = "上海示例营销策划有限公司";

    /** The home screen once admin/site has answered. */
    private static MainActivity home() {
        final MainActivity main = open(MainActivity.class);
        // The name is set only after the reply arrives, so reading it straight after open would
        // still see the layout's text.
        waitUntil("the company", () -> COMPANY.equals(text(main, R.id.tv_commpany_name)));
        return main;
    }

    /** Opens the account screen from the home screen, once its first page is shown. */
    private static MyAccountActivity account() {
        // The click only records an intent; open builds the activity from it, since Robolectric
        // starts nothing on its own.
        home().findViewById(R.id.my_account_layout).performClick();
        MyAccountActivity account = open(MyAccountActivity.class, waitForStarted(MyAccountActivity.class));
        // tv_num reads "0" until a page is shown, as the empty-list case below also shows, so any
        // other value means the first page is in.
        waitUntil("the first page", () -> !"0".equals(text(account, R.id.tv_num)));
        return account;
    }

    /** Lays the list out and returns the row view at the list position (1 is the first record). */
    private static View row(MyAccountActivity account, int position) {
        // The records live in the inner ListView, not in the pull-to-refresh wrapper.
        ListView list = ((PullToRefreshListView) account.findViewById(R.id.lv_my_account)).getRefreshableView();
        // No pass has drawn the list, so without this measure and layout it has no child views;
        // 4000px is tall enough for the rows these tests read.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // getChildAt counts visible children only, so the first visible position is subtracted to
        // map a list position to its child.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String rowText(MyAccountActivity account, int position, int id) {
        return ((TextView) row(account, position).findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheCompanyAndOpensEachEntry() {
        loggedIn();
        MainActivity main = home();
        assertEquals("共22个任务，2个任务进行中", text(main, R.id.tv_working_num));
        assertEquals("12860.50", text(main, R.id.tv_balance));

        main.findViewById(R.id.iv_news_tips).performClick();
        waitForStarted(MessageCenterActivity.class);
        main.findViewById(R.id.head_layout).performClick();
        Company company = (Company) waitForStarted(CompanyDetailActivity.class).getSerializableExtra("company");
        assertEquals(COMPANY, company.getCname());
        main.findViewById(R.id.all_task_layout).performClick();
        // waitForStarted drains the queued intents until one for the wanted class appears, so each
        // check must follow its own click.
        assertEquals("MainActivity", waitForStarted(AllTaskActivity.class).getStringExtra("Tag"));
        main.findViewById(R.id.rl_all_history_layout).performClick();
        waitForStarted(HistoryTaskActivity.class);
        main.findViewById(R.id.my_account_layout).performClick();
        // The balance is passed on as text in the money extra.
        assertEquals("12860.50", waitForStarted(MyAccountActivity.class).getStringExtra("money"));
        main.findViewById(R.id.setting_layout).performClick();
        waitForStarted(SettingActivity.class);
        main.findViewById(R.id.iv_release).performClick();
        assertEquals("MainActivity", waitForStarted(CaptureActivity.class).getStringExtra("name"));
    }

    @Test
    public void beforeTheCompanyArrivesTheAccountOpensAndTheCompanyWaits() {
        loggedIn();
        // With every request failing, the company reply never comes, so the home screen holds no
        // company.
        serverFails();
        MainActivity main = open(MainActivity.class);
        waitUntil("the failure", () -> "服务器请求失败!".equals(ShadowToast.getTextOfLatestToast()));
        serverBack();
        main.findViewById(R.id.my_account_layout).performClick();
        // With no balance loaded, the money extra falls back to "0".
        assertEquals("0", waitForStarted(MyAccountActivity.class).getStringExtra("money"));
        main.findViewById(R.id.head_layout).performClick();
        // The head click starts nothing while no company has loaded.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void companyDetailShowsTheCompanyFromHome() {
        loggedIn();
        home().findViewById(R.id.head_layout).performClick();
        CompanyDetailActivity detail = open(CompanyDetailActivity.class, waitForStarted(CompanyDetailActivity.class));
        assertEquals(COMPANY, text(detail, R.id.tv_company_name));
        assertEquals("促销活动策划、传单派发、市场调查", text(detail, R.id.tv_company_business));
        assertEquals("上海市徐汇区漕溪北路88号", text(detail, R.id.tv_company_address));
        assertEquals("021-60000000", text(detail, R.id.tv_company_contact));

        detail.findViewById(R.id.btn_header_back).performClick();
        // isFinishing turns true once finish() has run.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void myAccountListsRecordsRefreshesPagesAndLinks() {
        loggedIn();
        final MyAccountActivity account = account();
        assertEquals("12860.50", text(account, R.id.tv_money));
        assertEquals("10", text(account, R.id.tv_num));
        assertEquals("手机卖场导购", rowText(account, 1, R.id.tv_title));
        assertEquals("-480.00", rowText(account, 1, R.id.tv_money));
        // The two timestamps are 32400 seconds (9 hours) apart; both are formatted in the JVM's
        // default zone, the same one SimpleDateFormat uses in the app, so the check holds in any
        // zone.
        Date start = new Date(1717146000 * 1000L);
        Date end = new Date(1717178400 * 1000L);
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(start) + " -"
                + new SimpleDateFormat("HH:mm").format(end), rowText(account, 1, R.id.tv_time));
        // The third record has no cover: the placeholder and its first keyword show.
        assertEquals("写字楼扫楼推广", rowText(account, 3, R.id.tv_title));
        assertEquals("调查", rowText(account, 3, R.id.tv_keyword));
        ImageView cover = (ImageView) row(account, 3).findViewById(R.id.item_img);
        // getCreatedFromResId names the resource the drawable was built from, proving the
        // placeholder was set.
        assertEquals(R.drawable.task_item_img, shadowOf(cover.getDrawable()).getCreatedFromResId());

        // Pull to refresh reloads the first page in place.
        State.Finance added = new State.Finance();
        added.title = "新的交易";
        added.cover = "";
        added.keyword = "礼仪";
        added.money = "+1.00";
        synchronized (state) {
            state.finance.add(0, added);
        }
        // Calling onRefresh directly stands for a pull; the new record should become row 1 while
        // the count stays one page of 10.
        account.onRefresh((PullToRefreshListView) account.findViewById(R.id.lv_my_account));
        waitUntil("the refreshed page", () -> "新的交易".equals(rowText(account, 1, R.id.tv_title)));
        assertEquals("10", text(account, R.id.tv_num));

        // A refresh that fails ends the pull.
        PullToRefreshListView pull = (PullToRefreshListView) account.findViewById(R.id.lv_my_account);
        serverFails();
        pull.setRefreshing(false); // a released pull: the list refreshes, then calls its listener
        account.onRefresh(pull);
        waitUntil("the failure", () -> "服务器请求失败，请稍候重试!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed request must still end the refresh, or the list would stay in its refreshing
        // state.
        assertFalse(pull.isRefreshing());
        serverBack();

        // Reaching the end appends the next page, once, then says it was the last.
        account.onLastItemVisible();
        // Waiting for any change from 10 and then asserting 14 shows the next page was appended to
        // the first, not swapped in for it.
        waitUntil("the second page", () -> !"10".equals(text(account, R.id.tv_num)));
        assertEquals("14", text(account, R.id.tv_num));
        assertEquals("商场路演", rowText(account, 12, R.id.tv_title));
        assertEquals("家电促销", rowText(account, 14, R.id.tv_title));
        // Scrolled through on a short screen, recycled rows show a keyword only without a cover.
        ListView list = ((PullToRefreshListView) account.findViewById(R.id.lv_my_account)).getRefreshableView();
        // A 300px list shows only a few rows and reuses row views as it scrolls; each visible
        // record's keyword must be non-empty exactly when its cover is empty, so a reused row that
        // kept an old keyword fails here.
        for (int first = 1; first <= 14; first++) {
            list.setSelection(first);
            list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 300);
            for (int i = 0; i < list.getChildCount(); i++) {
                Object record = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                // The instanceof check skips list items that are not records.
                if (record instanceof MAccount) {
                    String keyword = ((TextView) list.getChildAt(i).findViewById(R.id.tv_keyword)).getText().toString();
                    assertEquals(((MAccount) record).getTitle(), ((MAccount) record).getCover().isEmpty(), !keyword.isEmpty());
                }
            }
        }
        account.onLastItemVisible();
        // The count staying at 14 shows the last page was not loaded again.
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        assertEquals("14", text(account, R.id.tv_num));

        account.findViewById(R.id.tv_withdraw_cash).performClick();
        // The withdraw click shows its notice in a PopupWindow, which the shadow application
        // records.
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(notice.isShowing());
        assertEquals("提现请登录网站进行操作",
                ((TextView) notice.getContentView().findViewById(R.id.tv_notice)).getText().toString());
        notice.getContentView().findViewById(R.id.btn_know).performClick();
        assertFalse(notice.isShowing());

        account.findViewById(R.id.tv_faq).performClick();
        Intent faq = waitForStarted(WebViewActivity.class);
        WebViewActivity web = open(WebViewActivity.class, faq);
        assertEquals("常见问题", text(web, R.id.btn_header_title));
        // The WebView's shadow remembers the last URL handed to it.
        assertEquals("http://wap.service.example/faq/b_finance",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void financeEndsAtASinglePageAndReportsEmptyOrExpired() {
        loggedIn();
        synchronized (state) {
            // Leaving exactly ten records makes the first page also the last one.
            state.finance.subList(10, state.finance.size()).clear();
        }
        MyAccountActivity account = account();
        account.onLastItemVisible();
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());

        // One intent serves both later screens, opened directly rather than from home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class).putExtra("money", "0.00");
        synchronized (state) {
            state.finance.clear();
        }
        MyAccountActivity empty = open(MyAccountActivity.class, intent);
        waitUntil("the refusal", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(empty, R.id.tv_num));

        // Changing the server's token makes the token the test logged in with stale, so the
        // request is refused and the screen sends the user to login and finishes.
        state.user("13800000000").token = "a-newer-token";
        MyAccountActivity expired = open(MyAccountActivity.class, intent);
        waitForStarted(LoginActivity.class);
        assertTrue(expired.isFinishing());
    }
}
