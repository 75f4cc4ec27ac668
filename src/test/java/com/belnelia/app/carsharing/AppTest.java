package com.belnelia.app.carsharing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.belnelia.app.carsharing.HPactivity.DengluActivity;
import com.belnelia.app.carsharing.HPactivity.Tabholder;
import com.belnelia.app.carsharing.Mydomain.HeadPortrait;
import com.belnelia.app.carsharing.custom.UserInfo;
import com.belnelia.app.carsharing.net.getCaptcha;
import com.belnelia.app.carsharing.util.ActivityController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh backend stand-in on 127.0.0.1, and drives it
 * as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected Application app;

    @Before
    public void startBackend() throws IOException {
        server = new StubServer(0, false);
        CommonPara.URL = server.url();
        app = RuntimeEnvironment.getApplication();
        // a new process: nothing is left of an earlier login
        UserInfo.is_student = UserInfo.is_teacher = UserInfo.is_personal = "0";
        UserInfo.nickname = UserInfo.gender = UserInfo.avatar = UserInfo.static_status = null;
        ActivityController.activities.clear();
        HeadPortrait.IMAGE_FLAG = 0;
        getCaptcha.cookie = null;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    // ------------------------------------------------------------ the screen

    protected static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle(100);
        return activity;
    }

    /** The screen that the app started last, created as Android would. */
    protected Activity next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return start(intent);
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle(100);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The screen of that tab of the main tabs, picked as a user picks it. Robolectric's TabHost
     * keeps the tabs' intents but starts no activity in them, so the tab's screen is started here.
     */
    protected static Activity tab(Tabholder tabs, int index) {
        TabHost host = tabs.findViewById(R.id.tabhost_tabholder);
        host.setCurrentTab(index);
        return start(shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent());
    }

    protected <T extends Activity> T next(Class<T> screen) {
        Activity activity = next();
        assertEquals(screen, activity.getClass());
        return screen.cast(activity);
    }

    /** Waits for the next screen that the app starts, as answers from the network arrive. */
    protected <T extends Activity> T await(Class<T> screen) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(screen);
    }

    /** Lets the main thread run for that many milliseconds of the app's clock. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds: answers come on the network's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle(50);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the app did not get there in time");
    }

    /** Runs the main thread until every request that the app has sent is answered. */
    protected void waitForAnswers() {
        Set<?> inFlight = ReflectionHelpers.getField(((MainApplication) app).getRequestQueue(), "mCurrentRequests");
        waitFor(() -> {
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        });
    }

    protected static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle(100);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog in front, once it shows one other than a progress spinner. */
    protected static String dialogMessage() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                    && shadowOf((AlertDialog) dialog).getMessage() != null;
        });
        return shadowOf(dialog()).getMessage().toString();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        idle(100);
    }

    protected static void pressOk() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A pull down of the list by that many pixels, from its top. */
    protected static void pull(View list, int pixels) {
        long t = 0;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + pixels, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + pixels, 0));
        idle(100);
    }

    /**
     * A pull on a SwipeRefreshLayout: the support library's gesture ends in a call of the
     * listener that the app set, which this makes.
     */
    protected static void swipeRefresh(View layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        idle(3000);
    }

    /** The network threads of every request queue started so far in this process. */
    protected static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    // ------------------------------------------------------------ the backend

    /** Logs in through the login screen, as a user does, and returns the main tabs. */
    protected Tabholder login(String phone, String password) {
        DengluActivity denglu = open(DengluActivity.class);
        type(denglu, R.id.edittext_denglu_num, phone);
        type(denglu, R.id.edittext_denglu_passw, password);
        click(denglu, R.id.btn_denglu_denglu);
        return await(Tabholder.class);
    }

    /** The verification code that the stand-in's SMS gateway sent to that phone last. */
    protected String code(String phone) {
        waitFor(() -> server.log().contains("phone " + phone + " code "));
        Matcher matcher = Pattern.compile("phone " + phone + " code (\\d+)").matcher(server.log());
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }

    /**
     * Registers a user straight with the stand-in: a student unless the fields say otherwise
     * ("is_teacher", "1", "weekdays", ... for a driver).
     */
    protected void register(String phone, String nickname, String... kindAndRoute) throws Exception {
        String cookie = call("GET", "users/verification/?phone=" + phone, null).getString("cookie");
        List<String> params = new ArrayList<String>(Arrays.asList("phone", phone, "password", "secret1",
                "verification", code(phone), "nickname", nickname, "gender", "0"));
        params.addAll(kindAndRoute.length == 0 ? Arrays.asList("is_student", "1") : Arrays.asList(kindAndRoute));
        assertEquals("OK", call("POST", "users/register/", cookie, params.toArray(new String[0])).getString("message"));
    }

    /** The session cookie of a login straight with the stand-in. */
    protected String session(String phone) throws Exception {
        return call("POST", "users/login/", null, "username", phone, "password", "secret1").getString("cookie");
    }

    /**
     * A call to the stand-in, as the app makes them: form fields, the cookie sent back. The answer
     * also holds the cookie that it set, under "cookie".
     */
    protected JSONObject call(String method, String path, String cookie, String... params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod(method);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (method.equals("POST")) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(data);
        }
        JSONObject answer = new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
        String setCookie = connection.getHeaderField("Set-Cookie");
        answer.put("cookie", setCookie == null ? cookie : setCookie);
        return answer;
    }
}
