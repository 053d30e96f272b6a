package com.torronix.enterprise.testselection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import com.torronix.enterprise.build.model.ClassNameHash;

@ParametersAreNonnullByDefault
@Generated(
    from = "SelectTestsRequest_2",
    generator = "Immutables")
@SuppressFBWarnings
@Immutable
@CheckReturnValue
public final class ImmutableSelectTestsRequest implements SelectTestsRequest {
  private final String projectCoordinates;
  private final String targetPath;
  private final TestTargetInputs testTargetInputs;
  private final Set<ClassNameHash> candidateTests;
  private final Set<ClassNameHash> mustRunTests;
  private final Duration timeout;
  private final SelectionOptions selectionOptions;

  private ImmutableSelectTestsRequest() {
    this.projectCoordinates = null;
    this.targetPath = null;
    this.testTargetInputs = null;
    this.candidateTests = null;
    this.mustRunTests = null;
    this.timeout = null;
    this.selectionOptions = null;
  }

  private ImmutableSelectTestsRequest(
      String projectCoordinates,
      String targetPath,
      TestTargetInputs testTargetInputs,
      Iterable<? extends ClassNameHash> candidateTests,
      Iterable<? extends ClassNameHash> mustRunTests,
      Duration timeout,
      SelectionOptions selectionOptions) {
    this.projectCoordinates = Objects.requireNonNull(projectCoordinates, "projectCoordinates");
    this.targetPath = Objects.requireNonNull(targetPath, "targetPath");
    this.testTargetInputs = Objects.requireNonNull(testTargetInputs, "testTargetInputs");
    this.candidateTests = createUnmodifiableSet(createSafeList(candidateTests, true, false));
    this.mustRunTests = createUnmodifiableSet(createSafeList(mustRunTests, true, false));
    this.timeout = Objects.requireNonNull(timeout, "timeout");
    this.selectionOptions = Objects.requireNonNull(selectionOptions, "selectionOptions");
  }

  private ImmutableSelectTestsRequest(SelectTestsRequestBuilder builder) {
    this.projectCoordinates = builder.projectCoordinates;
    this.targetPath = builder.targetPath;
    this.testTargetInputs = builder.testTargetInputs;
    this.candidateTests = createUnmodifiableSet(builder.candidateTests);
    this.mustRunTests = createUnmodifiableSet(builder.mustRunTests);
    this.timeout = builder.timeout;
    this.selectionOptions = builder.selectionOptions != null
        ? builder.selectionOptions
        : Objects.requireNonNull(SelectTestsRequest.super.getSelectionOptions(), "selectionOptions");
  }

  /**
   * @return The value of the {@code projectCoordinates} attribute
   */
  @JsonProperty("projectCoordinates")
  @Override
  public String getProjectCoordinates() {
    return projectCoordinates;
  }

  /**
   * @return The value of the {@code targetPath} attribute
   */
  @JsonProperty("targetPath")
  @Override
  public String getTargetPath() {
    return targetPath;
  }

  /**
   * @return The value of the {@code testTargetInputs} attribute
   */
  @JsonProperty("testTargetInputs")
  @Override
  public TestTargetInputs getTestTargetInputs() {
    return testTargetInputs;
  }

  /**
   * @return The value of the {@code candidateTests} attribute
   */
  @JsonProperty("candidateTests")
  @Override
  public Set<ClassNameHash> getCandidateTests() {
    return candidateTests;
  }

  /**
   * @return The value of the {@code mustRunTests} attribute
   */
  @JsonProperty("mustRunTests")
  @Override
  public Set<ClassNameHash> getMustRunTests() {
    return mustRunTests;
  }

  /**
   * @return The value of the {@code timeout} attribute
   */
  @JsonProperty("timeout")
  @Override
  public Duration getTimeout() {
    return timeout;
  }

