package com.torronix.scan.validation;

/**
 * At most 20 distinct links, labels of at most 100 and URLs of at most 100,000 characters.
 */
public final class LinkExclusionRules extends ExclusionRules {

    public LinkExclusionRules() {
        // Arguments are count, label length and URL length.
        super(20, 100, 100000);
    }

    public ExclusionResult checkLink(String label, String url) {
        return check(label, url);
    }
}
