package com.torronix.enterprise.build.model;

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
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "InputDebugData.Diff", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class InputDebugDataDiff implements SelectionInputs.FileSetDiff {
  private final Set<PathHash> added;
  private final Set<PathHash> changed;
  private final Set<PathHash> deleted;

  private InputDebugDataDiff() {
    this.added = null;
    this.changed = null;
    this.deleted = null;
  }

  private InputDebugDataDiff(
      Iterable<? extends PathHash> added,
      Iterable<? extends PathHash> changed,
      Iterable<? extends PathHash> deleted) {
    this.added = createUnmodifiableSet(createSafeList(added, true, false));
    this.changed = createUnmodifiableSet(createSafeList(changed, true, false));
    this.deleted = createUnmodifiableSet(createSafeList(deleted, true, false));
  }

  private InputDebugDataDiff(DiffBuilder builder) {
    this.added = createUnmodifiableSet(builder.added);
    this.changed = createUnmodifiableSet(builder.changed);
    this.deleted = createUnmodifiableSet(builder.deleted);
  }

  @Override
  @JsonProperty("added")
  public Set<PathHash> getAdded() {
    return added;
  }

  @Override
  @JsonProperty("changed")
  public Set<PathHash> getChanged() {
    return changed;
  }

  @Override
  @JsonProperty("deleted")
  public Set<PathHash> getDeleted() {
    return deleted;
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof InputDebugDataDiff
        && equalTo(0, (InputDebugDataDiff) another);
  }

  private boolean equalTo(int synthetic, InputDebugDataDiff another) {
    return added.equals(another.added)
        && changed.equals(another.changed)
        && deleted.equals(another.deleted);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + added.hashCode();
    h += (h << 5) + changed.hashCode();
    h += (h << 5) + deleted.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "Diff{"
        + "added=" + added
        + ", changed=" + changed
        + ", deleted=" + deleted
        + "}";
  }

  /**
   * @deprecated Do not use. This class is for Jackson deserialization only.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE)
  @Generated(from = "InputDebugData.Diff", generator = "Immutables")
  static final class DiffJsonBean implements SelectionInputs.FileSetDiff {
    @Nullable @SuppressWarnings("Immutable") Set<PathHash> added = Collections.emptySet();
    @Nullable @SuppressWarnings("Immutable") Set<PathHash> changed = Collections.emptySet();
    @Nullable @SuppressWarnings("Immutable") Set<PathHash> deleted = Collections.emptySet();

    @JsonProperty("added")
    public void setAdded(Set<PathHash> added) {
      this.added = added;
    }

    @JsonProperty("changed")
    public void setChanged(Set<PathHash> changed) {
      this.changed = changed;
    }

    @JsonProperty("deleted")
    public void setDeleted(Set<PathHash> deleted) {
      this.deleted = deleted;
    }

    @Override
    public Set<PathHash> getAdded() { throw new UnsupportedOperationException(); }

    @Override
    public Set<PathHash> getChanged() { throw new UnsupportedOperationException(); }

    @Override
    public Set<PathHash> getDeleted() { throw new UnsupportedOperationException(); }
  }

  /**
   * @deprecated Do not use. This factory is for Jackson deserialization only.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static InputDebugDataDiff fromJson(DiffJsonBean json) {
    InputDebugDataDiff.DiffBuilder builder = InputDebugDataDiff.builder();
    if (json.added != null) {
      builder.addAllAdded(json.added);
    }
    if (json.changed != null) {
      builder.addAllChanged(json.changed);
    }
    if (json.deleted != null) {
      builder.addAllDeleted(json.deleted);
    }
    return (InputDebugDataDiff) builder.build();
  }

  /**
   * Creates an immutable instance of {@link InputDebugDataDiff}.
   * @param added The value for the {@code added} attribute
   * @param changed The value for the {@code changed} attribute
   * @param deleted The value for the {@code deleted} attribute
   * @return An immutable instance of Diff
   */
  public static SelectionInputs.FileSetDiff of(
      Set<PathHash> added,
      Set<PathHash> changed,
      Set<PathHash> deleted) {
    return of((Iterable<PathHash>) added, (Iterable<PathHash>) changed, (Iterable<PathHash>) deleted);
  }

  /**
   * Creates an immutable instance of {@link InputDebugDataDiff}.
   * @param added The value for the {@code added} attribute
   * @param changed The value for the {@code changed} attribute
   * @param deleted The value for the {@code deleted} attribute
   * @return An immutable instance of Diff
   */
  public static SelectionInputs.FileSetDiff of(
      Iterable<? extends PathHash> added,
      Iterable<? extends PathHash> changed,
      Iterable<? extends PathHash> deleted) {
    return new InputDebugDataDiff(added, changed, deleted);
  }

  /**
   * Creates a builder for {@link InputDebugDataDiff InputDebugDataDiff}.
   * <pre>
   * InputDebugDataDiff.builder()
   *    .addAdded|addAllAdded(PathHash) // {@link SelectionInputs.FileSetDiff#getAdded() added} elements
   *    .addChanged|addAllChanged(PathHash) // {@link SelectionInputs.FileSetDiff#getChanged() changed} elements
   *    .addDeleted|addAllDeleted(PathHash) // {@link SelectionInputs.FileSetDiff#getDeleted() deleted} elements
   *    .build();
   * </pre>
   * @return A new Diff builder
   */
  public static DiffBuilder builder() {
    return new DiffBuilder();
  }

  /**
   * Builds instances of type {@link InputDebugDataDiff InputDebugDataDiff}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code DiffBuilder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "InputDebugData.Diff", generator = "Immutables")
  @NotThreadSafe
  public static final class DiffBuilder {
    private List<PathHash> added = new ArrayList<PathHash>();
    private List<PathHash> changed = new ArrayList<PathHash>();
    private List<PathHash> deleted = new ArrayList<PathHash>();

    private DiffBuilder() {
    }

    /**
     * Fill a builder with the elements of the provided {@code Diff} instance.
     * Collection elements will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final DiffBuilder from(SelectionInputs.FileSetDiff instance) {
      Objects.requireNonNull(instance, "instance");
      addAllAdded(instance.getAdded());
      addAllChanged(instance.getChanged());
      addAllDeleted(instance.getDeleted());
      return this;
    }

    /**
     * Adds one element to {@link SelectionInputs.FileSetDiff#getAdded() added} set.
     * @param element A added element
     * @return {@code this} builder for use in a chained invocation
     */
    public final DiffBuilder addAdded(PathHash element) {
      this.added.add(Objects.requireNonNull(element, "added element"));
      return this;
    }

    /**
     * Adds elements to {@link SelectionInputs.FileSetDiff#getAdded() added} set.
     * @param elements An array of added elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final DiffBuilder addAdded(PathHash... elements) {
      for (PathHash element : elements) {
        this.added.add(Objects.requireNonNull(element, "added element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link SelectionInputs.FileSetDiff#getAdded() added} set.
     * @param elements An iterable of added elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("added")
    public final DiffBuilder added(Iterable<? extends PathHash> elements) {
      this.added.clear();
      return addAllAdded(elements);
    }

    /**
     * Adds elements to {@link SelectionInputs.FileSetDiff#getAdded() added} set.
     * @param elements An iterable of added elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final DiffBuilder addAllAdded(Iterable<? extends PathHash> elements) {
      for (PathHash element : elements) {
        this.added.add(Objects.requireNonNull(element, "added element"));
      }
      return this;
    }

    /**
     * Adds one element to {@link SelectionInputs.FileSetDiff#getChanged() changed} set.
     * @param element A changed element
     * @return {@code this} builder for use in a chained invocation
     */
    public final DiffBuilder addChanged(PathHash element) {
      this.changed.add(Objects.requireNonNull(element, "changed element"));
      return this;
    }

    /**
     * Adds elements to {@link SelectionInputs.FileSetDiff#getChanged() changed} set.
     * @param elements An array of changed elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final DiffBuilder addChanged(PathHash... elements) {
      for (PathHash element : elements) {
        this.changed.add(Objects.requireNonNull(element, "changed element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link SelectionInputs.FileSetDiff#getChanged() changed} set.
     * @param elements An iterable of changed elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("changed")
    public final DiffBuilder changed(Iterable<? extends PathHash> elements) {
      this.changed.clear();
      return addAllChanged(elements);
    }

    /**
     * Adds elements to {@link SelectionInputs.FileSetDiff#getChanged() changed} set.
     * @param elements An iterable of changed elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final DiffBuilder addAllChanged(Iterable<? extends PathHash> elements) {
      for (PathHash element : elements) {
        this.changed.add(Objects.requireNonNull(element, "changed element"));
      }
      return this;
    }

    /**
     * Adds one element to {@link SelectionInputs.FileSetDiff#getDeleted() deleted} set.
     * @param element A deleted element
     * @return {@code this} builder for use in a chained invocation
     */
    public final DiffBuilder addDeleted(PathHash element) {
      this.deleted.add(Objects.requireNonNull(element, "deleted element"));
      return this;
    }

    /**
     * Adds elements to {@link SelectionInputs.FileSetDiff#getDeleted() deleted} set.
     * @param elements An array of deleted elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final DiffBuilder addDeleted(PathHash... elements) {
      for (PathHash element : elements) {
        this.deleted.add(Objects.requireNonNull(element, "deleted element"));
      }
      return this;
    }


    /**
     * Sets or replaces all elements for {@link SelectionInputs.FileSetDiff#getDeleted() deleted} set.
     * @param elements An iterable of deleted elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("deleted")
    public final DiffBuilder deleted(Iterable<? extends PathHash> elements) {
      this.deleted.clear();
      return addAllDeleted(elements);
    }

    /**
     * Adds elements to {@link SelectionInputs.FileSetDiff#getDeleted() deleted} set.
     * @param elements An iterable of deleted elements
     * @return {@code this} builder for use in a chained invocation
     */
    public final DiffBuilder addAllDeleted(Iterable<? extends PathHash> elements) {
      for (PathHash element : elements) {
        this.deleted.add(Objects.requireNonNull(element, "deleted element"));
      }
      return this;
    }

    /**
     * Builds a new {@link InputDebugDataDiff InputDebugDataDiff}.
     * @return An immutable instance of Diff
     */
    public SelectionInputs.FileSetDiff build() {
      return new InputDebugDataDiff(this);
    }
  }

  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<T>();
    } else {
      list = new ArrayList<T>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) Objects.requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    switch(list.size()) {
    case 0: return Collections.emptySet();
    case 1: {
      return Collections.singleton(list.get(0));
    }
    default:
      LinkedHashSet<T> set = new LinkedHashSet<T>(list.size());
      set.addAll(list);
      return Collections.unmodifiableSet(set);
    }
  }
}