  /**
   * @return The value of the {@code selectionOptions} attribute
   */
  @JsonProperty("selectionOptions")
  @Override
  public SelectionOptions getSelectionOptions() {
    return selectionOptions;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableSelectTestsRequest} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableSelectTestsRequest
        && equalTo(0, (ImmutableSelectTestsRequest) another);
  }

  private boolean equalTo(int synthetic, ImmutableSelectTestsRequest another) {
    return projectCoordinates.equals(another.projectCoordinates)
        && targetPath.equals(another.targetPath)
        && testTargetInputs.equals(another.testTargetInputs)
        && candidateTests.equals(another.candidateTests)
        && mustRunTests.equals(another.mustRunTests)
        && timeout.equals(another.timeout)
        && selectionOptions.equals(another.selectionOptions);
  }

  /**
   * Computes a hash code from attributes: {@code projectCoordinates}, {@code targetPath}, {@code testTargetInputs}, {@code candidateTests}, {@code mustRunTests}, {@code timeout}, {@code selectionOptions}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + projectCoordinates.hashCode();
    h += (h << 5) + targetPath.hashCode();
    h += (h << 5) + testTargetInputs.hashCode();
    h += (h << 5) + candidateTests.hashCode();
    h += (h << 5) + mustRunTests.hashCode();
    h += (h << 5) + timeout.hashCode();
    h += (h << 5) + selectionOptions.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code SelectTestsRequest} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "SelectTestsRequest_2{"
        + "projectCoordinates=" + projectCoordinates
        + ", targetPath=" + targetPath
        + ", testTargetInputs=" + testTargetInputs
        + ", candidateTests=" + candidateTests
        + ", mustRunTests=" + mustRunTests
        + ", timeout=" + timeout
        + ", selectionOptions=" + selectionOptions
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(
      from = "SelectTestsRequest_2",
      generator = "Immutables")
  static final class SelectTestsRequestJson implements SelectTestsRequest {
    @Nullable String projectCoordinates;
    @Nullable String targetPath;
    @Nullable TestTargetInputs testTargetInputs;
    @Nullable Set<ClassNameHash> candidateTests = Collections.emptySet();
    @Nullable Set<ClassNameHash> mustRunTests = Collections.emptySet();
    @Nullable Duration timeout;
    @Nullable SelectionOptions selectionOptions;

    @JsonProperty("projectCoordinates")
    public void setProjectCoordinates(String projectCoordinates) {
      this.projectCoordinates = projectCoordinates;
    }

    @JsonProperty("targetPath")
    public void setTargetPath(String targetPath) {
      this.targetPath = targetPath;
    }

    @JsonProperty("testTargetInputs")
    public void setTestTargetInputs(TestTargetInputs testTargetInputs) {
      this.testTargetInputs = testTargetInputs;
    }

    @JsonProperty("candidateTests")
    public void setCandidateTests(Set<ClassNameHash> candidateTests) {
      this.candidateTests = candidateTests;
    }

    @JsonProperty("mustRunTests")
    public void setMustRunTests(Set<ClassNameHash> mustRunTests) {
      this.mustRunTests = mustRunTests;
    }

    @JsonProperty("timeout")
    public void setTimeout(Duration timeout) {
      this.timeout = timeout;
    }

    @JsonProperty("selectionOptions")
    public void setSelectionOptions(SelectionOptions selectionOptions) {
      this.selectionOptions = selectionOptions;
    }

    @Override
    public String getProjectCoordinates() { throw new UnsupportedOperationException(); } // Should not be called

    @Override
    public String getTargetPath() { throw new UnsupportedOperationException(); } // Should not be called

    @Override
    public TestTargetInputs getTestTargetInputs() { throw new UnsupportedOperationException(); } // Should not be called

    @Override
    public Set<ClassNameHash> getCandidateTests() { throw new UnsupportedOperationException(); } // Should not be called

    @Override
    public Set<ClassNameHash> getMustRunTests() { throw new UnsupportedOperationException(); } // Should not be called

    @Override
    public Duration getTimeout() { throw new UnsupportedOperationException(); } // Should not be called

    @Override
    public SelectionOptions getSelectionOptions() { throw new UnsupportedOperationException(); } // Should not be called
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableSelectTestsRequest fromJson(SelectTestsRequestJson json) {
    SelectTestsRequestBuilder builder = ImmutableSelectTestsRequest.builder();
    if (json.projectCoordinates != null) {
      builder.projectCoordinates(json.projectCoordinates);
    }
    if (json.targetPath != null) {
      builder.targetPath(json.targetPath);
    }
    if (json.testTargetInputs != null) {
      builder.testTargetInputs(json.testTargetInputs);
    }
    if (json.candidateTests != null) {
      builder.addAllCandidateTests(json.candidateTests);
    }
    if (json.mustRunTests != null) {
      builder.addAllMustRunTests(json.mustRunTests);
    }
    if (json.timeout != null) {
      builder.timeout(json.timeout);
    }
    if (json.selectionOptions != null) {
      builder.selectionOptions(json.selectionOptions);
    }
    return (ImmutableSelectTestsRequest) builder.build();
  }

  /**
   * Construct a new immutable {@code SelectTestsRequest} instance.
   * @param projectCoordinates The value for the {@code projectCoordinates} attribute
   * @param targetPath The value for the {@code targetPath} attribute
   * @param testTargetInputs The value for the {@code testTargetInputs} attribute
   * @param candidateTests The value for the {@code candidateTests} attribute
   * @param mustRunTests The value for the {@code mustRunTests} attribute
   * @param timeout The value for the {@code timeout} attribute
   * @param selectionOptions The value for the {@code selectionOptions} attribute
   * @return An immutable SelectTestsRequest instance
   */
  public static SelectTestsRequest of(String projectCoordinates, String targetPath, TestTargetInputs testTargetInputs, Set<ClassNameHash> candidateTests, Set<ClassNameHash> mustRunTests, Duration timeout, SelectionOptions selectionOptions) {
    return of(projectCoordinates, targetPath, testTargetInputs, (Iterable<ClassNameHash>) candidateTests, (Iterable<ClassNameHash>) mustRunTests, timeout, selectionOptions);
  }

  /**
   * Construct a new immutable {@code SelectTestsRequest} instance.
   * @param projectCoordinates The value for the {@code projectCoordinates} attribute
   * @param targetPath The value for the {@code targetPath} attribute
   * @param testTargetInputs The value for the {@code testTargetInputs} attribute
   * @param candidateTests The value for the {@code candidateTests} attribute
   * @param mustRunTests The value for the {@code mustRunTests} attribute
   * @param timeout The value for the {@code timeout} attribute
   * @param selectionOptions The value for the {@code selectionOptions} attribute
   * @return An immutable SelectTestsRequest instance
   */
  public static SelectTestsRequest of(String projectCoordinates, String targetPath, TestTargetInputs testTargetInputs, Iterable<? extends ClassNameHash> candidateTests, Iterable<? extends ClassNameHash> mustRunTests, Duration timeout, SelectionOptions selectionOptions) {
    return validate(new ImmutableSelectTestsRequest(projectCoordinates, targetPath, testTargetInputs, candidateTests, mustRunTests, timeout, selectionOptions));
  }

  private static ImmutableSelectTestsRequest validate(ImmutableSelectTestsRequest instance) {
    instance.check();
    return instance;
  }

  /**
   * Creates a builder for {@link ImmutableSelectTestsRequest ImmutableSelectTestsRequest}.
   * <pre>
   * ImmutableSelectTestsRequest.builder()
   *    .projectCoordinates(String) // required {@link SelectTestsRequest#getProjectCoordinates() projectCoordinates}
   *    .targetPath(String) // required {@link SelectTestsRequest#getTargetPath() targetPath}
   *    .testTargetInputs(com.torronix.enterprise.testselection.TestTargetInputs) // required {@link SelectTestsRequest#getTestTargetInputs() testTargetInputs}
   *    .addCandidateTests|addAllCandidateTests(com.torronix.enterprise.build.model.ClassNameHash) // {@link SelectTestsRequest#getCandidateTests() candidateTests} elements
   *    .addMustRunTests|addAllMustRunTests(com.torronix.enterprise.build.model.ClassNameHash) // {@link SelectTestsRequest#getMustRunTests() mustRunTests} elements
   *    .timeout(java.time.Duration) // required {@link SelectTestsRequest#getTimeout() timeout}
   *    .selectionOptions(com.torronix.enterprise.testselection.SelectionOptions) // optional {@link SelectTestsRequest#getSelectionOptions() selectionOptions}
   *    .build();
   * </pre>
   * @return A new ImmutableSelectTestsRequest builder
   */
  public static SelectTestsRequestBuilder builder() {
    return new SelectTestsRequestBuilder();
  }

  /**
   * Builds instances of type {@link ImmutableSelectTestsRequest ImmutableSelectTestsRequest}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code SelectTestsRequestBuilder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(
      from = "SelectTestsRequest_2",
      generator = "Immutables")
  @NotThreadSafe
  public static final class SelectTestsRequestBuilder {
    private static final long INIT_BIT_PROJECT_COORDINATES = 0x1L;
    private static final long INIT_BIT_TARGET_PATH = 0x2L;
    private static final long INIT_BIT_TEST_TARGET_INPUTS = 0x4L;
    private static final long INIT_BIT_TIMEOUT = 0x8L;
    private long initBits = 0xfL;

    private @Nullable String projectCoordinates;
    private @Nullable String targetPath;
    private @Nullable TestTargetInputs testTargetInputs;
    private List<ClassNameHash> candidateTests = new ArrayList<ClassNameHash>();
    private List<ClassNameHash> mustRunTests = new ArrayList<ClassNameHash>();
    private @Nullable Duration timeout;
    private @Nullable SelectionOptions selectionOptions;

    private SelectTestsRequestBuilder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SelectTestsRequest} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final SelectTestsRequestBuilder from(SelectTestsRequest instance) {
      Objects.requireNonNull(instance, "instance");
      projectCoordinates(instance.getProjectCoordinates());
      targetPath(instance.getTargetPath());
      testTargetInputs(instance.getTestTargetInputs());
      addAllCandidateTests(instance.getCandidateTests());
      addAllMustRunTests(instance.getMustRunTests());
      timeout(instance.getTimeout());
      selectionOptions(instance.getSelectionOptions());
      return this;
    }

    /**
     * Initializes the value for the {@link SelectTestsRequest#getProjectCoordinates() projectCoordinates} attribute.
     * @param projectCoordinates The value for projectCoordinates 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("projectCoordinates")
    public final SelectTestsRequestBuilder projectCoordinates(String projectCoordinates) {
      this.projectCoordinates = Objects.requireNonNull(projectCoordinates, "projectCoordinates");
      initBits &= ~INIT_BIT_PROJECT_COORDINATES;
      return this;
    }

    /**
     * Initializes the value for the {@link SelectTestsRequest#getTargetPath() targetPath} attribute.
     * @param targetPath The value for targetPath 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("targetPath")
    public final SelectTestsRequestBuilder targetPath(String targetPath) {
      this.targetPath = Objects.requireNonNull(targetPath, "targetPath");
      initBits &= ~INIT_BIT_TARGET_PATH;
      return this;
    }

    /**
     * Initializes the value for the {@link SelectTestsRequest#getTestTargetInputs() testTargetInputs} attribute.
     * @param testTargetInputs The value for testTargetInputs 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("testTargetInputs")
    public final SelectTestsRequestBuilder testTargetInputs(TestTargetInputs testTargetInputs) {
      this.testTargetInputs = Objects.requireNonNull(testTargetInputs, "testTargetInputs");
      initBits &= ~INIT_BIT_TEST_TARGET_INPUTS;
      return this;
    }

    /**
     * Adds one element to {@link SelectTestsRequest#getCandidateTests() candidateTests} set.
     * @param element A candidateTests element
     * @return {@code this} builder for use in a chained invocation
     */
    public final SelectTestsRequestBuilder addCandidateTests(ClassNameHash element) {
      this.candidateTests.add(Objects.requireNonNull(element, "candidateTests element"));
      return this;
    }

    /**
     * Adds elements to {@link SelectTestsRequest#getCandidateTests() candidateTests} set.
     * @param elements An array of candidateTests elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final SelectTestsRequestBuilder addCandidateTests(ClassNameHash... elements) {
      for (ClassNameHash element : elements) {
        this.candidateTests.add(Objects.requireNonNull(element, "candidateTests element"));
      }
      return this;
    }


    /**
     * Initializes elements to {@link SelectTestsRequest#getCandidateTests() candidateTests} set.
     * @param elements An iterable of candidateTests elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("candidateTests")
    public final SelectTestsRequestBuilder candidateTests(Iterable<? extends ClassNameHash> elements) {
      this.candidateTests.clear();
      return addAllCandidateTests(elements);
    }

    /**
     * Adds elements to {@link SelectTestsRequest#getCandidateTests() candidateTests} set.
     * @param elements An iterable of candidateTests elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final SelectTestsRequestBuilder addAllCandidateTests(Iterable<? extends ClassNameHash> elements) {
      for (ClassNameHash element : elements) {
        this.candidateTests.add(Objects.requireNonNull(element, "candidateTests element"));
      }
      return this;
    }


    /**
     * Adds one element to {@link SelectTestsRequest#getMustRunTests() mustRunTests} set.
     * @param element A mustRunTests element
     * @return {@code this} builder for use in a chained invocation
     */
    public final SelectTestsRequestBuilder addMustRunTests(ClassNameHash element) {
      this.mustRunTests.add(Objects.requireNonNull(element, "mustRunTests element"));
      return this;
    }

    /**
     * Adds elements to {@link SelectTestsRequest#getMustRunTests() mustRunTests} set.
     * @param elements An array of mustRunTests elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final SelectTestsRequestBuilder addMustRunTests(ClassNameHash... elements) {
      for (ClassNameHash element : elements) {
        this.mustRunTests.add(Objects.requireNonNull(element, "mustRunTests element"));
      }
      return this;
    }


    /**
     * Initializes elements to {@link SelectTestsRequest#getMustRunTests() mustRunTests} set.
     * @param elements An iterable of mustRunTests elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("mustRunTests")
    public final SelectTestsRequestBuilder mustRunTests(Iterable<? extends ClassNameHash> elements) {
      this.mustRunTests.clear();
      return addAllMustRunTests(elements);
    }

    /**
     * Adds elements to {@link SelectTestsRequest#getMustRunTests() mustRunTests} set.
     * @param elements An iterable of mustRunTests elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final SelectTestsRequestBuilder addAllMustRunTests(Iterable<? extends ClassNameHash> elements) {
      for (ClassNameHash element : elements) {
        this.mustRunTests.add(Objects.requireNonNull(element, "mustRunTests element"));
      }
      return this;
    }

    /**
     * Initializes the value for the {@link SelectTestsRequest#getTimeout() timeout} attribute.
     * @param timeout The value for timeout 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("timeout")
    public final SelectTestsRequestBuilder timeout(Duration timeout) {
      this.timeout = Objects.requireNonNull(timeout, "timeout");
      initBits &= ~INIT_BIT_TIMEOUT;
      return this;
    }

    /**
     * Initializes the value for the {@link SelectTestsRequest#getSelectionOptions() selectionOptions} attribute.
     * If not set, this attribute will have a default value as returned by the initializer of {@link SelectTestsRequest#getSelectionOptions() selectionOptions}.
     * @param selectionOptions The value for selectionOptions 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("selectionOptions")
    public final SelectTestsRequestBuilder selectionOptions(SelectionOptions selectionOptions) {
      this.selectionOptions = Objects.requireNonNull(selectionOptions, "selectionOptions");
      return this;
    }

    /**
     * Builds a new {@link ImmutableSelectTestsRequest ImmutableSelectTestsRequest}.
     * @return An immutable instance of SelectTestsRequest
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public SelectTestsRequest build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return ImmutableSelectTestsRequest.validate(new ImmutableSelectTestsRequest(this));
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_PROJECT_COORDINATES) != 0) attributes.add("projectCoordinates");
      if ((initBits & INIT_BIT_TARGET_PATH) != 0) attributes.add("targetPath");
      if ((initBits & INIT_BIT_TEST_TARGET_INPUTS) != 0) attributes.add("testTargetInputs");
      if ((initBits & INIT_BIT_TIMEOUT) != 0) attributes.add("timeout");
      return "Cannot build SelectTestsRequest_2, some of required attributes are not set " + attributes;
    }
  }

  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<T>();
    } else {
      list = new ArrayList<T>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) Objects.requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    switch (list.size()) {
    case 0:
      return Collections.emptySet();
    case 1:
      return Collections.singleton(list.get(0));
    default:
      Set<T> set = new LinkedHashSet<>(list.size());
      set.addAll(list);
      return Collections.unmodifiableSet(set);
    }
  }
}
