/*
 * Turns free-form phone number input into an international form with '+' and a country code held
 * by each instance. formatNumber and formatNumberWithPrefix pass to formatNumberWithOptions, which
 * strips the input with stripNonDigits and, for E164, sends it through normalizeNumber and
 * applyTrunkPrefix, both of which take the code from getCountryPrefix. A shared default instance
 * is built at class load from the device country, and later code changes on it are published
 * through a static EventDispatcher.
 */
package com.belmevia.sdk.lib.phonenumber;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events2.EventDispatcher;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SCCountry;

public class PhoneNumberConverter {
    /**
     * Written by each formatNumberWithOptions call and read by getCountryPrefix; the formatting
     * methods are synchronized because this per-call option lives in a field.
     */
    private boolean addPlusPrefix = true;

    /* Length of the international dialling prefix (00). */
    private static int internationalPrefixLength = 2;

    private static String allowedChars = "+0123456789";

    /**
     * Holder of the current default country code, updated whenever the country code of the
     * default instance is set.
     */
    private static EventDispatcher<String> defaultCountryCodeHolder = new EventDispatcher<String>();

    /**
     * The default instance, using the E164 format.
     */
    private static PhoneNumberConverter defaultInstance;

    /**
     * The number format provided on ctor.
     */
    private final NumberFormat2 format;

    /**
     * The user's country code provided on ctor.
     */
    private String countryCode;

    static {
        // Declared after defaultCountryCodeHolder, so the holder already exists when this block
        // runs. The fallback code stays when there is no SDK context or the device country reports
        // code 0.
        String defaultCountryCodeStr = "44";
        if(C2CallSdk.context() != null) {
            SCCountry defaultCountry = DeviceInfo.getSCCountry(C2CallSdk.context(), null);
            if (defaultCountry != null) {
                if(defaultCountry.getCode() != 0) {
                    defaultCountryCodeStr = "" + defaultCountry.getCode();
                }
            }
        }
        // defaultInstance is still null while this constructor runs, so setCountryCode does not
        // publish here; only later calls on the default instance update the holder.
        defaultInstance = new PhoneNumberConverter(NumberFormat2.E164, defaultCountryCodeStr) ;
    }

    public static EventDispatcher<String> getDefaultCountryCodeHolder() {
        return defaultCountryCodeHolder;
    }

    /**
     * Creates a new instance which handles numbers in the given format for the given countryCode.
     *
     * @param format
     * @param countryCode
     *            A leading '+' is removed.
     */
    public PhoneNumberConverter(NumberFormat2 format, String countryCode) {
        Ln.d("fc_tmp", "PhoneNumberConverter - defaultCountryCode() - %s", countryCode);
        assert format != null;
        this.format = format;
        setCountryCode(countryCode);
    }

    public static PhoneNumberConverter getDefaultInstance() {
        return defaultInstance;
    }

    public void setCountryCode(String countryCode) {
        // Strips one leading '+', so "+44" is stored as "44"; null is stored unchanged.
        if (countryCode != null && countryCode.startsWith("+")) countryCode = countryCode.substring(1);
        this.countryCode = countryCode;
        if(this == defaultInstance)
        {
            defaultCountryCodeHolder.setValue(countryCode);
        }
    }

    public String getCountryCode()
    {
        // A null code is filled lazily and assigned to the field directly, so the holder is not
        // notified; until then formatting returns only the stripped input.
        if(countryCode == null) {
            Ln.d("fc_tmp", "PhoneNumberConverter.getDefaultCountryCode() - no default country set -> finding best fit...");
            countryCode = "" + findBestFitCountryCode();
        }

        return StringExtra2.nullToEmpty(countryCode);
    }

