package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.plugin.internal.common.FingerprintBuilder;

/**
 * A test or test container as the build scan records it.
 */
public interface TestDescriptorData {

    String getName();

    String getClassName();

    String getDisplayName();

    /**
     * Writes what identifies the test.
     */
    void writeTo(FingerprintBuilder fingerprint);
}
