/*
 * Holds one row of the users table. ElmedorDB fills it through the setters when reading and takes
 * values from the getters when inserting or updating. The constructor without an id suits new
 * rows, since the database assigns the id on insert, while the one with an id suits stored rows,
 * because updateUser and deleteUser match by getID.
 */
package com.elmedor;

public class User {
	
	// Users ID
	int _id;
	
	// Users user name
	String _user;
	
	// Users password
	String _password;
	
	// IP Address
	String _ipaddr;
	
	// MAC Address
	String _mac;
	
	// Users status
	String _status;
	
	// Users upload
	int _upload;
	
	// Users download
	int _download;
	
	// Users time quota
	int _time;
	
	// Users volume quota
	long _quota;
	
	// Account expiration
	int _expiration;
	
	// Last used
	int _lastused;
	
	// Account expiration in days after the first use
	int _expire_fu;

	
	/**
	 * Used by ElmedorDB.getAllUsers, which then sets every field from the cursor.
	 */
	public User() {
		
	}
	
	/**
	 * Leaves _id at 0, so passing this object to updateUser or deleteUser before setID matches
	 * only a row whose id is 0.
	 */
	public User(String user, String password, String ipaddr, String mac, String status, int upload,
			int download, int time, long quota, int expiration, int lastused, int expire_fu) {
		this._user = user;
		this._password = password;
		this._ipaddr = ipaddr;
		this._mac = mac;
		this._status = status;
		this._upload = upload;
		this._download = download;
		this._time = time;
		this._quota = quota;
		this._expiration = expiration;
		this._lastused = lastused;
		this._expire_fu = expire_fu;
	}
	
	public User(int id, String user, String password, String ipaddr, String mac, String status, int upload,
			int download, int time, long quota, int expiration, int lastused, int expire_fu) {
		this._id = id;
		this._user = user;
		this._password = password;
		this._ipaddr = ipaddr;
		this._mac = mac;
		this._status = status;
		this._upload = upload;
		this._download = download;
		this._time = time;
		this._quota = quota;
		this._expiration = expiration;
		this._lastused = lastused;
		this._expire_fu = expire_fu;
	}
	
	public int getID(){
		return this._id;
	}
	
	public void setID(int id){
		this._id = id;
	}
	
	public String getUser(){
		return this._user;
	}
	
	public void setUser(String user){
		this._user = user;
	}
	
	public String getPassword(){
		return this._password;
	}
	
	public void setPassword(String password){
		this._password = password;
	}
	
	public String getIpAddr(){
		return this._ipaddr;
	}
	
	public void setIpAddr(String ipaddr){
		this._ipaddr = ipaddr;
	}
	
	public String getMAC(){
		return this._mac;
	}
	
	public void setMAC(String mac){
		this._mac = mac;
	}
	
	public String getStatus(){
		return this._status;
	}
	
	public void setStatus(String status){
		this._status = status;
	}
	
	public int getTime(){
		return this._time;
	}
	
	public void setTime(int time){
		this._time = time;
	}
	
	/**
	 * Upload and download are int here, so ElmedorDB reads these columns with getInt, unlike
	 * Computers, whose values are read with getLong.
	 */
	public int getUpload(){
		return this._upload;
	}
	
	public void setUpload(int upload){
		this._upload = upload;
	}
	
	public int getDownload(){
		return this._download;
	}
	
	public void setDownload(int download){
		this._download = download;
	}
	
	public long getQuota(){
		return this._quota;
	}
	
	public void setQuota(long quota){
		this._quota = quota;
	}
	
	public int getExpiration(){
		return this._expiration;
	}
	
	public void setExpiration(int expiration){
		this._expiration = expiration;
	}
	
	public int getLastUsed(){
		return this._lastused;
	}
	
	public void setLastUsed(int lastused){
		this._lastused = lastused;
	}
	
	public int getExpireFU(){
		return this._expire_fu;
	}
	
	public void setExpireFU(int expire_fu){
		this._expire_fu = expire_fu;
	}
}
