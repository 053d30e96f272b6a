/*
 * Runs the rest of the execution chain and then, if the context carries code coverage, downloads
 * partial coverage results into the request's destination. It finishes by flushing the output
 * handler. A failed download is only logged, while a failed flush surfaces as an unchecked
 * exception.
 */
package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.output.OutputHandler;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CodeCoverageDownloadException;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CodeCoverageService;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodeCoverageStep implements ExecutionStep {
    private static final Logger LOG = LoggerFactory.getLogger(CodeCoverageStep.class);
    private final CodeCoverageService codeCoverageService;
    private final OutputHandler outputHandler;
    private final ExecutionStep next;

    public CodeCoverageStep(
        com.torronix.enterprise.testacceleration.client.selection.coverage.CodeCoverageService codeCoverageService,
        OutputHandler outputHandler,
        ExecutionStep next
    ) {
        this.codeCoverageService = codeCoverageService;
        this.outputHandler = outputHandler;
        this.next = next;
    }

    @Override
    public void execute(AbstractTestAccelerationContext context) throws InterruptedException {
        // The downstream chain runs first, so coverage is fetched only after it returns normally;
        // if it throws, neither the download nor the flush below happens.
        next.execute(context);

        if (context.getCodeCoverage().isPresent()) {
            try {
                codeCoverageService.downloadPartialResults(
                    context.getRequest().getDestination(),
                    context.getCodeCoverage().get()
                );
            } catch (CodeCoverageDownloadException e) {
                // A failed download is logged rather than rethrown, so execution still reaches the
                // flush; the trailing cause argument is logged by SLF4J as a stack trace, not as a
                // placeholder value.
                LOG.warn("Failed to download partial code coverage results for test target {}. This may result in failing code coverage checks",
                    context.getCodeCoverage().get().getTestTarget(),
                    e.getCause()
                );
            }
        }

        try {
            // The flush runs whether or not coverage was present; its IOException is wrapped
            // unchecked because execute only declares InterruptedException.
            outputHandler.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
