/*
 * Receives GCM downstream messages and relays each one as a broadcast with the action
 * ACQUIRED_SECRET, delivered only inside this app. onMessageReceived reads the "action" value from
 * the message bundle and matches it, ignoring case, against a fixed set of commands. For the
 * matching command it copies that command's string fields from the bundle into a new Intent and
 * sends it. Every command shares the same Intent action and category, so receivers tell commands
 * apart by the "action" extra. A message whose action matches no branch sends nothing, and any
 * exception, including a missing "action" key, ends in the catch block.
 */
package com.mobile.android.sdnd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.mobile.android.sdnd.json.UnCaughtException;

/**
 * Runs as a GCM listener service: the GCM library calls onMessageReceived once per message,
 * passing the sender id and the payload bundle.
 */
public class MyGcmListenerService extends GcmListenerService {
	/**
	 * action_type is a field rather than a local so the catch block can log which command was
	 * being handled; it keeps the last message's value between calls.
	 */
	String action_type,pdin,time_stamp;
	@Override
	public void onMessageReceived(String from, Bundle data) {
		try {
			// Bundle.getString returns null when the key is absent; the first equalsIgnoreCase
			// below then throws NullPointerException, which lands in the catch block without any
			// broadcast.
			action_type =  data.getString("action");
			
			Log.i("act", "action: " + action_type);
			Log.i("dt", "data keys: " + data.keySet());

			// The setup message carries the service secret key, the pdin, the owner's name,
			// company and postal address, the maximum door-open duration and a signature URL.
			if (action_type.equalsIgnoreCase("initialize_device_setup")) {
				String skey = data.getString("sdd_service_secretkey");

				String pdin = data.getString("pdin");
				String fname = data.getString("first_name");
				String lname = data.getString("last_name");
				String comp = data.getString("company");
				String add_1 = data.getString("address_1");
				String add_2 = data.getString("address_2");
				String cit = data.getString("city");
				String sta = data.getString("state");
				String pcode = data.getString("postcode");
				String coun = data.getString("country");
				String max_door_duration = data.getString("max_door_open_duration");
				String digital_signature_urls = data.getString("digital_signature_url");
				
				Log.i("GCM Test Activity", "From: " + from);
				// skey is kept out of this log line; only the first name, city and pdin appear.
				Log.i("GCM Test Activity", "Secret: [hidden]"
						+ " fin"+fname+" cit"+cit+" pdin: "+pdin);
				Log.i("GCM Test Activity", "normal downstream message for Initial ");
				
				Intent broadcastIntent = new Intent();	
				// Every branch uses this same action and the DEFAULT category, so one receiver
				// filter catches all commands and must switch on the "action" extra.
				broadcastIntent.setAction("ACQUIRED_SECRET");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("sdd_service_secretkey", skey);
				broadcastIntent.putExtra("action", action_type);
				broadcastIntent.putExtra("pdin", pdin);
				broadcastIntent.putExtra("first_name", fname);
				broadcastIntent.putExtra("last_name", lname);
				broadcastIntent.putExtra("company", comp);
				broadcastIntent.putExtra("address_1", add_1);
				broadcastIntent.putExtra("address_2", add_2);
				broadcastIntent.putExtra("city", cit);
				broadcastIntent.putExtra("state", sta);
				broadcastIntent.putExtra("postcode", pcode);
				broadcastIntent.putExtra("country", coun);
				broadcastIntent.putExtra("max_door_open_duration", max_door_duration);
				// The key is renamed here: the bundle's "digital_signature_url" travels as
				// "digi_sign", while the digital_signature branch forwards it under its original
				// name.
				broadcastIntent.putExtra("digi_sign", digital_signature_urls);
				// setPackage limits delivery to receivers in this app, so other apps' receivers do
				// not get the secret key or the address.
				broadcastIntent.setPackage(getPackageName());
				sendBroadcast(broadcastIntent);
				
			}
			
			 else if(action_type.equalsIgnoreCase("quickcreate_delivery")) {
					Log.i("Entered QuickCreate", "data" + data);
					String pdin = data.getString("pdin");
					String orderdata = data.getString("orderdata");
					String order_group_id = data.getString("ordergroupid");
					String or = data.getString("ordertype");
					String cc = data.getString("ccode");
					String con = data.getString("consigner");
					String active = data.getString("active");
					Log.i("GCM Activity", "ORDER DATA" + orderdata);
					
					
					// Building an Intent
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("ACQUIRED_SECRET");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("action", action_type);
					broadcastIntent.putExtra("pdin", pdin);
					broadcastIntent.putExtra("orderdata", orderdata);
					// The bundle key "ordergroupid" is forwarded as "order_group_id", so receivers
					// must read the underscored name.
					broadcastIntent.putExtra("order_group_id", order_group_id);
					broadcastIntent.setPackage(getPackageName());
					broadcastIntent.putExtra("ordertype", or);
					broadcastIntent.putExtra("ccode", cc);
					broadcastIntent.putExtra("consigner", con);
					broadcastIntent.putExtra("active", active);
					sendBroadcast(broadcastIntent);
					
				}   else if(action_type.equalsIgnoreCase("remote_door_open")) {
					
					// A remote door-open request forwards only the pdin and the requested
					// timestamp, both under their bundle key names.
					String pdin = data.getString("pdin");
					String req_timestamp =  data.getString("requested_timestamp");
					
					Log.i("act", "remote door: " + action_type);
					Log.i("Action 3", "data: " + data);
										
					/* Build an Intent to be sent locally */
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("ACQUIRED_SECRET");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("action", action_type);
					broadcastIntent.putExtra("pdin", pdin);
					broadcastIntent.putExtra("requested_timestamp", req_timestamp);
					broadcastIntent.setPackage(getPackageName());
					sendBroadcast(broadcastIntent);
			}	
				
				else if(action_type.equalsIgnoreCase("generate_utility_otp")) {
					
					// generate_utility_otp, crawl_extract_package and schedule_pickup all forward
					// the same fields (pdin, orderid, trackno, ordertype, ccode, consigner,
					// active) under unchanged keys; only the action value differs.
					String pdin = data.getString("pdin");
					String order = data.getString("orderid");
					String tr = data.getString("trackno");
					String or = data.getString("ordertype");
					String cc = data.getString("ccode");
					String con = data.getString("consigner");
					String active = data.getString("active");
					
					Log.i("GCM Test Activity", "Action" + action_type);

					// Building an Intent
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("ACQUIRED_SECRET");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("action", action_type);
					broadcastIntent.putExtra("pdin", pdin);
					broadcastIntent.putExtra("orderid", order);
					broadcastIntent.putExtra("trackno", tr);
					broadcastIntent.putExtra("ordertype", or);
					broadcastIntent.putExtra("ccode", cc);
					broadcastIntent.putExtra("consigner", con);
					broadcastIntent.putExtra("active", active);
					broadcastIntent.setPackage(getPackageName());
					sendBroadcast(broadcastIntent);
				}
					
				else if(action_type.equalsIgnoreCase("crawl_extract_package")) {
					String pdin = data.getString("pdin");
					String order = data.getString("orderid");
					String tr = data.getString("trackno");
					String or = data.getString("ordertype");
					String cc = data.getString("ccode");
					String con = data.getString("consigner");
					String active = data.getString("active");
					
					Log.i("Mail Crawler", "Action" + action_type);

					// Building an Intent
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("ACQUIRED_SECRET");
					// Calling setPackage before the extras, unlike the other branches, makes no
					// difference, since the Intent is only read when sendBroadcast runs.
					broadcastIntent.setPackage(getPackageName());
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("action", action_type);
					broadcastIntent.putExtra("pdin", pdin);
					broadcastIntent.putExtra("orderid", order);
					broadcastIntent.putExtra("trackno", tr);
					broadcastIntent.putExtra("ordertype", or);
					broadcastIntent.putExtra("ccode", cc);
					broadcastIntent.putExtra("consigner", con);
					broadcastIntent.putExtra("active", active);
					sendBroadcast(broadcastIntent);
				}
				
				else if(action_type.equalsIgnoreCase("schedule_pickup")) {
					String pdin = data.getString("pdin");
					String order = data.getString("orderid");
					String tr = data.getString("trackno");
					String or = data.getString("ordertype");
					String cc = data.getString("ccode");
					String con = data.getString("consigner");
					String active = data.getString("active");
					
					Log.i("GCM Test Activity", "Action" + action_type);

					// Building an Intent
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("ACQUIRED_SECRET");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("action", action_type);
					broadcastIntent.putExtra("pdin", pdin);
					broadcastIntent.putExtra("orderid", order);
					broadcastIntent.putExtra("trackno", tr);
					broadcastIntent.putExtra("ordertype", or);
					broadcastIntent.putExtra("ccode", cc);
					broadcastIntent.putExtra("consigner", con);
					broadcastIntent.putExtra("active", active);
					broadcastIntent.setPackage(getPackageName());
					sendBroadcast(broadcastIntent);
				}
				else if (action_type.equalsIgnoreCase("enablekioskmode")) {
					// Kiosk enable and kiosk disable carry only the pdin, so receivers act on the
					// action value alone.
					String pdin =  data.getString("pdin");
					
					Log.i("GCM Test Activity", "Action" + action_type);

					// Building an Intent
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("ACQUIRED_SECRET");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("action", action_type);
					broadcastIntent.putExtra("pdin", pdin);
					broadcastIntent.setPackage(getPackageName());
					sendBroadcast(broadcastIntent);
				} else if(action_type.equalsIgnoreCase("disablekioskmode")) {
					String pdin =  data.getString("pdin");
					
					Log.i("GCM Test Activity", "Action" + action_type);

					// Building an Intent
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("ACQUIRED_SECRET");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("action", action_type);
					broadcastIntent.putExtra("pdin", pdin);
					broadcastIntent.setPackage(getPackageName());
					sendBroadcast(broadcastIntent);
				} else if (action_type.equalsIgnoreCase("owner_message_push")) {
					
					String pdin =  data.getString("pdin");
					String reqTimestamp =  data.getString("requested_timestamp");
					String msgtitle =  data.getString("msgtitle");
					String msgbody =  data.getString("msgbody");
					String msgvalidity =  data.getString("msgvalidity");
							
					Log.i("GCM Test Activity", "Action" + action_type);

					
					// Building an Intent
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("ACQUIRED_SECRET");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("action", action_type);
					broadcastIntent.putExtra("pdin", pdin);
					// "requested_timestamp" is forwarded as "reqtimestamp" here, whereas the
					// remote_door_open branch keeps the bundle's key name.
					broadcastIntent.putExtra("reqtimestamp", reqTimestamp);
					broadcastIntent.putExtra("msgtitle", msgtitle);
					broadcastIntent.putExtra("msgbody", msgbody);
					broadcastIntent.putExtra("msgvalidity", msgvalidity);
					broadcastIntent.setPackage(getPackageName());

					sendBroadcast(broadcastIntent);
				} 
				else if (action_type.equalsIgnoreCase("digital_signature")) {
					String pdin =  data.getString("pdin");
					// This is the same URL that the setup message sends as "digi_sign"; here it
					// keeps its bundle name.
					String digital_signature_url =  data.getString("digital_signature_url");
					
					
					
					Log.i("GCM Test Activity", "Action" + action_type);
					// Building an Intent
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("ACQUIRED_SECRET");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("action", action_type);
					broadcastIntent.putExtra("pdin", pdin);
					broadcastIntent.putExtra("digital_signature_url", digital_signature_url);
					broadcastIntent.setPackage(getPackageName());
					
					sendBroadcast(broadcastIntent);
				}	
		} catch (Exception e) {
			// action_type is null here when the failure came from a message with no "action" key.
			Log.i("Catch GCM Listener", "catch gcm listener" + action_type);
			e.printStackTrace();
			// Installs UnCaughtException as the process-wide default handler for uncaught
			// exceptions; the exception caught here is not rethrown, so that handler only sees
			// later ones.
			Thread
			.setDefaultUncaughtExceptionHandler(new UnCaughtException(
					this));
		}
	}

	

}
