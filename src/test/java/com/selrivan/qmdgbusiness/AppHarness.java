package com.selrivan.qmdgbusiness;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.bean.User;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;
import stubserver.State;

/**
 * Starts the API stand-in on a free port for each test, points the app at it and gives the
 * tests a few ways to wait for the app and to read its screens.
 */
public abstract class AppHarness {
    public static final String TOKEN = "token-13800000000";

    protected ApiServer server;
    protected State state;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        state = server.state();
        System.setProperty("api.server", server.url());
        // UserHolder keeps itself in a static field that outlives each test's application.
        Field instance = UserHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.server");
    }

    /** Until serverBack(), every request fails: the stand-in answers an unknown path with 404. */
    protected void serverFails() {
        System.setProperty("api.server", server.url() + "/down");
    }

    protected void serverBack() {
        System.setProperty("api.server", server.url());
    }

    /** Runs the main looper for a second and a half, time for the stand-in to answer. */
    protected static void settleAWhile() {
        final long end = System.currentTimeMillis() + 1500;
        waitUntil("the answers", () -> System.currentTimeMillis() > end);
    }

    /** The seed merchant, logged in as a finished login leaves it, past the guide. */
    protected static void loggedIn() {
        User user = new Gson().fromJson("{\"uname\":\"13800000000\",\"token\":\"" + TOKEN
                + "\",\"upass\":\"e2805928e7d84a360504330de4af2f6a\"}", User.class);
        UserHolder.getInstance().setLoginState(true);
        UserHolder.getInstance().setLoginUser(user);
        UserHolder.getInstance().setIsHaveOpen("1.0");
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to start an activity of the given class and returns its intent. */
    protected static Intent waitForStarted(final Class<? extends Activity> cls) {
        final Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " started", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                while (next != null && found[0] == null) {
                    if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    } else {
                        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Opens the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every visible text on the screen, for asserting that something is shown. */
    protected static String screenText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
