package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

import java.util.List;

/**
 * The exceptions that other events refer to by id, the id being the index: each as its stack
 * trace prints, with its causes.
 */
public final class ExceptionData_1_1 implements EventData {

    /**
     * Each entry's position is its id, so entries must not be reordered or removed.
     */
    public final List<String> stackTraces;

    public ExceptionData_1_1(List<String> stackTraces) {
        this.stackTraces = stackTraces;
    }
}
