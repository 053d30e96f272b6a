/*
 * Runs the sample build's test task against a local distribution broker and checks, from the JUnit
 * XML reports, where each test class ran. The setup starts a broker with two agents, copies the
 * sample into a temporary directory and adds three test classes that print their JVM's working
 * directory. A report showing a path under broker/work/agent- means an agent ran the class, and
 * one showing build-dir means a local executor did. Each test calls run, which splices executor
 * settings into build.gradle, runs the task and splices them out again, then reads results through
 * report.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.example.SampleBuilds;
import com.torronix.scan.plugin.internal.dep.org.jacoco.core.tools.ExecFileLoader;
import com.torronix.stubs.distribution.DistributionBrokerStandIn;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sample build's tests run on the agents of the test distribution broker stand-in, as the
 * example runs them.
 */
class TestDistributionTest {

    @TempDir
    Path dir;

    /**
     * The keyed test replaces this broker with another, so stopBroker closes whichever broker is
     * current when the test ends.
     */
    private DistributionBrokerStandIn broker;

    @BeforeEach
    void startBroker() throws Exception {
        SampleBuilds.clearOutput();
        // No access key here, unlike the keyed broker below, and two agents that both report the
        // local capabilities.
        broker = new DistributionBrokerStandIn(dir.resolve("broker"), 0, null, List.of(DistributionBrokerStandIn.localCapabilities(), DistributionBrokerStandIn.localCapabilities()));
        SampleBuilds.copySample(dir.resolve("build-dir"));
        // Each class sleeps 1500 ms, then prints the absolute path of its JVM's working directory,
        // which the XML report keeps with the class's standard output.
        for (String name : List.of("First", "Second", "Third")) {
            Files.writeString(dir.resolve("build-dir/src/test/java/com/example/" + name + "WhereTest.java"), "package com.example;\nclass " + name + "WhereTest {\n"
                + "    @org.junit.jupiter.api.Test\n    void printsItsDirectory() throws Exception {\n        Thread.sleep(1500);\n"
                + "        System.out.println(\"working directory \" + new java.io.File(\"\").getAbsolutePath());\n    }\n}\n");
        }
    }

    @AfterEach
    void stopBroker() {
        broker.close();
    }

    @Test
    void withoutLocalExecutorsAllTestsRunOnAgents() throws Exception {
        // Both settings follow the sample's maxLocalExecutors = 2 line, so the later assignment of
        // 0 is the one that holds, and every class has to go to the two agents.
        assertEquals(0, run("maxLocalExecutors = 0\nmaxRemoteExecutors = 2"), SampleBuilds::output);

        for (String name : List.of("First", "Second", "Third")) {
            // The expected text ends in agent-, so the work directory of either agent matches.
            assertTrue(report(name + "WhereTest").contains("working directory " + dir.resolve("broker/work/agent-")), report(name + "WhereTest"));
        }
        // AdditionTest belongs to the sample itself; both of its tests must pass on the agents
        // too.
        assertTrue(report("AdditionTest").contains("tests=\"2\" skipped=\"0\" failures=\"0\""), report("AdditionTest"));
    }

    @Test
    void localAndRemoteExecutorsRunTestsTogetherAndLocalOnlyAndRemoteOnlyClassesKeepToTheirKind() throws Exception {
        // One executor of each kind: FirstWhereTest is held to the local one and SecondWhereTest
        // to the remote one, while ThirdWhereTest may go to either and is not checked.
        assertEquals(0, run("maxLocalExecutors = 1\nmaxRemoteExecutors = 1\nlocalOnly { includeClasses.add('com.example.FirstWhereTest') }\n"
            + "remoteOnly { includeClasses.add('com.example.SecondWhereTest') }"), SampleBuilds::output);

        // The trailing newline makes the match end at build-dir itself, so a subdirectory of it
        // would not pass.
        assertTrue(report("FirstWhereTest").contains("working directory " + dir.resolve("build-dir") + "\n"), report("FirstWhereTest"));
        assertTrue(report("SecondWhereTest").contains("working directory " + dir.resolve("broker/work/agent-")), report("SecondWhereTest"));
    }

    @Test
    void theAccessKeyForTheServersHostIsSentToTheBroker() throws Exception {
        // The setup's broker is closed and replaced by one given the-key and a single agent.
        broker.close();
        broker = new DistributionBrokerStandIn(dir.resolve("keyed-broker"), 0, "the-key", List.of(DistributionBrokerStandIn.localCapabilities()));
        Path keys = dir.resolve("build-dir/.gradle/user-home/develocity/keys.properties");
        Files.createDirectories(keys.getParent());
        // The key file sits in the Gradle user home inside the build directory and maps host
        // localhost to the-key, the key this broker was given.
        Files.writeString(keys, "localhost=the-key\n");

        // With no local executor the tests can only run on the keyed broker's agent.
        assertEquals(0, run("maxLocalExecutors = 0\nmaxRemoteExecutors = 1"), SampleBuilds::output);
    }

    @Test
    void requirementsThatNoAgentMeetsFallBackToLocalExecutorsOrFail() throws Exception {
        // No agent has os=plan9, so with one local executor the build still passes, reports the
        // fallback and runs FirstWhereTest in the build directory.
        assertEquals(0, run("maxLocalExecutors = 1\nmaxRemoteExecutors = 1\nrequirements = ['os=plan9']"));
        assertTrue(SampleBuilds.output().contains("No agent meets the requirements [os=plan9]; the tests run on local executors."), SampleBuilds.output());
        assertTrue(report("FirstWhereTest").contains("working directory " + dir.resolve("build-dir") + "\n"), report("FirstWhereTest"));

        // Without a local executor there is nowhere left to run, so the build returns 1 with the
        // same message.
        assertEquals(1, run("maxLocalExecutors = 0\nmaxRemoteExecutors = 1\nrequirements = ['os=plan9']"));
        assertTrue(SampleBuilds.output().contains("No agent meets the requirements [os=plan9]"), SampleBuilds.output());
    }

