/*
 * Turns an OfferAd received from the service into a network-specific Offer. createOffer looks up
 * the ad's network code with AdNetwork2.fromCode and builds the matching offer type. It passes the
 * ad's key, title, description, link, image link, categories and parsed reward amount, with price
 * 0. Ads with no title or an unknown network yield null, and so does any thrown exception. The
 * result is marked as a top offer when its categories include TopOffer.
 */
package com.belmevia.sdk.lib.offers;

import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.offers.ad.OfferAd;
import com.belmevia.sdk.lib.offers.aarki.AarkiOffer;
import com.belmevia.sdk.lib.offers.flurry.FlurryOffer;
import com.belmevia.sdk.lib.offers.radiumone.RadiumOneOffer;
import com.belmevia.sdk.lib.offers.sponsorpay.SponsorPayOffer;
import com.belmevia.sdk.lib.offers.supersonic.SupersonicOffer;
import com.belmevia.sdk.lib.offers.trialpay.TrialPayOffer;
import com.belmevia.sdk.pub.core.SCProfileHandler;

import java.util.EnumSet;

public class OfferFactory {
    private static OfferFactory instance = new OfferFactory();

    public OfferFactory() {
    }

    public static OfferFactory getInstance() {
        return instance;
    }

    public Offer createOffer(final OfferAd ad) {
        try {
            // A null ad or an empty title stops here with null.
            if(ad == null || StringExtra2.isEmpty(ad.getTitle())) {
                return null;
            }

            final AdNetwork2 provider = AdNetwork2.fromCode(ad.getProvider());

            if(provider == null) {
                return null;
            }

            Offer offer = null;
            // A missing or non-numeric reward gives amount 0.
            int amount = parseAmount(ad);
            byte[] imageData = decodeData(ad);
            EnumSet<OfferCategory> types = ad.getOfferTypes();

            switch(provider) {
                case Flurry:
                // Both network codes build a FlurryOffer.
                case MdotM: { //MdotM offers are also represented by FlurryOffer.
                    String c_user_id = SCProfileHandler.instance().getProfileUserId();
                    String url = ad.getUrl();
                    // The user id parameter is appended only when both the profile user id and the
                    // ad link are non-empty; the appended value is the id returned by
                    // AffiliateManager for that profile id.
                    if(!StringExtra2.isAnyEmpty(c_user_id, new String[]{ad.getUrl()})) {
                        url = ad.getUrl() + "&c_user_id=" + AffiliateManager.instance().getUserIdForAdnetworks(c_user_id);
                    }

                    // The image link is passed as both the image and the thumbnail link, as in the
                    // other branches that take two links.
                    offer = new FlurryOffer(ad.getKey(),
                            ad.getTitle(),
                            ad.getDescription(),
                            url,
                            ad.getImageUrl(),
                            ad.getImageUrl(),
                            types,
                            0,
                            amount);

                    break;
                }
                case Aarki: {
                    offer = new AarkiOffer(ad.getKey(),
                            ad.getTitle(),
                            ad.getDescription(),
                            ad.getUrl(),
                            ad.getImageUrl(),
                            ad.getImageUrl(),
                            types,
                            0,
                            amount,
                            0);

                    break;
                }
                case SponsorPay: {
                    offer = new SponsorPayOffer(ad.getKey(),
                            ad.getTitle(),
                            ad.getDescription(),
                            ad.getUrl(),
                            ad.getImageUrl(),
                            ad.getImageUrl(),
                            types,
                            0,
                            amount);

                    break;
                }
                case TrialPay: {
                    // This constructor takes a single image link.
                    offer = new TrialPayOffer(ad.getKey(),
                            ad.getTitle(),
                            ad.getDescription(),
                            ad.getUrl(),
                            ad.getImageUrl(),
                            types,
                            0,
                            amount);

                    break;
                }
                case RadiumOne: {
                    offer = new RadiumOneOffer(ad.getKey(),
                            ad.getTitle(),
                            ad.getDescription(),
                            ad.getUrl(),
                            ad.getImageUrl(),
                            ad.getImageUrl(),
                            types,
                            0,
                            amount);

                    break;
                }
                case SuperSonic: {
                    offer = new SupersonicOffer(ad.getKey(),
                            ad.getTitle(),
                            ad.getDescription(),
                            ad.getUrl(),
                            ad.getImageUrl(),
                            ad.getImageUrl(),
                            types,
                            0,
                            amount);

                    break;
                }
                // An unmatched code gives None, which ends here with null.
                case None:
                default:
                    return null;
            }
            if (offer != null) {
                // Relies on a non-null category set; a null set throws here, and the catch below
                // returns null.
                offer.setTopOffer(types.contains(OfferCategory.TopOffer));
            }
            return offer;

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For example "250" gives 250; "abc" fails parsing, is logged and gives 0.
     */
    private int parseAmount(OfferAd ad) {
        int amount = 0;
        String amountStr = ad.getRewardAmount();

        try {
            if (!StringExtra2.isEmpty(amountStr)) {
                amount = Integer.parseInt(amountStr);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Returns null for a null ad or empty image data, else the bytes StringExtra2.hexToBytes
     * builds from the hex text.
     */
    private byte[] decodeData(OfferAd ad) {
        if(ad == null || StringExtra2.isEmpty(ad.getImageData())) {
            return null;
        }

        byte[] buffer = StringExtra2.hexToBytes(ad.getImageData());

        return buffer;
    }
}
