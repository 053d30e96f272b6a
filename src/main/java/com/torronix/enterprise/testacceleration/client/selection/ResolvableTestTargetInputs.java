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

import com.torronix.enterprise.build.model.PathHash;
import com.torronix.enterprise.testselection.TestTargetInputs;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "ResolvableTestTargetInputs", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class ResolvableTestTargetInputs implements com.torronix.enterprise.testacceleration.client.selection.TestTargetInputs {
  private final TestTargetInputs testTargetInputs;
  private final Map<PathHash, String> filePathsByHash;

  private ResolvableTestTargetInputs() {
    this.testTargetInputs = null;
    this.filePathsByHash = null;
  }

  private ResolvableTestTargetInputs(TestTargetInputs testTargetInputs, Map<? extends PathHash, ? extends String> filePathsByHash) {
    this.testTargetInputs = Objects.requireNonNull(testTargetInputs, "testTargetInputs");
    this.filePathsByHash = copyMap(true, false, filePathsByHash);
  }

  /**
   * @return The value of the {@code testTargetInputs} attribute
   */
  @Override
  public TestTargetInputs getInputHashes() {
    return testTargetInputs;
  }

  /**
   * @return The value of the {@code filePathsByHash} attribute
   */
  @Override
  public Map<PathHash, String> getFilePathsByHash() {
    return filePathsByHash;
  }

  /**
   * This instance is equal to all instances of {@code ResolvableTestTargetInputs} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ResolvableTestTargetInputs
        && fieldsEqual(0, (ResolvableTestTargetInputs) another);
  }

  private boolean fieldsEqual(int __, ResolvableTestTargetInputs another) {
    return testTargetInputs.equals(another.testTargetInputs)
        && filePathsByHash.equals(another.filePathsByHash);
  }

  /**
   * Computes a hash code from attributes: {@code testTargetInputs}, {@code filePathsByHash}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    int __ = h;
    __ += (__ << 5) + testTargetInputs.hashCode();
    __ += (__ << 5) + filePathsByHash.hashCode();
    return __;
  }

  /**
   * Prints the immutable value {@code ResolvableTestTargetInputs} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ResolvableTestTargetInputs{"
        + "testTargetInputs=" + testTargetInputs
        + ", filePathsByHash=" + filePathsByHash
        + "}";
  }

  /**
   * Construct a new immutable {@code ResolvableTestTargetInputs} instance.
   * @param testTargetInputs The value for the {@code testTargetInputs} attribute
   * @param filePathsByHash The value for the {@code filePathsByHash} attribute
   * @return An immutable ResolvableTestTargetInputs instance
   */
  public static com.torronix.enterprise.testacceleration.client.selection.TestTargetInputs of(TestTargetInputs testTargetInputs, Map<? extends PathHash, ? extends String> filePathsByHash) {
    return new ResolvableTestTargetInputs(testTargetInputs, filePathsByHash);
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
