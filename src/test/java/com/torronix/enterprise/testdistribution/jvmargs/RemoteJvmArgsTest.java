/*
 * Exercises parsing of a remote JVM's arguments around the JDWP agent. The first -agentlib:jdwp or
 * -Xrunjdwp argument is kept, parsed into options and moved to the end; later ones are dropped,
 * and all other arguments keep their order. It also covers rewriting options, turning the address
 * option into a socket address, and the errors for options that are not accepted.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoteJvmArgsTest {

    @Test
    void keepsFirstJdwpArgumentParsedAndPutsItLast() {
        // Two JDWP arguments; the second one, -Xrunjdwp, is dropped from the result.
        RemoteJvmArgs args = RemoteJvmArgs.parse(Arrays.asList(
            "-Xmx512m",
            "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=*:5005,timeout=5000",
            "-Xrunjdwp:transport=dt_socket,address=6006",
            "-ea"));

        RemoteJvmArgs.JdwpArg jdwp = args.getJdwpArg().get();
        assertTrue(jdwp.isServer());
        assertFalse(jdwp.isQuiet());
        // timeout=5000 is read as milliseconds, giving 5 seconds.
        assertEquals(Optional.of(Duration.ofSeconds(5)), jdwp.getTimeout());
        // address=*:5005 maps to the wildcard address on port 5005.
        assertEquals(new InetSocketAddress(5005), jdwp.toSocketAddress());
        assertEquals(Arrays.asList("-Xmx512m", "-ea", "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=*:5005,timeout=5000"), args.getAllJvmArgs());

        RemoteJvmArgs changed = args.withJdwpArg(jdwp.withServer(false).withAddress("[::1]:8000"));
        // The rewritten argument keeps the original option order, with server=n and the new
        // address.
        assertEquals("-agentlib:jdwp=transport=dt_socket,server=n,suspend=y,address=[::1]:8000,timeout=5000", changed.getAllJvmArgs().get(2));
        // A bracketed IPv6 host is parsed to ::1.
        assertEquals(new InetSocketAddress("::1", 8000), changed.getJdwpArg().get().toSocketAddress());
    }

    @Test
    void addressWithoutHostBindsLoopbackAndMissingAddressLetsTheSystemChoose() {
        RemoteJvmArgs.JdwpArg portOnly = RemoteJvmArgs.parse(Arrays.asList("-Xrunjdwp:transport=dt_socket,address=8000")).getJdwpArg().get();
        // With only a port, the host defaults to loopback.
        assertTrue(portOnly.toSocketAddress().getAddress().isLoopbackAddress());
        assertEquals(8000, portOnly.toSocketAddress().getPort());

        RemoteJvmArgs.JdwpArg noAddress = RemoteJvmArgs.parse(Arrays.asList("-agentlib:jdwp=transport=dt_socket")).getJdwpArg().get();
        // With no address the port is 0, which leaves the choice of port to the system.
        assertEquals(0, noAddress.toSocketAddress().getPort());
        assertEquals(Optional.empty(), noAddress.getTimeout());
    }

    @Test
    void refusesUnsupportedJdwpOptions() {
        IllegalArgumentException transport = assertThrows(IllegalArgumentException.class,
            () -> RemoteJvmArgs.parse(Arrays.asList("-agentlib:jdwp=transport=dt_shmem,address=x")));
        assertTrue(transport.getMessage().contains("The 'transport' option must be set to 'dt_socket', but was 'dt_shmem'"));

        IllegalArgumentException suspendAndLaunch = assertThrows(IllegalArgumentException.class,
            () -> RemoteJvmArgs.parse(Arrays.asList("-agentlib:jdwp=transport=dt_socket,suspend=n,launch=echo")));
        // Both problems are reported together in one message.
        assertTrue(suspendAndLaunch.getMessage().contains("The 'suspend' option must be set to 'y'"));
        assertTrue(suspendAndLaunch.getMessage().contains("The 'launch' option is not supported"));

        // An unreadable timeout passes parse and only fails, with IllegalStateException, when
        // getTimeout is called.
        assertThrows(IllegalStateException.class,
            () -> RemoteJvmArgs.parse(Arrays.asList("-agentlib:jdwp=transport=dt_socket,timeout=soon")).getJdwpArg().get().getTimeout());
    }

    @Test
    void argumentsWithoutJdwpAreKeptInOrder() {
        // Neither -agentpath nor a property whose value mentions jdwp counts as a JDWP argument.
        RemoteJvmArgs args = RemoteJvmArgs.parse(Arrays.asList("-Xss1m", "-agentpath:/x.so", "-Dx=jdwp"));
        assertFalse(args.getJdwpArg().isPresent());
        assertEquals(Arrays.asList("-Xss1m", "-agentpath:/x.so", "-Dx=jdwp"), args.getAllJvmArgs());
    }
}
