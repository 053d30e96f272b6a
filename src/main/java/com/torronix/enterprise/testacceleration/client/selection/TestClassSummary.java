package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "TestSelectionReport.TestClassSummary", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class TestClassSummary implements TestSelectionReport.TestClassSummary {
  private final String className;
  private final Duration estimatedDuration;
  private final Float relevanceScore;
  private final Map<String, Float> modelFeatures;

  private TestClassSummary() {
    this.className = null;
    this.estimatedDuration = null;
    this.relevanceScore = null;
    this.modelFeatures = null;
  }

  private TestClassSummary(String className, Duration estimatedDuration, Float relevanceScore, Map<String, ? extends Float> modelFeatures) {
    this.className = Objects.requireNonNull(className, "className");
    this.estimatedDuration = estimatedDuration;
    this.relevanceScore = relevanceScore;
    this.modelFeatures = modelFeatures == null ? null : copyMap(true, false, modelFeatures);
  }

  @JsonProperty("className")
  @Override
  public String getClassName() {
    return className;
  }

  @Nullable
  @JsonProperty("estimatedDuration")
  @Override
  public Duration getEstimatedDuration() {
    return estimatedDuration;
  }

  @Nullable
  @JsonProperty("relevanceScore")
  @Override
  public Float getRelevanceScore() {
    return relevanceScore;
  }

  @Nullable
  @JsonProperty("modelFeatures")
  @Override
  public Map<String, Float> getModelFeatures() {
    return modelFeatures;
  }

  /**
   * This instance is equal to all instances of {@code TestClassSummary} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof TestClassSummary
        && fieldsEqual(0, (TestClassSummary) another);
  }

  private boolean fieldsEqual(int __, TestClassSummary another) {
    return className.equals(another.className)
        && Objects.equals(estimatedDuration, another.estimatedDuration)
        && Objects.equals(relevanceScore, another.relevanceScore)
        && Objects.equals(modelFeatures, another.modelFeatures);
  }

  /**
   * Computes a hash code from attributes: {@code className}, {@code estimatedDuration}, {@code relevanceScore}, {@code modelFeatures}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    int __ = h;
    __ += (__ << 5) + className.hashCode();
    __ += (__ << 5) + Objects.hashCode(estimatedDuration);
    __ += (__ << 5) + Objects.hashCode(relevanceScore);
    __ += (__ << 5) + Objects.hashCode(modelFeatures);
    return __;
  }

  /**
   * Prints the immutable value {@code TestClassSummary} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TestClassSummary{"
        + "className=" + className
        + ", estimatedDuration=" + estimatedDuration
        + ", relevanceScore=" + relevanceScore
        + ", modelFeatures=" + modelFeatures
        + "}";
  }

  /**
   * Construct a new immutable {@code TestClassSummary} instance.
   * @param className The value for the {@code className} attribute
   * @param estimatedDuration The value for the {@code estimatedDuration} attribute
   * @param relevanceScore The value for the {@code relevanceScore} attribute
   * @param modelFeatures The value for the {@code modelFeatures} attribute
   * @return An immutable TestClassSummary instance
   */
  public static TestSelectionReport.TestClassSummary of(String className, Duration estimatedDuration, Float relevanceScore, Map<String, ? extends Float> modelFeatures) {
    return new TestClassSummary(className, estimatedDuration, relevanceScore, modelFeatures);
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "TestSelectionReport.TestClassSummary", generator = "Immutables")
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements TestSelectionReport.TestClassSummary {
    @Nullable
    String className;
    @Nullable
    Duration estimatedDuration;
    @Nullable
    Float relevanceScore;
    @Nullable
    Map<String, Float> modelFeatures = null;
    @JsonProperty("className")
    public void setClassName(String className) {
      this.className = className;
    }
    @JsonProperty("estimatedDuration")
    public void setEstimatedDuration(Duration estimatedDuration) {
      this.estimatedDuration = estimatedDuration;
    }
    @JsonProperty("relevanceScore")
    public void setRelevanceScore(Float relevanceScore) {
      this.relevanceScore = relevanceScore;
    }
    @JsonProperty("modelFeatures")
    public void setModelFeatures(Map<String, Float> modelFeatures) {
      this.modelFeatures = modelFeatures;
    }
    public String getClassName() { throw new UnsupportedOperationException(); }
    public Duration getEstimatedDuration() { throw new UnsupportedOperationException(); }
    public Float getRelevanceScore() { throw new UnsupportedOperationException(); }
    public Map<String, Float> getModelFeatures() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static TestClassSummary fromJson(Json json) {
    return (TestClassSummary) of(json.className, json.estimatedDuration, json.relevanceScore, json.modelFeatures);
  }

  private static <K, V> Map<K, V> copyMap(boolean checkNulls, boolean skipNulls, Map<? extends K, ? extends V> map) {
    switch (map.size()) {
    case 0:
      return Collections.emptyMap();
    case 1:
      Map.Entry<? extends K, ? extends V> e = map.entrySet().iterator().next();
      K k = e.getKey();
      V v = e.getValue();

      if (checkNulls) {
        Objects.requireNonNull(k, "key");
        if (v == null) Objects.requireNonNull(v, "value for key: " + k);
      }
      if (skipNulls && (k == null || v == null)) {
        return Collections.emptyMap();
      }
      return Collections.singletonMap(k, v);

    default:
      Map<K, V> builder = new LinkedHashMap<>(map.size());
      if (skipNulls || checkNulls) {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
          K key = entry.getKey();
          V value = entry.getValue();

          if (skipNulls) {
            if (key == null || value == null) continue;
          }
          else if (checkNulls) {
            Objects.requireNonNull(key, "key");
            if (value == null) Objects.requireNonNull(value, "value for key: " + key);
          }
          builder.put(key, value);
        }
      }
      else {
        builder.putAll(map);
      }
      return Collections.unmodifiableMap(builder);
    }
  }
}
