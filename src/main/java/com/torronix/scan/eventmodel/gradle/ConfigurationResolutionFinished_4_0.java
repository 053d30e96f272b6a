package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.dependencies.ConfigurationResolutionResult_3_0;

import javax.annotation.Nullable;

/**
 * The end of the resolution of the configuration with the same id; its result refers to the tables
 * of the resolution data by index.
 */
public final class ConfigurationResolutionFinished_4_0 implements EventData {

    /**
     * Matches the id of the started event for the same configuration.
     */
    public final long id;
    /**
     * Both result and failureId may be null; nothing here requires exactly one to be set.
     */
    @Nullable
    public final ConfigurationResolutionResult_3_0 result;
    @Nullable
    public final Long failureId;

    public ConfigurationResolutionFinished_4_0(long id, @Nullable ConfigurationResolutionResult_3_0 result, @Nullable Long failureId) {
        this.id = id;
        this.result = result;
        this.failureId = failureId;
    }
}
