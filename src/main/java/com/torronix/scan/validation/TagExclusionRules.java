package com.torronix.scan.validation;

/**
 * At most 50 distinct tags of at most 200 characters.
 */
public final class TagExclusionRules extends ExclusionRules {

    public TagExclusionRules() {
        // The value limit is unused, since checkTag always passes a null value.
        super(50, 200, 0);
    }

    public ExclusionResult checkTag(String tag) {
        return check(tag, null);
    }
}
