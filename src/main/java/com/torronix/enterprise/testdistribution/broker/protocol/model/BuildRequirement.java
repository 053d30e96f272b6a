package com.torronix.enterprise.testdistribution.broker.protocol.model;

import com.torronix.obfuscation.KeepName;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.text.MessageFormat;
import java.util.regex.Matcher;

import org.immutables.value.Value;

/**
 * A capability that an agent must have to run a build's tests, written like a capability: a key
 * and an optional value joined by one equals sign, such as "os=linux" or "docker".
 */
@Value.Immutable
@KeepName
@JsonSerialize(as = BuildRequirementValue.class)
@JsonDeserialize(as = BuildRequirementValue.class)
public abstract class BuildRequirement implements Comparable<BuildRequirement> {


    /**
     * Surrounding whitespace is dropped; anything else the pattern does not match is refused.
     */
    public static BuildRequirement parse(String requirement) {
        // Matching uses the trimmed text, but the error message quotes the input as it was given.
        String trimmed = requirement.trim();
        if (!AgentCapability.CAPABILITY_PATTERN.matcher(trimmed).matches()) {
            // MessageFormat prints two apostrophes as one, so the message reads 'os=linux' in
            // single quotes.
            throw new IllegalArgumentException(MessageFormat.format("requirement ''{0}'' may only contain alphanumeric characters, dashes, underscores, periods, and a single equals sign", requirement));
        }
        // The trimmed form is stored, so " os=linux " and "os=linux" are equal requirements.
        return BuildRequirementValue.of(trimmed);
    }

    @JsonValue
    public abstract String asString();

    /**
     * Parses this requirement for matching; the value class computes it once.
     */
    RequirementMatcher matcher() {
        // parse already checked this string against the same pattern, so this can fail only for a
        // value not created through parse.
        Matcher matcher = AgentCapability.CAPABILITY_PATTERN.matcher(asString());
        if (!matcher.matches()) {
            throw new IllegalStateException("Invalid requirement: " + asString());
        }
        // The pattern's first group is taken as the key and the second as the value; a missing
        // value comes back null and matches any capability value.
        return new RequirementMatcher(matcher.group(1), matcher.group(2));
    }

    @Override
    public int compareTo(BuildRequirement o) {
        // Ordering uses the plain string and is case-sensitive, so "Os" sorts before "os".
        return asString().compareTo(o.asString());
    }

    @Override
    public String toString() {
        return asString();
    }

    /**
     * A bare key is met by a capability with that key and any value; a key and value need both.
     */
    static final class RequirementMatcher {

        private final String key;
        private final String value;

        RequirementMatcher(String key, String value) {
            this.key = key;
            this.value = value;
        }

        boolean matches(AgentCapability capability) {
            // For example, requirement "os" is met by capability "os=linux" and by "os", while
            // "os=linux" is met only by a capability with value "linux".
            return key.equals(capability.getKey()) && (value == null || value.equals(capability.getValue()));
        }
    }
}
