package com.torronix.enterprise.testacceleration.client.selection;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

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
@Generated(from = "TestSelectionResult.SelectionDebugData", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class SelectionDebugData implements TestSelection.ModelScoreDetails {
  private final float relevanceScore;
  private final Map<String, Float> modelFeatures;

  private SelectionDebugData() {
    this.relevanceScore = 0.0f;
    this.modelFeatures = null;
  }

  private SelectionDebugData(float relevanceScore, Map<String, ? extends Float> modelFeatures) {
    this.relevanceScore = relevanceScore;
    this.modelFeatures = copyMap(true, false, modelFeatures);
  }

  /**
   * @return The value of the {@code relevanceScore} attribute
   */
  @Override
  public float getScore() {
    return relevanceScore;
  }

  /**
   * @return The value of the {@code modelFeatures} attribute
   */
  @Override
  public Map<String, Float> getModelFeatures() {
    return modelFeatures;
  }

  /**
   * This instance is equal to all instances of {@code SelectionDebugData} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof SelectionDebugData
        && fieldsEqual(0, (SelectionDebugData) another);
  }

  private boolean fieldsEqual(int __, SelectionDebugData another) {
    return Float.floatToIntBits(relevanceScore)
        == Float.floatToIntBits(another.relevanceScore)
        && modelFeatures.equals(another.modelFeatures);
  }

  /**
   * Computes a hash code from attributes: {@code relevanceScore}, {@code modelFeatures}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    int __ = h;
    __ += (__ << 5) + Float.hashCode(relevanceScore);
    __ += (__ << 5) + modelFeatures.hashCode();
    return __;
  }

  /**
   * Prints the immutable value {@code SelectionDebugData} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "SelectionDebugData{"
        + "relevanceScore=" + relevanceScore
        + ", modelFeatures=" + modelFeatures
        + "}";
  }

  /**
   * Construct a new immutable {@code SelectionDebugData} instance.
   * @param relevanceScore The value for the {@code relevanceScore} attribute
   * @param modelFeatures The value for the {@code modelFeatures} attribute
   * @return An immutable SelectionDebugData instance
   */
  public static TestSelection.ModelScoreDetails of(float relevanceScore, Map<String, ? extends Float> modelFeatures) {
    return new SelectionDebugData(relevanceScore, modelFeatures);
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
