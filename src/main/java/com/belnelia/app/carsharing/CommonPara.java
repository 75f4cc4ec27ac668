/*
 * Holds the server base address that request URLs are appended to, and two integer message codes.
 */
package com.belnelia.app.carsharing;

public class CommonPara {
    //服务器地址
    public static String URL = "https://api.carpool.example/";

    public static int GETMSG_BEGIN = 88;
    public static int GETMSG_END = 89;
}
