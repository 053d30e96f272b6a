/*
 * Sends the log messages of the shared logging listener to a Gradle Logger. Each level maps onto a
 * Gradle level, and each isEnabled check matches that mapping. Selection results get extra
 * warnings on top of what the base class logs.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.testacceleration.client.execution.DiscoveryFinishedEvent;
import com.torronix.enterprise.testacceleration.client.listener.AbstractLoggingListener;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.DeserializedException;

import com.torronix.enterprise.testacceleration.client.selection.SelectionEvent;
import com.torronix.enterprise.testacceleration.client.selection.TestSelectionReportWriter;

import java.util.Objects;

import org.gradle.api.logging.Logger;

/**
 * Logs what test acceleration does to the task's logger: details and info at info level, debug and
 * trace at debug level.
 */
final class TestAccelerationLoggingListener extends AbstractLoggingListener {

    private final Logger logger;

    TestAccelerationLoggingListener(Logger logger, TestSelectionReportWriter reportWriter, boolean showStackTraces) {
        super(reportWriter, showStackTraces);
        this.logger = logger;
    }

    /**
     * The warnings of a selection, such as a refused access key, and why all tests run when the
     * selection failed, are for the user to see.
     */
    @Override
    public void onSelectionFinished(SelectionEvent selection) {
        // The base listener logs first, so its report of the selection comes before the warnings
        // below.
        super.onSelectionFinished(selection);
        // Each trace message of the selection is raised to warning level, so it shows without
        // --info or --debug.
        selection.getTraceMessages().forEach(logger::warn);
        if (selection.getSelection() == null) {
            // A configuration failure's message is preferred. Otherwise the exception's string is
            // used, which prints "null" when the event has no exception either.
            logger.warn("Predictive Test Selection selected all test classes due to: {}", selection.getConfigurationFailure() != null
                ? selection.getConfigurationFailure().getMessage()
                : String.valueOf(selection.getException()));
        }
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
        // Trace messages go out at debug level, so their check must be the debug check too.
        // Otherwise trace text would be built and then dropped.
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
        // Detail messages go out at info level, so this mirrors isInfoEnabled.
        return logger.isInfoEnabled();
    }

    @Override
    protected Object formatFailure(DiscoveryFinishedEvent discoveryFailure) {
        // The event must carry a failure; requireNonNull throws a NullPointerException for a
        // discovery that did not fail.
        return Objects.requireNonNull(discoveryFailure.getFailure()).convert(DeserializedException.FACTORY);
    }
}
