package com.torronix.scan.plugin.internal.stacktrace;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares a failure for reporting: its stack trace keeps the plugin's own frames and the frame
 * that called into the plugin, so no details of the build's code are reported.
 */
public final class StacktraceSanitizer {

    private static final String PLUGIN_PACKAGE = "com.torronix.";

    public List<String> sanitize(Throwable failure) {
        List<String> lines = new ArrayList<>();
        for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
            // Only the class name is kept, never the message.
            lines.add((cause == failure ? "" : "Caused by: ") + cause.getClass().getName());
            // Frames run innermost first, so the frame right after a plugin frame is its caller.
            // Only that one is kept: plugin, plugin, build, build keeps the first three.
            boolean inPlugin = false;
            for (StackTraceElement frame : cause.getStackTrace()) {
                boolean pluginFrame = frame.getClassName().startsWith(PLUGIN_PACKAGE);
                if (pluginFrame || inPlugin) {
                    lines.add("\tat " + frame);
                }
                inPlugin = pluginFrame;
            }
        }
        return lines;
    }
}
