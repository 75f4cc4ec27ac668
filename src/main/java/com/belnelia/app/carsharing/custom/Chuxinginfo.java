/*
 * Read-only record of a trip's strings plus one int status, filled by one of five constructors
 * that each set a different subset of fields. Fields a constructor does not set stay null and
 * numstatus stays 0; with no setters, values cannot change after construction.
 */
package com.belnelia.app.carsharing.custom;

public class Chuxinginfo {

	private String id;
	
	private String phone;
	
	private String owner_status;
	
	private String start;
	
	private String date;
	
	private String dtnt;
	
	private String time;
	
	private String totnum;
	
	private String num;
	
	private String middle;
	
	private String price;
	
	private int numstatus;
	
	
	public Chuxinginfo(){
		
	}

	
	/**
	 * Sets every field except phone; the argument order (date before start) differs from the field
	 * declarations.
	 */
	public Chuxinginfo(int numstatus,String owner_status,String id,
    		String date,String start,String dtnt,String middle,
		    String time,
		    String totnum,String num,String price){
		this.numstatus=numstatus;
		this.id=id;
    	this.owner_status=owner_status;
    	this.date=date;
    	this.middle=middle;
        this.start=start;
        this.dtnt=dtnt;
        this.time=time;
        this.num=num;
        this.totnum=totnum;
        this.price=price;
	}
	
	/**
	 * Leaves id, phone and middle null and numstatus 0.
	 */
	public Chuxinginfo(String owner_status,
    		String date,String start,String dtnt,String time,
    		String totnum,String num,String price){
    	
    	this.date=date;
    	this.owner_status=owner_status;
        this.start=start;
        this.dtnt=dtnt;
        this.time=time;
        this.num=num;
        this.totnum=totnum;
        this.price=price;
    
}
	
	/**
	 * Same as the full constructor minus id, which stays null along with phone.
	 */
	public Chuxinginfo(int numstatus,String owner_status,
    		String date,String start,String dtnt,String middle,
		    String time,
		    String totnum,String num,String price){
		this.numstatus=numstatus;
    	this.owner_status=owner_status;
    	this.date=date;
    	this.middle=middle;
        this.start=start;
        this.dtnt=dtnt;
        this.time=time;
        this.num=num;
        this.totnum=totnum;
        this.price=price;
	}
	
	
	/**
	 * Only start and dtnt are set; the argument order is start, then dtnt.
	 */
	public Chuxinginfo(String start,String dtnt){
		this.dtnt=dtnt;
        this.start=start;
}
	/**
	 * The only constructor that sets phone; id, owner_status, start, dtnt and middle stay null.
	 */
	public Chuxinginfo(String date,
    		String time,
    		String totnum,String num,String price,String phone){
    	
    	this.date=date;
    	this.phone=phone;
    	this.time=time;
    	this.num=num;
    	this.totnum=totnum;
    	this.price=price;
    
}
	
	public String getId(){
		return id;
	}
	public String getOwner_status(){
		return owner_status;
	}
	public String getDate(){
		return date;
	}
	public String getStart(){
		return start;
	}
	
	
	public String getTime(){
		return time;
	}
	
	public String getNum(){
		return num;
	}
	public String getTotnum(){
		return totnum;
	}
	
	public String getMiddle(){
		return middle;
	}
	
	public String getPrice(){
		return price;
		
	}
	
	public String getDtnt(){
		return dtnt;
	}
	public String getPhone(){
		return phone;
	}
	
	public int getNumstatus(){
		return numstatus;
	}

	
	
	
	
	
	
	
	
}
