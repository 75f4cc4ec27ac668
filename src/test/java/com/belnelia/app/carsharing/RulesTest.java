/*
 * Tests run under Robolectric, so real activities and alert dialogs exist for the helpers that
 * need them. They pin the rules the screens depend on: the StringUtil form checks and the alert
 * messages they raise, the WeekUtils weekday conversions, the InfoUtils cache-file format,
 * NetUtil's queueing, and the exact body that StandardMultipartUploadRequest builds. Message
 * checks read the alert Robolectric recorded most recently, so ShadowAlertDialog.reset is called
 * between checks that each expect a fresh dialog.
 */
package com.belnelia.app.carsharing;

import android.app.Activity;
import android.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.belnelia.app.carsharing.custom.StandardMultipartUploadRequest;
import com.belnelia.app.carsharing.util.ActivityController;
import com.belnelia.app.carsharing.util.InfoUtils;
import com.belnelia.app.carsharing.util.LoginInfoUtils;
import com.belnelia.app.carsharing.util.NetUtil;
import com.belnelia.app.carsharing.util.StringUtil;
import com.belnelia.app.carsharing.util.WeekUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the screens rest on: form checks, weekday conversions, the cache file, the upload body. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Gives the message of the latest recorded AlertDialog, or null if none has been shown since
     * the last reset, so a test can tell which rule a validator reported.
     */
    private static String lastMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void phoneNumbersPasswordsAndSeatCountsFollowTheFormRules() {
        // Accepted forms are 11-digit numbers starting 13, 15, 18 or 14, and landlines made of a
        // 3-digit area code plus 8 digits or a 4-digit code plus 7 digits. A 4-digit code with 8
        // digits, prefix 12, 10 or 12 digits, a letter, and null are all rejected.
        assertTrue(StringUtil.isPhonenum("13912345678"));
        assertTrue(StringUtil.isPhonenum("15012345678"));
        assertTrue(StringUtil.isPhonenum("18912345678"));
        assertTrue(StringUtil.isPhonenum("14712345678"));
        assertTrue(StringUtil.isPhonenum("010-12345678"));
        assertTrue(StringUtil.isPhonenum("0571-1234567"));
        assertFalse(StringUtil.isPhonenum("0571-12345678"));
        assertFalse(StringUtil.isPhonenum("12912345678"));
        assertFalse(StringUtil.isPhonenum("1391234567"));
        assertFalse(StringUtil.isPhonenum("139123456789"));
        assertFalse(StringUtil.isPhonenum("1391234567a"));
        assertFalse(StringUtil.isPhonenum(null));
        // A password must be non-empty and made only of letters and digits, so a space or an
        // underscore fails it.
        assertTrue(StringUtil.isPassw("abc123"));
        assertFalse(StringUtil.isPassw("abc 123"));
        assertFalse(StringUtil.isPassw("abc_123"));
        assertFalse(StringUtil.isPassw(""));
        // Seat counts are accepted from 1 to 6 inclusive; text that is not a number throws
        // NumberFormatException instead of returning false.
        assertTrue(StringUtil.isperson("1"));
        assertTrue(StringUtil.isperson("6"));
        assertFalse(StringUtil.isperson("0"));
        assertFalse(StringUtil.isperson("7"));
        assertThrows(NumberFormatException.class, () -> StringUtil.isperson("six"));
        // Items are joined with '&', and an empty array gives an empty string.
        assertEquals("a&b", StringUtil.connectString(new String[]{"a", "b"}));
        assertEquals("", StringUtil.connectString(new String[0]));
    }

    @Test
    public void basicAndRouteChecksShowTheFirstRuleBroken() {
        // A started activity is needed because the validators show their message in an AlertDialog
        // on it.
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        // This call breaks several rules at once (password "ab#1", phone "1", empty fields). The
        // message asserted is the password one, so the password is checked before the empty
        // fields.
        assertFalse(StringUtil.isBasicInfo("小李", "ab#1", "ab#1", "1", "", "", "", form));
        assertEquals("密码只能由数字、字母构成", lastMessage());
        // Only the sixth argument is empty here, which yields the missing-item message.
        assertFalse(StringUtil.isBasicInfo("小李", "secret1", "secret1", "13912345678", "学院", "", "123456", form));
        assertEquals("有基本信息项未填", lastMessage());
        // A null name also fails the check; no message is asserted for it.
        assertFalse(StringUtil.isBasicInfo(null, "secret1", "secret1", "13912345678", "学院", "学校", "123456", form));
        assertTrue(StringUtil.isBasicInfo("小李", "secret1", "secret1", "13912345678", "学院", "学校", "123456", form));
        assertTrue(StringUtil.isLineInfo("北门", "南门", "1,3", "07:30", form));
        // Clears the recorded dialog so that the next assertion cannot read the message left by an
        // earlier check.
        ShadowAlertDialog.reset();
        // An empty hour (":00"), the weekday placeholder text, and a null start each count as a
        // missing field, and all three share one message.
        assertFalse(StringUtil.isLineInfo("北门", "南门", "1,3", ":00", form));
        assertEquals("起点、终点、星期、出发时间必填", lastMessage());
        ShadowAlertDialog.reset();
        assertFalse(StringUtil.isLineInfo("北门", "南门", "选择星期", "07:30", form));
        assertEquals("起点、终点、星期、出发时间必填", lastMessage());
        ShadowAlertDialog.reset();
        assertFalse(StringUtil.isLineInfo(null, "南门", "1,3", "07:30", form));
        assertEquals("起点、终点、星期、出发时间必填", lastMessage());
    }

    @Test
    public void weekdaysConvertBetweenShownAndUploadedForms() {
        // Shown weekdays count from 1 and uploaded ones from 0, so each item shifts by one:
        // "1,3,5" becomes "0,2,4", and the reverse.
        assertEquals("0,2,4", WeekUtils.showToUploadWeek("1,3,5"));
        assertEquals("1,3,5", WeekUtils.uploadToShowWeek("0,2,4"));
        assertEquals("4", WeekUtils.showToUploadWeek("5"));
        assertEquals("", WeekUtils.showToUploadWeek(""));
        assertEquals("", WeekUtils.uploadToShowWeek(""));
        // Items are parsed as integers without trimming, so "1, 3" throws; a null input throws
        // NullPointerException.
        assertThrows(NumberFormatException.class, () -> WeekUtils.showToUploadWeek("1, 3"));
        assertThrows(NullPointerException.class, () -> WeekUtils.uploadToShowWeek(null));
    }

    @Test
    public void cacheFileKeepsKeysInOrderAndReadsThemBack() {
        // The same file name is later passed to getInfoFromFile and prepareCacheInfo.
        InfoUtils cache = new InfoUtils("logininfo");
        Map<String, String> entries = new LinkedHashMap<String, String>();
        entries.put("loginstate", "login");
        entries.put("logincookie", "sessionid=abc; Path=/");
        entries.put("note", "a*b");
        // Entries are stored in map iteration order as key*value#, so a LinkedHashMap fixes the
        // order the exact-string assertion depends on.
        cache.writeCacheInfo(entries);
        assertEquals("loginstate*login#logincookie*sessionid=abc; Path=/#note*a*b#", cache.getInfoFromFile("logininfo"));
        // prepareCacheInfo has to run before getCacheValue, because it loads the parsed file that
        // the lookups read.
        cache.prepareCacheInfo("logininfo");
        assertEquals("login", cache.getCacheValue("loginstate"));
        assertEquals("sessionid=abc; Path=/", cache.getCacheValue("logincookie"));
        // "a*b" was written verbatim, and the assertion pins that reading it back yields "ab".
        assertEquals("ab", cache.getCacheValue("note"));
        // A missing key yields an empty string rather than null. So does a fresh InfoUtils that
        // was never prepared.
        assertEquals("", cache.getCacheValue("loginusername"));
        assertEquals("", new InfoUtils().getCacheValue("loginstate"));
        // LoginInfoUtils reads the same file and reports logged in because loginstate was written
        // as "login".
        assertTrue(new LoginInfoUtils("logininfo").isLogin());
        // After clearCacheInfo the file reads as empty, the same result as a file that does not
        // exist.
        new InfoUtils().clearCacheInfo();
        assertEquals("", cache.getInfoFromFile("logininfo"));
        assertEquals("", cache.getInfoFromFile("nosuchfile"));
    }

    @Test
    public void netUtilSendsThroughAQueueOfTheScreenInFront() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // NetUtil sends through the queue of ActivityController.ACTIVITY, so that field is set to
        // this screen before init.
        ActivityController.ACTIVITY = screen;
        NetUtil.init(screen);
        StringRequest request = new StringRequest(Request.Method.GET, "http://127.0.0.1/", null, null);
        // The request is cancelled first so Volley discards it instead of contacting the address.
        // Volley's RequestQueue.add still assigns a sequence number, which shows the request
        // reached a queue.
        request.cancel();
        NetUtil.addRequest(request);
        assertTrue(request.getSequence() >= 0);
    }

    @Test
    public void uploadBodyHoldsTextPartsThenFilePartsBetweenItsBoundary() throws Exception {
        StandardMultipartUploadRequest request = new StandardMultipartUploadRequest(Request.Method.POST,
                "http://127.0.0.1/", null, null);
        // A null value is kept as an empty part, a part with an empty name is dropped, and a file
        // with a null name is dropped.
        request.addParams("name", "小李");
        request.addParams("empty", null);
        request.addParams("", "dropped");
        request.addFile("avatar", "head.png", new byte[]{1, 2, 3});
        request.addFile(null, "dropped.png", new byte[]{9});
        // The header's boundary is "-----dreamfly". In the body each delimiter puts "--" in front
        // of it, giving "-------dreamfly", and the closing delimiter also adds "--" at the end.
        assertEquals("multipart/form-data;boundary=-----dreamfly", request.getBodyContentType());
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Text parts come first, in the order they were added: each is a header, a blank line, the
        // value, then CRLF. The file part follows with its filename and octet-stream type, then
        // its raw bytes, then the closing delimiter.
        expected.write(("-------dreamfly\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n小李\r\n"
                + "-------dreamfly\r\nContent-Disposition: form-data; name=\"empty\"\r\n\r\n\r\n"
                + "-------dreamfly\r\nContent-Disposition: form-data; name=\"avatar\";filename=\"head.png\"\r\n"
                + "Content-Type: application/octet-stream; charset=utf-8\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        expected.write(new byte[]{1, 2, 3});
        expected.write("\r\n-------dreamfly--\r\n".getBytes(StandardCharsets.UTF_8));
        // The bodies are compared as bytes because the file part is binary and the names are
        // UTF-8.
        assertArrayEquals(expected.toByteArray(), request.getBody());
    }
}
