/*
 * Parses RadiumOne offer XML by plugging network-specific steps into OfferXmlParser: createOffer
 * builds RadiumOneOffer objects, and the image and thumbnail URLs come from image elements picked
 * by their height attribute. Categories come from type elements. Unlike the SponsorPay parser, it
 * keeps the base class's tag names and response check.
 */
package com.belmevia.sdk.lib.offers.radiumone;

import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.lib.offers.OfferCategory;
import com.belmevia.sdk.lib.offers.OfferXmlParser;
import com.belmevia.sdk.lib.contact2.XmlUtils;

import java.util.EnumSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RadiumOneOfferParser extends OfferXmlParser {

	@Override
	protected Offer createOffer(String key, String title,
			String requirements, String url, String imageUrl, String thumbUrl,
			EnumSet<OfferCategory> types, int payout, int reward) {
		return new RadiumOneOffer(key, title, requirements, url, imageUrl, thumbUrl, types, payout, reward);
	}	
	
	
	@Override
	protected String readImageUrl(Element item) {
		return parseImageUrl(item, "125");
	}

	@Override
	protected String readThumbUrl(Element item) {
		return parseImageUrl(item, "40");
	}
	
	private String parseImageUrl(Element item, String height) {
		final Element images = XmlUtils.findElementByTagName(item, "images");
		if(images == null)
			return null;
		
		String url = XmlUtils.getTextByTagAndAttribute(item, "image", "height", height);
		
		if(url != null){
			// Trimming first lets a value with whitespace before "//" still be recognised.
			url = url.trim();
			// protocol-relative URLs get an explicit scheme
			if(url.startsWith("//")){
				url = "http:".concat(url);
			}
		}
		
		return url;		
	}

	@Override
	protected EnumSet<OfferCategory> readTypes(Element item) {
		EnumSet<OfferCategory> result = EnumSet.noneOf(OfferCategory.class);
		final Element e = XmlUtils.findElementByTagName(item, "types");
		// No types element gives null rather than an empty set, while a types element without type
		// children gives an empty set.
		if(e == null)
			return null;
		
		NodeList nodes = e.getElementsByTagName("type");
		for(int i=0; i < nodes.getLength(); i++){
			Node item2 = nodes.item(i);
			if(item2 instanceof Element){
				String type = XmlUtils.getElementText((Element)item2);
				result.add(parseOfferType(type.trim()));
			}
		}
			
		return result;
	}
	
	private static OfferCategory parseOfferType(String type){
		// Matching is exact and case-sensitive on the trimmed text, so "free" maps to None.
		return 		type.equals("Free")			? OfferCategory.Free 
				:	type.equals("Download") 	? OfferCategory.Download 
				:	type.equals("Survey")		? OfferCategory.Survey 
				:	type.equals("Video")		? OfferCategory.Video 
				: OfferCategory.None;			
	}
}
