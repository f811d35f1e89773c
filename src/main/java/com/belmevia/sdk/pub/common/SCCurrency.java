/*
 * Maps ISO-style currency codes to enum constants and back, and gives each a display symbol. None
 * stands for a missing or unrecognised currency.
 */
package com.belmevia.sdk.pub.common;

public enum SCCurrency {

    None(""), Euro("EUR"), Dollar("USD"), GBP("GBP");

    public static final String __currencyEUR = "EUR";
    public static final String __currencyUSD = "USD";
    public static final String __currencyGPB = "GBP";

    private final String _name;

    SCCurrency(String name) {
        _name = name;
    }

    /**
     * Matches the stored code case-insensitively, so "usd" gives Dollar. Null, or a code that
     * matches no constant, falls back to None.
     */
    public static SCCurrency create(String currency) {
        SCCurrency ret = None;

        if (currency != null) {
            for(SCCurrency it : SCCurrency.values()) {
                if(it._name.equalsIgnoreCase(currency)) {
                    ret = it;
                    break;
                }
            }
        }

        return ret;
    }

    public String toSymbol() {
        // Stays "?" for None, since only the three real currencies set a symbol.
        String symbol = "?";
        switch (this) {
            case Euro:
                symbol = "\u20ac";
                break;
            case Dollar:
                symbol = "$";
                break;
            case GBP:
                symbol = "\u00A3";
                break;
            case None:
                break;
            default:
                break;

        }

        return symbol;
    }

    /**
     * Returns the currency code rather than the constant name, so Euro prints as "EUR".
     */
    @Override
    public String toString() {
        return _name;
    }

}
