/*
 * Turns the grouped exclusions into feedback warnings. For each kind with a positive count, it
 * first emits a blank line and a header with no per-entry prefix. It then emits one block per
 * non-empty reason list, headed by the limit that was exceeded. The header prefix and the strategy
 * are fixed at construction and apply to all three kinds.
 */
package com.torronix.scan.plugin.internal.warnings;

import com.torronix.scan.plugin.internal.CollectionUtils;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.util.Arrays;
import java.util.List;

public final class FeedbackWarningsReporter extends AbstractWarningsReporter {

    private final HeaderPrefix headerPrefix;
    private final ReportingStrategy warningsStrategy;

    public FeedbackWarningsReporter(FeedbackReporter feedbackReporter, HeaderPrefix headerPrefix, ReportingStrategy warningsReportingStrategy) {
        super(feedbackReporter);
        this.headerPrefix = headerPrefix;
        this.warningsStrategy = warningsReportingStrategy;
    }

    @Override
    public void reportTags(int excludedCount, List<String> exceedingMax, List<String> tooLong) {
        // A count of zero emits nothing, not even the blank line.
        if (excludedCount > 0) {
            // The empty string first puts a blank line before the header. With count 3 and the
            // `WARNING` prefix, the header reads "WARNING: 3 build scan tags were not captured:".
            warningsStrategy.emitUnprefixed(
                feedbackReporter,
                Arrays.asList(
                    "",
                    headerPrefix.prefix + numberFormat.format(excludedCount) + " build scan " + pluralize(excludedCount, "tag") + " " + pluralize(excludedCount, "was") + " not captured:"
                )
            );

            // The lists from the base class may be null, so emptiness is checked through a helper
            // that accepts null.
            if (!CollectionUtils.isNullOrEmpty(exceedingMax)) {
                warningsStrategy.emit(
                    feedbackReporter,
                    exceedingMax,
                    " - Maximum number of tags (" + numberFormat.format(50) + ") exceeded: "
                );
            }

            if (!CollectionUtils.isNullOrEmpty(tooLong)) {
                warningsStrategy.emit(
                    feedbackReporter,
                    tooLong,
                    " - Maximum tag length (" + numberFormat.format(200) + ") exceeded: "
                );
            }
        }

    }

    @Override
    public void reportValues(int excludedCount, List<String> exceedingMax, List<String> keyTooLong, List<String> valueTooLong) {
        if (excludedCount > 0) {
            warningsStrategy.emitUnprefixed(
                feedbackReporter,
                Arrays.asList(
                    "",
                    headerPrefix.prefix + numberFormat.format(excludedCount) + " build scan custom " + pluralize(excludedCount, "value") + " " + pluralize(excludedCount, "was") + " not captured:"
                )
            );

            // Sections always follow the same order: count exceeded, then key length, then value
            // length.
            if (!CollectionUtils.isNullOrEmpty(exceedingMax)) {
                warningsStrategy.emit(
                    feedbackReporter,
                    exceedingMax,
                    " - Maximum number of custom values (" + numberFormat.format(1000) + ") exceeded: "
                );
            }

            if (!CollectionUtils.isNullOrEmpty(keyTooLong)) {
                warningsStrategy.emit(
                    feedbackReporter,
                    keyTooLong,
                    " - Maximum custom value key length (" + numberFormat.format(1000) + ") exceeded: "
                );
            }

            if (!CollectionUtils.isNullOrEmpty(valueTooLong)) {
                warningsStrategy.emit(
                    feedbackReporter,
                    valueTooLong,
                    " - Maximum custom value value length (" + numberFormat.format(100000) + ") exceeded: "
                );
            }
        }
    }

    @Override
    public void reportLinks(int excludedCount, List<String> exceedingMax, List<String> labelTooLong, List<String> urlTooLong) {

        if (excludedCount > 0) {
            warningsStrategy.emitUnprefixed(
                feedbackReporter,
                Arrays.asList(
                    "",
                    headerPrefix.prefix + numberFormat.format(excludedCount) + " build scan " + pluralize(excludedCount, "link") + " " + pluralize(excludedCount, "was") + " not captured:"
                )
            );

            if (!CollectionUtils.isNullOrEmpty(exceedingMax)) {
                warningsStrategy.emit(
                    feedbackReporter,
                    exceedingMax,
                    " - Maximum number of links (" + numberFormat.format(20) + ") exceeded: "
                );
            }

            // The label list comes from the `TOO_LONG_NAME` reason and the URL list from
            // `TOO_LONG_VALUE`, as the base class maps them.
            if (!CollectionUtils.isNullOrEmpty(labelTooLong)) {
                warningsStrategy.emit(
                    feedbackReporter,
                    labelTooLong,
                    " - Maximum link label length (" + numberFormat.format(100) + ") exceeded: "
                );
            }

            if (!CollectionUtils.isNullOrEmpty(urlTooLong)) {
                warningsStrategy.emit(
                    feedbackReporter,
                    urlTooLong,
                    " - Maximum link url length (" + numberFormat.format(100000) + ") exceeded: "
                );
            }
        }

    }

}
