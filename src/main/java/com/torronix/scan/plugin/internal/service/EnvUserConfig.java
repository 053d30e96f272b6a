/*
 * Reads the scan system properties once into a sorted copy and turns each known switch into an
 * optional setting marked as coming from a system property. It later replays the tag, value and
 * link properties to a custom data visitor. A switch that is absent leaves its setting empty, so
 * the DSL's choice stands.
 */
package com.torronix.scan.plugin.internal.service;

import com.torronix.scan.plugin.internal.capture.warnings.CustomDataSource;
import com.torronix.scan.plugin.internal.resourceusage.capture.ResourceUsageSetting;
import com.torronix.scan.plugin.internal.service.settings.ArtifactTransformSetting;
import com.torronix.scan.plugin.internal.service.settings.BackgroundUploadSetting;
import com.torronix.scan.plugin.internal.service.settings.FileFingerprintsSetting;
import com.torronix.scan.plugin.internal.service.settings.LoggingSetting;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Build scan settings given on the command line as {@code scan.*} system properties. They win over
 * the DSL. A switch given without a value, or with any value but "false", turns the feature on;
 * {@code scan.tag.<tag>}, {@code scan.value.<name>=<value>} and {@code scan.link.<name>=<url>} add
 * custom data.
 */
public final class EnvUserConfig implements CustomDataSource {

    /**
     * The part of the name after the prefix is the tag, the value name or the link name.
     */
    private static final String TAG_PREFIX = "scan.tag.";
    private static final String VALUE_PREFIX = "scan.value.";
    private static final String LINK_PREFIX = "scan.link.";

    public final Optional<FileFingerprintsSetting> captureTaskInputFiles;
    public final Optional<FileFingerprintsSetting> captureFileFingerprints;
    public final Optional<LoggingSetting> captureBuildLogging;
    public final Optional<LoggingSetting> captureTestLogging;
    public final Optional<ArtifactTransformSetting> captureArtifactTransforms;
    public final Optional<BackgroundUploadSetting> uploadInBackground;
    public final Optional<ResourceUsageSetting> captureResourceUsage;
    /**
     * A TreeMap, so custom data is visited in name order.
     */
    private final Map<String, String> properties;

    private EnvUserConfig(Map<String, String> properties) {
        // Copied first, because flag reads this copy; it must be set before any of the settings
        // below.
        this.properties = new TreeMap<>(properties);
        // Task input files and file fingerprints read separate properties but map to the same
        // setting type.
        this.captureTaskInputFiles = flag("scan.capture-task-input-files", on -> on ? FileFingerprintsSetting.ENABLED_BY_SYSTEM_PROPERTY : FileFingerprintsSetting.DISABLED_BY_SYSTEM_PROPERTY);
        this.captureFileFingerprints = flag("scan.capture-file-fingerprints", on -> on ? FileFingerprintsSetting.ENABLED_BY_SYSTEM_PROPERTY : FileFingerprintsSetting.DISABLED_BY_SYSTEM_PROPERTY);
        this.captureBuildLogging = flag("scan.capture-build-logging", on -> on ? LoggingSetting.ENABLED_BY_SYSTEM_PROPERTY : LoggingSetting.DISABLED_BY_SYSTEM_PROPERTY);
        this.captureTestLogging = flag("scan.capture-test-logging", on -> on ? LoggingSetting.ENABLED_BY_SYSTEM_PROPERTY : LoggingSetting.DISABLED_BY_SYSTEM_PROPERTY);
        this.captureArtifactTransforms = flag("scan.capture-artifact-transforms", on -> on ? ArtifactTransformSetting.ENABLED_BY_SYSTEM_PROPERTY : ArtifactTransformSetting.DISABLED_BY_SYSTEM_PROPERTY);
        this.uploadInBackground = flag("scan.upload-in-background", on -> on ? BackgroundUploadSetting.ENABLED_BY_SYSTEM_PROPERTY : BackgroundUploadSetting.DISABLED_BY_SYSTEM_PROPERTY);
        // For example, scan.capture-resource-usage=FALSE gives DISABLED_BY_SYSTEM_PROPERTY, and
        // =no gives ENABLED_BY_SYSTEM_PROPERTY.
        this.captureResourceUsage = flag("scan.capture-resource-usage", on -> on ? ResourceUsageSetting.ENABLED_BY_SYSTEM_PROPERTY : ResourceUsageSetting.DISABLED_BY_SYSTEM_PROPERTY);
    }

    /**
     * From the system properties whose names start with {@code scan.}.
     */
    public static EnvUserConfig fromSystemProperties(Map<String, String> scanProperties) {
        // The map is copied, so later changes to it do not reach this config.
        return new EnvUserConfig(scanProperties);
    }

    private <T> Optional<T> flag(String name, Function<Boolean, T> setting) {
        // The value is trimmed and compared ignoring case, so " False " means off, while "0" or
        // "off" means on.
        return Optional.ofNullable(properties.get(name)).map(value -> setting.apply(!"false".equalsIgnoreCase(value.trim())));
    }

    @Override
    public void visitCustomData(Visitor visitor) {
        // A property that matches no prefix, such as a capture switch, is skipped.
        properties.forEach((name, value) -> {
            if (name.startsWith(TAG_PREFIX)) {
                // The tag's value is ignored; for scan.tag.CI the tag is CI.
                visitor.visitTag(name.substring(TAG_PREFIX.length()));
            } else if (name.startsWith(VALUE_PREFIX)) {
                // For scan.value.Team=core the name is Team and the value is core.
                visitor.visitValue(name.substring(VALUE_PREFIX.length()), value);
            } else if (name.startsWith(LINK_PREFIX)) {
                // The link's name is what follows the prefix, and its value is the URL.
                visitor.visitLink(name.substring(LINK_PREFIX.length()), value);
            }
        });
    }
}
