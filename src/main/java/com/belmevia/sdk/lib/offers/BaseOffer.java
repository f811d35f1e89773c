/*
 * Shared base for offer objects: it holds the parsed fields of one offer and builds its key from
 * the network name and id. It opens the offer's link in a viewer activity. It orders offers by
 * explicit feed position when both have one, and otherwise through OfferComparator. Subclasses
 * supply the network name and rank declared by Offer.
 */
package com.belmevia.sdk.lib.offers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.config.AppConfig;

import java.util.EnumSet;
import java.util.UUID;

abstract public class BaseOffer implements Offer {
    private String offerId;
	private String title;
	private String requirements;
	private String url;
	private String thumbUrl;
	private String imageUrl;
	private EnumSet<OfferCategory> types;
	private int amount;
    private int price;
    private String key;
    /**
     * Null until setTopOffer is called.
     */
    private Boolean topOffer = null;
    /**
     * -1 means no feed position; compareOffer uses positions only when both offers have one of 0
     * or more.
     */
    private int position = -1;


    @Override
    public int compareTo(Offer another) {
        return compareOffer(another);
    }

	public BaseOffer(
			String offerId,
			String title, 
			String requirements, 
			String url, 
			String imageUrl, 
			String thumbUrl, 
			EnumSet<OfferCategory> types,
            int price,
			int amount) {
		super();
		
		// getNetworkName runs here before any field of this object is assigned; with the flag set,
		// a title "X" becomes the display name, a comma, then "X".
		if(AppConfig.showOfferNetworkName) {
			title = getNetworkName(true) + ", " + title;
		}
		
		// A null id gets a random UUID, so getKey still yields a distinct key.
		this.offerId = offerId == null ? UUID.randomUUID().toString() : offerId;
		this.title = title;
		this.requirements = requirements;
		this.url = url;
		this.imageUrl = imageUrl;
		this.thumbUrl = thumbUrl;
		this.types = types;
		this.price = price;
		this.amount = amount;
	}

    @Override
    public String getKey() {
        // Built once on the first call and cached as the non-display network name, a colon, then
        // offerId.
        if(key == null) {
            key = getNetworkName(false) + ":" + offerId;
        }
        return key;
    }

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getRequirements() {
		return requirements;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public int getAmount() {
		return amount;
	}
	
	@Override
	public EnumSet<OfferCategory> getTypes() {
		return types;
	}

	@Override
	public boolean isFree() {
		EnumSet<OfferCategory> t = getTypes();
		// An offer tagged both Free and NonFree counts as not free.
		return t.contains(OfferCategory.Free) && !t.contains(OfferCategory.NonFree); 
	}
	
	public String getThumbUrl() {
		return thumbUrl;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public String getImageUrlFor(boolean isImage) {
		return isImage ? getImageUrl() : getThumbUrl();
	}
	
	@Override
	public String getPictureUrl(boolean isImage) {
		return getImageUrlFor(isImage);
	}

	@Override
	public Bitmap getBitmap(boolean isImage) {
		return null;
	}
	
	@Override 
	public boolean openUrl(Context c) {
		boolean result = false;
		
		String r = getUrl();
		if(!StringExtra.isNullOrEmpty(r)) {
			Ln.d("fc_tmp", "Offer url: %s", r);
			// FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context such as
			// an application or service context.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUrl()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(intent);
			result = true;

            // Re-enables the shared throttle after a successful open; MetaOfferProvider.feed
            // disables it again.
            OfferThrottle.getInstance().setEnabled(true);

		}
		return result;
	} 	
	
	
	@Override
	public void setTopOffer(boolean topOffer) {
		this.topOffer = topOffer;
	}

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

	/**
	 * A null other sorts before this offer (returns 1). With positions 2 and 5 the result is -3,
	 * so this offer comes first; if either position is -1, the comparator decides.
	 */
	public int compareOffer(Offer other) {
		if(other == null) {
			return 1;
		}
		else if(this.position >= 0 && other.getPosition() >= 0) {
			return position - other.getPosition();
		}

		return OfferComparator.getInstance().compareOffers(this, other);
    }


}
