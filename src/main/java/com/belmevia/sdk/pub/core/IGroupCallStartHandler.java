package com.belmevia.sdk.pub.core;

import android.content.Context;

/**
 * Decides what happens when a group call starts; returns true when it handled it.
 */
public interface IGroupCallStartHandler {
	boolean onGroupCallStarted(Context ctx, String gid);
}
