package com.torronix.enterprise.java.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Runs a chain of checks on one value and reports every check that failed at once.
 */
public final class Validator<T> {

    private final T value;
    /**
     * Failures accumulate in the order of the checks and are never cleared.
     */
    private final List<String> failures = new ArrayList<>();

    private Validator(T value) {
        this.value = value;
    }

    public static <T> Validator<T> of(T value) {
        return new Validator<>(value);
    }

    /**
     * Extracts a property, tests it, and records the message built from it when the test fails.
     */
    public <V> Validator<T> check(Function<? super T, ? extends V> property, Predicate<? super V> isValid, Function<? super V, String> message) {
        // The property is extracted once, and that same value goes to both the test and the
        // message.
        V propertyValue = property.apply(value);
        if (!isValid.test(propertyValue)) {
            failures.add(message.apply(propertyValue));
        }
        return this;
    }

    /**
     * Throws the exception built from the failures, if any check failed.
     */
    public void orThrow(Function<? super Failure, ? extends RuntimeException> exception) {
        // With no failures, nothing is thrown and the exception function is not called.
        if (!failures.isEmpty()) {
            throw exception.apply(new Failure(failures));
        }
    }

    public static final class Failure {

        private final List<String> messages;

        private Failure(List<String> messages) {
            this.messages = messages;
        }

        public String getMessage() {
            // Joins the messages in check order, so two failures read "a; b".
            return String.join("; ", messages);
        }
    }
}
