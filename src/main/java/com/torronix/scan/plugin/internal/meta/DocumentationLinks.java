/*
 * Builds the phrases that point users to the plugin's documentation on a topic.
 */
package com.torronix.scan.plugin.internal.meta;

import com.torronix.enterprise.version.buildagent.BuildToolType;

/**
 * Where the plugin's documentation explains a topic.
 */
public final class DocumentationLinks {

    private DocumentationLinks() {
    }

    /**
     * Returns a phrase to embed in a sentence, not a URL, for example: the "Background upload"
     * section of the <identifier> plugin's README.
     */
    public static String backgroundUploadUrl(BuildToolType buildToolType) {
        return "the \"Background upload\" section of the " + buildToolType.identifier() + " plugin's README";
    }
}
