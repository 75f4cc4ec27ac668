/*
 * End-to-end screen tests build on the inherited AppTest helpers. Each test seeds users and trips
 * through the server API, logs in through the UI, and moves through Tabholder's tabs: the Pinche
 * list, the search screen, the Pinchedetail detail and the StartPin form. It then asserts both
 * what the screens show and what the server stored. Static fields on Pinche, Pinchedetail,
 * MyDomain and UserInfo are read and set directly, and results that load asynchronously are
 * awaited with waitFor before they are checked.
 */
package com.belnelia.app.carsharing;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.belnelia.app.carsharing.HPactivity.CampusActitivityList;
import com.belnelia.app.carsharing.HPactivity.Pinche;
import com.belnelia.app.carsharing.HPactivity.Pinchedetail;
import com.belnelia.app.carsharing.HPactivity.SearchPinCheActivity;
import com.belnelia.app.carsharing.HPactivity.StartPin;
import com.belnelia.app.carsharing.HPactivity.Tabholder;
import com.belnelia.app.carsharing.Mydomain.MyDomain;
import com.belnelia.app.carsharing.custom.Chuxinginfo;
import com.belnelia.app.carsharing.custom.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tabs, browsing, searching, the detail and joining, starting a car-pool. */
public class TripTest extends AppTest {

    /**
     * The owner registers with is_personal and the teacher with is_teacher plus a fixed weekly
     * route; the student gives no role fields.
     */
    private static final String STUDENT = "13911110001", OWNER = "13911110002", TEACHER = "13911110003";

    private void registerAll() throws Exception {
        register(STUDENT, "小李");
        register(OWNER, "李师傅", "is_personal", "1", "weekdays", "", "price", "15", "out_time", "17:40",
                "startpoint", "北门", "endpoint", "火车站", "middle_points", "");
        // The teacher's weekdays are in uploaded form, 0,2,4, which the list shows as 1,3,5.
        register(TEACHER, "王老师", "is_teacher", "1", "weekdays", "0,2,4", "price", "20", "out_time", "07:30",
                "startpoint", "东湖小区", "endpoint", "南门", "middle_points", "地铁站,图书城");
    }

    /** An instant trip started straight with the stand-in; a driver also gives price and seats. */
    private void postTrip(String phone, String start, String end, String... driverFields) throws Exception {
        // These are the base name/value pairs. The driver pairs are appended by copying the base
        // into a longer array and then arraycopy-ing the rest, so for example 12 base strings plus
        // 4 driver strings gives 16 alternating names and values.
        String[] fields = {"date", "2027.01.10", "start_point", start, "end_point", end, "time", "18:30",
                "contact", phone, "middle_points", "城东广场"};
        String[] all = java.util.Arrays.copyOf(fields, fields.length + driverFields.length);
        System.arraycopy(driverFields, 0, all, fields.length, driverFields.length);
        // The trip is posted under the poster's own session, and a status of 200 is expected.
        assertEquals(200, call("POST", "trip/post/", session(phone), all).getInt("status"));
    }

    /** The three users, and a car owner's trip from 火车站 to 北门 at 60 for 4 seats. */
    private void ownersTrip() throws Exception {
        registerAll();
        postTrip(OWNER, "火车站", "北门", "price", "60", "total_number", "4");
    }

    private static ListView waitForRows(ListView list, int rows) {
        // The wait needs the exact count, not just any adapter, so a list still holding an older
        // count keeps waiting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static Chuxinginfo row(ListView list, int position) {
        return (Chuxinginfo) list.getAdapter().getItem(position);
    }

