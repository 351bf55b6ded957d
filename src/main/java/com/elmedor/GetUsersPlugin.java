/*
 * A Cordova plugin that returns every user from Globals.ADB as a JSON array, one object per user.
 * It ignores action, args and callbackId, so any call gets the same list.
 */
package com.elmedor;

import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUsersPlugin extends CordovaPlugin {
	
	public static final String GET_USERS = "getUser";
	
	public static final String TAG = "GetUsersPlugin";
    
	/**
	 * Answers the users as a JSON array, one object per user.
	 */
	public PluginResult execute(String action, JSONArray args, String callbackId){
		List<User> list = Globals.ADB.getAllUsers();
		JSONArray users = new JSONArray();
		for (User c: list) { 
			JSONObject userObject = new JSONObject();
			// A JSONException stops filling this object, but the partial object is still added
			// below.
			try {
				userObject.put("user", c.getUser());
				userObject.put("password", c.getPassword());
				userObject.put("ipaddr", c.getIpAddr());
				userObject.put("status", c.getStatus());
				// The numeric fields are sent as decimal strings rather than JSON numbers.
				userObject.put("time", Integer.toString(c.getTime()));
				userObject.put("quota", Long.toString(c.getQuota()));
				userObject.put("download", Integer.toString(c.getDownload()));
				userObject.put("upload", Integer.toString(c.getUpload()));
				
			} catch (JSONException e) {
			}
			users.put(userObject);
		}
		// An empty user list yields [] with OK status.
		return new PluginResult(PluginResult.Status.OK, users);
		
	}

}
