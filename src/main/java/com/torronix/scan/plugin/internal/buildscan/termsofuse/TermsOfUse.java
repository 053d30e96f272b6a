package com.torronix.scan.plugin.internal.buildscan.termsofuse;

/**
 * Decides whether the terms of use a server asks for are accepted.
 */
public interface TermsOfUse {

    /**
     * termsOfUseUrl is the URL the server asks the build to accept.
     */
    boolean isAccepted(String termsOfUseUrl);
}
