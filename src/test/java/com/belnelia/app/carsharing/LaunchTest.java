/*
 * Tests of the launcher, started from the package's launch intent. launch() idles past the splash.
 * On a first launch the guide is shown; on later launches the saved login file is tried, leading
 * to Tabholder or back to DengluActivity with a failure toast. What earlier launches and logins
 * store persists between launches within a test, and each test depends on that order.
 */
package com.belnelia.app.carsharing;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belnelia.app.carsharing.HPactivity.DengluActivity;
import com.belnelia.app.carsharing.HPactivity.Tabholder;
import com.belnelia.app.carsharing.custom.UserInfo;
import com.belnelia.app.carsharing.util.InfoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first launch's guide, and the later launches' login with the saved login. */
public class LaunchTest extends AppTest {

    /** Starts the app from the manifest's launcher and lets its 3 s splash pass. */
    private Activity launch() {
        // startActivity only records the intent under Robolectric, and next builds the activity
        // from it.
        app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity launcher = next();
        // 3100 ms is just past the 3 s splash.
        idle(3100);
        return launcher;
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageOpensLogin() {
        Activity launcher = launch();
        assertEquals(View.GONE, launcher.findViewById(R.id.imageView_qidong_huanying).getVisibility());
        ViewPager guide = launcher.findViewById(R.id.viewPager);
        assertEquals(3, guide.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) launcher.findViewById(R.id.ll_ViewGroup)).getChildCount());
        guide.setCurrentItem(1);
        // The middle page starts nothing. Only the last of the 3 pages opens login and finishes
        // the launcher.
        assertNull(shadowOf(app).peekNextStartedActivity());
        guide.setCurrentItem(2);
        next(DengluActivity.class);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void laterLaunchLogsInWithTheSavedLogin() throws Exception {
        register("13911112222", "小李");
        launch();
        login("13911112222", "secret1");
        // The file holds key*value pairs, each ending in '#'. For example,
        // "loginpassword*secret1#" stores the password as typed.
        assertTrue(new InfoUtils().getInfoFromFile("logininfo").matches(
                "loginstate\\*login#logincookie\\*sessionid=[^#]+#loginpassword\\*secret1#loginusername\\*13911112222#"));
        // Cleared so that the nickname seen after the relaunch can only come from the automatic
        // login.
        UserInfo.nickname = null;
        launch();
        await(Tabholder.class);
        assertEquals("小李", UserInfo.nickname);
        // the password is changed on another phone: the saved login is refused
        String cookie = call("GET", "users/verification/?phone=13911112222", null).getString("cookie");
        call("POST", "users/password/", cookie, "phone", "13911112222", "password", "secret2",
                "verification", code("13911112222"));
        launch();
        await(DengluActivity.class);
        assertEquals("自动登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterLaunchWithoutASavedLoginOpensLogin() {
        launch();
        // The first launch only shows the guide and saves no login, so the second launch has
        // nothing to log in with.
        launch();
        next(DengluActivity.class);
        assertEquals("自动登录失败", ShadowToast.getTextOfLatestToast());
    }
}
