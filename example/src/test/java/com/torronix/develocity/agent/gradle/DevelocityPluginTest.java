/*
 * Configures the sample build through ExampleBuild with custom settings.gradle text and checks the
 * plugin's settings extensions and its end-of-build messages directly. configure joins the given
 * lines into the settings text and returns a configured build that has not finished. A test can
 * then read the develocity and buildScan extensions from the Settings before calling finish, which
 * fires buildFinished so that the plugin's warnings appear in the text SampleBuilds.output
 * returns.
 */
package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.example.ExampleBuild;
import com.torronix.example.SampleBuilds;
import com.torronix.scan.plugin.BuildScanExtension;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The plugin applied to a build's settings by Gradle's own classes, as the example does it.
 */
class DevelocityPluginTest {

    @TempDir
    Path dir;

    @BeforeEach
    void clearOutput() {
        SampleBuilds.clearOutput();
    }

    @Test
    void threeExtensionsConfigureTheSameSettingsAndThePrefixIsReportedAsDeprecated() throws Exception {
        // The same settings are written through develocity, buildScan and gradleEnterprise, each
        // block setting different properties.
        ExampleBuild build = configure(
            "develocity {",
            "    server = 'http://localhost:5086'",
            "    buildScan { termsOfUseUrl = 'https://example.com/terms'; uploadInBackground = true }",
            "}",
            "buildScan { termsOfServiceAgree = 'yes'; captureTaskInputFiles = true }",
            "gradleEnterprise { buildScan { capture { buildLogging = false } } }");
        // develocity is looked up by name and the older buildScan extension by type; both must
        // show the values from all three blocks.
        DevelocityConfigurationInternal develocity = (DevelocityConfigurationInternal) build.getSettings().getExtensions().getByName("develocity");
        BuildScanExtension buildScan = build.getSettings().getExtensions().getByType(BuildScanExtension.class);

        // termsOfServiceAgree set on buildScan reads back as termsOfUseAgree on develocity, and
        // captureTaskInputFiles reads back as capture.fileFingerprints.
        assertEquals("yes", develocity.getBuildScan().getTermsOfUseAgree().get());
        assertTrue(develocity.getBuildScan().getCapture().getFileFingerprints().get());
        assertFalse(develocity.getBuildScan().getCapture().getBuildLogging().get());
        // Values set on develocity are visible through the older extension under its own property
        // names.
        assertEquals("http://localhost:5086", buildScan.getServer());
        assertEquals("https://example.com/terms", buildScan.getTermsOfServiceUrl());
        assertTrue(buildScan.isUploadInBackground());

        assertEquals(0, finish(build));
        // Only the gradleEnterprise use is reported as deprecated; the next check shows the plain
        // buildScan use is not.
        assertTrue(output().contains("- The \"gradleEnterprise.buildScan.capture.buildLogging\" API has been deprecated; use \"develocity.buildScan.capture.buildLogging\" instead"), output());
        assertFalse(output().contains("\"gradleEnterprise.buildScan.termsOfServiceAgree\""), output());
    }

    @Test
    void refusedCustomDataIsDroppedAndReportedAtTheEndOfTheBuild() throws Exception {
        StringBuilder tags = new StringBuilder();
        // Tags tag0 to tag49 are 50 distinct tags and fill the limit; adding tag0 again is not
        // reported, so only the tag from background counts as one too many.
        for (int i = 0; i < 50; i++) {
            tags.append("tag 'tag").append(i).append("'; ");
        }
        ExampleBuild build = configure(
            "develocity.buildScan {",
            "    " + tags,
            "    tag 'tag0'",
            "    value 'key', 'v'",
            "    link 'label-" + "x".repeat(100) + "', 'https://example.com'",
            "    background { tag 'from background' }",
            "}");

        assertEquals(0, finish(build));
        String expectedTags = String.join(System.lineSeparator(),
            "WARNING: 1 build scan tag was not captured:",
            " - Maximum number of tags (50) exceeded: from background");
        assertTrue(output().contains(expectedTags), output());
        assertTrue(output().contains("WARNING: 1 build scan link was not captured:" + System.lineSeparator() + " - Maximum link label length (100) exceeded: label-"), output());
        // The custom value is within limits, so no custom-value warning is printed.
        assertFalse(output().contains("custom value"), output());
    }

    @Test
    void buildFinishedCallbacksRunAndLaterCallsAreRefused() throws Exception {
        // One callback goes on the develocity extension and one on the older buildScan extension.
        ExampleBuild build = configure(
            "develocity.buildScan.buildFinished { println \"finished with ${it.failures.size()} failures\" }",
            "buildScan.buildFinished { println \"legacy failure: ${it.failure}\" }");

        assertEquals(0, finish(build));
        // Calls after finish are logged and ignored, not thrown, so the test goes on to its
        // assertions.
        build.getSettings().getExtensions().getByType(BuildScanExtension.class).publishAlways();
        ((DevelocityConfigurationInternal) build.getSettings().getExtensions().getByName("develocity")).getBuildScan().tag("late");

        assertTrue(output().contains("finished with 0 failures"), output());
        // The legacy callback sees a null failure because the build succeeded.
        assertTrue(output().contains("legacy failure: null"), output());
        assertTrue(output().contains("buildScan.publishAlways() called after the build has finished.\n"
            + "The buildScan extension cannot be used after the build has finished.\n"
            + "This method call will be ignored."), output());
        assertTrue(output().contains("buildScan.tag() called after the build has finished."), output());
    }

    private ExampleBuild configure(String... settingsLines) throws Exception {
        // The lines are joined with newlines into the whole settings text.
        return SampleBuilds.configure(dir, String.join("\n", settingsLines));
    }

    private static int finish(ExampleBuild build) {
        return build.finish();
    }

    private static String output() {
        return SampleBuilds.output();
    }
}
