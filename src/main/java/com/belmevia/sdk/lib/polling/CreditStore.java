/*
 * Data provider typed to SCCredit; getCredit reads its current value.
 */
package com.belmevia.sdk.lib.polling;

import com.belmevia.sdk.lib.data.AbstractDataProvider;
import com.belmevia.sdk.pub.common.SCCredit;

public class CreditStore extends AbstractDataProvider<SCCredit> {

	public SCCredit getCredit() {
		return getData();
	}
}
