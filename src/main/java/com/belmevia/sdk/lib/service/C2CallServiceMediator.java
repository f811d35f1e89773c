/*
 * Keeps one process-wide mediator that binds to C2CallService and turns its remote interface into
 * plain Java calls for the rest of the SDK. attachContext() must run first: it stores the Context
 * and builds the EventDispatcher with its item providers. startService() and bindService() then
 * bring the service up. When the binding arrives, the mediator registers a callback stub through
 * which service events flow into dispatchEvent(), first to the internal dispatcher and then to
 * registered ISCEventListener objects, while IServiceListener objects and the event bus learn of
 * connection changes. Most other public methods forward one call to the bound service and return a
 * default when it is not bound or the remote call fails.
 */
package com.belmevia.sdk.lib.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.core.management.ads.AdManager;
import com.belmevia.sdk.core.management.ads.AdSpaceId;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.C2CallAffiliate;
import com.belmevia.sdk.lib.common.aidl.IProfile;
import com.belmevia.sdk.lib.runtime.UserSecurityManager;
import com.belmevia.sdk.lib.event.listener.EventBusForwarder;
import com.belmevia.sdk.lib.event.listener.EventDispatcher;
import com.belmevia.sdk.lib.polling.CreditStore;
import com.belmevia.sdk.lib.ringback.ActiveCallHandler;
import com.belmevia.sdk.lib.ringback.TimedCallState;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.lib.util.common.ContactAddressEncoder;
import com.belmevia.sdk.lib.events2.HashUtils;
import com.belmevia.sdk.lib.events2.RelationEventsPoller;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.lib.events.aidl.IC2CallEvent;
import com.belmevia.sdk.lib.events.CallEvent;
import com.belmevia.sdk.lib.common.aidl.ICallMeLink;
import com.belmevia.sdk.lib.common.aidl.IInvitation;
import com.belmevia.sdk.lib.common.aidl.IRegistrationData;
import com.belmevia.sdk.lib.runtime.C2CallServiceManager;
import com.belmevia.sdk.lib.callevent.MissedCallHandler;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.contact2.LogUtils;
import com.belmevia.sdk.lib.provider.profile.ProfileProvider;
import com.belmevia.sdk.lib.ringback.callin.CallInInfo;
import com.belmevia.sdk.lib.provider.common.CommonProvider;
import com.belmevia.sdk.lib.provider.connectivity.ConnectivityProvider;
import com.belmevia.sdk.lib.settings.BooleanStore;
import com.belmevia.sdk.lib.groupcall.GroupCallClaims;
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt;
import com.belmevia.sdk.pub.billing.util.aidl.IBillingReceipt;
import com.belmevia.sdk.pub.broadcast.RegistrationGuard;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.client.APIResponse;
import com.belmevia.sdk.pub.common.SCBilling;
import com.belmevia.sdk.pub.common.SCCallInData;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.common.SCConnectivityStatus;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.C2callConfig;
import com.belmevia.sdk.pub.core.ISCEventListener;
import com.belmevia.sdk.pub.core.IServiceListener;
import com.belmevia.sdk.pub.core.SCNumberVerificationHandler;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallLookupManager;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager;
import com.belmevia.sdk.pub.db.util.board.BoardDeleteHandler;
import com.belmevia.sdk.pub.eventbus.events.SCInsufficientCreditEvent;
import com.belmevia.sdk.pub.eventbus.events.SCServiceConnectionEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.facade.SCMediaFacade;
import com.belmevia.sdk.pub.services.c2callservice.C2CallService;
import com.belmevia.sdk.pub.services.c2callservice.aidl.IC2CallEventListener;
import com.belmevia.sdk.pub.services.c2callservice.aidl.IC2CallService;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.video.NativeRtpVideoHandler;
import com.belmevia.sdk.pub.video.VideoManager;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Central class for communicating with the C2Call service.
 *
 */
public class C2CallServiceMediator {
// ------------------------------------------------------------------------
// Private classes
// ------------------------------------------------------------------------
	private class ServiceConnectionHandler implements ServiceConnection {
		/* (non-Javadoc)
		 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
		 */
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Android calls this once the bind issued in bindService() is established; the raw
			// binder is wrapped as an IC2CallService proxy before anything else can use it.
			Ln.d("fc_service", "C2CallServiceMediator.onServiceConnected()");
			// The service field has to be set before onConnected(), which registers the
			// event listener through it.
			C2CallServiceMediator.this.service = IC2CallService.Stub.asInterface(service);
	        onConnected();
		}
		
		/* (non-Javadoc)
		 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
		 */
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Ln.d("fc_service", "C2CallServiceMediator.onServiceDisconnected()");
			// Clearing the field first makes the wrappers below see an unbound service while the
			// listeners are told about the disconnect, so they return their defaults instead of
			// calling a dead binder.
			C2CallServiceMediator.this.service = null;
			onDisconnected();
		}
	}
// ------------------------------------------------------------------------
// Private, protected static members
// ------------------------------------------------------------------------
	private static void log(String message){
		// Uses the fully qualified class name as the log tag, so these lines can be filtered apart
		// from the shorter tags used elsewhere in this class.
		Ln.d(C2CallServiceMediator.class.getName(), message);
	}
	/**
	 * Singleton access
	 */
	private static C2CallServiceMediator INSTANCE = new C2CallServiceMediator();
	/**
	 * Shared dummy value for serviceListeners; that map is used as a weak set, so only its keys
	 * carry meaning.
	 */
	private static Object PLACEHOLDER = new Object();
	
// ------------------------------------------------------------------------
// Public members
// ------------------------------------------------------------------------
	public static C2CallServiceMediator getInstance() {
		// Never replaces the singleton; only getInstance(true) does that.
		return getInstance(false);
	}

	/**
	 * With isNew a fresh mediator replaces the singleton and gets the EventBusForwarder instance
	 * as an event listener. Callers that kept the old instance still talk to the old one.
	 */
	public static C2CallServiceMediator getInstance(boolean isNew){
		// The instance created when the class loads is not given the EventBusForwarder here; only
		// instances made through this branch get it from this method.
		if(isNew){
			INSTANCE = new C2CallServiceMediator();
			INSTANCE.addEventListener(EventBusForwarder.getInstance());
		}
		
		return INSTANCE;
	}
// ------------------------------------------------------------------------
// Private, protected members
// ------------------------------------------------------------------------
	private Context context;
	/**
	 * Replaced by each bindService() call made while not connected, and passed to unbindService()
	 * in stopService(), so it always names the most recent binding.
	 */
	private ServiceConnection serviceConnection;
	/**
	 * Null until onServiceConnected() and again after onServiceDisconnected(); most wrappers test
	 * it and fall back to a default result when it is null.
	 */
	private IC2CallService service;
	/**
	 * Set by the connection callbacks, cleared by stopService() and invalidateConnection();
	 * bindService() skips binding while it is true.
	 */
	private boolean connected;
	/**
	 * Synchronized set, so an element is held once; iteration must hold the set's own lock, which
	 * dispatchEvent() does.
	 */
	private final Set<ISCEventListener> eventListeners = Collections
			.synchronizedSet(new HashSet<ISCEventListener>());
	/**
	 * Weak keys let a connection listener that was never removed drop out once nothing else
	 * references it.
	 */
	private final Map<IServiceListener, Object> serviceListeners = Collections
			.synchronizedMap(new WeakHashMap<IServiceListener, Object>());
	/**
	 * Created by attachContext(); stays null before that, so dispatchEvent() and clearCaches()
	 * need attachContext() to have run.
	 */
	private EventDispatcher eventHandler;
	/**
	 * Reflects only the outcome of the login calls in this class and setLoggedIn(); it is never
	 * read back from the service.
	 */
	private boolean loggedIn;
// ------------------------------------------------------------------------
// Ctor's
// ------------------------------------------------------------------------
	public C2CallServiceMediator() {
		connected = false;
		Ln.d("fc_service", "C2CallServiceMediator.init()");
	}
