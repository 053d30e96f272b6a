package com.torronix.scan.eventmodel.gradle.resourceusage;

import java.util.List;

/**
 * A series of resource usage samples, each a fraction of the scale.
 */
public final class ResourceUsageNormalizedSamples_1_0 {

    public final List<Integer> values;
    /**
     * Each value divided by scale gives its fraction; for example, 250 with scale 1000 is 25%.
     */
    public final long scale;

    public ResourceUsageNormalizedSamples_1_0(List<Integer> values, long scale) {
        this.values = values;
        this.scale = scale;
    }
}