    /** The row of the list on Pinche's tab in front whose car-pool starts there, once it shows. */
    private static int rowOf(Activity pinche, String start) {
        ListView list = pinche.findViewById(R.id.listview_pinche_info);
        // A one-element array is used because the lambda cannot assign a local variable. It stays
        // at -1 until a row matches, and if several rows match, the last one wins.
        int[] position = {-1};
        waitFor(() -> {
            // The adapter is re-checked on every step because the list may still be loading and
            // have no adapter yet.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (row(list, i).getStart().equals(start)) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        });
        return position[0];
    }

    /** Opens the car-pool that starts there from the list on Pinche's tab in front. */
    private Pinchedetail openRow(Activity pinche, String start) {
        int position = rowOf(pinche, start);
        // The position is also passed as the id. The list's click listener is expected to open
        // Pinchedetail.
        pinche.<ListView>findViewById(R.id.listview_pinche_info).performItemClick(null, position, position);
        Pinchedetail detail = next(Pinchedetail.class);
        // The start text being filled is what signals that the detail has finished loading.
        waitFor(() -> !text(detail, R.id.textview_pinchedetail_start).isEmpty());
        return detail;
    }

    @Test
    public void mainTabsOpenOnTheCarPoolsAndCountMyTripsAndActivities() throws Exception {
        register(STUDENT, "小李");
        postTrip(STUDENT, "北门", "机场");
        // One trip and one activity are posted so that both of the student's counters should reach
        // one.
        call("POST", "activity/post/", session(STUDENT), "title", "骑行", "address", "南门", "start_time",
                "2027.01.09 8:30", "end_time", "2027.01.09 12:0", "contact", STUDENT, "detail", "", "maxnum", "5");
        // These static counters outlive earlier tests, so they are reset here; the wait below then
        // shows they were fetched again after login.
        MyDomain.str_mychuxingnum = UserInfo.myhuodongnum = "(0)";
        Tabholder tabs = login(STUDENT, "secret1");
        TabHost host = tabs.findViewById(R.id.tabhost_tabholder);
        Class<?>[] screens = {Pinche.class, StartPin.class, CampusActitivityList.class, MyDomain.class};
        for (int i = 0; i < screens.length; i++) {
            // Tabs are tagged "0" to "3", and each tag's intent must target the matching class in
            // order.
            assertEquals(screens[i].getName(), shadowOf(shadowOf(host).getSpecByTag(String.valueOf(i)))
                    .getContentAsIntent().getComponent().getClassName());
        }
        assertEquals(0, host.getCurrentTab());
        waitFor(() -> "(1)".equals(MyDomain.str_mychuxingnum) && "(1)".equals(UserInfo.myhuodongnum));
    }

    @Test
    public void carPoolsListInstantAndFixedTripsRefreshAndOpenADetail() throws Exception {
        ownersTrip();
        // a fixed trip from a place whose name holds the word "date"
        register("13911110004", "张老师", "is_teacher", "1", "weekdays", "1", "price", "10", "out_time", "08:00",
                "startpoint", "Candidate Hall", "endpoint", "南门", "middle_points", "");
        Activity pinche = tab(login(STUDENT, "secret1"), 0);
        // At first the list shows only the owner's instant trip.
        ListView list = waitForRows(pinche.findViewById(R.id.listview_pinche_info), 1);
        assertEquals("火车站", row(list, 0).getStart());
        // a refresh that the server refuses leaves no row whose car-pool is gone from the lists
        CommonPara.URL = server.url() + "closed/";
        pull(list, 200);
        waitForToast("加载失败");
        assertEquals(0, list.getAdapter().getCount());
        CommonPara.URL = server.url();
        postTrip(STUDENT, "北门", "机场");
        // The network thread count is taken here so the check below can confirm that a successful
        // refresh starts no additional threads.
        long threads = networkThreads();
        pull(list, 200);
        waitForRows(list, 2);
        assertEquals(threads, networkThreads());
        // a row last drawn for the student's trip, which has no driver, bound again to the owner's
        int owners = rowOf(pinche, "火车站");
        // The two rows sit at 0 and 1, so 1 - owners is the other row. Its view is passed as
        // convertView to show that binding resets the price field.
        View recycled = list.getAdapter().getView(owners, list.getAdapter().getView(1 - owners, null, list), list);
        assertEquals(View.GONE, recycled.findViewById(R.id.text_pinche_chuzhuprice).getVisibility());
        // After switching Pinche's inner tab to 0, the rows for fixed routes carry weekday dates.
        Pinche.tabhost.setCurrentTab(0);
        // The uploaded weekdays "0,2,4" show as 1,3,5 and "1" shows as 2, including for the start
        // whose name contains "date".
        assertEquals("星期：1,3,5", row(list, rowOf(pinche, "东湖小区")).getDate());
        assertEquals("星期：2", row(list, rowOf(pinche, "Candidate Hall")).getDate());
        assertEquals("(星期:2)", text(openRow(pinche, "Candidate Hall"), R.id.textview_pinchedetail_dateOrweek));
        // Opening a fixed route leaves TRIP_URL prefixed "static/", while a trip opened from
        // search leaves only digits.
        assertTrue(Pinchedetail.TRIP_URL.startsWith("static/"));
    }

    @Test
    public void searchFindsLoadedCarPoolsByPlace() throws Exception {
        ownersTrip();
        postTrip(STUDENT, "北门", "机场");
        Activity pinche = tab(login(STUDENT, "secret1"), 0);
        waitForRows(pinche.findViewById(R.id.listview_pinche_info), 2);
        click(pinche, R.id.img_pinche_search);
        SearchPinCheActivity search = next(SearchPinCheActivity.class);
        // The search screen reads Pinche.chuxingList_search, so the test waits until both loaded
        // trips are in it.
        waitFor(() -> Pinche.chuxingList_search.size() == 2);
        // A key matching one trip's endpoint gives one row, an empty key clears the results, an
        // unknown place shows the prompt, and the middle point both trips share gives two rows.
        type(search, R.id.edittext_search_key, "机场");
        ListView results = waitForRows(search.findViewById(R.id.listview_search_result), 1);
        type(search, R.id.edittext_search_key, "");
        idle(100);
        assertEquals(0, results.getChildCount());
        type(search, R.id.edittext_search_key, "码头");
        assertEquals("没有搜索到相关站点", text(search, R.id.textview_search_prompt));
        type(search, R.id.edittext_search_key, "城东广场");
        waitForRows(results, 2).performItemClick(null, 0, 0);
        next(Pinchedetail.class);
        assertTrue(Pinchedetail.TRIP_URL.matches("\\d+"));
    }

    @Test
    public void detailShowsRouteDriverAndItsAvatarAndFoldsTheMiddlePoints() throws Exception {
        ownersTrip();
        Pinchedetail detail = openRow(tab(login(STUDENT, "secret1"), 0), "火车站");
        assertEquals("李师傅", text(detail, R.id.textview_pinchedetail_driver));
        // This bracketed label shows for an owner who registered with is_personal.
        assertEquals("(私家车主)", text(detail, R.id.textview_pinchedetail_identifier));
        assertEquals("北门", text(detail, R.id.textview_pinchedetail_dtnt));
        // An instant trip shows its date in brackets, and the price row is visible because the
        // trip was posted with a price.
        assertEquals("(2027.01.10)", text(detail, R.id.textview_pinchedetail_dateOrweek));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llayout_pinchedetail_allprice).getVisibility());
        assertEquals("60", text(detail, R.id.textview_pinchedetail_price));
        View middle = detail.findViewById(R.id.llayout_pinchedetail_middle);
        // Middle points stay folded until the unfold image is clicked.
        assertEquals(View.GONE, middle.getVisibility());
        click(detail, R.id.img_pinchedetail_unfold);
        assertEquals(View.VISIBLE, middle.getVisibility());
        assertEquals("城东广场", text(detail, R.id.text_pinchedetail_middle1));
        ImageView avatar = detail.findViewById(R.id.img_pinchedetail_driver);
        // the stand-in's default avatar is 48 pixels wide, the placeholder 32
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48);
    }

    @Test
    public void studentJoinsAnInstantCarPool() throws Exception {
        ownersTrip();
        Pinchedetail detail = openRow(tab(login(STUDENT, "secret1"), 0), "火车站");
        // The joined count goes from 0 to 1 after a successful join.
        assertEquals("0", text(detail, R.id.textview_pinchedetail_totnum));
        click(detail, R.id.btn_pinchedetail_join);
        assertEquals("加入成功", dialogMessage());
        waitFor(() -> text(detail, R.id.textview_pinchedetail_totnum).equals("1"));
    }

    @Test
    public void carOwnerJoinsAsTheDriverWithAPrice() throws Exception {
        registerAll();
        postTrip(STUDENT, "北门", "机场");
        Tabholder tabs = login(OWNER, "secret1");
        // a car-pool that is gone: the join asks for a price and leaves the answer to the server
        Pinchedetail.TRIP_URL = "999";
        click(open(Pinchedetail.class), R.id.btn_pinchedetail_join);
        press(DialogInterface.BUTTON_NEGATIVE);
        Pinchedetail detail = openRow(tab(tabs, 0), "北门");
        click(detail, R.id.btn_pinchedetail_join);
        // The price typed here is what the server records: after the join the instant trip has
        // status "1" and price "80".
        dialog().<EditText>findViewById(R.id.edittext_dialog_price).setText("80");
        pressOk();
        assertEquals("加入成功", dialogMessage());
        JSONObject trip = call("GET", "trip/", null).getJSONObject("results").getJSONArray("dynamic").getJSONObject(0);
        assertEquals("1", trip.getString("status"));
        assertEquals("80", trip.getString("price"));
    }

    @Test
    @Config(instrumentedPackages = "com.belnelia.app.carsharing.HPactivity.Pinchedetail")
    public void studentBooksAFixedCarPoolOnAWeekday() throws Exception {
        registerAll();
        Calendar monday = Calendar.getInstance();
        // The clock is fixed to noon on 14 December 2026, a Monday, so the booking dialog offers
        // days relative to that date.
        monday.set(2026, Calendar.DECEMBER, 14, 12, 0);
        SystemClock.setCurrentTimeMillis(monday.getTimeInMillis());
        Activity pinche = tab(login(STUDENT, "secret1"), 0);
        Pinche.tabhost.setCurrentTab(0);
        Pinchedetail detail = openRow(pinche, "东湖小区");
        assertEquals("(星期:1,3,5)", text(detail, R.id.textview_pinchedetail_dateOrweek));
        click(detail, R.id.btn_pinchedetail_join);
        // The teacher's route runs on shown days 1, 3 and 5, so the Wednesday choice is visible
        // and the Tuesday one is hidden.
        RadioButton wednesday = dialog().findViewById(R.id.radiobtn_week3);
        assertEquals(View.VISIBLE, wednesday.getVisibility());
        assertEquals(View.GONE, dialog().findViewById(R.id.radiobtn_week2).getVisibility());
        wednesday.setChecked(true);
        pressOk();
        assertEquals("加入成功", dialogMessage());
        JSONArray bookings = call("GET", "trip/user/static/", session(STUDENT)).getJSONArray("results");
        assertEquals(1, bookings.length());
        Calendar date = Calendar.getInstance();
        // The booking the server stored must fall on a Wednesday.
        date.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(bookings.getJSONObject(0).getString("date")));
        assertEquals(Calendar.WEDNESDAY, date.get(Calendar.DAY_OF_WEEK));
    }

    /** StartPin, the second tab, of a teacher: a teacher's car-pool also gives seats and price. */
    private StartPin startPin(String phone) {
        // Tab 1 of Tabholder is the StartPin form.
        StartPin form = (StartPin) tab(login(phone, "secret1"), 1);
        type(form, R.id.edittext_startpin_start, "南门");
        type(form, R.id.edittext_startpin_dtnt, "高铁站");
        type(form, R.id.edittext_startpin_phonenum, phone);
        type(form, R.id.edittext_startpin_fee, "40");
        return form;
    }

    @Test
    public void teacherStartsACarPoolThatTheListShows() throws Exception {
        registerAll();
        StartPin form = startPin(TEACHER);
        // Unfolding reveals the middle-point fields, and "图书城" becomes the row's middle point.
        click(form, R.id.img_startpin_unfold);
        type(form, R.id.edittext_startpin_middle2, "图书城");
        // The date picker is accepted at its default, which is why the row's date below equals
        // today.
        click(form, R.id.text_startpin_date);
        pressOk();
        click(form, R.id.text_startpin_time1);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(8, 0);
        pressOk();
        type(form, R.id.edittext_startpin_maxnum, "3");
        click(form, R.id.btn_startpin_faqi);
        // After submitting, the app returns to Tabholder; its first tab should list the new trip
        // with maxnum 3 as its total.
        ListView list = waitForRows(tab(await(Tabholder.class), 0).findViewById(R.id.listview_pinche_info), 1);
        assertEquals("南门", row(list, 0).getStart());
        assertEquals("图书城", row(list, 0).getMiddle());
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), row(list, 0).getDate());
        assertEquals("08:00", row(list, 0).getTime());
        assertEquals("3", row(list, 0).getTotnum());
    }

    @Test
    public void startPinRefusesTooManySeats() throws Exception {
        registerAll();
        StartPin form = startPin(TEACHER);
        click(form, R.id.text_startpin_date);
        pressOk();
        // The time is written straight into the TextView instead of going through the picker.
        form.<android.widget.TextView>findViewById(R.id.text_startpin_time1).setText("08:00");
        // Seven is above the allowed range of 1 to 6, so submitting shows the range message.
        type(form, R.id.edittext_startpin_maxnum, "7");
        click(form, R.id.btn_startpin_faqi);
        assertEquals("最大拼车人数应在1到6之间", dialogMessage());
    }
}
