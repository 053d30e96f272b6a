package com.torronix.scan.plugin.internal.buildscan.obfuscation;

import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.net.InetAddress;
import java.util.List;
import java.util.function.Function;

/**
 * The four obfuscation settings of the DSL; a second function for the same data is refused with a warning.
 */
public final class Obfuscation {

    private final Obfuscators obfuscators;
    private final FeedbackReporter feedbackReporter;
    /**
     * When false, a refused function is still ignored, only without a warning.
     */
    private final boolean warnOnIgnored;

    public Obfuscation(Obfuscators obfuscators, FeedbackReporter feedbackReporter, boolean warnOnIgnored) {
        this.obfuscators = obfuscators;
        this.feedbackReporter = feedbackReporter;
        this.warnOnIgnored = warnOnIgnored;
    }

    public ObfuscationSetting<String, String> username() {
        return warning("username", obfuscators.username);
    }

    public ObfuscationSetting<String, String> hostname() {
        return warning("hostname", obfuscators.hostname);
    }

    public ObfuscationSetting<List<InetAddress>, List<String>> ipAddresses() {
        return warning("ipAddresses", obfuscators.ipAddresses);
    }

    public ObfuscationSetting<String, String> externalProcessName() {
        return warning("externalProcessName", obfuscators.externalProcessName);
    }

    /**
     * The name goes only into the warning text, so the user sees which of the four functions was
     * ignored.
     */
    private <I, O> ObfuscationSetting<I, O> warning(String name, ObfuscationSetting<I, O> setting) {
        return new ObfuscationSetting<I, O>() {
            @Override
            public boolean set(Function<? super I, ? extends O> obfuscator) {
                // The wrapped setting decides. The wrapper only adds the warning and returns the
                // same answer.
                boolean accepted = setting.set(obfuscator);
                if (!accepted && warnOnIgnored) {
                    feedbackReporter.warn("The " + name + " obfuscation function has already been set; the new one is ignored.");
                }
                return accepted;
            }

            @Override
            public Function<? super I, ? extends O> get() {
                return setting.get();
            }

            @Override
            public boolean isSet() {
                return setting.isSet();
            }
        };
    }

    /**
     * The settings of the four kinds of data that can be obfuscated.
     */
    public static final class Obfuscators {

        public final ObfuscationSetting<String, String> username;
        public final ObfuscationSetting<String, String> hostname;
        public final ObfuscationSetting<List<InetAddress>, List<String>> ipAddresses;
        public final ObfuscationSetting<String, String> externalProcessName;

        public Obfuscators(ObfuscationSetting<String, String> username, ObfuscationSetting<String, String> hostname,
                           ObfuscationSetting<List<InetAddress>, List<String>> ipAddresses, ObfuscationSetting<String, String> externalProcessName) {
            this.username = username;
            this.hostname = hostname;
            this.ipAddresses = ipAddresses;
            this.externalProcessName = externalProcessName;
        }
    }
}
