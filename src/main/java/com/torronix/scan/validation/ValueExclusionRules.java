package com.torronix.scan.validation;

/**
 * At most 1,000 distinct custom values, keys of at most 1,000 and values of at most 100,000 characters.
 */
public final class ValueExclusionRules extends ExclusionRules {

    public ValueExclusionRules() {
        // Arguments are count, key length and value length, as in the type comment.
        super(1000, 1000, 100000);
    }

    public ExclusionResult checkValue(String key, String value) {
        return check(key, value);
    }
}
