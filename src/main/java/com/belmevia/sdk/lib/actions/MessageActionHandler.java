/*
 * Dispatches message actions: handleEvent reads the action type from a board event and either
 * starts a group call for the event's user id or forwards the type to handleAction, which calls
 * one protected helper per type. Helpers open an activity, the offerwall, or a web page through
 * ACTION_VIEW intents, or hand off to the group-call start handler registered with C2CallSdk. Both
 * entry points return a success flag, and an exception during dispatch is printed and yields
 * false.
 */
package com.belmevia.sdk.lib.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.contact2.ActivityLauncher;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.pub.activities.SCDIDActivity;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IGroupCallStartHandler;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.util.Locale;

/** 
 * Handles the actions attached to messages.
 */
public class MessageActionHandler {
	
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static MessageActionHandler instance = new MessageActionHandler();
	
	public static MessageActionHandler getInstance(){
		return instance;
	}
	
	/**
	 * Returns false without dispatching when the context, the data or its action type is missing.
	 * StartCall is handled here because the user id comes from the event itself; every other type
	 * goes to handleAction with null data.
	 */
	public boolean handleEvent(Context context, SCBoardEventData data){
		boolean result = false;
		Ln.d("fc_tmp", "MessageActionTypeHandler.handleAction() - data: %s", data);
		if(context != null && data != null && data.getManager().getActionType() != null){
			SCMessageActionType type = data.getManager().getActionType();
			try{
				switch(type){
				case StartCall:
					result = startGroupCall(context, data.getUserid());
					break;	
				default:
					result = handleAction(context, type, null);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Types with no case, such as None, return false. The data argument is read only for
	 * StartCall, where it must be a String user id, or the cast throws and the result is false.
	 */
	public boolean handleAction(Context context, SCMessageActionType type, Object data){
		boolean result = false;
		Ln.d("fc_tmp", "MessageActionTypeHandler.handleAction() - action type: %s", type);
		if(context != null && type != null){
			try{
				switch(type){
					case Update:
						result = openUpdate(context);
						break;
					case InviteSms:
						result = inviteSms(context);
						break;
					case InviteAddressBook:
						result = inviteAddressBook(context);
						break;
					case StartCall:
						result = startGroupCall(context, (String)data);
						break;
					case ConfirmEmail:
						result = confirmEmail(context);
						break;
					case GetDid:
						result = showDid(context);
						break;
					case LocalOfferwall:
						result = openLocalOfferwall(context);
						break;
					case WebOfferwall:
						result = openWebOfferwall(context);
						break;	
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}			
		}
		
		return result;
	}

	/**
	 * Returns false only when no handler is registered; otherwise true once the handler has been
	 * called.
	 */
	protected boolean startGroupCall(Context context, String userId){
		boolean result = true;
		Ln.d("fc_tmp", "MessageActionTypeHandler.onStartCall() - userid: %s", userId);
		IGroupCallStartHandler h = C2CallSdk.groupCallStartHandler();			
		if(h != null){
			h.onGroupCallStarted(context, userId);
		}else{
			result = false;
		}
		return result;
	}	
	
	protected boolean showDid(Context context){
		ActivityLauncher.startActivity(context, SCDIDActivity.class);
		return true;
	}
	
	protected boolean inviteAddressBook(Context context){
		boolean result = false;
		
		return result;
	}
	
	protected boolean inviteSms(Context context){
		boolean result  = false;
		
		return result;
	}	
	
	/**
	 * Opens the offerwall only for an Activity context; any other context does nothing but still
	 * returns true.
	 */
	protected boolean openLocalOfferwall(Context context){
		if(context instanceof Activity){
			C2CallSdk.startControl().openOfferwall((Activity)context    
				, null
		        , R.layout.sc_offerwall
		        , StartType.Activity);			
		}
		
		return true;
	}
	
	/**
	 * Returns false if startActivity throws, for example when no installed app can handle the
	 * intent.
	 */
	protected boolean openUpdate(Context context){
		boolean result = false;
		try{
			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.messenger");
			Intent i = new Intent(Intent.ACTION_VIEW, uri);    	
	    	context.startActivity(i);
	    	result = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Adds the session key, default locale, device label, advertising id and manufacturer as query
	 * parameters, each encoded by appendQueryParameter; a failure while reading any of them or
	 * starting the activity yields false.
	 */
	protected boolean openWebOfferwall(Context context){
		boolean result = false;
		try{
			Uri.Builder builder = Uri.parse("https://www.app.example/offerwall/index.html").buildUpon()
				.appendQueryParameter("fc_sessionkey", C2CallServiceMediator.getInstance().getSessionId())
				.appendQueryParameter("locale", Locale.getDefault().toString())
				.appendQueryParameter("device", "Android")
				.appendQueryParameter("deviceid", DeviceInfo.getAdvertisingId(context))
				.appendQueryParameter("devicename", DeviceInfo.getManufacturer());
	    	Intent i = new Intent(Intent.ACTION_VIEW, builder.build());    	
	    	
	    	context.startActivity(i);
	    	result = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
    	return result;
	}
	
	/**
	 * Same pattern as the web offerwall, but with only the session key, locale and
	 * resendconfirmation=true.
	 */
	protected boolean confirmEmail(Context context){
		boolean result = false;
		
		try{
			Uri.Builder builder = Uri.parse("https://www.app.example/didmobile").buildUpon()
					.appendQueryParameter("fc_sessionkey", C2CallServiceMediator.getInstance().getSessionId())
					.appendQueryParameter("locale", Locale.getDefault().toString())
					.appendQueryParameter("resendconfirmation", "true");	    	
	    	Intent i = new Intent(Intent.ACTION_VIEW, builder.build());    	
	    	context.startActivity(i);
	    	result = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
    	return result;
	}
	
}
