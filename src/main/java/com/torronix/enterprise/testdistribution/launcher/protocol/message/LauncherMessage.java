package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;

/**
 * A message of the launcher protocol, spoken between the client and a forked test JVM.
 */
public interface LauncherMessage extends Serializable {
}
