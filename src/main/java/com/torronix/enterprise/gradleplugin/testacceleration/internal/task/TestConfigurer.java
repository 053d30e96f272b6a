package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import org.gradle.api.tasks.testing.Test;

/**
 * Configures a Test task when it is created.
 */
interface TestConfigurer {

    void configure(Test test);

    /**
     * Adds an extension of the given public type to the task, made from the implementation type
     * with the arguments.
     */
    static <T, I extends T> I createExtension(Test test, Class<T> publicType, String name, Class<I> implementationType, Object... arguments) {
        // Registered under the public type but returned as the implementation type, so the caller
        // can use the implementation's members.
        return implementationType.cast(test.getExtensions().create(publicType, name, implementationType, arguments));
    }
}
