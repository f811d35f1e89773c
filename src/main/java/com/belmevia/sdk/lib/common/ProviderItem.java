package com.belmevia.sdk.lib.common;

/**
 * An item a provider keeps in its maps under its key.
 */
public interface ProviderItem {
	String getKey();
}
