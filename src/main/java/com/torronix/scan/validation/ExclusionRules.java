package com.torronix.scan.validation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Limits on one kind of custom data: how many distinct entries are captured, and how long their
 * name and value may be. An entry equal to one already captured is accepted but not captured again.
 */
abstract class ExclusionRules {

    private final int maxCount;
    private final int maxNameLength;
    private final int maxValueLength;
    private final Set<List<String>> captured = new HashSet<>();

    ExclusionRules(int maxCount, int maxNameLength, int maxValueLength) {
        this.maxCount = maxCount;
        this.maxNameLength = maxNameLength;
        this.maxValueLength = maxValueLength;
    }

    /**
     * Synchronized so the duplicate check, the limit checks and the add happen as one step.
     */
    synchronized ExclusionResult check(String name, String value) {
        List<String> entry = new ArrayList<>(2);
        entry.add(name);
        entry.add(value);
        // Checked before the limits, so an entry already captured is accepted even at maxCount.
        // The 21st distinct link is OVER_MAX, but the first link again is DUPLICATE.
        if (captured.contains(entry)) {
            return ExclusionResult.DUPLICATE;
        }
        List<ExclusionReason> violations = new ArrayList<>();
        // Only captured entries count; excluded ones do not use up the limit.
        if (captured.size() >= maxCount) {
            violations.add(ExclusionReason.OVER_MAX);
        }
        if (name.length() > maxNameLength) {
            violations.add(ExclusionReason.TOO_LONG_NAME);
        }
        // Tags pass a null value, so only their name is checked.
        if (value != null && value.length() > maxValueLength) {
            violations.add(ExclusionReason.TOO_LONG_VALUE);
        }
        if (!violations.isEmpty()) {
            return ExclusionResult.excluded(violations);
        }
        captured.add(entry);
        return ExclusionResult.CAPTURE;
    }
}