    @Test
    void theCoverageThatAgentsSendIsMergedIntoTheTasksFile() throws Exception {
        // Applying the jacoco plugin gives the test task the build/jacoco/test.exec file read
        // below.
        edit("apply plugin: 'java'", "apply plugin: 'java'\napply plugin: 'jacoco'");

        assertEquals(0, run("maxLocalExecutors = 0\nmaxRemoteExecutors = 2"), SampleBuilds::output);

        // only the agents ran tests: the discovery JVM on this machine executes none of the code
        ExecFileLoader loader = new ExecFileLoader();
        loader.load(dir.resolve("build-dir/build/jacoco/test.exec").toFile());
        // JaCoCo stores class names in VM form, with slashes in place of dots.
        assertTrue(loader.getExecutionDataStore().contains("com/example/Calculator"));
    }

    @Test
    void aDebuggerAttachesToTheRemoteTestJvmThroughTheProxy() throws Exception {
        int port;
        // Binding port 0 asks the system for a free port, which is released at once so the debug
        // agent of the test JVM can listen on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // suspend=y makes the remote test JVM wait for a debugger before running AdditionTest, the
        // only class the filter keeps.
        edit("useJUnitPlatform()", "useJUnitPlatform()\n    filter { includeTestsMatching 'com.example.AdditionTest' }\n"
            + "    jvmArgs '-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=" + port + "'");
        // The build runs on another thread because it cannot finish until this thread, acting as
        // debugger, resumes the suspended JVM.
        CompletableFuture<Integer> build = CompletableFuture.supplyAsync(() -> {
            try {
                return run("maxLocalExecutors = 0\nmaxRemoteExecutors = 1");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        // connect keeps retrying until the proxy listens on the chosen port of this machine.
        try (Socket debugger = connect(port, build); DataOutputStream out = new DataOutputStream(debugger.getOutputStream());
             DataInputStream in = new DataInputStream(debugger.getInputStream())) {
            // JDWP opens with each side sending the 14 ASCII bytes of JDWP-Handshake; the reply
            // must echo them exactly.
            out.write("JDWP-Handshake".getBytes(StandardCharsets.US_ASCII));
            byte[] handshake = new byte[14];
            in.readFully(handshake);
            assertArrayEquals("JDWP-Handshake".getBytes(StandardCharsets.US_ASCII), handshake);
            // VirtualMachine.Resume (command set 1, command 9); the reply has the same id and no error
            out.writeInt(11);
            out.writeInt(1);
            out.writeByte(0);
            out.writeByte(1);
            out.writeByte(9);
            out.flush();
            // the JVM's start event may come first
            int length;
            int id;
            int flags;
            do {
                length = in.readInt();
                id = in.readInt();
                // The byte is masked to read it unsigned; 0x80 is the JDWP reply flag, while
                // command packets the VM sends, such as events, carry 0.
                flags = in.readByte() & 0xff;
                // Nine header bytes have been read, so length - 9 skips the rest of the packet;
                // for an 11-byte reply that is its 2-byte error code.
                in.skipBytes(length - 9);
            } while (flags != 0x80);
            // An 11-byte reply is a header with no data, and id 1 ties it to the Resume command.
            assertEquals(11, length);
            assertEquals(1, id);
        }

        // Once resumed, the build has up to two minutes to end with exit value 0 and a passing
        // report.
        assertEquals(0, build.get(2, TimeUnit.MINUTES), SampleBuilds::output);
        assertTrue(report("AdditionTest").contains("tests=\"2\" skipped=\"0\" failures=\"0\""), report("AdditionTest"));
    }

    /**
     * Tries every 100 ms; after about 600 failed attempts, roughly a minute, or as soon as the
     * build has ended, it gives up with the build output in the message.
     */
    private static Socket connect(int port, CompletableFuture<Integer> build) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return new Socket("localhost", port);
            } catch (java.io.IOException e) {
                if (attempt > 600 || build.isDone()) {
                    throw new IllegalStateException("The JDWP proxy did not listen: " + SampleBuilds.output(), e);
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * For example run("maxLocalExecutors = 0\nmaxRemoteExecutors = 1") turns the sample's
     * maxLocalExecutors = 2 line into three lines, runs the test task with a settings script
     * naming the broker's URL as server, then puts the single line back so the next run starts
     * from the sample's text.
     */
    private int run(String distribution) throws Exception {
        edit("maxLocalExecutors = 2", "maxLocalExecutors = 2\n" + distribution);
        int exitCode = SampleBuilds.run(dir.resolve("build-dir"), "rootProject.name = 'sample'\ndevelocity { server = '" + broker.url() + "' }", "test");
        edit("maxLocalExecutors = 2\n" + distribution, "maxLocalExecutors = 2");
        return exitCode;
    }

    /**
     * String.replace changes every occurrence, and text that is absent leaves the file as it was.
     */
    private void edit(String line, String replacement) throws Exception {
        Path buildFile = dir.resolve("build-dir/build.gradle");
        Files.writeString(buildFile, Files.readString(buildFile).replace(line, replacement));
    }

    /**
     * Reads the JUnit XML report of com.example.<testClass> from the test task's results.
     */
    private String report(String testClass) throws Exception {
        return Files.readString(dir.resolve("build-dir/build/test-results/test/TEST-com.example." + testClass + ".xml"));
    }
}
