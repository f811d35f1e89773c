/*
 * Base for parsing a network's XML offer feed into Offer objects. parseOffers checks that a
 * response element reports result "ok" and finds the offer list element. It then turns each offer
 * element into an offer through createOffer, which subclasses implement. Tag names come from
 * overridable getters, and subclasses also supply how image links and categories are read.
 */
package com.belmevia.sdk.lib.offers;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.XmlUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class OfferXmlParser {

	/**
	 * Returns null when the response is not ok, the list element is missing, it holds no offer
	 * elements, or parsing throws; otherwise it returns a list with one entry per offer element.
	 */
	public List<Offer> parseOffers(String offersXML) {
		try {
			Document document = XmlUtils.parseDocument(offersXML);

			if (isSuccessResponse(document)) {
				List<Offer> offers = new ArrayList<Offer>();
				Element offersElement = findOffersElement(document.getDocumentElement());
				if(offersElement != null) {
					final NodeList offerNodes = getOfferNodes(offersElement);
					if (offerNodes.getLength() != 0) {
						addElements(offers, offerNodes);
						return offers;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    private void addElements(List<Offer> offers, final NodeList offerNodes) {

        for(int i = 0; i < offerNodes.getLength(); i++){
			Node node = offerNodes.item(i);

			if(node instanceof Element) {
				Offer offer = parseOffer((Element)node);
				// Whatever createOffer returns for the element is added as is.
				offers.add(offer);
			}
		}
		
	}

	private Offer parseOffer(Element e) {
		return createOffer(
				readId(e), 
				readTitle(e), 
				readRequirements(e), 
				readLink(e), 
				readImageUrl(e), 
				readThumbUrl(e), 
				readTypes(e), 
                readPrice(e),
				readAmount(e));
	}

	protected abstract Offer createOffer(String offerId,
			String title, 
			String requirements, 
			String url,
			String imageUrl, 
			String thumbUrl, 
			EnumSet<OfferCategory> types, 
            int price,
			int amount);


	protected boolean isSuccessResponse(Document document) {
		boolean result = false;
		if(document != null) {
			final Element response = XmlUtils.findElementByTagName(document.getDocumentElement(), "response");
			if(response != null) {
				final String s = response.getAttribute("result");
				// A response without a result attribute does not equal "ok", so the document
				// counts as failed.
				result = s.equals("ok");
			}
		}
		return result;
	}

	protected String getListTag() {
		return "offers"; };
	
	protected String getItemTag() {
		return "offer"; };
		
	protected String getIdTag() {
		return "id"; };
		
	protected String getTitleTag() {
		return "title"; };
	
	protected String getRequirementsTag() {
		return "requirements"; };

	protected String getAmountTag() {
		return "amount"; };
		
	protected String getLinkTag() {
		return "link"; };

    protected String getPriceTag() {
        return "price"; };

	protected Element findOffersElement(Element document) {
		return XmlUtils.findElementByTagName(document, getListTag());
	}

	protected NodeList getOfferNodes(Element offersElement) {
		// getElementsByTagName searches all descendants, not only direct children.
		return offersElement.getElementsByTagName(getItemTag());
	}
	
	protected String readId(Element e) {
		return XmlUtils.getChildText(e, getIdTag());
	}
	
	protected String readTitle(Element e) {
		return XmlUtils.getChildText(e, getTitleTag());
	}
	
	protected String readRequirements(Element e) {
		return XmlUtils.getChildText(e, getRequirementsTag());
	}
	
	/**
	 * -1 marks a missing or unparseable amount; for example "12x" logs the error and gives -1.
	 */
	protected int readAmount(Element e) {
		int result = -1;
		final String s = XmlUtils.getChildText(e, getAmountTag());
		if(!StringExtra2.isEmpty(s)) {
			try{
				result = Integer.parseInt(s);
			}catch(Exception ex) {
				ex.printStackTrace();
			} 
		}
		return result;
	}


    /**
     * Same rules as readAmount: -1 when absent or not an integer.
     */
    protected int readPrice(Element e) {
        int result = -1;
        final String s = XmlUtils.getChildText(e, getPriceTag());
        if(!StringExtra2.isEmpty(s)) {
            try{
                result = Integer.parseInt(s);
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

	protected String readLink(Element e) {
		String link =  XmlUtils.getChildText(e, getLinkTag()).trim();
		if(!StringExtra2.isEmpty(link)) {
			if(link.startsWith("//")) {
				link = "http:" + link;
			}
		}
		return link;
	}
	
	
	protected abstract String readImageUrl(Element e); 

	protected abstract String readThumbUrl(Element e);
	
	protected abstract EnumSet<OfferCategory> readTypes(Element e);
}
