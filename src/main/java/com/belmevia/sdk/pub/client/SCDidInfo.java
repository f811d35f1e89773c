/*
 * Holds the attributes of a Customer XML element describing one number: identifiers, number forms,
 * area and country codes, provider, SIP URI, dates, subscription status and a raw price model.
 * Dates and the price model are kept as strings, and getPriceModel parses the price model on
 * demand into SCDidPricingTable.PriceModel.
 */
package com.belmevia.sdk.pub.client;

import android.text.Html;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.lib.contact2.StringExtra2;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="Customer", strict=false)
public class SCDidInfo implements Serializable {

	@Attribute(required=false, name="DID_ID")
	public String didId; 
	
	@Attribute(required=false, name="DID")
	public String did; 

	@Attribute(required=false, name="DID_E164")
	public String didE164; 

	/**
	 * Numeric attributes such as this one default to 0 when missing from the XML.
	 */
	@Attribute(required=false, name="AreaCode")
	public int areaCode;

	@Attribute(required=false, name="Didnum")
	public int didnum;
	
	@Attribute(required=false, name="Provider")
	public String provider; 

	@Attribute(required=false, name="SIPUri")
	public String sipUri;
	
	@Attribute(required=false, name="DIDFreeTrialExpiryDate")
	public String freeExpiryDate;

	@Attribute(required=false, name="PriceModel")
	public String rawPriceModel;
	
	/**
	 * Returns null when the raw text is empty or parsing throws; the exception is caught and
	 * printed, so callers see no error.
	 */
	public SCDidPricingTable.PriceModel getPriceModel() {
		SCDidPricingTable.PriceModel priceModel = null;
		if (!StringExtra2.isEmpty(rawPriceModel)) {
			try {
				final String xml;
				// the price model may arrive HTML-escaped
				if (rawPriceModel.contains("&quot")) {
					// Html.fromHtml turns escaped entities back into characters; text without
					// &quot goes straight to the parser.
					xml = Html.fromHtml(rawPriceModel).toString();
				} else {
					xml = rawPriceModel;
				}
				Ln.d("fc_tmp", "SCDidInfo.getPriceModel() - \n\traw: %s\n\txml: %s", rawPriceModel, xml);
				
				priceModel = SCDidPricingTable.PriceModel.create(xml);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return priceModel;
	}
	

	@Attribute(required=false, name="Country")
	public String country; 
	
	@Attribute(required=false, name="CountryCode")
	public int countryCode; 
	
	@Attribute(required=false, name="CountryISOCode")
	public String countryIso2;
	
	@Attribute(required=false, name="C2UserID")
	public String userid; 

	@Attribute(required=false, name="OrderReference")
	public String orderReference; 

	@Attribute(required=false, name="DIDExpiryDate")
	public String expiryDate; 
	
	@Attribute(required=false, name="DIDActivationDate")
	public String activationDate; 
	
	@Attribute(required=false, name="DIDSubscriptionStatus")
	public String subscriptionStatus; 
	
	/**
	 * Parsing and toString both go through XmlSerializer, so a round trip keeps only the annotated
	 * attributes.
	 */
	public static SCDidInfo create(String xml) {
		return XmlSerializer.fromXml(SCDidInfo.class, xml);
	}
	
	@Override
	public String toString() {
		return XmlSerializer.toXml(this);
	}
}
