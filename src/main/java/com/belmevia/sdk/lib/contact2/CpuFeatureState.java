/*
 * Holds a process-wide CPU feature level, which starts at 1, and derives a NEON flag from it.
 */
package com.belmevia.sdk.lib.contact2;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;

public class CpuFeatureState {
    private static int featureLevel = 1;

    public static boolean isAdvancedLevel() {
        return featureLevel >= 2;
    }

    public static int getFeatureLevel() {
        return featureLevel;
    }

    public static void setFeatureLevel(int featureLevel) {
        CpuFeatureState.featureLevel = featureLevel;
    }

    /**
     * Returns 0 only when the level is 2 or more and NEON is reported; at the default level of 1
     * it returns 1.
     */
    public static int getNeonFlag() {
        return isAdvancedLevel() && NativeCpuFeatures.instance().safeIsNEON() ? 0 : 1;
    }
}
