package com.torronix.enterprise.testacceleration.client.selection;

/**
 * The callbacks of predictive test selection.
 */
public interface SelectionListener {

    /**
     * Selection started.
     */
    void onSelectionStarted(SelectionResult event);

    /**
     * Selection finished.
     */
    void onSelectionFinished(SelectionEvent event);
}
