/*
 * Counts SMS parts and charges credits for sending a text or rich message. sendCreditMessage first
 * checks the cached credit balance, then checks that SMS is available on the profile, and posts an
 * event bus event when either check fails. On a successful send it deducts the parts from the
 * local credit cache and schedules a refresh of the credit from the server.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.os.Handler;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.core.SCNumberVerificationHandler;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.eventbus.events.SCInsufficientCreditEvent;
import com.belmevia.sdk.pub.eventbus.events.SCNumberNotVerifiedEvent;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.richmessage.SCFriendSendObject;
import com.belmevia.sdk.pub.richmessage.SCGooglePlaceSendObject;
import com.belmevia.sdk.pub.richmessage.SCLocationSendObject;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class SmsExtra {
	
	/**
	 * Count the number of sms messages needed for the given message.
	 */
	public static int countSmsParts(String message){
		if (StringExtra2.isEmpty(message)){
			return 0;
		}
		int numChars = getSmsCharLimit(message);
		// Ceiling division: a 200-char Latin-1 message with a 160 limit gives one full part plus a
		// remainder, so 2 parts.
		int numParts = message.length() / numChars;
		if ((message.length() % numChars) != 0){
			numParts++;
		}
		return numParts;
	}
	
	 /**
     * Get the character limit for the given message.
     * 
     * If any character lies above the ISO-Latin-1 range, 70 characters
     * is the limit ("wide char"). Otherwise it's 160.
     * 
     */
    public static int getSmsCharLimit(String message){
        if (StringExtra2.isEmpty(message)){
            return 0;
        }
        // A single char above 255 switches the whole message to the 70-char limit.
        boolean wide = StringExtra2.hasWideChars(message);
        int limit;
        if (wide){
            limit = 70;
        } else {
            limit = 160;
        }
        return limit;
    }
    
    
    /**
     * Returns 1 when credits are short or missing, 100 when SMS is not available, and 0 otherwise,
     * even if the send itself failed. count is the number of recipients that multiplies the part
     * count.
     */
    public static int sendCreditMessage(
    		Context context, 
    		Handler handler, 
    		String sendId, 
    		String jid, 
    		String recipient, 
    		SCBaseRichMessageSendObject richMessage, 
    		int count){
		int retVal = 0;
		// Check if user has enough credits
		int numSmsParts = countSmsParts(recipient);
		// hasEnoughCredits has already posted any insufficient-credit event, so only the code is
		// set here.
		if(!hasEnoughCredits(context, count, numSmsParts)){
			retVal = 1;
		}
		// Check if number is verified
		else if (!SCProfileHandler.instance().isSmsAvailable()) {
			// Post an event that number must be verified
			EventBus.getDefault().post(new SCNumberNotVerifiedEvent(SCNumberVerificationHandler.VerifyFlag.SMS));

			// The event carries the SMS verify flag, so subscribers know which verification is
			// needed.
			retVal = 100;
		} else {
			retVal = 0;
			// Total local deduction, e.g. 2 parts to 3 recipients deduct 6.
			numSmsParts *= count;
	
			Ln.d("fc_test", "userid: %s, xcallerid: %s", sendId, jid);
			final boolean success;
			// A null rich message means the recipient string goes out as a plain message through
			// the service mediator. Otherwise the object is dispatched by its type.
			if(richMessage == null){
				success = C2CallServiceMediator.getInstance().sendMessage(
						sendId,
						jid, 
						recipient);
			} else {
				success = sendMultiMessage(sendId, jid, recipient, richMessage);
			}
			Ln.d("fc_test", "success: %b", success);
	
			if (success) {
				// update access credit cache
				final SCCredit credits = ServiceAccessors.getCreditsData().getData();
				if (credits == null) {
					// If the cached credits are gone by now, 1 is returned even though the send
					// already succeeded.
					return 1;
				}
				int currentCredit = credits.getMoneyAmount().getAmount();
				currentCredit -= numSmsParts;
				credits.getMoneyAmount().setAmount(currentCredit);
				// Listeners see the lowered balance at once, before the server value arrives.
				ServiceAccessors.getCreditsData().notifyExternalChange();
	
				// and update access credit cache with real data from
				// server in 2 seconds
				final Timer timer = new Timer();
				// The one-shot Timer runs the refresh on its own thread after 2000 ms, then
				// cancels itself so that thread ends.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						C2CallServiceMediator.getInstance().refreshUserCredit();
						timer.cancel();
					}
				}, 2000);
			}
		}
		
		return retVal;
	}
    
    /**
     * Dispatches on the type tag: 0 location, 1 place, 2 vCard of encoded friends, 3 media file.
     * The cast must match the tag. Returns true for any non-null message, including unhandled
     * types that are only logged.
     */
    public static boolean sendMultiMessage(String sendId, String jid, String recipient, SCBaseRichMessageSendObject message){
    	Ln.d("fc_tmp", "SmsExtra.sendMultiMessage()");    	
    	if(message == null){
    		return false;
    	}
    	
    	
    	switch(message.type){
	    	case 0:{
	    		SCLocationSendObject lo = (SCLocationSendObject)message;
	    		SCRichMessagingManager.instance().sendLocation(
	    				sendId, 
	    				jid, 
	    				lo.location, 
	    				lo.address, recipient, true);
	    		break;
	    	}
	    	case 2:{
	    		SCFriendSendObject f = (SCFriendSendObject)message;
	    		SCRichMessagingManager.instance().sendVCard(
	    				sendId, 
	    				jid,
	    				f.encodedFriends.toArray(new String[f.encodedFriends.size()]),
	    				recipient, true);
	    		break;
	    	}
	    	
	    	case 3:	{
	    		SCMediaSendObject m = (SCMediaSendObject)message;
	    		SCRichMessagingManager.instance().sendRichMessage(
	    				sendId,
	    				jid, 
	    				m.path,
	    				m.bucket, recipient, true);
	    		break;
	    	}
	    	case 1:{
	    		SCGooglePlaceSendObject place = (SCGooglePlaceSendObject)message;
	    		SCRichMessagingManager.instance().sendLocation(
	    				sendId,
	    				jid, place.place, recipient, true);
	    		break;
	    	}
	    	
	    	default: {
	    		Ln.d("fc_tmp", "* * * Warning: SmsExtra.sendMultiMessage() - unhandled type: %d", message.type);
	    		break;
	    	}
    	}
    	
    	return true;
    }
    
    /**
     * Compares parts times recipients with the cached amount. For example, 6 needed against a
     * balance of 5 fails and posts an event with 6 as the required credit.
     */
    private static boolean hasEnoughCredits(Context context, int numRecipients, int numSmsParts) {
		if (numRecipients < 0) {
			return false;
		}

		// Get current credits
		final SCCredit credits = ServiceAccessors.getCreditsData().getData();
		if (credits == null) {
			return false;
		}

		// Calculate cost of sending these messages
		int numCalcParts = numSmsParts * numRecipients;

		// Check if enough credits exist
		Ln.d("fc_tmp", "Checking credits: %d / %d", numCalcParts, credits.getMoneyAmount().getAmount());
		if (numCalcParts > credits.getMoneyAmount().getAmount()) {
			SCCredit requiredCredit = new SCCredit(new SCMoneyAmount(
					numCalcParts, credits.getMoneyAmount()), credits.isVat());
			postInsufficientCredit(requiredCredit, credits);
			return false;
		}

		return true;
	}
    
    private static void postInsufficientCredit(SCCredit requiredCredit, SCCredit currentCredit) {
        EventBus.getDefault().post(new SCInsufficientCreditEvent(requiredCredit, currentCredit));
    }
    
}
