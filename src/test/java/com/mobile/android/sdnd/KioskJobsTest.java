package com.mobile.android.sdnd;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobile.android.sdnd.error.MessageSuccess;
import com.mobile.android.sdnd.error.SettingsError;
import com.mobile.android.sdnd.error.TrackingError;
import com.mobile.android.sdnd.host.Host;
import com.mobile.android.sdnd.host.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The kiosk's jobs, each walked from the app's start as a person would, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KioskJobsTest {
	private static int kiosks;
	private Host host;
	private String pdin;

	private final ByteArrayOutputStream screens = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		Servers.ensure();
		host = new Host(null, new PrintStream(screens, true, "UTF-8"));
		host.start();
		pdin = String.format("SDN%04d", ++kiosks);
	}

	@After
	public void tearDown() throws Exception {
		System.out.print(screens.toString("UTF-8"));
	}

	/** Whether the walk showed this screen. */
	private boolean shown(Class<? extends Activity> screen) throws Exception {
		return screens.toString("UTF-8").contains("== " + screen.getName() + "\n");
	}

	/** Device setup: PDIN, the portal's push, pairing the lock; ends on the home screen. */
	private void setUpDevice() {
		host.run(Arrays.asList("type entry " + pdin, "tap enter", "wait 1000", "push",
				"lock 00:11:22:33:44:55", "menu action_configuration", "tap \"SDnD Lock 00:11:22:33:44:55\"",
				"tap switch_on_off_new", "wait 2500"));
	}

	private Activity screen() {
		return host.current();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int count(String sql) {
		SQLiteDatabase db = app().openOrCreateDatabase("sdnd", Context.MODE_PRIVATE, null);
		try (Cursor cursor = db.rawQuery(sql, null)) {
			return cursor.getCount();
		}
	}

	private static void portal(String query) throws Exception {
		try (InputStream in = new URL("https://portal.example/admin?" + query).openStream()) {
			new Scanner(in).useDelimiter("\\A").next();
		}
	}

	@Test
	public void deviceSetupBindsTheKioskToItsHome() {
		setUpDevice();
		assertEquals(HomeScreen.class, screen().getClass());
		assertEquals(pdin, app().getSharedPreferences("sdd", Context.MODE_PRIVATE).getString("pdin", null));
		assertEquals("12 Elm Street", app().getSharedPreferences("sdd", Context.MODE_PRIVATE).getString("address_1", null));
	}

	@Test
	public void unknownPdinIsRefused() {
		host.run(Arrays.asList("type entry NOSUCH1", "tap enter", "wait 1000"));
		assertEquals(MainActivity.class, screen().getClass());
		assertEquals(null, app().getSharedPreferences("sdd", Context.MODE_PRIVATE).getString("pdin", null));
	}

	@Test
	public void courierDeliversByTrackingNumber() {
		setUpDevice();
		host.run(Arrays.asList("tap imgDelivery", "type txtentry 56784", "tap enter", "wait 1500", "tap \"No\"",
				"wait 5000", "door open", "door close", "tap btnDelivered", "wait 2500"));
		assertEquals(0, count("SELECT trackno FROM m_trackingid WHERE trackno LIKE '%56784'"));
	}

	@Test
	public void unknownTrackingNumberShowsTheError() {
		setUpDevice();
		host.run(Arrays.asList("tap imgDelivery", "type txtentry 00000", "tap enter", "wait 500"));
		assertEquals(TrackingError.class, screen().getClass());
	}

	@Test
	public void unlockCodeOpensTheDoor() {
		setUpDevice();
		host.run(Arrays.asList("tap imgUnlock", "type et_pdin 42424", "tap enterid", "wait 1500", "tap \"No\"",
				"wait 5000", "tap btnByPass", "wait 2500"));
		assertEquals(0, count("SELECT trackno FROM m_otp WHERE trackno LIKE '%42424'"));
	}

	@Test
	public void textMessageReachesTheOwner() throws Exception {
		setUpDevice();
		host.run(Arrays.asList("tap imgMessage", "tap rel_txt", "type edt_MessageTxt Package is at the back door",
				"tap btn_imgSend", "wait 2500"));
		assertTrue(shown(MessageSuccess.class));
		assertEquals(HomeScreen.class, screen().getClass());
	}

	@Test
	public void settingsNeedThePdin() {
		setUpDevice();
		for (int i = 0; i < 7; i++) {
			host.step("tap img_SettNav");
		}
		host.settle();
		host.run(Arrays.asList("type et_pdin 0000000", "tap enterid"));
		assertEquals(SettingsError.class, screen().getClass());
		host.run(Arrays.asList("wait 2500", "type et_pdin " + pdin, "tap enterid"));
		assertEquals(LockActivity.class, screen().getClass());
	}

	@Test
	public void remoteDoorOpenByPush() throws Exception {
		setUpDevice();
		portal("action=remote_door_open&pdin=" + pdin + "&requested_timestamp=1700000000");
		host.run(Arrays.asList("push"));
		assertEquals(RemoteDoorOpen.class, screen().getClass());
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
}
