/*
 * Keeps delivery-tracking rows, message records, owner messages, signatures and profile settings
 * in a local SQLite database named sdnd, whose six tables onCreate builds. Each insert method
 * copies its arguments into instance fields, builds ContentValues from those fields and writes
 * inside a transaction that is marked successful only when no SQLiteException is thrown.
 * m_trackingid and m_otp share one column layout, so several tracking inserts and the two delete
 * methods differ only in which of those two tables they target. The deletes take one
 * comma-separated string and share the dTrackList and bTrackListLast fields. Most methods close
 * the database in finally, so the next call reopens it through the helper.
 */
package com.mobile.android.sdnd.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Open helper for the sdnd database at version 1; the fields below are scratch copies of the
 * latest arguments of each insert or delete, not cached table contents.
 */
public class DataHelper extends SQLiteOpenHelper {

	// //////////////// DEFINE DATABASE AND TABLE NAME ///////////////////
	public static final String DATABASE_NAME = "sdnd";

	/**
	 * Table names are concatenated straight into SQL strings, so each must stay a valid bare
	 * SQLite identifier.
	 */
	public static final String TABLE_NAME = "m_trackingid";
	public static final String TABLE_OTP = "m_otp";
	public static final String TABLE_NAME_MESSAGE = "m_message";
	public static final String TABLE_NAME_HomeOwnerMessage = "m_ownermessage";
	public static final String TABLE_NAME_Signature = "m_signature";
	public static final String TABLE_NAME_SETTINGS = "m_setting";

	// //////////////// DEFINE DATABASE VERSION /////////////////////////
	public static final int DATABASE_VERSION = 1;

	/**
	 * onCreate repeats these columns for m_otp with otp_id as key, so a column change here must be
	 * copied there too. SQLite fills createdtime with the current UTC time whenever a row is
	 * inserted without it, which every insert in this class does.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "(" + "t_id INTEGER PRIMARY KEY AUTOINCREMENT," + "orderid VARCHAR,"
			+ "trackno VARCHAR," + "ordergroupid VARCHAR," + "ordertype VARCHAR,"
			+ "ccode VARCHAR," + "active VARCHAR," + "consigner VARCHAR,"
			+ "status integer,"
			+ "createdtime datetime default current_timestamp" + ")";

	public static final String DELETE_TABLE = "DROP TABLE IF EXISTS "
			+ TABLE_NAME;

	/**
	 * Last arrays passed to insertTrackingId or insertTrackingIdOTP; both methods overwrite them,
	 * and each loop step reads index i from all of them.
	 */
	String[] ordergroupid, orderid, trackno, ccode, ordertype, active;
	String[] q_ordergroupid, q_orderid, q_trackno, q_ccode, q_ordertype,
			q_active, q_consig;

	/**
	 * Latest arguments of MessageInsert, in the order of the m_message columns.
	 */
	String m_status, m_data, m_servermediaurl, m_mimetype, m_mimesize,
			m_localurl, m_pdin, m_mediatypeid;

	/**
	 * p_ fields hold the last single-row tracking insert, hm_ the last owner message, iS_ the last
	 * signature and is_ the last settings row; each group is overwritten by its own method on
	 * every call.
	 */
	String p_orderid, p_ccode, p_trackno, p_active, p_ordergroupid,
			p_consig, p_ordertype, hm_msgTitle, hm_msgBody, hm_msgValidity, hm_fromdate,
			hm_todate, hm_timestamp,iS_pdin,iS_sign,is_pdin,is_skype,is_fname,is_lname,is_com,
			is_add1,is_add2,is_cit,is_state,is_pcode,is_country,is_secretkey,is_digiSign;

	String filename, filetype, hm_fromtime, hm_totime;

