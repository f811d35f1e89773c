package com.telnevex.logger;

/**
 * Receiver of SipLogger's output when one is set.
 */
public interface LogHandler {

	public void debug(String str);

	public void info(String str);

	public void error(String str, Throwable e);
}
