package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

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

@SuppressFBWarnings
@Immutable
@Generated(
    from = "InputDebugData",
    generator = "Immutables"
)
@ParametersAreNonnullByDefault
@CheckReturnValue
public final class ImmutableInputDebugData implements SelectionInputs {
  private final SelectionInputs.FileSetDiff sourcesDiff;
  private final SelectionInputs.FileSetDiff dependenciesDiff;
  private final SelectionInputs.FileSetDiff configsDiff;
  private final SelectionInputs.FileSetDiff resourcesDiff;
  private final Set<PathHash> affectedBuildInputs;
  private final Set<PathHash> affectedExternalInputs;
  private final Set<PathHash> affectedWorkspaceInputs;

  private ImmutableInputDebugData() {
    this.sourcesDiff = null;
    this.dependenciesDiff = null;
    this.configsDiff = null;
    this.resourcesDiff = null;
    this.affectedBuildInputs = null;
    this.affectedExternalInputs = null;
    this.affectedWorkspaceInputs = null;
  }

  private ImmutableInputDebugData(
      SelectionInputs.FileSetDiff sourcesDiff,
      SelectionInputs.FileSetDiff dependenciesDiff,
      SelectionInputs.FileSetDiff configsDiff,
      SelectionInputs.FileSetDiff resourcesDiff,
      Iterable<? extends PathHash> affectedBuildInputs,
      Iterable<? extends PathHash> affectedExternalInputs,
      Iterable<? extends PathHash> affectedWorkspaceInputs) {
    this.sourcesDiff = Objects.requireNonNull(sourcesDiff, "sourcesDiff");
    this.dependenciesDiff = Objects.requireNonNull(dependenciesDiff, "dependenciesDiff");
    this.configsDiff = Objects.requireNonNull(configsDiff, "configsDiff");
    this.resourcesDiff = Objects.requireNonNull(resourcesDiff, "resourcesDiff");
    this.affectedBuildInputs = createUnmodifiableSet(createSafeList(affectedBuildInputs, true, false));
    this.affectedExternalInputs = createUnmodifiableSet(createSafeList(affectedExternalInputs, true, false));
    this.affectedWorkspaceInputs = createUnmodifiableSet(createSafeList(affectedWorkspaceInputs, true, false));
  }

  private ImmutableInputDebugData(ImmutableInputDebugData.Builder builder) {
    this.sourcesDiff = builder.sourcesDiff;
    this.dependenciesDiff = builder.dependenciesDiff;
    this.configsDiff = builder.configsDiff;
    this.resourcesDiff = builder.resourcesDiff;
    this.affectedBuildInputs = createUnmodifiableSet(builder.affectedBuildInputs);
    this.affectedExternalInputs = createUnmodifiableSet(builder.affectedExternalInputs);
    this.affectedWorkspaceInputs = createUnmodifiableSet(builder.affectedWorkspaceInputs);
  }

  @JsonProperty("sourcesDiff")
  @Override
  public SelectionInputs.FileSetDiff getSourcesDiff() {
    return sourcesDiff;
  }

  @JsonProperty("dependenciesDiff")
  @Override
  public SelectionInputs.FileSetDiff getDependenciesDiff() {
    return dependenciesDiff;
  }

  @JsonProperty("configsDiff")
  @Override
  public SelectionInputs.FileSetDiff getConfigsDiff() {
    return configsDiff;
  }

  @JsonProperty("resourcesDiff")
  @Override
  public SelectionInputs.FileSetDiff getResourcesDiff() {
    return resourcesDiff;
  }

  @JsonProperty("affectedBuildInputs")
  @Override
  public Set<PathHash> getAffectedBuildInputs() {
    return affectedBuildInputs;
  }

  @JsonProperty("affectedExternalInputs")
  @Override
  public Set<PathHash> getAffectedExternalInputs() {
    return affectedExternalInputs;
  }

