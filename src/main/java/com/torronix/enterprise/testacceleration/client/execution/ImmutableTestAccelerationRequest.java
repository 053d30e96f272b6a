package com.torronix.enterprise.testacceleration.client.execution;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import com.torronix.enterprise.testacceleration.client.model.RequestIdentifier;
import com.torronix.enterprise.testacceleration.client.model.TestTargetIdentifier;
import com.torronix.enterprise.testacceleration.client.executor.WorkspaceOptions;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.RetryConfig;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "TestAccelerationRequest", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class ImmutableTestAccelerationRequest extends TestAccelerationRequest {
  private final RequestIdentifier requestIdentifier;
  private final TestTargetIdentifier testTargetIdentifier;
  private final DiscoverTestsCommand discoverTestsCommand;
  private final WorkspaceOptions workspaceOptions;
  private final ForkOptions forkOptions;
  private final @Nullable Long forkEvery;
  private final RetryConfig retryConfig;
  private final boolean captureTrimmedStackTraces;
  private final DistributionConfig testDistributionConfig;
  private final PredictiveTestSelectionConfig predictiveTestSelectionConfig;
  private final CodeCoverageConfig codeCoverageConfig;

  private ImmutableTestAccelerationRequest() {
    this.requestIdentifier = null;
    this.testTargetIdentifier = null;
    this.discoverTestsCommand = null;
    this.workspaceOptions = null;
    this.forkOptions = null;
    this.forkEvery = null;
    this.retryConfig = null;
    this.captureTrimmedStackTraces = false;
    this.testDistributionConfig = null;
    this.predictiveTestSelectionConfig = null;
    this.codeCoverageConfig = null;
  }

  private ImmutableTestAccelerationRequest(RequestIdentifier requestIdentifier, TestTargetIdentifier testTargetIdentifier, DiscoverTestsCommand discoverTestsCommand, WorkspaceOptions workspaceOptions, ForkOptions forkOptions, @Nullable Long forkEvery, RetryConfig retryConfig, boolean isCaptureTrimmedStackTraces, DistributionConfig testDistributionConfig, PredictiveTestSelectionConfig predictiveTestSelectionConfig, CodeCoverageConfig codeCoverageConfig) {
    this.requestIdentifier = Objects.requireNonNull(requestIdentifier, "requestIdentifier");
    this.testTargetIdentifier = Objects.requireNonNull(testTargetIdentifier, "testTargetIdentifier");
    this.discoverTestsCommand = Objects.requireNonNull(discoverTestsCommand, "discoverTestsCommand");
    this.workspaceOptions = Objects.requireNonNull(workspaceOptions, "workspaceOptions");
    this.forkOptions = Objects.requireNonNull(forkOptions, "forkOptions");
    this.forkEvery = forkEvery;
    this.retryConfig = Objects.requireNonNull(retryConfig, "retryConfig");
    this.captureTrimmedStackTraces = isCaptureTrimmedStackTraces;
    this.testDistributionConfig = Objects.requireNonNull(testDistributionConfig, "testDistributionConfig");
    this.predictiveTestSelectionConfig = Objects.requireNonNull(predictiveTestSelectionConfig, "predictiveTestSelectionConfig");
    this.codeCoverageConfig = Objects.requireNonNull(codeCoverageConfig, "codeCoverageConfig");
  }

  private ImmutableTestAccelerationRequest(ImmutableTestAccelerationRequestBuilder builder) {
    this.requestIdentifier = builder.requestIdentifier;
    this.testTargetIdentifier = builder.testTargetIdentifier;
    this.discoverTestsCommand = builder.discoverTestsCommand;
    this.workspaceOptions = builder.workspaceOptions;
    this.forkOptions = builder.forkOptions;
    this.forkEvery = builder.forkEvery;
    this.retryConfig = builder.retryConfig;
    this.captureTrimmedStackTraces = builder.captureTrimmedStackTraces;
    this.testDistributionConfig = builder.testDistributionConfig;
    this.predictiveTestSelectionConfig = builder.predictiveTestSelectionConfig;
    this.codeCoverageConfig = builder.codeCoverageConfig;
  }

  @Override
  public RequestIdentifier getRequestIdentifier() {
    return requestIdentifier;
  }

  @Override
  public TestTargetIdentifier getTestTargetIdentifier() {
    return testTargetIdentifier;
  }

  @Override
  public DiscoverTestsCommand getDiscoverTestsCommand() {
    return discoverTestsCommand;
  }

  @Override
  public WorkspaceOptions getWorkspaceOptions() {
    return workspaceOptions;
  }

  @Override
  public ForkOptions getForkOptions() {
    return forkOptions;
  }

  @Override
  public @Nullable Long getForkEvery() {
    return forkEvery;
  }

  @Override
  public RetryConfig getRetryConfig() {
    return retryConfig;
  }

  @Override
  public boolean isCaptureTrimmedStackTraces() {
    return captureTrimmedStackTraces;
  }

  @Override
  public DistributionConfig getTestDistributionConfig() {
    return testDistributionConfig;
  }

  @Override
  public PredictiveTestSelectionConfig getPredictiveTestSelectionConfig() {
    return predictiveTestSelectionConfig;
  }

  @Override
  public CodeCoverageConfig getCodeCoverageConfig() {
    return codeCoverageConfig;
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTestAccelerationRequest
        && equalTo(0, (ImmutableTestAccelerationRequest) another);
  }

  private boolean equalTo(int synthetic, ImmutableTestAccelerationRequest another) {
    return requestIdentifier.equals(another.requestIdentifier)
        && testTargetIdentifier.equals(another.testTargetIdentifier)
        && discoverTestsCommand.equals(another.discoverTestsCommand)
        && workspaceOptions.equals(another.workspaceOptions)
        && forkOptions.equals(another.forkOptions)
        && Objects.equals(forkEvery, another.forkEvery)
        && retryConfig.equals(another.retryConfig)
        && captureTrimmedStackTraces == another.captureTrimmedStackTraces
        && testDistributionConfig.equals(another.testDistributionConfig)
        && predictiveTestSelectionConfig.equals(another.predictiveTestSelectionConfig)
        && codeCoverageConfig.equals(another.codeCoverageConfig);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + requestIdentifier.hashCode();
    h += (h << 5) + testTargetIdentifier.hashCode();
    h += (h << 5) + discoverTestsCommand.hashCode();
    h += (h << 5) + workspaceOptions.hashCode();
    h += (h << 5) + forkOptions.hashCode();
    h += (h << 5) + Objects.hashCode(forkEvery);
    h += (h << 5) + retryConfig.hashCode();
    h += (h << 5) + Boolean.hashCode(captureTrimmedStackTraces);
    h += (h << 5) + testDistributionConfig.hashCode();
    h += (h << 5) + predictiveTestSelectionConfig.hashCode();
    h += (h << 5) + codeCoverageConfig.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "TestAccelerationRequest{"
        + "requestIdentifier=" + requestIdentifier
        + ", testTargetIdentifier=" + testTargetIdentifier
        + ", discoverTestsCommand=" + discoverTestsCommand
        + ", workspaceOptions=" + workspaceOptions
        + ", forkOptions=" + forkOptions
        + ", forkEvery=" + forkEvery
        + ", retryConfig=" + retryConfig
        + ", isCaptureTrimmedStackTraces=" + captureTrimmedStackTraces
        + ", testDistributionConfig=" + testDistributionConfig
        + ", predictiveTestSelectionConfig=" + predictiveTestSelectionConfig
        + ", codeCoverageConfig=" + codeCoverageConfig
        + "}";
  }

  public static TestAccelerationRequest create(RequestIdentifier requestIdentifier, TestTargetIdentifier testTargetIdentifier, DiscoverTestsCommand discoverTestsCommand, WorkspaceOptions workspaceOptions, ForkOptions forkOptions, @Nullable Long forkEvery, RetryConfig retryConfig, boolean isCaptureTrimmedStackTraces, DistributionConfig testDistributionConfig, PredictiveTestSelectionConfig predictiveTestSelectionConfig, CodeCoverageConfig codeCoverageConfig) {
    return new ImmutableTestAccelerationRequest(requestIdentifier, testTargetIdentifier, discoverTestsCommand, workspaceOptions, forkOptions, forkEvery, retryConfig, isCaptureTrimmedStackTraces, testDistributionConfig, predictiveTestSelectionConfig, codeCoverageConfig);
  }

  public static ImmutableTestAccelerationRequestBuilder builder() {
    return new ImmutableTestAccelerationRequestBuilder();
  }

  @Generated(from = "TestAccelerationRequest", generator = "Immutables")
  @NotThreadSafe
  public static final class ImmutableTestAccelerationRequestBuilder {
    private static final long INIT_BIT_REQUEST_IDENTIFIER = 0x1L;
    private static final long INIT_BIT_TEST_TARGET_IDENTIFIER = 0x2L;
    private static final long INIT_BIT_DISCOVER_TESTS_COMMAND = 0x4L;
    private static final long INIT_BIT_WORKSPACE_OPTIONS = 0x8L;
    private static final long INIT_BIT_FORK_OPTIONS = 0x10L;
    private static final long INIT_BIT_RETRY_CONFIG = 0x20L;
    private static final long INIT_BIT_CAPTURE_TRIMMED_STACK_TRACES = 0x40L;
    private static final long INIT_BIT_TEST_DISTRIBUTION_CONFIG = 0x80L;
    private static final long INIT_BIT_PREDICTIVE_TEST_SELECTION_CONFIG = 0x100L;
    private static final long INIT_BIT_CODE_COVERAGE_CONFIG = 0x200L;
    private long initBits = 0x3ffL;

    private @Nullable RequestIdentifier requestIdentifier;
    private @Nullable TestTargetIdentifier testTargetIdentifier;
    private @Nullable DiscoverTestsCommand discoverTestsCommand;
    private @Nullable WorkspaceOptions workspaceOptions;
    private @Nullable ForkOptions forkOptions;
    private @Nullable Long forkEvery;
    private @Nullable RetryConfig retryConfig;
    private boolean captureTrimmedStackTraces;
    private @Nullable DistributionConfig testDistributionConfig;
    private @Nullable PredictiveTestSelectionConfig predictiveTestSelectionConfig;
    private @Nullable CodeCoverageConfig codeCoverageConfig;

    private ImmutableTestAccelerationRequestBuilder() {
    }

    public final ImmutableTestAccelerationRequestBuilder from(TestAccelerationRequest instance) {
      Objects.requireNonNull(instance, "instance");
      setRequestIdentifier(instance.getRequestIdentifier());
      setTestTargetIdentifier(instance.getTestTargetIdentifier());
      setDiscoverTestsCommand(instance.getDiscoverTestsCommand());
      setWorkspaceOptions(instance.getWorkspaceOptions());
      setForkOptions(instance.getForkOptions());
      @Nullable Long forkEventValue = instance.getForkEvery();
      if (forkEventValue != null) {
        setForkEvery(forkEventValue);
      }
      setRetryConfig(instance.getRetryConfig());
      setCaptureTrimmedStackTraces(instance.isCaptureTrimmedStackTraces());
      setTestDistributionConfig(instance.getTestDistributionConfig());
      setPredictiveTestSelectionConfig(instance.getPredictiveTestSelectionConfig());
      setCodeCoverageConfig(instance.getCodeCoverageConfig());
      return this;
    }

    public final ImmutableTestAccelerationRequestBuilder setRequestIdentifier(RequestIdentifier requestIdentifier) {
      this.requestIdentifier = Objects.requireNonNull(requestIdentifier, "requestIdentifier");
      initBits &= ~INIT_BIT_REQUEST_IDENTIFIER;
      return this;
    }

    public final ImmutableTestAccelerationRequestBuilder setTestTargetIdentifier(TestTargetIdentifier testTargetIdentifier) {
      this.testTargetIdentifier = Objects.requireNonNull(testTargetIdentifier, "testTargetIdentifier");
      initBits &= ~INIT_BIT_TEST_TARGET_IDENTIFIER;
      return this;
    }

    public final ImmutableTestAccelerationRequestBuilder setDiscoverTestsCommand(DiscoverTestsCommand discoverTestsCommand) {
      this.discoverTestsCommand = Objects.requireNonNull(discoverTestsCommand, "discoverTestsCommand");
      initBits &= ~INIT_BIT_DISCOVER_TESTS_COMMAND;
      return this;
    }

    public final ImmutableTestAccelerationRequestBuilder setWorkspaceOptions(WorkspaceOptions workspaceOptions) {
      this.workspaceOptions = Objects.requireNonNull(workspaceOptions, "workspaceOptions");
      initBits &= ~INIT_BIT_WORKSPACE_OPTIONS;
      return this;
    }

    public final ImmutableTestAccelerationRequestBuilder setForkOptions(ForkOptions forkOptions) {
      this.forkOptions = Objects.requireNonNull(forkOptions, "forkOptions");
      initBits &= ~INIT_BIT_FORK_OPTIONS;
      return this;
    }

    public final ImmutableTestAccelerationRequestBuilder setForkEvery(@Nullable Long forkEvery) {
      this.forkEvery = forkEvery;
      return this;
    }

    public final ImmutableTestAccelerationRequestBuilder setRetryConfig(RetryConfig retryConfig) {
      this.retryConfig = Objects.requireNonNull(retryConfig, "retryConfig");
      initBits &= ~INIT_BIT_RETRY_CONFIG;
      return this;
    }

    public final ImmutableTestAccelerationRequestBuilder setCaptureTrimmedStackTraces(boolean isCaptureTrimmedStackTraces) {
      this.captureTrimmedStackTraces = isCaptureTrimmedStackTraces;
      initBits &= ~INIT_BIT_CAPTURE_TRIMMED_STACK_TRACES;
      return this;
    }

    public final ImmutableTestAccelerationRequestBuilder setTestDistributionConfig(DistributionConfig testDistributionConfig) {
      this.testDistributionConfig = Objects.requireNonNull(testDistributionConfig, "testDistributionConfig");
      initBits &= ~INIT_BIT_TEST_DISTRIBUTION_CONFIG;
      return this;
    }

    public final ImmutableTestAccelerationRequestBuilder setPredictiveTestSelectionConfig(PredictiveTestSelectionConfig predictiveTestSelectionConfig) {
      this.predictiveTestSelectionConfig = Objects.requireNonNull(predictiveTestSelectionConfig, "predictiveTestSelectionConfig");
      initBits &= ~INIT_BIT_PREDICTIVE_TEST_SELECTION_CONFIG;
      return this;
    }

    public final ImmutableTestAccelerationRequestBuilder setCodeCoverageConfig(CodeCoverageConfig codeCoverageConfig) {
      this.codeCoverageConfig = Objects.requireNonNull(codeCoverageConfig, "codeCoverageConfig");
      initBits &= ~INIT_BIT_CODE_COVERAGE_CONFIG;
      return this;
    }

    public TestAccelerationRequest build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableTestAccelerationRequest(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_REQUEST_IDENTIFIER) != 0) attributes.add("requestIdentifier");
      if ((initBits & INIT_BIT_TEST_TARGET_IDENTIFIER) != 0) attributes.add("testTargetIdentifier");
      if ((initBits & INIT_BIT_DISCOVER_TESTS_COMMAND) != 0) attributes.add("discoverTestsCommand");
      if ((initBits & INIT_BIT_WORKSPACE_OPTIONS) != 0) attributes.add("workspaceOptions");
      if ((initBits & INIT_BIT_FORK_OPTIONS) != 0) attributes.add("forkOptions");
      if ((initBits & INIT_BIT_RETRY_CONFIG) != 0) attributes.add("retryConfig");
      if ((initBits & INIT_BIT_CAPTURE_TRIMMED_STACK_TRACES) != 0) attributes.add("isCaptureTrimmedStackTraces");
      if ((initBits & INIT_BIT_TEST_DISTRIBUTION_CONFIG) != 0) attributes.add("testDistributionConfig");
      if ((initBits & INIT_BIT_PREDICTIVE_TEST_SELECTION_CONFIG) != 0) attributes.add("predictiveTestSelectionConfig");
      if ((initBits & INIT_BIT_CODE_COVERAGE_CONFIG) != 0) attributes.add("codeCoverageConfig");
      return "Cannot build TestAccelerationRequest, some of required attributes are not set " + attributes;
    }
  }
}
