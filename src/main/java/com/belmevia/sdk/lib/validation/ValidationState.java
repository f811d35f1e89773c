/*
 * Outcome of a validation; fromBoolean never yields Idle.
 */
package com.belmevia.sdk.lib.validation;

public enum ValidationState {
    Valid, Invalid, Idle;

    public static ValidationState fromBoolean(boolean valid) {
        return valid ? Valid : Invalid;
    }
}
