/*
 * Tests the account screens under Robolectric against the server provided by `AppTest`. Most tests
 * open a screen, fill its fields, click, and then check a toast, a dialog message, the next
 * screen, or the account as the login endpoint returns it. All tests use one phone number. Tests
 * that need an existing account create it with `register`; the form tests create theirs by
 * submitting the form. On forms that ask for a code, the phone field is filled before the code is
 * requested.
 */
package com.belnelia.app.carsharing;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.view.View;

import com.belnelia.app.carsharing.HPactivity.DengluActivity;
import com.belnelia.app.carsharing.HPactivity.ResetPassw;
import com.belnelia.app.carsharing.HPactivity.Tabholder;
import com.belnelia.app.carsharing.HPactivity.ZhuceActivity;
import com.belnelia.app.carsharing.HPactivity.ZhuceCarowner;
import com.belnelia.app.carsharing.HPactivity.ZhuceStuActivity;
import com.belnelia.app.carsharing.HPactivity.ZhuceTeacherActivity;
import com.belnelia.app.carsharing.custom.UserInfo;
import com.belnelia.app.carsharing.net.getCaptcha;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in, choose and fill a registration form, ask for a code, reset the password. */
public class AccountTest extends AppTest {

    /**
     * Eleven digits, so it passes the phone check; the car owner test uses seven digits to fail
     * it.
     */
    private static final String PHONE = "13911112222";

    /** A field of a registration form: an EditText inside its container. */
    private static void field(Activity form, int container, String text) {
        // Registration form fields wrap their EditText in a container, so the id `R.id.edittext`
        // is looked up inside the given container. Route and reset fields are typed directly.
        type(form.findViewById(container), R.id.edittext, text);
    }

    /** Asks for a code with the form's button: the code sent, once the app holds its session. */
    private String askCode(Activity form, int button) {
        click(form, button);
        // Waits until `getCaptcha.cookie` is set before reading the code issued for PHONE, so the
        // code is read only after the app's request has been answered.
        waitFor(() -> getCaptcha.cookie != null);
        return code(PHONE);
    }

    private JSONObject loginAnswer(String password) throws Exception {
        // Calls the login endpoint directly, without the UI, to read back what the server stored
        // for the account.
        return call("POST", "users/login/", null, "username", PHONE, "password", password);
    }

    @Test
    public void loginOpensTheMainTabs() throws Exception {
        register(PHONE, "小李");
        login(PHONE, "secret1");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The user's details are read from `UserInfo` after login; "学生" marks a student account.
        assertEquals("小李", UserInfo.nickname);
        assertEquals("学生", UserInfo.is_student);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        register(PHONE, "小李");
        // a turn of the screen first: the login screen is made again
        DengluActivity denglu = Robolectric.buildActivity(DengluActivity.class).setup().recreate().get();
        type(denglu, R.id.edittext_denglu_num, PHONE);
        type(denglu, R.id.edittext_denglu_passw, "wrong1");
        click(denglu, R.id.btn_denglu_denglu);
        // The server's refusal text is shown in a dialog, not a toast.
        assertEquals("密码错误", dialogMessage());
    }

    @Test
    public void registerButtonOffersTheThreeKindsOfAccount() {
        click(open(DengluActivity.class), R.id.btn_denglu_zhuce);
        ZhuceActivity choice = next(ZhuceActivity.class);
        click(choice, R.id.btn_zhuce_teacher);
        next(ZhuceTeacherActivity.class);
        // `ZhuceActivity` finishes after any of its three buttons, so the chooser is already
        // finishing once the teacher form has started.
        assertTrue(choice.isFinishing());
    }

    @Test
    public void codeButtonSendsACodeAndCountsDown() {
        ZhuceStuActivity form = open(ZhuceStuActivity.class);
        field(form, R.id.zhucestu_phonenum, PHONE);
        click(form, R.id.btn_zhucestu_captcha);
        // The code issued for PHONE is six digits.
        assertTrue(code(PHONE).matches("\\d{6}"));
        Button button = form.findViewById(R.id.btn_zhucestu_captcha);
        // During the countdown the button shows the remaining seconds and cannot be clicked.
        waitFor(() -> button.getText().toString().equals("90秒后重新发送"));
        assertFalse(button.isClickable());
    }

