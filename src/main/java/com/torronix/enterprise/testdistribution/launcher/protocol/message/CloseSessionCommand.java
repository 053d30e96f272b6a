package com.torronix.enterprise.testdistribution.launcher.protocol.message;

/**
 * Asks a forked JVM to end its session and exit.
 */
public final class CloseSessionCommand implements LauncherMessage {

    private CloseSessionCommand() {
    }

    public static CloseSessionCommand create() {
        return new CloseSessionCommand();
    }
}
