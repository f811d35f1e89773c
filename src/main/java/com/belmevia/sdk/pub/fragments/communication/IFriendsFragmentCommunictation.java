/*
 * Lets the host pass a filter mask and search text to a bound friends fragment.
 */
package com.belmevia.sdk.pub.fragments.communication;

public interface IFriendsFragmentCommunictation extends IFragmentCommunication {
	void setFilter(int mask);
	void searchQuery(String query);
}