    @Test
    public void studentRegistersAndLogsIn() {
        ZhuceStuActivity form = open(ZhuceStuActivity.class);
        field(form, R.id.zhucestu_name, "小李");
        field(form, R.id.zhucestu_passw, "secret1");
        field(form, R.id.zhucestu_confirm, "secret1");
        field(form, R.id.zhucestu_phonenum, PHONE);
        field(form, R.id.zhucestu_unvst, "计算机学院");
        field(form, R.id.zhucestu_school, "示范大学");
        // Checking the female button leads to `UserInfo.gender` being "女" after login.
        form.<android.widget.RadioButton>findViewById(R.id.radiobtn_famale).setChecked(true);
        // The code is asked for last, once the phone field holds PHONE.
        field(form, R.id.zhucestu_captcha, askCode(form, R.id.btn_zhucestu_captcha));
        click(form, R.id.btn_zhucestu_confirm);
        await(DengluActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        login(PHONE, "secret1");
        assertEquals("学生", UserInfo.is_student);
        assertEquals("女", UserInfo.gender);
    }

    @Test
    public void studentFormRefusesAShortPassword() {
        ZhuceStuActivity form = open(ZhuceStuActivity.class);
        field(form, R.id.zhucestu_passw, "abc12");
        field(form, R.id.zhucestu_confirm, "abc12");
        click(form, R.id.btn_zhucestu_confirm);
        // Five characters fail the six-character minimum.
        assertEquals("密码至少六位", dialogMessage());
        // The server log has no "registered" entry, so the refused form sent nothing.
        assertFalse(server.log().contains("registered"));
    }

    @Test
    public void teacherRegistersWithAFixedRoute() throws Exception {
        ZhuceTeacherActivity form = open(ZhuceTeacherActivity.class);
        field(form, R.id.zhuceteacher_name, "王老师");
        field(form, R.id.zhuceteacher_passw, "secret1");
        field(form, R.id.zhuceteacher_confirm, "secret1");
        field(form, R.id.zhuceteacher_phonenum, PHONE);
        field(form, R.id.zhuceteacher_unvst, "数学学院");
        field(form, R.id.zhuceteacher_school, "示范大学");
        click(form, R.id.text_zhuceteacher_week);
        dialog().<CheckBox>findViewById(R.id.checkbox_ZCTdialog_week1).setChecked(true);
        dialog().<CheckBox>findViewById(R.id.checkbox_ZCTdialog_week3).setChecked(true);
        pressOk();
        // Checkboxes week1 and week3 show "星期：1,3" on the form, while the server stores "0,2": the
        // form counts days from 1 and the sent value counts from 0.
        assertEquals("星期：1,3", text(form, R.id.text_zhuceteacher_week));
        click(form, R.id.text_zhuceteacher_time);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(7, 5);
        pressOk();
        // `updateTime(7, 5)` is shown zero-padded as "07:05".
        assertEquals("07:05", text(form, R.id.text_zhuceteacher_time));
        type(form, R.id.edittext_zhuceteacher_start, "东湖小区");
        type(form, R.id.edittext_zhuceteacher_dtnt, "示范大学南门");
        click(form, R.id.llayout_zhuceteacher_middleclick);
        // The middle-point fields are hidden until this click, so they must be shown before
        // `middle2` is typed.
        assertEquals(View.VISIBLE, form.findViewById(R.id.llayout_zhuceteacher_middle).getVisibility());
        type(form, R.id.edittext_zhuceteacher_middle2, "地铁站");
        type(form, R.id.edittext_zhuceteacher_price, "20");
        field(form, R.id.zhuceteacher_captcha, askCode(form, R.id.btn_zhuceteacher_captcha));
        click(form, R.id.btn_zhuceteacher_confirm);
        await(DengluActivity.class);
        JSONObject user = loginAnswer("secret1").getJSONObject("results");
        assertEquals("1", user.getString("is_teacher"));
        JSONObject route = user.getJSONObject("static_trip");
        assertEquals("0,2", route.getString("weekdays"));
        assertEquals("07:05", route.getString("time"));
        assertEquals("地铁站", route.getString("middle_points"));
        assertEquals("东湖小区", route.getString("start_point"));
        assertEquals("20", route.getString("price"));
    }

    @Test
    public void teacherFormRefusesPasswordsThatDiffer() {
        ZhuceTeacherActivity form = open(ZhuceTeacherActivity.class);
        field(form, R.id.zhuceteacher_passw, "secret1");
        field(form, R.id.zhuceteacher_confirm, "secret2");
        click(form, R.id.btn_zhuceteacher_confirm);
        assertEquals("两次输入的密码不一致，，请重新输入", dialogMessage());
    }

    @Test
    public void carOwnerRegistersWithAFixedRoute() throws Exception {
        ZhuceCarowner form = open(ZhuceCarowner.class);
        field(form, R.id.zhucecar_name, "李师傅");
        field(form, R.id.zhucecar_passsw, "secret1");
        field(form, R.id.zhucecar_confirm, "secret1");
        field(form, R.id.zhucecar_phonenum, PHONE);
        field(form, R.id.zhucecar_region, "城东区");
        field(form, R.id.zhucecar_company, "城东物流");
        click(form, R.id.text_zhucecar_week);
        // Week2 alone is stored as weekdays "1", one less than the box number.
        dialog().<CheckBox>findViewById(R.id.checkbox_ZCTdialog_week2).setChecked(true);
        pressOk();
        click(form, R.id.text_zhucecar_time);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(17, 40);
        pressOk();
        type(form, R.id.edittext_zhucecar_start, "示范大学北门");
        type(form, R.id.edittext_zhucecar_dtnt, "火车站");
        type(form, R.id.edittext_zhucecarowner_price, "15");
        field(form, R.id.zhucecar_captcha, askCode(form, R.id.btn_zhucecar_captcha));
        click(form, R.id.btn_zhucecar_confirm);
        await(DengluActivity.class);
        JSONObject user = loginAnswer("secret1").getJSONObject("results");
        assertEquals("1", user.getString("is_personal"));
        JSONObject route = user.getJSONObject("static_trip");
        assertEquals("1", route.getString("weekdays"));
        assertEquals("17:40", route.getString("time"));
        assertEquals("火车站", route.getString("end_point"));
    }

    @Test
    public void carOwnerFormRefusesABadPhoneNumber() {
        ZhuceCarowner form = open(ZhuceCarowner.class);
        field(form, R.id.zhucecar_passsw, "secret1");
        field(form, R.id.zhucecar_confirm, "secret1");
        // Seven digits fail the phone number check.
        field(form, R.id.zhucecar_phonenum, "1391111");
        click(form, R.id.btn_zhucecar_confirm);
        assertEquals("请输入正确的手机号码", dialogMessage());
    }

    @Test
    public void passwordIsResetWithACode() throws Exception {
        register(PHONE, "小李");
        ResetPassw form = open(ResetPassw.class);
        type(form, R.id.edittext_reset_phonenum, PHONE);
        type(form, R.id.edittext_reset_captcha, askCode(form, R.id.btn_reset_captcha));
        type(form, R.id.edittext_reset_passw, "newpass2");
        type(form, R.id.edittext_reset_confirm, "newpass2");
        click(form, R.id.btn_reset_complete);
        await(DengluActivity.class);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        // Status 200 means the new password logs in.
        assertEquals(200, loginAnswer("newpass2").getInt("status"));
    }

    @Test
    public void resetRefusesAShortPassword() {
        ResetPassw form = open(ResetPassw.class);
        type(form, R.id.edittext_reset_phonenum, PHONE);
        type(form, R.id.edittext_reset_passw, "abc");
        click(form, R.id.btn_reset_complete);
        // The reset form's minimum-length message differs from the student form's "密码至少六位".
        assertEquals("密码不能少于6位", dialogMessage());
    }
}
