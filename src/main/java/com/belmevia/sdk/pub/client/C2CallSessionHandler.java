/*
 * Keeps one saved login session in GlobalPrefs: saveSession stores a C2CallSession as XML under
 * one key, saveUserXml stores a user XML under another, and every read parses the stored string
 * again rather than caching it. loadSession and loadUserXml hand data back only while
 * isSessionValid holds, which needs a stored session id and an AWS token whose session expiry is
 * more than 30 seconds ahead. When that check fails, they wipe both keys through
 * invalidateSession. Every public method is synchronized on the singleton, and nested calls such
 * as loadSession into isSessionValid re-enter the same lock.
 */
package com.belmevia.sdk.pub.client;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.contact2.StringExtra2;

public class C2CallSessionHandler {

	private static final C2CallSessionHandler __instance = new C2CallSessionHandler();
	
	/**
	 * Held in memory only; it is not written to prefs, and invalidateSession does not clear it.
	 */
	private String _sessionKey;
	
	public static C2CallSessionHandler instance() {
		return __instance;
	}
	
	public synchronized boolean saveSession(final SCLoginType loginType, final String user, final APIResponse apiResponse) {
		Ln.d("fc_tmp", "C2CallSessionHandler.saveSession()...");
		boolean success = false;
		try {
			// Nothing is saved for an empty user or a null response, and any exception while
			// serializing or storing is caught, so both cases return false. The week below is 1000
			// * 3600 * 24 * 7 = 604,800,000 ms, which stays inside int range before it is added to
			// the long clock.
			if (!StringExtra2.isEmpty(user) && apiResponse != null) {
				// saved sessions are kept for one week
				final long expires = System.currentTimeMillis() + (1000 * 3600 * 24 * 7);
				final String session = new C2CallSession(loginType, apiResponse, user, expires).toString();
				if (!StringExtra2.isEmpty(session)) {
					GlobalPrefs.getInstance().putString("sc_c2call_session", session);
				}
				Ln.d("fc_tmp", "C2CallSessionHandler.saveSession() - done: \n\t%s", user);
				success = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	public synchronized SCLoginType getLoginType() {
		final C2CallSession session = getSavedSession();
		return (session != null ? session.getLoginType() : null);
	}
	
	public synchronized APIResponse getSavedApiResponse() {
		final C2CallSession session = getSavedSession();
		return (session != null ? session.getApiResponse() : null);
	}
	
	/**
	 * Returns null when nothing is stored or the stored string is empty; otherwise it parses the
	 * XML anew on every call.
	 */
	public synchronized C2CallSession getSavedSession() {
		final String session = GlobalPrefs.getInstance().getString("sc_c2call_session", null);
		return (!StringExtra2.isEmpty(session) ? C2CallSession.fromXml(session) : null);
	}

	public synchronized String getSessionKey() {
		return _sessionKey;
	}

	public synchronized void setSessionKey(String sessionKey) {
		Ln.d("fc_tmp", "C2CallSessionHandler.setSessionKey() - session set: %b", sessionKey != null);
		this._sessionKey = sessionKey;
	}
	
	public synchronized APIResponse loadSession(String user) {
		Ln.d("fc_tmp", "C2CallSessionHandler.loadSession()...");
		APIResponse response = null;
		
		C2CallSession session = getSavedSession();
		if (session == null) {
			Ln.d("fc_tmp", "C2CallSessionHandler.loadSession()... no saved session found -> return null");
		} else {
			final APIResponse apiResponse = session.getApiResponse();
			Ln.d("fc_tmp", "C2CallSessionHandler.loadSession()... - loaded saved session for user: %s", user);
			try {
				// The saved response is returned only when the session is still valid and belongs
				// to the given user, and any mismatch clears both stored keys. Once the session is
				// valid, a null user throws inside the try; the exception is caught, so null is
				// returned without clearing.
				if (isSessionValid() && user.equals(session.getUser())) {
					Ln.d("fc_tmp", "C2CallSessionHandler.loadSession()... done.");
					response = apiResponse;
				} else {
					Ln.e("fc_tmp", "C2CallSessionHandler.loadSession() - session is not valid for this user -> invalidate saved data!");
					invalidateSession();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return response;
	}
	
	public synchronized boolean saveUserXml(String xml) {
		Ln.d("fc_tmp", "C2CallSessionHandler.saveUserXml()... xml: %s", xml);

		try {
			// An empty xml removes the stored user XML instead of storing an empty string, and the
			// method returns true even when storing throws.
			if (StringExtra2.isEmpty(xml)) {
				GlobalPrefs.getInstance().remove("sc_c2call_user_xml");
			} else {
				GlobalPrefs.getInstance().putString("sc_c2call_user_xml", xml);
			}
			
			Ln.d("fc_tmp", "C2CallSessionHandler.saveUserXml()... done.");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	public synchronized String loadUserXml() {
		Ln.d("fc_tmp", "C2CallSessionHandler.loadUserXml()...");

		String userxml = null;
		
		try {
			// Stored user XML is released only with a valid session; otherwise the session and
			// user XML are both removed and null is returned.
			if (isSessionValid()) {
				userxml = GlobalPrefs.getInstance().getString("sc_c2call_user_xml", null);
				Ln.d("fc_tmp", "C2CallSessionHandler.loadUserXml() - userxml: %s", userxml);
			} else {
				Ln.e("fc_tmp", "C2CallSessionHandler.loadUserXml() - session is invalid!");
				invalidateSession();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return userxml;
	}

	public synchronized boolean isSessionValid() {
		boolean isValid = false;
		C2CallSession session = getSavedSession();
		
		if (session != null && session.getApiResponse() != null) {
			final long expiresp = session.getExpires();
			
			isValid = (isC2CallSessionValid() && isAwsSessionValid());
			Ln.d("fc_tmp", "C2CallSessionHandler.isSessionValid() - current time: %d, awsExpire: %d -> valid: %b", System.currentTimeMillis(), expiresp, isValid);
		} else {
			Ln.d("fc_tmp", "C2CallSessionHandler.isSessionValid() - saved session is null -> false");
		}
		
		return isValid;
	}
	
	public synchronized boolean isAwsSessionValid() {
		boolean isValid = false;
		C2CallSession session = getSavedSession();
		
		if (session != null && session.getApiResponse() != null) {
			// Uses the session's own expiry time, not the AWS credential expiry. Example: an
			// expiry 20,000 ms from now fails the 30-second margin, while one 60,000 ms ahead
			// passes if the AWSToken entry is non-empty.
			final long expires = session.getExpires();
			final String token = session.getAwsToken();

			// valid only if it does not expire within the next 30 seconds
			isValid = (expires > 0l && expires > (System.currentTimeMillis() + 30000l) && !StringExtra2.isEmpty(token));
		}
		
		return isValid;
	}
	
	public synchronized boolean isC2CallSessionValid() {
		C2CallSession session = getSavedSession();
		
		Ln.d("fc_tmp", "C2CallSessionHandler.isC2CallSessionValid() - session found: %b", session != null);	
		return (session != null && session.getApiResponse() != null && !StringExtra2.isEmpty(session.getApiResponse().getSessionId()));
	}
	
	public synchronized void renewC2CallSession() {
		C2CallSession session = getSavedSession();
		
		if (session != null && session.getApiResponse() != null) {
			// Moves expiry to 24 hours (86,400,000 ms) from now, replacing the one-week value set
			// at save, and rewrites the stored XML; nothing happens without a stored session and
			// response.
			final long expires = System.currentTimeMillis() + (3600000l * 24l); 
			session.setExpires(expires);
			final String json = session.toString();
			GlobalPrefs.getInstance().putString("sc_c2call_session", json);

		} else {
			Ln.w("fc_tmp", "* * * Warning: C2CallSessionHandler.renewC2CallSession()... - no saved session found.");
		}
		
	}
	
	public synchronized boolean invalidateSession() {
		Ln.d("fc_tmp", "C2CallSessionHandler.invalidateSession()... ");
		boolean success = false;
		try {
			// Removes the user XML along with the session, so loadUserXml has nothing left to
			// return afterwards.
			GlobalPrefs.getInstance().remove("sc_c2call_session");
			GlobalPrefs.getInstance().remove("sc_c2call_user_xml");
			Ln.d("fc_tmp", "C2CallSessionHandler.invalidateSession()... - done.");
			success = true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
}
