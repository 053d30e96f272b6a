package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

import javax.annotation.Nullable;

/**
 * A named value that the user added to the build scan.
 */
public final class UserNamedValue_1_0 implements EventData {

    public final String name;
    /**
     * Nullable unlike name, so a name may be recorded without a value.
     */
    @Nullable
    public final String value;

    public UserNamedValue_1_0(String name, @Nullable String value) {
        this.name = name;
        this.value = value;
    }
}
