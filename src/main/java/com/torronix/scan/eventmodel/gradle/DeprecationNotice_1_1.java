/*
 * Immutable payload for one deprecation notice. DeprecatedUsage_1_1 holds this id in its notice
 * field, so a single notice can serve many usages.
 */
package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

import javax.annotation.Nullable;

/**
 * One distinct deprecation notice, which deprecated usages refer to by id.
 */
public final class DeprecationNotice_1_1 implements EventData {

    public final long id;
    public final String summary;
    public final String removalDetails;
    public final String type;
    /**
     * Of the five strings, only advice and documentationUrl may be null; summary, removalDetails
     * and type are not marked nullable.
     */
    @Nullable
    public final String advice;
    @Nullable
    public final String documentationUrl;

    public DeprecationNotice_1_1(long id, String summary, String removalDetails, String type, @Nullable String advice, @Nullable String documentationUrl) {
        this.id = id;
        this.summary = summary;
        this.removalDetails = removalDetails;
        this.type = type;
        this.advice = advice;
        this.documentationUrl = documentationUrl;
    }
}
