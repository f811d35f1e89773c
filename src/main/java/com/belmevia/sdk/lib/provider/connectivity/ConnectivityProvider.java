/*
 * Data provider whose value is read as an SCConnectivityStatus; getData goes through the
 * synchronized typed getter.
 */
package com.belmevia.sdk.lib.provider.connectivity;

import com.belmevia.sdk.lib.data.AbstractDataProvider;
import com.belmevia.sdk.pub.common.SCConnectivityStatus;

public class ConnectivityProvider extends AbstractDataProvider {

	@Override
	public Object getData() {
		return getConnectivityStatus();
	}

	public synchronized SCConnectivityStatus getConnectivityStatus() {
		return (SCConnectivityStatus) super.getData();
	}

}
