/*
 * Models an agent capability as one string of the form key or key=value, checked against
 * CAPABILITY_PATTERN when built through of(). The key and value are not stored; each getter runs
 * the pattern on asString() again and reads its groups. JSON writes and reads the bare string, and
 * the value class's delegating creator also goes through of(). Capabilities sort by key, then by
 * value, with values compared as decimals when both are numeric.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.model;

import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnore;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.immutables.value.Value;

@Value.Immutable
@KeepName
@KeepProperties
@JsonSerialize(as = AgentCapabilityValue.class)
@JsonDeserialize(as = AgentCapabilityValue.class)
@SuppressFBWarnings(value = "SECRD", justification = "regex will only be evaluated once per capability per agent")
abstract public class AgentCapability implements Comparable<AgentCapability> {

    public static final Class<? extends AgentCapability> TYPE = AgentCapabilityValue.class;

    /**
     * Group 1 is the key and group 2 the optional value after a single equals sign; both take word
     * characters, dashes and periods. "os=linux" gives key "os" and value "linux", while "a=b=c"
     * fails.
     */
    static final Pattern CAPABILITY_PATTERN = Pattern.compile("^([-\\w.]++)(?:=([-\\w.]++))?$");
    private static final Predicate<String> IS_VALID = CAPABILITY_PATTERN.asPredicate();
    /**
     * Digits with at most one fractional part, so "17" and "1.8" are numeric but "1.8.0" is not.
     */
    private static final Predicate<String> IS_NUMERIC = Pattern.compile("^\\d++(?:\\.\\d++)?$").asPredicate();

    /**
     * ofJdk(17) builds "jdk=17", for which isJdk() returns true.
     */
    public static AgentCapability ofJdk(int majorVersion) {
        return of("jdk=" + majorVersion);
    }

    public static AgentCapability of(String capability) {

        if(matchCapability(capability) == null) {
            throw new IllegalArgumentException(MessageFormat.format("value ''{0}'' may only contain alphanumeric characters, dashes, underscores, periods, and a single equals sign", capability));
        }

        return AgentCapabilityValue.of(capability);
    }

    private static Matcher matchCapability(String capability) {

        Matcher matcher = CAPABILITY_PATTERN.matcher(capability);
        // The ^ and $ anchors make find() require a whole-string match; null marks an invalid
        // string.
        return matcher.find() ? matcher : null;
    }

    @JsonValue
    public abstract String asString();

    private Matcher matcher() {
        // Holds for instances built through of(); a string that fails the pattern makes each key
        // or value getter throw NullPointerException.
        return Objects.requireNonNull(matchCapability(asString()));
    }

    @JsonIgnore
    public String getKey() {
        return matcher().group(1);
    }

    @JsonIgnore
    public String getValue() {
        // A bare key such as "docker" yields "" rather than null.
        return Optional.ofNullable(matcher().group(2)).orElse("");
    }

    @JsonIgnore
    public boolean isOs() {
        // A key-only "os" does not count; a non-empty value is required.
        return "os".equals(getKey()) && !getValue().isEmpty();
    }

    @JsonIgnore
    public boolean isJdk() {
        return "jdk".equals(getKey()) && !getValue().isEmpty();
    }

    @java.lang.SuppressWarnings("EqualsAndHashcode")
    @Override
    public int compareTo(AgentCapability o) {
        int compareTo = this.getKey().compareTo(o.getKey());
        if(compareTo == 0) {
            final String value = this.getValue();
            final String otherValue = o.getValue();
            // Numeric comparison puts "jdk=9" before "jdk=11", which string order would reverse;
            // "1.0" and "1" compare as equal here.
            if (IS_NUMERIC.test(value) && IS_NUMERIC.test(otherValue)) {
                return new BigDecimal(value).compareTo(new BigDecimal(otherValue));
            } else {
                // If either value is non-numeric or empty, lexicographic order applies, so an
                // empty value sorts before any other.
                return value.compareTo(otherValue);
            }
        }
        return compareTo;
    }

    @Override
    public String toString() {
        return this.asString();
    }
}
