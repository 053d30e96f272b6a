package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * Whether the build scan is uploaded in the background.
 */
public final class BuildScanUploadSettings_1_0 implements EventData {

    /**
     * True means the scan upload runs in the background.
     */
    public final boolean enabled;

    public BuildScanUploadSettings_1_0(boolean enabled) {
        this.enabled = enabled;
    }
}
