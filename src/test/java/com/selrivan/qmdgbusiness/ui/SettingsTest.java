/*
 * Tests for the settings screen reached from home. They cover the share popup and the chooser it
 * starts with the server's share texts, the about screen's version, the terms web page and the
 * logout screen. They also cover feedback, which refuses blank text, stores a submission, and
 * returns to login when the token is stale. settings() drives home to settings and waits for the
 * company name and the share reply, so that later clicks do not race the network answers.
 */
package com.selrivan.qmdgbusiness.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.selrivan.qmdgbusiness.AppHarness;
import com.selrivan.qmdgbusiness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness {

    /** The settings screen, opened from home, once sms/share has answered. */
    private static SettingActivity settings() {
        final MainActivity main = open(MainActivity.class);
        // The company name view shows "企业名称" until the company reply replaces it.
        waitUntil("the company", () -> !"企业名称".equals(text(main, R.id.tv_commpany_name)));
        main.findViewById(R.id.setting_layout).performClick();
        SettingActivity setting = open(SettingActivity.class, waitForStarted(SettingActivity.class));
        // The settings screen shows a dialog while it fetches the share texts, and returns only
        // after that dialog has been hidden.
        waitUntil("the share texts", () -> !ShadowDialog.getLatestDialog().isShowing());
        return setting;
    }

    @Test
    public void settingsShareAboutTermsAndLogout() {
        // These fields are written under state's monitor, the same lock taken when state is read
        // at 207.
        synchronized (state) {
            state.app_share.title = "商家版分享";
            state.app_share.content = "一起用商家版";
            state.app_share.url = "http://127.0.0.1/share";
        }
        loggedIn();
        SettingActivity setting = settings();

        setting.findViewById(R.id.ll_my_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_share).performClick();
        // Tapping share dismisses the popup before the chooser starts.
        assertFalse(popup.isShowing());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("商家版分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The body must hold both the share content and the URL; the message prints the whole text
        // if it does not.
        assertTrue(text, text.contains("一起用商家版") && text.contains("http://127.0.0.1/share"));

        setting.findViewById(R.id.ll_my_share).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Cancel also closes the popup, and nothing needs to be started.
        popup.getContentView().findViewById(R.id.tv_share_cancel).performClick();
        assertFalse(popup.isShowing());

        setting.findViewById(R.id.ll_about_us).performClick();
        AboutUsActivity about = open(AboutUsActivity.class, waitForStarted(AboutUsActivity.class));
        assertEquals("版本：1.0", text(about, R.id.tv_about_version));

        setting.findViewById(R.id.conditions_layout).performClick();
        WebViewActivity terms = open(WebViewActivity.class, waitForStarted(WebViewActivity.class));
        assertEquals("用户使用条款", text(terms, R.id.btn_header_title));
        // The terms screen loads this fixed URL into its WebView.
        assertEquals("http://wap.service.example/faq/b_notice",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

        // Exit only opens the logout confirmation screen; the logout itself is tested elsewhere.
        setting.findViewById(R.id.bt_exit).performClick();
        waitForStarted(LoginOutActivity.class);
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsAText() {
        loggedIn();
        settings().findViewById(R.id.ll_feedback).performClick();
        final SuggestionFeedbackActivity feedback = open(SuggestionFeedbackActivity.class,
                waitForStarted(SuggestionFeedbackActivity.class));
        EditText content = (EditText) feedback.findViewById(R.id.et_feedback_content);

        // Whitespace alone counts as empty: the toast appears and the screen stays open.
        content.setText("   ");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        content.setText("希望增加导出功能");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        // Submission is asynchronous, so the test waits for the screen to finish before it reads
        // the toast.
        waitUntil("the screen closes", feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        synchronized (state) {
            // Exactly one suggestion is stored, and it carries the logged-in phone number as
            // uname.
            assertEquals(1, state.suggestions.size());
            assertEquals("希望增加导出功能", state.suggestions.get(0).content);
            assertEquals("13800000000", state.suggestions.get(0).uname);
        }
    }

    @Test
    public void feedbackWithAnExpiredLoginReturnsToLogin() {
        loggedIn();
        // Changing the server-side token makes the app's stored token stale, so the server refuses
        // the submission.
        state.user("13800000000").token = "a-newer-token";
        SuggestionFeedbackActivity feedback = open(SuggestionFeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("建议");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        waitForStarted(LoginActivity.class);
        assertTrue(feedback.isFinishing());
        // A refused submission leaves nothing stored.
        assertTrue(state.suggestions.isEmpty());
    }
}
