/*
 * Declares the receiver of custom build scan data, with one method for each kind of entry; every
 * call passes the entry's Timestamp with it.
 */
package com.torronix.scan.plugin.internal.warnings;

import com.torronix.scan.plugin.internal.capture.warnings.CustomLink;
import com.torronix.scan.plugin.internal.capture.warnings.CustomTag;
import com.torronix.scan.plugin.internal.capture.warnings.CustomValue;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * Receives custom build scan data: tags, values and links.
 */
public interface ExclusionSink {

    void addTag(Timestamp timestamp, CustomTag tag);

    void addValue(Timestamp timestamp, CustomValue value);

    void addLink(Timestamp timestamp, CustomLink link);
}
