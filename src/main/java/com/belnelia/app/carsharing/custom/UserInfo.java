/*
 * Holds a user profile in static fields, so there is one copy per process, shared by every
 * instance and by code that uses UserInfo directly. The constructor and the instance setters all
 * write those shared fields, so creating a new UserInfo overwrites whatever an earlier one set.
 * Any getter returns the latest value no matter which instance it is called on.
 */
package com.belnelia.app.carsharing.custom;

public class UserInfo {
	
	//个人信息
	public  static  String username;//用户名
	public  static  String password;//密码
	public  static  String gender;//性别    0   1
	public  static  String  contact_phone;//联系方式
	public  static  String  avatar;//加个pic    head后的val
	public  static  String  weekly;//返回一周天数的String
    public  static String static_status;
    public  static String end_point;
    public  static String middle_points;
    public  static String start_point;
    
	/**
	 * Fields the constructor leaves out keep their current values; only these flags and the two
	 * counters start with non-null defaults.
	 */
	public  static  String is_personal="0";//是否个人认证 0未认证 1认证
	public  static  String is_student="0";//是否学生认证 0未认证 1认证
	public  static  String is_teacher="0";//是否老师 0未认证 1认证
	public  static  String price;
	
	public  static  String register_time;//注册时间
    
    /**
     * The default is the text "(0)" with parentheses, not a bare number; the constructor replaces
     * it with whatever string it receives.
     */
    public static  String mychuxingnum="(0)";//我的出行次数
    public static  String myhuodongnum="(0)";//我的活动次数
    public static  String nickname;//昵称
    public  static String mytriptime;

    public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

    public String getStatic_status() {
		return static_status;
	}

	public void setStatic_status(String static_status) {
		this.static_status = static_status;
	}

	public String getWeekly() {
		return weekly;
	}

	public void setWeekly(String weekly) {
		this.weekly = weekly;
	}

    public String getMytriptime() {
		return mytriptime;
	}

	public void setMytriptime(String mytriptime) {
		this.mytriptime = mytriptime;
	}

    public UserInfo(){}
    /**
     * Maps nick_name to nickname, my_activity_num to myhuodongnum and my_trip_num to mychuxingnum;
     * avatar, weekly, mytriptime and the three point fields are not touched and keep their earlier
     * values.
     */
    public  UserInfo( String username,String password,
    		 String gender, String contact_phone, String is_personal, String is_student,
    		String is_teacher, String register_time,String nick_name,String my_activity_num,String my_trip_num,
    		String static_status,String price)
    {
    	// Passing null for a flag replaces its "0" default with null.
    	this.static_status=static_status;
    	this.nickname=nick_name;
    	this.username=username;
    	this.password=password;
    	this.gender=gender;
    	this.contact_phone=contact_phone;
    	this.is_personal=is_personal;
    	this.is_student=is_student;
    	this.is_teacher=is_teacher;
    	this.register_time=register_time;
    	this.myhuodongnum=my_activity_num;
    	this.mychuxingnum=my_trip_num;
        this.price=price;
    }
    
    
    public void setAvatar(String avatar){
    	this.avatar=avatar;
    }
    
    /**
     * Static, unlike most accessors here, so it can be read without an instance; setAvatar still
     * needs one.
     */
    public static String getAvatar(){
    	return avatar;
    }
    
    public void setNickname(String nickname){
    	this.nickname=nickname;
    }
    public String getNickname(){
    	return nickname;
    }
    
    public void setRegister_time(String register_time){
    	this.register_time=register_time;
    }
    public String getRegister_time(){
    	return register_time;
    }
 
    public void setContact_phone(String contact_phone){
    	this.contact_phone=contact_phone;
    }
    public String getContact_phone(){
    	return contact_phone;
    }

    public void setGender(String gender){
    	this.gender=gender;
    }
    public String getGender(){
    	return gender;
    }
    public void setIs_personal(String is_personal){
    	this.is_personal=is_personal;
    }
    public String getIs_personal(){
    	return is_personal;
    }
    public void setIs_student(String is_student){
    	this.is_student=is_student;
    }
    public String getIs_student(){
    	return is_student;
    }
    public void setIs_teacher(String is_teacher){
    	this.is_teacher=is_teacher;
    }
    public String getIs_teacher(){
    	return is_teacher;
    }
    public void setPassword(String password){
    	this.password=password;
    }
    public String getPassword(){
    	return password;
    }
    
    public void setUsername(String username){
    	this.username=username;
    }
    public String getUsername(){
    	return username;
    }
    public String getStart_point(){
    	return start_point;
    }
    public void setStart_point(String start_point){
    	this.start_point=start_point;
    }

    public String getMiddle_points() {
    	return middle_points;
    }
    public void setMiddle_points(String middle_points) {
    	this.middle_points = middle_points;
    }

    /**
     * The activity-count setter and getter are static; the trip-count pair below is not, but both
     * pairs reach the same kind of shared field.
     */
    public static void setMyhuodongnum(String myhuodongnum) {
        UserInfo.myhuodongnum = myhuodongnum;
    }

    public static String getMyhuodongnum() {
        return myhuodongnum;
    }
    public String getEnd_point(){
    	return end_point;
    }
    public void setEnd_point(String end_point){
    	this.end_point=end_point;
    }

    public String getMychuxingnum(){
    	return mychuxingnum;
    }

    public void setMychuxingnum(String mychuxingnum){
    	this.mychuxingnum=mychuxingnum;
    }






}
