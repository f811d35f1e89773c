/*
 * Maps a Billing XML element's attributes onto a currency, costs, charges, and an interval with
 * its unit. fromXml parses these values and toXml writes them back. toMoneyAmount turns the
 * charges into an integer amount counted in units of 0.0001 of the currency. The setters let code
 * build or adjust the values before serializing.
 */
package com.belmevia.sdk.pub.common;

import com.belmevia.sdk.lib.events2.XmlSerializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name ="Billing", strict=false)
public class SCBilling{

	@Attribute(name = "Currency", required = false)
	private String _currency;
	@Attribute(name = "Costs", required = false)
	private double _costs;
	@Attribute(name = "Charges", required = false)
	private double _charges;
	@Attribute(name = "Interval", required = false)
	private int _interval;
	@Attribute(name = "IntervalUnit", required = false)
	private String _intervalUnit;

	public SCBilling() {

	}

	public static SCBilling fromXml(String xml) {
		return XmlSerializer.fromXml(SCBilling.class, xml);
	}

	/**
	 * The int cast truncates toward zero, so any fraction of a 0.0001 unit is dropped. For
	 * example, charges of 0.5 become about 5000 units. The cast also clamps values beyond the int
	 * range.
	 */
	public SCMoneyAmount toMoneyAmount() {
		int amount = (int)(_charges / 0.0001);
		SCCurrency currency = SCCurrency.create(this._currency);
		return new SCMoneyAmount(amount, 0.0001, currency);
	}

	public String getCurrency() {
		return _currency;
	}

	public void setCurrency(String currency) {
		_currency = currency;
	}

	public double getCosts() {
		return _costs;
	}

	public void setCosts(double costs) {
		this._costs = costs;
	}

	public double getCharges() {
		return _charges;
	}

	public void setCharges(double charges) {
		this._charges = charges;
	}

	public int getInterval() {
		return _interval;
	}

	public void setInterval(int interval) {
		this._interval = interval;
	}

	public String getIntervalUnit() {
		return _intervalUnit;
	}

	public void setIntervalUnit(String intervalUnit) {
		this._intervalUnit = intervalUnit;
	}


	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("SCBilling{");
		sb.append("_currency='").append(_currency).append('\'');
		sb.append(", _costs=").append(_costs);
		sb.append(", _charges=").append(_charges);
		sb.append(", _interval=").append(_interval);
		sb.append(", _intervalUnit='").append(_intervalUnit).append('\'');
		sb.append('}');
		return sb.toString();
	}


	public String toXml() {
		return XmlSerializer.toXml(this);
	}

}
