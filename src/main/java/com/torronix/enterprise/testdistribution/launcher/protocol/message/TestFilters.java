package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * The test name filters of a task, in Gradle's form: {@code Class}, {@code Class.method}, with
 * {@code *} as wildcard, applied to each test method. A test matches when it matches an include pattern (if there is any), every
 * command-line include pattern group (if there is any), and no exclude pattern.
 */
public final class TestFilters implements Serializable {

    private final Set<String> includePatterns;
    private final Set<String> excludePatterns;
    private final Set<String> commandLineIncludePatterns;

    private TestFilters(Set<String> includePatterns, Set<String> excludePatterns, Set<String> commandLineIncludePatterns) {
        // Copied into sorted sets, so later changes to the caller's sets have no effect; a null
        // element throws NullPointerException here.
        this.includePatterns = new TreeSet<>(includePatterns);
        this.excludePatterns = new TreeSet<>(excludePatterns);
        this.commandLineIncludePatterns = new TreeSet<>(commandLineIncludePatterns);
    }

    public static TestFilters create(Set<String> includePatterns, Set<String> excludePatterns, Set<String> commandLineIncludePatterns) {
        return new TestFilters(includePatterns, excludePatterns, commandLineIncludePatterns);
    }

    public Set<String> getGradleStyleCommandLineIncludes() {
        return commandLineIncludePatterns;
    }

    /**
     * An empty include set or empty command-line set lets every test through; an empty exclude set
     * excludes none.
     */
    public boolean matches(String className, String methodName) {
        return (includePatterns.isEmpty() || matchesAny(includePatterns, className, methodName))
            && (commandLineIncludePatterns.isEmpty() || matchesAny(commandLineIncludePatterns, className, methodName))
            && !matchesAny(excludePatterns, className, methodName);
    }

    private static boolean matchesAny(Set<String> patterns, String className, String methodName) {
        // Patterns are compiled again on every call.
        for (Pattern pattern : compile(patterns)) {
            // A pattern may match the class name alone or "Class.method"; with a null method name
            // only the class name is tried.
            if (pattern.matcher(className).matches() || methodName != null && pattern.matcher(className + "." + methodName).matches()) {
                return true;
            }
        }
        return false;
    }

    private static List<Pattern> compile(Set<String> patterns) {
        List<Pattern> compiled = new ArrayList<>();
        patterns.forEach(pattern -> compiled.add(compile(pattern)));
        return compiled;
    }

    /**
     * An empty pattern throws StringIndexOutOfBoundsException at charAt(0).
     */
    private static Pattern compile(String pattern) {
        // A pattern that starts with an upper-case letter names a class without its package.
        StringBuilder regex = new StringBuilder(Character.isUpperCase(pattern.charAt(0)) ? "(.*\\.)?" : "");
        // The limit -1 keeps trailing empty parts, so every * yields a ".*": "Foo*Test" becomes
        // (.*\.)?\QFoo\E.*\QTest\E, which matches "com.example.FooBarTest".
        for (String part : pattern.split("\\*", -1)) {
            regex.append(Pattern.quote(part)).append(".*");
        }
        // Drops the ".*" appended after the last part, so "FooTest" matches no longer names while
        // "Foo*" still ends in ".*".
        return Pattern.compile(regex.substring(0, regex.length() - 2));
    }
}
