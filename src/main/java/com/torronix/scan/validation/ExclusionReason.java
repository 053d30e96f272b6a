package com.torronix.scan.validation;

/**
 * Why an entry of custom build scan data was not captured.
 */
public enum ExclusionReason {
    /**
     * One entry may have several of these at once.
     */
    OVER_MAX, TOO_LONG_NAME, TOO_LONG_VALUE
}
