/*
 * Tests for starting and signing in. The splash shows the guide on the first open and goes to
 * login afterwards, and it starts UpdateService, which downloads only a version newer than 1.0.
 * Login checks its input locally before any request, then handles a wrong password or a banned
 * account from the server. A stored login signs in again or falls back to login, a stale token on
 * any screen returns to login, and logout clears the login and closes every screen. UserHolder's
 * singleton carries the opened flag and the logged-in user between these steps. NoExit turns
 * logout's System.exit into an exception.
 */
package com.selrivan.qmdgbusiness.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.selrivan.qmdgbusiness.AppHarness;
import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.UserHolder;
import com.selrivan.qmdgbusiness.service.UpdateService;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppHarness {

    @Test
    public void firstOpenShowsTheGuideOnceThenLogin() {
        open(SplashActivity.class);
        // On a first open, the splash starts the guide.
        GuideActivity guide = open(GuideActivity.class, waitForStarted(GuideActivity.class));
        Button next = (Button) guide.findViewById(R.id.btn_guide_next);
        // The test clicks next until the guide finishes, however many pages it has.
        while (!guide.isFinishing()) {
            next.performClick();
        }
        waitForStarted(LoginActivity.class);

        open(SplashActivity.class);
        waitForStarted(LoginActivity.class);
        // On the second open the splash goes straight to login and starts nothing more, so the
        // guide shows only once.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void splashStartsTheUpdateServiceWhichDownloadsOnlyANewerVersion() {
        // Recording "1.0" as opened skips the guide path that the first test takes.
        UserHolder.getInstance().setIsHaveOpen("1.0");
        open(SplashActivity.class);
        // The splash's service start is only recorded, so the test builds the service itself from
        // the same intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        waitForStarted(LoginActivity.class);

        final DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // With the stub's default version the service stops itself and enqueues no download.
        final UpdateService same = Robolectric.buildService(UpdateService.class, service).create()
                .startCommand(0, 1).get();
        waitUntil("the service stops", () -> shadowOf(same).isStoppedBySelf());
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // Once the server reports 2.0, a second instance, with startId 2, enqueues exactly one
        // request for this URL.
        state.version.version = "2.0";
        state.version.url = "http://127.0.0.1/app-2.0.apk";
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 2);
        waitUntil("a download", () -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals("http://127.0.0.1/app-2.0.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void loginRefusesBadInputAndWrongOrBannedAccounts() {
        UserHolder.getInstance().setIsHaveOpen("1.0");
        LoginActivity login = open(LoginActivity.class);
        EditText user = (EditText) login.findViewById(R.id.cet_user_number);
        EditText password = (EditText) login.findViewById(R.id.cet_user_password);
        Button button = (Button) login.findViewById(R.id.btn_login);

        // Empty phone, empty password and the malformed "ab!" are each refused with their own
        // toast.
        button.performClick();
        assertEquals(login.getString(R.string.message_cellphone_empty), ShadowToast.getTextOfLatestToast());
        user.setText("13800000000");
        button.performClick();
        assertEquals(login.getString(R.string.message_password_empty), ShadowToast.getTextOfLatestToast());
        password.setText("ab!");
        button.performClick();
        assertEquals(login.getString(R.string.message_password_wrong), ShadowToast.getTextOfLatestToast());
        // No dialog means no request was sent for any of the three.
        assertNull("no request is sent", ShadowDialog.getLatestDialog());

        // A well-formed but wrong password reaches the server and comes back refused.
        password.setText("wrong123");
        button.performClick();
        waitUntil("the refusal", () -> "帐号或密码错误，请重新登录!".equals(ShadowToast.getTextOfLatestToast()));
        // This number is a banned account, and the ban leaves nobody logged in.
        user.setText("13900000000");
        password.setText("abc123");
        button.performClick();
        waitUntil("the ban", () -> "您的帐号已被封禁!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserHolder.getInstance().isLogined());

        // The valid account with the same password logs in, closes the login screen and stores the
        // server's TOKEN.
        user.setText("13800000000");
        button.performClick();
        waitForStarted(MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(UserHolder.getInstance().isLogined());
        assertEquals(TOKEN, UserHolder.getInstance().getLoginUser().getToken());
    }

    @Test
    public void storedLoginSignsInAgainOrFallsBackToLogin() {
        loggedIn();
        open(SplashActivity.class);
        waitForStarted(MainActivity.class);

        // Once the stored user is banned, the splash's re-sign-in fails, and it clears the holder
        // and opens login.
        state.user("13800000000").banned = true;
        open(SplashActivity.class);
        waitForStarted(LoginActivity.class);
        assertFalse(UserHolder.getInstance().isLogined());
        assertNull(UserHolder.getInstance().getLoginUser());
    }

    @Test
    public void expiredLoginOnAnyScreenReturnsToLogin() {
        loggedIn();
        // A stale token makes the home screen's first request a refusal, which finishes it and
        // logs out.
        state.user("13800000000").token = "a-newer-token";
        Activity main = open(MainActivity.class);
        waitForStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(UserHolder.getInstance().isLogined());
    }

    @Test
    public void logoutClearsTheLoginAndClosesEveryScreen() {
        loggedIn();
        LoginOutActivity cancelled = open(LoginOutActivity.class);
        // Cancel closes the confirmation screen and keeps the login.
        cancelled.findViewById(R.id.btn_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertTrue(UserHolder.getInstance().isLogined());

        Activity setting = open(SettingActivity.class);
        LoginOutActivity logout = open(LoginOutActivity.class);
        // NoExit makes UserHolder.exitApp's System.exit throw instead of ending the JVM; the
        // previous manager is restored in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            logout.findViewById(R.id.btn_loginout).performClick();
        } catch (SecurityException exit) {
            assertEquals("exit", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertFalse(UserHolder.getInstance().isLogined());
        assertNull(UserHolder.getInstance().getLoginUser());
        // The settings screen opened before the logout is finished too, so the close reaches more
        // than the logout screen itself.
        assertTrue(setting.isFinishing());
        assertTrue(logout.isFinishing());
    }

    /** Keeps UserHolder.exitApp's System.exit from ending the test's JVM. */
    private static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        /**
         * Throwing here stops System.exit, and the "exit" message is checked at 372.
         */
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit");
        }
    }
}
