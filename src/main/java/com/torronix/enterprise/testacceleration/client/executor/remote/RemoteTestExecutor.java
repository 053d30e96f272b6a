/*
 * Drives one remote agent through a session lifecycle as a small state machine. openSession,
 * execute and closeSession each check the current State, move to a waiting State, send a launcher
 * message wrapped in a SessionMessage over the agent channel, and return a future. Replies reach
 * onIncomingMessage, are decoded and dispatched to handlers that complete the pending future held
 * in sessionOpen, testExecution or outputSession; that future's callback then clears the field and
 * picks the next State. Calls must go open, then any number of executes, then close. After
 * terminate records a TerminalState, that state answers every later open, execute or close call
 * and completes whatever future was pending. While a debug session runs, JDWP packets are relayed
 * between the agent and a local proxy.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.java.concurrent.Cancellations;
import com.torronix.enterprise.testacceleration.client.api.TestAccelerationException;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorEventListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorProvider;
import com.torronix.enterprise.testacceleration.client.executor.TestExecutor;
import com.torronix.enterprise.testacceleration.client.executor.TestPartition;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutorShutdownEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.PartitionStartedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TransferFinishedEvent;
import com.torronix.enterprise.testacceleration.client.executor.event.TransferStartedEvent;
import com.torronix.enterprise.testacceleration.client.output.FragmentStore;
import com.torronix.enterprise.testacceleration.client.output.OutputHandler;
import com.torronix.enterprise.testacceleration.client.session.AgentIdentity;
import com.torronix.enterprise.testacceleration.client.session.Execution;
import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testdistribution.agent.protocol.codec.ProtocolMessageCodec;
import com.torronix.enterprise.testdistribution.agent.protocol.message.JdwpStartMessage;
import com.torronix.enterprise.testdistribution.agent.protocol.message.SessionCloseFailedMessage;
import com.torronix.enterprise.testdistribution.agent.protocol.message.SessionOpenFailedMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.client.message.BrokerMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.client.message.SessionMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.client.message.WorkerReadyMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.output.FileChunkMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.output.OutputFileRequest;
import com.torronix.enterprise.testdistribution.common.channel.PayloadCodec;
import com.torronix.enterprise.testdistribution.common.client.websocket.MessageListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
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
import com.torronix.enterprise.testdistribution.jvmargs.TerminateMessage;
import com.torronix.enterprise.testdistribution.launcher.JvmOutputListener;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecuteTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.FailureInfo;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyEventMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyRequestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ProxyResponseMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionClosedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionOpenedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestAbortMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestExecutionStartedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailureMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResultMessage;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.file.Paths;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An agent of the test distribution server as an executor: its sessions are opened, run and closed
 * by messages on the agent's channel, and the agent's messages complete them. A debugger reaches the
 * session's test JVM through a local JDWP proxy.
 */
@ThreadSafe
public class RemoteTestExecutor implements TestExecutor, MessageListener<BrokerMessage> {

    private static final Logger LOG = LoggerFactory.getLogger(RemoteTestExecutor.class);

    /**
     * Null marker handed to handleSessionOpened and handleSessionClosed to mean success; both
     * handlers test their failure argument against null.
     */
    private static final FailureInfo NO_FAILURE = null;

    private final AgentIdentity agentIdentity;
    private final ExecutorListener executorListener;

    private final WebSocketChannel<BrokerMessage> agentChannel;
    private final ExecutorProvider.Listener providerListener;
    private final ExecutorRegistry executorRegistry;
    private final SubscriptionCommunicator subscriptionCommunicator;
    private final FailureInfo.FailureFactory failureFactory;

    private final RemoteOptionsSource remoteOptionsSource;

    private final Clock clock;

    /**
     * Set when the agent sends a TerminateMessage. shouldShutdown reads it, and terminate passes
     * it to the unsubscribe call. It is written from onIncomingMessage without the lock, hence
     * volatile.
     */
    private volatile boolean terminated;

    /**
     * Current lifecycle step. Only transitionTo writes it, under the lock; volatile so every
     * reader sees the latest step.
     */
    private volatile State state = State.IDLE;

    /**
     * Set by openSession and cleared when closeSession's future completes; output file handling
     * reads it through requireSessionId, which throws if it has already been cleared.
     */
    private volatile SessionId sessionId;
    private volatile JvmOutputListener jvmOutputListener;

    /**
     * Non-null only while an open request waits for the agent's answer; handleSessionOpened or
     * terminate completes it, and openSession's callback clears it.
     */
    private volatile CompletableFuture<Boolean> sessionOpen;
    /**
     * The partition in flight. Result, failure, start and proxy messages are routed to it;
     * messages that arrive while it is null are logged and dropped.
     */
    private volatile TestExecution testExecution;
    /**
     * The pending close request; output file requests and chunks are accepted only while it is
     * set.
     */
    private volatile OutputSession outputSession;

    /**
     * Null while the executor is live. Once set it is never replaced, so the first terminal state
     * decides what later open, execute and close calls get.
     */
    @GuardedBy("this")
    private TerminalState terminalState;

