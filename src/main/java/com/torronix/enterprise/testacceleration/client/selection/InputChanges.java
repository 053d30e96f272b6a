package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(from = "InputChanges", generator = "Immutables")
@SuppressFBWarnings
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class InputChanges implements CapturedChanges {
  private final ChangeSet sourceChanges;
  private final ChangeSet dependencyChanges;
  private final ChangeSet configChanges;
  private final ChangeSet resourceChanges;
  private final Set<String> affectedBuildInputs;
  private final Set<String> affectedExternalInputs;
  private final Set<String> affectedWorkspaceInputs;

  private InputChanges() {
    this.sourceChanges = null;
    this.dependencyChanges = null;
    this.configChanges = null;
    this.resourceChanges = null;
    this.affectedBuildInputs = null;
    this.affectedExternalInputs = null;
    this.affectedWorkspaceInputs = null;
  }

  private InputChanges(
      ChangeSet sourceChanges,
      ChangeSet dependencyChanges,
      ChangeSet configChanges,
      ChangeSet resourceChanges,
      Iterable<String> affectedBuildInputs,
      Iterable<String> affectedExternalInputs,
      Iterable<String> affectedWorkspaceInputs) {
    this.sourceChanges = Objects.requireNonNull(sourceChanges, "sourceChanges");
    this.dependencyChanges = Objects.requireNonNull(dependencyChanges, "dependencyChanges");
    this.configChanges = Objects.requireNonNull(configChanges, "configChanges");
    this.resourceChanges = Objects.requireNonNull(resourceChanges, "resourceChanges");
    this.affectedBuildInputs = toUnmodifiableSet(copyToList(affectedBuildInputs, true, false));
    this.affectedExternalInputs = toUnmodifiableSet(copyToList(affectedExternalInputs, true, false));
    this.affectedWorkspaceInputs = toUnmodifiableSet(copyToList(affectedWorkspaceInputs, true, false));
  }

  /**
   * @return The value of the {@code sourceChanges} attribute
   */
  @JsonProperty("sourceChanges")
  @Override
  public ChangeSet getSourceChanges() {
    return sourceChanges;
  }

  /**
   * @return The value of the {@code dependencyChanges} attribute
   */
  @JsonProperty("dependencyChanges")
  @Override
  public ChangeSet getDependencyChanges() {
    return dependencyChanges;
  }

  /**
   * @return The value of the {@code configChanges} attribute
   */
  @JsonProperty("configChanges")
  @Override
  public ChangeSet getConfigChanges() {
    return configChanges;
  }

  /**
   * @return The value of the {@code resourceChanges} attribute
   */
  @JsonProperty("resourceChanges")
  @Override
  public ChangeSet getResourceChanges() {
    return resourceChanges;
  }

  /**
   * @return The value of the {@code affectedBuildInputs} attribute
   */
  @JsonProperty("affectedBuildInputs")
  @Override
  public Set<String> getBuildInputChanges() {
    return affectedBuildInputs;
  }

  /**
   * @return The value of the {@code affectedExternalInputs} attribute
   */
  @JsonProperty("affectedExternalInputs")
  @Override
  public Set<String> getExternalInputChanges() {
    return affectedExternalInputs;
  }

  /**
   * @return The value of the {@code affectedWorkspaceInputs} attribute
   */
  @JsonProperty("affectedWorkspaceInputs")
  @Override
  public Set<String> getWorkspaceInputChanges() {
    return affectedWorkspaceInputs;
  }

  /**
   * This instance is equal to all instances of {@code InputChanges} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof InputChanges
        && equalTo(0, (InputChanges) another);
  }

  private boolean equalTo(int synthetic, InputChanges another) {
    return sourceChanges.equals(another.sourceChanges)
        && dependencyChanges.equals(another.dependencyChanges)
        && configChanges.equals(another.configChanges)
        && resourceChanges.equals(another.resourceChanges)
        && affectedBuildInputs.equals(another.affectedBuildInputs)
        && affectedExternalInputs.equals(another.affectedExternalInputs)
        && affectedWorkspaceInputs.equals(another.affectedWorkspaceInputs);
  }

  /**
   * Returns a hash code value for this object.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + sourceChanges.hashCode();
    h += (h << 5) + dependencyChanges.hashCode();
    h += (h << 5) + configChanges.hashCode();
    h += (h << 5) + resourceChanges.hashCode();
    h += (h << 5) + affectedBuildInputs.hashCode();
    h += (h << 5) + affectedExternalInputs.hashCode();
    h += (h << 5) + affectedWorkspaceInputs.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code InputChanges} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "InputChanges{"
        + "sourceChanges=" + sourceChanges
        + ", dependencyChanges=" + dependencyChanges
        + ", configChanges=" + configChanges
        + ", resourceChanges=" + resourceChanges
        + ", affectedBuildInputs=" + affectedBuildInputs
        + ", affectedExternalInputs=" + affectedExternalInputs
        + ", affectedWorkspaceInputs=" + affectedWorkspaceInputs
        + "}";
  }

  /**
   * Construct a new immutable {@code InputChanges} instance.
   * @param sourceChanges The value for the {@code sourceChanges} attribute
   * @param dependencyChanges The value for the {@code dependencyChanges} attribute
   * @param configChanges The value for the {@code configChanges} attribute
   * @param resourceChanges The value for the {@code resourceChanges} attribute
   * @param affectedBuildInputs The value for the {@code affectedBuildInputs} attribute
   * @param affectedExternalInputs The value for the {@code affectedExternalInputs} attribute
   * @param affectedWorkspaceInputs The value for the {@code affectedWorkspaceInputs} attribute
   * @return An immutable InputChanges instance
   */
  public static CapturedChanges createFromSets(ChangeSet sourceChanges, ChangeSet dependencyChanges, ChangeSet configChanges, ChangeSet resourceChanges, Set<String> affectedBuildInputs, Set<String> affectedExternalInputs, Set<String> affectedWorkspaceInputs) {
    return InputChanges.create(sourceChanges, dependencyChanges, configChanges, resourceChanges, affectedBuildInputs, affectedExternalInputs, affectedWorkspaceInputs);
  }

  /**
   * Construct a new immutable {@code InputChanges} instance.
   * @param sourceChanges The value for the {@code sourceChanges} attribute
   * @param dependencyChanges The value for the {@code dependencyChanges} attribute
   * @param configChanges The value for the {@code configChanges} attribute
   * @param resourceChanges The value for the {@code resourceChanges} attribute
   * @param affectedBuildInputs The value for the {@code affectedBuildInputs} attribute
   * @param affectedExternalInputs The value for the {@code affectedExternalInputs} attribute
   * @param affectedWorkspaceInputs The value for the {@code affectedWorkspaceInputs} attribute
   * @return An immutable InputChanges instance
   */
  public static CapturedChanges create(ChangeSet sourceChanges, ChangeSet dependencyChanges, ChangeSet configChanges, ChangeSet resourceChanges, Iterable<String> affectedBuildInputs, Iterable<String> affectedExternalInputs, Iterable<String> affectedWorkspaceInputs) {
    return new InputChanges(sourceChanges, dependencyChanges, configChanges, resourceChanges, affectedBuildInputs, affectedExternalInputs, affectedWorkspaceInputs);
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "InputChanges", generator = "Immutables")
  static final class InputChangesJson implements CapturedChanges {
    @Nullable ChangeSet sourceChanges;
    @Nullable ChangeSet dependencyChanges;
    @Nullable ChangeSet configChanges;
    @Nullable ChangeSet resourceChanges;
    @Nullable Set<String> affectedBuildInputs = Collections.emptySet();
    @Nullable Set<String> affectedExternalInputs = Collections.emptySet();
    @Nullable Set<String> affectedWorkspaceInputs = Collections.emptySet();
    @JsonProperty("sourceChanges")
    public void setSourceChanges(ChangeSet sourceChanges) {
      this.sourceChanges = sourceChanges;
    }
    @JsonProperty("dependencyChanges")
    public void setDependencyChanges(ChangeSet dependencyChanges) {
      this.dependencyChanges = dependencyChanges;
    }
    @JsonProperty("configChanges")
    public void setConfigChanges(ChangeSet configChanges) {
      this.configChanges = configChanges;
    }
    @JsonProperty("resourceChanges")
    public void setResourceChanges(ChangeSet resourceChanges) {
      this.resourceChanges = resourceChanges;
    }
    @JsonProperty("affectedBuildInputs")
    public void setAffectedBuildInputs(Set<String> affectedBuildInputs) {
      this.affectedBuildInputs = affectedBuildInputs;
    }
    @JsonProperty("affectedExternalInputs")
    public void setAffectedExternalInputs(Set<String> affectedExternalInputs) {
      this.affectedExternalInputs = affectedExternalInputs;
    }
    @JsonProperty("affectedWorkspaceInputs")
    public void setAffectedWorkspaceInputs(Set<String> affectedWorkspaceInputs) {
      this.affectedWorkspaceInputs = affectedWorkspaceInputs;
    }
    @Override
    public ChangeSet getSourceChanges() { throw new UnsupportedOperationException(); }
    @Override
    public ChangeSet getDependencyChanges() { throw new UnsupportedOperationException(); }
    @Override
    public ChangeSet getConfigChanges() { throw new UnsupportedOperationException(); }
    @Override
    public ChangeSet getResourceChanges() { throw new UnsupportedOperationException(); }
    @Override
    public Set<String> getBuildInputChanges() { throw new UnsupportedOperationException(); }
    @Override
    public Set<String> getExternalInputChanges() { throw new UnsupportedOperationException(); }
    @Override
    public Set<String> getWorkspaceInputChanges() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static InputChanges fromJson(InputChangesJson json) {
    return (InputChanges) InputChanges.createFromSets(json.sourceChanges, json.dependencyChanges, json.configChanges, json.resourceChanges, json.affectedBuildInputs, json.affectedExternalInputs, json.affectedWorkspaceInputs);
  }

  /**
   * Copies the elements of the iterable into a list, rejecting or skipping null elements as requested.
   */
  private static <T> List<T> copyToList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    List<T> result;
    if (iterable instanceof Collection<?>) {
      if (((Collection<?>) iterable).isEmpty()) {
        return Collections.emptyList();
      }
      result = new ArrayList<>();
    } else {
      result = new ArrayList<>();
    }

    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) {
        Objects.requireNonNull(element, "element");
      }
      result.add(element);
    }
    return result;
  }

  private static <T> Set<T> toUnmodifiableSet(List<T> list) {
    switch (list.size()) {
    case 0:
      return Collections.emptySet();
    case 1:
      return Collections.singleton(list.get(0));
    default:
      Set<T> target = new LinkedHashSet<>(list.size());
      target.addAll(list);
      return Collections.unmodifiableSet(target);
    }
  }
}
