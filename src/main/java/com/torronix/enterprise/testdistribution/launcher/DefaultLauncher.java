package com.torronix.enterprise.testdistribution.launcher;

import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.worker.LauncherMain;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.platform.launcher.core.LauncherFactory;

/**
 * Forks test JVMs with the task's java executable, JVM arguments, environment and class path, plus
 * the launcher main of this plugin and, when the test class path lacks it, the JUnit Platform
 * launcher shipped with the plugin. The JVM connects back to a local socket, over which the
 * launcher protocol runs; its standard streams are its output.
 */
public final class DefaultLauncher implements Launcher {

    /**
     * The session runs failed tests again as the commands' retry settings say, forking a new JVM
     * for a round when they ask for one.
     */
    @Override
    public Session startSession(SessionId sessionId, ForkOptions forkOptions, JvmOutputListener outputListener, LauncherHooks hooks) throws InterruptedException {
        // RetryingSession calls this fork once in its constructor and again before each round that
        // must run in a new JVM.
        return new RetryingSession(() -> fork(sessionId, forkOptions, outputListener));
    }

    private static Session fork(SessionId sessionId, ForkOptions forkOptions, JvmOutputListener outputListener) throws InterruptedException {
        // Port 0 picks a free port, the backlog of 1 suits the single JVM that connects, and
        // loopback keeps the socket local. Closing the server socket leaves the accepted socket
        // open.
        try (ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The port goes on the command line because the JVM needs it to connect back.
            ProcessBuilder builder = new ProcessBuilder(command(sessionId, forkOptions, serverSocket.getLocalPort()))
                .directory(forkOptions.getWorkingDirectory().toFile());
            // Keys are unset before the overrides go in, so a key in both ends up with its
            // override value.
            builder.environment().keySet().removeAll(forkOptions.getUnsetEnvironmentKeys());
            builder.environment().putAll(forkOptions.getEnvironmentOverrides());
            Process process = builder.start();
            // The streams are read before waiting for the connection, so a JVM that writes much
            // while starting does not block on a full pipe.
            ForkedSession.pumpOutput(process, outputListener);
            // The constructor waits until the JVM reports ready, so a returned session takes
            // commands at once.
            return new ForkedSession(process, accept(serverSocket, process), outputListener, forkOptions.getForkedVMShutdownTimeout());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not start test JVM " + sessionId, e);
        }
    }

    private static List<String> command(SessionId sessionId, ForkOptions forkOptions, int port) {
        List<String> command = new ArrayList<>();
        command.add(forkOptions.getJavaExecutable().toString());
        // Each occurrence of the placeholder in each argument becomes the session id.
        forkOptions.getJvmArguments().forEach(argument -> command.add(argument.replace(forkOptions.getWorkerPlaceholder(), sessionId.toString())));
        // --module-path is passed only when the module path has entries.
        if (!forkOptions.getModulePath().getEntries().isEmpty()) {
            command.add("--module-path");
            command.add(forkOptions.getModulePath().asPath());
        }
        command.add("-cp");
        command.add(classpath(forkOptions.getClasspath().getEntries()));
        command.add(LauncherMain.class.getName());
        // The port is the only program argument of the launcher main.
        command.add(String.valueOf(port));
        return command;
    }

    private static String classpath(List<Path> testClasspath) {
        List<String> entries = new ArrayList<>();
        testClasspath.forEach(entry -> entries.add(entry.toString()));
        entries.add(codeSource(LauncherMain.class));
        // The launcher shipped with the plugin is added only when no test class path entry has a
        // file name starting with junit-platform-launcher. An entry named
        // junit-platform-launcher-x.jar keeps the test's own launcher, and the plugin's is not
        // added.
        if (testClasspath.stream().noneMatch(entry -> entry.getFileName().toString().startsWith("junit-platform-launcher"))) {
            entries.add(codeSource(LauncherFactory.class));
        }
        return String.join(File.pathSeparator, entries);
    }

    private static String codeSource(Class<?> type) {
        try {
            // The code source location is a jar or class directory, turned into a file system
            // path.
            return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits for the JVM to connect, or fails when it ends first.
     */
    private static Socket accept(ServerSocket serverSocket, Process process) throws IOException, InterruptedException {
        // Accept returns every 100 ms, so the loop can notice a dead JVM or an interrupt instead
        // of blocking forever.
        serverSocket.setSoTimeout(100);
        try {
            while (true) {
                try {
                    return serverSocket.accept();
                } catch (SocketTimeoutException e) {
                    // A JVM that exited cannot connect any more, so waiting further would never
                    // end.
                    if (!process.isAlive()) {
                        throw new IOException("Test JVM exited with code " + process.exitValue() + " before it connected");
                    }
                    // Thread.interrupted clears the flag, and the InterruptedException thrown
                    // carries it on.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // The JVM is ended on failure so that no process is left without a session.
            process.destroyForcibly();
            throw e;
        }
    }
}
