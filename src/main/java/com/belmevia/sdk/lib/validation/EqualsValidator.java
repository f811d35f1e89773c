/*
 * Two String arguments are Valid only when both are non-null, non-empty and equal, so two empty
 * strings are Invalid; arguments rejected by TypeChecks.isPairOf make validate throw.
 */
package com.belmevia.sdk.lib.validation;

import com.belmevia.sdk.lib.events2.TypeChecks;

public class EqualsValidator extends AbstractValidator {

    public EqualsValidator(String name) {
        super(name);
    }

    @Override
    protected ValidationState evaluate(Object... params) {
        String str1 = (String) params[0];
        String str2 = (String) params[1];
        return ValidationState.fromBoolean(
                str1 != null &&
                        str2 != null &&
                        str1.length() > 0 &&
                        str2.length() > 0 &&
                        str1.equals(str2));
    }

    @Override
    protected boolean checkArguments(Object... params) {
        return TypeChecks.isPairOf(String.class, String.class, params);
    }
}
