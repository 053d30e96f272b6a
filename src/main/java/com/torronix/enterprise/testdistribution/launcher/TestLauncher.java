package com.torronix.enterprise.testdistribution.launcher;

import com.torronix.enterprise.testacceleration.client.executor.DiscoverySession;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecuteTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

import java.util.function.Consumer;

import javax.annotation.Nullable;

/**
 * Starts sessions: forked test JVMs that discover and run tests on command.
 */
public interface TestLauncher {

    /**
     * Starts the JVM and waits until it is ready for commands.
     */
    Session startSession(SessionId sessionId, ForkOptions forkOptions, JvmOutputListener outputListener, LauncherHooks hooks) throws InterruptedException;

    /**
     * One forked test JVM. Closing ends the JVM; a second close does nothing.
     */
    interface Session extends DiscoverySession, AutoCloseable {

        /**
         * Sends the discovery command and waits for the JVM's results.
         */
        DiscoveryResult discover(DiscoverTestsCommand command) throws InterruptedException;

        /**
         * Runs the tests, passing each message of the run to the handler, and returns the message
         * that ended the run, a {@code TestResultMessage} or {@code TestFailureMessage}, or null
         * when the JVM ended first.
         */
        @Nullable
        LauncherMessage execute(ExecuteTestsCommand command, Consumer<LauncherMessage> handler) throws InterruptedException;

        /**
         * Declared without a checked exception, so callers of close need not catch Exception.
         */
        @Override
        void close();
    }
}
