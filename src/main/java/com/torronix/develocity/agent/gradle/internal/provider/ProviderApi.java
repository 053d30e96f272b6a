package com.torronix.develocity.agent.gradle.internal.provider;

import java.util.concurrent.Callable;

import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;

/**
 * Gradle's object and provider factories, as the plugin's configuration objects use them.
 */
public final class ProviderApi {

    /**
     * Both factories belong to the Gradle object that created this instance.
     */
    private final ObjectFactory objects;
    private final ProviderFactory providers;

    public ProviderApi(ObjectFactory objects, ProviderFactory providers) {
        this.objects = objects;
        this.providers = providers;
    }

    /**
     * Creates a decorated instance through its {@code @Inject} constructor.
     */
    public <T> T newInstance(Class<T> type, Object... parameters) {
        // The parameters are matched to the type's constructor by Gradle, not passed positionally
        // by this class.
        return objects.newInstance(type, parameters);
    }

    public <T> Property<T> property(Class<T> type) {
        // The new property starts with no value.
        return objects.property(type);
    }

    public <T> Provider<T> provider(Callable<? extends T> value) {
        // Gradle runs the callable each time the provider is queried, not when it is created.
        return providers.provider(value);
    }
}
