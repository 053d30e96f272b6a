/*
 * Checks how the JUnit Vintage discovery setting is resolved when it can come from both test
 * distribution and predictive test selection.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import org.gradle.api.InvalidUserDataException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TestAccelerationConfigsTest {

    @Test
    void theErsatzEngineSettingsOfBothFeaturesMustAgreeAndOnlyEnabledFeaturesCount() {
        // These two calls show that an unset value does not conflict: true with null gives true,
        // and a true that belongs to a feature that is not enabled is ignored, giving false.
        assertTrue(TestAccelerationConfigs.resolveErsatzEngineSetting(true, true, null, true));
        assertFalse(TestAccelerationConfigs.resolveErsatzEngineSetting(false, true, true, null));

        // Two values that are set and differ make resolution fail with InvalidUserDataException,
        // and the message naming both configurations is checked word for word.
        InvalidUserDataException failure = assertThrows(InvalidUserDataException.class, () -> TestAccelerationConfigs.resolveErsatzEngineSetting(true, true, true, false));
        assertEquals("useErsatzEngineForJUnitVintageDiscovery is set to different values in test distribution and predictive test selection configurations", failure.getMessage());
    }
}
