package com.torronix.scan.plugin.internal.capture.script.evaluation;

/**
 * Attached to the operation that evaluates a script, with the id of the script's application, so
 * that what happens while the script runs can refer to it.
 */
public final class ScriptEvaluation {

    /**
     * There is no equals, so two evaluations with the same id are different keys.
     */
    private final long id;

    public ScriptEvaluation(long id) {
        this.id = id;
    }

    public long id() {
        return id;
    }
}
