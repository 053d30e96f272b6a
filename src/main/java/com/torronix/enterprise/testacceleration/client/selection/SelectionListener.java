package com.torronix.enterprise.testacceleration.client.selection;

/**
 * The callbacks of predictive test selection.
 */
public interface SelectionListener {

    /**
     * Selection started.
     */
    void onSelectionEvent(SelectionResult event);

    /**
     * Selection finished.
     */
    void onSelectionResult(SelectionEvent event);
}
