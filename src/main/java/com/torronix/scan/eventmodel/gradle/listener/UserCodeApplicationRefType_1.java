package com.torronix.scan.eventmodel.gradle.listener;

/**
 * The kinds of user code application.
 */
public enum UserCodeApplicationRefType_1 {
    /**
     * SCRIPT is the only kind, so every typed reference names a script application.
     */
    SCRIPT
}
