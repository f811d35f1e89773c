/*
 * Lets the host set a user id filter on a bound board fragment.
 */
package com.belmevia.sdk.pub.fragments.communication;

public interface IBoardFragmentCommunictation extends IFragmentCommunication {
	void setFilterByUserid(String userid);
}
