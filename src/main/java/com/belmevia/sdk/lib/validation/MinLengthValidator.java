/*
 * Checks that one String argument has at least minLength characters, optionally after trimming;
 * the limit is inclusive.
 */
package com.belmevia.sdk.lib.validation;

import com.belmevia.sdk.lib.events2.TypeChecks;

public class MinLengthValidator extends AbstractValidator {

    private int minLength;
    private boolean trimInput = false;

    public MinLengthValidator(String name, int minLength, boolean trimInput) {
        super(name);
        this.minLength = minLength;
        this.trimInput = trimInput;
    }

    public MinLengthValidator(String name, int minLength) {
        this(name, minLength, false);
    }

    @Override
    protected ValidationState evaluate(Object... params) {
        String str = (String) params[0];
        // With minLength 3, "  ab " is Invalid when trimming (length 2) and Valid otherwise
        // (length 5).
        if(trimInput) {
            str = str.trim();
        }
        return ValidationState.fromBoolean(
                str.length() >= minLength);
    }

    @Override
    protected boolean checkArguments(Object... params) {
        return TypeChecks.isInstanceOf(String.class, params);
    }
}
