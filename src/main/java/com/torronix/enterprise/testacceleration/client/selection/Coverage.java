package com.torronix.enterprise.testacceleration.client.selection;

/**
 * The code coverage that a selection was made with.
 */
public interface Coverage {

    /**
     * A kind of coverage, by its code.
     */
    interface CoverageKind {

        /**
         * For a selected reason, the code is its server id.
         */
        int getCode();
    }
}
