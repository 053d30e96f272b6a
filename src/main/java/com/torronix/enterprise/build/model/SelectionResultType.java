/*
 * Outcome kinds of a selection; TestSelectionResult has one factory per kind.
 */
package com.torronix.enterprise.build.model;

public enum SelectionResultType {
    SELECT_TESTS, INSUFFICIENT_DATA, PROCESSING_LAGGING
}
