/*
 * Holds app-wide constants as public static fields: colours, the server base URL, cache file
 * names, request, result and handler message codes, payment request parameters, page size and
 * filter codes. None of the fields are final, so any code can reassign them at run time.
 */
package com.belnelia.app.carsharing.util;

public class ComParameter {
    public static int GETFOCUS_COLOR = 0xFFFC7B20;
    public static int LOSEFOCUS_COLOR = 0x70ffffff;
    public static int TXT_COLOR_WHITE = 0xffffffff;
    public static int TXT_COLOR_ORANGE = 0xFFFC7B20;

   public static String URL = "http://203.0.113.10:8080/";


    public static String cacheLoginFileName = "logininfo";
    public static String cacheUserInfoFileName = "userinfo";

    /**
     * The groups below reuse the numbers 200, 400, 404 and 500. A code therefore only has meaning
     * next to the reply of the request it is checked against.
     */
    public static int LOGIN_SUCCESS = 200;
    public static int LOGIN_UNEXISTUSER = 500;
    public static int LOGIN_PASSWORDWRONG = 404;

    public static int LOGINACTIVITY_REQ_CODE = 0x000a;
    public static int MODIFIEDACTIVITY_REQ_CODE = 0x0007;

    public static int LOGINACTIVITY_LOGIN = 0x0063;
    public static int LOGINACTIVITY_UNLOGIN = 0x0064;
    public static int MODIFIEDACTIVITY_MODIFIED = 0x0065;

    public static int ENROLL_MSG_SUCCESS = 200;
    public static int ENROLL_MSG_EXISTUSER = 404;

    public static int OTHER_ERROR = 400;
    public static int GETMSG_BEGIN = 0x0058;
    public static int GETMSG_END = 0x0059;

    public static int ENROLL_SUCCESS = 200;
    public static int ENROLL_VERCODE_OUTTIME = 500;
    public static int ENROLL_VERCODE_ERROR = 404;

    public static int FORGETPASSWORD_MSG_SUCCESS = 200;
    public static int FORGETPASSWORD_MSG_USERNAME = 404;
    public static int FORGETPASSWORD_SUCCESS = 200;
    public static int FORGETPASSWORD_VERCODE_OUTTIME = 500;
    public static int FORGETPASSWORD_VERCODE_ERROR = 404;

    public static int MODIFIEDPASSWORD_SUCCESS = 200;
    public static int MODIFIEDPASSWORD_OLDPW_ERROR = 404;

    public static int CHOOSE_FROM_LOCAL = 0x005a;
    public static int CAMERA_CAPTURE = 0x0058;

    public static int UPDATE_USER_PIC_SUCCESS = 200;
    public static int UPDATE_USER_PIC_FAIL = 400;


    /**
     * These equal Activity.RESULT_OK and Activity.RESULT_CANCELED.
     */
    public static int CHOOSE_ENSURE = -1;
    public static int CHOOSE_UNENSURE = 0;

    public static String MULTIPART_FORM_DATA = "multipart/form-data";
    public static String BOUNDARY = "******";

    public static String DEFAULT_HEAD_PIC_URL = "http://203.0.113.11:8080/media/images/activity/pictures/bgimage_HftERvR.jpg";

    /**
     * 商户PID
     */
    public static String partner = "YOUR_PARTNER_ID";
    public static String _input_charset = "utf-8";
    public static String sign_type = "RSA";

    /**
     * Built once, when the class is initialised, from the value URL has at that moment.
     * Reassigning URL later does not change notify_url.
     */
    public static String notify_url = ComParameter.URL+"personal_info/alipay_notify/";

    public static String payment_type = "1";
    /**
     * 商户收款账号
     */
    public static String seller_id="seller@mail.example";
    /**
     * 支付宝有效时间
     */
    public static String it_b_pay = "30m";

    public static String extern_token = "YOUR_EXTERN_TOKEN";


    public static int PAGE_ITEM_NUMBER = 5;

    public static float DEFAULT_PRICE = -0.00101f;
    public static int FILTER_REQUEST_CODE = 0x22;
    public static int FILTER_RESULT_CODE = 0x21;

}
