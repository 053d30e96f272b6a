package com.torronix.scan.plugin.internal.capture.compilejava;

import com.torronix.scan.eventmodel.gradle.AnnotationProcessorExecutionData_1_0;

import javax.annotation.Nullable;

/**
 * The build-level data of Java compilation, such as annotation processors. No listener records it
 * yet, so there is nothing to report.
 */
public final class CompileJavaDataStore {

    @Nullable
    public AnnotationProcessorExecutionData_1_0 toEventData() {
        // Always null: no annotation processor data is reported, whatever the build compiles.
        return null;
    }
}
