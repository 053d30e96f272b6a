/*
 * Buffers the user data that the validation rules rejected, then turns it into per-reason name
 * lists for tags, custom values and links. `addExclusion` only appends to a pending list. `report`
 * walks that list once and passes a count and lists to three abstract hooks, in a fixed order:
 * tags, then values, then links. Subclasses word and emit the warnings, and can use `pluralize`
 * and the shared number format.
 */
package com.torronix.scan.plugin.internal.warnings;

import com.torronix.scan.validation.ExclusionReason;
import com.torronix.scan.plugin.internal.CollectionUtils;
import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractWarningsReporter implements ExclusionRecorder {

    /**
     * Integer formatting uses the default locale, so grouping separators follow it; for example
     * 100000 may print as "100,000".
     */
    protected static final NumberFormat numberFormat = NumberFormat.getIntegerInstance();

    /**
     * Irregular plurals that a trailing "s" would get wrong, looked up by the exact singular word.
     */
    private static final Map<String, String> pluralExceptions = new HashMap<>();
    static {
        pluralExceptions.put("was", "were");
        pluralExceptions.put("its", "their");
    }

    /**
     * Entries are kept in the order they were added, and that order carries into each list passed
     * to the hooks.
     */
    private final List<ExcludedUserData> pendingEntries = new ArrayList<>();

    protected final FeedbackReporter feedbackReporter;

    protected AbstractWarningsReporter(FeedbackReporter feedbackReporter) {
        this.feedbackReporter = feedbackReporter;
    }

    @Override
    public void addExclusion(UserDataType userDataType, String userData, List<ExclusionReason> violations) {
        pendingEntries.add(
            new ExcludedUserData(userDataType, userData, violations)
        );
    }

    @Override
    public void report() {
        // Each list stays null until something is appended to it, so hooks can get null instead of
        // an empty list and must check for both.
        int excludedTagsCount = 0;
        List<String> tagsTooLong = null;
        List<String> tagsExceedingMax = null;

        int excludedLinksCount = 0;
        List<String> linksUrltooLong = null;
        List<String> linksLabelTooLong = null;
        List<String> linksExceedingMax = null;


        int excludedValuesCount = 0;
        List<String> valuesKeyTooLong = null;
        List<String> valuesValueTooLong = null;
        List<String> valuesExceedingMax = null;


        for (ExcludedUserData pendingEntry : pendingEntries) {
            switch (pendingEntry.userDataType) {
                case TAG:
                    // The count goes up once per entry, but an entry with several reasons lands in
                    // several lists. For example, a tag with both `OVER_MAX` and `TOO_LONG_VALUE`
                    // counts 1 and appears in both lists.
                    excludedTagsCount++;
                    for (ExclusionReason reason : pendingEntry.violations) {
                        switch (reason) {
                            case OVER_MAX:
                                tagsExceedingMax = CollectionUtils.append(tagsExceedingMax, pendingEntry.userData);
                                break;
                            // Tags have one text, so a too-long name and a too-long value both go
                            // into the single too-long list.
                            case TOO_LONG_NAME:
                            case TOO_LONG_VALUE:
                                tagsTooLong = CollectionUtils.append(tagsTooLong, pendingEntry.userData);
                                break;
                            // Reasons with no list of their own still count the entry as excluded,
                            // but name it in no list.
                            default:
                                break;
                        }
                    }
                    break;
                case LINK:
                    excludedLinksCount++;
                    for (ExclusionReason reason : pendingEntry.violations) {
                        switch (reason) {
                            case OVER_MAX:
                                linksExceedingMax = CollectionUtils.append(linksExceedingMax, pendingEntry.userData);
                                break;
                            case TOO_LONG_NAME:
                                linksLabelTooLong = CollectionUtils.append(linksLabelTooLong, pendingEntry.userData);
                                break;
                            case TOO_LONG_VALUE:
                                linksUrltooLong = CollectionUtils.append(linksUrltooLong, pendingEntry.userData);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case VALUE:
                    excludedValuesCount++;
                    for (ExclusionReason reason : pendingEntry.violations) {
                        switch (reason) {
                            case OVER_MAX:
                                valuesExceedingMax = CollectionUtils.append(valuesExceedingMax, pendingEntry.userData);
                                break;
                            case TOO_LONG_NAME:
                                valuesKeyTooLong = CollectionUtils.append(valuesKeyTooLong, pendingEntry.userData);
                                break;
                            case TOO_LONG_VALUE:
                                valuesValueTooLong = CollectionUtils.append(valuesValueTooLong, pendingEntry.userData);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // The hooks run in the order tags, values, links, even though entries were grouped in the
        // order tag, link, value.
        reportTags(excludedTagsCount, tagsExceedingMax, tagsTooLong);
        reportValues(excludedValuesCount, valuesExceedingMax, valuesKeyTooLong, valuesValueTooLong);
        reportLinks(excludedLinksCount, linksExceedingMax, linksLabelTooLong, linksUrltooLong);
    }

    /**
     * For a count of exactly 1 the word is returned unchanged; 0 and every other count take the
     * plural, so 0 gives "tags" and 2 with "was" gives "were".
     */
    protected static String pluralize(int count, String singular) {
        if (count == 1) {
            return singular;
        } else {
            return pluralExceptions.containsKey(singular) ? pluralExceptions.get(singular) : singular + "s";
        }
    }

    public abstract void reportTags(int excludedCount, List<String> tagsExceedingMax, List<String> tagsTooLong);

    public abstract void reportValues(int excludedCount, List<String> valuesExceedingMax, List<String> valueKeysTooLong, List<String> valueValuesTooLong);

    public abstract void reportLinks(int excludedCount, List<String> linksExceedingMax, List<String> linksLabelTooLong, List<String> linksUrlTooLong);

    /**
     * Immutable record of one `addExclusion` call; `userData` is whatever name the caller chose to
     * identify the entry.
     */
    private static final class ExcludedUserData {

        private final UserDataType userDataType;
        private final String userData;
        private final List<ExclusionReason> violations;

        private ExcludedUserData(UserDataType userDataType, String userData, List<ExclusionReason> violations) {
            this.userDataType = userDataType;
            this.userData = userData;
            this.violations = violations;
        }

    }

}
