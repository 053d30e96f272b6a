/*
 * Turns deprecated-usage progress events from build operations into deprecation notice and usage
 * events in the event sink. reportDeprecations registers a listener that handles each event in
 * four steps. It builds a NoticeKey from the notice text, interns it to get a notice id, encodes
 * the stack trace only for direct user-code usages, and then interns the usage itself. Two
 * interners hold the state. NoticeKey implements Hashable for the notice interner, whose callback
 * appends DeprecationNotice_1_1. The usage interner hashes the fields listed in its first lambda,
 * and its callback appends DeprecatedUsage_1_1.
 */
package com.torronix.scan.plugin.internal.deprecation;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.features.VersionFeatures;
import com.torronix.scan.eventmodel.gradle.DeprecatedUsage_1_1;
import com.torronix.scan.eventmodel.gradle.DeprecationNotice_1_1;
import com.torronix.scan.eventmodel.gradle.deprecation.DeprecatedUsageOwnerRef_1_0;
import com.torronix.scan.plugin.internal.dedup.HashBuilder;
import com.torronix.scan.plugin.internal.dedup.Hashable;
import com.torronix.scan.plugin.internal.dedup.Interner;
import com.torronix.scan.plugin.internal.event.EventSink;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.gradle.internal.featurelifecycle.DeprecatedUsageProgressDetails;

public final class DeprecatedUsageEvents {

    public static void reportDeprecations(EventSink eventSink, BuildOperationRegistry operations, DeprecatedUsageTraceStore traceStore, BuildAgentVersion gradleVersion) {
        // The documentation URL is read from the details only when the Gradle version supports it;
        // on older versions every notice key carries null there.
        boolean documentationUrlAvailable = gradleVersion.isAtLeast(VersionFeatures.DEPRECATION_DOCUMENTATION_URL);

        Interner<NoticeKey> noticeInterner =
            Interner.create(
                (noticeResult) -> {
                    DeprecatedUsageEvents.NoticeKey key = noticeResult.key;
                    eventSink.append(
                        noticeResult.timestamp,
                        new DeprecationNotice_1_1(
                            noticeResult.id,
                            key.summary,
                            key.removalDetails,
                            key.type,
                            key.advice,
                            key.documentationUrl
                        )
                    );
                }
            );

        Interner<DeprecatedUsage_1_1> usageInterner =
            Interner.create(
                (deprecatedUsage, h) -> {
                    // A usage is hashed by notice id, contextual advice, every stack-trace
                    // fragment id and, when an owner is present, its id and type; a null owner
                    // adds nothing to the hash.
                    h.put(deprecatedUsage.notice);
                    h.put(deprecatedUsage.contextualAdvice);
                    h.putAll(deprecatedUsage.stackTraceFragments);
                    if (deprecatedUsage.owner != null) {
                        h.put(deprecatedUsage.owner.id);
                        h.put(deprecatedUsage.owner.type);
                    }
                },
                (deprecatedUsageResult) -> {
                    eventSink.append(
                        deprecatedUsageResult.timestamp,
                        new DeprecatedUsage_1_1(
                            deprecatedUsageResult.key.notice,
                            deprecatedUsageResult.key.stackTraceFragments,
                            deprecatedUsageResult.key.contextualAdvice,
                            deprecatedUsageResult.key.owner
                        )
                    );
                }
            );

        operations.progress().on(DeprecatedUsageProgressDetails.class, (context, operation, timestamp, details) -> {
            // The owner is whatever DeprecatedUsageOwnerRef_1_0 the operation context holds and
            // may be null, which the hash lambda above allows for.
            DeprecatedUsageOwnerRef_1_0 owner = context.find(DeprecatedUsageOwnerRef_1_0.class);

            NoticeKey noticeKey = new NoticeKey(details.getSummary(), details.getRemovalDetails(), details.getType(), details.getAdvice(), documentationUrlOf(documentationUrlAvailable, details));
            // The notice is interned first because its numeric id is part of the usage built
            // below.
            long noticeId = noticeInterner.intern(noticeKey, timestamp);

            // Empty unless the usage type is USER_CODE_DIRECT.
            List<Long> stackTraceFragments = stackTraceIdsOf(details, traceStore);

            DeprecatedUsage_1_1 deprecatedUsage = new DeprecatedUsage_1_1(
                noticeId,
                stackTraceFragments,
                details.getContextualAdvice(),
                owner
            );
            usageInterner.intern(deprecatedUsage, timestamp);
        });
    }

    private static String documentationUrlOf(boolean documentationUrlAvailable, DeprecatedUsageProgressDetails progressDetails) {
        return documentationUrlAvailable ? progressDetails.getDocumentationUrl() : null;
    }

    private static List<Long> stackTraceIdsOf(DeprecatedUsageProgressDetails details, DeprecatedUsageTraceStore traceStore) {
        return isUserCodeDirect(details) ? traceStore.encodeStackTrace(details.getStackTrace()) : Collections.emptyList();
    }

    private static boolean isUserCodeDirect(DeprecatedUsageProgressDetails progressDetails) {
        // Calls equals on the type string, so getType() must not return null here.
        return progressDetails.getType().equals("USER_CODE_DIRECT");
    }

    private DeprecatedUsageEvents() {
    }

    /**
     * Value key for a deprecation notice. Summary, removal details and type are dereferenced
     * directly in equals and hashCode and so must be non-null. Advice and documentationUrl may be
     * null and are compared with Objects.equals.
     */
    private static final class NoticeKey implements Hashable {

        private final String summary;
        private final String removalDetails;
        private final String type;
        private final String advice;
        private final String documentationUrl;

        private NoticeKey(String summary, String removalDetails, String type, String advice, String documentationUrl) {
            this.summary = summary;
            this.removalDetails = removalDetails;
            this.type = type;
            this.advice = advice;
            this.documentationUrl = documentationUrl;
        }

        /**
         * Feeds the same five fields into the hash that equals compares.
         */
        @Override
        public void hashInto(HashBuilder spec) {
            spec.put(summary);
            spec.put(removalDetails);
            spec.put(advice);
            spec.put(type);
            spec.put(documentationUrl);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof NoticeKey)) {
                return false;
            }
            NoticeKey that = (NoticeKey) o;
            if (!summary.equals(that.summary)) {
                return false;
            }
            if (!removalDetails.equals(that.removalDetails)) {
                return false;
            }
            if (!type.equals(that.type)) {
                return false;
            }
            if (!Objects.equals(advice, that.advice)) {
                return false;
            }
            return Objects.equals(documentationUrl, that.documentationUrl);
        }

        @Override
        public int hashCode() {
            // Combines the same five fields as equals using the multiplier 31, with a null advice
            // or URL counting as 0.
            int result = summary.hashCode();
            result = 31 * result + removalDetails.hashCode();
            result = 31 * result + type.hashCode();
            result = 31 * result + (advice != null ? advice.hashCode() : 0);
            result = 31 * result + (documentationUrl != null ? documentationUrl.hashCode() : 0);
            return result;
        }
    }
}
