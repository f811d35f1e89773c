/*
 * Parses SponsorPay offer XML by giving OfferXmlParser the SponsorPay tag names for the list, item
 * and field elements, plus readers for images and categories. It builds SponsorPayOffer objects
 * through createOffer. isSuccessResponse accepts a document only when its response element carries
 * the code OK.
 */
package com.belmevia.sdk.lib.offers.sponsorpay;

import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.lib.offers.OfferCategory;
import com.belmevia.sdk.lib.offers.OfferXmlParser;
import com.belmevia.sdk.lib.contact2.XmlUtils;

import java.util.EnumSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SponsorPayOfferParser extends OfferXmlParser {

	@Override
	protected Offer createOffer(String key, String title,
			String requirements, String url, String imageUrl, String thumbUrl,
			EnumSet<OfferCategory> types, int payout, int reward) {
		return new SponsorPayOffer(key, title, requirements, url,
				imageUrl, thumbUrl, types, payout, reward);
	}

	@Override
	protected boolean isSuccessResponse(Document doc) {
		// Any missing piece (document, root element, response element or code) gives false, and
		// the code must equal "OK" exactly, so "ok" fails.
		if (doc != null && doc.getDocumentElement() != null) {
			final Element response = XmlUtils.findElementByTagName(
					doc.getDocumentElement(), "response");
			if (response != null) {
				final String code = XmlUtils.getChildText(response, "code");
				if (code != null) {
					return code.equals("OK");
				}
			}
		}
		return false;
	}

	// ----------------------- Offer tags -----------------------------------

	@Override
	protected String getListTag() {
		return "offers";
	}

	@Override
	protected String getItemTag() {
		return "offer";
	}

	@Override
	protected String getIdTag() {
		return "id";
	}

	@Override
	protected String getTitleTag() {
		return "title";
	}

	@Override
	protected String getRequirementsTag() {
		return "required_actions";
	}

	@Override
	protected String getAmountTag() {
		return "payout";
	}

	@Override
	protected String getLinkTag() {
		return "link";
	}

	@Override
	protected String getPriceTag() {
		return "price";
	}

	// -------------------- other stuff ----------------------
	
	private String readThumbnailUrl(Element item, String subTag){
		// Shared by both image readers: it finds the thumbnail element, then takes the named
		// child's text and trims it; it returns null when there is no thumbnail element.
		final Element parent = XmlUtils.findElementByTagName(item, "thumbnail");
		if(parent == null)
			return null;
		
		String result = XmlUtils.getChildText(parent, subTag);
		if (result != null) {
			result = result.trim();
		}
		return result;
	}

	@Override
	protected String readImageUrl(Element item) {
		return readThumbnailUrl(item, "lowres");
	}

	@Override
	protected String readThumbUrl(Element item) {
		return readThumbnailUrl(item, "hires");
	}

	@Override
	protected EnumSet<OfferCategory> readTypes(Element item) {
		EnumSet<OfferCategory> result = EnumSet.noneOf(OfferCategory.class);
		final Element e = XmlUtils.findElementByTagName(item, "offer_types");
		// No offer_types element gives null, while an offer_types element without offer_type
		// children gives an empty set.
		if(e == null)
			return null;
		
		NodeList nodes = e.getElementsByTagName("offer_type");
		for(int i=0; i < nodes.getLength(); i++){
			Node item2 = nodes.item(i);
			if(item2 instanceof Element){
				// Each offer_type supplies its id attribute and its trimmed text, and both feed
				// the category choice.
				String type = ((Element)item2).getAttribute("id");
				String value = XmlUtils.getElementText((Element)item2);
				result.add(parseOfferType(type, value.trim()));
			}
		}
			
		return result;
	}
	
	private static OfferCategory parseOfferType(String id, String name){
		// The four id checks run before the name checks, so an id match wins over the text. An
		// element matching neither, such as an unlisted id with the text "Other", goes to
		// OfferCategory.fromCustomValue with its id.
		return 	id.equals("112") 	? OfferCategory.Free 
				: 	id.equals("110") ? OfferCategory.Survey 
				:	id.equals("101") ? OfferCategory.Download 
				: 	id.equals("105") ? OfferCategory.Registration
				:	name.equals("Sale") 	? OfferCategory.Sale 
				:	name.equals("Video") 	? OfferCategory.Video 
				: 	OfferCategory.fromCustomValue(id);			
	}
}
