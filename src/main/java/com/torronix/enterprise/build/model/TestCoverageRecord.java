/*
 * Coverage upload payload for one build and target: build id, project coordinates, target path,
 * fingerprint and raw coverage bytes, serialized through its generated implementation.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@JsonSerialize(as = UploadPartialCodeCoverage.class)
@JsonDeserialize(as = UploadPartialCodeCoverage.class)
@Value.Immutable
public interface TestCoverageRecord {

    String getBuildId();

    String getProjectCoordinates();

    String getTargetPath();

    Fingerprint getFingerprint();

    byte[] getCoverageData();

    static TestCoverageRecord create(String buildId,
                                     String projectCoordinates,
                                     String targetPath,
                                     Fingerprint fingerprint,
                                     byte[] coverageData) {
        // Sets every attribute on the generated builder; build() checks that each mandatory
        // attribute was set, so all five arguments are needed.
        return UploadPartialCodeCoverage.builder()
                .buildId(buildId)
                .projectCoordinates(projectCoordinates)
                .targetPath(targetPath)
                .fingerprint(fingerprint)
                .coverageData(coverageData)
                .build();
    }
}
