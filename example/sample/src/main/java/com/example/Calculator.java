/*
 * Integer addition and division for the sample project's tests; division truncates toward zero and
 * throws ArithmeticException for a zero divisor.
 */
package com.example;

public class Calculator {

    public int add(int a, int b) {
        return a + b;
    }

    public int divide(int a, int b) {
        return a / b;
    }
}
