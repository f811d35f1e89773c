/*
 * Parses a Credit XML document into an SCCredit. fromXml maps the XML onto the annotated
 * CreditResponse through XmlSerializer. toCredit then combines a money amount, the calling plans
 * and the VAT flag.
 */
package com.belmevia.sdk.lib.converter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCMoneyAmount;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class CreditsConverter {
	public static SCCredit convertToCredits(String xml) {
		SCCredit result = null;
		if(xml != null) {
			// A null xml or a null parse result gives null.
			CreditResponse res = CreditResponse.fromXml(xml);		
			Ln.d("fc_tmp", "CreditsConverter.convertToCredits() - xml: %s\n-->\n%s", xml, res != null ? res.credits : null);
			if(res != null) {
				result = res.toCredit();
				Ln.d("fc_tmp", "CreditsConverter.convertToCredits() - credit: %s", result);
			}
		}
		return result;
	}	
	
	/**
	 * strict = false lets unknown elements and attributes through. Because every field is
	 * optional, a missing Credits or VAT attribute leaves 0 or false, and missing calling plans
	 * leave the list null.
	 */
	@Root (name = "Credit", strict = false)
	public static class CreditResponse {	
		@ElementList(type=SCCredit.CallingPlan.class, entry="CallingPlan", required = false, inline=true)
		public List<SCCredit.CallingPlan> callingPlans;		
		
		@Attribute(name="Credits", required = false)
		public int credits;

		@Attribute(name="Currency", required = false)
		public String currency;

		@Attribute(name="VAT", required = false)
		public boolean isVat;

		public SCMoneyAmount toMoneyAmount() {
			SCCurrency curr = SCCurrency.create(currency);
			// The integer credits are passed on with the scale 0.0001 rather than being converted
			// here.
			return new SCMoneyAmount(credits, 0.0001, curr);
		}
		
		public SCCredit toCredit() {
			SCMoneyAmount money = toMoneyAmount();
			return new SCCredit(money, callingPlans, isVat);
		}
		
		public static CreditResponse fromXml(String xml) {
	        return XmlSerializer.fromXml(CreditResponse.class, xml);
		}		
	}

}
