package com.torronix.scan.plugin.internal.capture.warnings;

/**
 * Something that holds custom data, such as the command line.
 */
public interface CustomDataSource {

    /**
     * Hands each entry to the visitor method that matches its kind.
     */
    void visitCustomData(Visitor visitor);

    /**
     * Receives each entry of custom data.
     */
    interface Visitor {

        void visitTag(String tag);

        void visitValue(String name, String value);

        void visitLink(String name, String url);
    }
}