    /**
     * Set by startJdwpProxy. closeJdwpProxy clears it, and the connection future, only when the
     * proxy closes without throwing.
     */
    private volatile JdwpProxy jdwpProxy;
    /**
     * Replaced by forwardJdwpPacket with a chained stage while the connection is still pending, so
     * queued packets go out in arrival order.
     */
    private volatile CompletableFuture<JdwpConnection> jdwpConnection;

    public RemoteTestExecutor(
            AgentIdentity agentIdentity,
            WebSocketChannel<BrokerMessage> agentChannel,
            RemoteOptionsSource remoteOptionsSource,
            Clock clock,
            ExecutorListener executorListener,
            ExecutorProvider.Listener providerListener,
            ExecutorRegistry executorRegistry,
            SubscriptionCommunicator subscriptionCommunicator,
            FailureInfo.FailureFactory failureFactory
    ) {
        this.agentIdentity = agentIdentity;
        this.agentChannel = agentChannel;
        this.remoteOptionsSource = remoteOptionsSource;
        this.clock = clock;
        this.executorListener = executorListener;
        this.providerListener = providerListener;
        this.executorRegistry = executorRegistry;
        this.subscriptionCommunicator = subscriptionCommunicator;
        this.failureFactory = failureFactory;
        // Registers as the channel's listener only after every field is assigned, so a message
        // that arrives at once finds its collaborators; terminate removes the listener again.
        agentChannel.addListener(this);
    }

    UUID agentId() {
        // The identity's id must be in UUID form, or UUID.fromString throws
        // IllegalArgumentException. The parsed value keys the registry removal and the unsubscribe
        // call in terminate.
        return UUID.fromString(agentIdentity.getId());
    }

    @Override
    public AgentIdentity getAgentIdentity() {
        return agentIdentity;
    }

    @Override
    public synchronized CompletableFuture<Boolean> openSession(SessionId sessionId, JvmOutputListener jvmOutputListener) {
        // After termination the terminal state answers instead: Finished gives false, Failed gives
        // a failed future, and Cancelled throws RejectedExecutionException.
        if (terminalState != null) {
            return terminalState.openSessionResult();
        }
        // Only an idle executor may open a session; in any other state checkState throws
        // RejectedExecutionException.
        checkState(State.IDLE);
        transitionTo(State.WAITING_FOR_SESSION_OPENING);

        // Stored before the open message goes out, so JVM output and the agent's reply handled by
        // onIncomingMessage find them.
        this.sessionId = sessionId;
        this.jvmOutputListener = jvmOutputListener;

        CompletableFuture<Boolean> sessionOpen = new CompletableFuture<>();
        // The field must be set before sendToLauncher, or a fast SessionOpenedMessage would find
        // nothing to complete and only be logged.
        this.sessionOpen = sessionOpen;

        sendToLauncher(OpenSessionMessage.create(sessionId, remoteOptionsSource.sessionEnvironment(), remoteOptionsSource.remoteOptions()));

        // The caller gets the whenComplete stage, which completes only after the callback has run,
        // so anything chained on it sees the new State already in place.
        return sessionOpen
                .whenComplete((success, failure) -> {
                    this.sessionOpen = null;

                    // Only a true result without failure makes the session available. A false
                    // result, as Finished gives, or any exception leads to SESSION_OPENING_FAILED,
                    // from which only closeSession is allowed.
                    transitionTo(failure == null && success ? State.SESSION_AVAILABLE : State.SESSION_OPENING_FAILED);
                });
    }

    @Override
    public synchronized CompletableFuture<Result> execute(SessionId sessionId, TestPartition testPartition, ExecutorEventListener listener) {
        if (terminalState != null) {
            return terminalState.testExecutionResult();
        }
        // Requires SESSION_AVAILABLE, so a session runs at most one partition at a time; a second
        // execute before the first completes is rejected.
        checkState(State.SESSION_AVAILABLE);
        transitionTo(State.WAITING_FOR_TEST_EXECUTION);

        // The Execution pairs the session and agent with the partition number, and every listener
        // call for this run receives it.
        TestExecution testExecution = new TestExecution(Execution.create(Session.create(sessionId, agentIdentity), testPartition.getNumber()), testPartition, listener);
        // Published before the start message is sent, so the started, proxy and result messages
        // find the run.
        this.testExecution = testExecution;

        // The start message carries the partition number and a command built from the discover
        // command, the test ids of the plan and the partition's retry context.
        sendToLauncher(StartTestExecutionMessage.create(testPartition.getNumber(),
                ExecuteTestsCommand.create(remoteOptionsSource.remoteOptions().getDiscoverTestsCommand(), testPartition.getTestPlan().getTestIds(), testPartition.retryContext())));

        // An exceptional completion, as Failed gives, becomes an ERROR event stamped with the
        // current clock and zero retries. Otherwise the event copies the result. Example: a
        // recoverable failure yields status FAILURE, the session stays available, and the returned
        // future still fails with that failure.
        return testExecution.completion.handle((result, failure) -> {
            PartitionFinishedEvent event = failure != null
                    ? PartitionFinishedEvent.create(clock.instant(), PartitionFinishedEvent.Result.Status.ERROR, 0, failure)
                    : PartitionFinishedEvent.create(result.instant, result.status, result.retries, result.failure);
            PartitionFinishedEvent.Result.Status status = event.getResult().getStatus();
            // Both listener calls receive the same event, onTestCompleted first. They run before
            // any rethrow, so listeners also hear about errored and failed partitions.
            listener.onTestCompleted(testExecution.execution, event);
            listener.onExecutionEvent(testExecution.execution, event);

            this.testExecution = null;
            // Every status except ERROR keeps the session usable; CANCELLED, INCOMPLETE and
            // FAILURE all go back to SESSION_AVAILABLE.
            transitionTo(status != PartitionFinishedEvent.Result.Status.ERROR ? State.SESSION_AVAILABLE : State.TEST_EXECUTION_FAILED);

            if (failure != null) {
                throw new CompletionException(Cancellations.unwrap(failure));
            }
            // A result can finish the event normally and still carry a failure, from
            // recoverableFailure or failed; the caller then sees it as an exceptional completion.
            if (result.failure != null) {
                throw new CompletionException(result.failure);
            }
            return result.result;
        });
    }

