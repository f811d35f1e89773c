package com.telnevex.RTP;

import java.util.Properties;

/**
 * Told by an RTP session of connection errors, its end, and its connection status.
 */
public interface SessionListener {

	public void connectionErrorEvent();

	public void connectionTerminatedEvent();

	public void connectionStatusInfo(Properties status);
}
