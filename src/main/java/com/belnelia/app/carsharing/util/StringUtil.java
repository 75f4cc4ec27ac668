/*
 * Validates the registration and carpool-route form fields, and joins string arrays with '&'.
 * isBasicInfo and isLineInfo run their checks in order and stop at the first failure. On a failure
 * they show a modal alert through judgeMessage and return false. The Context passed in must
 * therefore be able to host a dialog. isPhonenum and isPassw are the format checks behind the
 * registration rules.
 */
package com.belnelia.app.carsharing.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
 // 拼接字符串，以&连接
 public static String connectString(String[] strings) {
  StringBuffer buffer = new StringBuffer();
  for (String s : strings) {
   buffer.append(s + "&");
  }
  
  if (buffer.length() > 0) {
   // Drops the trailing '&', so {"a","b"} gives "a&b"; an empty array gives "".
   buffer.deleteCharAt(buffer.length() - 1);
  }
  
  return buffer.toString();
 }
 
 // 判断乘客数目输入是否符合规范
 public static boolean isperson(String person) {
  // Accepts 1 to 6 only; non-numeric or empty input throws NumberFormatException instead of
  // returning false.
  return Integer.parseInt(person) <= 6 && Integer.parseInt(person) > 0 ; 
 }
 // 判断个人基本信息是否均填写完毕
 public static boolean isBasicInfo(String name,String passw,String passwconfirm,String phone,String unvst,String sch,String captcha,Context mcont){
 
  boolean flag=true;
  // Only the first failing rule shows a dialog. passw must be non-null, because isPassw calls
  // matches on it.
  if(isPassw(passw)==false)
   {
 judgeMessage(mcont, "密码只能由数字、字母构成");
 flag=false;
}
  else if(passw.length()<6)
   {
   judgeMessage(mcont, "密码至少六位");
   flag=false;
   }
  else if(passw.equals(passwconfirm)==false)
  {
   judgeMessage(mcont, "两次输入的密码不一致，，请重新输入");
   flag=false;
  }
  else if(isPhonenum(phone)==false)
  {
   judgeMessage(mcont, "请输入正确的手机号码");
   flag=false;
  }
  else if((name==null)||(unvst==null)||(sch==null)||(captcha==null)||(name.equals(""))||(unvst.equals(""))||(sch.equals(""))||(captcha.equals("")))
  {
   judgeMessage(mcont, "有基本信息项未填");
   flag=false;
  }

      return flag;
 }
 // 判断拼车线路信息是否非空
 public static boolean isLineInfo(String start,String dtnt,String str_week,String time,Context mcont){
	 boolean flag=false;
	  // A time of ":00" or a week of "选择星期" counts as unfilled; time and str_week are not
	  // null-checked.
	  if((start==null)||(dtnt==null)||(start.equals(""))||(dtnt.equals(""))||(time.equals(":00"))||(str_week.equals("选择星期"))){
	   judgeMessage(mcont, "起点、终点、星期、出发时间必填");
	  }
	 else
		 flag=true;
      return flag;
 }
 // 弹出提示窗口
 public static void judgeMessage(Context context, String message) {
  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
  alertDialogBuilder.setTitle("系统提示");
  alertDialogBuilder.setMessage(message);
  alertDialogBuilder.setPositiveButton("确定",
    new DialogInterface.OnClickListener() {
     @Override
     public void onClick(DialogInterface dialog, int which) {
     }
    }
   );
  // show() does not block, so the caller gets false while the dialog is still open; the empty
  // listener lets the button just dismiss it.
  alertDialogBuilder.create().show();
 }
 // 判断电话
 public static boolean isPhonenum(String str) { 
         boolean b = false;
        try 
        { 
        	// Only 11-character mobile numbers and 12-character landlines reach the pattern; a null
        	// string throws inside the try and returns false.
        	if(str.length()==11||str.length()==12){
        		// The pattern matches an 11-digit mobile number with one of the listed prefixes,
        		// or a landline such as "010-12345678" or "0123-1234567" (12 characters).
        		Pattern p = Pattern.compile("^(((13[0-9])|(15([0-9]))|(147)|(18[0-9]))\\d{8})|(0\\d{2}-\\d{8})|(0\\d{3}-\\d{7})$");
             Matcher m = p.matcher(str);
             b = m.matches(); 
        	}
        	else
        		 b=false;
         } 
        catch (Exception e)
         { } 
         return b; 
    }
 // 判断密码
 public static boolean isPassw(String str) { 
 
	 // The '+' makes an empty password fail as well.
	 return str.matches("[0-9a-zA-Z]+") ; 
	    }
}
