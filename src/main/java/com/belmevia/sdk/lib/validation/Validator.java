/*
 * Contract for validators: validate evaluates arguments into a result, and getResult returns a
 * stored result.
 */
package com.belmevia.sdk.lib.validation;

public interface Validator {
    public ValidationResult validate(Object... params);
    public ValidationResult getResult();
}