    /**
     * Takes the facade's default country when its code is nonzero and also stores that code back
     * through setDefaultCountryCode; otherwise returns 44 and stores nothing.
     */
    private int findBestFitCountryCode() {
        int result = 44;
        SCCountry country = SCCoreFacade.instance().getDefaultCountry(C2CallSdk.context());
        if(country != null) {
            if(country.getCode() != 0) {
                result = country.getCode();
                SCCoreFacade.instance().setDefaultCountryCode("" + country.getCode());
            }
        }

        Ln.d("fc_tmp", "PhoneNumberConverter.findBestFitCountryCode() - country: %s -> code: %d", country, result);
        return result;
    }

    public String formatNumber(String number) {
        return formatNumberWithPrefix(number, true);
    }


    public synchronized String formatNumberWithPrefix(String number, boolean addPlusPrefix) {
        return formatNumberWithOptions(number, addPlusPrefix, false);
    }

    public synchronized String formatNumberWithOptions(String number, boolean addPlusPrefix, boolean emptyIfBlank) {
        this.addPlusPrefix = addPlusPrefix;
        // Example with code "44": "(0123) 456" strips to "0123456", and applyTrunkPrefix then
        // gives "+44123456".
        String strRet = stripNonDigits(number);

        if (countryCode != null) {
            switch (format) {
                case E164:
                    strRet = normalizeNumber(strRet, emptyIfBlank);
                    break;
                default:
                    strRet = null;
                    break;
            }
        }

        return strRet;
    }

    public static String stripNonDigits(String str) {
        String strRet;
        if (StringExtra2.isEmpty(str))
            strRet = "";
        else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length(); ++i) {
                char ch = str.charAt(i);
                if (isAllowedChar(ch)) {
                    // The index counts positions in the original string, so "+1" keeps its '+',
                    // but " +1" becomes "1" and "1+2" becomes "12".
                    if(ch != '+' || i == 0) sb.append(ch);
                }
            }
            strRet = sb.toString();
        }
        return strRet;
    }

    private static boolean isAllowedChar(char ch) {
        return allowedChars.contains("" + ch);
    }

    private String normalizeNumber(String num, boolean emptyIfBlank) {
        String strRet;
        // Blank input gives "" when emptyIfBlank is set and the bare prefix, such as "+44",
        // otherwise; a number that starts with neither '+' nor '0', such as "7700", becomes
        // "+447700".
        if (StringExtra2.isEmpty(num)) {
            if (emptyIfBlank)
                strRet = "";
            else
                strRet = getCountryPrefix();
        } else if (num.startsWith("+"))
            strRet = num;
        else if(num.charAt(0) == '0') {
            strRet = applyTrunkPrefix(num);
        } else {
            strRet = getCountryPrefix() + num;
        }
        return strRet;
    }

    private String applyTrunkPrefix(String num) {
        if(num.charAt(0) == '0') {
            if(countryCode != null) {
                // Inputs shorter than three characters, such as "0" or "01", are returned
                // unchanged.
                if(num.length() < internationalPrefixLength + 1) {
                    return num;
                } else {
                    // With code "1", "01144123" gives "+44123". Otherwise a leading "00" becomes
                    // '+', so "0049301" gives "+49301", and a single leading '0' is replaced by
                    // the country prefix, so "0123" gives "+44123" with code "44".
                    if(countryCode.equals("1") && num.length() > 2 && num.startsWith("011")) {
                        return "+" + num.substring("011".length());
                    }
                    else if(num.charAt(1) == '0') {
                        return "+" + num.substring(internationalPrefixLength);
                    }
                    else {
                        return getCountryPrefix() + num.substring(1);
                    }
                }
            }
        }
        return num;
    }

    private String getCountryPrefix() {

        // An empty code falls back to "1". When addPlusPrefix is false, the whole prefix is
        // dropped and not just the '+', so "0123" yields "123".
        String prefix = StringExtra2.isEmpty(countryCode) ? "1" : countryCode;

        if(addPlusPrefix) {
            prefix = "+" + prefix;
        }
        else {
            prefix = "";
        }
        return prefix;
    }


}
