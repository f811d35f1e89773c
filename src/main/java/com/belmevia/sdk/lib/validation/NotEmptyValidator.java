/*
 * A String argument is Valid unless StringExtra.isNullOrEmpty reports it null or empty; arguments
 * rejected by TypeChecks make validate throw.
 */
package com.belmevia.sdk.lib.validation;

import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.events2.TypeChecks;

public class NotEmptyValidator extends AbstractValidator {

    public NotEmptyValidator(String name) {
        super(name);
    }

    @Override
    protected ValidationState evaluate(Object... params) {
        return ValidationState.fromBoolean(!StringExtra.isNullOrEmpty((String) params[0]));
    }

    @Override
    protected boolean checkArguments(Object... params) {
        return TypeChecks.isInstanceOf(String.class, params);
    }
}
