package com.torronix.stubs.distribution;

import com.torronix.enterprise.java.concurrent.ThreadPools;
import com.torronix.enterprise.testdistribution.agent.protocol.codec.ProtocolMessageCodec;
import com.torronix.enterprise.testdistribution.agent.protocol.message.JdwpStartMessage;
import com.torronix.enterprise.testdistribution.agent.protocol.message.SessionCloseFailedMessage;
import com.torronix.enterprise.testdistribution.agent.protocol.message.SessionOpenFailedMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.client.message.FileChunk;
import com.torronix.enterprise.testdistribution.broker.protocol.client.message.OutputFile;
import com.torronix.enterprise.testdistribution.broker.protocol.client.message.SessionMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.client.message.WorkerReadyMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.transfer.OutputExtractor;
import com.torronix.enterprise.testdistribution.common.channel.ChannelId;
import com.torronix.enterprise.testdistribution.common.channel.PayloadCodec;
import com.torronix.enterprise.testdistribution.jdwp.JdwpConnection;
import com.torronix.enterprise.testdistribution.jdwp.JdwpProxy;
import com.torronix.enterprise.testdistribution.jdwp.JdwpProxyListener;
import com.torronix.enterprise.testdistribution.jvmargs.CloseJdwpProxyMessage;
import com.torronix.enterprise.testdistribution.jvmargs.CloseSessionMessage;
import com.torronix.enterprise.testdistribution.jvmargs.JdwpFailureMessage;
import com.torronix.enterprise.testdistribution.jvmargs.JdwpPacket;
import com.torronix.enterprise.testdistribution.jvmargs.OpenSessionMessage;
import com.torronix.enterprise.testdistribution.jvmargs.RemoteJvmArgs;
import com.torronix.enterprise.testdistribution.jvmargs.StartTestExecutionMessage;
import com.torronix.enterprise.testdistribution.launcher.DefaultLauncher;
import com.torronix.enterprise.testdistribution.launcher.LauncherHooks;
import com.torronix.enterprise.testdistribution.launcher.TestLauncher;
import com.torronix.enterprise.testdistribution.launcher.api.jvmargs.RequiredFile;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ForkOptions;
import com.torronix.enterprise.testdistribution.launcher.javaexec.ModulePath;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionClosedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionOpenedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailureMessage;
import com.torronix.enterprise.java.support.Defaults;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

/**
 * Stands in for a test distribution agent, a machine of the broker's pool that runs a build's test
 * sessions, in the process of the {@link DistributionBrokerStandIn}. Each session is a JVM of this
 * project's launcher, forked on the input files that the build uploaded, with the build's JVM
 * arguments and environment; the launcher's messages go back to the build. A JDWP argument makes
 * the JVM wait for a debugger, whose packets the agent relays between the JVM and the build. The
 * output files that the JVM arguments name relative to the working directory (JaCoCo's
 * {@code destfile}) are sent to the build when the session closes, under their paths there.
 */
final class AgentStandIn {

    private static final DefaultLauncher LAUNCHER = new DefaultLauncher();

    private final UUID id = UUID.randomUUID();
    private final String name;
    private final List<AgentCapability> capabilities;
    private final DistributionBrokerStandIn broker;
    private final ExecutorService sessionThread;
    private DistributionBrokerStandIn.Subscription subscription;
    private ChannelId channelId;
    private TestLauncher.Session session;
    private Path workingDirectory;
    private final List<Path> outputFiles = new ArrayList<>();
    private Path clientWorkingDirectory;
    private volatile CompletableFuture<JdwpConnection> debuggee;
    private JdwpProxy jdwpProxy;
    private final List<JdwpPacket> heldPackets = new ArrayList<>();

    AgentStandIn(String name, String capabilities, DistributionBrokerStandIn broker) {
        this.name = name;
        this.capabilities = Arrays.stream(capabilities.split(",")).map(AgentCapability::of).collect(Collectors.toList());
        this.broker = broker;
        this.sessionThread = ThreadPools.singleThreadExecutor(name);
    }

    UUID id() {
        return id;
    }

    String name() {
        return name;
    }

    List<AgentCapability> capabilities() {
        return capabilities;
    }

    synchronized boolean assign(DistributionBrokerStandIn.Subscription subscription, ChannelId channelId) {
        if (this.subscription != null) {
            return false;
        }
        this.subscription = subscription;
        this.channelId = channelId;
        return true;
    }

    synchronized boolean isAssignedTo(DistributionBrokerStandIn.Subscription subscription) {
        return this.subscription == subscription;
    }

    void ready() {
        sendOnChannel(WorkerReadyMessage.create());
    }

    /**
     * Ends a session that is still open and frees the agent.
     */
    void release() {
        sessionThread.execute(() -> {
            closeSession();
            synchronized (this) {
                subscription = null;
                channelId = null;
            }
        });
    }

    void onMessage(Object message) {
        LauncherMessage command = ProtocolMessageCodec.getInstance().decode(((SessionMessage) message).payload().bytes());
        if (command instanceof JdwpPacket) {
            debuggee.thenAccept(connection -> connection.sendJdwpPacket((JdwpPacket) command));
        } else if (command instanceof CloseJdwpProxyMessage) {
            closeJdwp();
        } else if (command instanceof JvmOutputMessage) {
            // what the build tells the user comes back as output of the session
            send(command);
        } else {
            sessionThread.execute(() -> handle(command));
        }
    }

