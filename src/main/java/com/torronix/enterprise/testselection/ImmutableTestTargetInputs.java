package com.torronix.enterprise.testselection;

import com.torronix.enterprise.build.model.Fingerprint;
import com.torronix.enterprise.build.model.PathHash;
import com.torronix.enterprise.build.model.PathHashKeyDeserializer;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import static java.util.Objects.requireNonNull;

@Generated(from = "TestTargetInputs_1", generator = "Immutables")
@SuppressFBWarnings
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableTestTargetInputs implements TestTargetInputs {
  private final Fingerprint inputFingerprint;
  private final Map<PathHash, FileInput> fileInputs;

  private ImmutableTestTargetInputs() {
    this.inputFingerprint = null;
    this.fileInputs = null;
  }

  private ImmutableTestTargetInputs(
      Fingerprint inputFingerprint,
      Map<? extends PathHash, ? extends FileInput> fileInputs) {
    this.inputFingerprint = requireNonNull(inputFingerprint, "inputFingerprint");
    this.fileInputs = createUnmodifiableMap(true, false, fileInputs);
  }

  private ImmutableTestTargetInputs(ImmutableTestTargetInputs.Builder builder) {
    this.inputFingerprint = builder.inputFingerprint;
    this.fileInputs = createUnmodifiableMap(false, false, builder.fileInputs);
  }

  /**
   * @return The value of the {@code inputFingerprint} attribute
   */
  @JsonProperty("inputFingerprint")
  @Override
  public Fingerprint getInputFingerprint() {
    return inputFingerprint;
  }

  /**
   * @return The value of the {@code fileInputs} attribute
   */
  @JsonProperty("fileInputs")
  @JsonDeserialize(keyUsing = PathHashKeyDeserializer.class)
  @Override
  public Map<PathHash, FileInput> getFileInputs() {
    return fileInputs;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTestTargetInputs} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTestTargetInputs
        && equalTo(0, (ImmutableTestTargetInputs) another);
  }

  private boolean equalTo(int synthetic, ImmutableTestTargetInputs another) {
    return inputFingerprint.equals(another.inputFingerprint)
        && fileInputs.equals(another.fileInputs);
  }

  /**
   * Computes a hash code from attributes: {@code inputFingerprint}, {@code fileInputs}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + inputFingerprint.hashCode();
    h += (h << 5) + fileInputs.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code TestTargetInputs} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "TestTargetInputs_1{"
        + "inputFingerprint=" + inputFingerprint
        + ", fileInputs=" + fileInputs
        + "}";
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "TestTargetInputs_1", generator = "Immutables")
  static final class JsonHolder implements TestTargetInputs {
    @Nullable Fingerprint inputFingerprint;
    @Nullable Map<PathHash, FileInput> fileInputs = Collections.emptyMap();

    @JsonProperty("inputFingerprint")
    public void setInputFingerprint(Fingerprint inputFingerprint) {
      this.inputFingerprint = inputFingerprint;
    }

    @JsonProperty("fileInputs")
    @JsonDeserialize(keyUsing = PathHashKeyDeserializer.class)
    public void setFileInputs(Map<PathHash, FileInput> fileInputs) {
      this.fileInputs = fileInputs;
    }

    @Override
    public Fingerprint getInputFingerprint() { throw new UnsupportedOperationException(); }

    @Override
    public Map<PathHash, FileInput> getFileInputs() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableTestTargetInputs fromJson(JsonHolder json) {
    Builder builder = ImmutableTestTargetInputs.builder();
    if (json.inputFingerprint != null) {
      builder.inputFingerprint(json.inputFingerprint);
    }
    if (json.fileInputs != null) {
      builder.putAllFileInputs(json.fileInputs);
    }
    return (ImmutableTestTargetInputs) builder.build();
  }

  /**
   * Construct a new immutable {@code TestTargetInputs} instance.
   * @param inputFingerprint The value for the {@code inputFingerprint} attribute
   * @param fileInputs The value for the {@code fileInputs} attribute
   * @return An immutable TestTargetInputs instance
   */
  public static TestTargetInputs of(Fingerprint inputFingerprint, Map<? extends PathHash, ? extends FileInput> fileInputs) {
    return new ImmutableTestTargetInputs(inputFingerprint, fileInputs);
  }

  /**
   * Creates a builder for {@link ImmutableTestTargetInputs ImmutableTestTargetInputs}.
   * <pre>
   * ImmutableTestTargetInputs.builder()
   *    .inputFingerprint(com.torronix.enterprise.build.model.Fingerprint) // required 
   *    .putFileInputs|putAllFileInputs(com.torronix.enterprise.build.model.PathHash =&gt; com.torronix.enterprise.inputs.FileInput) // {@link TestTargetInputs#getFileInputs() fileInputs} mappings
   *    .build();
   * </pre>
   * @return A new ImmutableTestTargetInputs builder
   */
  public static ImmutableTestTargetInputs.Builder builder() {
    return new ImmutableTestTargetInputs.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableTestTargetInputs ImmutableTestTargetInputs}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "TestTargetInputs_1", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private static final long INIT_BIT_INPUT_FINGERPRINT = 0x1L;
    private long initBits = 0x1L;

    private @Nullable Fingerprint inputFingerprint;
    private Map<PathHash, FileInput> fileInputs = new LinkedHashMap<PathHash, FileInput>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code TestTargetInputs} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(TestTargetInputs instance) {
      requireNonNull(instance, "instance");
      inputFingerprint(instance.getInputFingerprint());
      putAllFileInputs(instance.getFileInputs());
      return this;
    }

    /**
     * Initializes the value for the {@link TestTargetInputs#getInputFingerprint() inputFingerprint} attribute.
     * @param inputFingerprint The value for inputFingerprint 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("inputFingerprint")
    public final Builder inputFingerprint(Fingerprint inputFingerprint) {
      this.inputFingerprint = requireNonNull(inputFingerprint, "inputFingerprint");
      initBits &= ~INIT_BIT_INPUT_FINGERPRINT;
      return this;
    }

    /**
     * Put one entry to the {@link TestTargetInputs#getFileInputs() fileInputs} map.
     * @param key The key in the fileInputs map
     * @param value The associated value in the fileInputs map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putFileInputs(PathHash key, FileInput value) {
      fileInputs.put(
          requireNonNull(key, "fileInputs key"),
          value == null ? requireNonNull(value, "fileInputs value for key: " + key) : value);
      return this;
    }

    /**
     * Put one entry to the {@link TestTargetInputs#getFileInputs() fileInputs} map. Nulls are not permitted.
     * @param entry The key and value entry
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putFileInputs(Map.Entry<? extends PathHash, ? extends FileInput> entry) {
      PathHash key = entry.getKey();
      FileInput value = entry.getValue();
      this.fileInputs.put(
          requireNonNull(key, "fileInputs key"),
          value == null ? requireNonNull(value, "fileInputs value for key: " + key) : value);
      return this;
    }

    /**
     * Sets or replaces all mappings from the specified map as entries for the {@link TestTargetInputs#getFileInputs() fileInputs} map. Nulls are not permitted.
     * @param entries The entries that will be used to replace all existing mappings
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("fileInputs")
    @JsonDeserialize(keyUsing = PathHashKeyDeserializer.class)
    public final Builder fileInputs(Map<? extends PathHash, ? extends FileInput> entries) {
      fileInputs.clear();
      return putAllFileInputs(entries);
    }

    /**
     * Put all mappings from the specified map as entries to {@link TestTargetInputs#getFileInputs() fileInputs} map. Nulls are not permitted.
     * @param entries The entries that will be added to the fileInputs map
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder putAllFileInputs(Map<? extends PathHash, ? extends FileInput> entries) {
      for (Map.Entry<? extends PathHash, ? extends FileInput> e : entries.entrySet()) {
        PathHash key = e.getKey();
        FileInput value = e.getValue();
        this.fileInputs.put(
            requireNonNull(key, "fileInputs key"),
            value == null ? requireNonNull(value, "fileInputs value for key: " + key) : value);
      }
      return this;
    }

    /**
     * Builds a new {@link ImmutableTestTargetInputs ImmutableTestTargetInputs}.
     * @return An immutable instance of TestTargetInputs
     * @throws IllegalStateException if any required attributes are missing
     */
    public TestTargetInputs build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableTestTargetInputs(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if ((initBits & INIT_BIT_INPUT_FINGERPRINT) != 0) attributes.add("inputFingerprint");
      return "Cannot build TestTargetInputs_1, some of required attributes are not set " + attributes;
    }
  }

  private static <K, V> Map<K, V> createUnmodifiableMap(boolean checkNulls, boolean skipNulls, Map<? extends K, ? extends V> map) {
    switch (map.size()) {
    case 0: return Collections.emptyMap();
    case 1: {
      Map.Entry<? extends K, ? extends V> e = map.entrySet().iterator().next();
      K k = e.getKey();
      V v = e.getValue();
      if (checkNulls) {
        requireNonNull(k, "key");
        if (v == null) requireNonNull(v, "value for key: " + k);
      }
      if (skipNulls && (k == null || v == null)) {
        return Collections.emptyMap();
      }
      return Collections.singletonMap(k, v);
    }
    default: {
      Map<K, V> linkedMap = new LinkedHashMap<K, V>(map.size());
      if (skipNulls || checkNulls) {
        for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
          K k = e.getKey();
          V v = e.getValue();
          if (skipNulls) {
            if (k == null || v == null) continue;
          } else if (checkNulls) {
            requireNonNull(k, "key");
            if (v == null) requireNonNull(v, "value for key: " + k);
          }
          linkedMap.put(k, v);
        }
      } else {
        linkedMap.putAll(map);
      }
      return Collections.unmodifiableMap(linkedMap);
    }}
  }
}
