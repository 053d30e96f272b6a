/*
 * Forwards test failures to a Gradle TestResultProcessor. Each protocol failure's throwable goes
 * through FailureConverter, is wrapped with TestFailure.fromTestFrameworkFailure, and is passed to
 * the processor's failure method through a proxy typed by ResultProcessorProxy.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFailure;
import com.torronix.obfuscation.KeepMethodNames;
import com.torronix.proxy.Proxies;

import org.gradle.api.internal.tasks.testing.TestResultProcessor;

class FailureReportingProcessor extends TestResultProcessorReporter {

    private final ResultProcessorProxy proxy;

    FailureReportingProcessor(TestResultProcessor testResultProcessor) {
        super(testResultProcessor);
        // Built once from the same processor handed to the superclass, then reused for every
        // reportFailure call.
        proxy = Proxies.create(testResultProcessor, ResultProcessorProxy.class);
    }

    @Override
    public void reportFailure(Object testId, TestFailure failure) {
        proxy.failure(testId, org.gradle.api.tasks.testing.TestFailure.fromTestFrameworkFailure(FailureConverter.convert(failure.getThrowable())));
    }

    @KeepMethodNames
    public interface ResultProcessorProxy extends Proxies.Wrapper<TestResultProcessor> {
        void failure(Object testId, org.gradle.api.tasks.testing.TestFailure failure);
    }

}
