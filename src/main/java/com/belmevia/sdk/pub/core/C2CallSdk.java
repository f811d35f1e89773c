/*
 * Acts as the process-wide entry point of the SDK: a single eagerly created instance holds the
 * application context, the app credentials and a set of replaceable strategy objects that the rest
 * of the SDK reads through static shortcuts. init must run first; it stores the context and
 * credentials, runs the global setup of preferences, native features, call and video managers,
 * receivers and observers, checks the credentials against the package name, preloads the view
 * holder classes and then starts the service on a background thread. Shutdown runs the other way:
 * close arms a process-kill timer, unregisters or re-registers with the server, tears down
 * connectivity and databases, and stopService marks the exit state, cancels the timer and closes
 * all activities. The same instance also listens to the service mediator's connection events and
 * ends the process when the service disconnects.
 */
package com.belmevia.sdk.pub.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSocket;
import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.android.nativertp.jni.RtpJNI;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.callevent.CallInHandler;
import com.belmevia.sdk.lib.capture.device.CameraManager;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.common.GlobalSecurityToken;
import com.belmevia.sdk.lib.contact2.CpuFeatureState;
import com.belmevia.sdk.lib.contact2.DataFolderNames;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.HttpUtils;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.lib.events2.ConnectivityHandler;
import com.belmevia.sdk.lib.events2.RelationEventsPoller;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.ringback.CallManager;
import com.belmevia.sdk.lib.runtime.BooleanState;
import com.belmevia.sdk.lib.runtime.C2CallServiceManager;
import com.belmevia.sdk.lib.runtime.SessionObserver;
import com.belmevia.sdk.lib.runtime.TaskManager;
import com.belmevia.sdk.lib.runtime.VisibilityObserver;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.sip.AndroidSipHandler;
import com.belmevia.sdk.lib.task.AbstractTask;
import com.belmevia.sdk.lib.task.TaskRunner;
import com.belmevia.sdk.pub.activities.SCBaseActivity;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.broadcast.ConnectivityReceiver;
import com.belmevia.sdk.pub.broadcast.ProximityHandler;
import com.belmevia.sdk.pub.broadcast.WifiConnectionGuard;
import com.belmevia.sdk.pub.call.incoming.IIncomingCallHandler;
import com.belmevia.sdk.pub.db.provider.C2CallContentProvider;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.gui.addfriend.controller.SCAddFriendViewHolder;
import com.belmevia.sdk.pub.gui.audiorecord.controller.SCAudioRecordViewHolder;
import com.belmevia.sdk.pub.gui.board.controller.SCBoardViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemBaseViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemCallViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemRichViewHolder;
import com.belmevia.sdk.pub.gui.boardlistitem.controller.SCBoardListItemTextViewHolder;
import com.belmevia.sdk.pub.gui.callbar.controller.SCCallbarViewHolder;
import com.belmevia.sdk.pub.gui.callmelink.controller.SCCallMeLinkViewHolder;
import com.belmevia.sdk.pub.gui.changepassword.controller.SCChangePassViewHolder;
import com.belmevia.sdk.pub.gui.contactdetail.controller.SCContactDetailViewHolder;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.SCContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.contacts.controller.SCContactsViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.IViewDescriptionFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFilterListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBasePictureViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseViewHolder;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescriptionFactory;
import com.belmevia.sdk.pub.gui.dialog.IDialogFactory;
import com.belmevia.sdk.pub.gui.dialog.SCDialogFactory;
import com.belmevia.sdk.pub.gui.dialpad.controller.SCDialpadViewHolder;
import com.belmevia.sdk.pub.gui.forgotpassword.controller.SCForgotPassViewHolder;
import com.belmevia.sdk.pub.gui.forward.controller.SCForwardViewHolder;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemViewHolder;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.core.BaseContactListItemViewHolder;
import com.belmevia.sdk.pub.gui.friends.controller.SCFriendsViewHolder;
import com.belmevia.sdk.pub.gui.groupdetail.controller.SCGroupDetailViewHolder;
import com.belmevia.sdk.pub.gui.groupmembers.controller.SCGroupMemberListItemViewHolder;
import com.belmevia.sdk.pub.gui.incomingcall.controller.SCCallInViewHolder;
import com.belmevia.sdk.pub.gui.invite.controller.SCInviteViewHolder;
import com.belmevia.sdk.pub.gui.login.controller.SCLoginViewHolder;
import com.belmevia.sdk.pub.gui.newmessage.controller.SCNewMessageViewHolder;
import com.belmevia.sdk.pub.gui.offerwall.controller.SCOfferwallViewHolder;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.SCOfferwallItemViewHolder;
import com.belmevia.sdk.pub.gui.picknumber.controller.SCPickNumberViewHolder;
import com.belmevia.sdk.pub.gui.picknumber.controller.core.SCBasePickNumberViewHolder;
import com.belmevia.sdk.pub.gui.picknumberlistitem.controller.SCPickNumberListItemViewHolder;
import com.belmevia.sdk.pub.gui.profile.controller.SCProfileViewHolder;
import com.belmevia.sdk.pub.gui.register.controller.SCRegisterViewHolder;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.SCSelectContactItemViewHolder;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.SCSelectContactsViewHolder;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.SCSelectFriendListItemViewHolder;
import com.belmevia.sdk.pub.gui.selectfriends.controller.SCSelectFriendsViewHolder;
import com.belmevia.sdk.pub.gui.sharelocation.controller.SCShareLocationViewHolder;
import com.belmevia.sdk.pub.gui.verifynumber.controller.SCVerifyNumberViewHolder;
import com.belmevia.sdk.pub.gui.videocall.controller.SCVideoCallViewHolder;
import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoChatViewHolder;
import com.belmevia.sdk.pub.notifictaions.INotificationFactory;
import com.belmevia.sdk.pub.notifictaions.INotifier;
import com.belmevia.sdk.pub.notifictaions.SCNotifier;
import com.belmevia.sdk.pub.services.c2callservice.C2CallService;
import com.belmevia.sdk.pub.services.common.SCOverlayService;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.pub.video.IVideoCallLayoutFactory;
import com.belmevia.sdk.pub.video.IVideoQualityHandler;
import com.belmevia.sdk.pub.video.SCVideoCallLayoutFactory;
import com.belmevia.sdk.pub.video.SCVideoQualityHandler;
import com.belmevia.sdk.pub.video.VideoManager;
import com.belmevia.sdk.thirdparty.aarki.Aarki;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;
import com.belmevia.sdk.thirdparty.gcm.C2CallGCMRegistrar;
import com.belmevia.sdk.thirdparty.gcm.GCMServerUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton with a private constructor. Every accessor that calls ensureInit throws
 * IllegalStateException until init has succeeded, while the plain getters and setters work at any
 * time and return defaults or null.
 */
