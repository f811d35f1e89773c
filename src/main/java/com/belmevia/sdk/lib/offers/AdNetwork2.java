/*
 * Maps network codes to ad network constants. fromCode compares the code case-insensitively with
 * each constant's code and returns the first match. It returns None for null, empty or unknown
 * codes.
 */
package com.belmevia.sdk.lib.offers;

import com.belmevia.sdk.lib.contact2.StringExtra2;

public enum AdNetwork2 {
    None(null),
    Flurry("flurry"),
    Aarki("aarki"),
    SponsorPay("sponsorpay"),
    TrialPay("trailpay"),
    RadiumOne("radiumone"),
    MdotM("mdotm"),
    SuperSonic("supersonic");

    private final static AdNetwork2[] allValues = AdNetwork2.values();
    /**
     * None's code is null, so equalsIgnoreCase never matches it; None is reached only as the
     * starting default.
     */
    public static AdNetwork2 fromCode(String code) {
        AdNetwork2 result = AdNetwork2.None;
        if (!StringExtra2.isEmpty(code)) {
            for (AdNetwork2 t : allValues) {
                if (code.equalsIgnoreCase(t.networkCode)) {
                    result = t;
                    break;
                }
            }
        }
        return result;
    }
    private String networkCode;

    private AdNetwork2(String networkCode) {
        this.networkCode = networkCode;
    }
}
