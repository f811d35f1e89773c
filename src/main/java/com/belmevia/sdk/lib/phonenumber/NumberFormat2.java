/*
 * Output formats for PhoneNumberConverter; None makes formatting return null whenever a country
 * code is set.
 */
package com.belmevia.sdk.lib.phonenumber;

public enum NumberFormat2 {
    None,
    E164
}
