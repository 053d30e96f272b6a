package com.torronix.scan.plugin.internal.scriptevents;

import com.torronix.scan.plugin.internal.interning.OperationScope;

import javax.annotation.Nullable;

/**
 * One application of a script, attached to its operation; its id is the id of its events.
 */
final class ScriptApplicationData {

    private final OperationScope<ScriptApplicationData> scope;
    final Details details;

    ScriptApplicationData(OperationScope<ScriptApplicationData> scope, Details details) {
        this.scope = scope;
        this.details = details;
    }

    long getId() {
        // The id is held by the scope, not by this object, and is looked up on every call.
        return scope.idOf(this);
    }

    /**
     * The script and what it is applied to, as Gradle's operation tells them.
     */
    static final class Details {

        final String targetType;
        @Nullable
        final String targetPath;
        final String buildPath;
        @Nullable
        final String file;
        @Nullable
        final String uri;
        /**
         * Id of the Gradle operation that applied the script.
         */
        final long operationId;

        Details(String targetType, @Nullable String targetPath, String buildPath, @Nullable String file, @Nullable String uri, long operationId) {
            this.targetType = targetType;
            this.targetPath = targetPath;
            this.buildPath = buildPath;
            this.file = file;
            this.uri = uri;
            this.operationId = operationId;
        }
    }
}
