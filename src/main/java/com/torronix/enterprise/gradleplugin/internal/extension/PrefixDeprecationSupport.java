package com.torronix.enterprise.gradleplugin.internal.extension;

import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.gradle.api.provider.Provider;

/**
 * Reports a use of an API under a deprecated extension name, then forwards the call. Each report
 * names the API under the old prefix and its replacement under the new one; without a replacement
 * the API keeps its name.
 */
public interface PrefixDeprecationSupport {

    Provider<DeprecationCollector> getDeprecationCollector();

    String getDeprecatedExtensionPrefix();

    String getReplacementExtensionPrefix();

    default void reportDeprecation(String api, String replacement) {
        // Without a collector nothing is reported, but callers still forward the call.
        if (getDeprecationCollector().isPresent()) {
            // Example: prefixes "old" and "new" with api "server" give: The "old.server" API has
            // been deprecated; use "new.server" instead.
            getDeprecationCollector().get().report("- The \"" + getDeprecatedExtensionPrefix() + "." + api + "\" API has been deprecated; use \""
                + getReplacementExtensionPrefix() + "." + replacement + "\" instead");
        }
    }

    default <A> void callDelegate(Consumer<A> delegate, A argument, String api) {
        callDelegate(delegate, argument, api, api);
    }

    default <A> void callDelegate(Consumer<A> delegate, A argument, String api, String replacement) {
        // The report comes first, so the use is reported even when the delegate throws.
        reportDeprecation(api, replacement);
        delegate.accept(argument);
    }

    default <A, B> void callDelegate(BiConsumer<A, B> delegate, A first, B second, String api) {
        // This overload takes no replacement, so the API keeps its name under the new prefix.
        reportDeprecation(api, api);
        delegate.accept(first, second);
    }

    default void callDelegate(Runnable delegate, String api, String replacement) {
        reportDeprecation(api, replacement);
        delegate.run();
    }

    default <R> R callDelegate(Supplier<R> delegate, String api) {
        return callDelegate(delegate, api, api);
    }

    default <R> R callDelegate(Supplier<R> delegate, String api, String replacement) {
        reportDeprecation(api, replacement);
        return delegate.get();
    }
}
