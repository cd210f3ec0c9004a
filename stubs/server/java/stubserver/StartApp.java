// Starts the program for the README: the API stand-in and the app under Robolectric, its host
// here. Not a test of the app; it is run only when named (-Dtest=StartApp).
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivan.qmdgbusiness.R;
import com.selrivan.qmdgbusiness.ui.GuideActivity;
import com.selrivan.qmdgbusiness.ui.LoginActivity;
import com.selrivan.qmdgbusiness.ui.MainActivity;
import com.selrivan.qmdgbusiness.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens SplashActivity and follows the screens the app opens, as a first-time user would: the
 * guide is read to its end, the login screen gets the seed account, and the home screen is where
 * it stops. Each screen reached is printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty("api.server", server.url());
        System.out.println("API stand-in at " + server.url());
        try {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            print(screen);
            while (!(screen instanceof MainActivity)) {
                Intent next = waitForNextScreen();
                if (next == null) {
                    System.out.println("(no further screen opened)");
                    break;
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
                settle(500);
                print(screen);
                if (screen instanceof GuideActivity) {
                    Button button = (Button) screen.findViewById(R.id.btn_guide_next);
                    while (!screen.isFinishing()) {
                        button.performClick();
                    }
                } else if (screen instanceof LoginActivity) {
                    ((EditText) screen.findViewById(R.id.cet_user_number)).setText("13800000000");
                    ((EditText) screen.findViewById(R.id.cet_user_password)).setText("abc123");
                    System.out.println("Signing in as 13800000000");
                    screen.findViewById(R.id.btn_login).performClick();
                }
            }
        } finally {
            server.stop();
        }
    }

    private static Intent waitForNextScreen() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== Screen: " + screen.getClass().getSimpleName() + " ==");
        System.out.print(texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
