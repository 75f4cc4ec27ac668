/*
 * Tests of my domain, the fourth tab, and the screens its rows open, including trips, activities,
 * the points mall, settings and the WeChat entry. Each test seeds the backend through AppTest's
 * call, then logs in through the UI; myDomain, row and rowView form the path to a screen or list
 * row. Results on screen are checked against answers read back from the backend: loginAnswer
 * returns the user record, and the trip, activity and award endpoints return lists. The refresh
 * tests also compare networkThreads before and after, which shows a refresh starts no new request
 * queue.
 */
package com.belnelia.app.carsharing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.app.carsharing.HPactivity.DengluActivity;
import com.belnelia.app.carsharing.Mydomain.AboutMe;
import com.belnelia.app.carsharing.Mydomain.HeadPortrait;
import com.belnelia.app.carsharing.Mydomain.MyHuodong;
import com.belnelia.app.carsharing.Mydomain.MyInfo1;
import com.belnelia.app.carsharing.Mydomain.MyInfo2;
import com.belnelia.app.carsharing.Mydomain.MyJifen1;
import com.belnelia.app.carsharing.Mydomain.MyJifen2;
import com.belnelia.app.carsharing.Mydomain.Mychuxing1;
import com.belnelia.app.carsharing.Mydomain.Mychuxing2;
import com.belnelia.app.carsharing.Mydomain.Myset;
import com.belnelia.app.carsharing.custom.UserInfo;
import com.belnelia.app.carsharing.util.InfoUtils;
import com.belnelia.app.carsharing.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My domain and the screens it leads to, and the WeChat callback entry. */
public class MyDomainTest extends AppTest {

    /**
     * TEACHER is registered with a fixed route by registerTeacher. ME and OTHER are students.
     */
    private static final String ME = "13911110001", OTHER = "13911110002", TEACHER = "13911110003";

    /**
     * The extra fields follow the nickname as name/value pairs. Weekdays are stored as "0,2,4" and
     * shown one higher by MyInfo1, as "1,3,5".
     */
    private void registerTeacher() throws Exception {
        register(TEACHER, "王老师", "is_teacher", "1", "weekdays", "0,2,4", "price", "20", "out_time", "07:30",
                "startpoint", "东湖小区", "endpoint", "南门", "middle_points", "地铁站,图书城");
    }

    /**
     * Each call adds one instant trip for that phone, listed under "dynamic" in the answer of
     * trip/.
     */
    private void postTrip(String phone) throws Exception {
        call("POST", "trip/post/", session(phone), "date", "2027.01.10", "start_point", "北门", "end_point", "机场",
                "time", "18:30", "contact", phone, "middle_points", " ");
    }

    /** My domain, the fourth tab. */
    private Activity myDomain(String phone) {
        // Index 3 is the fourth tab.
        return tab(login(phone, "secret1"), 3);
    }

    /** The screen that a row of my domain opens. */
    private <T extends Activity> T row(Activity domain, int row, Class<T> screen) {
        click(domain, row);
        return next(screen);
    }

