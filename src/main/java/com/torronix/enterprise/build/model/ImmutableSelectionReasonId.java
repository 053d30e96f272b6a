package com.torronix.enterprise.build.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.google.common.base.MoreObjects;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@SuppressFBWarnings
@Immutable
@Generated(from = "SelectionReasonId", generator = "Immutables")
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableSelectionReasonId implements SelectedTestId {
    private final int id;

    private ImmutableSelectionReasonId() {
        this.id = 0;
    }

    private ImmutableSelectionReasonId(int id) {
        this.id = id;
    }

    /**
     * @return The value of the {@code id} attribute
     */
    @Override
    @JsonProperty("id")
    @JsonValue
    public int getId() {
        return id;
    }

    /**
     * This instance is equal to all instances of {@code ImmutableSelectionReasonId} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableSelectionReasonId
            && equalTo(0, (ImmutableSelectionReasonId) another);
    }

    private boolean equalTo(int synthetic, ImmutableSelectionReasonId another) {
        return id == another.id;
    }

    /**
     * Computes a hash code from attributes: {@code id}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + id;
        return h;
    }

    /**
     * Prints the immutable value {@code SelectionReasonId} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("SelectionReasonId")
            .omitNullValues()
            .add("id", id)
            .toString();
    }

    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableSelectionReasonId fromJson(int id) {
        return (ImmutableSelectionReasonId) ImmutableSelectionReasonId.of(id);
    }

    /**
     * Construct a new immutable {@code SelectionReasonId} instance.
     * @param id The value for the {@code id} attribute
     * @return An immutable SelectionReasonId instance
     */
    public static SelectedTestId of(int id) {
        return new ImmutableSelectionReasonId(id);
    }
}
