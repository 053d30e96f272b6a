/*
 * Immutable list of per-build coverage entries, each pairing a build id with its coverage bytes,
 * read and written through its generated implementation.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.immutables.value.Value;

@JsonSerialize(as = DownloadPartialCodeCoverageResponse.class)
@JsonDeserialize(as = DownloadPartialCodeCoverageResponse.class)
@Value.Immutable
public interface PartialCoverageReport {

    List<BuildCoverage> getPartialCoverageData();
}