	/**
	 * Opens nothing yet; SQLiteOpenHelper creates or opens the file on the first
	 * getWritableDatabase or getReadableDatabase call, running onCreate when the file is new.
	 */
	public DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// when table is created
		db.execSQL(CREATE_TABLE);
		// IF NOT EXISTS lets onUpgrade call this method again without failing on the tables that
		// survived its drop.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_OTP + "(otp_id INTEGER PRIMARY KEY AUTOINCREMENT,orderid VARCHAR,trackno VARCHAR,ordergroupid VARCHAR,ordertype VARCHAR,ccode VARCHAR,active VARCHAR,consigner VARCHAR,status integer,createdtime datetime default current_timestamp)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MESSAGE + "(m_id INTEGER PRIMARY KEY AUTOINCREMENT,status VARCHAR,data VARCHAR,servermediaurl VARCHAR,mimetype VARCHAR,mediasize VARCHAR,localurl VARCHAR,pdin VARCHAR,mediatypeid VARCHAR,createdtime datetime default current_timestamp)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_HomeOwnerMessage + "(om_id INTEGER PRIMARY KEY AUTOINCREMENT,messagetitle VARCHAR,messagebody VARCHAR,date VARCHAR,fromdate VARCHAR,todate VARCHAR,timestamp VARCHAR,createdtime datetime default current_timestamp)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_Signature + "(s_id INTEGER PRIMARY KEY AUTOINCREMENT,pdin VARCHAR,signatureurl VARCHAR,createdtime datetime default current_timestamp)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SETTINGS + "(s_id INTEGER PRIMARY KEY AUTOINCREMENT,pdin VARCHAR,skype VARCHAR,fname VARCHAR,lname VARCHAR,comp VARCHAR,add1 VARCHAR,add2 VARCHAR,city VARCHAR,state VARCHAR,pincode VARCHAR,country VARCHAR,secretkey VARCHAR,createdtime datetime default current_timestamp)");

	}

	/**
	 * On any version change only m_trackingid is dropped and rebuilt, losing its rows; the other
	 * five tables keep their data because onCreate skips tables that already exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Define logic for database version change here

		db.execSQL(DELETE_TABLE);
		onCreate(db);

	}

	/**
	 * Writes one m_trackingid row per entry of orderids, reading the same index from every array,
	 * so each other array needs at least orderids.length entries. An empty orderids throws
	 * ArrayIndexOutOfBoundsException at the first read below; only SQLiteException is caught, so
	 * it reaches the caller after finally has ended and closed the database.
	 */
	public void insertTrackingId(String orderids[], String ccodes[], String track[],
			String ordertype[], String actives[], String ord_grpid[]) {

		// Each array fills the column it is named for, so callers pass them in this order.
		orderid = orderids;
		this.ccode = ccodes;
		trackno = track;
		this.ordertype = ordertype;
		active = actives;
		ordergroupid = ord_grpid;

		SQLiteDatabase db = this.getWritableDatabase();

		// All rows go in one transaction, so an exception escaping the loop rolls back every row
		// already inserted in this call.
		db.beginTransaction();

		try {

			String firstOrderId = orderid[0];

			for (int i = 0; i < orderid.length; i++) {

				ContentValues values = new ContentValues();

				values.put("orderid", orderid[i]);
				values.put("trackno", trackno[i]);
				values.put("ordergroupid", ordergroupid[i]);
				values.put("ordertype", this.ordertype[i]);
				values.put("ccode", this.ccode[i]);
				values.put("active", active[i]);
				// New rows start with status 0 and consigner "empty"; insertTrackingIdPush is the
				// variant that stores a consigner taken from its arguments.
				values.put("status", 0);
				values.put("consigner", "empty");

				// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
				// written; that value is only logged, so a failed row neither stops the loop nor
				// prevents the commit.
				long rowId = db.insert(TABLE_NAME, null, values);

				Log.i("Insert", "" + rowId);

			}

			// Reached only when the whole loop ran; without it the endTransaction in finally rolls
			// back every insert of this call.
			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {

			db.endTransaction();
			db.close();

		}

	}

	/**
	 * Returns null unless the query yields a row or when a SQLiteException is thrown; with several
	 * matching rows, b ends as the bitmap decoded from the last one.
	 */
	public Bitmap getBitmap(int id) {

		Bitmap b = null;

		SQLiteDatabase db = this.getReadableDatabase();

		db.beginTransaction();

		try {

			// With id 42 the statement reads SELECT * FROM m_trackingid WHERE id = 42.
			String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE id"
					+ " = " + id;
			Cursor cursor = db.rawQuery(selectQuery, null);

			// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so b can be
			// null even when a row is found.
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					byte[] blob = cursor.getBlob(cursor.getColumnIndex("image"));
					b = BitmapFactory.decodeByteArray(blob, 0, blob.length);
				}
			}
			cursor.close();

			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

		return b;

	}

	// //////// For Tracking Id Delete //////////

	public ArrayList<String> dTrackList = new ArrayList<String>();
	/**
	 * bTrackListLast takes the four-character suffix of each id in dTrackList, index for index;
	 * deleteTrackingId and deleteOTP both clear and refill these lists and the two arrays below.
	 */
	public ArrayList<String> bTrackListLast = new ArrayList<String>();
	String[] dTrackArray, dTrackArrayLast;

	/**
	 * Deletes from m_trackingid every row whose trackno equals one of the comma-separated ids.
	 * Each id needs at least four characters: a shorter one makes substring throw
	 * StringIndexOutOfBoundsException before the try, so nothing is deleted and the exception
	 * reaches the caller. A null argument throws NullPointerException at split.
	 */
	public void deleteTrackingId(String trackingIds) {

		// The input is split on commas with any surrounding spaces, so "AB12345, CD67890" gives
		// "AB12345" and "CD67890". Both lists are fields shared with deleteOTP and are cleared
		// first, so only the ids of this call are processed.
		dTrackList.clear();
		bTrackListLast.clear();
		Collections.addAll(dTrackList, trackingIds.split("\\s*,\\s*"));

		dTrackArray = new String[dTrackList.size()];
		dTrackArray = dTrackList.toArray(dTrackArray);

		// keep only the last four characters of each tracking number
		for (int i = 0; i < dTrackArray.length; i++) {
			// "AB12345" gives "2345". The suffix array only sets how many times the delete loop
			// runs, which equals the number of ids.
			String trackSuffix = (dTrackArray[i].toString().substring(dTrackArray[i].toString().length() - 4));
			bTrackListLast.add(trackSuffix);

		}

		dTrackArrayLast = new String[bTrackListLast.size()];
		dTrackArrayLast = bTrackListLast.toArray(dTrackArrayLast);

		SQLiteDatabase db = this.getReadableDatabase();

		db.beginTransaction();

		try {

			// With "AB12345, CD67890" this runs twice, binding "AB12345" then "CD67890".
			// getReadableDatabase normally hands back the same writable connection, which is what
			// lets the DELETE write.
			for (int i = 0; i < dTrackArrayLast.length; i++) {

				String selectQuery = "DELETE FROM " + TABLE_NAME
						+ " WHERE trackno = ?";
				// Only the rows of this full tracking number go: "AB12345" leaves "ZZ92345".
				Cursor cursor = db.rawQuery(selectQuery, new String[] { dTrackArray[i] });

				// the statement only runs once the cursor is filled
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {

					}
				}
				cursor.close();

			}
			// Committing once after the loop keeps the deletes of all ids together; a
			// SQLiteException on any of them rolls every one back.
			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

	}

	/**
	 * Unlike insertTrackingId, consigner comes from consig rather than a fixed "empty". consig
	 * must have at least as many entries as or_id.
	 */
	public void insertTrackingIdPush(String or_id[], String track[],String o_grup_id[],
			String or_type[], String ccode[], String active[] ,String consig[]) {

		q_orderid = or_id;
		q_trackno = track;
		q_ordergroupid = o_grup_id;
		q_ordertype = or_type;
		q_ccode = ccode;
		q_active = active;
		q_consig = consig;


		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();

		try {

			// The arrays are indexed in parallel by q_orderid as in insertTrackingId; an empty
			// or_id throws ArrayIndexOutOfBoundsException on this read, which is not caught.
			String firstOrderId = q_orderid[0];

			for (int i = 0; i < q_orderid.length; i++) {

				ContentValues values = new ContentValues();

				values.put("orderid", q_orderid[i]);
				values.put("trackno", q_trackno[i]);
				values.put("ordergroupid", q_ordergroupid[i]);
				values.put("ordertype", q_ordertype[i]);
				values.put("ccode", q_ccode[i]);
				values.put("active", q_active[i]);
				values.put("consigner", q_consig[i]);
				values.put("status", 0);

				long rowId = db.insert(TABLE_NAME, null, values);

				Log.i("Insert", "" + rowId);

			}

			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {

			db.endTransaction();
			db.close();

		}

	}

	/**
	 * Inserts a single m_trackingid row from scalar values with status 0; the argument order
	 * differs from insertTrackingId, with ordertype third and ccode fourth. insertPushOTPSDD takes
	 * the same arguments and writes the same row into m_otp instead.
	 */
	public void insertTrackingIdPushOTP(String or_id, String track,String or_t,
			String ccode, String consig, String active ,String ord_grp_id) {

		p_orderid = or_id;
		p_ccode = ccode;
		p_trackno = track;
		p_ordertype = or_t;
		p_consig = consig;
		p_active = active;
		p_ordergroupid = ord_grp_id;


		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();

		try {

			ContentValues values = new ContentValues();

			values.put("orderid", p_orderid);
			Log.i("Insert", "" + p_orderid);
			values.put("trackno", p_trackno);
			values.put("active", p_active);
			values.put("ordergroupid", p_ordergroupid);
			values.put("status", 0);
			values.put("ccode", p_ccode);
			values.put("consigner","empty");
			values.put("ordertype", p_ordertype);

			long rowId = db.insert(TABLE_NAME, null, values);

			Log.i("Insert", "" + rowId);

			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {

			db.endTransaction();
			db.close();

		}

	}

	/**
	 * Adds one m_setting row; every call appends a new row, since nothing here updates or deletes
	 * earlier ones. The pcode argument is stored in the pincode column and secrekey in secretkey.
	 */
	public void insertInitialSetUp(String pdin, String skype,String f_name, String l_name,String comp,
			String add1, String add2, String city,String state,String pcode,String country,
			String secrekey, String digiSign) {

		is_pdin = pdin;
		is_skype = skype;
		is_fname = f_name;
		is_lname = l_name;
		is_com = comp;
		is_add1 = add1;
		is_add2 = add2;
		is_cit = city;
		is_state = state;
		is_pcode = pcode;
		is_country = country;
		is_secretkey = secrekey;
		is_digiSign = digiSign;



		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();

		try {

			ContentValues values = new ContentValues();

			values.put("pdin", is_pdin);
			values.put("skype", is_skype);
			values.put("fname",is_fname);
			values.put("lname",is_lname);
			values.put("comp", is_com);
			values.put("add1", is_add1);
			values.put("add2", is_add2);
			values.put("city", is_cit);
			values.put("state",is_state);
			values.put("pincode", is_pcode);
			values.put("country",is_country);
			values.put("secretkey",is_secretkey);


			long rowId = db.insert(TABLE_NAME_SETTINGS, null, values);

			Log.i("Insert", "" + rowId);

			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (SQLiteException e) {
			e.printStackTrace();
		}

	}



	/**
	 * Appends one m_message row with every value stored as text exactly as passed; title goes into
	 * the data column and mediasize reaches the mediasize column through the m_mimesize field.
	 */
	public void MessageInsert(String status, String title, String servermediaurl,
							  String mimetype, String mediasize, String localurl, String pdin,String mediatypeid) {

		m_status = status;
		m_data = title;
		m_servermediaurl = servermediaurl;
		m_mimetype = mimetype;
		m_mimesize = mediasize;
		m_localurl = localurl;
		m_pdin = pdin;
		m_mediatypeid = mediatypeid;




		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();

		try {

			ContentValues values = new ContentValues();

			values.put("status", m_status);
			values.put("data", m_data);
			values.put("servermediaurl", m_servermediaurl);
			values.put("mimetype", m_mimetype);
			values.put("mediasize", m_mimesize);
			values.put("localurl", m_localurl);
			values.put("pdin",m_pdin);
			values.put("mediatypeid",m_mediatypeid);


			long rowId = db.insert(TABLE_NAME_MESSAGE, null, values);

			Log.i("Insert", "" + rowId);

			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {

			db.endTransaction();
			db.close();

		}

	}

	//Home Owner Message Insert

	public void insertHomeOwnerMessage(String msgTitle, String msgBody, String msgValidity, String fromdate,
									   String todate, String timestamp){

		// msgValidity is written to the column named date; createdtime is set by SQLite and is
		// separate from the caller's timestamp string.
		hm_msgTitle = msgTitle;
		hm_msgBody=  msgBody;
		hm_msgValidity = msgValidity ;
		hm_fromdate=fromdate;
		hm_todate=todate;
		hm_timestamp=timestamp;

		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();

		try {

			ContentValues values = new ContentValues();

			values.put("messagetitle", hm_msgTitle);
			values.put("messagebody", hm_msgBody );
			values.put("date", hm_msgValidity);
			values.put("fromdate", hm_fromdate );
			values.put("todate", hm_todate);
			values.put("timestamp", hm_timestamp);

			long rowId = db.insert(TABLE_NAME_HomeOwnerMessage, null, values);

			Log.i("Insert", "" + rowId);

			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {

			db.endTransaction();
			db.close();

		}

	}


	//Insert Signature

	public void insertSignature(String pdin,String sign){

		// Each call appends a new m_signature row, so one pdin can collect several signature rows;
		// sign is stored in signatureurl as given.
		iS_pdin = pdin;
		iS_sign = sign ;
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {

			ContentValues valuess = new ContentValues();
			valuess.put("pdin", iS_pdin);
			valuess.put("signatureurl", iS_sign);
			long insert = db.insert(TABLE_NAME_Signature, null, valuess);
			Log.i("Insert", "" + insert);
			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();

		} finally {
			db.endTransaction();
			db.close();
		}


	}

	/**
	 * Writes the same row as insertTrackingIdPushOTP, with status 0, but into m_otp.
	 */
	public void insertPushOTPSDD(String or_id, String track,String or_t,
							  String ccode, String consig, String active ,String ord_grp_id) {

		p_orderid = or_id;
		p_ccode = ccode;
		p_trackno = track;
		p_ordertype = or_t;
		p_consig = consig;
		p_active = active;
		p_ordergroupid = ord_grp_id;


		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();

		try {

			ContentValues values = new ContentValues();

			values.put("orderid", p_orderid);
			values.put("trackno", p_trackno);
			values.put("active", p_active);
			values.put("ordergroupid", p_ordergroupid);
			values.put("status", 0);
			values.put("ccode", p_ccode);
			values.put("consigner","empty");
			values.put("ordertype", p_ordertype);

			long rowId = db.insert(TABLE_OTP, null, values);

			Log.i("Insert", "" + rowId);

			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {

			db.endTransaction();
			db.close();

		}

	}


	/**
	 * Takes the same arrays in the same order as insertTrackingId, but writes into
	 * m_otp.
	 */
	public void insertTrackingIdOTP(String orderids[], String ccodes[], String track[],
			String ordertype[], String actives[], String ord_grpid[]) {

		// Same parallel-array rules as insertTrackingId: every array needs at least
		// orderids.length entries, and an empty orderids throws uncaught at orderid[0]. These
		// assignments overwrite the fields insertTrackingId also uses.
		this.orderid = orderids;
		this.ccode = ccodes;
		this.trackno = track;
		this.ordertype = ordertype;
		active = actives;
		ordergroupid = ord_grpid;

		SQLiteDatabase db = this.getWritableDatabase();

		db.beginTransaction();

		try {

			String firstOrderId = orderid[0];

			for (int i = 0; i < orderid.length; i++) {

				ContentValues values = new ContentValues();

				values.put("orderid", orderid[i]);
				values.put("trackno", trackno[i]);
				values.put("ordergroupid", ordergroupid[i]);
				values.put("ordertype", this.ordertype[i]);
				values.put("ccode", this.ccode[i]);
				values.put("active", active[i]);
				values.put("status", 0);
				values.put("consigner", "empty");

				long rowId = db.insert(TABLE_OTP, null, values);

				Log.i("Insert", "" + rowId);

			}

			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {

			db.endTransaction();
			db.close();

		}

	}
	// DELETE OTP ARRAY List


	public void deleteOTP(String trackingIds) {

		// Same steps as deleteTrackingId against m_otp; clearing the shared lists here discards
		// whatever deleteTrackingId left in them.
		dTrackList.clear();
		bTrackListLast.clear();
		Collections.addAll(dTrackList, trackingIds.split("\\s*,\\s*"));

		dTrackArray = new String[dTrackList.size()];
		dTrackArray = dTrackList.toArray(dTrackArray);

		// keep only the last four characters of each tracking number
		for (int i = 0; i < dTrackArray.length; i++) {
			// Same four-character precondition: an id such as "A12" throws
			// StringIndexOutOfBoundsException here, before any row is deleted.
			String trackSuffix = (dTrackArray[i].toString().substring(dTrackArray[i].toString().length() - 4));
			bTrackListLast.add(trackSuffix);

		}

		dTrackArrayLast = new String[bTrackListLast.size()];
		dTrackArrayLast = bTrackListLast.toArray(dTrackArrayLast);

		SQLiteDatabase db = this.getReadableDatabase();

		db.beginTransaction();

		try {

			// "AB12345, CD67890" deletes the m_otp rows with trackno "AB12345" and "CD67890" in
			// one transaction; a SQLiteException on either rolls both back.
			for (int i = 0; i < dTrackArrayLast.length; i++) {

				String selectQuery = "DELETE FROM " + TABLE_OTP
						+ " WHERE trackno = ?";
				// Only the m_otp rows of this full tracking number go.
				Cursor cursor = db.rawQuery(selectQuery, new String[] { dTrackArray[i] });

				// the statement only runs once the cursor is filled
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {

					}
				}
				cursor.close();

			}
			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}

	}


}
