package com.torronix.scan.plugin.internal.service.settings;

import com.torronix.scan.plugin.internal.buildscan.termsofuse.TermsOfUse;
import com.torronix.scan.plugin.internal.buildscan.termsofuse.TermsOfUseSettings;
import com.torronix.scan.plugin.internal.feedback.ConfirmationHandler;
import com.torronix.scan.plugin.internal.logging.LoggingController;

/**
 * Accepts terms of use that the build agreed to in its settings, else asks the user, else tells
 * the user how to agree.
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
        if (termsOfUseUrl.equals(settings.getUrl()) && "yes".equals(settings.getAgree())) {
            return true;
        }
        if (confirmationHandler.confirm("Publishing a build scan requires accepting the terms of use at " + termsOfUseUrl + ". Do you accept these terms?")) {
            return true;
        }
        logger.warn("The build scan was not published because the terms of use were not accepted. "
            + "Set termsOfUseUrl to '" + termsOfUseUrl + "' and termsOfUseAgree to 'yes' in the buildScan configuration to accept them.");
        return false;
    }
}