public final class C2CallSdk implements IServiceListener {
	
	/**
	 * Its only use is as a value printed in the crash-log setup message.
	 */
	private static final boolean __isDebug = false;
	/**
	 * Created when the class loads, so instance() never returns null. Its context, credentials and
	 * handlers stay unset until init runs.
	 */
	private static C2CallSdk __instance = new C2CallSdk();
	
	// App Context and settings with default values.
	private Context						_appContext;
	/**
	 * Held for the app-id check in ensureInit; replacing it through setAffiliateCredentials
	 * changes what that check compares.
	 */
	private AffiliateCredentials		_affiliateCredentials;
	/**
	 * init sets this to false, and the same value then switches Ln and SipLogger logging.
	 */
	private boolean						_isDebug;
	private IVideoFilterHandler			_videoFilterHandler;
	private IVideoCallLayoutFactory		_videoCallLayoutFactory			= new SCVideoCallLayoutFactory();	
	private IGroupCallStartHandler 		_groupCallStartHandler;
	private IStartControl 				_startControl 					= new SCStartControl();
	private IDialogFactory 				_dialogFactory					= new SCDialogFactory();
	private INotifier 					_notifier						= new SCNotifier();
	private ProximityHandler			_proximityHandler;
	/**
	 * Set to the package name during init and passed on as the content provider authority prefix;
	 * null before init.
	 */
	private String 						_contentProvdiderPrefix;
	private IViewDescriptionFactory 	_vd 							= new SCViewDescriptionFactory();
	private IContactResolver 			_contactResolver				= new SCContactResolver();
	private IActivityStateObserver		_iActivityStateObserver;
	private IPhoneNumberCache			_phoneNumberCache				= new SCPhoneNumberCache();
	private IPhoneNumberFormatter		_phoneNumberFormatter			= new SCPhoneNumberFormatter();
	private IVideoQualityHandler 		_videoQualityHandler 			= new SCVideoQualityHandler();
	private IAdvertisingIdProvider		_advertisingIdProvider 			= new SCAdvertisingIdProvider();
	private ICallIndication				_callIndication 				= new SCCallIndication();
	private IPushHandler 				_pushHandler;

	/**
	 * One shared instance for the whole process. The getter returns this same object, so a change
	 * made by one caller is seen by every other.
	 */
	private final WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
	
	// Exit Provider - will be set True once all work on Application exit has been finished. 
	// Usually the case if Runner as onSuccess and onFailure has finished its work.
	private final BooleanState __exitProvider = new BooleanState();
	/**
	 * Replaced on each close, which cancels the previous one, and cancelled in stopService.
	 */
	private Timer __fallbackExitTimer = null;
	
    /**
     * Private so that __instance stays the only instance.
     */
    private C2CallSdk() {
    }

	public static C2CallSdk instance() {
		return __instance;
	}

	/**
	 * Order matters here. The context and prefix must be set before initContentProviders and
	 * globalInit, which read them. ensureInit runs only after globalInit, so a package-name
	 * mismatch throws after the global setup has already run. Null arguments or unfilled
	 * credentials throw IllegalArgumentException before any state is touched.
	 */
	public void init(Application application, AffiliateCredentials credentials) {
		if(application == null || credentials == null || !credentials.isFilled()) {
			throw new IllegalArgumentException("C2CallSdk not correctly initialized!");	
		}
		
		// Stored as the application context and not the Application itself; every later context
		// lookup returns this value.
		_appContext = application.getApplicationContext();
		// Runs before the rest of setup so that the crash handler, when enabled, is in place while
		// the later steps run.
		initCrashLogHandler(_appContext);
		_affiliateCredentials = credentials;
		_isDebug = false;
		_proximityHandler = new ProximityHandler(_appContext);
		_contentProvdiderPrefix = _appContext.getPackageName();
		_pushHandler = new SCPushHandler();
		initContentProviders();
		
		// Execute global/common initializations
		globalInit(application);
		// Runs after globalInit, so the global side effects are not rolled back when this throws.
		// _appContext is already set by then, so isInitialized() reports true even though init
		// failed.
		ensureInit();
		initViewHolders();
		
		// Switched after globalInit, so the debug lines logged during global setup follow Ln's
		// earlier logging state.
		Ln.enableLogging(_isDebug);
		SipLogger.enableDebug(_isDebug);
		
		// Start service at last
		Thread t = new Thread(){
			// Runs on its own thread, so init returns without waiting for the service to start;
			// callers must not assume the service is running when init returns.
			public void run() {
				Ln.d("fc_tmp", "C2CallSdk.init() - starting service...");
				C2CallServiceManager.getInstance().start();
				Ln.d("fc_tmp", "C2CallSdk.init() - starting service... - done");
			}
		};
		t.start();
		
	}
	
