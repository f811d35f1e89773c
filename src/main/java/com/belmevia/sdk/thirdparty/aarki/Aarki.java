/*
 * Talks to the Aarki ad network over HTTP: it fetches an offer feed for a user and sends an
 * install postback. The placement id, salt and postback secret live in static fields, and
 * instance() reloads them from AffiliateManager whenever that network's id is ready. getFeed and
 * handleCPI therefore only see configured values after instance() has run at a moment when the id
 * was ready. getFeed signs each request with an MD5 tracking label built from the user, the
 * advertising id and the salt. handleCPI runs its GET on a new thread and records a Flurry event
 * when the reply is "yes".
 */
package com.belmevia.sdk.thirdparty.aarki;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.core.management.ads.AdNetworkType;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.HttpUtils;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.time.KeyValuePair;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;

public final class Aarki {

    private static String __placementId = null;
    private static String __salt = null;
    private static String __postbackSecret = null;
    /**
     * Until instance() finds the id ready, this still holds the literal %s placeholder with no
     * secret filled in.
     */
    private static String __cpiPostbackUrl = "http://postback.aarki.net/pbn/install?ofr=%s";

    private static final String __paramDeviceId = "&device_id=%s";
    private static final String __paramPhoneId = "&phone_id=%s";

    /**
     * Created eagerly. The public constructor also allows separate instances, each with its own
     * digest, while the configuration stays shared in the statics.
     */
    private static Aarki __instance = new Aarki();
    private MessageDigest _md5;

    public static Aarki instance() {
        if (AffiliateManager.instance().isAdNetworIdReady(AdNetworkType.ADN_AARKI)) {
            __placementId = AffiliateManager.instance().getAdNetworkId(AdNetworkType.ADN_AARKI, null);
            __salt = AffiliateManager.instance().getAdNetworkSecret(AdNetworkType.ADN_AARKI, null);
            __postbackSecret = AffiliateManager.instance().getAdNetworkParameter(AdNetworkType.ADN_AARKI, "PostbackSecret", null);
            // The URL is rebuilt from the fixed base on every call, so repeated calls never stack
            // secrets. A null secret is formatted as the text "null".
            __cpiPostbackUrl = String.format("http://postback.aarki.net/pbn/install?ofr=%s", __postbackSecret);
        }
        return __instance;
    }

    public Aarki() {
        try {
            _md5 = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hex MD5 of userId:advertisingId:salt. For example, user 42 with advertising id A and salt S
     * hashes the string "42:A:S".
     */
    private String getTrackingLabel(Context context, String userId) {
        // The digest object is reused by every call, so any leftover state is cleared before
        // hashing.
        _md5.reset();
        String id = userId + ":" + DeviceInfo.getAdvertisingId(context) + ":" + __salt;
        _md5.update(id.getBytes());
        return StringExtra2.bytesToHex(_md5.digest());
    }

    public String getFeed(Context context, String userId) {
        String res = null;
        // Without a placement id no request is made and the caller gets null.
        if (__placementId == null) {
            Ln.w("fc_offerwall", "* * * Aarki.getFeed() - placement id is null");
            return null;
        } else {
            // The id is mapped first so that the same mapped value is both sent as user_id and
            // hashed into tracking_label.
            userId = AffiliateManager.instance().getUserIdForAdnetworks(userId);
            String tl = getTrackingLabel(context, userId);
            LinkedList<KeyValuePair<String, String>> nvps = new LinkedList<KeyValuePair<String, String>>();
            nvps.add(new KeyValuePair<String, String>("src", __placementId));
            nvps.add(new KeyValuePair<String, String>("user_id", userId));
            nvps.add(new KeyValuePair<String, String>("phone_id", DeviceInfo.getDeviceId(context)));
            nvps.add(new KeyValuePair<String, String>("device_id", DeviceInfo.getAdvertisingId(context)));
            nvps.add(new KeyValuePair<String, String>("tracking_label", tl));
            res = HttpUtils.httpPost("http://ar.aarki.net/offers", nvps);
            // Wraps the raw reply as {"response":{"offers":...}}. A null reply becomes the literal
            // null inside the wrapper.
            res = "{\"response\":{\"offers\":" + res + "}}";
            Ln.d("fc_offerwall", "* * * * * * Aarki Result: %s", res);
        }
        return res;
    }

    public void handleCPI(final Context context) {
        // Runs on a fresh thread so the network call never blocks the caller. Any exception is
        // only printed.
        new Thread(){
            public void run() {
                try {
                    final StringBuilder sb = new StringBuilder(__cpiPostbackUrl);
                    String dev = DeviceInfo.getAdvertisingId(context);
                    String phone = DeviceInfo.getDeviceId(context);
                    // The phone id is sent only when it is non-empty and is neither "0" nor
                    // fifteen zeros. The device id is always appended, so a phone "0" gives
                    // ...ofr=S&device_id=A.
                    if(phone != null && phone.length() != 0 && !phone.equals("0") && !phone.equals("000000000000000"))
                        sb.append(String.format(__paramPhoneId, phone));
                    sb.append(String.format(__paramDeviceId, dev));
                    String cpiUrl = sb.toString();
                    Ln.d("fc_offerwall", "* * * Aarki CPI url: %s", cpiUrl);
                    String res = HttpUtils.httpGet(cpiUrl);
                    Ln.d("fc_offerwall", "* * * Aarki CPI respones: %s", res);
                    // Only the exact body "yes" records the event. Any other reply, including
                    // null, is ignored.
                    if ("yes".equals(res)) {
                        Flurry.onEvent(FlurryEventType.AarkiCPI);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }.start();

    }

}
