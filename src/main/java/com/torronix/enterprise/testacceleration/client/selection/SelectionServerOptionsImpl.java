package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.agent.accesskey.AccessKeyRegistry;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "SelectionServerOptions", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class SelectionServerOptionsImpl implements PredictiveSelectionServerOptions {
  private final URI url;
  private final boolean isServerOverridden;
  private final String accessKeyOverride;
  private final boolean isAllowUntrusted;
  private final AccessKeyRegistry accessKeyRegistry;
  private final String projectIdentifier;

  private SelectionServerOptionsImpl() {
    this.url = null;
    this.isServerOverridden = false;
    this.accessKeyOverride = null;
    this.isAllowUntrusted = false;
    this.accessKeyRegistry = null;
    this.projectIdentifier = null;
  }

  private SelectionServerOptionsImpl(
      URI url,
      boolean isServerOverridden,
      String accessKeyOverride,
      boolean isAllowUntrusted,
      AccessKeyRegistry accessKeyRegistry,
      String projectIdentifier) {
    this.url = url;
    this.isServerOverridden = isServerOverridden;
    this.accessKeyOverride = accessKeyOverride;
    this.isAllowUntrusted = isAllowUntrusted;
    this.accessKeyRegistry = Objects.requireNonNull(accessKeyRegistry, "accessKeyRegistry");
    this.projectIdentifier = projectIdentifier;
  }

  /**
   * @return The value of the {@code url} attribute
   */
  @Override
  public URI getUri() {
    return url;
  }

  /**
   * @return The value of the {@code isServerOverridden} attribute
   */
  @Override
  public boolean isServerOverridden() {
    return isServerOverridden;
  }

  /**
   * @return The value of the {@code accessKeyOverride} attribute
   */
  @Override
  public String getAccessKeyOverride() {
    return accessKeyOverride;
  }

  /**
   * @return The value of the {@code isAllowUntrusted} attribute
   */
  @Override
  public boolean isAllowUntrusted() {
    return isAllowUntrusted;
  }

  /**
   * @return The value of the {@code accessKeyRegistry} attribute
   */
  @Override
  public AccessKeyRegistry getAccessKeyRegistry() {
    return accessKeyRegistry;
  }

  /**
   * @return The value of the {@code projectIdentifier} attribute
   */
  @Override
  public String getProjectIdentifier() {
    return projectIdentifier;
  }

  /**
   * This instance is equal to all instances of {@code SelectionServerOptionsImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof SelectionServerOptionsImpl
        && fieldsEqual(0, (SelectionServerOptionsImpl) another);
  }

  private boolean fieldsEqual(int __, SelectionServerOptionsImpl another) {
    return Objects.equals(url, another.url)
        && isServerOverridden == another.isServerOverridden
        && Objects.equals(accessKeyOverride, another.accessKeyOverride)
        && isAllowUntrusted == another.isAllowUntrusted
        && accessKeyRegistry.equals(another.accessKeyRegistry)
        && Objects.equals(projectIdentifier, another.projectIdentifier);
  }

  /**
   * Computes a hash code from attributes: {@code url}, {@code isServerOverridden}, {@code accessKeyOverride}, {@code isAllowUntrusted}, {@code accessKeyRegistry}, {@code projectIdentifier}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    int __ = h;
    __ += (__ << 5) + Objects.hashCode(url);
    __ += (__ << 5) + Boolean.hashCode(isServerOverridden);
    __ += (__ << 5) + Objects.hashCode(accessKeyOverride);
    __ += (__ << 5) + Boolean.hashCode(isAllowUntrusted);
    __ += (__ << 5) + accessKeyRegistry.hashCode();
    __ += (__ << 5) + Objects.hashCode(projectIdentifier);
    return __;
  }

  /**
   * Prints the immutable value {@code SelectionServerOptions} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "SelectionServerOptions{"
        + "url=" + url
        + ", isServerOverridden=" + isServerOverridden
        + ", accessKeyOverride=" + accessKeyOverride
        + ", isAllowUntrusted=" + isAllowUntrusted
        + ", accessKeyRegistry=" + accessKeyRegistry
        + ", projectIdentifier=" + projectIdentifier
        + "}";
  }

  /**
   * Construct a new immutable {@code SelectionServerOptions} instance.
   * @param url The value for the {@code url} attribute
   * @param isServerOverridden The value for the {@code isServerOverridden} attribute
   * @param accessKeyOverride The value for the {@code accessKeyOverride} attribute
   * @param isAllowUntrusted The value for the {@code isAllowUntrusted} attribute
   * @param accessKeyRegistry The value for the {@code accessKeyRegistry} attribute
   * @param projectIdentifier The value for the {@code projectIdentifier} attribute
   * @return An immutable SelectionServerOptions instance
   */
  public static PredictiveSelectionServerOptions of(
      URI url,
      boolean isServerOverridden,
      String accessKeyOverride,
      boolean isAllowUntrusted,
      AccessKeyRegistry accessKeyRegistry,
      String projectIdentifier) {
    return new SelectionServerOptionsImpl(
        url,
        isServerOverridden,
        accessKeyOverride,
        isAllowUntrusted,
        accessKeyRegistry,
        projectIdentifier);
  }
}
