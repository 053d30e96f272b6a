package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link TestCoverageRecord}, the body of a partial coverage upload.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "UploadPartialCodeCoverage", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class UploadPartialCodeCoverage implements TestCoverageRecord {
  private final String buildId;
  private final String projectCoordinates;
  private final String targetPath;
  private final Fingerprint fingerprint;
  private final byte[] coverageData;

  private UploadPartialCodeCoverage(Builder builder) {
    this.buildId = Objects.requireNonNull(builder.buildId, "buildId");
    this.projectCoordinates = Objects.requireNonNull(builder.projectCoordinates, "projectCoordinates");
    this.targetPath = Objects.requireNonNull(builder.targetPath, "targetPath");
    this.fingerprint = Objects.requireNonNull(builder.fingerprint, "fingerprint");
    this.coverageData = Objects.requireNonNull(builder.coverageData, "coverageData").clone();
  }

  @JsonProperty("buildId")
  @Override
  public String getBuildId() {
    return buildId;
  }

  @JsonProperty("projectCoordinates")
  @Override
  public String getProjectCoordinates() {
    return projectCoordinates;
  }

  @JsonProperty("targetPath")
  @Override
  public String getTargetPath() {
    return targetPath;
  }

  @JsonProperty("fingerprint")
  @Override
  public Fingerprint getFingerprint() {
    return fingerprint;
  }

  @JsonProperty("coverageData")
  @Override
  public byte[] getCoverageData() {
    return coverageData.clone();
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    if (!(another instanceof UploadPartialCodeCoverage)) return false;
    UploadPartialCodeCoverage that = (UploadPartialCodeCoverage) another;
    return buildId.equals(that.buildId)
        && projectCoordinates.equals(that.projectCoordinates)
        && targetPath.equals(that.targetPath)
        && fingerprint.equals(that.fingerprint)
        && Arrays.equals(coverageData, that.coverageData);
  }

  @Override
  public int hashCode() {
    return Objects.hash(buildId, projectCoordinates, targetPath, fingerprint, Arrays.hashCode(coverageData));
  }

  @Override
  public String toString() {
    return "UploadPartialCodeCoverage{buildId=" + buildId
        + ", projectCoordinates=" + projectCoordinates
        + ", targetPath=" + targetPath
        + ", fingerprint=" + fingerprint
        + ", coverageData=" + coverageData.length + " bytes}";
  }

  @Deprecated
  @JsonCreator
  static UploadPartialCodeCoverage fromJson(
      @JsonProperty("buildId") String buildId,
      @JsonProperty("projectCoordinates") String projectCoordinates,
      @JsonProperty("targetPath") String targetPath,
      @JsonProperty("fingerprint") Fingerprint fingerprint,
      @JsonProperty("coverageData") byte[] coverageData) {
    return (UploadPartialCodeCoverage) builder().buildId(buildId).projectCoordinates(projectCoordinates)
        .targetPath(targetPath).fingerprint(fingerprint).coverageData(coverageData).build();
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds instances of {@link UploadPartialCodeCoverage}; every attribute is required.
   */
  @Generated(from = "UploadPartialCodeCoverage", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private @Nullable String buildId;
    private @Nullable String projectCoordinates;
    private @Nullable String targetPath;
    private @Nullable Fingerprint fingerprint;
    private @Nullable byte[] coverageData;

    private Builder() {
    }

    public final Builder buildId(String buildId) {
      this.buildId = buildId;
      return this;
    }

    public final Builder projectCoordinates(String projectCoordinates) {
      this.projectCoordinates = projectCoordinates;
      return this;
    }

    public final Builder targetPath(String targetPath) {
      this.targetPath = targetPath;
      return this;
    }

    public final Builder fingerprint(Fingerprint fingerprint) {
      this.fingerprint = fingerprint;
      return this;
    }

    public final Builder coverageData(byte[] coverageData) {
      this.coverageData = coverageData;
      return this;
    }

    public TestCoverageRecord build() {
      return new UploadPartialCodeCoverage(this);
    }
  }
}
