package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;

/**
 * The agent could not relay JDWP packets to or from the test JVM.
 */
public final class JdwpFailureMessage implements LauncherMessage {

    /**
     * Why relaying failed, sent back in place of the packets that could not be relayed.
     */
    private final FailureInfo failure;

    private JdwpFailureMessage(FailureInfo failure) {
        this.failure = failure;
    }

    /**
     * The failure is kept as given.
     */
    public static JdwpFailureMessage create(FailureInfo failure) {
        return new JdwpFailureMessage(failure);
    }

    public FailureInfo getFailure() {
        return failure;
    }
}
