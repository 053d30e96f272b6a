package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.testacceleration.client.execution.DiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.listener.AbstractLoggingListener;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DeserializedException;

import java.util.Objects;

import org.gradle.api.logging.Logger;

/**
 * Logs what test acceleration does to the task's logger: details and info at info level, debug and
 * trace at debug level.
 */
final class TestAccelerationLoggingListener extends AbstractLoggingListener {

    private final Logger logger;

    TestAccelerationLoggingListener(Logger logger, boolean showStackTraces) {
        // the selection report is written by predictive test selection
        super(null, showStackTraces);
        this.logger = logger;
    }

    @Override
    protected void logTrace(String message, Object... args) {
        logger.debug(message, args);
    }

    @Override
    protected void logDebug(String message, Object... args) {
        logger.debug(message, args);
    }

    @Override
    protected void logInfo(String message, Object... args) {
        logger.info(message, args);
    }

    @Override
    protected void logDetail(String message, Object... args) {
        logger.info(message, args);
    }

    @Override
    protected boolean isTraceEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    protected boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    protected boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    protected boolean isDetailEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    protected Object formatFailure(DiscoveryFinishedEvent discoveryFailure) {
        return Objects.requireNonNull(discoveryFailure.getFailure()).convert(DeserializedException.FACTORY);
    }
}
