/*
 * Defines an immutable rejection value with a reason and a message, plus the media type that
 * labels its JSON form. The reason is stored as a plain string, and tryParse maps it back to an
 * enum constant or null.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.rejection;

import com.torronix.obfuscation.KeepProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Arrays;

import javax.annotation.Nullable;

import org.immutables.value.Value;

@KeepProperties
@Value.Immutable
@JsonSerialize(as = ImmutableUserRejection.class)
@JsonDeserialize(as = ImmutableUserRejection.class)
public interface UserRejection {

    String CONTENT_TYPE = "application/vnd.gradle.distribution-user-rejection+json";

    /**
     * Stores reason.name(), so a null reason throws NullPointerException here. The message may be
     * null because ImmutableUserRejection does not check it.
     */
    static UserRejection create(UserRejectionReason reason, String message) {
        return ImmutableUserRejection.of(reason.name(), message);
    }

    String getReason();

    String getMessage();

    enum UserRejectionReason {
        ENTITLEMENT_MISSING,
        AUTHENTICATION_REQUIRED,
        KEY_REJECTED,
        PERMISSION_DENIED,
        PROJECT_ACCESS_DENIED,
        PROJECT_ACCESS_REQUIRED,
        INVALID_PROJECT_ID;

        @Nullable
        public static UserRejectionReason tryParse(String reason) {
            // Exact, case-sensitive match on the constant name. A null or unknown reason yields
            // null: "KEY_REJECTED" gives KEY_REJECTED, but "key_rejected" gives null.
            return Arrays.stream(values())
                .filter(r -> r.name().equals(reason))
                .findFirst()
                .orElse(null);
        }
    }

}
