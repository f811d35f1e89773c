/*
 * Completes registration data for number-based sign-up by deriving a missing e-mail and password
 * from the phone number.
 */
package com.belmevia.sdk.lib.contact2;

import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.core.C2CallSdk;

public class RegistrationValidator {

    /**
     * Fills a missing e-mail and/or password from the phone number.
     * Returns true only if something was filled in.
     */
    public static boolean prepareRegistration(SCRegistrationData regData) {
        boolean result = false;

        if(StringExtra2.isAnyEmpty(regData.getEmail(), regData.getPassword())) {
        	String nr = regData.getPhoneNumber();
        	// The number must format to a string of at least two characters that begins with "+",
        	// and a PIN must be present. Otherwise nothing is changed and false is returned.
        	final String formattedNr = PhoneNumberConverter.getDefaultInstance().formatNumber(nr);
            if(formattedNr == null || formattedNr.length() < 2 || !formattedNr.startsWith("+")) {
            	return false;
            }
        	
            if(StringExtra2.isAnyEmpty(formattedNr, regData.getNumberPIN())) {
                return false;
            }
            else {
                boolean generated = false;
                if(StringExtra2.isEmpty(regData.getEmail())) {
                	// The e-mail is filled first because the password below is derived from
                	// regData.getEmail(). By then that holds either the caller's address or the
                	// generated one.
                	regData.setEmail(C2CallSdk.context().getString(R.string.sc_number_registration_pattern, formattedNr));
                	generated = true;
                }
                if(StringExtra2.isEmpty(regData.getPassword())) {
                	// The password is the first eight characters of the Md5Utils.md5 result for
                	// the e-mail joined with a fixed suffix, so the same e-mail always yields the
                	// same password.
                	String passw = Md5Utils.md5(regData.getEmail() + "secret");                	
                	passw = passw.substring(0, 8);
                	regData.setPassword(passw);
                	generated = true;
                }
                result = generated;
            }
        }

        return result;
    }
}