    @Override
    public synchronized CompletableFuture<Boolean> closeSession(OutputHandler outputHandler) {
        if (terminalState != null) {
            return terminalState.closeSessionResult();
        }
        // Closing is also allowed after a failed open, a failed execution or a failed close, so a
        // broken session can still be released. It is rejected while idle or while another request
        // waits.
        checkState(State.SESSION_AVAILABLE, State.SESSION_OPENING_FAILED, State.TEST_EXECUTION_FAILED, State.SESSION_CLOSING_FAILED);
        transitionTo(State.WAITING_FOR_SESSION_CLOSING);

        OutputSession outputSession = new OutputSession(outputHandler);
        this.outputSession = outputSession;

        // Output files of the session arrive after this message as OutputFileRequest and
        // FileChunkMessage, and the handler stored in outputSession receives them until the close
        // completes.
        sendToLauncher(CloseSessionMessage.create());

        // The cleanup runs whatever the outcome: the debug proxy is closed and the session fields
        // are cleared. Only a true result returns the executor to IDLE for a new session.
        return outputSession.completion.whenComplete((success, failure) -> {
            closeJdwpProxy();
            this.sessionId = null;
            this.jvmOutputListener = null;
            this.outputSession = null;

            transitionTo(failure == null && success ? State.IDLE : State.SESSION_CLOSING_FAILED);
        });
    }

    private void closeJdwpProxy() {
        // Works on a local copy so the check and the close act on the same proxy even if the field
        // changes meanwhile.
        final JdwpProxy jdwpProxy = this.jdwpProxy;
        if (jdwpProxy != null) {
            try {
                jdwpProxy.close();
                this.jdwpProxy = null;
                this.jdwpConnection = null;
            } catch (Exception e) {
                // A failing close is passed to the provider listener and not thrown. The proxy and
                // connection fields then stay set.
                reportFailure(new TestAccelerationException("Failed to close JDWP proxy", e));
            }
        }
    }

    synchronized void finish() {
        // Marks the executor finished: pending requests complete with false or INCOMPLETE, and the
        // agent is not unsubscribed.
        terminate(TerminalState.finished());
    }

    synchronized void fail(Throwable t) {
        // Marks the executor failed with the given cause, which every pending and later request
        // receives.
        terminate(TerminalState.failed(t));
    }

    /**
     * An agent that announced its end runs no further session.
     */
    @Override
    public boolean shouldShutdown() {
        return terminated;
    }

    @Override
    public synchronized void shutdown() {
        // Cancels the executor, and unsubscribes the agent.
        terminate(TerminalState.cancelled());
    }

    private synchronized void terminate(TerminalState terminalState) {
        // Only the first terminal state is recorded, so the answers to later calls never change.
        // The pending future below is completed by the state passed to this call.
        if (this.terminalState == null) {
            this.terminalState = terminalState;
        }

        closeJdwpProxy();

        // Once removed, no further agent replies reach the handlers, so only this method can
        // complete the request in flight.
        agentChannel.removeListener(this);

        // Only the future of the step in flight is completed; in the other states nothing is
        // pending. Example: shutdown during WAITING_FOR_TEST_EXECUTION completes the run with a
        // CANCELLED result, and execute's handle stage reports a CANCELLED finished event.
        switch (this.state) {
            case WAITING_FOR_SESSION_OPENING:
                CompletableFuture<Boolean> sessionOpen = this.sessionOpen;
                if (sessionOpen != null) {
                    terminalState.completeOpenSession(sessionOpen);
                }
                break;
            case WAITING_FOR_TEST_EXECUTION:
                TestExecution testExecution = this.testExecution;
                if (testExecution != null) {
                    // Completing a future here runs the callbacks of openSession, execute or
                    // closeSession on this thread while the lock is held; the lock is reentrant,
                    // so their transitionTo calls go through.
                    terminalState.completeTestExecution(testExecution.completion, clock);
                }
                break;
            case WAITING_FOR_SESSION_CLOSING:
                OutputSession outputSession = this.outputSession;
                if (outputSession != null) {
                    terminalState.completeCloseSession(outputSession.completion);
                }
                break;
            default:
                break;
        }

        executorRegistry.remove(agentId());
        // Finished overrides stop to do nothing; the other terminal states unsubscribe, passing
        // whether the agent had announced its termination.
        terminalState.stop(subscriptionCommunicator, agentId(), terminated);
    }

