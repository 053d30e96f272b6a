package com.torronix.scan.plugin.internal.feedback;

/**
 * Asks the user to confirm something; a build that cannot ask answers no.
 */
@FunctionalInterface
public interface ConfirmationHandler {

    /**
     * True only when the user agreed.
     */
    boolean confirm(String question);
}
