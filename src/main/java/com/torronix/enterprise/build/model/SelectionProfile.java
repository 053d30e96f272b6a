/*
 * Profile names a TestSelectionResult may report, where it may also be null.
 */
package com.torronix.enterprise.build.model;

public enum SelectionProfile {
    CONSERVATIVE, STANDARD, FAST
}