    private void sendToLauncher(LauncherMessage message) {
        // Two layers wrap the message: the protocol codec turns it into bytes and PayloadCodec
        // wraps those as the SessionMessage payload. onIncomingMessage decodes only the first
        // layer when reading.
        agentChannel.send(SessionMessage.create(PayloadCodec.encode(ProtocolMessageCodec.getInstance().encode(message))));
    }

    @Override
    public void onIncomingMessage(BrokerMessage brokerMessage) {
        // Broker messages of any other type fall through every branch and are ignored.
        if (brokerMessage instanceof SessionMessage) {
            LauncherMessage launcherMessage = ProtocolMessageCodec.getInstance().decode(((SessionMessage) brokerMessage).payload().bytes());
            handleLauncherMessage(launcherMessage);
        } else if (brokerMessage instanceof OutputFileRequest) {
            handleOutputFileRequest((OutputFileRequest) brokerMessage);
        } else if (brokerMessage instanceof FileChunkMessage) {
            handleFileChunk((FileChunkMessage) brokerMessage);
        } else if (brokerMessage instanceof WorkerReadyMessage) {
            // The system property only turns on a log line; the ready notification follows either
            // way.
            if (System.getProperty("develocity.internal.testdistribution.logWorkerReadyMessage") != null) {
                LOG.warn("{} Build received WorkerReadyMessage", Instant.now());
            }
            // Tells the provider that this agent can take a session.
            providerListener.onExecutorReady(this);
        }
    }

    @SuppressFBWarnings(value = "SECPTI", justification = "Reading path that we created on the build agent is intentional")
    private void handleOutputFileRequest(OutputFileRequest command) {
        OutputSession outputSession = this.outputSession;
        if (outputSession != null) {
            // requireSessionId throws if the session id has already been cleared. The handler
            // decides whether the request yields a chunk, and only then is a transfer-started
            // event sent.
            FragmentStore.OutputChunk chunk = outputSession.outputHandler.handleOutputFileRequest(command, requireSessionId());
            if (chunk != null) {
                executorListener.onOutputFileTransferStarted(agentIdentity, TransferStartedEvent.create(clock.instant(), Paths.get(command.getPath()), command.isDirectory()));
            }
        } else {
            // Requests that arrive after the close has completed are logged and dropped.
            LOG.warn("Could not process output file request because session is already completed: {}", command);
        }
    }

    private void handleFileChunk(FileChunkMessage fileChunkMessage) {
        OutputSession outputSession = this.outputSession;
        if (outputSession != null) {
            // The handler writes the chunk for this session; a null chunk means nothing is
            // reported.
            FragmentStore.OutputChunk chunk = outputSession.outputHandler.handleFileChunk(fileChunkMessage, requireSessionId());
            // The output event is reported once per file, on its last chunk, with the size
            // written for it.
            if (chunk != null && fileChunkMessage.isLast()) {
                executorListener.onOutputFileTransferFinished(agentIdentity, TransferFinishedEvent.create(clock.instant(), chunk.getPath(), false, chunk.getBytesWritten()));
            }
        } else {
            LOG.warn("Could not process output file because session is already completed: {}", fileChunkMessage);
        }
    }

    /**
     * Routes each decoded launcher message to its handler. An unknown type throws
     * IllegalArgumentException out of onIncomingMessage.
     */
    private void handleLauncherMessage(LauncherMessage message) {
        if (message instanceof TestExecutionStartedMessage) {
            handleExecutionStarted((TestExecutionStartedMessage) message);
        } else if (message instanceof TestResultMessage) {
            handleTestResult((TestResultMessage) message);
        } else if (message instanceof TestFailureMessage) {
            handleTestFailure((TestFailureMessage) message);
        } else if (message instanceof ProxyResponseMessage) {
            handleProxyResponse((ProxyResponseMessage) message);
        } else if (message instanceof ProxyRequestMessage) {
            handleProxyRequest((ProxyRequestMessage) message);
        } else if (message instanceof ProxyEventMessage) {
            handleProxyEvent((ProxyEventMessage) message);
        } else if (message instanceof JvmOutputMessage) {
            handleJvmOutput((JvmOutputMessage) message);
        } else if (message instanceof SessionOpenedMessage) {
            handleSessionOpened(NO_FAILURE);
        } else if (message instanceof SessionOpenFailedMessage) {
            handleSessionOpened(((SessionOpenFailedMessage) message).getFailure());
        } else if (message instanceof SessionClosedMessage) {
            handleSessionClosed(NO_FAILURE);
        } else if (message instanceof SessionCloseFailedMessage) {
            handleSessionClosed(((SessionCloseFailedMessage) message).getFailure());
        } else if (message instanceof TerminateMessage) {
            // Only records the agent's announcement and notifies the listener; the current session
            // is not ended here, and shouldShutdown reports the flag.
            terminated = true;
            String reason = ((TerminateMessage) message).getReason();
            executorListener.onExecutorShutdown(new ExecutorShutdownEvent() {
                // The instant is taken when the message arrives, not when a listener reads the
                // event.
                private final Instant instant = clock.instant();

                @Override
                public Instant getInstant() {
                    return instant;
                }

                @Override
                public AgentIdentity getExecutor() {
                    return agentIdentity;
                }

                @Override
                public String getReason() {
                    return reason;
                }
            });
        } else if (message instanceof JdwpStartMessage) {
            // Sent by the agent when the test JVM starts with a JDWP argument; the proxy then
            // bridges a local debugger and the remote JVM.
            startJdwpProxy();
        } else if (message instanceof JdwpPacket) {
            // Packets from the remote JVM go to the local debugger through the proxy connection.
            forwardJdwpPacket((JdwpPacket) message);
        } else if (message instanceof CloseJdwpProxyMessage) {
            closeJdwpProxy();
        } else if (message instanceof JdwpFailureMessage) {
            handleJdwpFailure((JdwpFailureMessage) message);
        } else {
            throw new IllegalArgumentException("Unknown message " + message);
        }
    }