	/**
	 * Enables the crash handler only when the sc_enable_crashlogs string resource equals "true",
	 * compared ignoring case; any other value, including an empty one, leaves it off.
	 */
	private void initCrashLogHandler(final Context context) {	
		final String value = context.getString(R.string.sc_enable_crashlogs);
		Ln.d("fc_tmp", "C2CallSdk.initCrashLogHandler() - Debug: %b,  sc_enable_crashlogs: %s", __isDebug, value);
		if("true".equalsIgnoreCase(value)) {
			SCCrashLogHandler.instance().init();
		}
				
	}
	
	
	
	/**
	 * Loads each listed holder class with Class.forName and initialization on, so every static
	 * initializer has run before any screen uses it. A new holder class has to be added to this
	 * list to take part.
	 */
	public void initViewHolders() {
		Ln.d("fc_tmp", "C2CallSdk.initViewHolders()");
		
		List<Class<? extends SCBaseViewHolder>> viewHolders =
				new ArrayList<Class<? extends SCBaseViewHolder>>();
		
		// The list holds 44 classes and includes the base holders, so their static setup runs as
		// well.
		viewHolders.add(SCAddFriendViewHolder.class);
		viewHolders.add(SCAudioRecordViewHolder.class);
		viewHolders.add(SCBoardViewHolder.class);
		viewHolders.add(SCBoardListItemBaseViewHolder.class );	
		viewHolders.add(SCBoardListItemCallViewHolder.class );
		viewHolders.add(SCBoardListItemRichViewHolder.class );	
		viewHolders.add(SCBoardListItemTextViewHolder.class);
		viewHolders.add(SCCallbarViewHolder.class);
		viewHolders.add(SCCallMeLinkViewHolder.class);
		viewHolders.add(SCChangePassViewHolder.class);	
		viewHolders.add(SCContactDetailViewHolder.class);
		viewHolders.add(SCContactListItemViewHolder.class);
		viewHolders.add(SCContactsViewHolder.class);
		viewHolders.add(SCBaseFilterListViewHolder.class);		
		viewHolders.add(SCBaseListViewHolder.class);		
		viewHolders.add(SCBasePictureViewHolder.class );
		viewHolders.add(SCBaseViewHolder.class);		
		viewHolders.add(SCDialpadViewHolder.class );
		viewHolders.add(SCForgotPassViewHolder.class );
		viewHolders.add(SCForwardViewHolder.class );	
		viewHolders.add(BaseContactListItemViewHolder.class);
		viewHolders.add(SCFriendListItemViewHolder.class);
		viewHolders.add(SCFriendsViewHolder.class);
		viewHolders.add(SCGroupDetailViewHolder.class);
		viewHolders.add(SCGroupMemberListItemViewHolder.class);
		viewHolders.add(SCCallInViewHolder.class);			
		viewHolders.add(SCInviteViewHolder.class);
		viewHolders.add(SCLoginViewHolder.class);
		viewHolders.add(SCNewMessageViewHolder.class);			
		viewHolders.add(SCOfferwallViewHolder.class);
		viewHolders.add(SCOfferwallItemViewHolder.class);
		viewHolders.add(SCBasePickNumberViewHolder.class);
		viewHolders.add(SCPickNumberViewHolder.class);
		viewHolders.add(SCPickNumberListItemViewHolder.class);
		viewHolders.add(SCProfileViewHolder.class);
		viewHolders.add(SCRegisterViewHolder.class);
		viewHolders.add(SCSelectContactItemViewHolder.class);
		viewHolders.add(SCSelectContactsViewHolder.class);
		viewHolders.add(SCSelectFriendListItemViewHolder.class);	
		viewHolders.add(SCSelectFriendsViewHolder.class);
		viewHolders.add(SCShareLocationViewHolder.class);
		viewHolders.add(SCVerifyNumberViewHolder.class);
		viewHolders.add(SCVideoCallViewHolder.class);
		viewHolders.add(SCVideoChatViewHolder.class);
		
		// Loading each class runs its static initialiser, which numbers its view descriptions.
		for(Class<? extends SCBaseViewHolder> c : viewHolders) {
			try {
				Class.forName(c.getName(), true, c.getClassLoader());
			} catch (ClassNotFoundException e) {
				Ln.e("fc_error", "* * * Error: C2CallSdk.initViewHolders() - %s", e);
			}
		}
		// Logs the size of the list and not the number of classes that loaded; a class that failed
		// to load is still counted.
		Ln.d("fc_tmp", "C2CallSdk.initViewHolders() - done. Registered ViewHolders: %d", viewHolders.size());
	}

