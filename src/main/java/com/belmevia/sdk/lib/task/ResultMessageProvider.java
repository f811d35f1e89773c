/*
 * Turns a task's numeric result code into text for the user; TaskRunner shows nothing when this
 * returns null.
 */
package com.belmevia.sdk.lib.task;

public interface ResultMessageProvider {
	String getResultMessage(int resultCode);
}