    private void startJdwpProxy() {
        // Throws IllegalStateException when the remote options carry no JDWP argument.
        RemoteJvmArgs.JdwpArg jdwpArg = remoteOptionsSource.remoteOptions().getJvmArgs().getJdwpArg()
                .orElseThrow(IllegalStateException::new);
        // Packets from the local debugger travel to the agent, a proxy close is announced to the
        // agent, and proxy errors go to the provider listener.
        JdwpProxyListener jdwpProxyListener = new JdwpProxyListener() {
            @Override
            public void onPacket(JdwpPacket packet) {
                RemoteTestExecutor.this.sendToLauncher(packet);
            }

            @Override
            public void onClosed() {
                RemoteTestExecutor.this.sendToLauncher(CloseJdwpProxyMessage.create());
            }

            @Override
            public void onError(Throwable failure) {
                RemoteTestExecutor.this.reportFailure(failure);
            }
        };
        JdwpProxy jdwpProxy = new JdwpProxy(jdwpArg.toSocketAddress(), jdwpArg.getTimeout(), jdwpProxyListener);
        this.jdwpProxy = jdwpProxy;
        // The connection future is stored at once, before it completes, so packets that arrive
        // early can be queued on it.
        CompletableFuture<JdwpConnection> jdwpConnection = connectJdwp(jdwpProxy, jdwpArg);
        this.jdwpConnection = jdwpConnection;
        // reportFailure ignores null, so only a failed connection is reported.
        jdwpConnection.whenComplete(((connection, error) -> reportFailure(error)));
    }

    private void handleJdwpFailure(JdwpFailureMessage jdwpFailureMessage) {
        // The agent's failure info is converted with the failure factory and wrapped with a fixed
        // message before it reaches the provider listener.
        reportFailure(new TestAccelerationException(
                "Error during remote debugging",
                jdwpFailureMessage.getFailure().convert(failureFactory)
        ));
    }

    private CompletableFuture<JdwpConnection> connectJdwp(JdwpProxy jdwpProxy, RemoteJvmArgs.JdwpArg jdwpArg) {
        // In server mode the proxy listens locally and waits for a debugger to attach; unless the
        // argument is quiet, a listening notice is first sent to the agent as a JVM output
        // message. In client mode the proxy connects out to the debugger.
        if (jdwpArg.isServer()) {
            return jdwpProxy.listen()
                    .thenCompose(proxyServer -> {
                        if (!jdwpArg.isQuiet()) {
                            sendToLauncher(JvmOutputMessage.create(TestAbortMessage.Destination.STD_OUT, String.format("Listening for transport %s at address: %s%n",
                                    jdwpArg.getTransport(), jdwpArg.getAddress())));
                        }
                        return proxyServer.start();
                    })
                    .handle((jdwpConnection, failure) -> {
                        if (failure != null) {
                            // Any failure of listen or start becomes a TestAccelerationException
                            // naming the address.
                            throw new TestAccelerationException("Failed to listen for debugger at address: " + jdwpArg.getAddress(), failure);
                        }
                        return jdwpConnection;
                    });
        } else {
            return jdwpProxy.connect()
                    .handle((jdwpConnection, failure) -> {
                        if (failure != null) {
                            // Any connect failure becomes a TestAccelerationException naming the
                            // address.
                            throw new TestAccelerationException("Failed to attach to debugger at address: " + jdwpArg.getAddress(), failure);
                        }
                        return jdwpConnection;
                    });
        }
    }

    private void forwardJdwpPacket(JdwpPacket packet) {
        // Reads the field once, so the three cases below test the same future.
        CompletableFuture<JdwpConnection> future = jdwpConnection;
        if (future == null) {
            reportFailure(new TestAccelerationException("Received JDWP proxy message but no connection was initiated"));
        } else if (future.isDone()) {
            // With a completed future the packet goes out at once; join rethrows the error of a
            // failed connection.
            future.join().sendJdwpPacket(packet);
        } else {
            // While still pending, the send is chained on and the chained stage replaces the
            // field. Example: packets A and B arrive before the connect; the field becomes
            // future.thenApply(send A).thenApply(send B), and both go out in that order once
            // connected.
            this.jdwpConnection = future.thenApply(jdwpConnection -> {
                jdwpConnection.sendJdwpPacket(packet);
                return jdwpConnection;
            });
        }
    }

