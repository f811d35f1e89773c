/*
 * Handles credit updates once a credit holder is set. The event's VAT flag is copied to the user
 * profile when one exists, the holder receives the new credit, and the amount is saved to
 * preferences. When a previous saved amount exists and is lower than the new one, a background
 * thread asks the offer provider to refresh credits, interrupting an earlier such thread that is
 * still alive.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.polling.CreditStore;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.CreditsUpdateEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class CreditsEventListener extends BaseEventListener{
	private CreditStore creditHolder;
	private CreditRefreshThread refreshThread;
	
	public CreditsEventListener(EventDispatcher owner){
		super(owner);
	}

	public void handleEvent(SCEvent evt){
		if (evt != null && evt.getEventType() == C2CallEventType.CreditsUpdate){
			if(creditHolder != null){
				final SCCredit credits = ((CreditsUpdateEvent)evt).getCredits();
				
				if(getOwner().getUserProfileData().getProfile() != null){
					getOwner().getUserProfileData().getProfile().setVat(credits.isVat());
				}
				
				creditHolder.setData(credits);
				applyCredit(credits);
			}
		}
	}
	
	
	private void applyCredit(final SCCredit credit){
		if(credit != null){
			try{
				final String key = C2CallSdk.instance().getContext().getString(R.string.key_prefCreditAmount);
				// A default of -1 means no amount has been saved yet, so the first update never
				// starts a refresh. Example: old 500, new 800 starts a refresh; old 800, new 500
				// does not.
				int oldAmount = PreferenceHelper.getIntPref(C2CallSdk.instance().getContext(), key, -1);
				PreferenceHelper.setIntPref(C2CallSdk.instance().getContext(), key, credit.getMoneyAmount().getAmount());
		
				if(oldAmount >= 0){
					SCCredit oldCredit = new SCCredit(new SCMoneyAmount(oldAmount, credit.getMoneyAmount()), credit.isVat()); 
					Ln.d("fc_tmp", "Credits update: %s / %s", oldCredit.getMoneyAmount(), credit.getMoneyAmount());
					if(oldCredit.getMoneyAmount().getAmount()<credit.getMoneyAmount().getAmount()){
						try{
							if(refreshThread != null && refreshThread.isAlive())
								refreshThread.interrupt();
							refreshThread = new CreditRefreshThread();
							refreshThread.start();
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	private class CreditRefreshThread extends Thread{
		@Override
		public void run() {
			// Refresh failures are swallowed, so the thread ends quietly.
			try{ServiceAccessors.getMetaOfferProvider().refreshCredits();} catch(Exception ex){}
		}
		
	}

	public void setCreditHolder(CreditStore creditHolder) {
		this.creditHolder = creditHolder;
	}

	public CreditStore getCreditHolder() {
		return creditHolder;
	}
}
