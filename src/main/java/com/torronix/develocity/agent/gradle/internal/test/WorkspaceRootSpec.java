package com.torronix.develocity.agent.gradle.internal.test;

import java.io.File;

import org.gradle.api.Named;

/**
 * A named directory of the workspace that paths of executors elsewhere are given relative to.
 */
public interface WorkspaceRootSpec extends Named {

    /**
     * The name tells roots apart, and paths under the directory are given relative to it.
     */
    File getDir();
}
