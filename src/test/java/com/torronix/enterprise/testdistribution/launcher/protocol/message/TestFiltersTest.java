/*
 * Checks how test filters match a class name and method name against wildcard patterns.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TestFiltersTest {

    @Test
    void patternsMatchClassesAndMethodsWithWildcardsAndExcludesWin() {
        // The third set lists simple class names, alone or with a method pattern: AdditionTest
        // admits any method, while DivisionTest admits only methods starting with divides.
        TestFilters filters = TestFilters.create(Set.of("com.example.*Test"), Set.of("*.slow*"), Set.of("AdditionTest", "DivisionTest.divides*"));

        assertTrue(filters.matches("com.example.AdditionTest", "addsNumbers"));
        assertTrue(filters.matches("com.example.DivisionTest", "dividesNumbers"));
        assertFalse(filters.matches("com.example.DivisionTest", "refusesDivisionByZero"));
        // Included by its class, but the *.slow* pattern excludes it.
        assertFalse(filters.matches("com.example.AdditionTest", "slowAddition"));
        assertFalse(filters.matches("com.example.AdditionIT", "addsNumbers"));
    }
}
