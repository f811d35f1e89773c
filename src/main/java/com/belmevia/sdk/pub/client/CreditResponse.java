/*
 * Maps the attributes of a Credit XML element (a credit count, currency code, credit type and VAT
 * flag) and converts them into an SCCredit. toString gives a readable field dump, while toXml
 * produces the XML form.
 */
package com.belmevia.sdk.pub.client;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCMoneyAmount;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Credit", strict = false)
public class CreditResponse {

	/**
	 * Absent attributes leave Credits at 0 and VAT false.
	 */
	@Attribute(name = "Credits", required = false)
	private int _credits;

	@Attribute(name = "Currency", required = false)
	private String _currency;

	@Attribute(name = "CreditType", required = false)
	private String _creditType;

	@Attribute(name = "VAT", required = false)
	private boolean _vat;

	public CreditResponse() {
	}

	/**
	 * Null or empty input returns null without calling the parser.
	 */
	public static CreditResponse create(String xml) {
		return (StringExtra.isNullOrEmpty(xml) ? null : XmlSerializer
				.fromXml(CreditResponse.class, xml));
	}

	public int getCredits() {
		return _credits;
	}

	public void setCredits(int credits) {
		this._credits = credits;
	}

	public String getCurrency() {
		return _currency;
	}

	public void setCurrency(String currency) {
		this._currency = currency;
	}

	public String getCreditType() {
		return _creditType;
	}

	public void setCreditType(String creditType) {
		this._creditType = creditType;
	}

	public boolean isVat() {
		return _vat;
	}

	public void setVat(boolean vat) {
		this._vat = vat;
	}

	/**
	 * The raw integer count is handed to SCMoneyAmount together with the fixed 0.0001 argument and
	 * a currency built from the code string; the credit type is not used.
	 */
	public SCCredit toSCCredit() {
		final SCCurrency currency = SCCurrency.create(_currency);
		final SCMoneyAmount amount = new SCMoneyAmount(_credits,
				0.0001, currency);
		return new SCCredit(amount, _vat);
	}

	@Override
	public String toString() {
		return "CreditResponse{" + "_credits=" + _credits + ", _currency='"
				+ _currency + '\'' + ", _creditType='" + _creditType + '\''
				+ ", _vat=" + _vat + '}';
	}

	public String toXml() {
		return XmlSerializer.toXml(this);
	}
}
