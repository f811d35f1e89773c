/*
 * Reads the Charges attribute of a Billing element into an SCMoneyAmount, starting from either an
 * element or a whole XML string.
 */
package com.belmevia.sdk.lib.converter;

import com.belmevia.sdk.lib.contact2.XmlUtils;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCMoneyAmount;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MoneyAmountConverter {
	public static SCMoneyAmount parseBilling(Element node, SCCurrency currency) {
		SCMoneyAmount result = null;
		if(node == null || !node.getNodeName().equals("Billing"))
			return result;
		
		if(currency == null) 
			currency = SCCurrency.Dollar;
			
		// A missing Charges attribute gives an empty string, so Float.parseFloat throws a
		// NumberFormatException, which is not caught here.
		float charges 	= Float.parseFloat(node.getAttribute("Charges"));
		
		result = new SCMoneyAmount(charges, 4, 0.0001, currency);
		
		return result;
	}	
	public static SCMoneyAmount parseBillingXml(String xml, SCCurrency currency) {
		SCMoneyAmount result = null;
		if(xml == null)
			return result;
		
		Document doc = null;
		try {
			doc = XmlUtils.parseDocument(xml);
		}
		catch(Exception e) {
			// A parse failure gives null. If the Billing lookup yields null, parseBilling also
			// returns null.
			return result;
		}
		Element root = doc.getDocumentElement();
		Element node = XmlUtils.findElementByTagName(root, "Billing");
		return parseBilling(node, currency);
	}
	
}
