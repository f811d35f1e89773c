/*
 * Data provider specialised to a Boolean value, adding nothing of its own.
 */
package com.belmevia.sdk.lib.settings;

import com.belmevia.sdk.lib.data.AbstractDataProvider;

public class BooleanStore extends AbstractDataProvider<Boolean> {
}
