package com.torronix.scan.plugin.internal.capture.usercode;

import com.torronix.scan.eventmodel.gradle.deprecation.DeprecatedUsageOwnerRef_1_0;
import com.torronix.scan.eventmodel.gradle.listener.UserCodeApplicationRef_1_0;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationContext;

/**
 * Ties what user code does to the application of that code, such as a script: the operation that
 * applies it owns the deprecated uses reported while it runs.
 */
public final class UserCodeContext {

    /**
     * @param applicationId Gradle's id of the application
     */
    public void registerApplication(BuildOperationContext context, long applicationId, UserCodeApplicationRef_1_0 application) {
        // The owner ref takes the application ref's id and its type's name, not the applicationId
        // argument. Attaching it to the operation lets events within that operation find their
        // owner.
        context.attach(new DeprecatedUsageOwnerRef_1_0(application.id, application.type.name()));
    }
}
