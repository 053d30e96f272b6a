package com.torronix.scan.validation;

import java.util.Collections;
import java.util.List;

/**
 * The verdict of the rules on one entry: excluded with its violations, captured, or accepted but
 * not captured again because an equal entry already was.
 */
public final class ExclusionResult {

    static final ExclusionResult CAPTURE = new ExclusionResult(Collections.emptyList(), true);
    /**
     * Like CAPTURE it has no violations, so only shouldCapture tells the two apart.
     */
    static final ExclusionResult DUPLICATE = new ExclusionResult(Collections.emptyList(), false);

    public final List<ExclusionReason> violations;
    private final boolean capture;

    private ExclusionResult(List<ExclusionReason> violations, boolean capture) {
        this.violations = violations;
        this.capture = capture;
    }

    /**
     * The rules pass only non-empty lists; an empty one would read as not excluded.
     */
    static ExclusionResult excluded(List<ExclusionReason> violations) {
        return new ExclusionResult(Collections.unmodifiableList(violations), false);
    }

    public boolean isExcluded() {
        return !violations.isEmpty();
    }

    public boolean shouldCapture() {
        return capture;
    }
}
