/*
 * Declares a Test task's retry settings as task inputs: two counts and a flag, plus nested Filter
 * and ClassRetryCriteria sets of class names and annotations.
 * TestRetryConfigurationInternal.useExtension links every member to the same-named member of
 * another retry extension, so a new member needs a line there too.
 */
package com.torronix.develocity.agent.gradle.test;

import org.gradle.api.provider.Property;
import org.gradle.api.provider.SetProperty;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Nested;

/**
 * Retry of a Test task's failed tests.
 */
public interface TestRetryConfiguration {

    /**
     * TestRetryConfigurationInternal.isActive reads this with get(), which throws when no value is
     * set.
     */
    @Input
    Property<Integer> getMaxRetries();

    @Input
    Property<Integer> getMaxFailures();

    @Input
    Property<Boolean> getFailOnSkippedAfterRetry();

    @Nested
    Filter getFilter();

    @Nested
    ClassRetryCriteria getClassRetry();

    /**
     * Which failed tests are retried.
     */
    interface Filter {

        @Input
        SetProperty<String> getIncludeClasses();

        @Input
        SetProperty<String> getIncludeAnnotationClasses();

        @Input
        SetProperty<String> getExcludeClasses();

        @Input
        SetProperty<String> getExcludeAnnotationClasses();
    }

    /**
     * Test classes that are retried as a whole.
     */
    interface ClassRetryCriteria {

        @Input
        SetProperty<String> getIncludeClasses();

        @Input
        SetProperty<String> getIncludeAnnotationClasses();
    }
}
