/*
 * Stores the URL and the agreement as given, without checks or synchronization.
 */
package com.torronix.scan.plugin.internal.buildscan.termsofuse;

/**
 * Terms of use settings held in memory.
 */
public final class DefaultTermsOfUseSettings implements TermsOfUseSettings {

    /**
     * Both fields stay null until their setter is called.
     */
    private String url;
    private String agree;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getAgree() {
        return agree;
    }

    @Override
    public void setAgree(String agree) {
        this.agree = agree;
    }
}
