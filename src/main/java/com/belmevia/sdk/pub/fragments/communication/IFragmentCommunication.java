package com.belmevia.sdk.pub.fragments.communication;

/**
 * What a fragment offers its host activity once it is bound: the host hands the back key to it first.
 */
public interface IFragmentCommunication {
	boolean onBackPressed();
}
