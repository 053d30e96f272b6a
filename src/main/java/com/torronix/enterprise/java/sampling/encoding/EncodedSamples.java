package com.torronix.enterprise.java.sampling.encoding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Samples of one measure, each as a percentage of the largest: a sample is about
 * {@code value * scale / 100}.
 */
public final class EncodedSamples {

    public final List<Integer> values;
    public final long scale;

    private EncodedSamples(List<Integer> values, long scale) {
        this.values = values;
        this.scale = scale;
    }

    public static EncodedSamples encode(List<Long> samples) {
        // At least 1, so there is no division by zero for empty or all-zero samples; e.g. samples
        // 50 and 200 give scale 200 and values 25 and 100.
        long scale = Math.max(1, samples.isEmpty() ? 1 : Collections.max(samples));
        List<Integer> values = new ArrayList<>(samples.size());
        // Rounded to whole percent, so a sample of 1 next to 1000 becomes 0.
        samples.forEach(sample -> values.add((int) Math.round(sample * 100.0 / scale)));
        return new EncodedSamples(values, scale);
    }
}
