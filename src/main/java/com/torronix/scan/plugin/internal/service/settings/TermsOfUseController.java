/*
 * Decides whether the terms of use at a given URL are accepted. If the settings name the same URL
 * and their agree value is exactly "yes", the terms are accepted without a prompt; otherwise the
 * user is asked through the confirmation handler.
 */
package com.torronix.scan.plugin.internal.service.settings;

import com.torronix.scan.plugin.internal.buildscan.termsofuse.TermsOfUse;
import com.torronix.scan.plugin.internal.buildscan.termsofuse.TermsOfUseSettings;
import com.torronix.scan.plugin.internal.feedback.ConfirmationHandler;
import com.torronix.scan.plugin.internal.logging.LoggingController;

/**
 * Accepts terms of use that the build agreed to in its settings, else asks the user.
 */
public final class TermsOfUseController implements TermsOfUse {

    private final TermsOfUseSettings settings;
    private final LoggingController logger;
    private final ConfirmationHandler confirmationHandler;

    public TermsOfUseController(TermsOfUseSettings settings, LoggingController logger, ConfirmationHandler confirmationHandler) {
        this.settings = settings;
        this.logger = logger;
        this.confirmationHandler = confirmationHandler;
    }

    @Override
    public boolean isAccepted(String termsOfUseUrl) {
        // Both conditions must hold: a URL that differs even in case, or an agree value such as
        // "Yes" or "true", falls through to the prompt. Calling equals on the literal keeps a null
        // agree value from throwing.
        if (termsOfUseUrl.equals(settings.getUrl()) && "yes".equals(settings.getAgree())) {
            return true;
        }
        // The handler's answer is returned directly, so a refusal yields false, and nothing here
        // remembers the answer for later calls.
        return confirmationHandler.confirm("Publishing a build scan requires accepting the terms of use at " + termsOfUseUrl + ". Do you accept these terms?");
    }
}
