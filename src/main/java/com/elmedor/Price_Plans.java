package com.elmedor;

/**
 * Plain data holder for one price plan row.
 */
public class Price_Plans {

	/**
	 * Stays 0 when built with the seven-argument constructor, until setID or the eight-argument
	 * constructor assigns it.
	 */
	int _id;
	String _name;
	double _price;
	/**
	 * Seed plans pair 900 with "15 Minutes" and 3600 with "1 Hour".
	 */
	int _time;
	/**
	 * A long, so quotas above 2,147,483,647 fit. Seed plans store -1 or 1073741824.
	 */
	long _quota;
	int _upload;
	int _download;
	int _expire;

	// Empty constructor
	public Price_Plans() {
	}

	// constructor
	public Price_Plans(String _name, double _price, int _time, long _quota,
			int _upload, int _download, int _expire) {

		this._name = _name;
		this._price = _price;
		this._time = _time;
		this._quota = _quota;
		this._upload = _upload;
		this._download = _download;
		this._expire = _expire;
	}

	// constructor
	public Price_Plans(int _id, String _name, double _price, int _time,
			long _quota, int _upload, int _download, int _expire) {
		this._id = _id;
		this._name = _name;
		this._price = _price;
		this._time = _time;
		this._quota = _quota;
		this._upload = _upload;
		this._download = _download;
		this._expire = _expire;
	}

	// getting ID
	public int getID() {
		return this._id;
	}

	// setting id
	public void setID(int id) {
		this._id = id;
	}

	// getting name
	public String getName() {
		return this._name;
	}

	// setting name
	public void setName(String name) {
		this._name = name;
	}

	// getting period
	public int getTime() {
		return this._time;
	}

	// setting time
	public void setTime(int time) {
		this._time = time;
	}

	// getting price
	public double getPrice() {
		return this._price;
	}

	// setting price
	public void setPrice(double price) {
		this._price = price;
	}

	// getting upload speed
	public int getUpload() {
		return this._upload;
	}

	// setting upload speed
	public void setUpload(int speed) {
		this._upload = speed;
	}

	// getting download speed
	public int getDownload() {
		return this._download;
	}

	// setting download speed
	public void setDownload(int speed) {
		this._download = speed;
	}

	// getting quota
	public long getQuota() {
		return this._quota;
	}

	// setting quota
	public void setQuota(long quota) {
		this._quota = quota;
	}

	public int getExpire() {
		return this._expire;
	}

	// setting expire
	public void setExpire(int expire) {
		this._expire = expire;
	}

}
