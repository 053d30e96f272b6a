/*
 * Holds the members of a problem answer as immutable fields; Jackson builds it through the
 * annotated constructor and writes it back through the getters, leaving out a null title or detail
 * because of the class-level NON_NULL rule.
 */
package com.torronix.common.http.problem;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonInclude;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/**
 * An error answer of a server in the {@code application/problem+json} form: its type, a URN, and
 * what the server says of it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Problem {

    public static final String CONTENT_TYPE = "application/problem+json";

    private final String type;
    @Nullable
    private final String title;
    @Nullable
    private final String detail;

    /**
     * Jackson binds JSON members by the names given here; a member missing from the input is
     * passed as null, so title and detail may be null.
     */
    @JsonCreator
    public Problem(@JsonProperty("type") String type, @JsonProperty("title") @Nullable String title, @JsonProperty("detail") @Nullable String detail) {
        this.type = type;
        this.title = title;
        this.detail = detail;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @Nullable
    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @Nullable
    @JsonProperty("detail")
    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        // A missing title or detail prints as "null".
        return "Problem{type=" + type + ", title=" + title + ", detail=" + detail + "}";
    }
}
