/*
 * Checks one String argument against a loose email pattern: some text, '@', some text, '.', and
 * some text.
 */
package com.belmevia.sdk.lib.validation;

import com.belmevia.sdk.lib.events2.TypeChecks;

import java.util.regex.Pattern;

public class EmailValidator extends AbstractValidator {
    private static final EmailValidator EMPTY = new EmailValidator("");
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile(".+\\@.+\\..+", Pattern.CASE_INSENSITIVE);

    public EmailValidator(String name) {
        super(name);
    }

    @Override
    protected ValidationState evaluate(Object... params) {
        String email = (String) params[0];
        return ValidationState.fromBoolean(EMAIL_PATTERN.matcher(email).find());
    }

    @Override
    protected boolean checkArguments(Object... params) {
        return TypeChecks.isInstanceOf(String.class, params);
    }
}
