package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * A link that the user added to the build scan.
 */
public final class UserLink_1_0 implements EventData {

    public final String name;
    /**
     * Stored as given, without being parsed or checked as a URL.
     */
    public final String url;

    public UserLink_1_0(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
