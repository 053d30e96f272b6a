package com.torronix.scan.plugin.internal.capture.warnings;

/**
 * A named link given through the DSL or the environment.
 */
public final class CustomLink {

    /**
     * The url is kept as given; nothing here checks it.
     */
    public final String name;
    public final String url;

    CustomLink(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
