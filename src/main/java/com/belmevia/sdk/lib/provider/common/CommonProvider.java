/*
 * ProviderBase specialized for NamedEntry values, with no behaviour of its own.
 */
package com.belmevia.sdk.lib.provider.common;

import com.belmevia.sdk.lib.common.NamedEntry;
import com.belmevia.sdk.lib.data.ProviderBase;

public class CommonProvider extends ProviderBase<NamedEntry> {
}
