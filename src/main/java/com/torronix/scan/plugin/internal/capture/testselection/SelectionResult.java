package com.torronix.scan.plugin.internal.capture.testselection;

import java.time.Duration;
import java.util.Map;

/**
 * What predictive test selection selected of a task: tests per selected and not selected test
 * class, and the estimated durations of the classes not selected.
 */
public final class SelectionResult {

    /**
     * Keyed by test class name; selected and not-selected classes are kept in separate maps.
     */
    private final Map<String, Integer> selectedTestClasses;
    private final Map<String, Integer> notSelectedTestClasses;
    private final Map<String, Duration> notSelectedTestClassDurations;

    /**
     * The maps are kept as given, not copied, so later changes by the caller show here.
     */
    public SelectionResult(Map<String, Integer> selectedTestClasses, Map<String, Integer> notSelectedTestClasses, Map<String, Duration> notSelectedTestClassDurations) {
        this.selectedTestClasses = selectedTestClasses;
        this.notSelectedTestClasses = notSelectedTestClasses;
        this.notSelectedTestClassDurations = notSelectedTestClassDurations;
    }
}
