package com.torronix.enterprise.gradleplugin.internal.extension;

import org.gradle.api.Action;

/**
 * Legacy build scan settings that are not part of the documented DSL: publishing to a second server.
 */
public interface BuildScanExtensionWithHiddenFeatures {

    DualPublish getDualPublish();

    void dualPublish(Action<? super DualPublish> action);

    /**
     * The second server; nothing is published to it unless a condition says so.
     */
    interface DualPublish {

        String getServer();

        void setServer(String server);

        boolean getAllowUntrustedServer();

        void setAllowUntrustedServer(boolean allow);

        String getAccessKey();

        void setAccessKey(String accessKey);

        boolean getQuiet();

        void setQuiet(boolean quiet);

        boolean getQuietOnError();

        void setQuietOnError(boolean quietOnError);

        /**
         * Controls whether the main extension's publish conditions also count for the second
         * server.
         */
        boolean getInheritPublishConditions();

        void setInheritPublishConditions(boolean inheritPublishConditions);

        /**
         * Each of these sets a condition for publishing to the second server; until one applies,
         * nothing is published there.
         */
        void publishAlways();

        void publishOnFailure();

        void publishIfAuthenticated();

        void warnIfMissingAuthenticationRequired();
    }
}
