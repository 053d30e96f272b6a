package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * The response that contains partial coverage data.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "DownloadPartialCodeCoverageResponse", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class DownloadPartialCodeCoverageResponse implements PartialCoverageReport {
  private final List<BuildCoverage> partialCoverageData;

  private DownloadPartialCodeCoverageResponse() {
    this.partialCoverageData = null;
  }

  private DownloadPartialCodeCoverageResponse(Iterable<? extends BuildCoverage> partialCoverageData) {
    this.partialCoverageData = createUnmodifiableList(false, createSafeList(partialCoverageData, true, false));
  }

  private DownloadPartialCodeCoverageResponse(PartialCodeCoverageResponseBuilder builder) {
    this.partialCoverageData = createUnmodifiableList(true, builder.partialCoverageData);
  }

  @Override
  @JsonProperty("partialCoverageData")
  public List<BuildCoverage> getPartialCoverageData() {
    return partialCoverageData;
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof DownloadPartialCodeCoverageResponse
        && equalTo(0, (DownloadPartialCodeCoverageResponse) another);
  }

  private boolean equalTo(int synthetic, DownloadPartialCodeCoverageResponse another) {
    return partialCoverageData.equals(another.partialCoverageData);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + partialCoverageData.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "DownloadPartialCodeCoverageResponse{"
        + "partialCoverageData=" + partialCoverageData
        + "}";
  }

  /**
   * @deprecated Do not use. This class is for Jackson deserialization only.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE)
  @Generated(from = "DownloadPartialCodeCoverageResponse", generator = "Immutables")
  static final class PartialCodeCoverageResponseJsonBean implements PartialCoverageReport {
    @Nullable @SuppressWarnings("Immutable") List<BuildCoverage> partialCoverageData = Collections.emptyList();

    @JsonProperty("partialCoverageData")
    public void setPartialCoverageData(List<BuildCoverage> partialCoverageData) {
      this.partialCoverageData = partialCoverageData;
    }

    @Override
    public List<BuildCoverage> getPartialCoverageData() { throw new UnsupportedOperationException(); }
  }

  /**
   * @deprecated Do not use. This factory is for Jackson deserialization only.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static DownloadPartialCodeCoverageResponse fromJson(PartialCodeCoverageResponseJsonBean json) {
    PartialCodeCoverageResponseBuilder builder = DownloadPartialCodeCoverageResponse.builder();
    if (json.partialCoverageData != null) {
      builder.addAllPartialCoverageData(json.partialCoverageData);
    }
    return (DownloadPartialCodeCoverageResponse) builder.build();
  }

  /**
   * Creates an immutable instance of {@link DownloadPartialCodeCoverageResponse}.
   * @param partialCoverageData The value for the {@code partialCoverageData} attribute
   * @return An immutable instance of DownloadPartialCodeCoverageResponse
   */
  public static PartialCoverageReport of(List<BuildCoverage> partialCoverageData) {
    return of((Iterable<BuildCoverage>) partialCoverageData);
  }

  /**
   * Creates an immutable instance of {@link DownloadPartialCodeCoverageResponse}.
   * @param partialCoverageData An iterable of the {@link PartialCoverageReport#getPartialCoverageData() partialCoverageData} elements to set
   * @return An immutable instance of DownloadPartialCodeCoverageResponse
   */
  public static PartialCoverageReport of(Iterable<? extends BuildCoverage> partialCoverageData) {
    return new DownloadPartialCodeCoverageResponse(partialCoverageData);
  }

  /**
   * Creates a builder for {@link DownloadPartialCodeCoverageResponse DownloadPartialCodeCoverageResponse}.
   * <pre>
   * DownloadPartialCodeCoverageResponse.builder()
   *    .addPartialCoverageData|addAllPartialCoverageData(BuildCoverage) // {@link PartialCoverageReport#getPartialCoverageData() partialCoverageData} elements
   *    .build();
   * </pre>
   * @return A new DownloadPartialCodeCoverageResponse builder
   */
  public static PartialCodeCoverageResponseBuilder builder() {
    return new PartialCodeCoverageResponseBuilder();
  }

  /**
   * Builds instances of type {@link DownloadPartialCodeCoverageResponse DownloadPartialCodeCoverageResponse}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code PartialCodeCoverageResponseBuilder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "DownloadPartialCodeCoverageResponse", generator = "Immutables")
  @NotThreadSafe
  public static final class PartialCodeCoverageResponseBuilder {
    private List<BuildCoverage> partialCoverageData = new ArrayList<BuildCoverage>();

    private PartialCodeCoverageResponseBuilder() {
    }

    /**
     * Fill a builder with the elements of the provided {@code DownloadPartialCodeCoverageResponse} instance.
     * Collection elements will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final PartialCodeCoverageResponseBuilder from(PartialCoverageReport instance) {
      Objects.requireNonNull(instance, "instance");
      addAllPartialCoverageData(instance.getPartialCoverageData());
      return this;
    }

    /**
     * Adds one element to {@link PartialCoverageReport#getPartialCoverageData() partialCoverageData} list.
     * @param element A partialCoverageData element
     * @return {@code this} builder for use in a chained invocation
     */
    public final PartialCodeCoverageResponseBuilder addPartialCoverageData(BuildCoverage element) {
      this.partialCoverageData.add(Objects.requireNonNull(element, "partialCoverageData element"));
      return this;
    }

    /**
     * Adds elements to {@link PartialCoverageReport#getPartialCoverageData() partialCoverageData} list.
     * @param elements An array of partialCoverageData elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final PartialCodeCoverageResponseBuilder addPartialCoverageData(BuildCoverage... elements) {
      for (BuildCoverage element : elements) {
        this.partialCoverageData.add(Objects.requireNonNull(element, "partialCoverageData element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link PartialCoverageReport#getPartialCoverageData() partialCoverageData} list.
     * @param elements An iterable of partialCoverageData elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("partialCoverageData")
    public final PartialCodeCoverageResponseBuilder partialCoverageData(Iterable<? extends BuildCoverage> elements) {
      this.partialCoverageData.clear();
      return addAllPartialCoverageData(elements);
    }

    /**
     * Adds elements to {@link PartialCoverageReport#getPartialCoverageData() partialCoverageData} list.
     * @param elements An iterable of partialCoverageData elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final PartialCodeCoverageResponseBuilder addAllPartialCoverageData(Iterable<? extends BuildCoverage> elements) {
      for (BuildCoverage element : elements) {
        this.partialCoverageData.add(Objects.requireNonNull(element, "partialCoverageData element"));
      }
      return this;
    }

    /**
     * Builds a new {@link DownloadPartialCodeCoverageResponse DownloadPartialCodeCoverageResponse}.
     * @return An immutable instance of DownloadPartialCodeCoverageResponse
     */
    public PartialCoverageReport build() {
      return new DownloadPartialCodeCoverageResponse(this);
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

  private static <T> List<T> createUnmodifiableList(boolean clone, List<T> list) {
    switch(list.size()) {
    case 0: return Collections.emptyList();
    case 1: return Collections.singletonList(list.get(0));
    default:
      if (clone) {
        return Collections.unmodifiableList(new ArrayList<T>(list));
      } else {
        if (list instanceof ArrayList<?>) {
          ((ArrayList<?>) list).trimToSize();
        }
        return Collections.unmodifiableList(list);
      }
    }
  }
}
