/*
 * Converts comma-separated day numbers between a 1-based display form and a 0-based upload form;
 * the two methods are exact mirrors. An empty string is returned unchanged, and a null input
 * throws at isEmpty.
 */
package com.belnelia.app.carsharing.util;

/**
 * 用于处理星期的上传（数据库）、显示的转换
 *
 */
public class WeekUtils {
	
	/**
	 * 1-7的传串转为0-6的传串，，用来上传
	 * @param str_showWeek 1从开始的串
	 * @return 0从开始的串
	 */
	public static String showToUploadWeek(String str_showWeek){
		if(!str_showWeek.isEmpty()){//传来的串不为空
			String[] strArr_showWeek = str_showWeek.split(",");
	    	StringBuilder sb_showWeek = new StringBuilder();
	    	int[] intArr_showWeek = new int[strArr_showWeek.length];
	    	for(int i = 0; i<intArr_showWeek.length; i++){
	    		intArr_showWeek[i] = Integer.parseInt(strArr_showWeek[i]);
	    		// Each token is parsed, so a token like " 3" throws NumberFormatException; for
	    		// example "2,5" builds "1,4,".
	    		sb_showWeek.append((intArr_showWeek[i] - 1) + ",");
	    	}
	    	String str_uploadWeek = sb_showWeek.toString();
	    	// Cuts the trailing comma added by the last loop pass.
	    	str_uploadWeek = str_uploadWeek.substring(0, str_uploadWeek.length()-1);
	    	str_showWeek = str_uploadWeek;
		}
		return str_showWeek;
	}
	/**
	 * 0-6的传串转为1-7的传串，，用来显示
	 * @param str_uploadWeek 0从开始的串
	 * @return 1从开始的串
	 */
	public static String uploadToShowWeek(String str_uploadWeek){
		if(!str_uploadWeek.isEmpty()){//传来的串不为空
			String[] strArr_uploadWeek = str_uploadWeek.split(",");
	    	StringBuilder sb_uploadWeek = new StringBuilder();
	    	int[] intArr_uploadWeek = new int[strArr_uploadWeek.length];
	    	for(int i = 0; i<intArr_uploadWeek.length; i++){
	    		intArr_uploadWeek[i] = Integer.parseInt(strArr_uploadWeek[i]);
	    		// For example "0,6" builds "1,7," before the trailing comma is removed.
	    		sb_uploadWeek.append((intArr_uploadWeek[i] + 1) + ",");
	    	}
	    	String str_showWeek = sb_uploadWeek.toString();
	    	str_showWeek = str_showWeek.substring(0, str_showWeek.length()-1);
	    	str_uploadWeek = str_showWeek;
		}
		return str_uploadWeek;
	}
}
