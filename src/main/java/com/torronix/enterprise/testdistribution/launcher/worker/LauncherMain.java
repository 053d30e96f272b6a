/*
 * Entry point of the forked test JVM. It connects over the loopback interface to the port given in
 * args[0], wraps the socket's streams in codec reader and writer, and redirects System.out and
 * System.err into the runner before announcing the session. It then reads commands one at a time,
 * answering each discover or execute command with the runner's result message, until a close
 * message arrives. It then confirms the close, closes the socket and exits.
 */
package com.torronix.enterprise.testdistribution.launcher.worker;

import com.torronix.enterprise.testdistribution.jvmargs.CloseSessionMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.codec.MessageCodec;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DiscoverTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.ExecuteTestsCommand;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.LauncherMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionClosedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionOpenedMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestAbortMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The main class of a forked test JVM: connects to the client's port, given as the only argument,
 * and answers its commands until it is asked to close. What tests write to standard out and error
 * is sent to the client as messages.
 */
public final class LauncherMain {

    private LauncherMain() {
    }

    public static void main(String[] args) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]))) {
            MessageCodec.Writer writer = MessageCodec.getInstance().newWriter(new BufferedOutputStream(socket.getOutputStream()));
            MessageCodec.Reader reader = MessageCodec.getInstance().newReader(new BufferedInputStream(socket.getInputStream()));
            JUnitPlatformRunner runner = new JUnitPlatformRunner(writer);
            // Autoflush makes each println call flush, so complete lines are sent at once. Both
            // streams are replaced before the opened message, so all later console output travels
            // as messages.
            System.setOut(new PrintStream(runner.output(TestAbortMessage.Destination.STD_OUT), true));
            System.setErr(new PrintStream(runner.output(TestAbortMessage.Destination.STD_ERR), true));
            writer.write(SessionOpenedMessage.create());
            LauncherMessage command;
            // Any command other than close or discover is cast to ExecuteTestsCommand, and a
            // command of another type throws ClassCastException out of main.
            while (!((command = reader.read()) instanceof CloseSessionMessage)) {
                if (command instanceof DiscoverTestsCommand) {
                    writer.write(runner.discover((DiscoverTestsCommand) command));
                } else {
                    writer.write(runner.execute((ExecuteTestsCommand) command));
                }
            }
            writer.write(SessionClosedMessage.create());
        }
        // Ends the JVM even if threads started by tests are still running after the socket closes.
        System.exit(0);
    }
}
