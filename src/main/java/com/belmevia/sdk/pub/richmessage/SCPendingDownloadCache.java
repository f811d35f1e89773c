/*
 * Process-wide sorted, duplicate-free set of strings shared through instance(). The private
 * constructor blocks other instances, and TreeSet itself is unsynchronized.
 */
package com.belmevia.sdk.pub.richmessage;

import java.util.TreeSet;

public class SCPendingDownloadCache extends TreeSet<String> {

	private static final long serialVersionUID = 1L;
	
	private static SCPendingDownloadCache __instance = new SCPendingDownloadCache();
	
	public static SCPendingDownloadCache instance(){
		return __instance;
	}
	
	
	private SCPendingDownloadCache(){}
}
