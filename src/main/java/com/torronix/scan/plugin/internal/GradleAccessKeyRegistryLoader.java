/*
 * Builds an AccessKeyRegistry whose variable lookup reads the environment but, for the access key
 * variable only, appends the entries of a keys file under Gradle's user home. The file is read
 * once in load, before the registry is made, so later edits to it are not seen by that registry,
 * while the environment is read again on each lookup.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.enterprise.agent.accesskey.AccessKeyRegistry;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Loads the access keys of a build: those of the {@code TORRONIX_ACCESS_KEY} environment variable,
 * then those of {@code develocity/keys.properties} in Gradle's user home ({@code host=key} lines),
 * or of the deprecated {@code enterprise/keys.properties} when only that exists.
 */
public final class GradleAccessKeyRegistryLoader {

    private final File gradleUserHome;
    private final DeprecationCollector deprecationCollector;

    public GradleAccessKeyRegistryLoader(File gradleUserHome, DeprecationCollector deprecationCollector) {
        this.gradleUserHome = gradleUserHome;
        this.deprecationCollector = deprecationCollector;
    }

    public AccessKeyRegistry load() {
        String fileEntries = readKeysFile();
        return new AccessKeyRegistry(name -> {
            String environment = System.getenv(name);
            // Any other variable, or an empty file result, passes the environment value through
            // unchanged, including null.
            if (!AccessKeyRegistry.ENVIRONMENT_VARIABLE.equals(name) || fileEntries.isEmpty()) {
                return environment;
            }
            // Environment entries come first, joined by ';': an environment value a=k1 with file
            // lines b=k2 and c=k3 gives a=k1;b=k2;c=k3.
            return environment == null ? fileEntries : environment + ";" + fileEntries;
        });
    }

    private String readKeysFile() {
        File keys = new File(gradleUserHome, "develocity/keys.properties");
        File deprecatedKeys = new File(gradleUserHome, "enterprise/keys.properties");
        // The deprecated file is used and reported only when the new file is absent; if both
        // exist, the new one wins without a report.
        if (!keys.isFile() && deprecatedKeys.isFile()) {
            deprecationCollector.report("- The access keys file " + deprecatedKeys + " has been deprecated and is scheduled to be removed; use " + keys + " instead");
            keys = deprecatedKeys;
        }
        if (!keys.isFile()) {
            return "";
        }
        try {
            List<String> lines = Files.readAllLines(keys.toPath(), StandardCharsets.UTF_8);
            // Lines are trimmed first, then blank lines and lines starting with # are dropped.
            return lines.stream().map(String::trim).filter(line -> !line.isEmpty() && !line.startsWith("#")).collect(Collectors.joining(";"));
        } catch (IOException e) {
            // A read failure stops load with an unchecked exception instead of yielding no keys.
            throw new UncheckedIOException(e);
        }
    }
}
