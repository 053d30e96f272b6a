/*
 * Drives one forked test JVM over its socket. The constructor sets up a message writer and a
 * reader thread, then blocks until the JVM's first message arrives. The reader thread passes JVM
 * output messages straight to the listener and queues every other message, adding an end marker
 * once reading fails. The discover and execute methods take their replies from that queue.
 * Separate daemon threads started by pumpOutput copy the process's standard output and error, line
 * by line, to the same listener. The close method asks the JVM to close the session, waits within
 * the shutdown timeout, and kills the process when it does not exit in time.
 */
package com.torronix.enterprise.testdistribution.launcher;

import com.torronix.enterprise.testdistribution.jvmargs.CloseSessionMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.codec.MessageCodec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoveryResultsMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecuteTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionClosedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestAbortMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailureMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestResultMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.Nullable;

/**
 * A forked test JVM connected over a socket. A reader thread queues the JVM's messages; output that
 * belongs to no test goes straight to the output listener.
 */
final class ForkedSession implements TestLauncher.Session {

    /**
     * Queued when the JVM's stream ends.
     */
    private static final LauncherMessage END = JvmOutputMessage.create(TestAbortMessage.Destination.STD_ERR, "");

    private final Process process;
    private final Socket socket;
    private final MessageCodec.Writer writer;
    /**
     * Filled by the reader thread and drained by take and close; it has no capacity bound, so
     * adding to it never blocks the reader.
     */
    private final BlockingQueue<LauncherMessage> incoming = new LinkedBlockingQueue<>();
    private final Duration shutdownTimeout;
    /**
     * Read and written only inside the synchronized close, so a second close returns at once.
     */
    private boolean closed;

    ForkedSession(Process process, Socket socket, JvmOutputListener outputListener, Duration shutdownTimeout) throws IOException, InterruptedException {
        this.process = process;
        this.socket = socket;
        this.shutdownTimeout = shutdownTimeout;
        // The writer is made before the reader because newReader blocks until the JVM's stream
        // header arrives, while newWriter sends this side's header at once; in the other order
        // both ends could wait on each other.
        this.writer = MessageCodec.getInstance().newWriter(new BufferedOutputStream(socket.getOutputStream()));
        MessageCodec.Reader reader = MessageCodec.getInstance().newReader(new BufferedInputStream(socket.getInputStream()));
        // The loop ends only when read throws, for example once close shuts the socket.
        daemon("test JVM reader", () -> {
            try {
                while (true) {
                    LauncherMessage message = reader.read();
                    if (message instanceof JvmOutputMessage) {
                        outputListener.onJvmOutput((JvmOutputMessage) message);
                    } else {
                        incoming.add(message);
                    }
                }
            } catch (IOException e) {
                // Marks that no more messages will come, so that waiting takes wake up instead of
                // blocking for ever.
                incoming.add(END);
            }
        });
        // Whatever message comes first counts as the ready signal and is consumed here; only the
        // end marker fails the start.
        if (take() == END) {
            throw new IOException("Test JVM ended before it was ready");
        }
    }

    /**
     * Passes the lines of the JVM's standard streams to the listener.
     */
    static void pumpOutput(Process process, JvmOutputListener outputListener) {
        pump(process.getInputStream(), TestAbortMessage.Destination.STD_OUT, outputListener);
        pump(process.getErrorStream(), TestAbortMessage.Destination.STD_ERR, outputListener);
    }

    private static void pump(InputStream stream, TestAbortMessage.Destination destination, JvmOutputListener outputListener) {
        daemon("test JVM output", () -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset()))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    // readLine strips the line break, so the line separator is added back to each
                    // line.
                    outputListener.onJvmOutput(JvmOutputMessage.create(destination, line + System.lineSeparator()));
                }
            } catch (IOException e) {
                // the JVM ended
            }
        });
    }

    private static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        // Daemon threads, so these threads never keep this JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public DiscoveryResult discover(DiscoverTestsCommand command) throws InterruptedException {
        send(command);
        LauncherMessage message = take();
        // Any other message, including the end marker, fails the discovery, and that message has
        // been consumed from the queue.
        if (!(message instanceof DiscoveryResultsMessage)) {
            throw new IllegalStateException("Test JVM ended before it answered the discovery");
        }
        return DiscoveryResult.of((DiscoveryResultsMessage) message);
    }

    @Nullable
    @Override
    public LauncherMessage execute(ExecuteTestsCommand command, Consumer<LauncherMessage> handler) throws InterruptedException {
        send(command);
        while (true) {
            LauncherMessage message = take();
            if (message == END) {
                return null;
            }
            // Only these two message types end a run; every other message, such as a test event,
            // goes to the handler in arrival order.
            if (message instanceof TestResultMessage || message instanceof TestFailureMessage) {
                return message;
            }
            handler.accept(message);
        }
    }

    private LauncherMessage take() throws InterruptedException {
        LauncherMessage message = incoming.take();
        // Putting the marker back lets later calls to take and close see it as well, instead of
        // blocking.
        if (message == END) {
            // later takes see the end as well
            incoming.add(END);
        }
        return message;
    }

    private void send(LauncherMessage message) {
        try {
            writer.write(message);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not send to test JVM", e);
        }
    }

    /**
     * Asks the JVM to end and waits for it up to the shutdown timeout, then ends it forcibly.
     */
    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            // Written directly rather than through send, so a failed write reaches the IOException
            // branch and kills the process instead of escaping as an unchecked exception.
            writer.write(CloseSessionMessage.create());
            LauncherMessage message;
            do {
                // Each poll gets a fresh timeout, so a JVM that keeps sending other messages can
                // stretch this wait; with a 10-second timeout and one message every 5 seconds, the
                // loop does not end on time.
                message = incoming.poll(shutdownTimeout.toMillis(), TimeUnit.MILLISECONDS);
            } while (message != null && message != END && !(message instanceof SessionClosedMessage));
            // A separate wait of up to the shutdown timeout for the process to exit.
            if (!process.waitFor(shutdownTimeout.toMillis(), TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
            }
        } catch (IOException e) {
            process.destroyForcibly();
        } catch (InterruptedException e) {
            process.destroyForcibly();
            // Restores the interrupt flag so that callers still see the interruption.
            Thread.currentThread().interrupt();
        } finally {
            try {
                // Closing the socket makes the reader thread's read fail, which queues the end
                // marker and ends that thread.
                socket.close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }
}
