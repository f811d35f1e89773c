/*
 * Orders offers best first by a fixed chain of tests: higher rank, then Aarki feed position when
 * both offers are Aarki offers, then free before non-free, then more categories, then larger
 * amount, and finally key order. BaseOffer.compareOffer falls back to it when two offers lack feed
 * positions.
 */
package com.belmevia.sdk.lib.offers;

import com.belmevia.sdk.lib.offers.aarki.AarkiOffer;

import java.util.Comparator;
import java.util.EnumSet;

/**
 * Compared methods for offers.
 *
 */
public class OfferComparator implements Comparator {
    private static OfferComparator instance = new OfferComparator();

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareOffers((Offer)lhs, (Offer)rhs);
    }

    public static OfferComparator getInstance() {
        return instance;
    }

    public int compareOffers(Offer lhs, Offer rhs) {
        int result = 0;
        // Rank descending: ranks 3 and 5 give 5 - 3 = 2, so rhs sorts first.
        if(lhs.getRank() != rhs.getRank()) {
            result = rhs.getRank() - lhs.getRank();
        }
        else {
            // All four tie-breakers are computed up front; the chain below then takes the first
            // non-zero one, network rank first.
            int r1 = compareByNetworkRank(lhs, rhs);
            int r2 = compareByFree(lhs, rhs);
            int r3 = compareByFlagCount(lhs, rhs);
            int r4 = compareByAmount(lhs, rhs);

            if(r1 == 0) {
                if(r2 != 0) {
                    result = r2;
                }
                else if(r3 != 0) {
                    result = r3;
                }
                else if (r4 != 0) {
                    result = r4;
                }
                else {
                    result = lhs.getKey().compareTo(rhs.getKey());
                }
            }
            else {
                result = r1;
            }
        }
        return result;
    }

    public int compareByNetworkRank(Offer lhs, Offer rhs) {
        // Uses exact class equality, so subclasses of AarkiOffer give 0; a lower feed position
        // sorts first.
        if(lhs.getClass() == AarkiOffer.class && rhs.getClass() == AarkiOffer.class) {
            return ((AarkiOffer)lhs).getFeedPosition() - ((AarkiOffer)rhs).getFeedPosition();
        }
        return 0;
    }

    public int compareByAmount(Offer lhs, Offer rhs) {
        return rhs.getAmount() - lhs.getAmount();
    }

    public int compareByFree(Offer lhs, Offer rhs) {
        if( lhs.isFree() &&
            !rhs.isFree()) {
            return -1;
        }
        else if(rhs.isFree() &&
                !lhs.isFree()) {
            return 1;
        }
        return 0;
    }

    public int compareByFlagCount(Offer lhs, Offer rhs) {
        EnumSet<OfferCategory> ct = lhs.getTypes();
        EnumSet<OfferCategory> ot = rhs.getTypes();
        // An offer with 3 categories sorts before one with 2, since 2 - 3 = -1.
        return ot.size() - ct.size();
    }

}
