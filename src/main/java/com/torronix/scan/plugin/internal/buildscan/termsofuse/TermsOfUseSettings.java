package com.torronix.scan.plugin.internal.buildscan.termsofuse;

/**
 * The terms of use that the build says it agrees to: their URL and the agreement ("yes").
 */
public interface TermsOfUseSettings {

    String getUrl();

    void setUrl(String url);

    /**
     * Kept as the string given, not as a boolean.
     */
    String getAgree();

    void setAgree(String agree);
}
