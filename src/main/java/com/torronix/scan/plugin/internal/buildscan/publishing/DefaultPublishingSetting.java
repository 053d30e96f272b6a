/*
 * Holds the three publishing inputs in volatile fields, so a value written on one thread is seen
 * by the others. request and suppress only ever set their flag, and nothing here clears it.
 */
package com.torronix.scan.plugin.internal.buildscan.publishing;

/**
 * A publishing setting held in memory.
 */
public final class DefaultPublishingSetting implements PublishingSetting {

    /**
     * Starts as UNSPECIFIED, which shouldPublish treats as not publishing unless a request was
     * made.
     */
    private volatile BuildLogicSetting buildLogicSetting = BuildLogicSetting.UNSPECIFIED;
    private volatile boolean requested;
    private volatile boolean suppressed;

    @Override
    public BuildLogicSetting getBuildLogicSetting() {
        return buildLogicSetting;
    }

    @Override
    public void setBuildLogicSetting(BuildLogicSetting buildLogicSetting) {
        this.buildLogicSetting = buildLogicSetting;
    }

    @Override
    public boolean isRequested() {
        return requested;
    }

    @Override
    public void request() {
        requested = true;
    }

    @Override
    public boolean isSuppressed() {
        return suppressed;
    }

    @Override
    public void suppress() {
        // Can be true together with requested, and shouldPublish then returns false.
        suppressed = true;
    }
}
