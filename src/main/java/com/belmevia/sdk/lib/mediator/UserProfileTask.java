/*
 * Runs as a FinishNotifyingThread that loads the user's profile XML from the API client, parses it
 * into an SCProfile, attaches a call-me link fetched by a separate request, stores the profile in
 * the shared user profile data, and fires a UserProfileEvent.
 */
package com.belmevia.sdk.lib.mediator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.events2.FinishNotifyingThread;
import com.belmevia.sdk.lib.events2.ThreadFinishListener;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.pub.c2callclient.events.UserProfileEvent;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCProfile;

import org.w3c.dom.Document;

public class UserProfileTask extends FinishNotifyingThread {
	private final SipMediator client; 
	public UserProfileTask(SipMediator client, ThreadFinishListener listener) {
		super(listener);
		this.client = client;
	}

	@Override
	protected void internalRun() {
		
		String profileXml = client.getApiClient().getProfileXml(); 
		Ln.d("fc_mediator", "Profile:\n%s", profileXml);
		
		SCProfile profile = null;
		try {
			profile = SCProfile.fromXml(profileXml);
		}
		catch (Exception e ) {
			e.printStackTrace();
			// If parsing throws, the method returns without storing a profile or firing any event.
			return;
		}
		
		attachCallMeLink(profile);

		if (profile != null) {
			ServiceAccessors.getUserProfileData().setProfile(profile);
		}
		// The event fires even when the profile is null, which happens if fromXml returns null
		// without throwing.
		client.fireEvent(new UserProfileEvent(profile));
	}

	/**
	 * Returns true only when a link document was fetched and SCCallMeLink.create produced a
	 * non-null link.
	 */
	private boolean attachCallMeLink(SCProfile profile) {
		boolean result = false;
		if (profile != null) {
			Document doc = client.getApiClient().getCallMeLink(); 
			if (doc != null) {
				SCCallMeLink callmeLink = SCCallMeLink.create(doc);
				// Sets the link even when create returns null for the document.
				profile.setCallMeLink(callmeLink);
				result = (callmeLink != null);
				Ln.d("fc_tmp", "UserProfileThread() - callmeLink: %s", callmeLink);
			}
		}
		return result;
	}
}
