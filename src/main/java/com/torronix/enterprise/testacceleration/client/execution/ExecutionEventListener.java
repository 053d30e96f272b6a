package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.session.Session;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;

import javax.annotation.Nullable;

/**
 * The callbacks of the steps before the tests run: discovery, output of the discovery JVM and
 * restrictions of the distribution settings.
 */
public interface ExecutionEventListener {

    /**
     * Discovery started.
     */
    void onDiscoveryStarted(DiscoveryStartedEvent event);

    /**
     * Discovery finished.
     */
    void onDiscoveryFinished(DiscoveryFinishedEvent event);

    /**
     * Output of a test JVM that belongs to no test; the session is null for the discovery JVM.
     */
    void onJvmOutput(JvmOutputMessage message, @Nullable Session session);

    /**
     * The distribution settings were restricted, e.g. to local executors.
     */
    void onDistributionConfigRestricted(DistributionConfigRestrictedEvent event);
}
