/*
 * Turns a JSON feed string into Offer objects: parse checks the feed and the user profile, Gson
 * maps the text to AarkiResponse, and fillOffers converts each raw entry through convertOffer.
 * Payout and category flags are parsed separately, and an entry whose payout or flags cannot be
 * read is dropped.
 */
package com.belmevia.sdk.lib.offers.aarki;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.offers.Offer;
import com.belmevia.sdk.lib.offers.OfferCategory;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.thirdparty.aarki.json.AarkiResponse;
import com.belmevia.sdk.thirdparty.aarki.json.Offers;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Parse an AarkiFeed, stored in a String, into a list of offers;
 */

public class AarkiFeedParser {
	

	
	public AarkiFeedParser(){
		
	}

	/**
	 * Returns null for a null feed, a missing profile or any parse failure, but an empty list when
	 * the response holds no offers, so null and empty mean different things.
	 */
	public List<Offer> parse(String feed) {
		List<Offer> offers = null;
		try{
			Ln.d("fc_tmp", "AarkiFeedParser.parse() - feed: %s", feed);
			if(feed == null){
				offers = null;
			}
			else{
				Gson gson = new Gson();
				
				// The profile is only checked here and is not used; no parsing happens until one
				// exists.
				if(ServiceAccessors.getUserProfileData().getProfile() == null){
					Ln.d("fc_tmp", "AarkiFeedParser.parse() - profile is null!");				
					offers  = null;
				}
				else{
					AarkiResponse response = gson.fromJson(feed, AarkiResponse.class);
					offers = new ArrayList<Offer>();	
					fillOffers(offers, response);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			offers = null;
		}
		
		
		
		return offers;
	}

	private void fillOffers(List<Offer> offers, AarkiResponse response){
		Ln.d("fc_tmp", "AarkiFeedParser.fillOffers()");
		
		// Cleared first so the list holds only this response's offers.
		offers.clear();
		
		if(response == null || response.getResponse() == null){}
		else{
			List<Offers> rawOffers = response.getResponse().getOffers();
			
			if(rawOffers != null){
				// Counts only the offers that were added: with three raw entries where the second
				// is dropped, the positions are 0 and 1.
				int i = 0;
				for(Offers o : rawOffers){
					AarkiOffer aarkiOffer = convertOffer(o, i);
					if(aarkiOffer != null){
						offers.add(aarkiOffer);
						++i;
					}			
				}
			}
		}
	}
	
	private AarkiOffer convertOffer(Offers raw, final int position){
		AarkiOffer offer = null;
		Ln.d("fc_tmp", "AarkiFeedParser.convertToOffer() - rawOffer: %s", raw);
		
		String title = raw.getName();
		String requirements =  raw.getAd_copy();
		String url = raw.getUrl();
		String imageUrl = raw.getImage_url();
		EnumSet<OfferCategory> types = parseTypes(raw);
		Integer reward = parsePayout(raw);
		
		// A null value here means its parsing threw, so the entry is skipped.
		if(reward == null || types == null){
			Ln.d("fc_tmp", "AarkiFeedParser.convertToOffer() - invalid reward (%d) or type (%s)", reward, types);
		}
		else if (isValidReward(reward, types)){
			// Passes no key and provider id 0, and the image URL doubles as the thumbnail URL.
			offer = new AarkiOffer(null
					, title
					, requirements
					, url
					, imageUrl
					, imageUrl
					, types
					, 0
					, reward
					, position);
		}				
		
		return offer;
	}	
	
	private boolean isValidReward(int reward, EnumSet<OfferCategory> types){
		return true;
	}
	
	private Integer parsePayout(Offers o){
		Integer result = null;
		
		try{
			Double payout = Double.valueOf(Double.parseDouble(o.getPayout()));
			// Scales the payout by 100 and truncates toward zero; for example "1.239" gives 123.9
			// and then 123. A missing or non-numeric payout throws and returns null.
			result = (int)(payout * 100.0);
		}
		catch(Exception ex){
			ex.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	private EnumSet<OfferCategory> parseTypes(Offers o){
		EnumSet<OfferCategory> types = null;
		
		try{
			types = EnumSet.noneOf(OfferCategory.class);			
			// Each set gets exactly one of NonFree or Free, plus Download when the install flag is
			// set.
			if(o.getPurchase() == true){
				types.add(OfferCategory.NonFree);
			}
			else{
				types.add(OfferCategory.Free);
			}
			
			if(o.getInstall() == true){
				types.add(OfferCategory.Download);
			}
						
		}
		catch(Exception ex){
			ex.printStackTrace();
			types = null;
		}
		
		return types;
	}
	

}
