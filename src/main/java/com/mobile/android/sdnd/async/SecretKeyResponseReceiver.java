/*
 * Handles push broadcasts by branching on the "action" extra, compared case-insensitively. Device
 * setup stores the owner's profile in the "sdd" preferences and the database, then opens lock
 * configuration. Order pushes are written through DataHelper, and most branches then open the home
 * screen. The remote door branch forwards the request with the stored temperature preference.
 * Kiosk disable clears the kiosk flag and launches another package. Owner messages and signatures
 * are stored. The secret-key extra is read before any branch. Errors are shown as toasts, and
 * UnCaughtException is installed as the default handler; one outer catch covers whatever the inner
 * ones do not.
 */
package com.mobile.android.sdnd.async;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.mobile.android.sdnd.HomeScreen;
import com.mobile.android.sdnd.LockActivityConfigure;
import com.mobile.android.sdnd.RemoteDoorOpen;
import com.mobile.android.sdnd.database.DataHelper;
import com.mobile.android.sdnd.json.UnCaughtException;
import com.mobile.android.sdnd.kiosk.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecretKeyResponseReceiver extends BroadcastReceiver {

	public static final String ACTION_RESP = "ACQUIRED_SECRET";
	/**
	 * This is the preference key; the intent extra itself is read by the literal name
	 * "sdd_service_secretkey".
	 */
	public static final String sdd_service_secretkey = "secretkey";
	public static final String sdd = "sdd";
	public static final String Pdin = "pdin";
	public static final String firstname = "firstname";
	public static final String lastname = "lastname";
	public static final String company = "company";
	public static final String address_1 = "address_1";
	public static final String address_2 = "address_2";
	public static final String city = "city";
	public static final String state = "state";
	public static final String postcode = "postcode";
	public static final String country = "country";
	public static final String digital_signature = "digital_signature";
	public static final String door_timings = "door_timings";
	public static final String max_door_open_duration = "max_door_open_duration";
	public static final String s_fahrenheit = "s_fahrenheit";
	SharedPreferences sharedpreferences;
	String fah;
	Double fahrenheit;
	String act, pdin, pdins, skey, skype, fname, lname, digi_sign, max_door_time,
			add_1, add_2, comp, cit, sta, pcode, coun, signature_url;
	private String devsecret;
	DataHelper dbHelper;
	SQLiteDatabase db;
	String ord_grp_id, q_orderid, q_trackno, or, cc, consig, active, ord;
	String tr, ts;
	String messageTitle, messageBody, messageValidity, fromdate, todate;
	String[] mOrderIdArray, mTracknoArray, mOrdertypeArray, mCcodeArray,
			mActiveArray, mConsigArray, mOrderGroupArray;
	Date fromddates, todates;
	/**
	 * These lists are never cleared here, so each quickcreate_delivery handled by the same
	 * instance appends to what earlier ones left.
	 */
	public ArrayList<String> g_ordergroupList = new ArrayList<String>();
	public ArrayList<String> g_orderidList = new ArrayList<String>();
	public ArrayList<String> g_trackno = new ArrayList<String>();
	public ArrayList<String> g_ordertype = new ArrayList<String>();
	public ArrayList<String> g_ccodeList = new ArrayList<String>();
	public ArrayList<String> g_activeList = new ArrayList<String>();
	public ArrayList<String> g_consigList = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			devsecret = intent.getStringExtra("sdd_service_secretkey");
			act = intent.getStringExtra("action");
			// A missing action extra leaves act null; the call throws, and the outer catch handles
			// it.
			if (act.equalsIgnoreCase("initialize_device_setup")) {
				try {

					pdin = intent.getStringExtra("pdin");
					fname = intent.getStringExtra("first_name");
					lname = intent.getStringExtra("last_name");
					comp = intent.getStringExtra("company");

					add_1 = intent.getStringExtra("address_1");
					add_2 = intent.getStringExtra("address_2");
					cit = intent.getStringExtra("city");
					sta = intent.getStringExtra("state");
					pcode = intent.getStringExtra("postcode");
					coun = intent.getStringExtra("country");
					digi_sign = intent.getStringExtra("digi_sign");
					max_door_time = intent.getStringExtra("max_door_open_duration");
					sharedpreferences = context.getSharedPreferences(sdd,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedpreferences.edit();
					// Calling putString with a null value removes the key, so a missing pdin
					// leaves Pdin absent and fails the check below.
					editor.putString(Pdin, pdin);
					editor.putString(sdd_service_secretkey, devsecret);
					editor.putString(firstname, fname);
					editor.putString(lastname, lname);
					editor.putString(company, comp);

					editor.putString(address_1, add_1);
					editor.putString(address_2, add_2);

					editor.putString(city, cit);
					editor.putString(state, sta);
					editor.putString(postcode, pcode);
					editor.putString(country, coun);
					editor.putString(digital_signature, digi_sign);
					// The door timing is always stored as "10", whatever the intent carries.
					editor.putString(door_timings, "10");
					editor.putString(max_door_open_duration, max_door_time);
					
					editor.commit();
					// The database writes and the lock setup screen happen only when a non-empty
					// pdin was received and stored.
					if (sharedpreferences.contains(Pdin) && pdin != null
							&& !pdin.isEmpty()) {
						dbHelper = new DataHelper(context);
						// The db handle is opened and closed around the DataHelper call but is
						// never passed to it.
						db = context.openOrCreateDatabase("sdnd",
								Context.MODE_PRIVATE, null);
						dbHelper.insertInitialSetUp(pdin, skype, fname,
								lname, comp, add_1, add_2, cit, sta,
								pcode, coun, devsecret, digi_sign);
						db.close();

						dbHelper = new DataHelper(context);
						db = context.openOrCreateDatabase("sdnd",
								Context.MODE_PRIVATE, null);
						dbHelper.insertSignature(pdin, digi_sign);
						db.close();
						Intent intents = new Intent(context,LockActivityConfigure.class);
						context.startActivity(intents);
					}
				} catch (Exception e) {
					Toast.makeText(context, " Step 14 - Catch Exception for"
							+ act, Toast.LENGTH_LONG).show();
					e.printStackTrace();
					// This does not rethrow; it only replaces the handler for later uncaught
					// exceptions on any thread.
					Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
							context));
				}
			} /* Quick Create Delivery ====================*/
			else if (act.equalsIgnoreCase("quickcreate_delivery")) {
				pdins = intent.getStringExtra("pdin");
				ord = intent.getStringExtra("orderdata");
				ord_grp_id = intent.getStringExtra("order_group_id");
				or = intent.getStringExtra("ordertype");
				cc = intent.getStringExtra("ccode");
				consig = intent.getStringExtra("consigner");
				active = intent.getStringExtra("active");

				try {
					JSONObject jsonChildNode = new JSONObject();
					// orderdata must be a JSON array of objects, each with "orderid" and
					// "trackno"; a missing key throws JSONException, which is caught below.
					JSONArray orders = new JSONArray(ord);

					for (int i = 0; i < orders.length(); i++) {
						JSONObject c = orders.getJSONObject(i);
						q_orderid = c.getString("orderid");
						q_trackno = c.getString("trackno");

						// The group id, type, carrier, active flag and consigner repeat once per
						// order, keeping all seven lists the same length; two orders give two
						// entries in each.
						g_ordergroupList.add(ord_grp_id);
						g_orderidList.add(q_orderid);
						g_trackno.add(q_trackno);
						g_ordertype.add(or);
						g_ccodeList.add(cc);
						g_activeList.add(active);
						g_consigList.add(consig);

					}
					// Each array is sized to its list, so toArray fills it in place and returns
					// it.
					mOrderIdArray = new String[g_orderidList.size()];
					mOrderIdArray = g_orderidList.toArray(mOrderIdArray);
					mTracknoArray = new String[g_trackno.size()];
					mTracknoArray = g_trackno.toArray(mTracknoArray);
					mOrderGroupArray = new String[g_ordergroupList.size()];
					mOrderGroupArray = g_ordergroupList
							.toArray(mOrderGroupArray);
					mOrdertypeArray = new String[g_ordertype.size()];
					mOrdertypeArray = g_ordertype.toArray(mOrdertypeArray);
					mCcodeArray = new String[g_ccodeList.size()];
					mCcodeArray = g_ccodeList.toArray(mCcodeArray);
					mActiveArray = new String[g_activeList.size()];
					mActiveArray = g_activeList.toArray(mActiveArray);
					mConsigArray = new String[g_consigList.size()];
					mConsigArray = g_consigList.toArray(mConsigArray);

					dbHelper = new DataHelper(context);
					db = context.openOrCreateDatabase("sdnd",
							Context.MODE_PRIVATE, null);
					dbHelper.insertTrackingIdPush(mOrderIdArray, mTracknoArray,
							mOrderGroupArray, mOrdertypeArray, mCcodeArray,
							mActiveArray, mConsigArray);
					// Only a JSON failure is caught here; any other exception reaches the outer
					// catch.
					db.close();

					Intent intents = new Intent(context, HomeScreen.class);
					context.startActivity(intents);

				} catch (JSONException e) {
					Toast.makeText(context, " Step 16 - Catch Exception for"
							+ act, Toast.LENGTH_LONG).show();
					e.printStackTrace();
					Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
							context));
				}

			}

			else if (act.equalsIgnoreCase("remote_door_open")) {
				try {
					sharedpreferences = context.getSharedPreferences(sdd,
							Context.MODE_PRIVATE);
					// Defaults to "" when no temperature preference has been saved.
					fah = sharedpreferences.getString(s_fahrenheit, "");
					
					pdins = intent.getStringExtra("pdin");
					ord = intent.getStringExtra("requested_timestamp");
					Intent intents = new Intent(context, RemoteDoorOpen.class);
					intents.putExtra("pdin", pdins);
					intents.putExtra("requested_timestamp", ord);
					intents.putExtra("fahrenheit", fah);
					context.startActivity(intents);
				} catch (Exception e) {
					e.printStackTrace();
					Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
							context));
				}

			}

			else if (act.equalsIgnoreCase("generate_utility_otp")) {

				pdins = intent.getStringExtra("pdin");
				ord = intent.getStringExtra("orderid");
				tr = intent.getStringExtra("trackno");
				or = intent.getStringExtra("ordertype");
				cc = intent.getStringExtra("ccode");
				consig = intent.getStringExtra("consigner");
				active = intent.getStringExtra("active");
				// The group id is read from the same "orderid" extra, so both arguments carry the
				// order id.
				ord_grp_id = intent.getStringExtra("orderid");

				dbHelper = new DataHelper(context);
				db = context
						.openOrCreateDatabase("sdnd", Context.MODE_PRIVATE,
								null);
				// This branch has no try of its own, so a failure here goes to the outer catch and
				// its toast.
				dbHelper.insertPushOTPSDD(ord, tr, or, cc, consig, active,
						ord_grp_id);
				db.close();
				Intent intents = new Intent(context, HomeScreen.class);
				context.startActivity(intents);
			}

			else if (act.equalsIgnoreCase("crawl_extract_package")) {
				pdins = intent.getStringExtra("pdin");
				ord = intent.getStringExtra("orderid");
				tr = intent.getStringExtra("trackno");
				or = intent.getStringExtra("ordertype");
				cc = intent.getStringExtra("ccode");
				consig = intent.getStringExtra("consigner");
				active = intent.getStringExtra("active");
				ord_grp_id = intent.getStringExtra("orderid");

				dbHelper = new DataHelper(context);
				db = context
						.openOrCreateDatabase("sdnd", Context.MODE_PRIVATE,
								null);
				// crawl_extract_package and schedule_pickup use the same insert, while
				// generate_utility_otp uses insertPushOTPSDD.
				dbHelper.insertTrackingIdPushOTP(ord, tr, or, cc, consig,
						active, ord_grp_id);
				db.close();
				Intent intents = new Intent(context, HomeScreen.class);
				context.startActivity(intents);
			}

			else if (act.equalsIgnoreCase("schedule_pickup")) {
				pdins = intent.getStringExtra("pdin");
				ord = intent.getStringExtra("orderid");
				tr = intent.getStringExtra("trackno");
				or = intent.getStringExtra("ordertype");
				cc = intent.getStringExtra("ccode");
				consig = intent.getStringExtra("consigner");
				active = intent.getStringExtra("active");
				ord_grp_id = intent.getStringExtra("orderid");

				dbHelper = new DataHelper(context);
				db = context
						.openOrCreateDatabase("sdnd", Context.MODE_PRIVATE,
								null);
				dbHelper.insertTrackingIdPushOTP(ord, tr, or, cc, consig,
						active, ord_grp_id);
				db.close();
				Intent intents = new Intent(context, HomeScreen.class);
				context.startActivity(intents);
			}

			else if (act.equalsIgnoreCase("enablekioskmode")) {
				// Nothing to do when kiosk mode is enabled

			} else if (act.equalsIgnoreCase("disablekioskmode")) {
				try {

					// The kiosk flag is cleared before the launch, so it stays cleared even if the
					// launch fails.
					PrefUtils.setKioskModeActive(false,
							context.getApplicationContext());

					Intent LaunchIntent = context
							.getPackageManager()
							.getLaunchIntentForPackage(
									"com.teamviewer.host.market");
					// getLaunchIntentForPackage returns null when the package has no launch
					// activity, and the resulting exception is caught below.
					context.startActivity(LaunchIntent);

				} catch (Exception e) {
					e.printStackTrace();
					Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
							context));
				}

			} else if (act.equalsIgnoreCase("owner_message_push")) {
				pdins = intent.getStringExtra("pdin");
				messageTitle = intent.getStringExtra("msgtitle");
				messageBody = intent.getStringExtra("msgbody");
				messageValidity = intent.getStringExtra("msgvalidity");
				// The receive time in whole epoch seconds.
				ts = Long.valueOf(System.currentTimeMillis() / 1000).toString();
				
				try {

					SimpleDateFormat sdf = new SimpleDateFormat(
							"MM/dd/yyyy h:mm a");
					// The same hyphen split and pattern as HomeOwnerMessage; on a parse failure,
					// fromdate and todate keep the values from an earlier message on this
					// instance, or null.
					String[] items = messageValidity.split("-");

					fromddates = sdf.parse(items[0]);
					todates = sdf.parse(items[1]);

					fromdate = String.valueOf(fromddates.getTime() / 1000);
					todate = String.valueOf(todates.getTime() / 1000);

				} catch (Exception e) {
					e.printStackTrace();

				}
				dbHelper = new DataHelper(context);
				db = context
						.openOrCreateDatabase("sdnd", Context.MODE_PRIVATE,
								null);
				// The insert runs even when parsing failed, storing the raw validity text either
				// way.
				dbHelper.insertHomeOwnerMessage(messageTitle, messageBody,
						messageValidity, fromdate, todate, ts);
				db.close();

			
				Intent intents = new Intent(context, HomeScreen.class);
				context.startActivity(intents);
			} else if (act.equalsIgnoreCase("digital_signature")) {
				pdins = intent.getStringExtra("pdin");
				signature_url = intent.getStringExtra("digital_signature_url");
				sharedpreferences = context.getSharedPreferences(sdd,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedpreferences.edit();
				// Overwrites the signature value that device setup stored under the same key.
				editor.putString(digital_signature, signature_url);
				editor.commit();
				dbHelper = new DataHelper(context);
				db = context
						.openOrCreateDatabase("sdnd", Context.MODE_PRIVATE,
								null);
				dbHelper.insertSignature(pdins, signature_url);
				db.close();
				Intent intents = new Intent(context, HomeScreen.class);
				context.startActivity(intents);
				
			}

		} catch (Exception e) {
			// The toast appends act, which shows as "null" when the action extra was missing.
			Toast.makeText(context, "Step 0 - Push server Exception" + act,
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
			Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
					context));
		}
	}

}
