package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.deprecation.DeprecatedUsageOwnerRef_1_0;

import java.util.List;

import javax.annotation.Nullable;

/**
 * One distinct use of deprecated behaviour: its notice, the stack trace fragments that led to it
 * and the code that owns it.
 */
public final class DeprecatedUsage_1_1 implements EventData {

    /**
     * Id of a DeprecationNotice_1_1, which usages refer to by id.
     */
    public final long notice;
    /**
     * These refer to the stack trace fragments of DeprecatedUsageTraceData_1_1.
     */
    public final List<Long> stackTraceFragments;
    @Nullable
    public final String contextualAdvice;
    /**
     * Null when no owning code is recorded.
     */
    @Nullable
    public final DeprecatedUsageOwnerRef_1_0 owner;

    public DeprecatedUsage_1_1(long notice, List<Long> stackTraceFragments, @Nullable String contextualAdvice, @Nullable DeprecatedUsageOwnerRef_1_0 owner) {
        this.notice = notice;
        this.stackTraceFragments = stackTraceFragments;
        this.contextualAdvice = contextualAdvice;
        this.owner = owner;
    }
}
