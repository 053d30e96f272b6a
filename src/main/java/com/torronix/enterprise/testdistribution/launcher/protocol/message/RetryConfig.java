package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * How the failed tests of a request are retried: how often, in which JVM, which of them (the
 * filter), which run again with their whole class, and whether a test that failed and is then
 * skipped when it runs again fails.
 */
public final class RetryConfig implements Serializable {

    private final int maxRetries;
    private final int maxFailures;
    private final boolean retryInSameJvm;
    private final Set<String> includeClasses;
    private final Set<String> includeAnnotationClasses;
    private final Set<String> excludeClasses;
    private final Set<String> excludeAnnotationClasses;
    private final Set<String> classRetryIncludeClasses;
    private final Set<String> classRetryIncludeAnnotationClasses;
    private final boolean failOnSkippedAfterRetry;

    private RetryConfig(int maxRetries, int maxFailures, boolean retryInSameJvm, Set<String> includeClasses, Set<String> includeAnnotationClasses, Set<String> excludeClasses,
                        Set<String> excludeAnnotationClasses, Set<String> classRetryIncludeClasses, Set<String> classRetryIncludeAnnotationClasses, boolean failOnSkippedAfterRetry) {
        this.maxRetries = maxRetries;
        this.maxFailures = maxFailures;
        this.retryInSameJvm = retryInSameJvm;
        // Sorted copies, so equal settings serialize in the same order.
        this.includeClasses = new TreeSet<>(includeClasses);
        this.includeAnnotationClasses = new TreeSet<>(includeAnnotationClasses);
        this.excludeClasses = new TreeSet<>(excludeClasses);
        this.excludeAnnotationClasses = new TreeSet<>(excludeAnnotationClasses);
        this.classRetryIncludeClasses = new TreeSet<>(classRetryIncludeClasses);
        this.classRetryIncludeAnnotationClasses = new TreeSet<>(classRetryIncludeAnnotationClasses);
        this.failOnSkippedAfterRetry = failOnSkippedAfterRetry;
    }

    /**
     * Without retries, the other settings do not matter and are left out.
     */
    public static RetryConfig normalized(int maxRetries, int maxFailures, boolean retryInSameJvm, Set<String> includeClasses, Set<String> includeAnnotationClasses,
                                         Set<String> excludeClasses, Set<String> excludeAnnotationClasses, Set<String> classRetryIncludeClasses,
                                         Set<String> classRetryIncludeAnnotationClasses, boolean failOnSkippedAfterRetry) {
        // Zero or negative retries: maxFailures becomes 0, the filters empty and
        // failOnSkippedAfterRetry false, so every setting that retries nothing is sent in the same
        // form. retryInSameJvm is kept as given.
        if (maxRetries <= 0) {
            Set<String> none = Collections.emptySet();
            return new RetryConfig(0, 0, retryInSameJvm, none, none, none, none, none, none, false);
        }
        return new RetryConfig(maxRetries, maxFailures, retryInSameJvm, includeClasses, includeAnnotationClasses, excludeClasses, excludeAnnotationClasses,
            classRetryIncludeClasses, classRetryIncludeAnnotationClasses, failOnSkippedAfterRetry);
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getMaxFailures() {
        return maxFailures;
    }

    public boolean getRetryInSameJvm() {
        return retryInSameJvm;
    }

    public boolean getFailOnSkippedAfterRetry() {
        return failOnSkippedAfterRetry;
    }

    /**
     * The failed tests of a class may run again when the class matches an include of the filter,
     * if it has any, and none of its excludes.
     */
    public boolean isRetryable(String className, Annotation[] annotations) {
        // Empty includes let every class retry, and excludes win over includes. For example, with
        // includes {com.a.*} and excludes {com.a.Slow}, com.a.Fast retries, while com.a.Slow and
        // com.b.X do not.
        return (includeClasses.isEmpty() && includeAnnotationClasses.isEmpty() || ClassCriteria.matches(includeClasses, includeAnnotationClasses, className, annotations))
            && !ClassCriteria.matches(excludeClasses, excludeAnnotationClasses, className, annotations);
    }

    /**
     * Whether a failed test of the class runs again with all the tests of its class.
     */
    public boolean isClassRetry(String className, Annotation[] annotations) {
        // Empty class-retry sets match nothing, so by default only the failed test runs again.
        return ClassCriteria.matches(classRetryIncludeClasses, classRetryIncludeAnnotationClasses, className, annotations);
    }
}