    private void handle(LauncherMessage command) {
        try {
            if (command instanceof OpenSessionMessage) {
                openSession((OpenSessionMessage) command);
            } else if (command instanceof StartTestExecutionMessage) {
                LauncherMessage end = session.execute(((StartTestExecutionMessage) command).getCommand(), this::send);
                send(end != null ? end : TestFailureMessage.create(FailureInfo.from(new IOException("The test JVM of " + name + " ended unexpectedly")), false));
            } else if (command instanceof CloseSessionMessage) {
                closeSession();
                sendOutputFiles();
                send(SessionClosedMessage.create());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            send(SessionCloseFailedMessage.create(FailureInfo.from(e)));
        }
    }

    /**
     * Forks the launcher on the uploaded class path; with a JDWP argument, the JVM listens on a
     * port of this machine, to which the agent attaches once it listens.
     */
    private void openSession(OpenSessionMessage message) throws InterruptedException {
        try {
            RemoteJvmArgs jvmArgs = message.getRemoteOptions().getJvmArgs();
            List<String> arguments = new ArrayList<>(jvmArgs.getAllJvmArgs());
            Optional<RemoteJvmArgs.JdwpArg> jdwpArg = jvmArgs.getJdwpArg();
            if (jdwpArg.isPresent()) {
                int port = freePort();
                arguments.set(arguments.size() - 1, jdwpArg.get().withServer(true).withAddress("127.0.0.1:" + port).toString());
                attachDebuggee(port);
            }
            List<Path> classpath = new ArrayList<>();
            for (RequiredFile file : message.getRemoteOptions().getClasspath()) {
                classpath.add(materialize(file));
            }
            workingDirectory = Files.createDirectories(broker.storage().resolve("work").resolve(name));
            clientWorkingDirectory = message.getRemoteOptions().getWorkingDirectory();
            outputFiles.clear();
            arguments.stream().filter(argument -> argument.startsWith("-javaagent:")).flatMap(argument -> Arrays.stream(argument.substring(argument.indexOf('=') + 1).split(",")))
                .filter(option -> option.startsWith("destfile=")).map(option -> Path.of(option.substring("destfile=".length())))
                .filter(path -> !path.isAbsolute()).forEach(outputFiles::add);
            ForkOptions forkOptions = ForkOptions.create(Path.of(System.getProperty("java.home"), "bin", "java"), workingDirectory, ModulePath.of(classpath),
                ModulePath.of(List.of()), arguments, message.getEnvironment(), Set.of(), "${org.gradle.test.worker}", Duration.ofSeconds(10), false);
            session = LAUNCHER.startSession(message.getSessionId(), forkOptions, this::send, LauncherHooks.DEFAULT);
            send(SessionOpenedMessage.create());
        } catch (IOException | RuntimeException e) {
            send(SessionOpenFailedMessage.create(FailureInfo.from(e)));
        }
    }

    /**
     * An uploaded file under its own name, a directory unpacked, in a folder of its hash.
     */
    private Path materialize(RequiredFile file) throws IOException {
        Path target = broker.storage().resolve("files").resolve(file.getContentHash().value()).resolve(file.getClientPath().getName());
        // the agents share the broker's storage
        synchronized (broker) {
            if (!Files.exists(target)) {
                try (InputStream in = Files.newInputStream(broker.storage().resolve(file.getContentHash().value()))) {
                    OutputExtractor.extract(in, file.isDirectory(), target, Defaults.instance());
                }
            }
        }
        return target;
    }

    private void attachDebuggee(int port) {
        CompletableFuture<JdwpConnection> connection = new CompletableFuture<>();
        debuggee = connection;
        JdwpProxy proxy = new JdwpProxy(new InetSocketAddress("127.0.0.1", port), Optional.of(Duration.ofSeconds(5)), new JdwpProxyListener() {
            @Override
            public void onPacket(JdwpPacket packet) {
                // the JVM's first packets are held until the build has been told that the proxy started
                synchronized (heldPackets) {
                    if (heldPackets.isEmpty() && connection.isDone()) {
                        send(packet);
                    } else {
                        heldPackets.add(packet);
                    }
                }
            }

            @Override
            public void onClosed() {
                send(CloseJdwpProxyMessage.create());
            }

            @Override
            public void onError(Throwable error) {
                send(JdwpFailureMessage.create(FailureInfo.from(error)));
            }
        });
        jdwpProxy = proxy;
        Thread thread = new Thread(() -> {
            for (int attempt = 0; attempt < 100 && !connection.isDone(); attempt++) {
                try {
                    JdwpConnection connected = proxy.connect().get();
                    synchronized (heldPackets) {
                        send(JdwpStartMessage.create());
                        heldPackets.forEach(AgentStandIn.this::send);
                        heldPackets.clear();
                        connection.complete(connected);
                    }
                } catch (Exception e) {
                    sleep();
                }
            }
        }, name + " JDWP");
        thread.setDaemon(true);
        thread.start();
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /**
     * Each output file in one chunk, then gone, so that the next session writes its own.
     */
    private void sendOutputFiles() throws IOException {
        for (Path output : outputFiles) {
            Path file = workingDirectory.resolve(output);
            if (Files.exists(file)) {
                sendOnChannel(OutputFile.create(clientWorkingDirectory.resolve(output).toString(), false));
                sendOnChannel(FileChunk.create(Files.readAllBytes(file), true));
                Files.delete(file);
            }
        }
    }

    /**
     * The debugger's connection goes first, as a detach, so that the JVM's end is no JDWP failure.
     */
    private void closeSession() {
        closeJdwp();
        if (session != null) {
            session.close();
            session = null;
        }
    }

    private void closeJdwp() {
        if (jdwpProxy != null) {
            jdwpProxy.close();
            jdwpProxy = null;
        }
    }

    private void send(LauncherMessage message) {
        sendOnChannel(SessionMessage.create(PayloadCodec.encode(ProtocolMessageCodec.getInstance().encode(message))));
    }

    private synchronized void sendOnChannel(Object message) {
        if (subscription != null) {
            subscription.send(channelId, message);
        }
    }
}
