/*
 * Converts server time text into a Date and reformats it. getDate drops everything up to and
 * including the first space and parses the rest with the US-locale pattern "MMM dd HH:mm:ss yyyy".
 * getDD and getMM reformat that Date through getOther.
 */
package com.belnelia.app.carsharing.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static Date getDate(String retime) {
        // When the text has no space, indexOf returns -1 and the whole string is parsed. Text that
        // does not match the pattern prints a stack trace and yields null.
        String timeStr = retime.substring(retime.indexOf(" ") + 1, retime.length());
        DateFormat format = new SimpleDateFormat("MMM dd HH:mm:ss yyyy", Locale.US);
        Date date = null;
        try {
            date = format.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getDD(String retime) {

        return getOther(retime, "yyyy-MM-dd");
    }
    public static String getMM(String retime) {

        return getOther(retime, "MM月dd日 HH:mm");
    }

    public static String getOther(String retime,String format){
        Date date = getDate(retime);
        // The output pattern uses the device's default locale, unlike the parser.
        DateFormat toDateFormat = new SimpleDateFormat(format);
        return toDateFormat.format(date);
    }
}
