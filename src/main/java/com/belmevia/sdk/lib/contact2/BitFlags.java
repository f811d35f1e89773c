package com.belmevia.sdk.lib.contact2;

/**
 * hasFlag is true if any bit of flag is set: value 0b0100 with flag 0b0110 gives true.
 */
public class BitFlags {
    /**
     * Check if given flags has a single flag inside
     * @param value the whole bit flags
     * @param flag the single flag to check for
     * @return true if flag is set
     */
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) != 0;
    }
}
