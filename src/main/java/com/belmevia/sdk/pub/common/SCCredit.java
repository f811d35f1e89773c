/*
 * Holds a credit balance as a money amount, with a VAT flag and an optional list of calling plans.
 * Currency reads and writes go through the money amount, so with no amount set, setCurrency does
 * nothing and getCurrency reports None. CallingPlan maps an XML element's name, remaining minutes
 * and status attributes.
 */
package com.belmevia.sdk.pub.common;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

public class SCCredit {
	
	private SCMoneyAmount _moneyAmount;
	private boolean _isVat;
	private List<CallingPlan> _callingPlans;
	
	public SCCredit() {

	}

	/**
	 * Shares the source's amount object and plan list instead of copying them, so changes made
	 * through those objects show in both credits.
	 */
	public SCCredit(SCCredit src) {
		this(src._moneyAmount, src._callingPlans, src._isVat);
	}
	
	/**
	 * Leaves the calling plan list null.
	 */
	public SCCredit(SCMoneyAmount amount, boolean isVat) {
		_moneyAmount = amount;
		_isVat = isVat;
	}
	
	public SCCredit(SCMoneyAmount amount, List<CallingPlan> callingPlans, boolean isVat) {
		_moneyAmount = amount;
		_callingPlans	= callingPlans;
		_isVat = isVat;
	}
	
	
	public List<CallingPlan> getCallingPlans() {
		return _callingPlans;
	}

	public void setCallingPlans(List<CallingPlan> callingPlans) {
		this._callingPlans = callingPlans;
	}

	public void setMoneyAmount(SCMoneyAmount amount) {
		this._moneyAmount = amount;
	}
	
	public SCMoneyAmount getMoneyAmount() {
		return _moneyAmount;
	}
	
	public void setVat(boolean isVat) {
		this._isVat = isVat;
	}

	public void setCurrency(SCCurrency currency) {
		if(this._moneyAmount != null) {
			_moneyAmount.setCurrency(currency);
		}
	}
	
	public SCCurrency getCurrency() {
		return _moneyAmount != null ? _moneyAmount.getCurrency() : SCCurrency.None; 
	}
	
	public boolean isVat() {
		return _isVat;
	}
	
	
	@Override
	public String toString() {
		String ret = "null";
		try {
			if(_moneyAmount != null) {
				ret = _moneyAmount.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Root(name ="CallingPlan", strict = false)
	public static class CallingPlan implements Serializable {
		@Attribute(name = " Name", required = false)
		public String name;
		@Attribute(name = " MinutesLeft", required = false)
		public int minutesLeft;
		@Attribute(name = " Status", required = false)
		public String status;
	}

}
