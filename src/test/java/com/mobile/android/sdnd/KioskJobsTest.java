/*
 * End-to-end tests of the kiosk app, driven through a Host that runs scripted steps such as tap,
 * type, wait, push, scan and door open, and writes each screen it shows into the screens buffer.
 * setUp makes sure the servers are running, pins the device's push-token id, starts a fresh Host
 * and picks a PDIN. Most tests then call setUpDevice to reach the home screen, queue portal-side
 * events with portal, deliver them with a push step, and check the current screen, the app's
 * shared preferences, rows in the local database through count, log output or the simulated lock.
 * The buffer is printed after each test, so the walk shows up in the test output.
 */
package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.android.sdnd.error.MessageSuccess;
import com.mobile.android.sdnd.error.SettingsError;
import com.mobile.android.sdnd.error.TrackingError;
import com.mobile.android.sdnd.error.TrackingScanError;
import com.mobile.android.sdnd.error.UnlockCodeError;
import com.mobile.android.sdnd.host.Host;
import com.mobile.android.sdnd.host.Servers;
import com.mobile.android.sdnd.samplevoip.SimpleVoipMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kiosk's jobs, each walked from the app's start as a person would, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KioskJobsTest {
	/**
	 * Static, so it keeps counting across the test instances of one run and each test takes the
	 * next PDIN in the portal's range.
	 */
	private static int kiosks;
	private Host host;
	private String pdin;

	/**
	 * Receives the Host's screen output; shown, the message checks and tearDown all read it back
	 * as UTF-8.
	 */
	private final ByteArrayOutputStream screens = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		Servers.ensure();
		// one install of the app for every run: a server still running from an earlier run knows its push token
		app().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).edit().putString("id", "kioskjobstest").commit();
		// The PrintStream flushes automatically and encodes in UTF-8, so what the Host has written
		// is already in the buffer whenever a check reads it.
		host = new Host(null, new PrintStream(screens, true, "UTF-8"));
		host.start();
		// the portal knows SDN0001..SDN0012; within one run the device keeps its token, so a kiosk may be set up again
		pdin = String.format("SDN%04d", ++kiosks % 12 + 1);
	}

	@After
	public void tearDown() throws Exception {
		// Prints the recorded walk after each test, so the screens leading to a failure can be
		// read in the output.
		System.out.print(screens.toString("UTF-8"));
	}

	/** Whether the walk showed this screen. */
	private boolean shown(Class<? extends Activity> screen) throws Exception {
		// A screen counts as shown only when a line "== " plus its full class name plus a newline
		// appears; this matches the header the Host writes for each screen.
		return screens.toString("UTF-8").contains("== " + screen.getName() + "\n");
	}

	/** Device setup: PDIN, the portal's push, pairing the lock; ends on the home screen. */
	private void setUpDevice() {
		// The order matters: PDIN entry and a wait for the portal's reply, the push, adding the
		// lock by its address, opening the configuration menu, choosing that lock by its label,
		// switching it on, then a wait.
		host.run(Arrays.asList("type entry " + pdin, "tap enter", "wait 1000", "push",
				"lock 00:11:22:33:44:55", "menu action_configuration", "tap \"SDnD Lock 00:11:22:33:44:55\"",
				"tap switch_on_off_new", "wait 2500"));
	}

	/** The door lock accepted an unlock, which it does only with its own code, the one the kiosk holds, for the kiosk's door time. */
	private void assertDoorUnlocked() {
		// door_timings is kept as a string in the "sdd" preferences; if it is missing,
		// parseInt(null) throws a NumberFormatException instead of the assertion failing.
		String seconds = app().getSharedPreferences("sdd", Context.MODE_PRIVATE).getString("door_timings", null);
		assertEquals(Integer.parseInt(seconds), host.lock().getUnlockedSeconds());
	}

	private Activity screen() {
		return host.current();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int count(String sql) {
		// Opens the app's "sdnd" database and returns how many rows the query yields; the cursor
		// is closed by the try-with-resources.
		SQLiteDatabase db = app().openOrCreateDatabase("sdnd", Context.MODE_PRIVATE, null);
		try (Cursor cursor = db.rawQuery(sql, null)) {
			return cursor.getCount();
		}
	}

	private static void portal(String query) throws Exception {
		// Calls the portal's admin endpoint with the given query and reads the whole body (the \\A
		// delimiter makes next() return everything), so the request has completed before the test
		// goes on; the reply itself is ignored.
		try (InputStream in = new URL("https://portal.example/admin?" + query).openStream()) {
			new Scanner(in).useDelimiter("\\A").next();
		}
	}

	@Test
	public void deviceSetupBindsTheKioskToItsHome() {
		setUpDevice();
		assertEquals(HomeScreen.class, screen().getClass());
		// Setup must store the PDIN and the home address the portal returned for it.
		assertEquals(pdin, app().getSharedPreferences("sdd", Context.MODE_PRIVATE).getString("pdin", null));
		assertEquals("12 Elm Street", app().getSharedPreferences("sdd", Context.MODE_PRIVATE).getString("address_1", null));
	}

	/**
	 * Doorbell: its own first registration is refused at the licence tier (the affiliate is AT_FREE). Behind it, with the kiosk's VoIP
	 * account at the API and stored as the doorbell stores it after a registration, the tap logs in, opens the VoIP screen and calls
	 * the owner: the owner's phone answers, audio flows both ways, the kiosk hangs up and its history holds the call with a
	 * duration, not missed.
	 */
	@Test
	public void doorbellCallsTheOwner() throws Exception {
		setUpDevice();
		host.run(Arrays.asList("tap imgDoorBell", "wait 3000"));
		// The first doorbell tap must fail to register and leave the account at the free tier,
		// with the kiosk still on the home screen.
		assertEquals("Registration failed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(com.belmevia.sdk.core.management.affiliate.data.AccountType.AT_FREE,
				com.belmevia.sdk.core.management.affiliate.AffiliateManager.instance().getAccountType());
		assertEquals(HomeScreen.class, screen().getClass());
		String email = pdin + "@voip-users.example";
		// Creates the VoIP account with the PDIN as both user name and password and stores it
		// under the keys the doorbell reads, so the next tap logs in with it.
		SdkJobsTest.register(email, pdin, pdin);
		app().getSharedPreferences("sdd", Context.MODE_PRIVATE).edit().putString("c2cemail", email).putString("c2cusername", pdin)
				.putString("c2cpassword", pdin).commit();
		host.run(Arrays.asList("tap imgDoorBell"));
		// Polls up to 60 times with a 250 ms wait step and a settle until the VoIP screen becomes
		// current.
		for (int i = 0; i < 60 && !(screen() instanceof SimpleVoipMainActivity); i++) {
			host.step("wait 250");
			host.settle();
		}
		assertEquals(SimpleVoipMainActivity.class, screen().getClass());
		// Taken before the call; its first element is checked after the call for the amount the
		// kiosk played.
		int[] heard = SdkJobsTest.speaker();
		host.run(Arrays.asList("type app_lowlevel_call_edit_callee " + SdkJobsTest.phone(host).getString("userid"),
				"tap app_lowlevel_call_btn_audio", "wait 4000"));
		// The status text and the phone's state are read before hanging up, because the hangup
		// changes both.
		String status = ((android.widget.TextView) host.find("app_lowlevel_call_status")).getText().toString();
		org.json.JSONObject call = SdkJobsTest.phone(host);
		host.run(Arrays.asList("tap app_lowlevel_call_btn_hangup", "wait 2000"));
		org.json.JSONObject ended = SdkJobsTest.phone(host);
		String calls = SdkJobsTest.post("command=CMD_GETC2HISTORY", SdkJobsTest.session(email, pdin));
		// Logging out comes before every assertion, so a failed check still leaves the session
		// closed.
		SdkJobsTest.logOut();
		assertTrue(status, status.startsWith("Connected"));
		assertEquals(call.toString(), "connected", call.getString("state"));
		assertTrue("the phone hears the kiosk: " + call, call.getInt("rtp_received") > 50);
		assertTrue("the kiosk plays the phone's tone: " + heard[0], heard[0] > 4000);
		assertEquals(ended.toString(), "remote", ended.getString("ended_by"));
		// The (?s) flag lets .* cross line breaks; the history must hold an outgoing call to the
		// phone's userid with a duration of at least 1 (a first digit from 1 to 9) and Missed set
		// to false.
		assertTrue(calls, calls.matches("(?s).*<EventType>CallOut</EventType><Contact>" + call.getString("userid")
				+ "</Contact><Timevalue>\\d+</Timevalue><Duration>[1-9]\\d*</Duration><Missed>false</Missed>.*"));
	}

	/** The PDIN screen left for another screen and come back to: the setup's token reply still reaches it. */
	@Test
	public void deviceSetupAfterLeavingThePdinScreen() {
		// Leaves the PDIN screen for the device list and comes back before the setup starts.
		host.run(Arrays.asList("back", "start .DeviceListActivity", "back"));
		setUpDevice();
		assertEquals(HomeScreen.class, screen().getClass());
	}

	@Test
	public void unknownPdinIsRefused() {
		// An unknown PDIN keeps the app on its first screen and must store no pdin preference.
		host.run(Arrays.asList("type entry NOSUCH1", "tap enter", "wait 1000"));
		assertEquals(MainActivity.class, screen().getClass());
		assertEquals(null, app().getSharedPreferences("sdd", Context.MODE_PRIVATE).getString("pdin", null));
	}

	@Test
	public void courierDeliversByTrackingNumber() throws Exception {
		setUpDevice();
		// another courier's package whose number ends in the same four characters stays listed
		portal("action=quickcreate_delivery&pdin=" + pdin + "&ordergroupid=79&ordertype=delivery&ccode=fedex&consigner=acme"
				+ "&active=1&orderdata=" + URLEncoder.encode("[{\"orderid\":\"6201\",\"trackno\":\"FX0000096784\"}]", "UTF-8"));
		// Typing 56784 finds only the package whose number ends in those five characters;
		// FX0000096784 ends in 96784 and shares just the last four, so it must stay listed.
		host.run(Arrays.asList("push", "tap imgDelivery", "type txtentry 56784", "tap enter", "wait 1500", "tap \"No\"",
				"wait 5000", "door open", "door close", "tap btnDelivered", "wait 2500"));
		assertDoorUnlocked();
		// The delivered package's rows are gone, while the other courier's package is still there.
		assertEquals(0, count("SELECT trackno FROM m_trackingid WHERE trackno LIKE '%56784'"));
		assertEquals(1, count("SELECT DISTINCT trackno FROM m_trackingid WHERE trackno='FX0000096784'"));
	}

	@Test
	public void shortOrUnknownTrackingNumberShowsTheError() {
		setUpDevice();
		// "5678" is only four characters, so it goes straight to the tracking error screen.
		host.run(Arrays.asList("tap imgDelivery", "type txtentry 5678", "tap enter"));
		assertEquals(TrackingError.class, screen().getClass());
		Activity error = screen();
		// After the wait, the error screen reopens Delivery; "00000" matches no package, so a new
		// error screen opens.
		host.run(Arrays.asList("wait 2500", "type txtentry 00000", "tap enter", "wait 500"));
		assertEquals(TrackingError.class, screen().getClass());
		// the error screen ends once it has opened Delivery again
		assertTrue(error.isDestroyed());
	}

	@Test
	public void courierDeliversByBarcode() {
		setUpDevice();
		// A scan with no value, followed by the scan tap, must land on the scan error screen.
		host.run(Arrays.asList("tap imgDelivery", "scan", "tap scan"));
		assertEquals(TrackingScanError.class, screen().getClass());
		Activity error = screen();
		// a code shorter than the five characters a lookup matches
		host.run(Arrays.asList("wait 2500", "scan 1234", "tap scan"));
		assertTrue(error.isDestroyed());
		assertEquals(TrackingScanError.class, screen().getClass());
		// the scanner reads the full tracking number of a package the portal listed
		host.run(Arrays.asList("wait 2500", "scan 1Z999AA10123456784", "tap scan", "wait 1500"));
		assertEquals(SignaturePopup.class, screen().getClass());
		assertEquals("1Z999AA10123456784", screen().getIntent().getStringExtra("trackingid"));
	}

	@Test
	public void signatureAndPhotoGoWithTheDelivery() {
		setUpDevice();
		// Taking the "yes" path leads to the signature screen.
		host.run(Arrays.asList("tap imgDelivery", "type txtentry 56784", "tap enter", "wait 1500", "tap \"yes\"", "wait 1500"));
		// the owner's signature from the portal replaces the placeholder
		assertTrue(((ImageView) host.find("imgSign")).getDrawable() instanceof BitmapDrawable);
		host.run(Arrays.asList("type txtemailss courier@example.com", "tap enter"));
		assertEquals(DoorSuccess.class, screen().getClass());
		assertEquals("courier@example.com", screen().getIntent().getStringExtra("signemail"));
		// The photo path in the extra must point to an existing file, and the name extra must
		// equal that file's name.
		File photo = new File(screen().getIntent().getStringExtra("imgpath1"));
		assertTrue(photo.isFile());
		assertEquals(photo.getName(), screen().getIntent().getStringExtra("imgname1"));
	}

	@Test
	public void unlockCodeOpensTheDoor() throws Exception {
		setUpDevice();
		// another code whose number ends in the same four characters stays
		portal("action=generate_utility_otp&pdin=" + pdin + "&orderid=7002&trackno=UTIL00092424&ordertype=utility"
				+ "&ccode=sd%26d&consigner=gas&active=1");
		// Typing 42424 must match only its own code; UTIL00092424 ends in 92424, shares only 2424
		// and must remain.
		host.run(Arrays.asList("push", "tap imgUnlock", "type et_pdin 42424", "tap enterid", "wait 1500", "tap \"No\"",
				"wait 5000", "tap btnByPass", "wait 2500"));
		assertDoorUnlocked();
		// The used code's row is removed, while the other code's row is kept.
		assertEquals(0, count("SELECT trackno FROM m_otp WHERE trackno LIKE '%42424'"));
		assertEquals(1, count("SELECT DISTINCT trackno FROM m_otp WHERE trackno='UTIL00092424'"));
	}

	@Test
	public void textMessageReachesTheOwner() throws Exception {
		setUpDevice();
		host.run(Arrays.asList("tap imgMessage", "tap rel_txt", "type edt_MessageTxt Package is at the back door",
				"tap btn_imgSend", "wait 2500"));
		assertTrue(shown(MessageSuccess.class));
		assertEquals(HomeScreen.class, screen().getClass());
		// the file's name has no colon, which a FAT external storage refuses
		String upload = ShadowLog.getLogsForTag("MessageSuccess").toString();
		// [^":/]* keeps the match inside a single path segment, so it only matches a Txt_ name
		// ending in .txt with no quote, colon or slash in it.
		assertTrue(upload, upload.matches("(?s).*/Txt_[^\":/]*\\.txt\".*"));
	}

	@Test
	public void settingsNeedThePdin() {
		setUpDevice();
		// Seven taps on the settings corner, sent one step at a time and then settled once; then
		// the wrong PDIN 0000000 must open the settings error screen.
		for (int i = 0; i < 7; i++) {
			host.step("tap img_SettNav");
		}
		host.settle();
		host.run(Arrays.asList("type et_pdin 0000000", "tap enterid"));
		assertEquals(SettingsError.class, screen().getClass());
		Activity error = screen();
		// After the error screen's wait, the right PDIN must close it and open the lock screen.
		host.run(Arrays.asList("wait 2500", "type et_pdin " + pdin, "tap enterid"));
		assertTrue(error.isDestroyed());
		assertEquals(LockActivity.class, screen().getClass());
	}

	/** The settings' lock screen: seven taps on the settings corner, then the PDIN. */
	private void openLockScreen() {
		for (int i = 0; i < 7; i++) {
			host.step("tap img_SettNav");
		}
		host.settle();
		host.run(Arrays.asList("type et_pdin " + pdin, "tap enterid"));
	}

	@Test
	public void lockScreenUnlocksByHand() {
		setUpDevice();
		openLockScreen();
		// Code 0 with 10 seconds must leave the lock unlocked with 10 s left, as the Host's status
		// line shows.
		host.run(Arrays.asList("type edit_unlock_code 0", "type edit_unlock_time 10", "tap button_unlock"));
		String shown = host.show();
		assertTrue(shown, shown.contains("[lock 00:11:22:33:44:55: unlocked, 10 s left, code 0,"));
	}

	@Test
	public void lockScreenChangesTheCode() {
		setUpDevice();
		openLockScreen();
		// Changing from code 0 to 2468 must leave the lock locked with the new code.
		host.run(Arrays.asList("type edit_change_code_current_code 0", "type edit_change_code_new_code 2468",
				"tap button_change_lock_code"));
		String shown = host.show();
		assertTrue(shown, shown.contains("[lock 00:11:22:33:44:55: locked, code 2468,"));
	}

	@Test
	public void remoteDoorOpenByPush() throws Exception {
		setUpDevice();
		// The portal queues a remote open; the push must show the remote-open screen and unlock
		// the door for the kiosk's door time.
		portal("action=remote_door_open&pdin=" + pdin + "&requested_timestamp=1700000000");
		host.run(Arrays.asList("push"));
		assertEquals(RemoteDoorOpen.class, screen().getClass());
		assertDoorUnlocked();
	}

	@Test
	public void deliveryPushListsTheNewPackage() throws Exception {
		setUpDevice();
		portal("action=quickcreate_delivery&pdin=" + pdin + "&ordergroupid=77&ordertype=delivery&ccode=fedex"
				+ "&consigner=acme&active=1&orderdata=%5B%7B%22orderid%22%3A%226001%22%2C%22trackno%22%3A%22FX7788%22%7D%5D");
		host.run(Arrays.asList("push"));
		assertEquals(HomeScreen.class, screen().getClass());
		assertEquals(1, count("SELECT trackno FROM m_trackingid WHERE trackno='FX7788' AND status=0"));
	}

	@Test
	public void unknownUnlockCodeShowsTheError() {
		setUpDevice();
		// 99999 matches no code, so the unlock error screen opens and closes itself after the
		// wait.
		host.run(Arrays.asList("tap imgUnlock", "type et_pdin 99999", "tap enterid", "wait 1500"));
		assertEquals(UnlockCodeError.class, screen().getClass());
		Activity error = screen();
		host.run(Arrays.asList("wait 2500"));
		assertTrue(error.isDestroyed());
	}

	@Test
	public void severalPackagesOfOneCourierArePickedTogether() throws Exception {
		setUpDevice();
		portal("action=quickcreate_delivery&pdin=" + pdin + "&ordergroupid=78&ordertype=delivery&ccode=fedex&consigner=acme"
				+ "&active=1&orderdata=" + URLEncoder.encode("[{\"orderid\":\"6101\",\"trackno\":\"FX7700011111\"},"
				+ "{\"orderid\":\"6102\",\"trackno\":\"FX7700022222\"}]", "UTF-8"));
		// Both packages of one order group are listed; tapping each by its last five characters
		// selects both before confirming.
		host.run(Arrays.asList("push", "tap imgDelivery", "type txtentry 11111", "tap enter", "wait 1500",
				"tap \"11111\"", "tap \"22222\"", "tap enterid"));
		assertEquals(SignaturePopup.class, screen().getClass());
		// Both extras are joined with commas, and each entry is followed by its own comma, so the
		// lists end with a trailing ",".
		assertEquals("FX7700011111,FX7700022222,", screen().getIntent().getStringExtra("trackingid"));
		assertEquals("6101,6102,", screen().getIntent().getStringExtra("orderid"));
	}

	@Test
	public void audioMessageReachesTheOwner() throws Exception {
		setUpDevice();
		// Records for about a second, then sends; the success screen's two-line text and a log
		// line with "success": "true" and an .m4a file are expected.
		host.run(Arrays.asList("tap imgMessage", "tap rel_audio", "wait 1000", "tap img_send", "wait 500"));
		assertTrue(screens.toString("UTF-8").contains("\"YOUR MESSAGE\nHAS BEEN SENT\""));
		String upload = ShadowLog.getLogsForTag("MessageSuccess").toString();
		assertTrue(upload, upload.contains("\"success\": \"true\"") && upload.contains(".m4a"));
	}

	@Test
	public void videoMessageReachesTheOwner() throws Exception {
		setUpDevice();
		host.run(Arrays.asList("tap imgMessage", "tap rel_video", "wait 500"));
		assertEquals(MessageSuccess.class, screen().getClass());
		String upload = ShadowLog.getLogsForTag("MessageSuccess").toString();
		assertTrue(upload, upload.contains("\"success\": \"true\"") && upload.contains(".mp4"));
		// The video upload must also leave exactly one video row in m_message.
		assertEquals(1, count("SELECT m_id FROM m_message WHERE mimetype='video' AND mediatypeid='2'"));
	}

	@Test
	public void ownerMessageShowsWhileValid() throws Exception {
		setUpDevice();
		// Validity is "start-end" in this pattern; for example, at 3:00 PM the valid window runs
		// from 2:00 PM to 4:00 PM, while the past one ran from 12:00 PM to 1:00 PM.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy h:mm a");
		long now = System.currentTimeMillis();
		String valid = format.format(new Date(now - 3600000)) + "-" + format.format(new Date(now + 3600000));
		String past = format.format(new Date(now - 3 * 3600000)) + "-" + format.format(new Date(now - 2 * 3600000));
		portal("action=owner_message_push&pdin=" + pdin + "&requested_timestamp=1700000000&msgtitle=Away&msgbody="
				+ URLEncoder.encode("Leave parcels at the back", "UTF-8") + "&msgvalidity=" + URLEncoder.encode(valid, "UTF-8"));
		portal("action=owner_message_push&pdin=" + pdin + "&requested_timestamp=1700000000&msgtitle=Old&msgbody="
				+ URLEncoder.encode("Yesterday's note", "UTF-8") + "&msgvalidity=" + URLEncoder.encode(past, "UTF-8"));
		// Both messages arrive with one push; only the one whose window contains now may appear in
		// the home screen's message text.
		host.run(Arrays.asList("push"));
		assertEquals(HomeScreen.class, screen().getClass());
		String shown = ((TextView) host.find("txtMessage")).getText().toString();
		assertTrue(shown, shown.contains("Away\nLeave parcels at the back"));
		assertFalse(shown, shown.contains("Yesterday's note"));
	}

	@Test
	public void doorLeftOpenIsReportedToThePortal() {
		setUpDevice();
		host.run(Arrays.asList("tap imgDelivery", "type txtentry 56784", "tap enter", "wait 1500", "tap \"No\"",
				"wait 5000", "door open"));
		// max_door_open_duration of the kiosk: 30 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		host.run(Arrays.asList("wait 1500"));
		assertTrue(ShadowLog.getLogsForTag("dt").toString().contains("insecuredoor"));
	}

	@Test
	public void emergencyScreenCalls911() throws Exception {
		setUpDevice();
		// Tapping the title must issue a CALL intent and turn the kiosk-mode preference off; its
		// default is true, so false means the app wrote it.
		host.run(Arrays.asList("tap imgEmergency", "tap title"));
		assertEquals(EmergencyChris.class, screen().getClass());
		assertTrue(screens.toString("UTF-8").contains("act=android.intent.action.CALL"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_kiosk_mode", true));
	}

	@Test
	public void utilityCodeByPushOpensTheDoor() throws Exception {
		setUpDevice();
		portal("action=generate_utility_otp&pdin=" + pdin + "&orderid=7001&trackno=UTIL00077777&ordertype=utility"
				+ "&ccode=sd%26d&consigner=gas&active=1");
		// The push must store the utility code, after which typing its last five characters opens
		// the signature popup for that code.
		host.run(Arrays.asList("push"));
		assertEquals(1, count("SELECT trackno FROM m_otp WHERE trackno='UTIL00077777'"));
		host.run(Arrays.asList("tap imgUnlock", "type et_pdin 77777", "tap enterid", "wait 1500"));
		assertEquals(SignaturePopup.class, screen().getClass());
		assertEquals("UTIL00077777", screen().getIntent().getStringExtra("trackingid"));
		// Declining the signature must still unlock the door for the kiosk's door time.
		host.run(Arrays.asList("tap \"No\"", "wait 5000"));
		assertDoorUnlocked();
	}

	@Test
	public void pickupAndFoundPackagePushesAreListed() throws Exception {
		setUpDevice();
		portal("action=schedule_pickup&pdin=" + pdin + "&orderid=8001&trackno=PK8800012345&ordertype=pickup&ccode=usps"
				+ "&consigner=acme&active=1");
		portal("action=crawl_extract_package&pdin=" + pdin + "&orderid=8002&trackno=CR8800067890&ordertype=delivery"
				+ "&ccode=usps&consigner=acme&active=1");
		host.run(Arrays.asList("push"));
		assertEquals(HomeScreen.class, screen().getClass());
		// Both pushes must list their packages with status 0; DISTINCT counts each tracking number
		// once, so the answer is 2.
		assertEquals(2, count("SELECT DISTINCT trackno FROM m_trackingid WHERE trackno IN ('PK8800012345','CR8800067890') AND status=0"));
	}

	@Test
	public void digitalSignaturePushReplacesTheSignature() throws Exception {
		setUpDevice();
		String url = "https://portal.example/signatures/" + pdin + "-new.png";
		// The push must store the new URL both in the "sdd" preferences and as a row in
		// m_signature.
		portal("action=digital_signature&pdin=" + pdin + "&digital_signature_url=" + URLEncoder.encode(url, "UTF-8"));
		host.run(Arrays.asList("push"));
		assertEquals(url, app().getSharedPreferences("sdd", Context.MODE_PRIVATE).getString("digital_signature", null));
		assertEquals(1, count("SELECT s_id FROM m_signature WHERE signatureurl='" + url + "'"));
	}

	@Test
	public void kioskOffByPushHandsOverToRemoteSupport() throws Exception {
		setUpDevice();
		// Turning kiosk mode off by push must clear the preference and launch the remote-support
		// app's component.
		portal("action=disablekioskmode&pdin=" + pdin);
		host.run(Arrays.asList("push"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_kiosk_mode", true));
		assertTrue(screens.toString("UTF-8").contains("cmp=com.teamviewer.host.market/"));
	}
}
