/*
 * Reacts to a non-empty set of new relations with three steps on different threads. Polling is
 * stopped on the calling thread, a fresh login runs on an AsyncTask with the stored auto-login
 * credentials, and friends are refreshed on its result. Meanwhile a separate plain thread sends a
 * relation events request for the profile user. The set's contents are only used for their size in
 * a log line.
 */
package com.belmevia.sdk.lib.events2;

import android.os.AsyncTask;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

import java.util.Set;

public class NewRelationsHandler {
	
	/**
	 * Handles new relations.
	 * First, the RelationEventsPoller will be stopped, then a login request will be sent 
	 * to the server in the background; on a positive result the friends will be refreshed.
	 * Finally the relation events of the current user are posted.
	 */
	public static boolean handleNewRelations(Set<String> newRelations) {
		boolean result = false;
		try {
			// A null or empty set does nothing and returns false.
			if(newRelations != null && !newRelations.isEmpty()) {
				Ln.d("fc_tmp", ">>>>>>>>>>>>>>>>>>> newRelations is not empty: %d", newRelations.size());
				RelationEventsPoller.getInstance().stop();
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(Void... params) {
						return loginInBackground(params);
					}
					@Override
					protected void onPostExecute(Integer result) {
						onLoginResult(result);
					}
					
					protected Integer loginInBackground(Void... arg0) {
						// Stays -1 if login throws, which makes onLoginResult skip the friends
						// refresh.
						int res = -1;
						try {
							res = SCCoreFacade.instance().login(SCCoreFacade.instance().getEmailForAutoLogin(), SCCoreFacade.instance().getPasswordForAutoLogin());
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}
						return res;
					}
					
					protected void onLoginResult(Integer result) {
						// Only a positive login result counts as success.
						if(result > 0) {
							C2CallServiceMediator.getInstance().refreshFriends();
						}
					}
					
				}.execute();
				// Runs right after execute without waiting for the login, so the events request
				// and the login proceed concurrently.
				postRelationEvents();
				// True means the work was started, not that login or the request succeeded.
				result = true;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	private static void postRelationEvents() {
		new Thread() {

			@Override
			public void run() {
				try {
					String userid = SCProfileHandler.instance().getProfileUserId();
					// Without a profile user id nothing is sent; only a warning is logged.
					if(userid == null) {
						Ln.d("fc_tmp", "* * * Warning: NewRelationsHandler.updateRelationEvents() - userid is null");
					}
					else {
						// Only the user id is filled in; the EMail element is sent empty.
						String req = String.format("<EventSet><EMail></EMail><Userid>%s</Userid></EventSet>", userid);
						C2CallServiceMediator.getInstance().updateRelationEvents(req);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
}
