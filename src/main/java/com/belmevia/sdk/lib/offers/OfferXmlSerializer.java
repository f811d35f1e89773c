/*
 * Converts offer collections to and from the service's XML form through OfferAdList. toXml writes
 * them with the Simple XML Persister. fromXml reads the XML back and builds offers through
 * OfferFactory, numbering them in document order.
 */
package com.belmevia.sdk.lib.offers;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events2.StringCaptureStream;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.lib.offers.ad.OfferAd;
import com.belmevia.sdk.lib.offers.ad.OfferAdList;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

public class OfferXmlSerializer {
    public static String toXml(Collection<Offer> offers) {
        String result = null;

        try {
            OfferAdList adList = new OfferAdList(offers);
            // Indent 0, with the UTF-8 XML prolog written at the top of the output.
            Format format = new Format(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

            Serializer s = new Persister(format);
            StringCaptureStream os = new StringCaptureStream();
            s.write(adList, os);

            result = os.toString();

        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Null when any step throws.
        return result;
    }

    /**
     * Null for empty input or an unreadable document; a readable one gives a list, empty when it
     * holds no ads.
     */
    public static Collection<Offer> fromXml(String xml) {
        Collection<Offer> result = null;
        if(StringExtra2.isEmpty(xml)) {
            return result;
        }
        try {
            OfferAdList adList = XmlSerializer.fromXml(OfferAdList.class, xml);

            result  = new ArrayList<Offer>();
            int position = 0;
            if(adList != null && adList.getAds() != null) {
                for (OfferAd ad : adList.getAds()) {
                    try {
                        Offer offer = OfferFactory.getInstance().createOffer(ad);
                        if(offer != null) {
                            // Positions count only the offers actually built: if the second of
                            // three ads yields null, the other two get 0 and 1, and
                            // BaseOffer.compareOffer then sorts them by this order.
                            offer.setPosition(position);
                            position += 1;
                            result.add(offer);
                        }

                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }
        catch(Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

}
