/*
 * Records a successful login unless no network is active, in which case the event is taken as
 * false and only a warning is logged. On an accepted login it saves the login email, clears the
 * sc_connection_dirty flag, enables the offer throttle and registers the meta-offer provider for
 * user-profile data changes.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.offers.OfferThrottle;
import com.belmevia.sdk.lib.contact2.NetworkUtils;
import com.belmevia.sdk.pub.c2callclient.events.LoginSuccessEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class LoginSuccessEventListener extends BaseEventListener {
	
	public LoginSuccessEventListener(EventDispatcher dispatcher) {
		super(dispatcher);
	}

	@Override
	public void handleEvent(SCEvent event) {
		// Matched with instanceof instead of the event-type check the other listeners use, so any
		// LoginSuccessEvent subclass also counts.
		if(event instanceof LoginSuccessEvent){
			if(NetworkUtils.getActiveNetworkInfo(C2CallSdk.instance().getContext()) == null){
				Ln.w("fc_onlinestatus", "* * * Warning: LoginSuccessEventListener.handleEvent() - no network available! -> asume false Login Success Event!)");
			}else{
				final LoginSuccessEvent lse = (LoginSuccessEvent)event;
				Ln.d("fc_tmp", "LoginSuccessEventListener.handleEvent() - %s", lse.getEmail());
				Ln.d("fc_onlinestatus", "LoginSuccessEventListener.handleEvent() - clear connection diry flag");
				GlobalPrefs.getInstance().putString("sc_login_email", lse.getEmail());
				GlobalPrefs.getInstance().putBoolean("sc_connection_dirty", false);
				OfferThrottle.getInstance().setEnabled(true);
				// The listener is registered again on every accepted login event.
				ServiceAccessors.getUserProfileData().addDataChangedListener(ServiceAccessors.getMetaOfferProvider());
			}
		}
	}


	

}
