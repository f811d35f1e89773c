/*
 * Runs the start-up sequence. It asks the mediator to fetch the profile and, unless quiet,
 * friends, contacts, message history, calls, open invites and credit. It then waits for the SIP
 * handler, registers and, unless quiet, starts instant presence. It also acts as the finish
 * listener for the fetch threads, which it tracks by type id in unfinishedThreads.
 * notifyInitComplete marks the mediator idle and, if the SIP handler is initialized, fires the
 * finished-initialization and online-status events.
 */
package com.belmevia.sdk.lib.mediator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.events2.ThreadFinishListener;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.pub.broadcast.RegistrationGuard;
import com.belmevia.sdk.pub.c2callclient.events.FinishedInitializationEvent;
import com.belmevia.sdk.pub.c2callclient.events.NotifyStatusChangeEvent;
import com.belmevia.sdk.pub.core.C2CallSdk;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class InitThread implements ThreadFinishListener, Runnable {
	private final SipMediator mediator;
	private static int THREAD_COUNT = 6;
	private static int THREAD_NONE = 0;
	/**
	 * Ids that threadTypeId returns for each finished thread class; a class not listed there maps
	 * to -1.
	 */
	private static int THREAD_USER_PROFILE = 1;
	private static int THREAD_FRIENDS = 2;
	private static int THREAD_FRIEND_EXTRA = 3;
	private static int THREAD_MESSAGE_HISTORY = 4;
	private static int THREAD_CALLS = 5;
	private static int THREAD_OPEN_INVITES = 6;
	
	private static long unsetId = -1;
	/**
	 * Sent with each NotifyStatusChangeEvent that notifyInitComplete fires, with STATUS set to
	 * ONLINE.
	 */
	private static Properties statusProperties = new Properties();
	static {
		statusProperties.put("STATUS", "ONLINE");
	}
	
	/**
	 * Ids of fetch threads whose finish is still awaited, guarded by the set's own monitor. The
	 * constructor adds only the user-profile id.
	 */
	private final Set<Integer> unfinishedThreads = new HashSet<Integer>();
	
	private final boolean quiet;
	public InitThread(SipMediator mediator, boolean quiet) {
		this.mediator = mediator;
		this.quiet = quiet;
		registerInitialThread();
	}
	
	public void registerInitialThread(){
		synchronized (unfinishedThreads) {
			unfinishedThreads.add(THREAD_USER_PROFILE);
		}
	}
	
	@Override
	public synchronized void run() {
		Ln.d("fc_mediator", "Init...");
		try {
			// Each refresh call receives this as its listener, so the thread it starts reports
			// back through onFinished. refreshUserCredit is the only call here that gets no
			// listener.
			mediator.retrieveProfile(this);
			if (!quiet) {
				boolean defMessageRecall = "true"
						.equalsIgnoreCase(C2CallSdk
								.context().getString(
										R.string.sc_enable_message_recall));
				mediator.refreshFriends(this);
				mediator.refreshContacts(this);				
				mediator.refreshMessageHistory(this, defMessageRecall);
				mediator.refreshCallHistory(this);
				mediator.refreshOpenInvites(this);
				mediator.refreshUserCredit();
			}
			
			Thread.currentThread().setName("InitThread");
			Ln.d("fc_tmp", "Wait for init....");
			SipMediator.getSipHandler().waitForInit(120);
			Ln.d("fc_tmp", "Wait for init.... - done");
			// Registration happens only after waitForInit returns. The finally block below reports
			// completion even if any step in the try throws.
			SipMediator.getSipHandler().register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false);
			if (!quiet) {
				mediator.startInstantPresence();
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally {
			notifyInitComplete();
		}
		
	}

	public void onThreadFinished(int threadId) {
		Ln.d("fc_mediator", "InitThread finished: %d", threadId);
		boolean complete;
		// Removing the id and testing for emptiness under one lock means only the call that
		// empties the set sees complete as true. Example: the set holds {1}; a UserProfileTask
		// finishing removes 1 and triggers notifyInitComplete. A later FriendsThread then finds
		// the set empty, logs a warning and returns. An id not in the set, such as -1, leaves the
		// set unchanged.
		synchronized (unfinishedThreads) {
			if(unfinishedThreads.isEmpty()){
				Ln.d("fc_mediator", "InitThread finished: Warning! Thread already finished - %d", threadId);
				return;
			}
			unfinishedThreads.remove(threadId);
			complete = unfinishedThreads.isEmpty();
		}
		if(complete){
			Ln.d("fc_mediator", "InitThread finished: No more unfinished threads");
			notifyInitComplete();
		}
	}
	private void notifyInitComplete(){
		// Idle is set on every call. The two events are fired only when the SIP handler reports
		// itself initialized.
		boolean initialized = SipMediator.getSipHandler().isInitialized();
		Ln.d("fc_mediator", "InitThread.onProcessFinished() - SipHandler initialized: %b", initialized);
		mediator.setIdle(true);
		if(initialized){		
			mediator.fireEvent(new FinishedInitializationEvent());
			mediator.fireEvent(new NotifyStatusChangeEvent(0, statusProperties));
		}		
	}
	@Override
	public void onFinished(Thread thread) {
		int threadId = threadTypeId(thread);
		onThreadFinished(threadId);
	}
	private int threadTypeId(Thread thread){
		if(thread instanceof UserProfileTask){
			return THREAD_USER_PROFILE;
		} else if (thread instanceof FriendsThread){
			return THREAD_FRIENDS;
		} else if (thread instanceof FriendExtraThread){
			return THREAD_FRIEND_EXTRA;
		} else if (thread instanceof MessageHistoryThread){
			return THREAD_MESSAGE_HISTORY;
		} else if (thread instanceof CallsThread){
			return THREAD_CALLS;
		} else if (thread instanceof OpenInvitesThread){
			return THREAD_OPEN_INVITES;
		}
		return -1;
	}
}
