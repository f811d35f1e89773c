/*
 * Boolean data provider whose stored value starts as false on construction.
 */
package com.belmevia.sdk.lib.runtime;

import com.belmevia.sdk.lib.data.AbstractDataProvider;

public class BooleanState extends AbstractDataProvider<Boolean>
{
	public BooleanState()
	{
		super();
		this.storeData(false);
	}
}
