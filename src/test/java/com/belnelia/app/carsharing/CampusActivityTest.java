/*
 * Tests of the activities tab. Each test first fills the backend with users, activities and joins
 * through AppTest's direct HTTP calls. It then logs in through the login screen and works the
 * screens as a user would. activities(rows) and openDetail only return once the network-loaded
 * list or detail holds what the test needs, so assertions never see a half-loaded screen.
 * Assertions compare on-screen text and dialog messages with literal seed values or with answers
 * read back from the backend.
 */
package com.belnelia.app.carsharing;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.app.carsharing.HPactivity.CampusActitivityList;
import com.belnelia.app.carsharing.HPactivity.HuodongActivity;
import com.belnelia.app.carsharing.HPactivity.HuodongDetail;
import com.belnelia.app.carsharing.HPactivity.SearchActivity;
import com.belnelia.app.carsharing.HPactivity.Tabholder;
import com.belnelia.app.carsharing.Mydomain.MyHuodong;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The campus activities, searching, publishing, joining, leaving and sharing. */
public class CampusActivityTest extends AppTest {

    /**
     * register gives every user the password "secret1", which login and session both depend on.
     */
    private static final String ME = "13911110001", OTHER = "13911110002";

    /**
     * Posts through the session cookie of that phone's login and asserts status 200 in the JSON
     * answer. The times are fixed strings so rows can be matched literally: a row's time is the
     * start and end joined by '-', giving "2027.01.09 8:30-2027.01.09 12:0".
     */
    private void postActivity(String phone, String title, String maxnum) throws Exception {
        assertEquals(200, call("POST", "activity/post/", session(phone), "title", title, "address", "南门",
                "start_time", "2027.01.09 8:30", "end_time", "2027.01.09 12:0", "contact", phone,
                "detail", "沿湖骑行", "maxnum", maxnum).getInt("status"));
    }

