/*
 * Fetches the user's credit XML through the mediator's API client, converts it to a credit object,
 * sets its scale factor, may set its currency, and fires a credits update event. Every refresh
 * runs on one shared single-thread executor, so calls to start queue up and run one after another.
 * While a run is in progress, the mediator's refresh-active flag is set; the finally block clears
 * it even when fetching or converting fails.
 */
package com.belmevia.sdk.lib.mediator;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.converter.CreditsConverter;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.pub.c2callclient.events.CreditsUpdateEvent;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RefreshCreditsTask implements Runnable{

	// ///////////////////////////////////////
	// Variables
	// ///////////////////////////////////////
	private final SipMediator client;
	/**
	 * Shared by all instances; its single worker thread means that two refreshes never overlap.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor(); 
	
	// ///////////////////////////////////////
	// Constructor
	// ///////////////////////////////////////
	public RefreshCreditsTask(SipMediator client) {
		this.client = client;
	}

	// ///////////////////////////////////////
	// Public methods
	// ///////////////////////////////////////
	public static void start(SipMediator client) {
		executor.execute(new RefreshCreditsTask(client));
	}
	
	@Override
    public void run() {
		String creditsXml = null;
		try {
			try {
				client.setCreditsRefreshActive(true);
				creditsXml = client.getApiClient().getCreditsXml(); 
				Ln.d("fc_eventlistener", "---- Credits: %s", creditsXml);
				SCCredit credit = CreditsConverter.convertToCredits(creditsXml);
				if (credit != null && credit.getMoneyAmount() != null) {
					// The scale factor is set before getAmount is checked for zero.
					credit.getMoneyAmount().setScaleFactor(0.0001);
					// A zero amount takes the configured default currency, unless that currency is
					// null or None, in which case the converted currency is kept.
					if (credit.getMoneyAmount().getAmount() == 0) {
						SCCurrency defaultCurrency = SCCoreFacade.instance().getDefaultCurrency();
						Ln.d("fc_eventlistener", "RefreshUserCreditThread.internalRun() - 0 credit, set default currency: %s", defaultCurrency);
						if (defaultCurrency != null && defaultCurrency != SCCurrency.None ) {
							credit.setCurrency(defaultCurrency);
						}
					}
					client.fireEvent(new CreditsUpdateEvent(credit));
				}
				else {
					Ln.d("error", "SipListener.refreshUserCredit() - credit is null.");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// Logs the raw XML to show what failed to convert; the value is still null if the
				// fetch itself threw.
				Ln.d("fc_tmp", "---- Bad CreditsXML: %s", creditsXml);
			}
		}
		finally {
			// With a null client the first call in the try block already throws, and this check
			// stops the finally block from throwing a second time.
			if (client != null) {
				client.setCreditsRefreshActive(false);
			}
		}
    }
}
