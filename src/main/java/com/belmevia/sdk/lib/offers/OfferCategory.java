/*
 * Lists offer categories with the text codes used in feeds; fromValue maps a code to its category
 * by exact, case-sensitive match.
 */
package com.belmevia.sdk.lib.offers;

import com.belmevia.lib.xml.StringExtra;

public enum OfferCategory {
    None(null),
    Free("free"),
    Download("download"),
    Video("video"),
    Survey("survey"),
    NonFree(null),
    Registration("registration"),
    Sale("shopping"),
    Mobile("mobile"),
    Game("game"),
    TopOffer("topoffer"),
    Other("")
    ;
    private static OfferCategory[] allValues = OfferCategory.values();
    private String value;

    private OfferCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static OfferCategory fromCustomValue(String value) {
        // Sets the value on the one shared Other constant, so every caller sees the latest custom
        // value.
        Other.value = value;
        return Other;
    }

    /**
     * Null or empty input and unknown codes return None; the constants whose value is null, None
     * and NonFree, are never matched.
     */
    public static OfferCategory fromValue(String value) {
        OfferCategory result = None;
        if (!StringExtra.isNullOrEmpty(value)) {
            result = None;
            for (OfferCategory t : allValues) {
                if (value.equals(t.value)) {
                    result = t;
                    break;
                }
            }
        }
        return result;


    }
}
