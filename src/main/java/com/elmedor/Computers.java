/*
 * Holds one device record as plain fields: an id, four strings (device, IP address, MAC, user) and
 * five numbers (time, upload, download, quota, inactivity). Accessors read and write the fields
 * directly, with no validation, so nulls and negative values are stored as given. The shorter
 * constructor leaves the id at 0 until setID is called.
 */
package com.elmedor;

// Computers Domain Class
public class Computers {

    int _id;
    String _device;
    String _ipaddr;
    String _mac;
    String _user;
	/**
	 * time and inactivity are int, while upload, download and quota are long. Values must fit
	 * those widths before they are stored.
	 */
	int _time;
	long _upload;
	long _download;
	long _quota;
    int _inactivity;

    // Empty constructor
    public Computers() {
        
    }
    
    // Constructor
    public Computers(String device, String ipaddr, String mac, String user, long upload,  long download,  int time,  long quota, int inactivity) {
        // The parameters come in the order upload, download, time, quota, which differs from the
        // field order. Positional callers must follow the signature; swapping time and upload
        // still compiles through widening and silently stores the wrong values.
        this._device = device;
        this._ipaddr = ipaddr;
        this._mac = mac;
        this._user = user;
        this._upload = upload;
        this._download = download;
        this._time = time;
        this._quota = quota;
        this._inactivity = inactivity;        
    }

    // Constructor
    public Computers(int id, String device, String ipaddr, String mac, String user, long upload,  long download,  int time,  long quota, int inactivity) {
        // The id is set here as given, and no uniqueness check is made.
        this._id = id;
        this._device = device;
        this._ipaddr = ipaddr;
        this._mac = mac;
        this._user = user;
        this._upload = upload;
        this._download = download;
        this._time = time;
        this._quota = quota;
        this._inactivity = inactivity;        
    }
        
    // getting ID
    public int getID() {
        return this._id;
    }

    // setting id
    public void setID(int id) {
        this._id = id;
    }

    // getting device
    public String getDevice() {
        return this._device;
    }

    // setting device 
    public void setDevice(String device) {
        this._device = device;
    }

    // getting user
    public String getUser() {
        return this._user;
    }

    // setting user 
    public void setUser(String user) {
        this._user = user;
    }

    // getting Ip Address
    public String getIpAddr() {
        return this._ipaddr;
    }

    // setting Ip Address
    public void setIpAddr(String ipaddr) {
        this._ipaddr = ipaddr;
    }

    // getting MAC
    public String getMAC() {
        return this._mac;
    }

    // setting MAC
    public void setMAC(String mac) {
        this._mac = mac;
    }
    
    /**
     * getTime and setTime use int, so a caller holding a long value must narrow it first.
     */
    public int getTime() {
        return this._time;
    }
    
    public void setTime(int time) {
        this._time = time;
    }
    
    public long getUpload() {
        	return this._upload;
    	}

    	public void setUpload(long upload) {
    		this._upload = upload;
    	}

    	public long getDownload() {
    		return this._download;
    	}

    	public void setDownload(long download) {
    		this._download = download;
    	}
    
    public long getQuota() {
        return this._quota;
    }

    public void setQuota(long quota) {
        this._quota = quota;
    }

    public int getInactivity() {
        return this._inactivity;
    }

    public void setInactivity(int inactivity) {
        this._inactivity = inactivity;
    }

}
