package com.torronix.scan.agent.http;

import com.torronix.scan.agent.connection.http.ServerAddress;
import com.torronix.scan.agent.transport.http.ProjectId;

import javax.annotation.Nullable;

/**
 * Everything needed to talk to a server: its address, the configured access key, the project, and
 * the network settings of the connection.
 */
public final class ConnectionSpec {

    public final ServerAddress server;
    /**
     * The access key given in the configuration; the access key registry may find one elsewhere.
     */
    @Nullable
    public final String credentials;
    public final ProjectId projectId;
    /**
     * Another class with the same simple name, from the transport package, so it is written out in
     * full.
     */
    public final com.torronix.scan.agent.transport.http.connection.ConnectionSpec networkSettings;
    /**
     * Whether the server is a public instance rather than the organisation's own.
     */
    public final boolean publicInstance;
    public final boolean debug;

    public ConnectionSpec(ServerAddress server, @Nullable String credentials, ProjectId projectId,
                          com.torronix.scan.agent.transport.http.connection.ConnectionSpec networkSettings, boolean publicInstance, boolean debug) {
        this.server = server;
        this.credentials = credentials;
        this.projectId = projectId;
        this.networkSettings = networkSettings;
        this.publicInstance = publicInstance;
        this.debug = debug;
    }
}
