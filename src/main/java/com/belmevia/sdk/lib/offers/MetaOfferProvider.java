/*
 * Gathers offers from several network providers into one published feed. reloadAll runs a
 * RefreshTask per registered provider on a thread pool, merging their lists into a shared TreeMap
 * under listLock. It then serializes the merged offers to XML and sends them to the service.
 * Offers returned by the service are added to a copy of the current items and published through
 * feed. When the remote step yields no list in offer wall mode, the locally gathered offers are
 * published instead. A profile change starts a reload on a new thread, and feed disables the
 * shared OfferThrottle each time a list is published.
 */
package com.belmevia.sdk.lib.offers;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.data.ProviderBase;
import com.belmevia.sdk.lib.offers.aarki.AarkiOfferProvider;
import com.belmevia.sdk.lib.offers.radiumone.RadiumOneOfferProvider;
import com.belmevia.sdk.lib.offers.sponsorpay.SponsorPayOfferProvider;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MetaOfferProvider extends ProviderBase<Offer> implements IDataChangedListener{

    public static enum ProviderType {
        Flurry,
        RadiumOne,
        SponsorPay,
        MdotM,
        Supersonic,
        Aarki,
        Trialpay
    }

    /**
     * Single shared instance returned by getInstance, created with the three providers registered
     * in the constructor.
     */
    private static MetaOfferProvider instance = new MetaOfferProvider();
    /**
     * A TreeMap keyed by the enum, so providers are iterated in ProviderType declaration order.
     */
    private final Map<ProviderType, OfferProvider> providers = new TreeMap<ProviderType, OfferProvider>();
    private boolean loaded = false;
    /**
     * reloadLock serializes whole reloads; listLock guards the shared feed map written by the
     * RefreshTask threads.
     */
    private final Object reloadLock = new Object();
    private final Object listLock = new Object();
    private boolean reloading = false;
    /**
     * Starts false, so reloadAll does nothing until setEnabled(true) is called.
     */
    private boolean enabled = false;

    public static MetaOfferProvider getInstance() {
        return instance;
    }

    private static ExecutorService executor = null;

    public MetaOfferProvider() {
        providers.put(ProviderType.RadiumOne, new RadiumOneOfferProvider());
        providers.put(ProviderType.SponsorPay, new SponsorPayOfferProvider());
        providers.put(ProviderType.Aarki, new AarkiOfferProvider());
    }

    @Override
    public void onDataChanged(Object profile) {
        // The changed data is expected to be an SCProfile; any other type fails the cast.
        this.onProfileChanged((SCProfile)profile);
    }

    public boolean reload() {
        return reloadAll(true);
    }

    public boolean reloadAll(boolean offerWallMode) {
        boolean result = false;

        Ln.d("fc_offerwall", "MetaOfferProvider.reload()...- isReloading: %b, isEnabled: %s", reloading, enabled);

        // The flags are read before taking reloadLock, so a call made while a reload runs returns
        // false at once instead of waiting.
        if(reloading || !enabled) {
            return result;
        }

        try {
            synchronized(reloadLock) {
                reloading = true;

                // A new pool of seven threads is made on each reload, so the provider fetches run
                // in parallel.
                executor = Executors.newFixedThreadPool(7);
                TreeMap<String, Offer> feedMap = new TreeMap<String, Offer>();

                for (OfferProvider provider : providers.values()) {
                    executor.execute(new RefreshTask(feedMap, provider));
                }

                executor.shutdown();
                // Waits at most 40 seconds; a task still running afterwards can write into feedMap
                // while it is copied, which is why the copy below is taken under listLock.
                executor.awaitTermination(40, TimeUnit.SECONDS);

                final TreeMap<String, Offer> collected;
                synchronized (listLock) {
                    collected = new TreeMap<String, Offer>(feedMap);
                }

                //If the remote handling fails in offerwall mode, fall back to feeding the local offers.
                if(!mergeRemoteOffers(collected, offerWallMode) && offerWallMode) {
                    feed(collected);
                }

                Ln.d("fc_offerwall", "MetaOfferProvider.reload()...-done");
            }

            result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            notifyExternalChange();
        } finally {
            // Runs whether or not the reload succeeded, so a failed reload still clears the
            // reloading flag and still records the empty-wall event.
            reloading = false;
            loaded = true;

            //Tag: OfferWall: Empty
            if (getItems() == null || getItems().size() == 0) {
                Flurry.onEvent(FlurryEventType.OfferWallEmpty);

            }

        }

        return result;
    }

    /**
     * Returns an empty list on empty input. It returns null in local-only mode, on an empty service
     * reply, when an exception is caught, or when fromXml cannot read the reply.
     */
    private Collection<Offer> fetchRemoteOffers(final String xml, boolean offerWallMode) {
        //1. If offerwall is locked, simply fallback to local offers. (return list)
        boolean localOnlyMode = OfferThrottle.getInstance().isLocalOnly();

        Ln.d("fc_tmp", "MetaOfferProvider.handleRemoteOfferXml() - requestFilteredList: %b", offerWallMode);

        if(localOnlyMode) {
            return null;
        }

        try {
            //2. Otherwise send the offerwall xml to the service to handle it on the server.
            if(!StringExtra.isNullOrEmpty(xml)) {

                // The service receives the offer XML and the mode flag and answers with its own
                // offer XML.
                String offerXml = C2CallServiceMediator.getInstance().sendOfferWall(xml, offerWallMode);
                if(StringExtra.isNullOrEmpty(offerXml)) {
                    Ln.d("fc_offerwall", "* * * Warning: handleRemoteOfferXml() - remote offerwal is null/empty -> fallback to local offerwall handling");
                    return null;
                }
                else {
                    //3. Unmarshall list to Offers and return the list.
                    return OfferXmlSerializer.fromXml(offerXml);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached only for null or empty input XML.
        return new ArrayList<Offer>();

    }

    /**
     * Returns true when the remote step produced a list, even an empty one, and false otherwise;
     * in offer wall mode the merged map is also published.
     */
    private boolean mergeRemoteOffers(final Map<String, Offer> map, boolean requestFilteredList) {
        Ln.d("fc_tmp", "MetaOfferProvider.handleRemoteOfferXml() - requestFilteredList: %b", requestFilteredList);

        //0. Prepare Offer-Xml
        String offerXml = OfferXmlSerializer.toXml(map.values());

        Ln.d("fc_offerwall", "MetaOfferProvider.reload() - intput offerXml: %s\n------ END OF INPUT XML (size: %d)-----\n", offerXml, map.size());

        try {
            Collection<Offer> list = fetchRemoteOffers(offerXml, requestFilteredList);
            if (list != null) {
                Ln.d("fc_offerwall", "handleRemoteOfferXml() - unmarshalled list size: %d", list.size());

                /**
                 * Keep the current items and add the received offers after them.
                 */
                final Map<String, Offer> oldMap = new TreeMap<String, Offer>(getItems());
                // Received offers get the string keys 100000, 100001 and so on; having the same
                // digit count, they sort among themselves in arrival order in the TreeMap.
                int i = 100000;
                for (Offer o : list) {
                    oldMap.put("" + i++, o);
                }

                //6. Imply Offer-List.
                if(requestFilteredList) {
                    //Request was running on from OfferWall  (Intent: fetch offers), so publish feed().
                    feed(oldMap);
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Credits changed: the offers are reloaded outside offer wall mode.
     */
    public boolean refreshCredits() {
        return reloadAll(false);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public synchronized void feed(Map<String, Offer> offers) {
        super.feed(offers);
        // Each publish disables the throttle and records the time; BaseOffer.openUrl enables it
        // again, and OfferThrottle.isEnabled turns it back on after five minutes.
        OfferThrottle.getInstance().setEnabled(false);

    }

    /**
     * Fetches one provider's offers on a pool thread and merges them into the shared target map
     * while holding listLock.
     */
    private class RefreshTask implements Runnable {
        private final TreeMap<String, Offer> target;
        private final OfferProvider provider;

        public RefreshTask(TreeMap<String, Offer> target, OfferProvider provider) {
            this.target = target;
            this.provider = provider;
        }

        @Override
        public void run() {

            try {
                Ln.d("fc_offerwall", "MetaOfferProvider.UpdateProvdider(): %s...", provider);

                final List<Offer> list = provider.fetchOffers();
                // A null list from the provider adds nothing and leaves the other providers' tasks
                // unaffected.
                if(list == null){
                    Ln.d("fc_offerwall", "MetaOfferProvider.UpdateProvdider(): %s... - offer list is null!", provider);
                    return;
                }

                final boolean localOnlyMode = OfferThrottle.getInstance().isLocalOnly();

                Ln.d("fc_offerwall", "MetaOfferProvider.UpdateProvdider() - Provider refreshed: %d - %s", list.size(), provider);
                synchronized (listLock) {

                    if (localOnlyMode) {
                        handleLocalOffers(list);
                    }
                    else {
                        handleRemoteOffers(list);
                    }
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Keys each offer by getKey, so a later offer with the same key replaces the earlier one.
         */
        private void handleRemoteOffers(final List<Offer> list) {
            Ln.d("fc_offerwall", "MetaOfferProvider.handleRemoteOffers()");
            for (Offer o : list) {
                target.put(o.getKey(), o);
            }
        }

        /**
         * Keys each offer by title instead, so same-titled offers from different networks collapse
         * into one. The offer with the larger amount wins; on equal amounts the first one stays.
         */
        private void handleLocalOffers(final List<Offer> list) {
            Ln.d("fc_offerwall", "MetaOfferProvider.handleLocalOfferWall() ");
            for (Offer o : list) {
                String key = o.getTitle();
                Offer existing = target.get(key);
                if (existing != null) {
                    if (existing.getAmount() < o.getAmount()) {
                        target.put(key, o);
                    }

                } else {
                    target.put(key, o);
                }
            }

        }
    }

    /**
     * Null profiles are ignored; otherwise the reload runs on a new thread, so the caller is not
     * blocked for up to the 40-second wait.
     */
    public void onProfileChanged( final SCProfile profile) {
        Ln.d("fc_offerwall","MetaOfferProvider.onDataChanged(Profile)");
        if(profile != null) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    reload();
                }
            };
            t.start();
        }

    }

}
