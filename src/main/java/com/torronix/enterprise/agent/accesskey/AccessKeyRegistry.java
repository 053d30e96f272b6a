package com.torronix.enterprise.agent.accesskey;

import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nullable;

/**
 * Finds the access key for a server: the one configured for the connection, else the entry for
 * the server's address in the {@code TORRONIX_ACCESS_KEY} environment variable
 * ({@code host=key} entries separated by semicolons).
 */
public final class AccessKeyRegistry {

    public static final String ENVIRONMENT_VARIABLE = "TORRONIX_ACCESS_KEY";

    private final Function<String, String> environment;

    public AccessKeyRegistry(Function<String, String> environment) {
        this.environment = environment;
    }

    public Optional<String> lookup(String address, @Nullable String configuredKey) {
        // A configured key wins even when the variable also lists the server; an empty configured
        // key falls through to the variable.
        if (configuredKey != null && !configuredKey.isEmpty()) {
            return Optional.of(configuredKey);
        }
        String entries = environment.apply(ENVIRONMENT_VARIABLE);
        if (entries != null) {
            // With "hostA=k1; hostB = k2", the address "hostB" yields "k2", because entries and
            // both sides of each entry are trimmed.
            for (String entry : entries.split(";")) {
                // A limit of 2 keeps any further '=' inside the key; an entry without '=' is
                // skipped.
                String[] hostAndKey = entry.trim().split("=", 2);
                // The first matching entry wins, so later duplicates of a host are ignored.
                if (hostAndKey.length == 2 && hostAndKey[0].trim().equals(address)) {
                    return Optional.of(hostAndKey[1].trim());
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Where keys are looked up, for messages about a missing or refused key.
     */
    public String sources() {
        return "the accessKey setting and the " + ENVIRONMENT_VARIABLE + " environment variable";
    }
}
