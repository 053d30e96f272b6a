/*
 * Checks each custom tag, value and link against its exclusion rules before passing it on. Entries
 * the rules accept are forwarded to the delegate sink. Entries the rules exclude go only to the
 * recorder, together with their violations. The recorder reports them later.
 */
package com.torronix.scan.plugin.internal.warnings;

import com.torronix.scan.plugin.internal.capture.warnings.CustomLink;
import com.torronix.scan.plugin.internal.capture.warnings.CustomTag;
import com.torronix.scan.plugin.internal.capture.warnings.CustomValue;
import com.torronix.scan.validation.ExclusionResult;
import com.torronix.scan.validation.LinkExclusionRules;
import com.torronix.scan.validation.TagExclusionRules;
import com.torronix.scan.validation.ValueExclusionRules;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

public final class ExclusionFilter implements ExclusionSink {

    private final ExclusionSink delegate;
    private final ExclusionRecorder exclusionRecorder;

    /**
     * Each filter keeps its own rule instances, and every call on this filter goes through them.
     */
    private final TagExclusionRules tagFilter = new TagExclusionRules();
    private final LinkExclusionRules linkFilter = new LinkExclusionRules();
    private final ValueExclusionRules valueFilter = new ValueExclusionRules();

    public ExclusionFilter(ExclusionSink delegate, ExclusionRecorder userDataExclusionTracker) {
        this.delegate = delegate;
        this.exclusionRecorder = userDataExclusionTracker;
    }

    // Excluded entries are only recorded; the rest reach the delegate when the rules accept them
    @Override
    public void addTag(Timestamp timestamp, CustomTag buildScanTag) {
        ExclusionResult result = tagFilter.checkTag(buildScanTag.value);
        if (!result.isExcluded()) {
            // An entry that is neither excluded nor marked for capture is dropped without a
            // warning: it reaches neither the delegate nor the recorder.
            if (result.shouldCapture()) {
                delegate.addTag(timestamp, buildScanTag);
            }
        } else {
            // Tags are recorded under their value, since that is all a tag has.
            exclusionRecorder.addExclusion(ExclusionRecorder.UserDataType.TAG, buildScanTag.value, result.violations);
        }
    }

    @Override
    public void addValue(Timestamp timestamp, CustomValue buildScanValue) {
        ExclusionResult result = valueFilter.checkValue(buildScanValue.name, buildScanValue.value);
        if (!result.isExcluded()) {
            if (result.shouldCapture()) {
                delegate.addValue(timestamp, buildScanValue);
            }
        } else {
            // Values are recorded under their name only, so warnings identify the key and never
            // repeat a possibly long value.
            exclusionRecorder.addExclusion(ExclusionRecorder.UserDataType.VALUE, buildScanValue.name, result.violations);
        }
    }

    @Override
    public void addLink(Timestamp timestamp, CustomLink buildScanLinkEntry) {
        ExclusionResult result = linkFilter.checkLink(buildScanLinkEntry.name, buildScanLinkEntry.url);
        if (!result.isExcluded()) {
            if (result.shouldCapture()) {
                delegate.addLink(timestamp, buildScanLinkEntry);
            }
        } else {
            // Links are recorded by label, not by URL.
            exclusionRecorder.addExclusion(ExclusionRecorder.UserDataType.LINK, buildScanLinkEntry.name, result.violations);
        }
    }

}
