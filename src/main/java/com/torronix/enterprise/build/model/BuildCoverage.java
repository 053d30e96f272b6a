/*
 * Immutable value that pairs a build identifier with that build's raw coverage bytes; JSON reading
 * and writing both go through the generated implementation named in the annotations.
 */
package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutablePartialCoverageData.class)
@JsonDeserialize(as = ImmutablePartialCoverageData.class)
@Value.Immutable
public interface BuildCoverage {

    BuildId getBuildId();

    byte[] getCoverageData();
}
