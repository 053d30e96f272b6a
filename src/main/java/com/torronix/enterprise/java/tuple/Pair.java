/*
 * Holds two values of any types, null included, compared by value: pairs are equal when both
 * positions match by Objects.equals, so a pair can serve as a map key while its parts' hashes stay
 * stable.
 */
package com.torronix.enterprise.java.tuple;

import java.util.Objects;

/**
 * Two values held together; callers read them through the fields or the accessors of the same name.
 */
public final class Pair<A, B> {

    public final A first;
    public final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check accepts any Pair whatever its type arguments, so Pair.of("a", 1)
        // equals every other Pair.of("a", 1).
        if (!(o instanceof Pair)) return false;
        Pair<?, ?> that = (Pair<?, ?>) o;
        return Objects.equals(first, that.first) && Objects.equals(second, that.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
