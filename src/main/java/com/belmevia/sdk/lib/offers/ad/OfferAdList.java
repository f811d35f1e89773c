/*
 * Wraps OfferAd entries as an XML "AdList" root for Simple XML, either read from XML or built from
 * a collection of Offers; device, time and filteredAndSorted are only filled when reading XML.
 */
package com.belmevia.sdk.lib.offers.ad;

import com.belmevia.sdk.lib.offers.Offer;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "AdList", strict = false)
public class OfferAdList {

	/**
	 * Each Ad sits directly under AdList; the list stays null when built from a null or empty
	 * collection.
	 */
	@ElementList(entry = "Ad", inline = true, required = false)
    private List<OfferAd> ad;

    @Element(required = false)
    private String device;

    @Element(required = false)
    private String time;

    @Element(required = false)
    private boolean filteredAndSorted;

    
    public OfferAdList(){
    	
    }
    
    public OfferAdList(Collection<Offer> offers){
    	// Null offers are skipped, so a collection of three offers with one null yields two ads.
    	if(offers != null && !offers.isEmpty()){
    		ad = new LinkedList<OfferAd>();
    		
    		for(Offer o : offers){
    			if(o != null){
    				ad.add(new OfferAd(o));
    			}
    		}
    	}
    	
    } 
    
    public List<OfferAd> getAds(){
    	return ad;
    }

    // ---------------------------------- overrides
    
    
    @Override
	public String toString() {
		return "AdList{" +
				"adList=" + (ad != null ? ad.size() : null) +
				", device='" + device + '\'' +
				", time='" + time + '\'' +
				", filteredAndSorted=" + filteredAndSorted +
				'}';
	}
}