    /** The activities tab, the third, once its list has that many rows. */
    private Activity activities(int rows) {
        // Index 2 is the third tab. The login is always ME's, so ME must be registered first.
        Activity list = tab(login(ME, "secret1"), 2);
        ListView view = list.findViewById(R.id.list_view);
        // The adapter is only set once the list's answer arrives, so null is checked before the
        // count. rows 0 therefore waits for a list that has loaded empty.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
        return list;
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a new row view with no recycled view, so the text is what the adapter gives for
        // that position, whatever the screen shows.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The activity in that row, opened as a user taps it. */
    private HuodongDetail openDetail(ListView list, int position) {
        // With a null view this runs the list's item listener just as a tap does. The detail
        // screen is started by intent and built by next.
        list.performItemClick(null, position, position);
        HuodongDetail detail = next(HuodongDetail.class);
        // The name is filled only when the detail's own request returns, so an empty name means it
        // is still loading.
        waitFor(() -> !text(detail, R.id.textview_hddetail_name).isEmpty());
        return detail;
    }

    @Test
    public void listShowsTheActivitiesAndPullingRefreshesIt() throws Exception {
        register(ME, "小李");
        register(OTHER, "小王");
        postActivity(OTHER, "周末骑行", "10");
        Activity activities = activities(1);
        ListView list = activities.findViewById(R.id.list_view);
        assertEquals("周末骑行", rowText(list, 0, R.id.text_huodong_name));
        assertEquals("2027.01.09 8:30-2027.01.09 12:0", rowText(list, 0, R.id.text_huodong_time));
        assertEquals("小王", rowText(list, 0, R.id.text_huodong_user2));
        postActivity(ME, "读书会", "10");
        // Counted before the pull. An equal count afterwards shows the refresh started no new
        // request queue, whose dispatcher threads would raise networkThreads.
        long threads = networkThreads();
        pull(list, 200);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(threads, networkThreads());
        assertEquals("小李", rowText(list, 1, R.id.text_huodong_user1));
    }

    @Test
    public void searchFindsLoadedActivitiesByTitle() throws Exception {
        register(ME, "小李");
        postActivity(ME, "周末骑行", "10");
        postActivity(ME, "读书会", "10");
        Activity activities = activities(2);
        click(activities, R.id.view_titlefragment_left);
        SearchActivity search = next(SearchActivity.class);
        type(search, R.id.edittext_search_key, "骑行");
        ListView results = search.findViewById(R.id.listview_search_result);
        // Checked with no idle after typing, so the filtering is expected to happen as the text
        // changes.
        assertEquals(1, results.getAdapter().getCount());
        idle(100);
        type(search, R.id.edittext_search_key, "");
        idle(100);
        // getChildCount counts the row views laid out, so this checks that no row is shown even if
        // the adapter is not empty.
        assertEquals(0, results.getChildCount());
        type(search, R.id.edittext_search_key, "音乐");
        assertEquals("没有搜索到相关活动", text(search, R.id.textview_search_prompt));
        type(search, R.id.edittext_search_key, "读书");
        // Position 0 of the results list is opened, which is the match for "读书", not the first row
        // of the main list.
        assertEquals("读书会", openDetail(results, 0).<TextView>findViewById(R.id.textview_hddetail_name).getText().toString());
    }

    /** Picks a time with the time field's dialog, as a touch on it opens it. */
    private static void pickTime(Activity form, int id) {
        // A touch down, not a click, opens the time dialog. pressOk then accepts the time the
        // dialog offers.
        form.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(100);
        pressOk();
    }

    @Test
    public void publishedActivityIsListed() throws Exception {
        register(ME, "小李");
        Activity activities = activities(0);
        click(activities, R.id.view_titlefragment_right);
        HuodongActivity form = next(HuodongActivity.class);
        type(form, R.id.edittext_huodong_name, "周末骑行");
        type(form, R.id.edittext_huodong_spot, "南门");
        pickTime(form, R.id.textview_huodong_time1);
        pickTime(form, R.id.textview_huodong_time2);
        type(form, R.id.edittext_huodong_phonenum, ME);
        type(form, R.id.edittext_huodong_maxnum, "10");
        click(form, R.id.btn_huodong_faqi);
        await(Tabholder.class);
        JSONObject published = call("GET", "activity/", null).getJSONArray("results").getJSONObject(0);
        assertEquals("周末骑行", published.getString("title"));
        assertEquals("小李", published.getString("starter"));
        // The screen's date may use '-' where the backend's full_time uses '.'. The replace makes
        // them comparable, and the added '-' is the one that joins start and end.
        String start = text(form, R.id.textview_huodong_time1).replace('-', '.');
        assertTrue(published.getString("full_time").startsWith(start + "-"));
    }

    @Test
    public void publishRefusesAnActivityWithoutName() throws Exception {
        register(ME, "小李");
        click(activities(0), R.id.view_titlefragment_right);
        HuodongActivity form = next(HuodongActivity.class);
        click(form, R.id.btn_huodong_faqi);
        // The form is sent untouched, and the message shown must be the one about the empty name.
        assertEquals("活动名字不能为空", dialogMessage());
    }

    @Test
    public void detailShowsTheActivityAndJoiningCountsMeIn() throws Exception {
        register(ME, "小李");
        register(OTHER, "小王");
        postActivity(OTHER, "周末骑行", "10");
        HuodongDetail detail = openDetail(activities(1).findViewById(R.id.list_view), 0);
        assertEquals("2027.01.09 8:30", text(detail, R.id.textview_hddetail_starttime));
        assertEquals("2027.01.09 12:0", text(detail, R.id.textview_hddetail_endtime));
        assertEquals("小王", text(detail, R.id.textview_hddetail_organizer));
        // Only the publisher is counted before ME joins. The exit button stays hidden because ME
        // has not joined.
        assertEquals("1", text(detail, R.id.textview_hddetail_person));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_hddetail_exit).getVisibility());
        click(detail, R.id.btn_hddetail_join);
        assertEquals("加入成功", dialogMessage());
        // The count updates after the join answer, not with the dialog, so it is polled.
        waitFor(() -> text(detail, R.id.textview_hddetail_person).equals("2"));
    }

    @Test
    public void joinedActivityIsLeftFromMyActivities() throws Exception {
        register(ME, "小李");
        register(OTHER, "小王");
        postActivity(OTHER, "周末骑行", "10");
        // ME joins through the backend before logging in, so the activity is already listed under
        // ME's activities when the screen opens.
        call("POST", "activity/" + call("GET", "activity/", null).getJSONArray("results").getJSONObject(0)
                .getInt("id") + "/join/", session(ME));
        Activity domain = tab(login(ME, "secret1"), 3);
        click(domain, R.id.llayout_mydomain_huodong);
        MyHuodong mine = next(MyHuodong.class);
        ListView list = mine.findViewById(R.id.list_myhuodong);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        HuodongDetail detail = openDetail(list, 0);
        assertEquals(View.GONE, detail.findViewById(R.id.btn_hddetail_join).getVisibility());
        click(detail, R.id.btn_hddetail_exit);
        // The first dialog asks for confirmation. Its OK sends the leave request, whose answer
        // brings a second dialog, and that dialog's OK finishes the detail.
        assertEquals("是否退出该活动?", dialogMessage());
        pressOk();
        assertEquals("退出成功", dialogMessage());
        pressOk();
        assertTrue(detail.isFinishing());
        assertEquals(0, call("GET", "activity/user/", session(ME)).getJSONArray("results").length());
    }

    @Test
    public void shareBoardShowsTheActivityAndThePlatforms() throws Exception {
        register(ME, "小李");
        postActivity(ME, "周末骑行", "10");
        int id = call("GET", "activity/", null).getJSONArray("results").getJSONObject(0).getInt("id");
        HuodongDetail detail = openDetail(activities(1).findViewById(R.id.list_view), 0);
        click(detail, R.id.view_titlefragment_right);
        assertEquals("分享到：微信、微信朋友圈", shadowOf(dialog()).getTitle().toString());
        assertTrue(dialogMessage().startsWith("我发现一个很不错的【周末骑行】活动，你也来试试"));
        // server.url() is the CommonPara.URL that startBackend set, so the link is built from the
        // app's base URL plus the activity's id.
        assertTrue(dialogMessage().endsWith(server.url() + "activity/" + id + "/share_view/"));
        press(DialogInterface.BUTTON_NEGATIVE);
        // an activity that is gone: there is nothing to share, and the tap does nothing
        HuodongDetail.activityId = 999;
        HuodongDetail gone = open(HuodongDetail.class);
        assertEquals("活动不存在", dialogMessage());
        pressOk();
        click(gone, R.id.view_titlefragment_right);
        // The latest dialog is still the dismissed one, which shows that the tap opened no share
        // board.
        assertFalse(dialog().isShowing());
    }
}