    /**
     * Sets the content provider authority from the package name stored in init; it must run after
     * _contentProvdiderPrefix is set.
     */
    private void initContentProviders() {
    	C2CallContentProvider.initAuthority(_contentProvdiderPrefix);
    }
	
	
	// Static Helper
	
	public Context getContext() throws IllegalStateException {
		// Throws IllegalStateException when init has not run, when the credentials are null, or
		// when the app id differs from the package name.
		this.ensureInit();
		return _appContext;
	}
	
	/**
	 * The only static shortcut that checks initialization; the other shortcuts below return
	 * whatever the field holds, possibly null.
	 */
	public static Context context() throws IllegalStateException {
		return instance().getContext();
	}
	
	public static IVideoCallLayoutFactory videoCallLayoutFactory() {
		return instance().getVideoCallLayoutFactory();
	}
	
	public static IGroupCallStartHandler groupCallStartHandler() {
		return instance().getGroupCallStartHandler();
	}
	
	public static IDialogFactory dialogFactory() {
		return instance().getDialogFactory();
	}
	
	public static INotifier notifier() {
		return instance().getNotifier();
	}
	
	/**
	 * Returns null when the notifier has been set to null, because getNotificationFactory checks
	 * for it.
	 */
	public static INotificationFactory notificationFactory() {
		return instance().getNotificationFactory();
	}
	
	/**
	 * Reads the field directly; it can never be null, because the default is set in the field and
	 * setStartControl rejects null.
	 */
	public static IStartControl startControl() {
		return __instance.getStartControl();
	}

	public static IAdvertisingIdProvider advertisingProvider() {
		return __instance.getAdvertisingIdProvider();
	}
	
	public static IPhoneNumberFormatter phoneNumberFormatter() {
		return __instance.getPhoneNumberFormatter();
	}
	
	public static IVideoQualityHandler videoQualityHandler() {
		return __instance.getVideoQualityHandler();
	}
	
	/**
	 * Stays null until setVideoFilterHandler is called, since neither the field nor init sets it.
	 */
	public static IVideoFilterHandler videoFilterHandler() {
		return __instance.getVideoFilterHandler();
	}
	
	public static ICallIndication callIndication() {
		return __instance.getCallIndication();
	}
	
	
	// Getter/Setter
	public IVideoFilterHandler getVideoFilterHandler() {
		return _videoFilterHandler;
	}

	public void setVideoFilterHandler(IVideoFilterHandler videoFilterHandler) {
		this._videoFilterHandler = videoFilterHandler;
	}
	
	public IVideoQualityHandler getVideoQualityHandler() {
		return _videoQualityHandler;
	}

	public void setVideoQualityHandler(IVideoQualityHandler videoQualityHandler) {
		this._videoQualityHandler = videoQualityHandler;
	}
	
	public INotifier getNotifier() {
		return _notifier;
	}

	/**
	 * Stays null until a handler is set; init does not set one.
	 */
	public IGroupCallStartHandler getGroupCallStartHandler() {
		return _groupCallStartHandler;
	}

	public IDialogFactory getDialogFactory() {
		return _dialogFactory;
	}
	
	/**
	 * Null before init, which creates the default handler; a value set before init is replaced
	 * when init runs.
	 */
	public IPushHandler getPushHandler() {
		return _pushHandler;
	}
	
	/**
	 * Accepts null; nothing here checks for it.
	 */
	public void setPushHandler(IPushHandler pushHandler) {
		_pushHandler = pushHandler;	
	}
	
	public IAdvertisingIdProvider getAdvertisingIdProvider() {
		return _advertisingIdProvider;
	}

	public void setAdvertisingIdProvider(
			IAdvertisingIdProvider advertisingIdProvider) {
		this._advertisingIdProvider = advertisingIdProvider;
	}
	
	/**
	 * Null-safe: returns null instead of throwing when the notifier has been set to null.
	 */
	public INotificationFactory getNotificationFactory() {
		return _notifier != null ? _notifier.getNotificationFactory() : null;
	}
	

	/**
	 * Accepts null; cleanBeforeExit, the exit timer and getNotificationFactory all check for a
	 * null notifier.
	 */
	public void setNotifier(INotifier notifier) {
		this._notifier = notifier;
	}

	public void setGroupCallStartHandler(
			IGroupCallStartHandler groupCallStartHandler) {
		this._groupCallStartHandler = groupCallStartHandler;
	}


	public void setVideoCallLayoutFactory(IVideoCallLayoutFactory videoCallLayoutFactory) {
		this._videoCallLayoutFactory = videoCallLayoutFactory;
	}

	public IVideoCallLayoutFactory getVideoCallLayoutFactory() {
		return _videoCallLayoutFactory;
	}
	
	

	public IStartControl getStartControl() {
		return _startControl;
	}

	/**
	 * Rejects null so that the static startControl() shortcut never returns null.
	 */
	public void setStartControl(IStartControl startControl) {
		if(startControl == null) {
			throw new IllegalArgumentException("startControl must not be null!");
		}
		this._startControl = startControl;
	}

	public void setDialogFactory(IDialogFactory dialogFactory) {
		this._dialogFactory = dialogFactory;
	}

	/**
	 * Null before init, which creates the handler from the application context.
	 */
	public ProximityHandler getProximityHandler() {
		return _proximityHandler;
	}
	
	public String getContentProviderPrefix() {
		return _contentProvdiderPrefix;
	}

