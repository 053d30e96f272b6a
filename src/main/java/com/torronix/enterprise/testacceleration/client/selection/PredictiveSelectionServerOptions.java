package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.agent.accesskey.AccessKeyRegistry;

import java.net.URI;

import javax.annotation.Nullable;

/**
 * The selection server of a build and how the client authenticates with it.
 */
public interface PredictiveSelectionServerOptions {

    /**
     * A null uri means no server is configured. A null projectIdentifier sends no X-Project-Id
     * header.
     */
    static PredictiveSelectionServerOptions of(@Nullable URI uri, boolean isServerOverridden, @Nullable String accessKeyOverride, boolean isAllowUntrusted,
                                               AccessKeyRegistry accessKeyRegistry, @Nullable String projectIdentifier) {
        return SelectionServerOptionsImpl.of(uri, isServerOverridden, accessKeyOverride, isAllowUntrusted, accessKeyRegistry, projectIdentifier);
    }

    /**
     * The server's URL; null when no server is configured.
     */
    @Nullable
    URI getUri();

    boolean isServerOverridden();

    /**
     * The access key given in the settings; the registry may find one for the server elsewhere.
     */
    @Nullable
    String getAccessKeyOverride();

    /**
     * Whether the HTTP client accepts a server certificate it cannot verify.
     */
    boolean isAllowUntrusted();

    /**
     * Looked up by the server's host, with the access key override passed in as well.
     */
    AccessKeyRegistry getAccessKeyRegistry();

    /**
     * Sent as {@code X-Project-Id} when set.
     */
    @Nullable
    String getProjectIdentifier();
}
