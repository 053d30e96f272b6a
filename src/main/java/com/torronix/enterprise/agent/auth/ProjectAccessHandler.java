/*
 * Formats warnings about missing authentication or refused project access and passes each one to
 * the warnings consumer given at construction. Every message begins with describe, which names the
 * feature (Predictive Test Selection when none is given). Only warnUnauthenticated also prefixes
 * the build tool's name.
 */
package com.torronix.enterprise.agent.auth;

import com.torronix.enterprise.version.buildagent.BuildToolType;

import java.net.URI;
import java.util.function.Consumer;

import javax.annotation.Nullable;

/**
 * Tells the user why a server refused the build's access to a project, or its missing
 * authentication, through the warnings of the request.
 */
public final class ProjectAccessHandler {

    private final Consumer<String> warnings;

    public ProjectAccessHandler(Consumer<String> warnings) {
        this.warnings = warnings;
    }

    /**
     * The request carried no access key and the server wants one.
     */
    public void warnUnauthenticated(BuildToolType buildToolType, URI server, String accessKeySources, @Nullable String feature, @Nullable String hint) {
        // A null hint adds nothing; otherwise it follows the sentence after one space, so the hint
        // "Log in first." gives "...environment variable. Log in first."
        warnings.accept(String.format("%s is not authenticated with %s: no access key was found in %s.%s", describe(buildToolType, feature), server, accessKeySources,
            hint == null ? "" : " " + hint));
    }

    public void warnProjectAccessRequired(String host, @Nullable String feature) {
        warnings.accept(String.format("%s requires a project id for %s: set develocity.projectId.", describe(null, feature), host));
    }

    public void warnProjectAccessDenied(String host, @Nullable String projectId, @Nullable String feature) {
        // A null projectId reaches String.format, whose %s writes it as the text null inside the
        // quotes.
        warnings.accept(String.format("%s is denied access to project '%s' on %s.", describe(null, feature), projectId, host));
    }

    public void warnProjectIdInvalid(String host, @Nullable String projectId, @Nullable String feature) {
        warnings.accept(String.format("%s: project id '%s' is not valid on %s.", describe(null, feature), projectId, host));
    }

    private static String describe(@Nullable BuildToolType buildToolType, @Nullable String feature) {
        String name = feature == null ? "Predictive Test Selection" : feature;
        // Keeps the first letter of the enum constant's name and lowercases the rest, so a
        // constant named TOOL would read "The Tool build's Predictive Test Selection".
        return buildToolType == null ? name : "The " + buildToolType.name().charAt(0) + buildToolType.name().substring(1).toLowerCase() + " build's " + name;
    }
}
