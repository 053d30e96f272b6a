package com.torronix.scan.plugin.internal.warnings;

import com.torronix.scan.validation.ExclusionResult;
import com.torronix.scan.validation.LinkExclusionRules;
import com.torronix.scan.validation.TagExclusionRules;
import com.torronix.scan.validation.ValueExclusionRules;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * Checks user data against the rules before it reaches the delegate, and sends rejected entries to
 * the recorder.
 */
final class ExclusionFilter implements ExclusionSink {

    private final ExclusionSink delegate;
    private final ExclusionRecorder exclusionRecorder;

    private final TagExclusionRules tagFilter = new TagExclusionRules();
    private final LinkExclusionRules linkFilter = new LinkExclusionRules();
    private final ValueExclusionRules valueFilter = new ValueExclusionRules();

    ExclusionFilter(ExclusionSink delegate, ExclusionRecorder userDataExclusionTracker) {
        this.delegate = delegate;
        this.exclusionRecorder = userDataExclusionTracker;
    }

    // Excluded entries are only recorded; the rest reach the delegate when the rules accept them
    @Override
    public void filterTag(Timestamp timestamp, TagEntry buildScanTag) {
        ExclusionResult result = tagFilter.checkTag(buildScanTag.name);
        if (!result.isExcluded()) {
            // Accepted but not captured entries are dropped without a record, so they never show
            // up in warnings.
            if (result.shouldCapture()) {
                delegate.filterTag(timestamp, buildScanTag);
            }
        } else {
            exclusionRecorder.addExclusion(ExclusionRecorder.UserDataType.TAG, buildScanTag.name, result.violations);
        }
    }

    @Override
    public void filterValue(Timestamp timestamp, ValueEntry buildScanValue) {
        ExclusionResult result = valueFilter.checkValue(buildScanValue.key, buildScanValue.value);
        if (!result.isExcluded()) {
            if (result.shouldCapture()) {
                delegate.filterValue(timestamp, buildScanValue);
            }
        } else {
            // Only the key is recorded, so the warning never shows the possibly long value.
            exclusionRecorder.addExclusion(ExclusionRecorder.UserDataType.VALUE, buildScanValue.key, result.violations);
        }
    }

    @Override
    public void filterLink(Timestamp timestamp, LinkEntry buildScanLinkEntry) {
        ExclusionResult result = linkFilter.checkLink(buildScanLinkEntry.label, buildScanLinkEntry.url);
        if (!result.isExcluded()) {
            if (result.shouldCapture()) {
                delegate.filterLink(timestamp, buildScanLinkEntry);
            }
        } else {
            // Recorded by label, so a link whose URL is too long is reported under its label.
            exclusionRecorder.addExclusion(ExclusionRecorder.UserDataType.LINK, buildScanLinkEntry.label, result.violations);
        }
    }

}
