package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

import javax.annotation.Nullable;

/**
 * The end of the build, with the exception id of its failure if it failed.
 */
public final class BuildFinished_1_1 implements EventData {

    /**
     * Boxed so that null can mark a build that did not fail.
     */
    @Nullable
    public final Long failureId;

    public BuildFinished_1_1(@Nullable Long failureId) {
        this.failureId = failureId;
    }
}
