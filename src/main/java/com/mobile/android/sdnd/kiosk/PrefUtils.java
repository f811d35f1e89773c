/*
 * Stores and reads a kiosk-mode flag in the app's default shared preferences. The flag reads as
 * false until it has been set, and setting it commits the write before returning.
 */
package com.mobile.android.sdnd.kiosk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    private static final String PREF_KIOSK_MODE = "pref_kiosk_mode";

    public static boolean isKioskModeActive(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_KIOSK_MODE, false);
    }

    public static void setKioskModeActive(final boolean active, final Context context) {
        final  SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_KIOSK_MODE, active).commit();
    }

}