    private void handleSessionOpened(FailureInfo failure) {
        CompletableFuture<Boolean> sessionOpen = this.sessionOpen;
        // A reply with no waiting request, for example after terminate has completed it, is only
        // logged.
        if (sessionOpen != null) {
            if (failure != null) {
                LOG.warn("Could not open session on agent: {}", failure);
                // The failure is wrapped with the agent identity, and openSession's callback then
                // moves to SESSION_OPENING_FAILED.
                sessionOpen.completeExceptionally(executionFailure(failure));
            } else {
                sessionOpen.complete(true);
            }
        } else {
            LOG.warn("Could not complete session-open request because it was already completed");
        }
    }

    private void handleTestResult(TestResultMessage resultMessage) {
        TestExecution testExecution = this.testExecution;
        if (testExecution != null) {
            // passed maps to PASSED or NOT_PASSED; either way the pool result is COMPLETED, and
            // the retry count comes from the agent.
            TestExecutionResult result = TestExecutionResult.completed(
                    clock.instant(),
                    resultMessage.isPassed(),
                    resultMessage.getRetries(),
                    resultMessage.getFailedRetryableTests(),
                    resultMessage.getRetrySelectors()
            );
            // complete does nothing when the future is already done, for example when terminate
            // has already cancelled the run.
            testExecution.completion.complete(result);
        } else {
            LOG.warn("Could not complete execution because it was already completed: {}", resultMessage);
        }
    }

    private void handleTestFailure(TestFailureMessage message) {
        TestExecution testExecution = this.testExecution;
        if (testExecution != null) {
            // A recoverable failure and a plain failure become different result kinds. The ERROR
            // check in execute decides whether the session stays usable.
            TestAccelerationException failure = executionFailure(message.getFailure());
            TestExecutionResult result = message.isRecoverableFailure()
                    ? TestExecutionResult.recoverableFailure(clock.instant(), failure)
                    : TestExecutionResult.failed(clock.instant(), failure);
            testExecution.completion.complete(result);
        } else {
            LOG.warn("Could not complete execution because it was already completed: {}", message);
        }
    }

    private void handleJvmOutput(JvmOutputMessage event) {
        // The listener is set only between openSession and the completion of closeSession; output
        // outside that window is logged.
        JvmOutputListener jvmOutputListener = this.jvmOutputListener;
        if (jvmOutputListener != null) {
            jvmOutputListener.onJvmOutput(event);
        } else {
            LOG.warn("Cannot report JVM output: {}", event);
        }
    }

    private void reportFailure(Throwable failure) {
        // Null is skipped, so the method can be passed straight to whenComplete-style callbacks
        // that see a null error on success.
        if (failure != null) {
            providerListener.onFailure(failure);
        }
    }

    private TestAccelerationException executionFailure(FailureInfo failure) {
        // Converts the agent's failure info into a throwable with the failure factory and names
        // the agent in the message.
        return new TestAccelerationException("Test execution failed on " + agentIdentity, failure.convert(failureFactory));
    }

    private void handleExecutionStarted(TestExecutionStartedMessage event) {
        // The started event lists the plan's test ids, a zero duration and the partition's
        // attempt.
        forwardProxyMessage(event, execution -> execution.listener.onExecutionEvent(execution.execution,
                PartitionStartedEvent.create(clock.instant(), execution.partition.getTestPlan().getTestIds(), Duration.ZERO, execution.partition.attempt())));
    }

    private void handleProxyResponse(ProxyResponseMessage event) {
        forwardProxyMessage(event, execution -> execution.listener.onProxyResponse(execution.execution, event));
    }

    private void handleProxyEvent(ProxyEventMessage event) {
        forwardProxyMessage(event, execution -> execution.listener.onProxyEvent(execution.execution, event));
    }

    private void handleProxyRequest(ProxyRequestMessage event) {
        forwardProxyMessage(event, execution -> execution.listener.onProxyRequest(execution.execution, event));
    }

    private void forwardProxyMessage(LauncherMessage event, Consumer<TestExecution> whenRequestAvailable) {
        // Shared guard for the messages that belong to a running partition: the consumer runs only
        // when a run is in flight.
        TestExecution testExecution = this.testExecution;
        if (testExecution != null) {
            whenRequestAvailable.accept(testExecution);
        } else {
            LOG.warn("Cannot report because test execution is not running: {}", event);
        }
    }

    private void handleSessionClosed(FailureInfo failureInfo) {
        OutputSession outputSession = this.outputSession;
        if (outputSession != null) {
            if (failureInfo != null) {
                LOG.warn("Could not close session on agent: {}", failureInfo);
                // The wrapped failure makes closeSession's callback move to
                // SESSION_CLOSING_FAILED, from which closeSession may be called again.
                outputSession.completion.completeExceptionally(executionFailure(failureInfo));
            } else {
                outputSession.completion.complete(true);
            }
        } else {
            LOG.warn("Could not complete session-close request because it was already completed");
        }
    }

    private SessionId requireSessionId() {
        // Throws NullPointerException once closeSession's callback has cleared the session id.
        return Objects.requireNonNull(sessionId);
    }

    private synchronized void checkState(State expectedState) {
        // Wraps the single state in an array for the varargs check.
        checkState(new State[]{expectedState});
    }

