/*
 * Runs the app end to end as a single JUnit test that `main` can also launch from the command
 * line. `run` sets `CommonPara.URL` before any activity exists, so every request the screens make
 * reaches the local server. It then starts the launcher screen, walks the guide pager, and drains
 * Robolectric's queue of started intents until no screen is left to open. `start` and `print` are
 * shared by each step: every screen is built, idled, and then dumped depth-first.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnelia.app.carsharing.CommonPara;
import com.belnelia.app.carsharing.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: in Robolectric it creates the app, starts the backend stand-in with its
 * seed data on 127.0.0.1 (-Dbackend.port, 0 for any free port) and points CommonPara.URL at it,
 * starts the launcher activity, lets it run, pages through the first start's guide as a user
 * swipes, and prints each screen it reaches with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Prints the trace of every failure and exits with 0 only when the test passed, so scripts can
     * use the exit code.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // `Integer.getInteger` reads the `backend.port` system property and falls back to 0 when
        // it is unset or not a number.
        StubServer server = new StubServer(Integer.getInteger("backend.port", 0), true);
        CommonPara.URL = server.url();
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ViewPager guide = screen.findViewById(R.id.viewPager);
        // The adapter is checked on every pass, so a pager with no adapter prints nothing. A count
        // of 3 prints "guide page 1 of 3" up to "guide page 3 of 3".
        for (int page = 0; guide.getAdapter() != null && page < guide.getAdapter().getCount(); page++) {
            guide.setCurrentItem(page);
            System.out.println("guide page " + (page + 1) + " of " + guide.getAdapter().getCount());
        }
        Intent next;
        // Each started screen may start another, which joins the queue. The loop ends only when a
        // screen starts nothing new.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        // The server is stopped only when nothing above threw.
        server.stop();
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must name its component; `asSubclass` throws when the named class is not an
        // Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Advances the main looper's clock by four seconds, running posted and delayed work such
        // as timed screen changes before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("== " + screen.getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * An INVISIBLE or GONE view is skipped together with its whole subtree. Only non-empty texts
     * are printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