    private static View rowView(ListView list, int position) {
        // Waits until the position exists, then builds a new view for it, so the row is read even
        // if nothing is laid out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Takes a View rather than an Activity, so it serves list rows and dialog forms, which
     * AppTest's text cannot reach.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The "results" object of the login answer is the user record: nickname, avatar and
     * static_trip.
     */
    private JSONObject loginAnswer(String phone) throws Exception {
        return call("POST", "users/login/", null, "username", phone, "password", "secret1").getJSONObject("results");
    }

    @Test
    public void myDomainShowsMeMyCountsAndAvatarAndRefreshes() throws Exception {
        register(ME, "小李");
        postTrip(ME);
        Activity domain = myDomain(ME);
        assertEquals("小李", text(domain, R.id.textview_mydomain_name));
        assertEquals("学生", text(domain, R.id.textview_mydomain_id));
        // "(1)" is the count of the one trip posted before login. It arrives over the network.
        waitFor(() -> text(domain, R.id.textview_mydomain_chuxing).equals("(1)"));
        ImageView avatar = domain.findViewById(R.id.img_mydomain_user);
        // Both the type and the width are checked, so only the loaded 48-pixel bitmap ends the
        // wait, not merely any BitmapDrawable.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48);
        postTrip(ME);
        long threads = networkThreads();
        swipeRefresh(domain.findViewById(R.id.swipe_myDomain_refresh));
        waitFor(() -> text(domain, R.id.textview_mydomain_chuxing).equals("(2)"));
        assertEquals(threads, networkThreads());
    }

    @Test
    public void avatarIsChangedToAPickedPicture() throws Exception {
        register(ME, "小李");
        Activity domain = myDomain(ME);
        click(domain, R.id.img_mydomain_user);
        HeadPortrait head = next(HeadPortrait.class);
        // HeadPortrait asks for a picture with ACTION_PICK, and the test answers it with a PNG
        // copied from the test resources into the cache directory.
        Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app.getCacheDir(), "picked.png");
        try (InputStream in = getClass().getResourceAsStream("/media/awards/1.png")) {
            Files.copy(in, picture.toPath());
        }
        shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForToast("头像上传成功");
        assertTrue(head.isFinishing());
        // startBackend resets IMAGE_FLAG to 0, so 1 here shows it was set during this upload.
        assertEquals(1, HeadPortrait.IMAGE_FLAG);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "meida/images/accounts/avatars/head.png").length() > 0);
        // Registration leaves the default avatar path, and the upload must replace it in the
        // backend's record.
        assertNotEquals("media/avatars/default.png", loginAnswer(ME).getString("avatar"));
    }

    @Test
    public void myInformationShowsATeachersRoute() throws Exception {
        registerTeacher();
        MyInfo1 info = row(myDomain(TEACHER), R.id.llayout_mydomain_info, MyInfo1.class);
        assertEquals("王老师", text(info, R.id.textview_myinfo1_name));
        assertEquals("男", text(info, R.id.textview_myinfo1_sex));
        assertEquals("已上线", text(info, R.id.text_myinfo1_static_status));
        assertEquals("地铁站,图书城", text(info, R.id.textview_myinfo1_middle));
        // Stored weekdays 0,2,4 each shown one higher.
        assertEquals("1,3,5", text(info, R.id.textview_myinfo1_CXweekly));
        assertEquals("07:30", text(info, R.id.textview_myinfo1_CXtime));
        assertEquals(View.VISIBLE, info.findViewById(R.id.llayout_myinfo1_chuxing).getVisibility());
    }

    private MyInfo2 editInformation() throws Exception {
        registerTeacher();
        MyInfo1 info = row(myDomain(TEACHER), R.id.llayout_mydomain_info, MyInfo1.class);
        click(info, R.id.rlayout_myinfo1_modify1);
        // Shared setup for the edit tests: a teacher with a route, then MyInfo1's modify row opens
        // MyInfo2.
        return next(MyInfo2.class);
    }

    @Test
    public void editedInformationAndRouteAreSaved() throws Exception {
        MyInfo2 edit = editInformation();
        // The stored middle points "地铁站,图书城" are split at the comma, one per field.
        assertEquals("地铁站", text(edit, R.id.edittext_myinfo2_middle1));
        type(edit, R.id.edittext_myinfo2_name, "王老师二");
        type(edit, R.id.edittext_myinfo2_price, "25");
        // Clearing the second field leaves only the first middle point, which the backend then
        // stores alone.
        type(edit, R.id.edittext_myinfo2_middle2, "");
        click(edit, R.id.view_titlefragment_right);
        MyInfo1 info = await(MyInfo1.class);
        assertEquals("王老师二", text(info, R.id.textview_myinfo1_name));
        assertEquals("25", text(info, R.id.textview_myinfo1_CXprice));
        JSONObject me = loginAnswer(TEACHER);
        assertEquals("王老师二", me.getString("nickname"));
        assertEquals("25", me.getJSONObject("static_trip").getString("price"));
        assertEquals("地铁站", me.getJSONObject("static_trip").getString("middle_points"));
        // The weekdays were not edited and remain in their stored zero-based form.
        assertEquals("0,2,4", me.getJSONObject("static_trip").getString("weekdays"));
    }

    @Test
    public void editShowsTheFirstFiveOfMoreMiddlePoints() throws Exception {
        register(TEACHER, "王老师", "is_teacher", "1", "weekdays", "0", "price", "20", "out_time", "07:30",
                "startpoint", "东湖小区", "endpoint", "南门", "middle_points", "一,二,三,四,五,六");
        MyInfo1 info = row(myDomain(TEACHER), R.id.llayout_mydomain_info, MyInfo1.class);
        click(info, R.id.rlayout_myinfo1_modify1);
        // Six points are stored, and the fifth field holds the fifth. The sixth has no field.
        assertEquals("五", text(next(MyInfo2.class), R.id.edittext_myinfo2_middle5));
    }

    @Test
    public void editRefusesABadPhoneNumber() throws Exception {
        MyInfo2 edit = editInformation();
        // Five digits, not a full phone number, and the save must stop at the message.
        type(edit, R.id.edittext_myinfo2_phone, "12345");
        click(edit, R.id.view_titlefragment_right);
        assertEquals("请输入正确的手机号码", dialogMessage());
    }

    @Test
    public void fixedRouteGoesOfflineAndOnline() throws Exception {
        MyInfo2 edit = editInformation();
        click(edit, R.id.button_myinfo2_offline);
        assertEquals("已暂时取消", dialogMessage());
        pressOk();
        assertEquals("已暂时取消", text(edit, R.id.text_myinfo2_static_status));
        // Going offline removes the route from the backend's "static" list of trips.
        assertEquals(0, call("GET", "trip/", null).getJSONObject("results").getJSONArray("static").length());
        type(edit, R.id.edittext_myinfo2_start, "西湖小区");
        // The start changed on the form is sent with the online request, and the listed route
        // carries it.
        click(edit, R.id.button_myinfo2_online);
        assertEquals("已上线", dialogMessage());
        JSONObject route = call("GET", "trip/", null).getJSONObject("results").getJSONArray("static").getJSONObject(0);
        assertEquals("西湖小区", route.getString("start_point"));
    }

    @Test
    public void myActivitiesShowTheirJoiners() throws Exception {
        register(ME, "小李");
        register(TEACHER, "王老师", "is_teacher", "1");
        // ME publishes two activities, and only the first one is joined by TEACHER.
        call("POST", "activity/post/", session(ME), "title", "读书会", "address", "图书馆", "start_time",
                "2027.01.09 8:30", "end_time", "2027.01.09 12:0", "contact", ME, "detail", "", "maxnum", "5");
        call("POST", "activity/" + call("GET", "activity/", null).getJSONArray("results").getJSONObject(0)
                .getInt("id") + "/join/", session(TEACHER));
        call("POST", "activity/post/", session(ME), "title", "晨跑", "address", "操场", "start_time",
                "2027.01.10 6:30", "end_time", "2027.01.10 7:0", "contact", ME, "detail", "", "maxnum", "5");
        MyHuodong mine = row(myDomain(ME), R.id.llayout_mydomain_huodong, MyHuodong.class);
        ListView list = mine.findViewById(R.id.list_myhuodong);
        View row = rowView(list, 0);
        assertEquals("读书会", text(row, R.id.text_huodong_name));
        assertEquals("小李", text(row, R.id.text_huodong_user1));
        row.findViewById(R.id.text_huodong_detail).performClick();
        ListView joiners = row.findViewById(R.id.myListView_huodong_detail);
        assertEquals(View.VISIBLE, joiners.getVisibility());
        // Row 0 of the joiners is expected to be the publisher, and row 1 the teacher who joined.
        assertEquals("王老师", text(rowView(joiners, 1), R.id.text_myhuodong_joiner));
        // the joiners of a second row leave the first row's as they are
        rowView(list, 1).findViewById(R.id.text_huodong_detail).performClick();
        // Still 2 after the second row expands, so each row keeps its own joiners' adapter.
        assertEquals(2, joiners.getAdapter().getCount());
        // after I leave both, a refresh shows no row
        JSONArray mineNow = call("GET", "activity/user/", session(ME)).getJSONArray("results");
        for (int i = 0; i < mineNow.length(); i++) {
            // Each of ME's activities is left by deleting its record, found by the record id
            // inside each entry of activity/user/.
            call("POST", "activity/record/" + mineNow.getJSONObject(i).getJSONObject("record").getInt("id") + "/delete/", session(ME));
        }
        long threads = networkThreads();
        pull(list, 200);
        waitFor(() -> list.getAdapter().getCount() == 0);
        idle(100);
        // The adapter count being 0 is not enough. No row view may stay laid out either.
        assertEquals(0, list.getChildCount());
        assertEquals(threads, networkThreads());
    }

    /** My trips of a student with an instant trip and a booking of a teacher's fixed trip. */
    private Mychuxing2 myTrips() throws Exception {
        register(ME, "小李");
        registerTeacher();
        postTrip(ME);
        // ME books the teacher's route for weekday "0", which the fixed tab shows as "星期一".
        call("POST", "trip/static/" + call("GET", "trip/", null).getJSONObject("results").getJSONArray("static")
                .getJSONObject(0).getInt("id") + "/join/", session(ME), "weekday", "0");
        // Shared setup: one instant trip of ME's and one booking of TEACHER's fixed route.
        return row(myDomain(ME), R.id.llayout_mydomain_chuxing, Mychuxing2.class);
    }

    @Test
    public void myTripsShowInstantAndFixedTripsWithTheirJoiners() throws Exception {
        Mychuxing2 trips = myTrips();
        // a second booking of mine, on Wednesday, and another student on my Monday
        register(OTHER, "小王");
        int route = call("GET", "trip/", null).getJSONObject("results").getJSONArray("static").getJSONObject(0).getInt("id");
        call("POST", "trip/static/" + route + "/join/", session(ME), "weekday", "2");
        call("POST", "trip/static/" + route + "/join/", session(OTHER), "weekday", "0");
        View instant = rowView(trips.findViewById(R.id.listview_mychuxing2_jishi), 0);
        assertEquals("北门", text(instant, R.id.tv_chuxingjs_fromjishi));
        assertEquals("我的", text(instant, R.id.tv_chuxingjs_my));
        instant.findViewById(R.id.llayout_mychuxingjs_jishi).performClick();
        View joiner = rowView(instant.findViewById(R.id.myListView_mychuxingjs_detail), 0);
        assertEquals("小李", text(joiner, R.id.text_mychuxingguding_joiner));
        assertEquals("2027.01.10", text(joiner, R.id.text_mychuxingguding_date));
        // tabhost is a static field of Mychuxing2. Tab 0 is the fixed tab, and tab 1 is the
        // instant tab.
        Mychuxing2.tabhost.setCurrentTab(0);
        ListView fixedList = trips.findViewById(R.id.listview_mychuxing2_guding);
        // Two rows, for ME's bookings on weekdays 0 and 2.
        waitFor(() -> fixedList.getAdapter() != null && fixedList.getAdapter().getCount() == 2);
        View fixed = rowView(fixedList, 0);
        assertEquals("东湖小区", text(fixed, R.id.tv_chuxing_fromguding));
        assertEquals("星期一", text(fixed, R.id.tv_chuxing_date));
        fixed.findViewById(R.id.llayout_mychuxing_guding).performClick();
        View driver = rowView(fixed.findViewById(R.id.myListView_mychuxing_detail), 0);
        assertEquals("王老师", text(driver, R.id.text_mychuxingguding_joiner));
        assertEquals("司机", text(driver, R.id.text_mychuxingguding_driver));
        assertEquals("星期一", text(driver, R.id.text_mychuxingguding_date));
        // expanding Wednesday's booking leaves Monday's three riders and its day as they are
        rowView(fixedList, 1).findViewById(R.id.llayout_mychuxing_guding).performClick();
        ListView monday = fixed.findViewById(R.id.myListView_mychuxing_detail);
        // The driver plus ME and OTHER, who both booked weekday 0.
        assertEquals(3, monday.getAdapter().getCount());
        assertEquals("星期一", text(rowView(monday, 0), R.id.text_mychuxingguding_date));
        // a second trip of mine, which the other student joins
        postTrip(ME);
        JSONArray trips2 = call("GET", "trip/", null).getJSONObject("results").getJSONArray("dynamic");
        // Index 1 of "dynamic" is taken to be the trip just posted, the second of ME's.
        call("POST", "trip/" + trips2.getJSONObject(1).getInt("id") + "/join/", session(OTHER));
        long threads = networkThreads();
        ListView instantList = trips.findViewById(R.id.listview_mychuxing2_jishi);
        swipeRefresh(trips.findViewById(R.id.swipe_mychuxing2_refresh2));
        waitFor(() -> instantList.getAdapter().getCount() == 2);
        assertEquals(threads, networkThreads());
        View first = rowView(instantList, 0);
        first.findViewById(R.id.llayout_mychuxingjs_jishi).performClick();
        rowView(instantList, 1).findViewById(R.id.llayout_mychuxingjs_jishi).performClick();
        // The first row's joiners stay at 1 after the second row expands.
        assertEquals(1, ((ListView) first.findViewById(R.id.myListView_mychuxingjs_detail)).getAdapter().getCount());
        // a refresh that the server refuses leaves no row on the instant tab; the tab's own
        // reload is answered first, so that its rows cannot come after the refusal
        Mychuxing2.tabhost.setCurrentTab(1);
        // waitForAnswers reads Volley's set of in-flight requests, so every answer to the tab
        // switch has arrived before the URL changes.
        waitForAnswers();
        waitFor(() -> instantList.getChildCount() == 2);
        // Only requests built after this point use the changed base. startBackend sets it again
        // for the next test.
        CommonPara.URL = server.url() + "closed/";
        swipeRefresh(trips.findViewById(R.id.swipe_mychuxing2_refresh2));
        waitFor(() -> instantList.getAdapter().getCount() == 0);
        idle(100);
        assertEquals(0, instantList.getChildCount());
    }

    @Test
    public void deletedTripRecordIsGone() throws Exception {
        Mychuxing2 trips = myTrips();
        ListView list = trips.findViewById(R.id.listview_mychuxing2_jishi);
        View instant = rowView(list, 0);
        instant.findViewById(R.id.llayout_mychuxingjs_jishi).performClick();
        // The button is only reachable after the row is expanded by the tap before it.
        instant.findViewById(R.id.btn_mychuxingjs_detele).performClick();
        assertEquals("删除成功", dialogMessage());
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, call("GET", "trip/user/", session(ME)).getJSONArray("results").length());
        // the last fixed booking too: the list then shows no row
        pressOk();
        Mychuxing2.tabhost.setCurrentTab(0);
        // The fixed tab's load must be answered before its rows are read.
        waitForAnswers();
        ListView fixedList = trips.findViewById(R.id.listview_mychuxing2_guding);
        View fixed = rowView(fixedList, 0);
        fixed.findViewById(R.id.llayout_mychuxing_guding).performClick();
        fixed.findViewById(R.id.btn_mychuxing_detele).performClick();
        assertEquals("删除成功", dialogMessage());
        waitFor(() -> fixedList.getAdapter().getCount() == 0);
        // Gives the list time to drop its laid-out rows after the adapter empties.
        idle(500);
        assertEquals(0, fixedList.getChildCount());
    }

    @Test
    public void myTripRecordsListTheInstantRecords() throws Exception {
        register(ME, "小李");
        postTrip(ME);
        postTrip(ME);
        login(ME, "secret1");
        // Opened directly, since the login before it has already set the session.
        Mychuxing1 records = open(Mychuxing1.class);
        ListView list = records.findViewById(R.id.listview_mychuxing_guding);
        View row = rowView(list, 0);
        assertEquals("18:30", text(row, R.id.tv_chuxing_fromguding));
        assertEquals("4", text(row, R.id.tv_chuxing_toguding));
        assertEquals(0, ((ListView) row.findViewById(R.id.myListView_mychuxing_detail)).getAdapter().getCount());
        // the first row's view used again for the second record: a tap adds to the second record
        list.getAdapter().getView(1, row, list).findViewById(R.id.llayout_mychuxing_guding).performClick();
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(1, ((ListView) second.findViewById(R.id.myListView_mychuxing_detail)).getAdapter().getCount());
    }

    private MyJifen1 pointsMall() throws Exception {
        register(ME, "小李");
        postTrip(ME);
        MyJifen1 mall = row(myDomain(ME), R.id.llayout_mydomain_jifen, MyJifen1.class);
        // Points total after one posted trip. It arrives over the network.
        waitFor(() -> text(mall, R.id.textview_myjifen1_totjifen).equals("已有：100分"));
        return mall;
    }

    @Test
    public void pointsMallShowsMyCreditsAndTheAwardsWithPictures() throws Exception {
        MyJifen1 mall = pointsMall();
        GridView grid = mall.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        long threads = networkThreads();
        View award = grid.getAdapter().getView(0, null, grid);
        // Building a grid item starts no new request queue, though its picture still loads over
        // the network.
        assertEquals(threads, networkThreads());
        assertEquals("保温杯", text(award, R.id.txt_griditem_name));
        assertEquals("60", text(award, R.id.txt_griditem_jifen));
        ImageView picture = award.findViewById(R.id.img_griditem_goods);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    private MyJifen2 awardDetail() throws Exception {
        GridView grid = pointsMall().findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        MyJifen2 award = next(MyJifen2.class);
        // The detail screen shows the full award name, which comes from its own request.
        waitFor(() -> text(award, R.id.textview_myjifen2_name).equals("不锈钢保温杯 500ml"));
        click(award, R.id.btn_myjifen2_duihuan);
        return award;
    }

    @Test
    public void exchangeTakesTheAwardsCredits() throws Exception {
        MyJifen2 award = awardDetail();
        assertEquals("容量500ml，不锈钢", text(award, R.id.textview_myjifen2_guige));
        // The contact form lives in the dialog's window. Its root view is found through one of its
        // fields.
        View form = dialog().findViewById(R.id.edittext_dialog_contactperson).getRootView();
        type(form, R.id.edittext_dialog_contactperson, "小李");
        type(form, R.id.edittext_dialog_phone, ME);
        type(form, R.id.edittext_dialog_address, "示范大学南门");
        form.findViewById(R.id.button_dialog_confirm).performClick();
        assertEquals("兑换成功", dialogMessage());
        // 100 credits before, minus the 60 the award costs, leaves 40.
        assertEquals(40, call("GET", "award/", session(ME)).getJSONObject("results").getInt("credits"));
    }

    @Test
    public void exchangeRefusesAnEmptyContact() throws Exception {
        awardDetail();
        dialog().findViewById(R.id.button_dialog_confirm).performClick();
        // The form is confirmed with every field empty, and the message must be the one about the
        // missing contact.
        assertEquals("联系人不能为空", dialogMessage());
    }

    @Test
    public void settingsShowVersionAboutClearAndLogOff() throws Exception {
        register(ME, "小李");
        postTrip(ME);
        Myset settings = row(myDomain(ME), R.id.llayout_mydomain_set, Myset.class);
        click(settings, R.id.text_myset_versioninfo);
        assertEquals("已是最新版本", dialogMessage());
        click(settings, R.id.text_myset_aboutus);
        assertTrue(text(next(AboutMe.class), R.id.txt_fragment_titleName).equals("关于我们"));
        // The version dialog is still open, but the clear dialog becomes the latest one, so
        // dialogMessage reads the clear dialog.
        click(settings, R.id.text_myset_clear);
        assertEquals("成功清除", dialogMessage());
        click(settings, R.id.text_myset_logoff);
        next(DengluActivity.class);
        // Logging off empties the saved login file that LaunchTest checks after a login.
        assertEquals("", new InfoUtils().getInfoFromFile("logininfo"));
    }

    @Test
    public void weChatCallbackEntryIsDeclaredAndClosesAtOnce() throws Exception {
        // The manifest must declare the entry exported. Built with no intent data, it finishes
        // during setup.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0).exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
