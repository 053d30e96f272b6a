/*
 * Immutable payload with four optional facts about the build's agent, set once by the constructor
 * and read through public final fields.
 */
package com.torronix.scan.eventmodel.gradle;

import com.torronix.scan.eventmodel.EventData;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Who ran the build and on which host, after obfuscation.
 */
public final class BuildAgent_1_0 implements EventData {

    @Nullable
    public final String username;
    @Nullable
    public final String localHostname;
    @Nullable
    public final String publicHostname;
    /**
     * Readers must allow for null as well as an empty list, because the constructor stores the
     * list reference it is given.
     */
    @Nullable
    public final List<String> ipAddresses;

    public BuildAgent_1_0(@Nullable String username, @Nullable String localHostname, @Nullable String publicHostname, @Nullable List<String> ipAddresses) {
        this.username = username;
        this.localHostname = localHostname;
        this.publicHostname = publicHostname;
        this.ipAddresses = ipAddresses;
    }
}
