/*
 * Gives callers number-ordering and management calls behind one eagerly created singleton. Each
 * method forwards its arguments unchanged to the service mediator singleton and returns its
 * result, so return codes mean whatever the mediator defines. Only getTarifInfo and getInfo change
 * the result, wrapping the raw data through a create factory.
 */
package com.belmevia.sdk.pub.facade;

import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt;
import com.belmevia.sdk.pub.client.SCDidInfo;
import com.belmevia.sdk.pub.client.SCDidPricingTable;

public class SCDidFacade {

	/**
	 * Built at class load; the private constructor prevents other instances.
	 */
	private static SCDidFacade __instance = new SCDidFacade();
	
	public static SCDidFacade instance() {
		return __instance;
	}
	
	private SCDidFacade() {
	}

	public int orderNumber(int countryId, String areacode, String number, String regInfoJson, String subType) {
		return C2CallServiceMediator.getInstance().didOrderNumber(countryId, areacode, number, regInfoJson, subType);
	}
	
	/**
	 * Unlike orderNumber, this passes a billing receipt and platform data instead of a chosen
	 * number.
	 */
	public int orderReservedNumber(int countryId, String areacode, String platformExtData, String regInfoJson, SCBillingReceipt receipt, String subType) {
		return C2CallServiceMediator.getInstance().didOrderReservedNumber(countryId, areacode, platformExtData, regInfoJson, receipt, subType);
	}
	
	public int extendNumber( int did, String subscriptionId, String platformExtdata, SCBillingReceipt receipt) {
		return C2CallServiceMediator.getInstance().didExtendNumber(did, subscriptionId, platformExtdata, receipt);
	}

	public int cancelNumber(int did) {
		return C2CallServiceMediator.getInstance().didCancelNumber(did);
	}
	
	public int reorderNumber(int did) {
		return C2CallServiceMediator.getInstance().didReorderNumber(did);
	}
	
	public String reserveNumber(String country, String areacode, String number) {
		return C2CallServiceMediator.getInstance().didReserveNumber(country, areacode, number);
	}
	
	/**
	 * The mediator's raw tariff data is turned into a pricing table by SCDidPricingTable.create
	 * before it is returned.
	 */
	public SCDidPricingTable getTarifInfo() {
		return SCDidPricingTable.create(C2CallServiceMediator.getInstance().didTarifInfo());
	}
	
	/**
	 * The raw info for did is wrapped by SCDidInfo.create.
	 */
	public SCDidInfo getInfo(int did) {
		return SCDidInfo.create(C2CallServiceMediator.getInstance().didInfo(did));
	}
}
