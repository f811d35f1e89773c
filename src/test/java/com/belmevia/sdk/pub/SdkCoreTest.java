/*
 * Checks the SDK core under Robolectric: start-up with affiliate credentials, the per-user
 * database behind the content provider, event delivery to private annotated handlers, parcelling
 * of send objects, payment, the wait for a network, and the lock-overlay receiver. Most tests call
 * init first, which initialises the SDK for this package and then registers C2CallContentProvider
 * under its AUTHORITY. The login helper changes the current user by committing a login e-mail to
 * GlobalPrefs, posting SCLoginAttemptEvent and draining the main looper. The tests then expect the
 * data of the new e-mail's database. Listener records the typing and purchase events that the
 * event bus delivers to it.
 */
package com.belmevia.sdk.pub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.billing.util.IabResult;
import com.belmevia.sdk.pub.billing.util.SCBillingManager;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCExtraData;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCLoginAttemptEvent;
import com.belmevia.sdk.pub.eventbus.events.SCNewNetworkConnectedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCPurchaseEvent;
import com.belmevia.sdk.pub.eventbus.events.SCTypingEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.richmessage.SCGooglePlaceSendObject;
import com.belmevia.sdk.pub.richmessage.SCLocationSendObject;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.pub.services.common.SCOverlayService;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK core: start-up, the per-user database behind the content provider, event delivery to
 * annotated handlers, and the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

	/**
	 * Assigned in setUp before every test, so init and the helpers always use the application
	 * Robolectric built for the current test.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The SDK init comes first, with an app id equal to the package name, and then the provider
	 * registration, which reads C2CallContentProvider.AUTHORITY. Content-resolver queries on that
	 * authority only reach the SDK provider once it has been registered here.
	 */
	private void init() {
		C2CallSdk.instance().init(app, new AffiliateCredentials("sdnd-kiosk", app.getPackageName(), "secret"));
		Robolectric.setupContentProvider(C2CallContentProvider.class, C2CallContentProvider.AUTHORITY);
	}

	@Test
	public void initRefusesForeignAppIdAndCompletesWithThePackage() {
		// The two refused calls run before the valid one, so the later success cannot hide a
		// refusal. Each catch accepts only its own exception type; any other exception propagates
		// and fails the test.
		try {
			C2CallSdk.instance().init(app, new AffiliateCredentials("sdnd-kiosk", "com.other.app", "secret"));
			fail("an app id other than the package must be refused");
		} catch (IllegalStateException expected) {
		}
		try {
			// The app id now matches the package, so only the empty third credential is left to
			// trigger IllegalArgumentException.
			C2CallSdk.instance().init(app, new AffiliateCredentials("sdnd-kiosk", app.getPackageName(), ""));
			fail("empty credentials must be refused");
		} catch (IllegalArgumentException expected) {
		}
		init();
		// assertSame requires the very Application instance passed to init, not merely an equal
		// one.
		assertSame(app, C2CallSdk.context());
		assertEquals(app.getPackageName() + ".content", C2CallContentProvider.AUTHORITY);
	}

	@Test
	public void providerKeepsFriendsAndMessagesPerUser() throws Exception {
		init();
		// Stores a friend and a message as anna, checks them through the DAOs and the provider,
		// then switches to carl and back again. The rows have to vanish for carl and come back for
		// anna, so each e-mail keeps its own data and a switch deletes nothing.
		login("anna@example.org");
		SCFriendData friend = new SCFriendData("u-1");
		friend.setFirstname("Bert");
		friend.setEmail("BERT@example.org");
		assertTrue(friend.getManager().storeAll(true));
		SCBoardEventData msg = new SCBoardEventData();
		msg.setId("m-1");
		msg.setUserid("u-1");
		msg.setDescription("hello");
		msg.setTimestamp(1000L);
		// the message's action is kept as its code
		msg.getManager().setActionType(SCMessageActionType.Update);
		assertEquals(SCMessageActionType.Update, msg.getManager().getActionType());
		SCBoardEventData.dao().createOrUpdate(msg);

		assertEquals("Bert", SCFriendData.dao().queryForId("u-1").getFirstname());
		assertEquals(1, SCFriendData.dao().queryForEq(SCFriendData.EMAIL, "bert@example.org").size());
		assertEquals("hello", SCBoardEventData.dao().queryForId("m-1").getDescription());
		// Reads the friends table through the content resolver rather than the DAO; the one friend
		// stored above must also appear there. The cursor is closed once it has been counted.
		Cursor c = app.getContentResolver().query(C2CallContentProvider.getDataUri("friends"), null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();

		login("carl@example.org");
		assertNull(SCFriendData.dao().queryForId("u-1"));
		assertNull(SCBoardEventData.dao().queryForId("m-1"));

		login("anna@example.org");
		assertNotNull(SCFriendData.dao().queryForId("u-1"));
		assertEquals("hello", SCBoardEventData.dao().queryForId("m-1").getDescription());
	}

	private void login(String email) {
		// commit() writes the e-mail before the event is posted, so whatever handles
		// SCLoginAttemptEvent sees the new address. Idling the main looper afterwards lets
		// handlers queued there finish before the caller touches the database.
		GlobalPrefs.getInstance().putString("sc_login_email", email).commit();
		EventBus.getDefault().post(new SCLoginAttemptEvent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Both handlers are private and have the same name, so delivery has to find them through the
	 * annotation and the parameter type, not through visibility.
	 */
	static class Listener {
		final List<String> typing = new ArrayList<String>();
		final List<SCPurchaseEvent> purchases = new ArrayList<SCPurchaseEvent>();

		@SCEventCallback
		private void onEvent(SCTypingEvent evt) {
			typing.add(evt.getValue());
		}

		/**
		 * With MainThread mode, delivery can be queued on the main looper, which is why
		 * purchaseEndsUnpaid idles the looper before it counts purchases.
		 */
		@SCEventCallback(threadMode = SCThreadMode.MainThread)
		private void onEvent(SCPurchaseEvent evt) {
			purchases.add(evt);
		}
	}

	@Test
	public void subscribeDeliversToPrivateAnnotatedHandler() {
		init();
		Listener l = new Listener();
		SCCoreFacade.instance().subscribe(l);
		// The assertion follows the post without idling the looper, so a handler with the default
		// mode must already have run on the posting thread.
		EventBus.getDefault().post(new SCTypingEvent("u-7"));
		assertEquals(1, l.typing.size());
		assertEquals("u-7", l.typing.get(0));
		SCCoreFacade.instance().unsubscribe(l);
		// Posted after unsubscribe: the count staying at 1 shows this event was not delivered.
		EventBus.getDefault().post(new SCTypingEvent("u-8"));
		assertEquals(1, l.typing.size());
	}

	/** A send object parcelled on its way to another screen is rebuilt with its attachment. */
	@Test
	public void sendObjectsKeepTheirAttachmentThroughAParcel() {
		SCMediaSendObject media = parcelled(new SCMediaSendObject("u-1", AwsBucket.Audio, "/sdcard/take.3gp"));
		assertEquals("u-1", media.userid);
		assertEquals(AwsBucket.Audio, media.bucket);
		assertEquals("/sdcard/take.3gp", media.path);
		Location fix = new Location("gps");
		fix.setLatitude(52.52);
		Address address = new Address(Locale.GERMANY);
		address.setAddressLine(0, "Unter den Linden 1");
		SCLocationSendObject location = parcelled(new SCLocationSendObject("u-1", fix, address));
		// A delta of 0 demands the exact latitude back.
		assertEquals(52.52, location.location.getLatitude(), 0);
		assertEquals("Unter den Linden 1", location.address.getAddressLine(0));
		SimplePlace place = new SimplePlace();
		place.name = "Museum";
		assertEquals("Museum", parcelled(new SCGooglePlaceSendObject("u-1", place)).place.name);
	}

	private static <T extends Parcelable> T parcelled(T object) {
		Parcel parcel = Parcel.obtain();
		// writeParcelable records the object's class along with its contents. setDataPosition(0)
		// rewinds the parcel so the read starts at the first written byte; without it the read
		// would start after the data. The object's own class loader is used to find its CREATOR.
		parcel.writeParcelable(object, 0);
		parcel.setDataPosition(0);
		return parcel.readParcelable(object.getClass().getClassLoader());
	}

	@Test
	public void purchaseEndsUnpaid() {
		init();
		final List<IabResult> setup = new ArrayList<IabResult>();
		// Billing setup reports exactly one result, and it does so before init returns, since the
		// list is checked straight away. The test expects that result to be a failure.
		SCBillingManager.instance().init(app, new SCBillingManager.IInitListener() {
			@Override
			public void onInitialized(IabResult result) {
				setup.add(result);
			}
		});
		assertEquals(1, setup.size());
		assertTrue(setup.get(0).isFailure());

		Listener l = new Listener();
		SCCoreFacade.instance().subscribe(l);
		// setup() carries the activity through creation to resumed, so doPayment gets a running
		// Activity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SCBillingManager.instance().doPayment(activity, "credit_500", 500);
		shadowOf(Looper.getMainLooper()).idle();
		// Even with setup failed, the payment produces exactly one purchase event, and it reports
		// no success.
		assertEquals(1, l.purchases.size());
		assertFalse(l.purchases.get(0).isSuccess());
		SCCoreFacade.instance().unsubscribe(l);
	}

	/** wakeupAndConnect on a device with no network waits for one, and ends when a network comes up. */
	@Test
	public void wakeupWithoutNetworkEndsWhenANetworkComesUp() throws Exception {
		init();
		// With a null active network, the device has no connection when wakeupAndConnect starts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Thread wakeup = new Thread(() -> SCCoreFacade.instance().wakeupAndConnect(app, true, false, 1000));
		// A daemon thread, so a wait that never ends cannot keep the test JVM alive.
		wakeup.setDaemon(true);
		wakeup.start();
		wakeup.join(1000);
		// Still alive after a second: the call is blocked waiting for a network.
		assertTrue(wakeup.isAlive());
		// The network event must release the blocked call within five seconds.
		EventBus.getDefault().post(new SCNewNetworkConnectedEvent(null));
		wakeup.join(5000);
		assertFalse(wakeup.isAlive());
	}

	/**
	 * Before Android 13 the lock-overlay receiver opens the named screen for the app's own broadcast, and takes none from
	 * a sender without the app's signature permission.
	 */
	@Test
	public void overlayReceiverRefusesASenderWithoutThePermission() throws Exception {
		int sdk = Build.VERSION.SDK_INT;
		// The SDK level is set below Android 13 only while the service is created and started. The
		// finally block restores the saved level even if the start throws, so later code sees the
		// real value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
		try {
			Robolectric.buildService(SCOverlayService.class).create().startCommand(0, 1);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		Intent overlay = new Intent(SCOverlayService.getActionName(app)).putExtra(SCExtraData.LockOverlay.ACTIVITY, Activity.class.getName());
		app.sendBroadcast(overlay);
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so the check below sees only
		// activities started after this point.
		assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		PackageInfo other = new PackageInfo();
		other.packageName = "org.example.other";
		// Registering the package lets createPackageContext succeed, giving a sender that is not
		// this app.
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext(other.packageName, 0).sendBroadcast(overlay);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
