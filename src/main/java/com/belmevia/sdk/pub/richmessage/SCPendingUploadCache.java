/*
 * Process-wide sorted, duplicate-free set of strings shared through instance(). The private
 * constructor blocks other instances, and TreeSet itself is unsynchronized.
 */
package com.belmevia.sdk.pub.richmessage;

import java.util.TreeSet;

public class SCPendingUploadCache extends TreeSet<String> {

	private static final long serialVersionUID = 1L;
	
	private static SCPendingUploadCache __instance = new SCPendingUploadCache();
	
	public static SCPendingUploadCache instance(){
		return __instance;
	}
	
	
	private SCPendingUploadCache(){}
}
