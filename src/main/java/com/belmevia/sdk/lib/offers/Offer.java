/*
 * Defines the contract for one offer: identity key and network name, display text, reward amount,
 * rank, categories, image links, an action that opens its link, and a feed position used for
 * ordering.
 */
package com.belmevia.sdk.lib.offers;

import android.content.Context;
import android.graphics.Bitmap;

import com.belmevia.sdk.lib.common.ProviderItem;

import java.util.EnumSet;

public interface Offer extends ProviderItem, Comparable<Offer> {
    String getKey();
    String getNetworkName(boolean forDisplay);
	String getTitle();
	String getRequirements();
	String getUrl();
	int getAmount();
	int getRank();
	EnumSet<OfferCategory> getTypes();
	boolean isFree();
	boolean openUrl(Context c);
	Bitmap getBitmap(boolean isImage);
	/**
	 * The image url (isImage) or the thumbnail url.
	 */
	String getImageUrlFor(boolean isImage);
	String getPictureUrl(boolean isImage);
    void setTopOffer(boolean topOffer);
    int getPosition();
    void setPosition(int position);
	
}
