package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.google.common.base.MoreObjects;
import com.torronix.scan.plugin.internal.dep.com.google.common.primitives.Longs;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "FilePathHash", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class FilePathHash implements PathHash {
  private final long value;

  private FilePathHash() {
    this.value = 0L;
  }

  private FilePathHash(long value) {
    this.value = value;
  }

  @Override
  @JsonProperty("value")
  @JsonValue
  public long getValue() {
    return value;
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof FilePathHash
        && equalTo(0, (FilePathHash) another);
  }

  private boolean equalTo(int synthetic, FilePathHash another) {
    return value == another.value;
  }

  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Longs.hashCode(value);
    return h;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper("FilePathHash")
        .omitNullValues()
        .add("value", value)
        .toString();
  }

  /**
   * @deprecated Do not use. This factory is for Jackson deserialization only.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static FilePathHash fromJson(long value) {
    return (FilePathHash) FilePathHash.of(value);
  }

  /**
   * Creates an immutable instance of {@link FilePathHash}.
   * @param value The value for the {@code value} attribute
   * @return An immutable instance of FilePathHash
   */
  public static PathHash of(long value) {
    return new FilePathHash(value);
  }
}
