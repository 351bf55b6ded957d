/*
 * Holds one whitelist row: an IP, a URL and the database id; ElmedorDB.addWhiteList stores the IP
 * and URL and lets SQLite assign the id.
 */
package com.elmedor;

public class WhiteList {
	
	// White list ID
	int _id;
	
	// IP
	String _ip;
	
	// URL
	String _url;
	
	
	public WhiteList() {
		
	}
	
	/**
	 * Leaves _id at 0 until setID is called.
	 */
	public WhiteList(String ip, String url) {
		
		this._ip = ip;
		this._url = url;
		
	}
	
	public WhiteList(int id, String ip, String url) {
		
		this._id = id;
		this._ip = ip;
		this._url = url;
		
	}
	
	public int getID(){
		return this._id;
	}
	
	public void setID(int id){
		this._id = id;
	}
	
	// Get IP
	public String getIP(){
		return this._ip;
	}
	
	// Set IP
	public void setIP(String ip){
		this._ip = ip;
	}
	
	public String getUrl(){
		return this._url;
	}
	
	public void setUrl(String url){
		this._url = url;
	}
}
