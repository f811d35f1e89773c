package com.belmevia.sdk.lib.service;

// The SDK's service binding and event fan-out, and against the stand-in servers
// (stubs/servers, started by .ci/run) log in, a wrong password, a message to another user, and the
// re-login after a 403. The host's HostContext hands the bound C2CallService over (the app's init binds
// it from its own thread); the hosts file also names this machine (InetAddress.getLocalHost()).

import android.app.Application;
import android.os.Looper;

import com.belmevia.sdk.lib.events.aidl.IC2CallEvent;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.runtime.C2CallServiceManager;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.ErrorEvent;
import com.belmevia.sdk.pub.core.ISCEventListener;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.services.c2callservice.C2CallService;
import com.mobile.android.sdnd.SdkJobsTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceBindingTest {
	private static final String USER = "kiosk1@sdnd.example";
	private static final String PASSWORD = "kiosk1-pass";
	private static final String PEER = "owner1@sdnd.example";
	private static final String PEER_PASSWORD = "owner1-pass";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	/** Logins go to the server stand-ins. */
	@BeforeClass
	public static void servers() throws Exception {
		com.mobile.android.sdnd.host.Servers.ensure();
	}

	/**
	 * The app's init binds C2CallService from a thread of its own; the host creates the service of the
	 * manifest and hands its binder over. Waits until the mediator is connected.
	 */
	@Before
	public void bind() {
		run(() -> C2CallServiceManager.getInstance().start());
		assertTrue("service bound", C2CallServiceMediator.getInstance().isConnected());
		assertNotNull("service created", C2CallService.instance());
	}

	/** An event the service's SipMediator fires reaches the mediator's listeners through the binder. */
	@Test
	public void a_serviceEventsReachTheMediatorListeners() {
		final List<IC2CallEvent.Stub> seen = new ArrayList<>();
		C2CallServiceMediator.getInstance().addEventListener(new ISCEventListener() {
			@Override
			public void onEvent(IC2CallEvent.Stub event) {
				seen.add(event);
			}
		});
		C2CallService.instance().getSipListener().getController().fireEvent(new ErrorEvent("probe"));
		assertEquals(1, seen.size());
		assertEquals("probe", ((ErrorEvent) seen.get(0)).getReason());
	}

	/** A wrong password gives no session (another account, so no session of it is cached). */
	@Test
	public void b_wrongPasswordFails() {
		C2CallServiceMediator.getInstance().logout();
		int rc = run(() -> C2CallServiceManager.getInstance().login(app, PEER, PEER_PASSWORD + "-wrong", false, false));
		assertNotEquals(0, rc);
	}

	/** Log in: session, profile, SIP REGISTER, FinishedInitialization. */
	@Test
	public void c_logsInAndRegisters() {
		logIn();
		assertNotNull(ServiceAccessors.getUserProfileData().getProfile());
		assertTrue("FinishedInitialization", Boolean.TRUE.equals(ServiceAccessors.getFinishedInitState().getData()));
		assertTrue("SIP registered", SipMediator.getSipHandler().isInitialized());
	}

	/** A message to another user is on the sender's board (local DB) and on the receiver's (server history). */
	@Test
	public void d_messageIsStoredOnBothBoards() throws Exception {
		logIn();
		String info = C2CallServiceMediator.getInstance().getUserInfo(null, PEER);
		Matcher m = Pattern.compile("<Userid>([^<]+)</Userid>").matcher(info == null ? "" : info);
		assertTrue("peer known: " + info, m.find());
		final String text = "parcel for you " + System.nanoTime();
		assertTrue("sent", run(() -> C2CallServiceMediator.getInstance().sendMessage(m.group(1), null, text)));
		boolean mine = false;
		for (int i = 0; i < 50 && !mine; i++) {
			for (SCBoardEventData e : SCBoardEventData.dao().queryForAll()) {
				mine |= text.equals(e.getDescription()) && "MessageOut".equals(e.getType());
			}
			idle(100);
		}
		assertTrue("on the sender's board", mine);
		String session = SdkJobsTest.session(PEER, PEER_PASSWORD);
		assertNotNull("peer session", session);
		assertTrue("on the receiver's board", SdkJobsTest.post("command=CMD_GETMSGHISTORY", session).contains(text));
	}

	/** A request refused with 403 makes SessionObserver drop the session and log in again. */
	@Test
	public void e_forbiddenRequestLogsInAgain() {
		logIn();
		GlobalPrefs.getInstance().putString("sc_login_email", USER);
		GlobalPrefs.getInstance().putString("sc_login_password", PASSWORD);
		final SipMediator controller = C2CallService.instance().getSipListener().getController();
		String before = controller.getSessionId();
		idle(3000); // the refreshes of the login are done, none restores the key below
		controller.getApiClient().setSessionKey("expired0000");
		run(() -> controller.getApiClient().requestCalls());
		for (int i = 0; i < 600 && before.equals(controller.getSessionId()); i++) {
			idle(100);
		}
		assertNotEquals("new session", before, controller.getSessionId());
		assertNotEquals("expired0000", controller.getSessionId());
	}

	/** Refreshing the friends asks the API (CMD_GETFRIENDS) and fans a Friends event out to the listeners. */
	@Test
	public void f_refreshFriendsFiresFriendsEvent() {
		logIn();
		idle(3000);
		final List<IC2CallEvent.Stub> seen = new ArrayList<>();
		C2CallServiceMediator.getInstance().addEventListener(new ISCEventListener() {
			@Override
			public void onEvent(IC2CallEvent.Stub event) {
				if (event.getEventType() == C2CallEventType.Friends) {
					seen.add(event);
				}
			}
		});
		C2CallServiceMediator.getInstance().refreshFriends();
		for (int i = 0; i < 100 && seen.isEmpty(); i++) {
			idle(100);
		}
		assertEquals(1, seen.size());
	}

	private void logIn() {
		assertEquals(0, (int) run(() -> C2CallServiceManager.getInstance().login(app, USER, PASSWORD, false, false)));
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs work off the main thread while the main looper turns (service connections arrive there). */
	private <T> T run(Callable<T> work) {
		try {
			Future<T> f = worker.submit(work);
			while (!f.isDone()) {
				idle(50);
			}
			return f.get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
