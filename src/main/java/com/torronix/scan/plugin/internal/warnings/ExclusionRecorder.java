/*
 * Contract for collecting rejected user data and reporting it later. It also holds the enums that
 * shape the wording of those reports. `HeaderPrefix` supplies the text at the start of a header
 * line. `ReportingStrategy` decides whether a group of warnings reaches the feedback reporter as
 * one call per entry or as one joined call.
 */
package com.torronix.scan.plugin.internal.warnings;

import com.torronix.scan.validation.ExclusionReason;
import com.torronix.scan.plugin.internal.CollectionUtils;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.util.Collection;
import java.util.List;

public interface ExclusionRecorder {

    enum HeaderPrefix {
        NONE(""),
        /**
         * The trailing space separates the prefix from the header text that follows it.
         */
        WARNING("WARNING: ");

        final String prefix;

        HeaderPrefix(String prefix) {
            this.prefix = prefix;
        }
    }

    enum UserDataType {
        TAG,
        LINK,
        VALUE
    }

    enum ReportingStrategy {
        /**
         * Sends one `warn` per entry, with the prefix in front of each one; a null prefix sends
         * each entry unchanged.
         */
        PREFIX_EACH {
            @Override
            void emit(FeedbackReporter feedbackReporter, Collection<String> warnings, String prefix) {
                warnings.forEach(w -> feedbackReporter.warn(prefix != null ? prefix + w : w));
            }
        },
        /**
         * Makes a single `warn` call with all entries joined by `CollectionUtils.joinWithPrefix`.
         */
        JOIN_WITH_PREFIX {
            @Override
            void emit(FeedbackReporter feedbackReporter, Collection<String> warnings, String prefix) {
                feedbackReporter.warn(CollectionUtils.joinWithPrefix(warnings, prefix));
            }
        };

        abstract void emit(FeedbackReporter feedbackReporter, Collection<String> warnings, String prefix);

        /**
         * Used for header lines, which carry no per-entry prefix.
         */
        void emitUnprefixed(FeedbackReporter feedbackReporter, Collection<String> warnings) {
            emit(feedbackReporter, warnings, null);
        }
    }

    void addExclusion(UserDataType userDataType, String userData, List<ExclusionReason> violations);

    void report();

}
