/*
 * Treats a String as a valid phone number when the E164 converter for the given country code turns
 * it into more than three characters.
 */
package com.belmevia.sdk.lib.validation;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events2.TypeChecks;
import com.belmevia.sdk.lib.phonenumber.NumberFormat2;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;

public class PhoneNumberValidator extends AbstractValidator {

    PhoneNumberConverter converter;

    public PhoneNumberValidator(String name, String countryCode) {
        super(name);
        converter = new PhoneNumberConverter(NumberFormat2.E164, countryCode);
    }

    @Override
    protected ValidationState evaluate(Object... params) {
        String str = (String) params[0];

        String output = converter.formatNumber(str);
        // With code "44", empty input formats to "+44" (three characters, Invalid), "7" formats to
        // "+447" (Valid), and "0" stays "0" (Invalid).
        return ValidationState.fromBoolean(!StringExtra2.isEmpty(output) && output.length() > 3);
    }

    @Override
    protected boolean checkArguments(Object... params) {
        return TypeChecks.isInstanceOf(String.class, params);
    }
}
