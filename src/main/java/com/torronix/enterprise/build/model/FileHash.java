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
@Generated(from = "FileHash", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class FileHash implements ContentHash {
  private final long value;

  private FileHash() {
    this.value = 0L;
  }

  private FileHash(long value) {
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
    return another instanceof FileHash
        && equalTo(0, (FileHash) another);
  }

  private boolean equalTo(int synthetic, FileHash another) {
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
    return MoreObjects.toStringHelper("FileHash")
        .omitNullValues()
        .add("value", value)
        .toString();
  }

  /**
   * @deprecated Do not use. This factory is for Jackson deserialization only.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static FileHash fromJson(long value) {
    return (FileHash) FileHash.of(value);
  }

  /**
   * Creates an immutable instance of {@link FileHash}.
   * @param value The value for the {@code value} attribute
   * @return An immutable instance of FileHash
   */
  public static ContentHash of(long value) {
    return new FileHash(value);
  }
}
