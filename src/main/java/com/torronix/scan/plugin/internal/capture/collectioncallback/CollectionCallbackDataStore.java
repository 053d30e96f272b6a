package com.torronix.scan.plugin.internal.capture.collectioncallback;

import com.torronix.scan.eventmodel.gradle.CollectionCallbackData_1_0;

import javax.annotation.Nullable;

/**
 * The build-level data of domain object collection callbacks. No listener records them yet, so
 * there is nothing to report.
 */
public final class CollectionCallbackDataStore {

    @Nullable
    public CollectionCallbackData_1_0 toEventData() {
        // Always null: there is no collection callback data to report.
        return null;
    }
}