	/**
	 * Throws IllegalStateException under the same conditions as getContext.
	 */
	public AffiliateCredentials getAffiliateCredentials() {
		ensureInit();
		return _affiliateCredentials;
	}

	/**
	 * Checks only the context, not the credentials or the app-id match, so it can be true while
	 * ensureInit would still throw.
	 */
	public boolean isInitialized() {
		return _appContext != null; 
	}
	
	/**
	 * No validation here: a null value or one whose app id differs from the package name makes
	 * every later ensureInit call throw.
	 */
	public void setAffiliateCredentials(AffiliateCredentials affiliateCredentials) {
		this._affiliateCredentials = affiliateCredentials;
	}
	
	/**
	 * Typesafe shortcut to instance().getVD().
	 */
	public static IViewDescriptionFactory vd() {
		return instance().getVD();
	}
	
	/**
	 * Typesafe shortcut to instance().getContactResolver().
	 */
	public static IContactResolver contactResolver() {
		return instance().getContactResolver();
	}
	
	/**
	 * Typesafe shortcut to instance().getPhoneNumberCache().
	 */
	public static IPhoneNumberCache phoneNumberCache() {
		return instance().getPhoneNumberCache();
	}

	/**
	 * Typesafe shortcut to instance().getActivityStateObserver().
	 */
	public static IActivityStateObserver activityStateObserver() {
		return instance().getActivityStateObserver();
	}
	
	public IViewDescriptionFactory getVD() {
		return _vd;
	}

	/**
	 * Rejects null so that the vd() shortcut never returns null.
	 */
	public void setVd(IViewDescriptionFactory vd) {
		if(vd == null) {
			throw new IllegalArgumentException("vd must not be null!");
		}
		this._vd = vd;
	}

	/**
	 * Accepts null, in which case contactResolver() returns null.
	 */
	public void setContactResolver(IContactResolver phoneNumberResolver) {
		this._contactResolver = phoneNumberResolver;
	}

	public IContactResolver getContactResolver() {
		return _contactResolver;
	}


	/**
	 * Validate.notNull guards the cache, so phoneNumberCache() keeps returning a usable object.
	 */
	public void setPhoneNumberCache(IPhoneNumberCache phoneNumberCache) {
		Validate.notNull(phoneNumberCache, "The PhoneNumberCache must not be null!");
		this._phoneNumberCache = phoneNumberCache;
	}


	public IPhoneNumberCache getPhoneNumberCache() {
		return _phoneNumberCache;
	}
	
	public IPhoneNumberFormatter getPhoneNumberFormatter() {
		return _phoneNumberFormatter;
	}
	
	public void setPhoneNumberFormatter(IPhoneNumberFormatter phoneNumberFormatter) {
		this._phoneNumberFormatter = phoneNumberFormatter;
	}

	/**
	 * Null until a caller sets an observer; nothing in this class creates one.
	 */
	public IActivityStateObserver getActivityStateObserver() {
		return _iActivityStateObserver;
	}

	public void setActivityStateObserver(
			IActivityStateObserver iActivityStateObserver) {
		this._iActivityStateObserver = iActivityStateObserver;
	}
	
	public ICallIndication getCallIndication() {
		return _callIndication;
	}

	public void setCallIndication(ICallIndication callIndication) {
		this._callIndication = callIndication;
	}

	/**
	 * Calls ensureInit before returning the flag, so it throws before init just as getContext
	 * does.
	 */
	public boolean isDebug() {
		ensureInit();
		return _isDebug;
	}
	
	public void enableDatabaseLogging(final boolean enabled) {
	}
	
	/**
	 * Three checks in order: a null context, then null credentials, then the app id against the
	 * package name. Example: package "a.b" with app id "a.c" passes the first two and throws with
	 * a message that names both values.
	 */
	private void ensureInit() throws IllegalStateException {
		if(_appContext == null) {
			throw new IllegalStateException("C2CallSdk is not correctly initialized, Context is null: You have to call C2Callsdk.instance().init(Context appContext...)");
		}
		
		if(_affiliateCredentials == null) {
			throw new IllegalStateException("C2CallSdk is not correctly initialized, Affiliate Credentials are null: You have to call C2Callsdk.instance().init(Context appContext...)");
		}
		
		if(!_appContext.getPackageName().equals(_affiliateCredentials.getAppId())) {
			final String msg = String.format("C2CallSdk is not correctly initialized: " +
					"AppId must match packagename: appid: %s, package: %s", 
					_affiliateCredentials.getAppId(), _appContext.getPackageName());
			throw new IllegalStateException(msg);
		}
	}


	/**
	 * Passes the handler straight to the CallInHandler singleton; this class keeps no copy.
	 */
	public void setIncomingCallHandler(IIncomingCallHandler handler) {
		CallInHandler.getInstance().setIncomingHandler(handler);
	}

	//util
	
	public String getVersionString() {
		return "1.7.0 (602)";
	}

	/**
	 * Read from GlobalPrefs with false as the default, so it needs GlobalPrefs.init to have run in
	 * globalInit.
	 */
	private boolean isManuallyClosed() {
		return GlobalPrefs.getInstance().getBoolean("sc_app_manually_closed", false);
	}
	
	/**
	 * Persisted, so the flag outlives the process; stopService writes true.
	 */
	private void setManuallyClosed(boolean shouldHappen) {
		GlobalPrefs.getInstance().putBoolean("sc_app_manually_closed", shouldHappen);
	}
	
