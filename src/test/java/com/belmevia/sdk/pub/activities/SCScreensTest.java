/*
 * Opens SDK screens by class name under Robolectric, giving each one the extras it reads, then
 * checks that it stays open and holds the named views. open resolves the component's class, drives
 * the activity through setup and drains the main looper; shows then checks the activity is not
 * finishing and looks up every id by resource name. loggedIn writes a login e-mail for the screens
 * that open the user's database, and friend builds an SCFriendData by reflection, which other
 * tests pass as an extra or store. The video test checks that restarting streaming ends the frame
 * reader it replaces.
 */
package com.belmevia.sdk.pub.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import java.io.Serializable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each SDK screen a job uses starts from the intent its starter (SCStartControl) builds and shows
 * its main views. The SDK classes are named by string so that this file compiles on its own.
 */
@RunWith(RobolectricTestRunner.class)
public class SCScreensTest {
	/**
	 * Prefix joined with a simple screen name to form the full class name.
	 */
	private static final String P = "com.belmevia.sdk.pub.activities.";

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent intent(String activity) {
		// The component uses the app's own package, so open can load the class named in it.
		return new Intent().setClassName(app, P + activity);
	}

	private int layout(String name) {
		// getIdentifier returns 0 for an unknown layout name. That 0 is then passed as the layout
		// extra rather than failing here.
		return app.getResources().getIdentifier(name, "layout", app.getPackageName());
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent in) throws Exception {
		// The unchecked cast holds only for Activity subclasses. An unknown name throws
		// ClassNotFoundException, and a non-activity fails when Robolectric builds it.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(in.getComponent().getClassName());
		// setup() drives the activity through create, start and resume. The idle afterwards runs
		// anything posted to the main looper during those steps before views are checked.
		Activity activity = Robolectric.buildActivity(type, in).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void shows(Activity activity, String... ids) {
		// Checked first: a screen that rejects its extras can finish in onCreate and still have
		// inflated its layout.
		assertFalse(activity + " finished at once", activity.isFinishing());
		for (String name : ids) {
			int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
			// A 0 id means the resource name does not exist at all. This keeps that case apart
			// from an id that exists but is absent from this screen's layout.
			assertNotEquals("no id " + name, 0, id);
			View v = activity.findViewById(id);
			assertNotNull(activity.getClass().getSimpleName() + " shows no " + name, v);
		}
	}

	private String text(Activity activity, String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		// Assumes the view exists and is a TextView. Callers run shows first, which asserts the
		// view is present. String.valueOf turns null text into "null" instead of throwing.
		return String.valueOf(((android.widget.TextView) activity.findViewById(id)).getText());
	}

	/** The SDK keeps one database per user, named after the e-mail of the login (as a login stores it). */
	private void loggedIn() throws Exception {
		// getInstance is static, so it is invoked with a null receiver. The e-mail stored next
		// names the user's database.
		Object prefs = Class.forName("com.belmevia.sdk.lib.prefs.GlobalPrefs").getMethod("getInstance").invoke(null);
		prefs.getClass().getMethod("putString", String.class, String.class).invoke(prefs, "sc_login_email", "kiosk1@sdnd.example");
	}

	private static Object friend(String userid, String name) throws Exception {
		// The SCFriendData constructor takes the user id; the result stays an Object so that this
		// class needs no compile-time SDK types.
		Object f = Class.forName("com.belmevia.sdk.pub.db.data.SCFriendData").getConstructor(String.class).newInstance(userid);
		f.getClass().getMethod("setFirstname", String.class).invoke(f, name);
		return f;
	}

	@Test
	public void login() throws Exception {
		shows(open(intent("SCLoginFragmentActivity")), "sc_login_edit_email", "sc_login_edit_password", "sc_login_btn_submit");
	}

	@Test
	public void register() throws Exception {
		shows(open(intent("SCRegisterFragmentActivity")), "sc_register_edit_email", "sc_register_edit_pass", "sc_register_btn_submit");
	}

	@Test
	public void friends() throws Exception {
		loggedIn();
		// Logs in first because the friends screen reads the user's database.
		shows(open(intent("SCFriendsFragmentActivity").putExtra("com.belmevia.sdk.layout", layout("sc_friends"))),
				"sc_std_list", "sc_filter_edit_serach");
	}

	@Test
	public void board() throws Exception {
		loggedIn();
		shows(open(intent("SCBoardFragmentActivity").putExtra("com.belmevia.sdk.userid", "user1")
				.putExtra("com.belmevia.sdk.layout", layout("sc_board"))),
				"sc_board_list", "sc_newmessage_text", "sc_newmessage_btn_send");
	}

	@Test
	public void newMessage() throws Exception {
		// The cast to Serializable picks the putExtra overload for serializable values.
		shows(open(intent("SCNewMessageActivity").putExtra("com.belmevia.sdk.contact", (Serializable) friend("user1", "Ann"))
				.putExtra("com.belmevia.sdk.layout", layout("sc_new_message"))),
				"sc_newmessage_text", "sc_newmessage_btn_send", "sc_newmessage_label_name");
	}

	@Test
	public void contactDetail() throws Exception {
		Object contact = friend("c1", "Bob");
		// The same user type is set on the contact and passed as the user_type extra, so the two
		// agree.
		contact.getClass().getMethod("setUserType", int.class).invoke(contact, 6);
		Activity a = open(intent("SCContactDetailFragmentActivity").putExtra("com.belmevia.sdk.userids", "c1")
				.putExtra("com.belmevia.sdk.user_type", 6).putExtra("com.belmevia.sdk.contact", (Serializable) contact)
				.putExtra("com.belmevia.sdk.layout", layout("sc_contact_detail")));
		shows(a, "sc_contact_detail_label_name", "sc_contact_detail_btn_call", "sc_contact_detail_btn_msg");
		// The name label only needs to contain "Bob", so any extra text around the first name
		// still passes.
		assertTrue("contact name: " + text(a, "sc_contact_detail_label_name"), text(a, "sc_contact_detail_label_name").contains("Bob"));
	}

	@Test
	public void groupDetail() throws Exception {
		loggedIn();
		// a group is also a friend entry of the user's database
		Object dao = Class.forName("com.belmevia.sdk.pub.db.data.SCFriendData").getMethod("dao").invoke(null);
		Class.forName("com.j256.ormlite.dao.Dao").getMethod("createOrUpdate", Object.class).invoke(dao, friend("g1", "Group"));
		Object group = Class.forName("com.belmevia.sdk.pub.common.SCFriendGroup")
				.getConstructor(String.class, String.class, String.class).newInstance("g1", "user1", "Group");
		// The cast to Parcelable picks the putExtra overload for parcelable values.
		shows(open(intent("SCGroupDetailFragmentActivity").putExtra("com.belmevia.sdk.data_group", (Parcelable) group)
				.putExtra("com.belmevia.sdk.layout", layout("sc_group_detail"))),
				"sc_group_detail_label_name", "sc_group_detail_list_members");
	}

	@Test
	public void dialpad() throws Exception {
		Activity a = open(intent("SCDialpadFragmentActivity").putExtra("fc_extra_data_number", "+4930123456")
				.putExtra("com.belmevia.sdk.layout", layout("sc_dialpad")));
		shows(a, "sc_dialpad_edit_number", "sc_dialpad_btn_1", "sc_dialpad_btn_call");
		// Only the digits are compared, so formatting is ignored. For example, "+49 30 123456"
		// gives "4930123456" and "030 123456" gives "030123456"; both end with "30123456" and
		// pass.
		String number = text(a, "sc_dialpad_edit_number").replaceAll("[^0-9]", "");
		assertTrue("dialpad number: " + number, number.endsWith("30123456"));
	}

	@Test
	public void pickNumber() throws Exception {
		Activity a = open(intent("SCPickNumberActivity").putExtra("com.belmevia.sdk.layout", layout("sc_picknumber"))
				.putExtra("com.belmevia.sdk.tag", "test"));
		shows(a, "sc_picknumber_edit_search", "sc_picknumber_list");
		int edit = app.getResources().getIdentifier("sc_picknumber_edit_search", "id", app.getPackageName());
		((android.widget.TextView) a.findViewById(edit)).setText("030123456");
		// ShadowActivity.clickMenuItem selects the options item with the id menu_ok; the idle lets
		// the resulting work run before the finish check.
		shadowOf(a).clickMenuItem(app.getResources().getIdentifier("menu_ok", "id", app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the picked number closes the screen", a.isFinishing());
	}

	@Test
	public void callbar() throws Exception {
		shows(open(intent("SCCallbarFragmentActivity").putExtra("com.belmevia.sdk.data_id", "user1")
				.putExtra("com.belmevia.sdk.layout", layout("sc_callbar"))),
				"sc_callbar_label_name", "sc_callbar_btn_hangup");
	}

	@Test
	public void incomingCall() throws Exception {
		Object data = Class.forName("com.belmevia.sdk.pub.common.SCIncomingCallData").getConstructor().newInstance();
		// callerId is a public field, so it is set directly through reflection rather than a
		// setter.
		data.getClass().getField("callerId").set(data, "user1");
		shows(open(intent("SCIncomingCallFragmentActivity").putExtra("com.belmevia.sdk.incoming_call", (Parcelable) data)),
				"sc_incoming_call_name", "sc_incoming_call_btn_take_audio", "sc_incoming_call_btn_reject");
	}

	@Test
	public void profile() throws Exception {
		shows(open(intent("SCProfileFragmentActivity").putExtra("com.belmevia.sdk.layout", layout("sc_edit_profile"))),
				"sc_profile_edit_firstname", "sc_profile_btn_change_pass");
	}

	@Test
	public void videoCall() throws Exception {
		shows(open(intent("SCVideoCallActivity").putExtra("com.belmevia.sdk.layout", layout("sc_videocall"))),
				"sc_videocall_surface_video", "sc_videocall_btn_hangup");
	}

	/** Video streaming started a second time (each showVideoFrame of the video handler starts it) ends the reader it replaces. */
	@Test
	public void videoStreamingStartedAgainEndsTheFirstReader() throws Exception {
		Object manager = Class.forName("com.belmevia.sdk.lib.provider.videocall.VideoCallManager").getMethod("getInstance").invoke(null);
		Object slave = manager.getClass().getMethod("resetVideoSlave").invoke(manager);
		// Starts streaming twice on the same slave. getFrameProvider, read between the two starts,
		// gives the reader thread of the first start.
		slave.getClass().getMethod("startVideoStreaming").invoke(slave);
		Thread first = (Thread) slave.getClass().getMethod("getFrameProvider").invoke(slave);
		slave.getClass().getMethod("startVideoStreaming").invoke(slave);
		// join waits at most two seconds and then returns whether or not the thread has ended; the
		// assertion decides.
		first.join(2000);
		assertFalse("the first reader still runs", first.isAlive());
		((Thread) slave.getClass().getMethod("getFrameProvider").invoke(slave)).interrupt();
	}
}
