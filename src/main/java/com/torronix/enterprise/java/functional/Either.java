package com.torronix.enterprise.java.functional;

import java.util.function.Consumer;

/**
 * One of two values: a left or a right one.
 */
public interface Either<L, R> {

    /**
     * Passes the value to the consumer of its side.
     */
    void handle(Consumer<? super L> left, Consumer<? super R> right);

    static <L, R> Either<L, R> left(L value) {
        return (left, right) -> left.accept(value);
    }

    static <L, R> Either<L, R> right(R value) {
        return (left, right) -> right.accept(value);
    }
}