    private synchronized void checkState(State... expectedState) {
        // Example: execute while IDLE fails with "Unexpected state: current=IDLE,
        // expected=[SESSION_AVAILABLE]", thrown as RejectedExecutionException.
        List<State> expectedStates = Arrays.stream(expectedState).collect(Collectors.toList());
        if (!expectedStates.contains(state)) {
            String message = String.format("Unexpected state: current=%s, expected=[%s]", state, expectedStates.stream().map(State::name).collect(Collectors.joining(", ")));
            LOG.debug(message);
            throw new RejectedExecutionException(message);
        }
    }

    private synchronized void transitionTo(State state) {
        // Moving to the same state is a no-op and logs nothing.
        if (this.state != state) {
            LOG.trace("Transitioning from {} to {}", this.state, state);
            this.state = state;
        }
    }

    /**
     * Open: IDLE to WAITING_FOR_SESSION_OPENING to SESSION_AVAILABLE or SESSION_OPENING_FAILED.
     * Execute: SESSION_AVAILABLE to WAITING_FOR_TEST_EXECUTION and back, or to
     * TEST_EXECUTION_FAILED. Close: from the available or failed states to
     * WAITING_FOR_SESSION_CLOSING, then IDLE or SESSION_CLOSING_FAILED.
     */
    enum State {
        IDLE,

        WAITING_FOR_SESSION_OPENING,
        SESSION_AVAILABLE,
        SESSION_OPENING_FAILED,

        WAITING_FOR_TEST_EXECUTION,
        TEST_EXECUTION_FAILED,

        WAITING_FOR_SESSION_CLOSING,
        SESSION_CLOSING_FAILED
    }

    /**
     * A terminal state in the life of this executor.
     */
    private static abstract class TerminalState {
        /**
         * Stateless, so a single shared instance serves every executor.
         */
        static TerminalState cancelled() {
            return Cancelled.INSTANCE;
        }

        static TerminalState finished() {
            return Finished.INSTANCE;
        }

        /**
         * Each failure gets its own instance, since it carries the cause.
         */
        static TerminalState failed(Throwable t) {
            return new Failed(t);
        }

        /**
         * By default the agent is unsubscribed; the flag says whether the agent announced its own
         * termination.
         */
        void stop(SubscriptionCommunicator subscriptionCommunicator, UUID agentId, boolean terminated) {
            subscriptionCommunicator.unsubscribe(agentId, terminated);
        }

        /**
         * Completes a request that was in flight when the executor terminated.
         */
        abstract void completeOpenSession(CompletableFuture<Boolean> sessionOpening);

        abstract void completeTestExecution(CompletableFuture<TestExecutionResult> testExecution, Clock clock);

        abstract void completeCloseSession(CompletableFuture<Boolean> sessionClosing);

        /**
         * These answer requests made after termination.
         */
        abstract CompletableFuture<Boolean> openSessionResult();
        abstract CompletableFuture<Result> testExecutionResult();
        abstract CompletableFuture<Boolean> closeSessionResult();

        /**
         * Pending opens and closes are cancelled, but a running partition completes normally with
         * a CANCELLED result, so execute still reports a finished event. Later calls throw
         * RejectedExecutionException.
         */
        private static final class Cancelled extends TerminalState {
            static final TerminalState INSTANCE = new Cancelled();

            @Override
            void completeOpenSession(CompletableFuture<Boolean> sessionOpening) {
                sessionOpening.cancel(true);
            }

            @Override
            void completeTestExecution(CompletableFuture<TestExecutionResult> testExecution, Clock clock) {
                testExecution.complete(TestExecutionResult.cancelled(clock.instant()));
            }

            @Override
            void completeCloseSession(CompletableFuture<Boolean> sessionClosing) {
                sessionClosing.cancel(true);
            }

            @Override
            CompletableFuture<Boolean> openSessionResult() {
                throw new RejectedExecutionException();
            }

            @Override
            CompletableFuture<Result> testExecutionResult() {
                throw new RejectedExecutionException();
            }

            @Override
            CompletableFuture<Boolean> closeSessionResult() {
                throw new RejectedExecutionException();
            }
        }

        /**
         * Pending and later requests both get false for open and close and INCOMPLETE for an
         * execution. The agent stays subscribed because stop does nothing.
         */
        private static final class Finished extends TerminalState {
            static final TerminalState INSTANCE = new Finished();

            /**
             * Empty on purpose: a finished executor skips the unsubscribe call.
             */
            @Override
            void stop(SubscriptionCommunicator subscriptionCommunicator, UUID agentId, boolean terminated) {
            }

            @Override
            void completeOpenSession(CompletableFuture<Boolean> sessionOpening) {
                sessionOpening.complete(false);
            }

            @Override
            void completeTestExecution(CompletableFuture<TestExecutionResult> testExecution, Clock clock) {
                testExecution.complete(TestExecutionResult.incomplete(clock.instant()));
            }

            @Override
            void completeCloseSession(CompletableFuture<Boolean> sessionClosing) {
                sessionClosing.complete(false);
            }

            @Override
            CompletableFuture<Boolean> openSessionResult() {
                return CompletableFuture.completedFuture(false);
            }

