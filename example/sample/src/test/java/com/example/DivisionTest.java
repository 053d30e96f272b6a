/*
 * JUnit tests of Calculator.divide with an exact quotient and with a zero divisor.
 */
package com.example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DivisionTest {

    @Test
    void dividesNumbers() {
        assertEquals(2, new Calculator().divide(6, 3));
    }

    @Test
    void refusesDivisionByZero() {
        // Java integer division by zero throws ArithmeticException, so the lambda must throw
        // rather than return a value.
        assertThrows(ArithmeticException.class, () -> new Calculator().divide(1, 0));
    }
}