// ------------------------------------------------------------------------
// Public Methods
// ------------------------------------------------------------------------
	public synchronized void startService(){
		// Requires attachContext() first; without a Context the method throws
		// IllegalArgumentException.
		Ln.d("fc_tmp", "C2CallServiceMediator.startService() - context: %s", context);
		
		if(context == null)
			throw new IllegalArgumentException();
		
		Intent i = new Intent(context, C2CallService.class);
		// A started service keeps running independent of bindings, so unbinding alone does not
		// stop it; stopService() below does both.
		context.startService(i);
		
		Ln.d("fc_tmp", "C2CallServiceMediator.startService() - done.");
	}
	
	public synchronized void stopService(){
		Ln.d("fc_service", "C2CallServiceMediator.stopService()");
		if(context == null)
			throw new IllegalArgumentException();

		// Logs out while the binding is still alive; any failure is only printed, so the teardown
		// in the finally block always begins.
		try {
			logout();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			try {
				// onServiceDisconnected() is not called for an unbind we request ourselves, so
				// both flags are cleared by hand here.
				connected = false;
				loggedIn = false;
				Intent i = new Intent(context, C2CallService.class);
				// Stops the started service and then drops our binding; once both are gone Android
				// can destroy the service.
				context.stopService(i);
				context.unbindService(serviceConnection);
				
				// These cleanup steps run in order inside one try, so an exception in an earlier
				// step skips the later ones.
				if(ServiceAccessors.getCallData() != null)
					ServiceAccessors.getCallData().reset();
				
				clearCaches();
				TransferLocks.getInstance().resetLocks();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Checks if the user is already logged in
	 * @return true if logged in
	 */
	public synchronized boolean isLoggedIn(){
		// Returns the locally tracked flag; it is not checked against the service.
		return loggedIn;
	}
	
	/**
	 * @param context
	 */
	public synchronized void attachContext(Context context) {
		// Resetting loggedIn and rebuilding the dispatcher throws away the state held by any
		// earlier providers, so this belongs at start-up, before startService() or bindService().
		this.context = context;
		this.loggedIn = false;
		initEventHandler(); 	
	}
	
	/**
	 * Forces the logged in status to the given state
	 * @param loggedIn
	 */
	public void setLoggedIn(boolean loggedIn){
		// Unlike isLoggedIn(), this setter does not take the mediator's lock.
		this.loggedIn = loggedIn;
	}
	
	
	/**
	 * @return the attached context
	 */
	public synchronized Context getContext(){
		return context;
	}
	/**
	 * @return true if binding succeeds, false otherwise
	 */
	public synchronized boolean bindService() {
		// Returns true at once when already connected, without binding again; otherwise the result
		// only says Android accepted the bind request, and the connection itself arrives later
		// through onServiceConnected().
		Ln.d("fc_service", "C2CallServiceMediator.bindService() - %s / %b", context, connected);
		boolean result = false;
		// Without an attached Context nothing is bound and false is returned.
		if (context != null) {
			if (connected)
				result = true;
			else {
				// A new ServiceConnection is created for every bind that happens while not
				// connected. The previous one is unbound once the new bind has been issued.
				ServiceConnection previous = serviceConnection;
				serviceConnection = new ServiceConnectionHandler();
				Intent i = new Intent(context, C2CallService.class);
				// BIND_AUTO_CREATE creates the service if it is not running, so binding works even
				// when startService() was not called.
				result = context.bindService(i,
						serviceConnection, Context.BIND_AUTO_CREATE);			
				if (previous != null) {
					try {
						context.unbindService(previous);
					}
					catch (IllegalArgumentException ex) {
						// already unbound, e.g. by stopService()
					}
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * @param listener
	 */
	public synchronized void addConnectionListener(IServiceListener listener) {
		// Putting a listener that is already present keeps a single entry, so each listener is
		// notified once per change.
		serviceListeners.put(listener, PLACEHOLDER);
		log("addConnectionListener() - " + serviceListeners.size());
	}

	/**
	 * 
	 * @param listener
	 */
	public synchronized boolean removeConnectionListener(IServiceListener listener) {
		boolean result = false;
		// Returns true only if the listener was registered; removing an unknown listener leaves
		// the map unchanged.
		if(serviceListeners.containsKey(listener)){
			serviceListeners.remove(listener);
			result = true;
		}
		
		return result;
	}

	/**
	 * @param connected
	 */
	private synchronized void notifyConnectionListeners(boolean connected) {
		// Runs under the mediator's monitor, the same lock that addConnectionListener() and
		// removeConnectionListener() take, so the key set cannot change through them mid-loop.
		Iterator<IServiceListener> itListeners = serviceListeners.keySet()
				.iterator();
		while (itListeners.hasNext()) {
			IServiceListener connectionListener = itListeners.next();
			// Null keys are skipped rather than called.
			if (connectionListener != null) {
				if (connected)
					connectionListener.onConnected();
				else
					connectionListener.onDisconnected();
			}
		}
		
		// A sticky post keeps the latest connection state on the bus, so subscribers that register
		// later still receive it.
		EventBus.getDefault().postSticky(new SCServiceConnectionEvent(connected));
	}

	/**
	 * Marks the mediator connected before registering the callback stub; if that registration
	 * throws, the error is printed and the connection listeners are still told about the connect.
	 */
	private void onConnected() {
		Ln.d("fc_service", "C2CallServiceMediator.onConnected()");
		connected = true;
		try {
			// A new callback stub is registered on every connection; each event it receives goes
			// straight to dispatchEvent().
			service.addEventListener(new IC2CallEventListener.Stub() {
				
				@Override
				public void onEvent(IC2CallEvent event) throws RemoteException {
					dispatchEvent(event);
				}
			});
		}
		catch (RemoteException ex) {
			ex.printStackTrace();
		}
		notifyConnectionListeners(connected);
	}
	
	public void dispatchEvent(IC2CallEvent event){
		// The cast requires the event's binder to be a local IC2CallEvent.Stub, so the event
		// object must live in this process.
		IC2CallEvent.Stub ret = (IC2CallEvent.Stub)event.asBinder();

		//first -> forward event to internal event handler
		eventHandler.onEvent(ret);
		
		//second -> notify external event listeners
		try {
			// The set's lock is held for the whole loop, as a synchronized set requires while
			// iterating; an exception from one listener ends the loop and the remaining listeners
			// miss that event.
			synchronized (eventListeners) {
				Iterator<ISCEventListener> iter = eventListeners.iterator();
				while (iter.hasNext()) {
					ISCEventListener eventListener = iter.next();
					eventListener.onEvent(ret);
				}
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	private void onDisconnected() {
		Ln.d("fc_service", "*********** ---------- "
				+ "FriendCallerServiceMediator.onDisconnected() ------------- ************");

		// Clears the flag before notifying, so listeners that query isConnected() already see
		// false.
		connected = false;
		notifyConnectionListeners(connected);
	}

	/**
	 * @param context
	 * @return true if the C2CallService is running
	 */
	public boolean isServiceRunning(Context context) {
		// Walks every running service reported by ActivityManager and stops at the first whose
		// class name equals C2CallService's.
		boolean result = false;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (C2CallService.class.getName().equals(
					service.service.getClassName())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * @return the connected
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Only clears the flag; it neither unbinds nor notifies listeners, but the next bindService()
	 * will issue a fresh bind because connected is false.
	 */
	public void invalidateConnection() {
		Ln.d("fc_service", "C2CallServiceMediator.invalidateConnection()");

		connected = false;
	}

	/**
	 * @return the eventHandler
	 */
	public EventDispatcher getEventHandler() {
		return eventHandler;
	}

	private void initEventHandler() {
		// A new dispatcher per call, bound to whatever Context was last attached.
		eventHandler = new EventDispatcher(context);
		registerItemProviders();
	}

	private void registerItemProviders() {
		// Each call installs new, empty provider objects for profile, call, incoming call,
		// invites, credit, connectivity, init state and group calls, replacing any the dispatcher
		// held before.
		if(eventHandler != null){
			ProfileProvider profile = new ProfileProvider();
			TimedCallState callData = new TimedCallState();
			CallInInfo callInInfo = new CallInInfo();
			CommonProvider common = new CommonProvider();
			CreditStore credit = new CreditStore();
			ConnectivityProvider conn = new ConnectivityProvider();
			BooleanStore store = new BooleanStore();
			GroupCallClaims groupCalls = new GroupCallClaims();
			eventHandler.setUserProfileData(profile);
			eventHandler.setCallData(callData);
			eventHandler.setIncomingCallData(callInInfo);
			eventHandler.setOpenInvites(common);
			eventHandler.setCreditsData(credit);
			eventHandler.setNotifyStatusData(conn);
			eventHandler.setFinishedInitState(store);
			eventHandler.setGroupCallData(groupCalls);
			
			Ln.d("fc_tmp", "initItemProviders() - done.");
		}
	}

	/**
	 * Empties the open invites and clears the incoming call data; called before login, on logout
	 * and on stop, so stale call and invite state does not outlive a session.
	 */
	private void clearCaches() {
		try {
			// A missing dispatcher throws here; the exception is caught and printed, so nothing is
			// cleared.
			if (eventHandler.getOpenInvites() != null)
				eventHandler.getOpenInvites().clear();
			if (eventHandler.getIncomingCallData() != null)
				eventHandler.getIncomingCallData().setData(null, false);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}

	/**
	 * @param eventListener
	 */
	public boolean addEventListener(ISCEventListener eventListener) {
		// Returns false when the listener was already registered, because the set keeps one copy.
		boolean result = false;
		synchronized(eventListeners) {
			boolean added = eventListeners.add(eventListener);
			result = added;
		}
		return result;

	}

	/**
	 * @param eventListener
	 */
	public boolean removeEventListener(ISCEventListener eventListener) {
		synchronized(eventListeners) {
			// Returns true only if the listener was present.
			return eventListeners.remove(eventListener);

		}
	}

	/**
	 * Registers with the default registration interval
	 */
	public boolean registerWithDefaultInterval() {
		boolean result = false;
		try
		{
			// Asks the service to register with the default interval from RegistrationGuard and no
			// board details; any failure yields false.
			result = register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return result;
	}

	public boolean isOnline() {
		// Same check as isOnlineAndConnected().
		return isOnlineAndConnected();
	}

	public String getUserId() {
		// Returns null while no profile has been loaded.
		SCProfile profile = ServiceAccessors.getUserProfileData().getProfile();
		return profile == null ? null : profile.getId();
	}

	public boolean isOnlineAndConnected() {

		// Online means both that the connectivity provider reports SCConnectivityStatus.Online and
		// that the current singleton is bound; that singleton is another object than this one if
		// getInstance(true) has replaced it.
		ConnectivityProvider cp = ServiceAccessors.getNotifyStatusData();
		return cp != null
				&& cp.getConnectivityStatus() != null
				&& cp.getConnectivityStatus() == SCConnectivityStatus.Online
				&& C2CallServiceMediator.getInstance() != null && C2CallServiceMediator.getInstance().isConnected();
	}

	public boolean isCallEnabled() {
		// The && chain is the ternary's condition, so a missing dispatcher, call provider or call
		// data gives false; all reads go through the singleton rather than this object.
		return INSTANCE.getEventHandler() != null
				&& INSTANCE.getEventHandler().getCallData() != null
				&& INSTANCE.getEventHandler().getCallData().getData() != null ? 
				C2CallServiceMediator.getInstance().getEventHandler().getCallData().isCallEnabled() : false;
	}
	
	public boolean isVoipEnabled() {
		// Same null guards as isCallEnabled(), reading the VoIP flag instead.
		return INSTANCE.getEventHandler() != null
				&& INSTANCE.getEventHandler().getCallData() != null
				&& INSTANCE.getEventHandler().getCallData().getData() != null ? 
				C2CallServiceMediator.getInstance().getEventHandler().getCallData().isVoipEnabled() : false;
	}
	
 public void stopRemoteThreads() {
	 try {
		// Nothing happens when the service is not bound.
		if(service != null)
			 service.stopRunningThreads();
	} catch (RemoteException ex) {
		ex.printStackTrace();
	}
 }

	/**
	 * @param token
	 * @return the service result code, 0 on success
	 */
	public int loginWithToken(String token) {
		int result = 0;
		try {
			// AffiliateManager.refresh() is an argument to the log call, so it runs on every login
			// before the service call, whatever the log level.
			Ln.d("fc_tmp",
					"C2CallServiceMediator.loginWithToken() - affiliateSuccess: %b",
					AffiliateManager.instance().refresh());
			// There is no null check here, so a bound service is needed; a RemoteException clears
			// loggedIn and returns 1.
			result =  service.loginWithToken(token);
			// Only result 0 counts as logged in.
			this.loggedIn = result == 0;
		} catch (RemoteException e) {
			e.printStackTrace();
			this.loggedIn = false;
			return 1;
		}
		
		return result;
	}

	/**
	 * @param sessionId
	 * @return the service result code, 0 on success
	 */
	public int loginWithSession(String sessionId) {
		int result = 0;
		try {
			Ln.d("fc_tmp",
					"C2CallServiceMediator.loginWithSession() - affiliateSuccess: %b",
					AffiliateManager.instance().refresh());
			// Same flow as loginWithToken(): affiliate refresh, remote call, and loggedIn set from
			// result 0.
			result =  service.loginWithSession(sessionId);
			this.loggedIn = result == 0;
		} catch (RemoteException e) {
			e.printStackTrace();
			this.loggedIn = false;
			return 1;
		}
		
		return result;
	}
	
	/**
	 * Try to login to the server
	 * @param username account user name
	 * @param password account password
	 * @param timeout time to try for login in seconds
	 * @param minimal
	 * @return the service result code, 0 on success
	 */
	public int login(String username, String password, long timeout, boolean minimal) {
		Ln.d("fc_tmp", "C2CallServiceMediator.login() - %s, timeout: %d, minimal: %b", username, timeout, minimal);
		int result = 0;
		try {
			// Caches are cleared before the first attempt so nothing from a previous session is
			// shown during login.
			clearCaches();
			Ln.d("fc_tmp", "C2CallServiceMediator.login() - affiliateSuccess: %b", AffiliateManager.instance().refresh());
			long now = System.currentTimeMillis();
			// The timeout is taken in seconds and turned into milliseconds here; 10 gives 10000.
			timeout = timeout * 1000;
			long delay = 500;
			// Each pass calls the service once; any result other than 1 ends the loop at once, and
			// that value is returned.
			while (System.currentTimeMillis() - now < (timeout)) {
				result =  service.login(username, password, minimal);
				// loggedIn is rewritten after each attempt, so it reflects the last attempt.
				this.loggedIn = result == 0; 
				// result 1: retry with growing delay until the timeout elapses
				if(result == 1){
					try {
						Thread.sleep(delay);
						// The pause doubles but never exceeds the time left. With timeout 10 s:
						// sleep 500 ms, next delay min(about 9500, 1000) = 1000, then 2000, 4000,
						// then whatever remains until the deadline.
						delay = Math.min( timeout - (System.currentTimeMillis() - now), 2 * delay);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				else
					break;
			}
		} catch (RemoteException e) {
			// A remote failure ends all retries and reports 1, the same code as a retryable
			// failure.
			e.printStackTrace();
			this.loggedIn = false;
			return 1;
		}
		
		return result;
	}
	
	/**
	 * Login via facebook authorization
	 * @param fbToken facebook access token
	 * @param secondsUntilTimeout time to try for login in seconds
	 * @param minimal
	 * @return the service result code, 0 on success
	 */
	public int fbLogin(String fbToken, long secondsUntilTimeout, boolean minimal){
		int result = 0;
		
		try {
			long now = System.currentTimeMillis();
			// Like login(), only result 1 repeats the attempt; here the next attempt follows
			// immediately with no pause until the given seconds have passed.
			while(System.currentTimeMillis() - now < (1000 * secondsUntilTimeout) ){
				result = service.fbLogin(fbToken, minimal);
				this.loggedIn = result == 0;
				if(result != 1)
					break;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			this.loggedIn = false;
			return 1;
		}
			
		return result;
	}
	
	/**
	 * Logs out from the service
	 */
	public void logout() {
		try {
			// The early return still runs the finally block, so loggedIn is cleared and the caches
			// are emptied even when no service is bound.
			if(service == null)
				return;
			service.logout();
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		finally{
			this.loggedIn = false;
			clearCaches();
		}
	}
	
	/**
	 * @param init
	 */
	public boolean initSipHandler(boolean init) {
		// Like many wrappers below: false when unbound, and a RemoteException is printed and turns
		// into the same false.
		boolean result = false;
		try {
			if(service != null)
				result = service.initSipHandler(init);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * @param number
	 */
	public boolean checkExistingUser(String number) {
		boolean result = false;
		try {
			if(service != null)
				result = service.checkExistingUser(number);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Retrieve the servers' email of the given phone number 
	 * @param number
	 */
	public String getEmailOfPhoneNumber(String number){
		// Returns null when unbound or when the remote call fails.
		String mail = null;
		try {
			if(service != null)
				mail = service.getEmailOfPhoneNumber(number);
		}
		catch(RemoteException ex){
			ex.printStackTrace();
		}
		
		return mail;
	}
	
	public boolean isInitialized() {
		boolean result = false;
		try {
			if(service != null)
				result = service.isInitialized();
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param aps_uid
	 * @param aps_channel
	 * @param registrationId
	 */
	public boolean registerAps(int aps_uid, int aps_channel,
			String registrationId) {
		boolean result = false;
		try {
			Ln.d("fc_tmp", "C2CallServiceMediator.registerAps() - type: %d, service: %d, token: %s",
					aps_uid, aps_channel, registrationId);
			// Only warns when unbound; the result stays false.
			if(service == null){
				Ln.w("fc_tmp", "* * * Warning: FriendCallerServiceMediator.registerAps() - _service is null!");
			}
			else { 
				result = service.registerAps(aps_uid, aps_channel, registrationId);
				// The registration id is saved under a fixed preference key only after the service
				// reports success, so a failed attempt leaves the last saved id in place.
				if(result){
					Ln.d("fc_c2dm", "C2DM - - - Last registered id: %s", registrationId);
					GlobalPrefs.getInstance().putString("sc_c2dm_last_registered_regid", registrationId);
				}
			}		
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param registrationId
	 */
	public boolean unregisterAps(String registrationId) {
		boolean result = false;
		try {
			if(service != null)
				result = service.unregisterAps(registrationId);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	public void refreshCallHistory() {
		try {
			if(service != null)
				service.refreshCallHistory();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	public void refreshContacts() {
		try {
			if(service != null)
				service.refreshContacts();
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	public void refreshFriends() {
		try {
			// The primary transfer lock is reset before the request, even when the service is not
			// bound.
			TransferLocks.getInstance().getPrimaryLock().setValue(false);
			if(service != null)
				service.refreshFriends();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
	
	public void refreshMessageHistoryIfEnabled() {
		// Reads a string resource; only "true" in any letter case enables recall, and any other
		// value passes false.
		boolean sc_enable_message_recall = "true".equalsIgnoreCase(C2CallSdk.context().getString(R.string.sc_enable_message_recall));
		refreshMSGHistory(sc_enable_message_recall);
	}
	
	public void refreshMSGHistory(boolean forceRecall) {
		try {
			if(service != null)
				service.refreshMSGHistory(forceRecall);
		} 
		catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	public void refreshUserCredit() {
		try {
			if(service != null)
				service.refreshUserCredit();
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
	
	public void refreshRelationEvents() {
		try {
			if(service != null)
				service.refreshRelationEvents();
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * @param msgId
	 */
	public boolean updateRelationEvents(String eventsXml) {
		boolean result = false;
		try {
			// Passes the events XML through unchanged and returns the service's answer, or false
			// when unbound or on failure.
			if(service != null)
				result = service.updateRelationEvents(eventsXml);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * @param phoneNumber
	 * @param isCall
	 * @param enableVideo
	 */
	public boolean invite(String phoneNumber, boolean isCall, boolean enableVideo){
		// The cast picks the overload with an xCallerId, passing none.
		return invite(phoneNumber, (String) null, isCall, enableVideo);
	}

	/**
	 * @param phoneNumber
	 * @param xCallerId
	 * @param isCall
	 * @param enableVideo
	 */
	public boolean invite(String phoneNumber, String xCallerId, boolean isCall, boolean enableVideo){
		boolean result = false;
		try {
			// A new call is placed only while bound and while no call is enabled; otherwise false
			// comes back and none of the steps below run.
			if(service != null && !isCallEnabled()){

					if(isCall)
						Flurry.onEvent(FlurryEventType.VideoCallInitite);
					// The current call's status is reset to None so the new call starts from a
					// clean state.
					ActiveCallHandler callData = ServiceAccessors.getCallData().getData();
					if(callData != null){
						callData.setCallStatus(SCCallStatus.None);
						}
				// Both operands of & are always evaluated. Example: isCall true, video available,
				// enableVideo false gives videoCall true and allowVideo false.
				boolean videoCall = isCall & VideoManager.isVideoAvailable();
				boolean allowVideo = enableVideo & videoCall;
				
				//cleanup missed call infra
				MissedCallHandler.getInstance().clear();
				SCMissedCallManager.clear(phoneNumber);
				SCMissedCallLookupManager.clear(phoneNumber);
				
				// Checks in order: credit, then number verification with the CALL flag for phone
				// numbers or the VOIP flag for other destinations; the first that fails stops the
				// call.
				if(hasInsufficientCredit(phoneNumber)){
					Ln.d("fc_tmp", "C2CallServiceMediator.invite() - credit to low -> don't call!");
					result = false;
				}
				else if(StringExtra2.isPhoneNumber(phoneNumber) && !SCNumberVerificationHandler.instance().checkVerification(SCNumberVerificationHandler.VerifyFlag.CALL)){
					Ln.w("fc_tmp", "* * * Warning: C2CallServiceMediator.invite() - The user's number is not verified");
					result = false;
				}
				else if(!StringExtra2.isPhoneNumber(phoneNumber) && !SCNumberVerificationHandler.instance().checkVerification(SCNumberVerificationHandler.VerifyFlag.VOIP)){
					Ln.w("fc_tmp", "* * * Warning: C2CallServiceMediator.invite() - The user's number is not verified");
					result = false;
				}
				else {
					// The call interstitial is marked only after the service accepted the invite
					// without an exception.
					service.invite(phoneNumber, xCallerId, videoCall, allowVideo);
					AdManager.instance().setInterstitialMark(AdSpaceId.CALL_INTERSTITIAL);
					result = true;
				}
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Returns true only when the check is enabled in config, the destination is a phone number,
	 * and the price exceeds the available credit; every other path returns false and lets the call
	 * go ahead.
	 */
	private boolean hasInsufficientCredit(String destination){
		boolean result = false;
		
		try {
			if(C2callConfig.getBool(R.string.sc_check_credit_before_call) 
				&& StringExtra2.isPhoneNumber(destination)){
				// If the profile is missing this throws; the catch below turns that into false, so
				// the call is allowed.
				boolean useVat = getInstance().getEventHandler().getUserProfileData().getProfile().isVat();
				SCCredit credits = SCCoreFacade.instance().getCredit();
				if(credits == null){
					Ln.w("fc_tmp", "* * * Warning: C2CallServiceMediator.handleCheckCredit() - credit is null!");
				}
				else{
					// The price is requested in the currency of the user's credit, so both amounts
					// compared below are in the same currency.
					String billingXml = getPriceOfNumberXml(destination, credits.getCurrency(), useVat, false);
					SCBilling billing = SCBilling.fromXml(billingXml);
					Ln.d("fc_tmp", "C2CallServiceMediator.handleCheckCredit() - SCBilling: %s", billing);
					if(billing != null){
						SCMoneyAmount callCost = billing.toMoneyAmount();
						Ln.d("fc_tmp", "C2CallServiceMediator.handleCheckCredit() - moneyAmount: %s", callCost);
						double avail = credits.getMoneyAmount().getScaledAmount();
						double required = callCost.getScaledAmount();
						Ln.d("fc_tmp", "C2CallServiceMediator.handleCheckCredit() - available: %f, required: %f", avail, required);
						// Example: available 1.20 and required 2.50 posts an insufficient-credit
						// event, fires PaymentRequered to the SIP controller if one exists, and
						// returns true.
						if( avail < required){
							SCCredit required2 = new SCCredit(callCost, credits.isVat());
							EventBus.getDefault().post(new SCInsufficientCreditEvent(required2, credits));
							// Each link in the chain is checked so that a service without a SIP
							// listener or controller skips only the event, not the result.
							if(C2CallService.instance() != null && C2CallService.instance().getSipListener() != null 
									&& C2CallService.instance().getSipListener().getController() != null) {
									SCEventSource source = SCEventSource.APP;
									CallEvent event = new CallEvent(SCCallStatus.PaymentRequered, source);
									C2CallService.instance().getSipListener().getController().fireEvent(event);
							}
							result = true;
						}
					}
					
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}

	public void hangup() {
		// Nothing happens when the service is not bound.
		if(service != null){
			// Ringing and the running video instance are stopped on the caller's thread, so the
			// screen updates at once.
			SCMediaFacade.instance().stopCallIndication(C2CallSdk.context());
			NativeRtpVideoHandler.clearRunningInstance();
			// The remote hangup runs on a new thread so the caller is not blocked; the incoming
			// call status is reset there only after the remote call returns.
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						service.hangup();
						
						SCCallInData callIn = ServiceAccessors.getIncomingCallData().getData();
						if(callIn != null)
							callIn.setStatus(SCCallStatus.None);
						
					} catch (RemoteException ex) {
						ex.printStackTrace();
					}
				}
			});
			t.start();
			// Runs right after the thread starts, so wake locks are released without waiting for
			// the remote hangup to finish.
			WakeLockManager.getInstance().releaseAllLocks();
		}
		
	}

	/**
	 * @param number
	 */
	public boolean removeContact(String number) {
		// Removes the contact with wipe set to true.
		return removeContact(number, true);
	}
	
	/**
	 * @param number
	 * @param wipe 
	 */
	public boolean removeContact(String number, boolean wipe) {
		boolean result = false;
		try {
			// A null number skips the remote call and returns false.
			if(service != null && number != null)
				result = service.removeContact(number, wipe);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param callId
	 */
	public boolean removeFriend(String friendId){
		// Removes the friend with wipe set to true.
		return removeFriend(friendId, true);
	}
	
	/**
	 * @param friendId
	 * @param wipe
	 */
	public boolean removeFriend(String friendId, boolean wipe) {
		boolean result = false;
		try {
			if(service != null && friendId != null){
				try {
					Ln.w("fc_tmp", "* * * Warning: FriendCallerServiceMediator.removeFriend() - removing from related tables not implemented yet!");
					
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				
				
				// The local board history and friend row below are deleted whatever the service
				// answered, as long as this call did not throw.
				result = service.removeFriend(friendId, wipe);
				
				try {
					BoardDeleteHandler.instance().clearHistory(friendId);
					SCFriendData.dao().deleteById(friendId);
				}
				catch (SQLException ex) {
					// A database failure is only printed; the result still holds the service's
					// answer.
					ex.printStackTrace();
				}
				
			}
			
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param number
	 */
	public boolean commitAddressesForContact(String number) {
		boolean result = false;
		// The number is encoded together with the attached Context; an empty encoding skips the
		// commit and returns false.
		String encodedAdr = ContactAddressEncoder.encode(getContext(), number);
		if(!StringExtra2.isEmpty(encodedAdr)){
			try {
				// Commits through the current singleton rather than this object.
				result = C2CallServiceMediator.getInstance().commitAddresses(encodedAdr);
				if(result){
					RelationEventsPoller.getInstance().start();
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * @param addresses
	 */
	public boolean commitAddresses(String addresses) {
		boolean result = false;
		try {
			if(service != null){
				// On success the relation events poller is started so the server's relation events
				// are fetched.
				result = service.commitAddresses(addresses);
				if(result){
					RelationEventsPoller.getInstance().start();
				}
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @return the {@link ICallMeLink}
	 */
	public ICallMeLink.Stub getCallmeLink() {
		ICallMeLink.Stub result = null;
		try {
			if(service != null){
				ICallMeLink link = service.getCallmeLink();
				if(link != null){
					// The cast requires the link's binder to be a local ICallMeLink.Stub.
					result =  (ICallMeLink.Stub) link.asBinder();
				}
				
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	public String getSessionId() {
		String result = null;
		try {
			if(service != null)
				result = service.getSessionId();
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;

	}

	/**
	 * 
	 * @param password
	 */
	public boolean changePassword(String password) {
		boolean result = false;
		try {
			if(service != null)
				result = service.changePassword(password);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;

	}
	
	/**
	 * @return the password
	 */
	public String getPassword() {
		String result = null;
		try {
			if(service != null){
				result = service.getPassword();
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	
	public String getEmail(){
		String result = null;
		try {
			if(service != null)
				result = service.getEmail();
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		return result;
		
	}
	
	/**
	 * @param number
	 * @param currency
	 * @param includeVat
	 * @param isReservedNumber
	 */
	public String getPriceOfNumberXml(String number, SCCurrency currency, boolean includeVat, boolean isReservedNumber) {
		String result = null;
		
		try {
			if(service != null){
				// A null currency falls back to "USD".
				String currencyStr = currency != null ? currency.toString() : "USD";
				// The analytics event is logged before the remote call, so it counts requests, not
				// successful answers.
				Flurry.onEvent(FlurryEventType.ShowPriceInfo);
				result = service.getPriceOfNumberXml(number, currencyStr, includeVat, isReservedNumber);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * @param number
	 * @param currency
	 * @param wrap
	 * @param userData optional add. user data which is passed to the service
	 */
	public String getPriceOfNumber(String number, SCCurrency currency, boolean wrap ,String userData) {
		// The wrap flag is passed as the minimal argument, and recording is always false.
		return getPriceOfNumberString(number, currency, wrap, userData, false);
	}
	
	public String getPriceOfNumberString(String number, SCCurrency currency, boolean minimal ,String userData, boolean recording) {
		String result = null;
		
		try {
			if(service != null){
				String currencyStr = currency != null ? currency.toString() : "USD";
				Flurry.onEvent(FlurryEventType.ShowPriceInfo);
				result = service.getPriceOfNumberString(number, currencyStr, minimal, userData,recording);
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * @param email
	 */
	public boolean sendPasswordEmail(String email) {
		boolean result = false;
		try {
			if(service != null)
				result = service.sendPasswordEmail(email);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param voucher
	 */
	public boolean redeemVoucher(String voucher) {
		boolean result = false;
		try {
			if(service != null)
				result = service.redeemVoucher(voucher);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param invitation
	 * @param autoRegister
	 */
	public boolean inviteFriend(IInvitation.Stub invitation, boolean autoRegister) {
		boolean result = false;
		try {
			if(service != null){
				// The autoRegister step runs whenever the service is bound, even if the invitation
				// itself returned false.
				result = service.inviteFriend(IInvitation.Stub.asInterface(invitation));
				if(autoRegister)
					getInstance().register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false);
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param phoneNumber
	 */
	public boolean writeContact(String phoneNumber) {
		boolean result = false;
		try {
			if(service != null)
				result = service.writeContact(phoneNumber);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;

	}
	
	/**
	 * Sends a simple chat message to a friend
	 * @param to - the receiver
	 * @param xForwardedD
	 * @param message
	 */
	public boolean sendMessage(String to, String xForwardedD, String message){
		// Sends as a non-preferred, non-email message with no message id, to the node.
		return sendMessage(to, xForwardedD, message, false, false, null, true);
	}
	
	/**
	 * Holds the mediator's lock for the whole send, so other synchronized methods such as
	 * bindService() wait up to the 20 seconds allowed below.
	 */
	public synchronized boolean sendBoardEvents(final String xForwardedDestination, SCBoardEventData[] events, final String userData, final boolean recall){
		boolean result = false;
		if(events != null){
			// Create a thread pool with 8 threads
		    ExecutorService pool = Executors.newFixedThreadPool(8);
		    for( final SCBoardEventData ev : events){
		    	// Null entries in the array are skipped.
		    	if(ev != null){
		    		pool.execute(new Runnable() {
					
					@Override
					public void run() {
						
						String message = ev.getDescription();
						// Each task sends the event's description to its friend, reusing the event
						// id as the message id.
						sendMessage(ev.getFriend().getId(), xForwardedDestination, message, false, false, ev.getId(), userData, recall);
						
					}
		    		});
			
		    	}
		    }
		    
		    // shutdown() lets queued tasks finish but accepts no new ones; the wait below gives
		    // them at most 20 seconds.
		    pool.shutdown();
		    try {
				pool.awaitTermination(20, TimeUnit.SECONDS);
				// true only means the wait ended without interruption; it says nothing about
				// whether each message was sent, and tasks still running after 20 seconds keep
				// going.
				result = true;
			}
			catch (InterruptedException e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * @param to
	 * @param xForwardedD
	 * @param message
	 * @param isPrefered
	 * @param toEmail
	 * @param messageId
	 * @param toNode
	 */
	public boolean sendMessage(String to, String xForwardedD, String message, boolean isPrefered,  boolean toEmail, String messageId, boolean toNode){
		return sendMessage(to, xForwardedD,  message, isPrefered,  toEmail, messageId, null, toNode);
	}
	
	
	public boolean sendMessage(String to, String xForwardedD, String message, boolean isPrefered,  boolean toEmail, String messageId, String userData, boolean toNode){
		boolean result = false;
		try {
			if(service == null){
				result = false;
			}
			else if(StringExtra2.isPhoneNumber(to) && !SCProfileHandler.instance().isSmsAvailable() && !isPrefered){
				Ln.d("fc_error", "* * * Error: FriendCallerServiceMediator - Trying to send SMS, but SMS is not available fo this profile. (%s)", to);
				result = false;
			}
			else {
				Ln.d("fc_tmp", "C2CallServiceMediator::sendMessage - %s / xcallerid: %s", message, xForwardedD);
				// All arguments are passed to the service unchanged.
				result = service.sendMessage(to, xForwardedD, message, isPrefered, toEmail, messageId, userData, toNode);
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * @param messageId
	 * @param callerId
	 */
	public boolean sendReadReport(String messageId, String callerId){
		boolean result = false;
		try {
			if(service != null){
				// Logs and forwards the read report for the given message id and caller id; false
				// when unbound.
				Ln.d("fc_tmp", "C2CallServiceMediator.sendReadReport: %s / %s", messageId, callerId);
				result = service.sendReadReport(messageId, callerId);
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public boolean sendTypingEvent(String to, String sdkType){
		boolean result = false;
		try {
			if(service != null){
				Ln.d("fc_tmp", "C2CallServiceMediator.sendTypingEvent: %s / %s", to, sdkType);
				// Forwards the typing event; false when unbound or on failure.
				result = service.sendTypingEvent(to, sdkType);
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param activate
	 */
	public boolean setCallmeLinkActive(boolean activate) {
		boolean result = false;
		try {
			if(service != null)
				result = service.setCallmeLinkActive(activate);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;

	}

	/**
	 * @param profile
	 */
	public boolean updateProfile(IProfile.Stub profile) {
		boolean result = false;
		try {
			if(service != null){
				Flurry.onEvent(FlurryEventType.UpdateUserProfile);
				// asInterface on a local stub returns that stub, so the object is handed to the
				// service as is.
				result = service.updateUserProfile(IProfile.Stub.asInterface(profile));
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public boolean saveProfile(IProfile.Stub profile) {
		// Same as updateProfile().
		return updateProfile(profile);
	}

	public void retrieveProfile(){
		try {
			if(service != null){
				service.retrieveProfile();
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @param number
	 */
	public String saveCallForward(String number) {
		String result = null;
		try {
			// Returns the service's answer, or null when unbound or on failure.
			if(service != null)
				result = service.saveCallForward(number);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	public String deleteCallForward() {
		String result = null;
		try {
			if(service != null)
				result = service.deleteCallForward();
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param registrationData
	 * @param registrationMessage
	 */
	public int registerNewUser(IRegistrationData.Stub registrationData, String registrationMessage) {
		// Result codes: -1000 when unbound, -1 on remote failure, otherwise the service's own
		// code.
		int result = 0;
		try {
			if(service == null)
				result = -1000;
			else{
				Ln.d("fc_tmp",
						"C2CallServiceMediator.registerNewUser() - affiliateSuccess: %b",
						AffiliateManager.instance().refresh());
				result = service.registerNewUser(IRegistrationData.Stub.asInterface(registrationData), registrationMessage);
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
			
			result = -1;
		}
		
		
		return result;
	}
	
	/**
	 * @param registrationData
	 * @param registrationMessage
	 */
	public APIResponse registerNewUserWithApiResponse(IRegistrationData.Stub registrationData, String registrationMessage) {
		APIResponse result = null;
		try {
			if(service != null){
				Ln.d("fc_tmp",
						"C2CallServiceMediator.registerNewUserWithApiResponse() - affiliateSuccess: %b",
						AffiliateManager.instance().refresh());
				String xml =  service.registerNewUserWithApiResponse(IRegistrationData.Stub.asInterface(registrationData), registrationMessage);
				// Null is returned when unbound or on remote failure; otherwise the service's XML
				// is parsed into an APIResponse.
				result = APIResponse.create(xml);
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		
		return result;
	}

	/**
	 * @param sdkType
	 * @param sdkStub
	 * @param message
	 */
	public boolean sendPushMessage(int sdkType, String sdkStub, String message) {
		boolean result = false;
		try{
			// There is no null check here; only a RemoteException is caught, so a bound service is
			// needed.
			result = service.sendPushMessage(sdkType, sdkStub, message);
		}
		catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param callFriends
	 */
	public boolean removeCallHistory(List<String> callFriends) {
		boolean result = false;
		// A null or empty list returns true without contacting the service.
		if(callFriends == null || callFriends.isEmpty())
			return true;
		try {
			result = service.removeCallHistory(callFriends);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * @param friends
	 */
	public boolean removeMessageHistory(List<String> friends){
		boolean result = false;
		try{
			// Any exception, including a missing binding, is caught and gives false.
			result = service.removeMessageHistory(friends);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * @param key
	 */
	public boolean sendDTMF(int key) {
		boolean result = false;
		Ln.d("fc_tmp", "C2CallServiceMediator.sendDTMF() - dtmf: %d", key);
		try{
			// Sends the key to the service; any exception gives false.
			result = service.sendDTMF(key);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public boolean reconnect() {
		return reconnect(false);
	}

	/**
	 * @param force
	 */
	public boolean reconnect(boolean force) {
		boolean result = false;
		try {
			// An expired session stops all SDK services and returns false before the binding is
			// even checked.
			if(FacebookManager.instance().isSessionExpired()){
				Ln.e("fc_onlinestatus", "C2CallServiceMediator.reconnect() - FacebookSession expired! -> stop services!");
				C2CallServiceManager.getInstance().stopServices();
				result = false;
			}
			else if(service == null){
				Ln.d("fc_onlinestatus", "C2CallServiceMediator.reconnect() - failed: _service is null");
			}
			else{	
				result = service.reconnect(force);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * @param millis
	 * @param loadBoardDeatils 
	 */
	public boolean register(int millis, boolean loadBoardDeatils) {
		boolean result = false;
		try{
			if(service != null){
				// Forwards the interval and board-details flag; false when unbound or on failure.
				result = service.register(millis, loadBoardDeatils);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * @param groupName
	 * @param callees
	 */
	public String createGroup(String groupName, Collection<String> callees) {
		// Creates the group without user data.
		return createGroup(groupName, callees, null);
	}
	
	/**
	 * @param groupName
	 * @param callees
	 * @param userData
	 */
	public String createGroup(String groupName, Collection<String> callees, Set<SCFriendGroup.UserData> userData) {
		String result = null;
		Ln.d("fc_tmp", "C2CallServiceMediator.createGroup()");
		// Each guard returns null: empty name, missing profile, or empty owner id.
		if(StringExtra2.isEmpty(groupName))
			return null;
		
		// A random UUID without its dashes, 32 hexadecimal characters, becomes the group id.
		String group_id = UUID.randomUUID().toString().replace("-", "");
		SCProfile profile = ServiceAccessors.getUserProfileData().getProfile();
		if(profile == null)
			return null;
		
		String owner = profile.getId();
		if(StringExtra2.isEmpty(owner))
			return null;

		
		SCFriendGroup group = new SCFriendGroup(group_id, owner, groupName);
		group.getMembers().addAll(callees);
		// The creating user is added as a member besides the given callees.
		group.getMembers().add(profile.getId());
		
		Ln.d("fc_tmp", "C2CallServiceMediator.createGroup() - userData: %s", userData);
		if(userData != null){
			group.setUserData(userData);
			Ln.d("fc_tmp", "C2CallServiceMediator.createGroup() - userData: %s, size: %d", group.getUserData(), group.getUserData() != null ? group.getUserData().size() : 0);
		}
		String groupXml2 = group.toXml();
	
		// Only a non-empty XML is sent; the server's answer is returned as is.
		if(!StringExtra2.isEmpty(groupXml2)){
			Ln.d("fc_tmp", "C2CallServiceMediator.createGroup : %s", groupXml2);
			result = createGroupOnServer(groupXml2);
		}
		
		return result;
	}

	/**
	 * @param group
	 */
	public String createGroupOnServer(String group) {
		String result = null;
		try{
			if(service != null)
				result = service.createGroup(group);
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * @param group
	 */
	public boolean updateGroup(String group) {
		boolean result = false;
		try{
			if(service != null){
				result = service.updateGroup(group);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * @param group
	 */
	public boolean deleteGroup(String group) {
		boolean result = false;
		try{
			if(service != null){
				// The local row is deleted whatever the server answered; if that delete throws,
				// false is returned even when the server deleted the group.
				boolean r = service.deleteGroup(group);
				SCFriendData.dao().deleteById(group);
				
				result = r;
				
			}
			
		} 
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * @param id
	 */
	public int joinGroup(String id) {
		// Codes: the service's value when bound, -2 when unbound, -3 on any exception.
		int result = -1;
		try{
			if(service != null){
				result = service.joinGroup(id);
			}
			else
				result = -2;
		} catch (Exception ex) {
			ex.printStackTrace();
			result = -3;
		}
		return result;
	}
	
	public int recallMessage(String messageId, String callerId){
		int result = -1;
		try{
			if(service != null){
				result = service.recallMessage(messageId, callerId);
				// Only a result of 0 sends the recall event to the caller id; other codes pass
				// through unchanged.
				if(result == 0){
					SCCoreFacade.instance().sendEvent(callerId, "SCEVNT_RECALL", null);
				}
			}
			else
				result = -2;
		} catch (Exception ex) {
			ex.printStackTrace();
			result = -3;
		}
		return result;
	}

	/**
	 * @param id
	 */
	public String getGroup(String id) {
		String result = null;
		try {
			if(service != null){
				result = service.getGroup(id);
				// The group's key pair is installed as a side effect; its outcome is not used and
				// the raw XML is returned either way.
				handleGroupPublicKey(result);
			}
		} 
		catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns false only when an exception occurs; empty XML, an unknown user id, a missing
	 * wrapped key or missing keys only log and return true.
	 */
	private boolean handleGroupPublicKey(String groupXml){
		LogUtils.logLong("fc_tmp", "C2CallServiceMediator.handleGroupPK() - group: "+ groupXml);
		boolean result = true;
		if(!StringExtra2.isEmpty(groupXml)){
			try {
				String userId = SCProfileHandler.instance().getProfileUserId();
				Ln.d("fc_tmp", "C2CallServiceMediator.handleGroupPK() - userid: %s", userId);
				if(StringExtra2.isEmpty(userId)){
					Ln.w("fc_tmp", "* * * Warning - FriendCallerServiceMediator.handleGroupPK() - profile id not initialized");
				}
				else{
					SCFriendGroup group = SCFriendGroup.fromXml(groupXml);
					// The group carries a private key wrapped for each member; only the one for
					// the current user is read.
					String wrappedKey = group.getWrappedPK(userId);
					Ln.d("fc_tmp", "C2CallServiceMediator.handleGroupPK() - group: %s, wrappedKey: %s",
							group.getId(), wrappedKey);
					
					if(StringExtra2.isEmpty(wrappedKey)){
						Ln.w("fc_tmp", "* * * Warning - C2CallServiceMediator.handleGroupPK() - no wrapped key found for this user: %s", userId);
					}
					else{
						

						String pubKeyString = group.getPublicKey();
						// This key string is used only to log whether it is available.
						String myPrvKeyString = UserSecurityManager.getInstance().getPrivateKeyString();
						Ln.d("fc_tmp", "C2CallServiceMediator.handleGroupPK() - group: %s, pubKeyString: %s",
								group.getId(), pubKeyString);
						Ln.d("fc_tmp", "C2CallServiceMediator.handleGroupPK() - group: %s, try decrypting with prvKey (available: %b)",
								group.getId(), myPrvKeyString != null);
						// The wrapped group key is decrypted with the user's own key held by
						// UserSecurityManager.
						String prvKey = UserSecurityManager.getInstance().decryptMessage(wrappedKey);
						Ln.d("fc_tmp", "C2CallServiceMediator.handleGroupPK() - group: %s, prvKey decrypted: %b",
								group.getId(), prvKey != null);
						
						if(pubKeyString == null || prvKey == null){
							Ln.w("fc_tmp", "* * * Warning - C2CallServiceMediator.handleGroupPK() - invalid key:\nprvkey available: %b\n---\npubkey: %s",
									prvKey != null, pubKeyString);
						}
						else{
							// The group's security manager receives the decrypted private key and
							// the group's public key as its key pair.
							group.getSecurityManager().setKeyPair(C2CallSdk.context(), prvKey , pubKeyString);
				
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			}
		}

		return result;
	}


	public String createNewCallId() {
		String result = null;
		try {
			if(service != null){
				// Returns the service's new call id, or null when unbound or on failure.
				result = service.createNewCallid();
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public long getServerTime() {
		// -1 marks an unbound service or a failed call.
		long result = -1;
		try{
			if(service != null){
				result = service.getServerTime();
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param callId
	 * @param wait
	 */
	public String sendOfferWall(String callId, boolean wait) {
		String result = null;
		try {
			if(service != null){
				// Forwards the call id and wait flag; null when unbound or on failure.
				result = service.sendOfferWall(callId, wait);
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	/**
	 * @param callId
	 * @param pin
	 * @param callMeLink
	 */
	public int numberVerify(String callId, String pin, boolean callMeLink) {
		// -100 when unbound, -200 on remote failure, otherwise the service's code.
		int result = -100;
		try {
			if(service != null){
				result = service.numberVerify(callId, pin, callMeLink);
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
			result = -200;
		}
		
		return result;
	}
	
	/**
	 * @param groupId
	 */
	public String createGroupLink(String groupId) {
		String result = null;
		try{
			if(service != null){
				// Any exception gives null.
				result = service.createGroupLink(groupId);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	public void initInstantPresenceSubscribeThread() {
		try{
			if(service != null){
				service.initInstantPresenceSubsribeThread();
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
	
	public void stopInstantPresenceSubscribeThread() {
		try{
			if(service != null){
				service.stopInstantPresenceSubscribeThread();
			}
			
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Retrieves additional user information
	 */
	public String getUserInfo(String id, String digest){
		String result = null;
		try {
			if(service != null){
				// Forwards the id and digest; any exception gives null.
				result = service.getUserInfo(id, digest);
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public C2CallAffiliate getAffiliate(){
		C2CallAffiliate result = null;
		try {
			if(service != null){
				// The affiliate data arrives as XML and is parsed into a C2CallAffiliate; null XML
				// gives null.
				String xml = service.getAffiliateInfo();
				if(xml!= null){
					result = XmlSerializer.fromXml(C2CallAffiliate.class, xml);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public boolean addCredit(int purchase, SCCurrency priceCurrencyCode, String orderId, String productId){
		boolean result = false;

		try {
			if(service  != null ){
				// Requires a profile with an email address and a known affiliate app; each missing
				// piece logs an error and returns false.
				SCProfile profile = SCProfileHandler.instance().getProfile();
				if(profile == null){
					Ln.e("error", "C2CallServiceMediator.addCredit() - profile is null!");
					result = false;
				}
				else {
					String mail = profile.getEmail();
					if(StringExtra2.isEmpty(mail)){
						Ln.e("error", "C2CallServiceMediator.addCredit() - profile's email address is empty!");
						result = false;
					}
					else if(AffiliateManager.instance().getAffiliateApp() == null){
						Ln.e("error", "C2CallServiceMediator.addCredit() - AffiliateApp is null!");
						result = false;
					}
					else {
						String dataToHash = String.format("%s:%d%s:%s", mail, purchase, priceCurrencyCode.toString(), orderId);
						String passcode = HashUtils.affiliateHashDefault(mail, dataToHash, AffiliateManager.instance().getAffiliateApp());
						// A null currency throws here or above; the catch turns that into false.
						result = service.addCredit(purchase, priceCurrencyCode.toString(), passcode, orderId, productId);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public boolean addCreditGooglePlay(int purchase, SCCurrency priceCurrencyCode, String orderId, String productId, String googleSignature, String purchaseData, String priceType){
		boolean result = false;

		try {
			if(service  != null ){
				SCProfile profile = SCProfileHandler.instance().getProfile();
				if(profile == null){
					Ln.e("error", "C2CallServiceMediator.addCredit() - profile is null!");
					result = false;
				}
				else {
					String mail = profile.getEmail();
					if(StringExtra2.isEmpty(mail)){
						Ln.e("error", "C2CallServiceMediator.addCredit() - profile's email address is empty!");
						result = false;
					}
					else if(AffiliateManager.instance().getAffiliateApp() == null){
						Ln.e("error", "C2CallServiceMediator.addCredit() - AffiliateApp is null!");
						result = false;
					}
					else {
						// Same checks and hashing as addCredit(), but the store signature takes
						// the place of the order id in the hashed string.
						String dataToHash = String.format("%s:%d%s:%s", mail, purchase, priceCurrencyCode.toString(), googleSignature);
						String passcode = HashUtils.affiliateHashDefault(mail, dataToHash, AffiliateManager.instance().getAffiliateApp());
						result = service.addCreditGooglePlay(purchase, priceCurrencyCode.toString(), passcode, orderId, productId, googleSignature, purchaseData, priceType);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public String getBrainTreeToken(){
		String result = null;
		try {
			if(service != null){
				// Returns the token from the service, or null when unbound or on any exception.
				result = service.getBrainTreeToken();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public boolean addBrainTreeCredit(int purchase, SCCurrency priceCurrencyCode, String orderId, String productId){
		boolean result = false;
		try {
			if(service != null){
				// A null currency throws and is caught, giving false.
				result = service.addBrainTreeCredit(purchase, priceCurrencyCode.toString(), orderId, productId);
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public boolean sendSCEvent(String source, String type, String data){
		boolean result = false;
		try {
			if(service != null){
				// true only means the call returned without an exception; the service sends no
				// result back.
				service.sendSCEvent(source, type, data);
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public int didOrderNumber(int username, String did, String originatingId, String resellernName, String resellerPassword){
		// -1 when unbound or on any exception; otherwise the service's code.
		int result = -1;
		try {
			if(service != null){
				result = service.didOrderNumber(username, did, originatingId, resellernName, resellerPassword);
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public int didOrderReservedNumber(int username, String did, String resellernName, String resellerPassword, SCBillingReceipt billing, String callerId){
		int result = -1;
		try {
			if(service != null){
				IBillingReceipt bill = null;
				// A null receipt is passed on as null; otherwise asInterface returns the local
				// receipt object.
				if(billing != null)
					bill = IBillingReceipt.Stub.asInterface(billing);
				result = service.didOrderReservedNumber(username, did, resellernName, resellerPassword, bill, callerId);
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public int didExtendNumber(int username, String did, String joker, SCBillingReceipt billing){
		int result = -1;
		try {
			if(service != null){
				IBillingReceipt bill = null;
				if(billing != null)
					bill = IBillingReceipt.Stub.asInterface(billing);
				// Same receipt handling as didOrderReservedNumber(); -1 when unbound or on any
				// exception.
				result = service.didExtendNumber(username, did, joker, bill);
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public int didCancelNumber(int username){
		int result = -1;
		try {
			if(service != null){
				// -1 when unbound or on any exception.
				result = service.didCancelNumber(username);
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public int didReorderNumber(int username){
		int result = -1;
		try {
			if(service != null){
				result = service.didReorderNumber(username);
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public String didReserveNumber(String spot, String secret, String userid){
		String result = null;
		try {
			if(service != null){
				// Returns the service's answer, or null when unbound or on any exception.
				result = service.didReserveNumber(spot, secret, userid);
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public String didTarifInfo(){
		String result = null;
		try {
			if(service != null){
				result = service.didTarifInfo();
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public String didInfo(int username){
		String result = null;
		try {
			if(service != null){
				result = service.didInfo(username);
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public String getSmartDialNumber(String callee, String cli, String callerId){
		String result = null;
		try{
			if(service != null){
				// Forwards callee, caller line and caller id; null when unbound or on any
				// exception.
				result = service.getSmartDialNumber(callee, cli, callerId);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

	public String requestWebCallbackForNumber(String number, String displayName){
		String result = null;
		try{
			
			if(service != null){
				result = service.requestWebCallbackForNumber(number, displayName);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public boolean cancelWebCallback(String id){
		boolean result = false;
		try{
			
			if(service != null){
				// false when unbound or on any exception.
				result = service.cancelWebCallback(id);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public List<String> getCountriesForAccessNumbers(){
		List<String> result = null;
		try{
			if(service != null){
				// null when unbound or on any exception, so callers must tell null apart from an
				// empty list.
				result = service.getCountriesForAccessNumbers();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	public Map getTollfreeAccessNumbers(){
		Map result = null;
		try{
			
			if(service != null){
				result = service.getTollfreeAccessNumbers();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}	
	
	public int startRecording(String number){
		int result = -1;
		try{
			if(service != null){
				// The recording wrappers below share this shape: -1, false or null when unbound or
				// on any exception.
				result = service.startRecording(number);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	public int stopRecording(){
		int result = -1;
		try{
			
			if(service != null){
				result = service.stopRecording();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}	
	
	public boolean isRecording(){
		boolean result = false;
		try{
			
			if(service != null){
				result = service.isRecording();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}	
	
	public String getRecordingFile(){
		String result = null;
		try{
			
			if(service != null){
				result = service.getRecordingFile();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}	
	
	public int startPlayingFile(String filename,float volVoice,float volFile){
		int result = -1;
		try{
			
			if(service != null){
				// Forwards the file name and both volumes; -1 when unbound or on any exception.
				result = service.startPlayingFile(filename, volVoice, volFile);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}	
	
	public int stopPlayingFile(){
		int result = -1;
		try{
			
			if(service != null){
				result = service.stopPlayingFile();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}	
	
	public boolean isPlayingFile(){
		boolean result = false;
		try{
			
			if(service != null){
				result = service.isPlayingFile();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}	
	public int setMutePlayFile(boolean maskedAll){
		int result = -1;
		try{
			
			if(service != null){
				result = service.setMutePlayFile(maskedAll);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}	
	
	public int externalNumberVerify(int type, String spot, String secret, String inviteNumber, Out<APIResponse> outResponse){
		int result = -1;
		
		// The output holder is cleared first, so a failed call never leaves an earlier response in
		// it.
		if(outResponse != null)
			outResponse.value = null;
		
		try{
			// There is no null check on the service; any exception, a missing binding included,
			// leaves the result at -1.
			String xml = service.externalNumberVerify(type, spot, secret, inviteNumber);
			if(xml != null){
				APIResponse response = XmlSerializer.fromXml(APIResponse.class, xml);
				if(outResponse != null)
					outResponse.value = response;
				// The result is the parsed response's status code, or -1 when the XML could not be
				// turned into a response.
				result = response != null ? response.getStatusCode() : -1;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
}
