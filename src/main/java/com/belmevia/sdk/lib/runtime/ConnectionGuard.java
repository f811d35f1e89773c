/*
 * Singleton that reports whether the client is online by reading the last sticky status-change
 * event on the default event bus. It also offers static connectivity checks.
 */
package com.belmevia.sdk.lib.runtime;

import android.content.Context;
import android.os.Handler;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

public class ConnectionGuard 
{
	private static ConnectionGuard instance = new ConnectionGuard();
	
	public static ConnectionGuard getInstance() { return instance; }
	
	
	private ConnectionGuard()  
	{
		
	}
	
	/**
	 * This handler only logs. isOnline does not depend on it, because it reads the sticky event
	 * directly.
	 */
	@SCEventCallback(isSticky=true)
	private void onEvent(SCStatusChangeEvent evt)
	{
		Ln.d("fc_tmp", "ConnectionGuard.onEvent() - evt: %s", evt);
	}
	
	public boolean isOnline()
	{
		// The sticky event holds the last posted status. A null result, meaning nothing has been
		// posted yet, counts as offline.
		SCStatusChangeEvent evt = EventBus.getDefault().getStickyEvent(SCStatusChangeEvent.class);
		return evt != null && evt.getValue() == SCOnlineStatus.Online;
	}
	
    public static boolean isConnected(Context context)
    {
    	return isConnected(context, null);
    }

    // No connection check is performed; always reports not connected.
    public static boolean isConnected(Context context, Handler handler) 
    {
    	return false;
    }
}
