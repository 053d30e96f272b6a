package com.torronix.scan.plugin.internal.buildscan.publishing;

import com.torronix.scan.plugin.internal.settings.publishing.condition.PublishCondition;

import java.util.List;

/**
 * Whether a build scan is published at the end of the build: what the build logic set, and what
 * the command line requested ({@code --scan}) or suppressed ({@code --no-scan}).
 */
public interface PublishingSetting {

    BuildLogicSetting getBuildLogicSetting();

    void setBuildLogicSetting(BuildLogicSetting buildLogicSetting);

    boolean isRequested();

    void request();

    boolean isSuppressed();

    void suppress();

    /**
     * Suppression wins over a request, a request over the build logic.
     */
    default boolean shouldPublish(Context context) {
        if (isSuppressed()) {
            return false;
        }
        if (isRequested()) {
            return true;
        }
        // Reached only when the command line neither suppressed nor requested a scan.
        switch (getBuildLogicSetting()) {
            case ALWAYS:
                return true;
            case ON_FAILURE:
                // Publishes only when the build recorded at least one failure; an empty list means
                // success.
                return !context.getFailures().isEmpty();
            case IF_AUTHENTICATED:
            // Both settings behave the same here: they publish only when authenticated.
            case WARN_IF_NOT_AUTHENTICATED:
                return context.isAuthenticated();
            // UNSPECIFIED publishes nothing unless the command line requested it.
            default:
                return false;
        }
    }

    default void setCondition(PublishCondition condition) {
        // Any condition other than ALWAYS, null included, maps to ON_FAILURE.
        setBuildLogicSetting(condition == PublishCondition.ALWAYS ? BuildLogicSetting.ALWAYS : BuildLogicSetting.ON_FAILURE);
    }

    default void publishIfAuthenticated() {
        setBuildLogicSetting(BuildLogicSetting.IF_AUTHENTICATED);
    }

    default void warnIfMissingAuthenticationRequired() {
        setBuildLogicSetting(BuildLogicSetting.WARN_IF_NOT_AUTHENTICATED);
    }

    /**
     * What the build logic asked for; the last call wins.
     */
    enum BuildLogicSetting {
        UNSPECIFIED, ALWAYS, ON_FAILURE, IF_AUTHENTICATED, WARN_IF_NOT_AUTHENTICATED
    }

    /**
     * What the decision can look at when the build ends.
     */
    interface Context {

        List<Throwable> getFailures();

        boolean isAuthenticated();
    }
}