	private BooleanState getExitProvider() {
		return __exitProvider;
	}
	
	@Deprecated
	public boolean makeSureFileFolderExists() {
		boolean bRet = false;
		File file = null;
		
		try {
			String path = _appContext.getFilesDir().getAbsolutePath()+"/";
			file = new File(path);
			bRet = file.mkdir();
		}catch(Exception ex) { ex.printStackTrace(); file = null; }
		
		return bRet;
	}
	

	
	/**
	 * Each step runs in order inside one try, so an exception in an earlier step, such as
	 * disconnect, skips the later ones. Exceptions are only printed.
	 */
	private void cleanBeforeExit(Context context){
		try {
			// Clear all notifications of the notification bar
			if(notifier() != null) {
				notifier().clearNotifications(context);
			}
			
			C2CallServiceManager.getInstance().disconnect();
			ConnectivityHandler.getInstance().stop();
			
			// Checks the poller for null before deactivating it.
			if(RelationEventsPoller.getInstance() != null)
				RelationEventsPoller.getInstance().setActive(false);
		} catch (Exception ex) { ex.printStackTrace(); }		
	}
	
	/**
	 * Removes the stored social login token and its expiry and turns off login on start before
	 * closing. All steps share one try, so a failure in the preference work skips the close. The
	 * close unregisters push.
	 */
	public void logoutAndClose(Context context) {
		try {			
			// Clear settings persisting login data
			GlobalPrefs.getInstance().remove("sc_facebook_token");
			GlobalPrefs.getInstance().remove("sc_facebook_token_expires");			
			GlobalPrefs.getInstance().putBoolean(context.getResources().getString(R.string.PrefLoginOnStartp), false);
			
			FacebookManager.instance().setAccessToken(null);
			
			// close app
			close(context, true, true, false);
		} catch (Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * Default close: asynchronous, keeps the push registration, and passes pushResult as true.
	 */
	public void close(Context context) {
		close(context, true, false, true);
	}
	
	/**
	 * Entry point for shutdown. When runAsync is false the whole cleanup, including server calls,
	 * runs on the caller's thread. unregisterAPS forces pushResult to false. A Throwable anywhere
	 * in this method marks the exit state as done without running the cleanup, and the fallback
	 * timer, if it was armed, still ends the process.
	 */
	public void close(final Context context, boolean runAsync, boolean unregisterAPS, boolean pushResult) {
		try {
			Ln.d("fc_tmp", "C2CallSDK::close()");			
			if(unregisterAPS) {
				pushResult = false;
			}			
			// The fallback timer is armed before any cleanup, so the process is still killed after
			// 10000 ms (10 s) if cleanup hangs or throws. stopService or a later close cancels it.
			if(__fallbackExitTimer != null)
				__fallbackExitTimer.cancel();
			// The timer thread ends the process when it fires; startExitTimer returns null when it
			// cannot create one, which is why every cancel checks for null.
			__fallbackExitTimer = startExitTimer(10000l);
			// Writes a system setting through the application context; if the write throws, the
			// catch below runs and none of the cleanup that follows happens.
			Settings.System.putInt(_appContext.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, 0);
			
			if(!runAsync) {
				
				internalClose(context, unregisterAPS, pushResult);
				
			} else {			
				
				// Copied into a final local so the anonymous task can capture the value that may
				// have been changed above.
				final boolean toPushCallResult = pushResult;
				
				final TaskRunner runner = new TaskRunner(context, new AbstractTask() {
					// The task catches every Throwable and always returns true, so a failure
					// inside internalClose does not surface through the runner.
					public boolean run() {
						try {
							internalClose(context, unregisterAPS, toPushCallResult);
						} catch (Throwable t) {
							t.printStackTrace();
						}
						return true;
					}});						
								
				// Both runner outcomes call stopService, so the exit path finishes either way.
				// internalClose already calls stopService in its finally block, so stopService can
				// run twice on one close and has to tolerate repeat calls.
				runner.setOnSuccess(new Runnable(){
					@Override
					public void run() {
						stopService(context);
						Ln.d("fc_tmp", "EXIT");						
					}});
				
				runner.setOnFailure(new Runnable(){
					@Override
					public void run() {
						stopService(context);
					}});			
				
				runner.run();
			}
						
		} catch (Throwable t ) { 
			t.printStackTrace(); 
			__exitProvider.setData(true);
		}
	}
	
	/**
	 * Runs the server-facing shutdown in order: reset the stored network, unregister push,
	 * register with the close code, then local cleanup. The finally block calls stopService even
	 * when a step throws, so activities are closed and the exit timer is cancelled regardless.
	 */
	private void internalClose(Context context, boolean unregisterAPS, boolean pushResult) {
		try {
			Ln.d("fc_tmp", "C2CallSDK.internalClose()");
			// Stores -1 in sc_connected_network, the same value globalInit writes at start.
			int networkType = -1;			
			GlobalPrefs.getInstance().putInt("sc_connected_network", networkType);			
						
			// Clean up GCM
			boolean success;
			String registrationId = C2CallGCMRegistrar.getRegistrationId(context);
			// Push unregistering only happens when the caller asks for it and a registration id
			// exists; the mediator is told about the removal only when the server call succeeded.
			if (unregisterAPS && registrationId != null){		    
				success = GCMServerUtilities.unregister(context, registrationId);
				if(success) {
					C2CallServiceMediator.getInstance().unregisterAps(registrationId);
				}
				Ln.d("fc_tmp", "C2CallSDK.internalClose() - GCM unregister - success: %b", success);
			}
			
			// The code sent depends on the caller: logoutAndClose passes unregisterAPS true and
			// sends 1, while close(Context) passes false and sends 6.
			int regExtra = 1;
			if(!unregisterAPS) {
				regExtra = 6;
			}
			success = C2CallServiceMediator.getInstance().register(regExtra, false);			
			Ln.d("fc_tmp", "C2CallSDK.internalClose() - Register 1 - success: %b", success);
			
			
			// Runs after the register call, since cleanBeforeExit disconnects the service manager.
			cleanBeforeExit(context);			
			C2CallServiceMediator.getInstance().stopService();
			closeDatabases();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			stopService(context);
		}
	}
	
	
	/**
	 * Uses context(), which throws IllegalStateException before init; that exception and any
	 * failure in close are swallowed without logging.
	 */
	private static void closeDatabases() {
		try {
			Ln.d("fc_tmp", "closeDatabases() - MissedCallTable");
			
			DatabaseHelper.instance(context()).close();
			
			Ln.d("fc_tmp", "closeDatabases() - done.1");
		} catch (Exception ex) { }
	} 
	
	
	/**
	 * Stops the remote threads and the service, marks the exit state done and persists the
	 * manually-closed flag. Each part catches its own exceptions. Cancelling the fallback timer
	 * and closing activities sit outside the try, so they run even when stopping the service
	 * failed.
	 */
	private void stopService(Context context) {
		try {
			
			if(C2CallServiceMediator.getInstance() != null) {
				try {
					C2CallServiceMediator.getInstance().stopRemoteThreads();	
					if(C2CallService.instance() != null)
						C2CallService.instance().stop();
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			__exitProvider.setData(true);
			setManuallyClosed(true);					
			// ConnectivityHandler.stop is also called in cleanBeforeExit, so on a normal close it
			// runs twice.
			ConnectivityHandler.getInstance().stop();
			
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
		
		if(__fallbackExitTimer != null)
			__fallbackExitTimer.cancel();
	
		SCBaseActivity.closeAllActivities(_appContext);
	}
	
	
	
	@SuppressWarnings("deprecation")
	private Timer startExitTimer(long timeout){
		Timer timer = null;
		try {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						Ln.d("fc_tmp", "Killing FriendCaller");
						if(notifier() != null) {
							notifier().clearNotifications(_appContext);
						}
						
                        WifiConnectionGuard.instance().stop();
					} catch (Exception ex) { ex.printStackTrace(); }
					
					// Runs even when the cleanup above threw, since that cleanup has its own
					// catch.
					android.os.Process.killProcess(android.os.Process.myPid());
				}},
				timeout);
		} catch (Exception ex) { ex.printStackTrace(); timer = null; }		
		
		return timer;
	}

	
	/**
	 * Registers the connectivity receiver and starts the overlay service with the given context;
	 * it is called once, from globalInit.
	 */
	private static void registerBroadcastReceivers(final Context context) {
		Ln.d("fc_tmp", "registerBroadcastReceivers()...");
		ConnectivityReceiver.instance().register();
		context.startService(new Intent(context, SCOverlayService.class));
	}

	private void testTrialpay() {
		String url = String.format("http://geo.tp-cdn.com/api/offerfeed/v1/?vic=YOUR_TRIALPAY_VIC&sid=%s", 
				Settings.Secure.getString(_appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
		String feed = HttpUtils.httpGet(url);
		
		Ln.d("fc_tmp", "testTrialpay() - request: %s", url);
		Ln.d("fc_tmp", "testTrialpay() - feed: %s", feed);
	}
	
	/**
	 * The order of steps matters: initCpuCores must come before initVideo, which reads the feature
	 * level it sets, and GlobalPrefs.init must come before handleFirstStart, initVideo and any
	 * other preference access. The mediator is set up before CallManager and the call handler, and
	 * the subscriptions and TaskManager start last, once the managers they rely on exist.
	 */
	private void globalInit(Application application) {
		
    	Ln.d("fc_tmp", "--- Android ID: %s", Settings.Secure.getString(_appContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
    	Ln.d("fc_tmp", "--- Device ID: %s", DeviceInfo.getAdvertisingId((_appContext)));
    	Ln.d("fc_tmp", "--- API Level: %s", DeviceInfo.getSdkVersion());
    	Ln.d("fc_tmp", "--- ARMv7: %s", NativeCpuFeatures.instance().safeIsARMv7());
    	Ln.d("fc_tmp", "--- Neon: %s", NativeCpuFeatures.instance().safeIsNEON());
    	Ln.d("fc_tmp", "--- Debuggable: %b", DataFolderNames.isDebuggable(_appContext));
		Ln.d("fc_tmp", "--- ScreenLayout: %d", DeviceInfo.getScreenLayoutSize(_appContext));
		
		String token = GlobalSecurityToken.getToken("test@test.com");			
		Ln.d("fc_tmp", "--- Registration Token: %s", token);
	
		
		initCpuCores();
		
		c2dmAsyncTaskWorkaround();
	
		GlobalPrefs.init(_appContext);
		// Resets the stored network to -1 on every start, matching the value internalClose writes
		// on shutdown.
		GlobalPrefs.getInstance().putInt("sc_connected_network", -1);
		
		handleFirstStart();
		
		VisibilityObserver.install(application);
		RTPSocket.setUseDatagramChannel(true);
		WakeLockManager.getInstance().initialize(_appContext);
		initFriendCallerServiceMediator();
		CallManager.getInstance().init(_appContext);
		CallInHandler.reinitialize();
		
		
		// The audio library gets the files folder only when the native RTP library loaded;
		// otherwise that step is skipped.
		if(RtpJNI.isLoaded())
			AudioJNI.instance().setFilesDir(_appContext.getFilesDir().getAbsolutePath());
		
		initVideo();
		
		initUsableCodecs();
	    
	    initDefaultPreferences();
	    
		registerBroadcastReceivers(_appContext);
		
		SCDownloadOberver.instance().subscribe();
		SCCustomEventHandler.instance().subscribe();
		SessionObserver.getInstance().subscribe();
		SCVisibilityManager.instance().subscribe();
		SCMessageForwardHandler.instance().subscribe();
		TaskManager.getInstance().start();
		
	}


	/**
	 * getInstance(true) is called first, before the plain getInstance() calls. The SDK registers
	 * itself as a connection listener, so onConnected and onDisconnected below receive the
	 * mediator's events.
	 */
	private void initFriendCallerServiceMediator() {
		C2CallServiceMediator.getInstance(true);
		C2CallServiceMediator.getInstance().attachContext(_appContext);
		C2CallServiceMediator.getInstance().addConnectionListener(this);
	}


	/**
	 * Falls back to the runtime's processor count when the native call throws anything, including
	 * a link error. Example: native lookup fails on a 4-core device, so cores is 4 and native is
	 * false; either way the count sets the CPU feature level.
	 */
	private void initCpuCores() {
		int cores = 0;
		boolean nativeCores = false;
    	
		try {
			cores = NativeCpuFeatures.instance().safeGetCpuCount();
			nativeCores = true;
		} catch (Throwable t) {
			t.printStackTrace();
			cores = Runtime.getRuntime().availableProcessors();			
			nativeCores = false;
		}
		
		CpuFeatureState.setFeatureLevel(cores);
    	
		Ln.d("fc_tmp", "--- Cores: %d; native: %b", cores, nativeCores);
    	
	}


	/**
	 * Video is enabled when the device is at the advanced CPU level and ARMv7, or has an
	 * extra-large screen. This code only ever writes true, so a true stored on an earlier start
	 * stays true. Example: no advanced level, a normal screen and no stored value gives the
	 * default false, so forceVideoOff is true.
	 */
	private void initVideo() {
		boolean requiresFeatureARMv7	= CpuFeatureState.isAdvancedLevel() && NativeCpuFeatures.instance().safeIsARMv7();
		boolean requiresLargeScreen = DeviceInfo.isXLargeScreen(_appContext);
				
		if(requiresFeatureARMv7 || requiresLargeScreen) {
			GlobalPrefs.getInstance().putBoolean("sc_enable_video", true);
		}
		
		boolean forceVideoOff = !GlobalPrefs.getInstance().getBoolean("sc_enable_video", false);		
		VideoManager.forceVideoOff(forceVideoOff);		
		Ln.d("fc_tmp", " * * * * Force Video off: %b", forceVideoOff);
		
	}


	/**
	 * Loads and initializes the AsyncTask class on the thread that runs init; any failure is only
	 * printed.
	 */
	private void c2dmAsyncTaskWorkaround() {
		try {
			Class.forName( "android.os.AsyncTask" );
		} catch( Throwable t ) {
			t.printStackTrace();
		}
	}
	
	/**
	 * The flag defaults to true and is cleared before the install handler runs, so the handler is
	 * attempted at most once even if it throws.
	 */
	private void handleFirstStart() {
		try {
			/* Should only be started on the first ever call of the app! */
			if (GlobalPrefs.getInstance().getBoolean("sc_is_first_start", true)) {
				GlobalPrefs.getInstance().putBoolean("sc_is_first_start", false);
				Aarki.instance().handleCPI(_appContext);							
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initDefaultPreferences() {
		
	}
	
	private void initCam() {
		new Thread(){
			public void run() {
				try {
					CameraManager.getInstance(); 
				} catch (Exception ex) { ex.printStackTrace(); }
			}}.start();		
	}

	/**
	 * A null codec list leaves the SIP handler's codecs unchanged.
	 */
	private void initUsableCodecs() {
		CodecType[] codecs = PreferenceHelper.getCodecs();
	    if(codecs != null) {
	    	AndroidSipHandler.setCodecs(codecs);
	    }
	}


	@Override
	public void onConnected() {
		Ln.d("fc_service", "C2CallSDK::onConnected()");
	}
	
	/**
	 * Stops the service and the Wi-Fi guard and then ends the process. Unlike stopService, it does
	 * not set the exit state or the manually-closed flag, and it does not close activities.
	 */
	@Override
	public void onDisconnected() {	
		try {
			Ln.d("fc_service", "C2CallSDK::onDisconnected()");
	        if(C2CallService.instance() != null)
	        	C2CallService.instance().stop();
	        WifiConnectionGuard.instance().stop();
	        android.os.Process.killProcess(android.os.Process.myPid());						
		} catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Returns the shared final instance itself, not a copy; changes are global.
	 */
	public WindowManager.LayoutParams getLayoutParams() {
		return windowLayoutParams;
	}
	
	
}
