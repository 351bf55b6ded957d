/*
 * Keeps the app's SQLite database of users, computers, price plans, statistics and whitelist
 * entries, built on SQLiteOpenHelper so the platform calls onCreate on first open and onUpgrade
 * when the stored version differs from DATABASE_VERSION. Each add, update and delete method copies
 * an object's getters into ContentValues keyed by the column constants. The list readers rebuild
 * objects from cursor rows by column position, so those positions must follow the column order in
 * onCreate. The bench table sits outside that schema, and CreateBench must run before
 * getBenchCount, addBench or getBench touch it.
 */
package com.elmedor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ElmedorDB extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the platform call onUpgrade on existing installs, which empties
	 * all five schema tables.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_NAME = "ElmedorDB";

	private static final String TABLE_USERS = "users";

	/**
	 * Each constant serves both as the column name in SQL and as the ContentValues key, so
	 * renaming one changes the stored schema, and an existing database only picks that up through
	 * onUpgrade after a version bump.
	 */
	private static final String USERS_ID = "id";

	private static final String USERS_USER = "user";

	private static final String USERS_PASSWORD = "password";

	private static final String USERS_IPADDR = "ipaddr";

	private static final String USERS_MAC = "mac";

	private static final String USERS_STATUS = "status";

	private static final String USERS_TIME = "time";

	private static final String USERS_UPLOAD = "upload";

	private static final String USERS_DOWNLOAD = "download";

	private static final String USERS_QUOTA = "quota";

	private static final String USERS_EXPIRATION = "expiration";

	private static final String USERS_LASTUSED = "lastused";

	private static final String USERS_EXPIRE_DAYS_FU = "expire_fu";

	private static final String TABLE_COMPUTERS = "computers";

	private static final String COMPUTERS_ID = "id";

	private static final String COMPUTERS_DEVICE = "device";

	private static final String COMPUTERS_IPADDR = "ipaddr";

	private static final String COMPUTERS_MAC = "mac";

	private static final String COMPUTERS_USER = "user";

	private static final String COMPUTERS_UPLOAD = "upload";

	private static final String COMPUTERS_DOWNLOAD = "download";

	private static final String COMPUTERS_QUOTA = "quota";

	private static final String COMPUTERS_TIME = "time";

	private static final String COMPUTERS_INACTIVITY = "inactivity";

	/**
	 * Created only by CreateBench, not by onCreate, and not dropped by onUpgrade; its columns are
	 * named inline as id, bench1 and bench2.
	 */
	private static final String TABLE_BENCH = "bench";

	private static final String TABLE_PRICE_PLANS = "price_plans";

	private static final String PRICE_PLANS_ID = "id";

	private static final String PRICE_PLANS_NAME = "name";

	private static final String PRICE_PLANS_PRICE = "price";

	private static final String PRICE_PLANS_TIME = "time";

	private static final String PRICE_PLANS_QUOTA = "quota";

	private static final String PRICE_PLANS_UPLOAD = "upload";

	private static final String PRICE_PLANS_DOWNLOAD = "download";

	private static final String PRICE_PLANS_EXPIRE = "expire";

	private static final String TABLE_STATISTICS = "statistics";

	private static final String STATISTICS_ID = "id";

	private static final String STATISTICS_ACTIVE = "active";

	private static final String STATISTICS_ACCOUNT = "account";

	private static final String STATISTICS_IP = "ip";

	private static final String STATISTICS_MAC = "mac";

	private static final String STATISTICS_START_TIME = "start_time";

	private static final String STATISTICS_END_TIME = "end_time";

	private static final String STATISTICS_USAGE_TIME = "usage_time";

	private static final String STATISTICS_DOWNLOAD = "download";

	private static final String STATISTICS_UPLOAD = "upload";

	private static final String STATISTICS_SALES = "sales";

	private static final String TABLE_WHITELIST = "whitelist";

	private static final String WHITELIST_ID = "id";

	private static final String WHITELIST_IP = "ip";

	private static final String WHITELIST_URL = "url";

	/**
	 * A null cursor factory gives queries the platform's default cursors; the file itself opens
	 * lazily on the first getReadableDatabase or getWritableDatabase call.
	 */
	public ElmedorDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the positions getAllUsers reads, for example quota at index 9
		// and expire_fu at 12, so inserting a column in the middle shifts every later index.
		// UNSIGNED BIG INT gets INTEGER affinity in SQLite because the name contains INT, so
		// quotas are stored as signed 64-bit values and read back with getLong.
		String CREATE_USERS_TABLE = "CREATE TABLE " + TABLE_USERS + "("
				+ USERS_ID + " INTEGER PRIMARY KEY," + USERS_USER + " TEXT,"
				+ USERS_PASSWORD + " TEXT," + USERS_IPADDR + " TEXT,"
				+ USERS_MAC + " TEXT," + USERS_STATUS + " TEXT,"
				+ USERS_UPLOAD + " INTEGER," + USERS_DOWNLOAD + " INTEGER,"
				+ USERS_TIME + " INTEGER,"
				+ USERS_QUOTA + " UNSIGNED BIG INT, " + USERS_EXPIRATION
				+ " INTEGER," + USERS_LASTUSED + " INTEGER,"
				+ USERS_EXPIRE_DAYS_FU + " INTEGER)";

		// Same positional contract as users, read by getAllComputers: device at 1, quota at 8,
		// inactivity at 9.
		String CREATE_COMPUTERS_TABLE = "CREATE TABLE " + TABLE_COMPUTERS
				+ "(" + COMPUTERS_ID + " INTEGER PRIMARY KEY,"
				+ COMPUTERS_DEVICE + " TEXT," + COMPUTERS_IPADDR + " TEXT,"
				+ COMPUTERS_MAC + " TEXT," + COMPUTERS_USER + " TEXT,"
				+ COMPUTERS_UPLOAD + " INTEGER," + COMPUTERS_DOWNLOAD
				+ " INTEGER," + COMPUTERS_TIME + " INTEGER,"
				+ COMPUTERS_QUOTA + " UNSIGNED BIG INT," + COMPUTERS_INACTIVITY + " INTEGER)";

		// Price uses REAL affinity, so it is stored as a floating-point number.
		String CREATE_PRICE_PLANS_TABLE = "CREATE TABLE " + TABLE_PRICE_PLANS
				+ "(" + PRICE_PLANS_ID + " INTEGER PRIMARY KEY,"
				+ PRICE_PLANS_NAME + " TEXT," + PRICE_PLANS_PRICE + " REAL,"
				+ PRICE_PLANS_TIME + " INTEGER,"
				+ PRICE_PLANS_QUOTA + " UNSIGNED BIG INT," + PRICE_PLANS_UPLOAD
				+ " INTEGER," + PRICE_PLANS_DOWNLOAD + " INTEGER,"
				+ PRICE_PLANS_EXPIRE + " INTEGER)";

		// This table is only created here; no method in this class writes to or reads from it.
		String CREATE_STATISTICS_TABLE = "CREATE TABLE " + TABLE_STATISTICS
				+ "(" + STATISTICS_ID + " INTEGER PRIMARY KEY,"
				+ STATISTICS_ACTIVE + " INTEGER," + STATISTICS_ACCOUNT
				+ " TEXT," + STATISTICS_IP + " TEXT," + STATISTICS_MAC
				+ " TEXT," + STATISTICS_START_TIME + " INTEGER,"
				+ STATISTICS_END_TIME + " INTEGER," + STATISTICS_USAGE_TIME
				+ " INTEGER," + STATISTICS_DOWNLOAD + " UNSIGNED BIG INT,"
				+ STATISTICS_UPLOAD + " UNSIGNED BIG INT," + STATISTICS_SALES
				+ " TEXT)";

		String CREATE_WHITELIST_TABLE = "CREATE TABLE " + TABLE_WHITELIST
				+ "(" + WHITELIST_ID + " INTEGER PRIMARY KEY,"
				+ WHITELIST_IP + " TEXT," + WHITELIST_URL + " TEXT)";

		// The helper runs onCreate inside a transaction, so if one of these statements fails, none
		// of the tables is kept.
		db.execSQL(CREATE_USERS_TABLE);
		db.execSQL(CREATE_COMPUTERS_TABLE);
		db.execSQL(CREATE_PRICE_PLANS_TABLE);
		db.execSQL(CREATE_STATISTICS_TABLE);
		db.execSQL(CREATE_WHITELIST_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPUTERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRICE_PLANS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATISTICS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_WHITELIST);

		// Rebuilding through onCreate means any version change, whatever oldVersion is, ends with
		// empty tables; bench is not in the drop list, so an existing bench table and its rows
		// survive.
		onCreate(db);
	}

	/**
	 * Repeated calls are harmless because IF NOT EXISTS leaves an existing table and its rows
	 * untouched. It has to run before the other bench methods, since nothing else creates the
	 * table.
	 */
	public void CreateBench() {
		// Create benchmark table

		String CREATE_BENCH_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_BENCH
				+ "(id INTEGER PRIMARY KEY, bench1 TEXT, bench2 TEXT)";

		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL(CREATE_BENCH_TABLE);
	}

	// Benchmark result
	public class BenchResult {
		/**
		 * As a non-static inner class, BenchResult keeps a reference to its ElmedorDB and can only
		 * be built from an instance, as db.new BenchResult(a, b).
		 */
		private String bench1;
		private String bench2;

		public BenchResult(String first, String second) {
			this.bench1 = first;
			this.bench2 = second;
		}
	}

	// Adding new user
	public void addUser(User user) {
		SQLiteDatabase db = this.getWritableDatabase();

		// ipaddr, mac, status and lastused are not put, so a new row leaves them NULL until
		// something else writes them; the id is left out so SQLite assigns the INTEGER PRIMARY
		// KEY.
		ContentValues values = new ContentValues();
		values.put(USERS_USER, user.getUser());
		values.put(USERS_PASSWORD, user.getPassword());
		values.put(USERS_UPLOAD, user.getUpload());
		values.put(USERS_DOWNLOAD, user.getDownload());
		values.put(USERS_TIME, user.getTime());
		values.put(USERS_QUOTA, user.getQuota());
		values.put(USERS_EXPIRATION, user.getExpiration());
		values.put(USERS_EXPIRE_DAYS_FU, user.getExpireFU());

		// Inserting Row
		db.insert(TABLE_USERS, null, values);
		// Closing ends the helper's cached connection; the next getWritableDatabase or
		// getReadableDatabase call reopens it.
		db.close(); // Closing database connection
	}

	// Adding new computer
	public void addComputer(Computers computer) {
		SQLiteDatabase db = this.getWritableDatabase();

		// device and inactivity are not written, so a freshly added computer holds NULL in those
		// columns.
		ContentValues values = new ContentValues();
		values.put(COMPUTERS_USER, computer.getUser());
		values.put(COMPUTERS_IPADDR, computer.getIpAddr());
		values.put(COMPUTERS_MAC, computer.getMAC());
		values.put(COMPUTERS_UPLOAD, computer.getUpload());
		values.put(COMPUTERS_DOWNLOAD, computer.getDownload());
		values.put(COMPUTERS_TIME, computer.getTime());
		values.put(COMPUTERS_QUOTA, computer.getQuota());

		// Inserting Row
		db.insert(TABLE_COMPUTERS, null, values);
		db.close(); // Closing database connection
	}

	// Adding new price plans
	public void addPrice_Plans(Price_Plans plans) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(PRICE_PLANS_NAME, plans.getName());
		values.put(PRICE_PLANS_PRICE, plans.getPrice());
		values.put(PRICE_PLANS_TIME, plans.getTime());
		values.put(PRICE_PLANS_QUOTA, plans.getQuota());
		values.put(PRICE_PLANS_UPLOAD, plans.getUpload());
		values.put(PRICE_PLANS_DOWNLOAD, plans.getDownload());
		values.put(PRICE_PLANS_EXPIRE, plans.getExpire());

		// Inserting Row
		db.insert(TABLE_PRICE_PLANS, null, values);
		db.close(); // Closing database connection
	}

	// Adding new white list
	public void addWhiteList(WhiteList list) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(WHITELIST_IP, list.getIP());
		values.put(WHITELIST_URL, list.getUrl());

		// Inserting Row
		db.insert(TABLE_WHITELIST, null, values);
		db.close(); // Closing database connection
	}

	// Update single computer
	public int updateComputer(Computers computer) {
		// Writes the same seven fields as addComputer, so device and inactivity in the row keep
		// their stored values. Because id is the primary key, the returned count is 1 when a row
		// has computer.getID() and 0 when none does.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COMPUTERS_USER, computer.getUser());
		values.put(COMPUTERS_IPADDR, computer.getIpAddr());
		values.put(COMPUTERS_MAC, computer.getMAC());
		values.put(COMPUTERS_UPLOAD, computer.getUpload());
		values.put(COMPUTERS_DOWNLOAD, computer.getDownload());
		values.put(COMPUTERS_TIME, computer.getTime());
		values.put(COMPUTERS_QUOTA, computer.getQuota());

		// updating row
		return db.update(TABLE_COMPUTERS, values, COMPUTERS_ID + " = ?",
				new String[] { String.valueOf(computer.getID()) });
	}

	// Update single user
	public int updateUser(User user) {
		SQLiteDatabase db = this.getWritableDatabase();

		// ipaddr, mac, status and lastused are not in the values, so an update keeps what those
		// columns already hold even if the User object carries other values.
		ContentValues values = new ContentValues();
		values.put(USERS_USER, user.getUser());
		values.put(USERS_PASSWORD, user.getPassword());
		values.put(USERS_UPLOAD, user.getUpload());
		values.put(USERS_DOWNLOAD, user.getDownload());
		values.put(USERS_TIME, user.getTime());
		values.put(USERS_QUOTA, user.getQuota());
		values.put(USERS_EXPIRATION, user.getExpiration());
		values.put(USERS_EXPIRE_DAYS_FU, user.getExpireFU());

		// updating row
		return db.update(TABLE_USERS, values, USERS_ID + " = ?",
				new String[] { String.valueOf(user.getID()) });
	}

	// Deleting single user
	public void deleteUser(User user) {
		// The id is bound as a string for the ? placeholder; SQLite applies the column's INTEGER
		// affinity to it, so user id 5 becomes "5" and still matches row 5.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_USERS, USERS_ID + " = ?",
				new String[] { String.valueOf(user.getID()) });
		db.close();
	}

	// Deleting single computer
	public void deleteComputer(Computers computer) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_COMPUTERS, COMPUTERS_ID + " = ?",
				new String[] { String.valueOf(computer.getID()) });
		db.close();
	}

	// Getting benchmarks Count
	public int getBenchCount() {
		// Loads every row just to count them with getCount; an empty table gives 0. The query
		// throws SQLiteException if CreateBench has not created the table yet.
		String countQuery = "SELECT * FROM " + TABLE_BENCH;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	// Adding new bench
	public void addBench(Bench bench) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Keys are literal column names because the bench table has no constants.
		values.put("bench1", bench.getBench1());
		values.put("bench2", bench.getBench2());

		// Inserting Row
		db.insert(TABLE_BENCH, null, values);
		db.close(); // Closing database connection
	}

	// Get single bench
	public Bench getBench() {
		Bench bench = new Bench();

		// Only the row with id 1 is read, which is the row the first insert into a new bench table
		// receives; later rows are never returned here.
		String selectQuery = "SELECT * FROM " + TABLE_BENCH + " WHERE id=1";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// If no row has id 1, no setter runs and the caller gets the Bench exactly as its
		// no-argument constructor left it.
		if (cursor.moveToFirst()) {
			bench.setID(cursor.getInt(0));
			bench.setBench1(cursor.getString(1));
			bench.setBench2(cursor.getString(2));
		}
		cursor.close();

		return bench;
	}

	// Getting All users
	public List<User> getAllUsers() {
		List<User> users = new ArrayList<User>();

		// Select all Query
		String selectQuery = "SELECT  * FROM " + TABLE_USERS;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				User user = new User();
				// Indexes follow the column order from onCreate, e.g. index 9 is quota, read as
				// long for its 64-bit values, while upload and download are read as int to fit
				// User's int setters.
				user.setID(cursor.getInt(0));
				user.setUser(cursor.getString(1));
				user.setPassword(cursor.getString(2));
				user.setIpAddr(cursor.getString(3));
				user.setMAC(cursor.getString(4));
				user.setStatus(cursor.getString(5));
				user.setUpload(cursor.getInt(6));
				user.setDownload(cursor.getInt(7));
				user.setTime(cursor.getInt(8));
				user.setQuota(cursor.getLong(9));
				user.setExpiration(cursor.getInt(10));
				user.setLastUsed(cursor.getInt(11));
				user.setExpireFU(cursor.getInt(12));

				// Adding user to list
				users.add(user);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return user list
		return users;
	}

	// Getting All computers
	public List<Computers> getAllComputers() {
		List<Computers> computers = new ArrayList<Computers>();

		// Select all Query
		String selectQuery = "SELECT  * FROM " + TABLE_COMPUTERS;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Computers computer = new Computers();
				computer.setID(cursor.getInt(0));
				computer.setDevice(cursor.getString(1));
				computer.setIpAddr(cursor.getString(2));
				computer.setMAC(cursor.getString(3));
				computer.setUser(cursor.getString(4));
				// Unlike users, upload and download are read with getLong, matching the long
				// setters on Computers.
				computer.setUpload(cursor.getLong(5));
				computer.setDownload(cursor.getLong(6));
				computer.setTime(cursor.getInt(7));
				computer.setQuota(cursor.getLong(8));
				computer.setInactivity(cursor.getInt(9));

				// Adding computer to list
				computers.add(computer);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return computer list
		return computers;
	}

	// Delete all computers
	public void deleteAllComputers() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row while the table and its schema stay.
		db.delete(TABLE_COMPUTERS, null, null);
	}

}
