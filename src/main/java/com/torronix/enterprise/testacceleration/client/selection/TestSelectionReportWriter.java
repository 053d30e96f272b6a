package com.torronix.enterprise.testacceleration.client.selection;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Writes the report of a selection in inspection mode.
 */
public interface TestSelectionReportWriter {

    void write(SelectionEvent selection);

    Optional<Path> getReportPath();

    void flush();
}
