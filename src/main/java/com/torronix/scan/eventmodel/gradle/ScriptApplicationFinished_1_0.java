package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

/**
 * The end of the application of the script with the same id.
 */
public final class ScriptApplicationFinished_1_0 implements EventData {

    /**
     * Pairs this event with ScriptApplicationStarted_1_0.id; no other field links the two.
     */
    public final long id;

    public ScriptApplicationFinished_1_0(long id) {
        this.id = id;
    }
}
