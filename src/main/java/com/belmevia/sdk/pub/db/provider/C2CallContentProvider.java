/*
 * Exposes a per-user SQLite database through a content provider whose URIs use an authority built
 * from the app package name. initAuthority has to run before getDataUri or lazyInitialize, because
 * until then AUTHORITY is null. The database is not opened in onCreate. lazyInitialize builds the
 * helper from the login email stored in global preferences and registers the listed data classes
 * with it. A login-attempt event, delivered on the main thread, invalidates both the helper and
 * the provider.
 */
package com.belmevia.sdk.pub.db.provider;

import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCBoardEventExtraData;
import com.belmevia.sdk.pub.db.data.SCDidExt;
import com.belmevia.sdk.pub.db.data.SCDirtyFriendData;
import com.belmevia.sdk.pub.db.data.SCFavoriteData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.db.data.SCGroupInfoData;
import com.belmevia.sdk.pub.db.data.SCMediaData;
import com.belmevia.sdk.pub.db.data.SCMissedCallData;
import com.belmevia.sdk.pub.db.data.SCMissedCallLookupData;
import com.belmevia.sdk.pub.db.data.SCMultiPartData;
import com.belmevia.sdk.pub.db.data.SCOpenIdData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.pub.db.data.SCSecureMessageData;
import com.belmevia.sdk.pub.db.data.SCUserData;
import com.belmevia.sdk.pub.db.util.core.AbstractContentProvider;
import com.belmevia.sdk.pub.db.util.core.DatabaseHelper;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCLoginAttemptEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

public class C2CallContentProvider extends AbstractContentProvider<String> {
	private static int VERSION = 38;
	public static String AUTHORITY = null;
	
	/**
	 * Entity classes handed both to the DatabaseHelper and to initialize, so they define the
	 * tables this provider serves.
	 */
	private static final Class[] CLASSES = new Class[] { 
		SCFriendData.class, 
		SCPhoneData.class, 
		SCFriendExtraData.class, 
		SCOpenIdData.class, 
		SCBoardEventData.class, 
		SCDirtyFriendData.class, 
		SCMediaData.class, 
		SCBoardEventExtraData.class, 
		SCMissedCallData.class, 
		SCMissedCallLookupData.class, 
		SCGroupInfoData.class,
		SCFavoriteData.class, 
		SCUserData.class,
		SCDidExt.class,
		SCSecureMessageData.class, 
		SCMultiPartData.class, 
	};

	
	public static Uri getDataUri(String tablename) {
		return Uri.parse("content://" + AUTHORITY + "/" + tablename );
	}
	
    public static void initAuthority(String packageName) {
    	AUTHORITY = packageName + ".content"; 
    }	
    
    
    @Override
    public boolean onCreate() {
    	// Subscribing here is what lets the event bus deliver SCLoginAttemptEvent to the private
    	// onEvent handler below.
    	SCCoreFacade.instance().subscribe(this);
        
        return false;
    }
    

	@Override
	protected boolean lazyInitialize() {
		Ln.d("fc_tmp", "C2CallContentProvider.lazyInitialize()");
        String email = GlobalPrefs.getInstance().getString("sc_login_email", null);
        
        // Any database access before a login email is stored fails here with an exception rather
        // than opening a database.
        if(StringExtra.isNullOrEmpty(email)){
        	throw new IllegalStateException("No user is logged in. Database access is per user -> you have to log in first!");
        }
        
        super.setHelper(new DatabaseHelper(CLASSES, "c2call_" + email +".sqlite", VERSION, getContext()));
        super.setAuthority(AUTHORITY);
        super.initialize(CLASSES);
		return true;
	}

    /**************************************************************************
     * Event Handlers
     **************************************************************************/

    @SCEventCallback(threadMode=SCThreadMode.MainThread)
    private void onEvent(SCLoginAttemptEvent evt) {
    	Ln.d("fc_tmp", "C2CallContentProvider.onEvent() - evt: %s", evt);
    	
		// Invalidation errors are only logged, so a failure here never propagates back into the
		// event dispatch.
		try {
			if(getHelper() != null) {
				getHelper().invalidate();
			}
			invalidate();
		}catch(Exception e) {
			Ln.e("fc_tmp", "* * * Error: C2CallContentProvider.onEvent() - msg: %s", e.getMessage());
		}
    }
    
}
