/*
 * Routes log messages either to an installed LogHandler or, when none is set, to LOG under the tag
 * SipHandler with CRLF line breaks turned into LF. The static debug flag, true by default, gates
 * every output method, error and info included, so disabling it silences all logging.
 */
package com.telnevex.logger;

import com.telnevex.util.LOG;

public class SipLogger {

	static LogHandler logHandler = null;
	static boolean debug = true;
	
	public static void enableDebug(boolean val) {
		debug = val;
	}
	
	/**
	 * Null passes through as null; a message with CRLF line endings prints as plain LF lines.
	 */
	public static String prepareLog(String str) {

		if(str == null)
			return null;
		
		return str.replace("\r\n", "\n");
	}
	
	/**
	 * Formats only when debug is on, so disabled logging skips the String.format work.
	 */
	public static void d(String format, Object... args) {
		if(debug) {
			debug(String.format(format, args));
		}
	}	

	public static void debug(String str) {
		if(debug) {
			if (logHandler != null) {
				logHandler.debug(str);
			} else {
				LOG.i("SipHandler", prepareLog(str));
			}
		}
	}

	public static void error(String str) {
		if(debug) {		
			if (logHandler != null) {
				logHandler.error(str, null);
			} else {
				LOG.e("SipHandler", prepareLog(str));
			}
		}
	}

	/**
	 * Without a handler, the throwable's text is appended to the message and its stack trace is
	 * printed, so e must not be null on that path.
	 */
	public static void error(String str, Throwable e) {
		if(debug) {				
			if (logHandler != null) {
				logHandler.error(str, e);
			} else {
				LOG.e("SipHandler", prepareLog(str) + " : " + e.toString());
				e.printStackTrace();
			}
		}
	}

	public static void info(String str) {
		if(debug) {				
			if (logHandler != null) {
				logHandler.info(str);
			} else {
				LOG.i("SipHandler", prepareLog(str));
			}
		}
	}

	public static void setLogHandler(LogHandler logHandler) {
		SipLogger.logHandler = logHandler;
	}
}
