package com.torronix.enterprise.testdistribution.launcher;

/**
 * Starts the forked test JVMs of a build.
 */
public interface Launcher extends TestLauncher {
}