            @Override
            CompletableFuture<Result> testExecutionResult() {
                return CompletableFuture.completedFuture(Result.INCOMPLETE);
            }

            @Override
            CompletableFuture<Boolean> closeSessionResult() {
                return CompletableFuture.completedFuture(false);
            }
        }

        /**
         * Every pending request completes exceptionally with the cause; later requests get a
         * failed future built from it by Cancellations.failed.
         */
        private static final class Failed extends TerminalState {
            private final Throwable t;

            Failed(Throwable t) {
                this.t = t;
            }

            @Override
            void completeOpenSession(CompletableFuture<Boolean> sessionOpening) {
                sessionOpening.completeExceptionally(t);
            }

            @Override
            void completeTestExecution(CompletableFuture<TestExecutionResult> testExecution, Clock clock) {
                testExecution.completeExceptionally(t);
            }

            @Override
            void completeCloseSession(CompletableFuture<Boolean> sessionClosing) {
                sessionClosing.completeExceptionally(t);
            }

            @Override
            CompletableFuture<Boolean> openSessionResult() {
                return Cancellations.failed(t);
            }

            @Override
            CompletableFuture<Result> testExecutionResult() {
                return Cancellations.failed(t);
            }

            @Override
            CompletableFuture<Boolean> closeSessionResult() {
                return Cancellations.failed(t);
            }
        }
    }

    /**
     * The partition that runs, and whom its events go to.
     */
    private static final class TestExecution {

        private final Execution execution;
        private final TestPartition partition;
        private final ExecutorEventListener listener;
        /**
         * Completed once, by handleTestResult, handleTestFailure or terminate; further completions
         * are ignored.
         */
        private final CompletableFuture<TestExecutionResult> completion = new CompletableFuture<>();

        private TestExecution(Execution execution, TestPartition partition, ExecutorEventListener listener) {
            this.execution = execution;
            this.partition = partition;
            this.listener = listener;
        }
    }

    /**
     * How the run of a partition ended: when, the status of its finished event, how many rounds
     * its failed tests ran again, the result for the session pool, and the failure that ended a
     * failed run. A plain failure leaves the session unusable; a recoverable one, which the test
     * JVM survived, does not.
     */
    private static final class TestExecutionResult {

        private final Instant instant;
        /**
         * Becomes the status of the finished event; only ERROR sends the session to
         * TEST_EXECUTION_FAILED.
         */
        private final PartitionFinishedEvent.Result.Status status;
        private final int retries;
        /**
         * The value that execute's future yields when no failure is rethrown.
         */
        private final Result result;
        /**
         * When set, execute fails its future with it, after the listeners have received the
         * finished event.
         */
        private final Throwable failure;

        private TestExecutionResult(Instant instant, PartitionFinishedEvent.Result.Status status, int retries, Result result, Throwable failure) {
            this.instant = instant;
            this.status = status;
            this.retries = retries;
            this.result = result;
            this.failure = failure;
        }

        /**
         * The tests of the last round that failed and could have run again, and their selectors,
         * stay with the session: it ran every round that the retry settings allow.
         */
        static TestExecutionResult completed(Instant instant, boolean passed, int retries, Set<TestId> failedRetryableTests, List<TestId> retrySelectors) {
            // Passing and non-passing runs differ only in the event status; both return COMPLETED
            // to the pool.
            return new TestExecutionResult(instant, passed ? PartitionFinishedEvent.Result.Status.PASSED : PartitionFinishedEvent.Result.Status.NOT_PASSED, retries, Result.COMPLETED, null);
        }

        static TestExecutionResult recoverableFailure(Instant instant, Throwable failure) {
            // FAILURE is not ERROR, so the session stays available, while the caller still
            // receives the failure.
            return new TestExecutionResult(instant, PartitionFinishedEvent.Result.Status.FAILURE, 0, Result.COMPLETED, failure);
        }

        static TestExecutionResult failed(Instant instant, Throwable failure) {
            // ERROR sends the session to TEST_EXECUTION_FAILED, so only closeSession is allowed
            // next.
            return new TestExecutionResult(instant, PartitionFinishedEvent.Result.Status.ERROR, 0, Result.COMPLETED, failure);
        }

        static TestExecutionResult incomplete(Instant instant) {
            // Used by Finished for a run still in flight at termination.
            return new TestExecutionResult(instant, PartitionFinishedEvent.Result.Status.INCOMPLETE, 0, Result.INCOMPLETE, null);
        }

        static TestExecutionResult cancelled(Instant instant) {
            // Used by Cancelled; with no failure, execute returns Result.CANCELLED normally.
            return new TestExecutionResult(instant, PartitionFinishedEvent.Result.Status.CANCELLED, 0, Result.CANCELLED, null);
        }
    }

    /**
     * The closing session, whose output files go to the handler.
     */
    private static final class OutputSession {

        private final OutputHandler outputHandler;
        /**
         * Completed by handleSessionClosed, or by terminate during WAITING_FOR_SESSION_CLOSING.
         */
        private final CompletableFuture<Boolean> completion = new CompletableFuture<>();

        private OutputSession(OutputHandler outputHandler) {
            this.outputHandler = outputHandler;
        }
    }
}
