package com.torronix.develocity.agent.gradle.internal.test;

import java.nio.charset.Charset;

import org.gradle.api.Named;
import org.gradle.api.file.ConfigurableFileCollection;
import org.gradle.api.provider.Property;

/**
 * Resource files that a task processed with a charset, and that executors elsewhere need as they
 * are.
 */
public interface ProcessedResourcesSpec extends Named {

    ConfigurableFileCollection getFiles();

    /**
     * The charset the files were processed with, so they can be read back the same way.
     */
    Property<Charset> getCharset();
}
