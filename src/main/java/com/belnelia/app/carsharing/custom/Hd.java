/*
 * Immutable holder of five strings (name, spot, time, num and user), set once by the constructor
 * and exposed only through getters.
 */
package com.belnelia.app.carsharing.custom;

public class Hd {

	private String name;
	
	private String spot;
	
	private String time;
	
	private String num;
	
	private String user;
	
	
	/**
	 * Arguments are stored as given, null included.
	 */
	public Hd(String name,String spot,
			    String time,
			    String num,String user){
		
	    	this.name=name;
	        this.spot=spot;
	        this.time=time;
	        this.num=num;
	        this.user=user;
	    
	}
	
	public String getName(){
		return name;
	}
	public String getSpot(){
		return spot;
	}
	
	public String getTime(){
		return time;
	}
	
	public String getNum(){
		return num;
	}
	public String getUser(){
		return user;
	}
	
}
