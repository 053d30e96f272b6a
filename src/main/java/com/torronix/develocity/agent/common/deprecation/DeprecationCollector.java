package com.torronix.develocity.agent.common.deprecation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the deprecated uses of the plugin's API and settings during a build, each message
 * once, in the order first reported, for the report at the end of the build.
 */
public class DeprecationCollector {

    /**
     * Discards every report.
     */
    public static final DeprecationCollector NOOP = new DeprecationCollector() {
        // Only this overload is overridden; the three-argument report delegates to it, so it is
        // discarded as well.
        @Override
        public void report(String message) {
        }
    };

    /**
     * Insertion order is kept and duplicate messages are dropped. Guarded by this.
     */
    private final Set<String> messages = new LinkedHashSet<>();

    public synchronized void report(String message) {
        messages.add(message);
    }

    public void report(DeprecationSource source, String deprecated, String replacement) {
        // Built as one line, so the same setting reported twice is kept once.
        report("- The \"" + deprecated + "\" " + source.displayName + " has been deprecated and is scheduled to be removed; use \"" + replacement + "\" instead");
    }

    public synchronized List<String> getMessages() {
        // A copy, so callers can iterate while other threads keep reporting.
        return new ArrayList<>(messages);
    }
}
