/*
 * Turns on JUnit XML import capture only for Gradle versions that support it. On older versions
 * the call does nothing, and no listeners are registered.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.features.VersionFeatures;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.interning.OperationScope;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;

public class TestImportRegistrar {

    public static void registerJUnitXmlImport(EventSink eventSink,
                                              BuildOperationRegistry operations,
                                              ExceptionDataStore exceptionDataStore,
                                              OperationScope<? super TaskKey> taskIds,
                                              BuildAgentVersion gradleVersion) {
        // The version is passed on because the importer also checks it when it resolves the build
        // and task paths.
        if (gradleVersion.isAtLeast(VersionFeatures.JUNIT_XML_IMPORT)) {
            JUnitXmlTestImporter.registerXmlImportListener(eventSink, operations, exceptionDataStore, taskIds, gradleVersion);
        }
    }
}
