/*
 * Base for validators: validate throws IllegalArgumentException when checkArguments rejects the
 * arguments. Otherwise it wraps evaluate's state in a ValidationResult whose message is the
 * validator's name, and keeps it for getResult, which is null before the first validate call.
 */
package com.belmevia.sdk.lib.validation;

public abstract class AbstractValidator implements Validator {

    protected abstract ValidationState evaluate(Object... params);
    protected abstract boolean checkArguments(Object... params);

    private ValidationResult result;
    private String name = null;

    public AbstractValidator(String name) {
        this.name = name;
    }

    @Override
    public final ValidationResult validate(Object... params) {
        if(!checkArguments(params)) {
            throw new IllegalArgumentException();
        }
        result = new ValidationResult(evaluate(params), getName());
        return result;
    }

    public final String getName() {
        return name;
    }

    @Override
    public ValidationResult getResult() {
        return result;
    }
}
