/*
 * Checks that build agent versions compare their numeric parts one by one and ignore any suffix
 * such as -rc-1.
 */
package com.torronix.enterprise.version.buildagent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BuildAgentVersionTest {

    @Test
    void comparesTheNumbersPartByPartIgnoringWhatFollowsThem() {
        assertTrue(BuildAgentVersion.of("8.10").isAtLeast(BuildAgentVersion.of("8.2")));
        assertTrue(BuildAgentVersion.of("8.10-rc-1").isAtLeast(BuildAgentVersion.of("8.10")));
        assertTrue(BuildAgentVersion.of("9").isAtLeast(BuildAgentVersion.of("8.10.1")));
        // 8.1 falls short of 8.1.1: the first two parts are equal, so the extra third part
        // decides.
        assertFalse(BuildAgentVersion.of("8.1").isAtLeast(BuildAgentVersion.of("8.1.1")));
    }
}
