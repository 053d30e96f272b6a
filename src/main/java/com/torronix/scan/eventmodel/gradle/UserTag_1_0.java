package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * A tag that the user added to the build scan.
 */
public final class UserTag_1_0 implements EventData {

    /**
     * Stored as given; duplicate or empty tags are not rejected here.
     */
    public final String tag;

    public UserTag_1_0(String tag) {
        this.tag = tag;
    }
}
