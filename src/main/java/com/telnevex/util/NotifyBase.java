/*
 * Blocks callers of waitGroup up to timeout until notifyGroup runs; the monitor is an interned
 * literal, so waiters of every holder of it wake together.
 */
package com.telnevex.util;

import com.telnevex.logger.SipLogger;

public abstract class NotifyBase
{
	private String groupMonitor= "groupMonitor";
	private long _waitCount=0;
		
	public void waitGroup(long timeout)
	{
		synchronized(groupMonitor)
		{
			try { groupMonitor.wait(timeout); }
			catch(InterruptedException ex) { SipLogger.error("waitGroup", ex); }
			finally { _waitCount++; }
		}
	}
	
	public void notifyGroup()
	{
		synchronized(groupMonitor)
		{
			groupMonitor.notifyAll();
		}
	}
}
