/*
 * Process-wide singleton holding a default currency. The value starts as SCCurrency.None until
 * setDefaultCurrency replaces it, and both accessors log it.
 */
package com.belmevia.sdk.lib.runtime;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCCurrency;

public class CurrencyManager  
{
	private static CurrencyManager instance = new CurrencyManager();
	private SCCurrency defaultCurrency = SCCurrency.None;
		
	public static CurrencyManager getInstance() { return instance; }
	
	private CurrencyManager()
	{
		super();
	}

	public SCCurrency getDefaultCurrency() 
	{ 
		Ln.d("fc_tmp", "SCCurrencyManager.getDefaultCurrency() - %s", defaultCurrency);
		return defaultCurrency; 
	}

	public void setDefaultCurrency(SCCurrency defaultCurrency) 
	{ 
		// There is no null check, so null may be stored here and later returned by
		// getDefaultCurrency.
		this.defaultCurrency = defaultCurrency;
		Ln.d("fc_tmp", "SCCurrencyManager.setDefaultCurrency() - %s", this.defaultCurrency);
	}


}
