package com.torronix.scan.agent.transport.http;

import javax.annotation.Nullable;

/**
 * The project a build scan belongs to, as configured; null when none is.
 */
public final class ProjectId {

    @Nullable
    public final String value;

    /**
     * Any string is kept as given; null stands for no configured project.
     */
    public ProjectId(@Nullable String value) {
        this.value = value;
    }
}
