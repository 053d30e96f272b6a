/*
 * A test that always passes after printing one line, so test reports have standard output to
 * capture.
 */
package com.example;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class OutputTest {

    @Test
    void writesToStandardOutput() {
        // TestAccelerationTest looks for this text in the system-out section of this class's XML
        // report.
        System.out.println("output of a sample test");
        assertTrue(true);
    }
}
