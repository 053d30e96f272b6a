package com.torronix.scan.eventmodel.gradle.listener;

/**
 * Refers to the application of user code, such as a script, by its id.
 */
public final class UserCodeApplicationRef_1_0 {

    /**
     * Read together with type, whose enum offers SCRIPT as its only kind.
     */
    public final long id;
    public final UserCodeApplicationRefType_1 type;

    public UserCodeApplicationRef_1_0(long id, UserCodeApplicationRefType_1 type) {
        this.id = id;
        this.type = type;
    }
}
