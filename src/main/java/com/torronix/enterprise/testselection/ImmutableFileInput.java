package com.torronix.enterprise.testselection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import com.torronix.enterprise.build.model.ContentHash;

@ParametersAreNonnullByDefault
@Generated(
    from = "FileInput_2",
    generator = "Immutables")
@SuppressFBWarnings
@Immutable
@CheckReturnValue
public final class ImmutableFileInput implements FileInput {
  private final InputType inputType;
  private final ContentHash hash;
  private final InputLocation inputLocation;

  private ImmutableFileInput() {
    this.inputType = null;
    this.hash = null;
    this.inputLocation = null;
  }

  private ImmutableFileInput(
      InputType inputType,
      ContentHash hash,
      InputLocation inputLocation) {
    this.inputType = Objects.requireNonNull(inputType, "inputType");
    this.hash = Objects.requireNonNull(hash, "hash");
    this.inputLocation = Objects.requireNonNull(inputLocation, "inputLocation");
  }

  private ImmutableFileInput(FileInputBuilder builder) {
    this.inputType = builder.inputType;
    this.hash = builder.hash;
    this.inputLocation = builder.inputLocation;
  }

  /**
   * @return The value of the {@code inputType} attribute
   */
  @JsonProperty("inputType")
  @Override
  public InputType getInputType() {
    return inputType;
  }

  /**
   * @return The value of the {@code hash} attribute
   */
  @JsonProperty("hash")
  @Override
  public ContentHash getHash() {
    return hash;
  }

  /**
   * @return The value of the {@code inputLocation} attribute
   */
  @JsonProperty("inputLocation")
  @Override
  public InputLocation getInputLocation() {
    return inputLocation;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFileInput} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFileInput
        && equalTo(0, (ImmutableFileInput) another);
  }

  private boolean equalTo(int synthetic, ImmutableFileInput another) {
    return inputType.equals(another.inputType)
        && hash.equals(another.hash)
        && inputLocation.equals(another.inputLocation);
  }

  /**
   * Computes a hash code from attributes: {@code inputType}, {@code hash}, {@code inputLocation}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + inputType.hashCode();
    h += (h << 5) + hash.hashCode();
    h += (h << 5) + inputLocation.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code FileInput} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "FileInput_2{"
        + "inputType=" + inputType
        + ", hash=" + hash
        + ", inputLocation=" + inputLocation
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
      from = "FileInput_2",
      generator = "Immutables")
  static final class FileInputJson implements FileInput {
    @Nullable InputType inputType;
    @Nullable ContentHash hash;
    @Nullable InputLocation inputLocation;

    @JsonProperty("inputType")
    public void setInputType(InputType inputType) {
      this.inputType = inputType;
    }

    @JsonProperty("hash")
    public void setHash(ContentHash hash) {
      this.hash = hash;
    }

    @JsonProperty("inputLocation")
    public void setInputLocation(InputLocation inputLocation) {
      this.inputLocation = inputLocation;
    }

    @Override
    public InputType getInputType() { throw new UnsupportedOperationException(); } // Should not be called

    @Override
    public ContentHash getHash() { throw new UnsupportedOperationException(); } // Should not be called

    @Override
    public InputLocation getInputLocation() { throw new UnsupportedOperationException(); } // Should not be called
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableFileInput fromJson(FileInputJson json) {
    FileInputBuilder builder = ImmutableFileInput.builder();
    if (json.inputType != null) {
      builder.inputType(json.inputType);
    }
    if (json.hash != null) {
      builder.hash(json.hash);
    }
    if (json.inputLocation != null) {
      builder.inputLocation(json.inputLocation);
    }
    return (ImmutableFileInput) builder.build();
  }

  /**
   * Construct a new immutable {@code FileInput} instance.
   * @param inputType The value for the {@code inputType} attribute
   * @param hash The value for the {@code hash} attribute
   * @param inputLocation The value for the {@code inputLocation} attribute
   * @return An immutable FileInput instance
   */
  public static FileInput of(InputType inputType, ContentHash hash, InputLocation inputLocation) {
    return new ImmutableFileInput(inputType, hash, inputLocation);
  }

  /**
   * Creates a builder for {@link ImmutableFileInput ImmutableFileInput}.
   * <pre>
   * ImmutableFileInput.builder()
   *    .inputType(com.torronix.enterprise.testselection.InputType) // required {@link FileInput#getInputType() inputType}
   *    .hash(com.torronix.enterprise.build.model.ContentHash) // required {@link FileInput#getHash() hash}
   *    .inputLocation(com.torronix.enterprise.testselection.InputLocation) // required {@link FileInput#getInputLocation() inputLocation}
   *    .build();
   * </pre>
   * @return A new ImmutableFileInput builder
   */
  public static FileInputBuilder builder() {
    return new FileInputBuilder();
  }

  /**
   * Builds instances of type {@link ImmutableFileInput ImmutableFileInput}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code FileInputBuilder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(
      from = "FileInput_2",
      generator = "Immutables")
  @NotThreadSafe
  public static final class FileInputBuilder {
    private static final long INIT_BIT_INPUT_TYPE = 0x1L;
    private static final long INIT_BIT_HASH = 0x2L;
    private static final long INIT_BIT_INPUT_LOCATION = 0x4L;
    private long initBits = 0x7L;

    private @Nullable InputType inputType;
    private @Nullable ContentHash hash;
    private @Nullable InputLocation inputLocation;

    private FileInputBuilder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code FileInput} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final FileInputBuilder from(FileInput instance) {
      Objects.requireNonNull(instance, "instance");
      inputType(instance.getInputType());
      hash(instance.getHash());
      inputLocation(instance.getInputLocation());
      return this;
    }

    /**
     * Initializes the value for the {@link FileInput#getInputType() inputType} attribute.
     * @param inputType The value for inputType 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("inputType")
    public final FileInputBuilder inputType(InputType inputType) {
      this.inputType = Objects.requireNonNull(inputType, "inputType");
      initBits &= ~INIT_BIT_INPUT_TYPE;
      return this;
    }

    /**
     * Initializes the value for the {@link FileInput#getHash() hash} attribute.
     * @param hash The value for hash 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("hash")
    public final FileInputBuilder hash(ContentHash hash) {
      this.hash = Objects.requireNonNull(hash, "hash");
      initBits &= ~INIT_BIT_HASH;
      return this;
    }

    /**
     * Initializes the value for the {@link FileInput#getInputLocation() inputLocation} attribute.
     * @param inputLocation The value for inputLocation 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("inputLocation")
    public final FileInputBuilder inputLocation(InputLocation inputLocation) {
      this.inputLocation = Objects.requireNonNull(inputLocation, "inputLocation");
      initBits &= ~INIT_BIT_INPUT_LOCATION;
      return this;
    }

    /**
     * Builds a new {@link ImmutableFileInput ImmutableFileInput}.
     * @return An immutable instance of FileInput
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public FileInput build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableFileInput(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_INPUT_TYPE) != 0) attributes.add("inputType");
      if ((initBits & INIT_BIT_HASH) != 0) attributes.add("hash");
      if ((initBits & INIT_BIT_INPUT_LOCATION) != 0) attributes.add("inputLocation");
      return "Cannot build FileInput_2, some of required attributes are not set " + attributes;
    }
  }
}
