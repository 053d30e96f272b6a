package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testdistribution.shared.execution.options.RemoteOptions;

import java.util.Map;

/**
 * What the sessions of a request on agents are opened with.
 */
interface RemoteOptionsSource {

    /**
     * The environment variables that the task sets.
     */
    Map<String, String> sessionEnvironment();

    /**
     * May hash every class path entry on each call, as RemoteOptionsResolver does.
     */
    RemoteOptions remoteOptions();
}
