/*
 * JUnit tests of Calculator.add, one with a positive sum and one with operands of mixed sign.
 */
package com.example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AdditionTest {

    @Test
    void addsNumbers() {
        assertEquals(5, new Calculator().add(2, 3));
    }

    @Test
    void addsNegativeNumbers() {
        // 2 + (-3) gives -1, so the result must keep its negative sign.
        assertEquals(-1, new Calculator().add(2, -3));
    }
}
