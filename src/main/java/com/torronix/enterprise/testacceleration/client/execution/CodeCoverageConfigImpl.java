package com.torronix.enterprise.testacceleration.client.execution;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "CodeCoverageConfig", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class CodeCoverageConfigImpl implements CodeCoverageConfig {
  private final @Nullable Path jacocoDestinationFile;

  private CodeCoverageConfigImpl() {
    this.jacocoDestinationFile = null;
  }

  private CodeCoverageConfigImpl(Optional<? extends Path> jacocoDestinationFile) {
    this.jacocoDestinationFile = jacocoDestinationFile.orElse(null);
  }

  /**
   * @return A {@code Optional} object that may or may not contain a non-{@code null} value.
   */
  @Override
  public Optional<Path> getJacocoDestinationFile() {
    return Optional.ofNullable(jacocoDestinationFile);
  }

  /**
   * This instance is equal to all instances of {@code CodeCoverageConfigImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof CodeCoverageConfigImpl
        && isEqualTo(0, (CodeCoverageConfigImpl) another);
  }

  private boolean isEqualTo(int synthetic, CodeCoverageConfigImpl another) {
    return Objects.equals(jacocoDestinationFile, another.jacocoDestinationFile);
  }

  /**
   * Computes a hash code from attributes: {@code jacocoDestinationFile}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Objects.hashCode(jacocoDestinationFile);
    return h;
  }

  /**
   * Prints the immutable value {@code CodeCoverageConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("CodeCoverageConfig{");
    if (jacocoDestinationFile != null) {
      builder.append("jacocoDestinationFile=").append(jacocoDestinationFile);
    }
    return builder.append("}").toString();
  }

  /**
   * Construct a new immutable {@code CodeCoverageConfig} instance.
   * @param jacocoDestinationFile The value for the {@code jacocoDestinationFile} attribute
   * @return An immutable CodeCoverageConfig instance
   */
  public static CodeCoverageConfig of(Optional<? extends Path> jacocoDestinationFile) {
    return new CodeCoverageConfigImpl(jacocoDestinationFile);
  }
}
