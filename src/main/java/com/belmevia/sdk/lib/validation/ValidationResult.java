/*
 * Pairs a ValidationState with an optional message, into which AbstractValidator puts the
 * validator name. An Idle state makes both isValid and isInvalid false.
 */
package com.belmevia.sdk.lib.validation;

public class ValidationResult {

    /**
     * Shared results that carry no message.
     */
    public static ValidationResult VALID = new ValidationResult(true);
    public static ValidationResult INVALID = new ValidationResult(false);

    private ValidationState state;
    private String message;

    public ValidationResult(boolean valid) {
        this(valid, null);
    }

    public ValidationResult(boolean valid, String message) {
        this(valid ? ValidationState.Valid : ValidationState.Invalid, message);
    }

    public ValidationResult(ValidationState state, String message) {
        this.state = state;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isValid() {
        return state == ValidationState.Valid;
    }

    public boolean isInvalid() {
        return state == ValidationState.Invalid;
    }
}
