/*
 * Maps a message's app id and URL to an action type; a single eagerly created instance serves all
 * callers.
 */
package com.belmevia.sdk.lib.messages;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCMessageActionType;

public class ActionResolver {
	private static final ActionResolver instance;
	
	static{
		instance = new ActionResolver();
	}	
	
	public static ActionResolver getInstance(){
		return instance;
	}

	/**
	 * Returns LocalOfferwall only when the URL contains the offerwall path and the app id matches;
	 * an empty URL, a null app id or an exception give None.
	 */
	public SCMessageActionType resolveActionType(String appId, String url) {
		SCMessageActionType result  = SCMessageActionType.None;
		try{
			if(StringExtra2.isEmpty(url) || appId == null)
				;
			else if (url.contains("://www.app.example/offerwall") 
					&& appId.equals("YOUR_APP_ID")){					
				result = SCMessageActionType.LocalOfferwall;					
			}			
		}catch(Exception ex){
			ex.printStackTrace();
			result = SCMessageActionType.None;
		}
				
		return result;
	}

}
