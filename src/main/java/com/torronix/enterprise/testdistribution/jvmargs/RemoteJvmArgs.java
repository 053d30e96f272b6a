/*
 * Splits a JVM argument list into ordinary arguments and one JDWP debugging agent argument,
 * recognized by either the -agentlib:jdwp= or the -Xrunjdwp: prefix. JdwpArg parses the agent's
 * comma-separated key=value options into an ordered map. It checks that they describe a suspending
 * dt_socket agent without launch, and it offers copies with a changed address or server flag.
 * getAllJvmArgs rebuilds the list with the JDWP argument placed last, and toSocketAddress turns
 * the address option into a socket address. Every with-method returns a new instance instead of
 * changing the current one.
 */
package com.torronix.enterprise.testdistribution.jvmargs;

import com.torronix.enterprise.java.tuple.Pair;
import com.torronix.enterprise.java.validation.Validator;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public class RemoteJvmArgs {

    public static final String JDWP_AGENTLIB_PREFIX = "-agentlib:jdwp=";
    private static final String JDWP_DEPRECATED_PREFIX = "-Xrunjdwp:";

    /**
     * A shared instance with no arguments and no JDWP argument; empty() returns this same object
     * every time.
     */
    private static final RemoteJvmArgs EMPTY = new RemoteJvmArgs(Collections.emptyList(), null);

    private final List<String> regularJvmArgs;
    @Nullable private final JdwpArg jdwpJvmArg;

    private RemoteJvmArgs() {
        this(Collections.emptyList(), null);
    }

    private RemoteJvmArgs(List<String> regularJvmArgs, @Nullable JdwpArg jdwpJvmArg) {
        this.regularJvmArgs = Collections.unmodifiableList(regularJvmArgs);
        this.jdwpJvmArg = jdwpJvmArg;
    }

    public static RemoteJvmArgs empty() {
        return EMPTY;
    }

    /**
     * Makes two passes over the input. The first keeps every argument without a JDWP prefix, in
     * order. The second picks one JDWP argument with findAny and parses it, so with several
     * present only one is kept. Parsing validates the argument, so an unsupported one makes this
     * throw IllegalArgumentException. For example, [-Xmx1g,
     * -agentlib:jdwp=transport=dt_socket,address=5005] gives regular [-Xmx1g] plus that agent
     * argument.
     */
    public static RemoteJvmArgs parse(List<String> jvmArgs) {
        return new RemoteJvmArgs(
            jvmArgs.stream()
                .filter(jvmArg -> !JdwpArg.determineJdwpJvmArgPrefix(jvmArg).isPresent())
                .collect(Collectors.toList()),
            jvmArgs.stream()
                .map(
                    jvmArg -> JdwpArg.determineJdwpJvmArgPrefix(jvmArg)
                        .map(jdwpJvmArgPrefix -> Pair.of(jdwpJvmArgPrefix, jvmArg))
                        .orElse(null)
                )
                .filter(Objects::nonNull)
                .findAny()
                .map(jdwpJvmArg -> JdwpArg.parse(jdwpJvmArg.first, jdwpJvmArg.second))
                .orElse(null)
        );
    }

    /**
     * Returns a new modifiable list on each call: the regular arguments in their original order,
     * then the JDWP argument rebuilt from its options. The JDWP argument therefore comes last even
     * if it was first in the parsed input.
     */
    public final List<String> getAllJvmArgs() {
        ArrayList<String> jvmArgs = new ArrayList<>(regularJvmArgs);
        getJdwpArg().ifPresent(jdwpJvmArg -> jvmArgs.add(jdwpJvmArg.toString()));
        return jvmArgs;
    }

    public Optional<JdwpArg> getJdwpArg() {
        return Optional.ofNullable(jdwpJvmArg);
    }

    /**
     * Keeps the regular arguments and adds or replaces the JDWP argument.
     */
    public RemoteJvmArgs withJdwpArg(JdwpArg jdwpArg) {
        return new RemoteJvmArgs(regularJvmArgs, jdwpArg);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final RemoteJvmArgs that = (RemoteJvmArgs) o;
        return Objects.equals(regularJvmArgs, that.regularJvmArgs) && Objects.equals(jdwpJvmArg, that.jdwpJvmArg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(regularJvmArgs, jdwpJvmArg);
    }

    @Override
    public String toString() {
        return "RemoteJvmArgs{" +
            "regularJvmArgs=" + regularJvmArgs +
            ", jdwpJvmArg=" + jdwpJvmArg +
            '}';
    }

    /**
     * Equality and hashing use the rebuilt string, so option order matters:
     * transport=dt_socket,suspend=y is not equal to suspend=y,transport=dt_socket.
     */
    public static class JdwpArg {

        static final String SUPPORTED_TRANSPORT = "dt_socket";

        private final String prefix;
        private final Map<String, String> options;

        /**
         * Strips the prefix, splits the rest on commas, and splits each option at its first '='. A
         * repeated key keeps its first position but takes the later value. An option without '='
         * has no second part, so reading its value throws ArrayIndexOutOfBoundsException. Example:
         * "-agentlib:jdwp=transport=dt_socket,address=*:5005" gives {transport=dt_socket,
         * address=*:5005}.
         */
        static JdwpArg parse(String prefix, String jvmArg) {
            return new JdwpArg(
                prefix,
                Arrays.stream(jvmArg.substring(prefix.length()).split(","))
                    .map(option -> option.split("=", 2))
                    .collect(Collectors.toMap(
                        optionParts -> optionParts[0],
                        optionParts -> optionParts[1],
                        (option1, option2) -> option2,
                        LinkedHashMap::new
                    ))
            );
        }

        /**
         * No string can start with both prefixes, so at most one can match.
         */
        public static Optional<String> determineJdwpJvmArgPrefix(String jvmArg) {
            return Stream.of(JDWP_AGENTLIB_PREFIX, JDWP_DEPRECATED_PREFIX)
                .filter(jvmArg::startsWith)
                .findAny();
        }

        /**
         * Skips validation, which an empty option map would fail because transport is missing.
         */
        @SuppressWarnings("unused")
        private JdwpArg() {
            this(JDWP_AGENTLIB_PREFIX, Collections.emptyMap(), false);
        }

        JdwpArg(String prefix, Map<String, String> options) {
            this(prefix, options, true);
        }

        /**
         * Wraps the given map without copying it. A failed validation throws
         * IllegalArgumentException out of the constructor.
         */
        JdwpArg(String prefix, Map<String, String> options, boolean validateOptions) {
            this.prefix = prefix;
            this.options = Collections.unmodifiableMap(options);
            if (validateOptions) {
                validateOptions();
            }
        }

        /**
         * Requires transport=dt_socket, suspend absent or set to y, and no launch option. Any
         * failure becomes an IllegalArgumentException whose message includes this argument's
         * string form. For example, suspend=n is rejected, while a missing suspend passes.
         */
        private void validateOptions() {
            Validator.of(this)
                .check(
                    JdwpArg::getTransport,
                    transport -> SUPPORTED_TRANSPORT.equals(transport),
                    transport -> String.format("The 'transport' option must be set to '%s', but was '%s'", SUPPORTED_TRANSPORT, transport)
                )
                .check(
                    JdwpArg::isSuspend,
                    suspend -> suspend,
                    suspend -> "The 'suspend' option must be set to 'y'"
                )
                .check(
                    JdwpArg::getLaunch,
                    Objects::isNull,
                    launch -> "The 'launch' option is not supported"
                )
                .orThrow(failure -> new IllegalArgumentException(String.format("Invalid JDWP argument for remote debugging (%s): %s", this, failure.getMessage())));
        }

        private boolean isSuspend() {
            // A missing suspend option counts as "y"; any value other than exactly "y" counts as
            // false.
            return "y".equals(options.getOrDefault("suspend", "y"));
        }

        public String getTransport() {
            return options.get("transport");
        }

        @Nullable
        private String getLaunch() {
            return options.get("launch");
        }

        @Nullable
        public String getAddress() {
            return options.get("address");
        }

        public JdwpArg withAddress(String address) {
            return with("address", address);
        }

        /**
         * Defaults to "n" when absent, and only exactly "y" counts as true; isQuiet follows the
         * same rule.
         */
        public boolean isServer() {
            return "y".equals(options.getOrDefault("server", "n"));
        }

        public boolean isQuiet() {
            return "y".equals(options.getOrDefault("quiet", "n"));
        }

        /**
         * A missing timeout or "0" means no timeout; other values are milliseconds, so "2000"
         * gives two seconds. A non-integer value throws IllegalStateException with the parse error
         * as its cause.
         */
        public Optional<Duration> getTimeout() {
            final String timeoutStr = options.getOrDefault("timeout", "0");
            try {
                int value = Integer.parseInt(timeoutStr);
                return value == 0 ? Optional.empty() : Optional.of(Duration.ofMillis(value));
            } catch (NumberFormatException e) {
                throw new IllegalStateException("Failed to parse timeout: " + timeoutStr, e);
            }
        }

        public JdwpArg withServer(boolean server) {
            return with("server", server ? "y" : "n");
        }

        /**
         * Copies the options, so an existing key keeps its position and a new key is appended. The
         * new instance is validated again.
         */
        private JdwpArg with(String key, String value) {
            Map<String, String> newOptions = new LinkedHashMap<>(options);
            newOptions.put(key, value);
            return new JdwpArg(prefix, newOptions);
        }

        public InetSocketAddress toSocketAddress() {
            // A missing or empty address falls back to "0", which parses as port 0 on the loopback
            // address.
            return parse(getAddress() != null && !getAddress().isEmpty() ? getAddress() : "0");
        }

        /**
         * Splits at the last colon only. "8000" binds loopback, "*:8000" binds all interfaces,
         * and "[::1]:8000" strips the brackets. A non-numeric port throws NumberFormatException.
         */
        private static InetSocketAddress parse(String address) {
            int separator = address.lastIndexOf(':');
            // The port is parsed before the colon check: with no colon the separator is -1, so the
            // whole string is treated as the port.
            int port = Integer.parseInt(address.substring(separator + 1));
            if (separator < 0) {
                return new InetSocketAddress(InetAddress.getLoopbackAddress().getHostAddress(), port);
            } else {
                String host = address.substring(0, separator);
                if ("*".equals(host)) {
                    // The port-only constructor binds the wildcard address.
                    return new InetSocketAddress(port);
                } else if (host.startsWith("[") && host.endsWith("]")) {
                    return new InetSocketAddress(host.substring(1, host.length() - 1), port);
                } else {
                    return new InetSocketAddress(host, port);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final JdwpArg other = (JdwpArg) o;
            return Objects.equals(this.toString(), other.toString());
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.toString());
        }

        @Override
        public String toString() {
            // Rebuilds the argument as the prefix followed by key=value pairs joined by commas in
            // map order, for example -agentlib:jdwp=transport=dt_socket,server=y. This is the form
            // getAllJvmArgs places in the argument list.
            return prefix + options.entrySet().stream()
                .map(entry -> String.join("=", entry.getKey(), entry.getValue()))
                .collect(Collectors.joining(","));
        }
    }

}
