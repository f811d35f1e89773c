package com.belmevia.sdk.pub.fragments.core;

/**
 * Callbacks type of fragments that ask nothing of their host.
 */
public interface NoCallbacks<C> extends IFragmentCallbacks {
}
