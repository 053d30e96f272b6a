package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import com.torronix.enterprise.build.model.ClassNameHash;
import com.torronix.enterprise.build.model.ClassNameHashKeyDeserializer;
import com.torronix.enterprise.build.model.PathHash;
import com.torronix.enterprise.build.model.PathHashKeyDeserializer;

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

@Generated(from = "HashResolver", generator = "Immutables")
@SuppressFBWarnings
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class HashResolver implements HashResolution {
  private final Map<PathHash, String> filePathsByHash;
  private final Map<ClassNameHash, String> classNamesByHash;

  private HashResolver() {
    this.filePathsByHash = null;
    this.classNamesByHash = null;
  }

  private HashResolver(
      Map<? extends PathHash, ? extends String> filePathsByHash,
      Map<? extends ClassNameHash, ? extends String> classNamesByHash) {
    this.filePathsByHash = copyMap(true, false, filePathsByHash);
    this.classNamesByHash = copyMap(true, false, classNamesByHash);
  }

  /**
   * @return The value of the {@code filePathsByHash} attribute
   */
  @JsonProperty("filePathsByHash")
  @JsonDeserialize(keyUsing = PathHashKeyDeserializer.class)
  @Override
  public Map<PathHash, String> getFilePathsByHash() {
    return filePathsByHash;
  }

  /**
   * @return The value of the {@code classNamesByHash} attribute
   */
  @JsonProperty("classNamesByHash")
  @JsonDeserialize(keyUsing = ClassNameHashKeyDeserializer.class)
  @Override
  public Map<ClassNameHash, String> getClassNamesByHash() {
    return classNamesByHash;
  }

  /**
   * This instance is equal to all instances of {@code HashResolver} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof HashResolver
        && equalTo(0, (HashResolver) another);
  }

  private boolean equalTo(int synthetic, HashResolver another) {
    return filePathsByHash.equals(another.filePathsByHash)
        && classNamesByHash.equals(another.classNamesByHash);
  }

  /**
   * Returns a hash code value for this object.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + filePathsByHash.hashCode();
    h += (h << 5) + classNamesByHash.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code HashResolver} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "HashResolver{"
        + "filePathsByHash=" + filePathsByHash
        + ", classNamesByHash=" + classNamesByHash
        + "}";
  }

  /**
   * Construct a new immutable {@code HashResolver} instance.
   * @param filePathsByHash The value for the {@code filePathsByHash} attribute
   * @param classNamesByHash The value for the {@code classNamesByHash} attribute
   * @return An immutable HashResolver instance
   */
  public static HashResolution create(Map<? extends PathHash, ? extends String> filePathsByHash, Map<? extends ClassNameHash, ? extends String> classNamesByHash) {
    return new HashResolver(filePathsByHash, classNamesByHash);
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "HashResolver", generator = "Immutables")
  static final class HashResolverJson implements HashResolution {
    @Nullable Map<PathHash, String> filePathsByHash = Collections.emptyMap();
    @Nullable Map<ClassNameHash, String> classNamesByHash = Collections.emptyMap();
    @JsonProperty("filePathsByHash")
    @JsonDeserialize(keyUsing = PathHashKeyDeserializer.class)
    public void setFilePathsByHash(Map<PathHash, String> filePathsByHash) {
      this.filePathsByHash = filePathsByHash;
    }
    @JsonProperty("classNamesByHash")
    @JsonDeserialize(keyUsing = ClassNameHashKeyDeserializer.class)
    public void setClassNamesByHash(Map<ClassNameHash, String> classNamesByHash) {
      this.classNamesByHash = classNamesByHash;
    }
    @Override
    public Map<PathHash, String> getFilePathsByHash() { throw new UnsupportedOperationException(); }
    @Override
    public Map<ClassNameHash, String> getClassNamesByHash() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static HashResolver fromJson(HashResolverJson json) {
    return (HashResolver) HashResolver.create(json.filePathsByHash, json.classNamesByHash);
  }

  /**
   * Copies the map into an unmodifiable map, rejecting or skipping null keys and values as requested.
   */
  private static <K, V> Map<K, V> copyMap(boolean checkNulls, boolean skipNulls, Map<? extends K, ? extends V> map) {
    switch (map.size()) {
    case 0:
      return Collections.emptyMap();
    case 1:
      Map.Entry<? extends K, ? extends V> entry = map.entrySet().iterator().next();
      K k = entry.getKey();
      V v = entry.getValue();
      if (checkNulls) {
        Objects.requireNonNull(k, "key");
        if (v == null) {
          Objects.requireNonNull(v, "value for key: " + k);
        }
      }
      if (skipNulls && (k == null || v == null)) {
        return Collections.emptyMap();
      }
      return Collections.singletonMap(k, v);
    default:
      Map<K, V> result = new LinkedHashMap<>(map.size());
      if (!skipNulls && !checkNulls) {
        result.putAll(map);
      } else {
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
          K key = e.getKey();
          V value = e.getValue();
          if (skipNulls) {
            if (key == null || value == null) {
              continue;
            }
          } else if (checkNulls) {
            Objects.requireNonNull(key, "key");
            if (value == null) {
              Objects.requireNonNull(value, "value for key: " + key);
            }
          }
          result.put(key, value);
        }
      }
      return Collections.unmodifiableMap(result);
    }
  }
}