  @JsonProperty("affectedWorkspaceInputs")
  @Override
  public Set<PathHash> getAffectedWorkspaceInputs() {
    return affectedWorkspaceInputs;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableInputDebugData} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableInputDebugData
        && equalTo(0, (ImmutableInputDebugData) another);
  }

  private boolean equalTo(int synthetic, ImmutableInputDebugData another) {
    return sourcesDiff.equals(another.sourcesDiff)
        && dependenciesDiff.equals(another.dependenciesDiff)
        && configsDiff.equals(another.configsDiff)
        && resourcesDiff.equals(another.resourcesDiff)
        && affectedBuildInputs.equals(another.affectedBuildInputs)
        && affectedExternalInputs.equals(another.affectedExternalInputs)
        && affectedWorkspaceInputs.equals(another.affectedWorkspaceInputs);
  }

  /**
   * Computes a hash code from attributes: {@code sourcesDiff}, {@code dependenciesDiff}, {@code configsDiff}, {@code resourcesDiff}, {@code affectedBuildInputs}, {@code affectedExternalInputs}, {@code affectedWorkspaceInputs}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + sourcesDiff.hashCode();
    h += (h << 5) + dependenciesDiff.hashCode();
    h += (h << 5) + configsDiff.hashCode();
    h += (h << 5) + resourcesDiff.hashCode();
    h += (h << 5) + affectedBuildInputs.hashCode();
    h += (h << 5) + affectedExternalInputs.hashCode();
    h += (h << 5) + affectedWorkspaceInputs.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code InputDebugData} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "InputDebugData{"
        + "sourcesDiff=" + sourcesDiff
        + ", dependenciesDiff=" + dependenciesDiff
        + ", configsDiff=" + configsDiff
        + ", resourcesDiff=" + resourcesDiff
        + ", affectedBuildInputs=" + affectedBuildInputs
        + ", affectedExternalInputs=" + affectedExternalInputs
        + ", affectedWorkspaceInputs=" + affectedWorkspaceInputs
        + "}";
  }

  /**
   * Simple JSON representation for the value type.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(
      from = "InputDebugData",
      generator = "Immutables"
  )
  static final class InputDebugDataJson implements SelectionInputs {
    @Nullable SelectionInputs.FileSetDiff sourcesDiff;
    @Nullable SelectionInputs.FileSetDiff dependenciesDiff;
    @Nullable SelectionInputs.FileSetDiff configsDiff;
    @Nullable SelectionInputs.FileSetDiff resourcesDiff;
    @Nullable Set<PathHash> affectedBuildInputs = Collections.emptySet();
    @Nullable Set<PathHash> affectedExternalInputs = Collections.emptySet();
    @Nullable Set<PathHash> affectedWorkspaceInputs = Collections.emptySet();

    @JsonProperty("sourcesDiff")
    public void setSourcesDiff(SelectionInputs.FileSetDiff sourcesDiff) {
      this.sourcesDiff = sourcesDiff;
    }

    @JsonProperty("dependenciesDiff")
    public void setDependenciesDiff(SelectionInputs.FileSetDiff dependenciesDiff) {
      this.dependenciesDiff = dependenciesDiff;
    }

    @JsonProperty("configsDiff")
    public void setConfigsDiff(SelectionInputs.FileSetDiff configsDiff) {
      this.configsDiff = configsDiff;
    }

    @JsonProperty("resourcesDiff")
    public void setResourcesDiff(SelectionInputs.FileSetDiff resourcesDiff) {
      this.resourcesDiff = resourcesDiff;
    }

    @JsonProperty("affectedBuildInputs")
    public void setAffectedBuildInputs(Set<PathHash> affectedBuildInputs) {
      this.affectedBuildInputs = affectedBuildInputs;
    }

    @JsonProperty("affectedExternalInputs")
    public void setAffectedExternalInputs(Set<PathHash> affectedExternalInputs) {
      this.affectedExternalInputs = affectedExternalInputs;
    }

    @JsonProperty("affectedWorkspaceInputs")
    public void setAffectedWorkspaceInputs(Set<PathHash> affectedWorkspaceInputs) {
      this.affectedWorkspaceInputs = affectedWorkspaceInputs;
    }

    @Override
    public SelectionInputs.FileSetDiff getSourcesDiff() { throw new UnsupportedOperationException(); }
    @Override
    public SelectionInputs.FileSetDiff getDependenciesDiff() { throw new UnsupportedOperationException(); }
    @Override
    public SelectionInputs.FileSetDiff getConfigsDiff() { throw new UnsupportedOperationException(); }
    @Override
    public SelectionInputs.FileSetDiff getResourcesDiff() { throw new UnsupportedOperationException(); }
    @Override
    public Set<PathHash> getAffectedBuildInputs() { throw new UnsupportedOperationException(); }
    @Override
    public Set<PathHash> getAffectedExternalInputs() { throw new UnsupportedOperationException(); }
    @Override
    public Set<PathHash> getAffectedWorkspaceInputs() { throw new UnsupportedOperationException(); }
  }

  /**
   * @deprecated Do not use this constructor explicitly.
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableInputDebugData fromJson(InputDebugDataJson json) {
    ImmutableInputDebugData.Builder builder = ImmutableInputDebugData.builder();
    if (json.sourcesDiff != null) {
      builder.sourcesDiff(json.sourcesDiff);
    }
    if (json.dependenciesDiff != null) {
      builder.dependenciesDiff(json.dependenciesDiff);
    }
    if (json.configsDiff != null) {
      builder.configsDiff(json.configsDiff);
    }
    if (json.resourcesDiff != null) {
      builder.resourcesDiff(json.resourcesDiff);
    }
    if (json.affectedBuildInputs != null) {
      builder.addAllAffectedBuildInputs(json.affectedBuildInputs);
    }
    if (json.affectedExternalInputs != null) {
      builder.addAllAffectedExternalInputs(json.affectedExternalInputs);
    }
    if (json.affectedWorkspaceInputs != null) {
      builder.addAllAffectedWorkspaceInputs(json.affectedWorkspaceInputs);
    }
    return (ImmutableInputDebugData) builder.build();
  }

  /**
   * Construct a new immutable {@code InputDebugData} instance.
   * @param sourcesDiff The value for the {@code sourcesDiff} attribute
   * @param dependenciesDiff The value for the {@code dependenciesDiff} attribute
   * @param configsDiff The value for the {@code configsDiff} attribute
   * @param resourcesDiff The value for the {@code resourcesDiff} attribute
   * @param affectedBuildInputs The value for the {@code affectedBuildInputs} attribute
   * @param affectedExternalInputs The value for the {@code affectedExternalInputs} attribute
   * @param affectedWorkspaceInputs The value for the {@code affectedWorkspaceInputs} attribute
   * @return An immutable InputDebugData instance
   */
  public static SelectionInputs of(SelectionInputs.FileSetDiff sourcesDiff, SelectionInputs.FileSetDiff dependenciesDiff, SelectionInputs.FileSetDiff configsDiff, SelectionInputs.FileSetDiff resourcesDiff, Set<PathHash> affectedBuildInputs, Set<PathHash> affectedExternalInputs, Set<PathHash> affectedWorkspaceInputs) {
    return of(sourcesDiff, dependenciesDiff, configsDiff, resourcesDiff, (Iterable<? extends PathHash>) affectedBuildInputs, (Iterable<? extends PathHash>) affectedExternalInputs, (Iterable<? extends PathHash>) affectedWorkspaceInputs);
  }

  /**
   * Construct a new immutable {@code InputDebugData} instance.
   * @param sourcesDiff The value for the {@code sourcesDiff} attribute
   * @param dependenciesDiff The value for the {@code dependenciesDiff} attribute
   * @param configsDiff The value for the {@code configsDiff} attribute
   * @param resourcesDiff The value for the {@code resourcesDiff} attribute
   * @param affectedBuildInputs The value for the {@code affectedBuildInputs} attribute
   * @param affectedExternalInputs The value for the {@code affectedExternalInputs} attribute
   * @param affectedWorkspaceInputs The value for the {@code affectedWorkspaceInputs} attribute
   * @return An immutable InputDebugData instance
   */
  public static SelectionInputs of(SelectionInputs.FileSetDiff sourcesDiff, SelectionInputs.FileSetDiff dependenciesDiff, SelectionInputs.FileSetDiff configsDiff, SelectionInputs.FileSetDiff resourcesDiff, Iterable<? extends PathHash> affectedBuildInputs, Iterable<? extends PathHash> affectedExternalInputs, Iterable<? extends PathHash> affectedWorkspaceInputs) {
    return new ImmutableInputDebugData(sourcesDiff, dependenciesDiff, configsDiff, resourcesDiff, affectedBuildInputs, affectedExternalInputs, affectedWorkspaceInputs);
  }

  /**
   * Creates a builder for {@link ImmutableInputDebugData ImmutableInputDebugData}.
   * @return A new ImmutableInputDebugData builder
   */
  public static ImmutableInputDebugData.Builder builder() {
    return new ImmutableInputDebugData.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableInputDebugData ImmutableInputDebugData}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(
      from = "InputDebugData",
      generator = "Immutables"
  )
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_SOURCES_DIFF = 0x1L;
    private static final long INIT_BIT_DEPENDENCIES_DIFF = 0x2L;
    private static final long INIT_BIT_CONFIGS_DIFF = 0x4L;
    private static final long INIT_BIT_RESOURCES_DIFF = 0x8L;
    private long initBits = 0xfL;

    private @Nullable SelectionInputs.FileSetDiff sourcesDiff;
    private @Nullable SelectionInputs.FileSetDiff dependenciesDiff;
    private @Nullable SelectionInputs.FileSetDiff configsDiff;
    private @Nullable SelectionInputs.FileSetDiff resourcesDiff;
    private List<PathHash> affectedBuildInputs = new ArrayList<PathHash>();
    private List<PathHash> affectedExternalInputs = new ArrayList<PathHash>();
    private List<PathHash> affectedWorkspaceInputs = new ArrayList<PathHash>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code SelectionInputs} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableInputDebugData.Builder from(SelectionInputs instance) {
      Objects.requireNonNull(instance, "instance");
      sourcesDiff(instance.getSourcesDiff());
      dependenciesDiff(instance.getDependenciesDiff());
      configsDiff(instance.getConfigsDiff());
      resourcesDiff(instance.getResourcesDiff());
      addAllAffectedBuildInputs(instance.getAffectedBuildInputs());
      addAllAffectedExternalInputs(instance.getAffectedExternalInputs());
      addAllAffectedWorkspaceInputs(instance.getAffectedWorkspaceInputs());
      return this;
    }

    /**
     * Initializes the value for the {@link SelectionInputs#getSourcesDiff() sourcesDiff} attribute.
     * @param sourcesDiff The value for sourcesDiff 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("sourcesDiff")
    public final ImmutableInputDebugData.Builder sourcesDiff(SelectionInputs.FileSetDiff sourcesDiff) {
      this.sourcesDiff = Objects.requireNonNull(sourcesDiff, "sourcesDiff");
      initBits &= ~INIT_BIT_SOURCES_DIFF;
      return this;
    }

    /**
     * Initializes the value for the {@link SelectionInputs#getDependenciesDiff() dependenciesDiff} attribute.
     * @param dependenciesDiff The value for dependenciesDiff 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("dependenciesDiff")
    public final ImmutableInputDebugData.Builder dependenciesDiff(SelectionInputs.FileSetDiff dependenciesDiff) {
      this.dependenciesDiff = Objects.requireNonNull(dependenciesDiff, "dependenciesDiff");
      initBits &= ~INIT_BIT_DEPENDENCIES_DIFF;
      return this;
    }

    /**
     * Initializes the value for the {@link SelectionInputs#getConfigsDiff() configsDiff} attribute.
     * @param configsDiff The value for configsDiff 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("configsDiff")
    public final ImmutableInputDebugData.Builder configsDiff(SelectionInputs.FileSetDiff configsDiff) {
      this.configsDiff = Objects.requireNonNull(configsDiff, "configsDiff");
      initBits &= ~INIT_BIT_CONFIGS_DIFF;
      return this;
    }

    /**
     * Initializes the value for the {@link SelectionInputs#getResourcesDiff() resourcesDiff} attribute.
     * @param resourcesDiff The value for resourcesDiff 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("resourcesDiff")
    public final ImmutableInputDebugData.Builder resourcesDiff(SelectionInputs.FileSetDiff resourcesDiff) {
      this.resourcesDiff = Objects.requireNonNull(resourcesDiff, "resourcesDiff");
      initBits &= ~INIT_BIT_RESOURCES_DIFF;
      return this;
    }

    /**
     * Adds one element to {@link SelectionInputs#getAffectedBuildInputs() affectedBuildInputs} set.
     * @param element A affectedBuildInputs element
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableInputDebugData.Builder addAffectedBuildInputs(PathHash element) {
      this.affectedBuildInputs.add(Objects.requireNonNull(element, "affectedBuildInputs element"));
      return this;
    }

    /**
     * Adds elements to {@link SelectionInputs#getAffectedBuildInputs() affectedBuildInputs} set.
     * @param elements An array of affectedBuildInputs elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableInputDebugData.Builder addAffectedBuildInputs(PathHash... elements) {
      for (PathHash element : elements) {
        this.affectedBuildInputs.add(Objects.requireNonNull(element, "affectedBuildInputs element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link SelectionInputs#getAffectedBuildInputs() affectedBuildInputs} set.
     * @param elements An iterable of affectedBuildInputs elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("affectedBuildInputs")
    public final ImmutableInputDebugData.Builder affectedBuildInputs(Iterable<? extends PathHash> elements) {
      this.affectedBuildInputs.clear();
      return addAllAffectedBuildInputs(elements);
    }

    /**
     * Adds elements to {@link SelectionInputs#getAffectedBuildInputs() affectedBuildInputs} set.
     * @param elements An iterable of affectedBuildInputs elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableInputDebugData.Builder addAllAffectedBuildInputs(Iterable<? extends PathHash> elements) {
      for (PathHash element : elements) {
        this.affectedBuildInputs.add(Objects.requireNonNull(element, "affectedBuildInputs element"));
      }
      return this;
    }

    /**
     * Adds one element to {@link SelectionInputs#getAffectedExternalInputs() affectedExternalInputs} set.
     * @param element A affectedExternalInputs element
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableInputDebugData.Builder addAffectedExternalInputs(PathHash element) {
      this.affectedExternalInputs.add(Objects.requireNonNull(element, "affectedExternalInputs element"));
      return this;
    }

    /**
     * Adds elements to {@link SelectionInputs#getAffectedExternalInputs() affectedExternalInputs} set.
     * @param elements An array of affectedExternalInputs elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableInputDebugData.Builder addAffectedExternalInputs(PathHash... elements) {
      for (PathHash element : elements) {
        this.affectedExternalInputs.add(Objects.requireNonNull(element, "affectedExternalInputs element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link SelectionInputs#getAffectedExternalInputs() affectedExternalInputs} set.
     * @param elements An iterable of affectedExternalInputs elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("affectedExternalInputs")
    public final ImmutableInputDebugData.Builder affectedExternalInputs(Iterable<? extends PathHash> elements) {
      this.affectedExternalInputs.clear();
      return addAllAffectedExternalInputs(elements);
    }

    /**
     * Adds elements to {@link SelectionInputs#getAffectedExternalInputs() affectedExternalInputs} set.
     * @param elements An iterable of affectedExternalInputs elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableInputDebugData.Builder addAllAffectedExternalInputs(Iterable<? extends PathHash> elements) {
      for (PathHash element : elements) {
        this.affectedExternalInputs.add(Objects.requireNonNull(element, "affectedExternalInputs element"));
      }
      return this;
    }

    /**
     * Adds one element to {@link SelectionInputs#getAffectedWorkspaceInputs() affectedWorkspaceInputs} set.
     * @param element A affectedWorkspaceInputs element
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableInputDebugData.Builder addAffectedWorkspaceInputs(PathHash element) {
      this.affectedWorkspaceInputs.add(Objects.requireNonNull(element, "affectedWorkspaceInputs element"));
      return this;
    }

    /**
     * Adds elements to {@link SelectionInputs#getAffectedWorkspaceInputs() affectedWorkspaceInputs} set.
     * @param elements An array of affectedWorkspaceInputs elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableInputDebugData.Builder addAffectedWorkspaceInputs(PathHash... elements) {
      for (PathHash element : elements) {
        this.affectedWorkspaceInputs.add(Objects.requireNonNull(element, "affectedWorkspaceInputs element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link SelectionInputs#getAffectedWorkspaceInputs() affectedWorkspaceInputs} set.
     * @param elements An iterable of affectedWorkspaceInputs elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("affectedWorkspaceInputs")
    public final ImmutableInputDebugData.Builder affectedWorkspaceInputs(Iterable<? extends PathHash> elements) {
      this.affectedWorkspaceInputs.clear();
      return addAllAffectedWorkspaceInputs(elements);
    }

    /**
     * Adds elements to {@link SelectionInputs#getAffectedWorkspaceInputs() affectedWorkspaceInputs} set.
     * @param elements An iterable of affectedWorkspaceInputs elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final ImmutableInputDebugData.Builder addAllAffectedWorkspaceInputs(Iterable<? extends PathHash> elements) {
      for (PathHash element : elements) {
        this.affectedWorkspaceInputs.add(Objects.requireNonNull(element, "affectedWorkspaceInputs element"));
      }
      return this;
    }

    /**
     * Builds a new {@link ImmutableInputDebugData ImmutableInputDebugData}.
     * @return An immutable instance of InputDebugData
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public SelectionInputs build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableInputDebugData(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if ((initBits & INIT_BIT_SOURCES_DIFF) != 0) attributes.add("sourcesDiff");
      if ((initBits & INIT_BIT_DEPENDENCIES_DIFF) != 0) attributes.add("dependenciesDiff");
      if ((initBits & INIT_BIT_CONFIGS_DIFF) != 0) attributes.add("configsDiff");
      if ((initBits & INIT_BIT_RESOURCES_DIFF) != 0) attributes.add("resourcesDiff");
      return "Cannot build InputDebugData, some of required attributes are not set " + attributes;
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
    switch(list.size()) {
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
