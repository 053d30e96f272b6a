/*
 * Selects test classes either by name patterns with a `*` wildcard or by annotation class names,
 * and is the shared base of the must-run, local-execution and remote-execution criteria.
 * `matches(Class)` passes the class name and annotations to the static `matches`, which
 * `RetryConfig` also calls directly with its own sets. Name patterns are tried first, then each
 * annotation type, and then, recursively, the annotations on those types. Equality covers the
 * concrete subclass as well as both sets.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Test classes picked by name pattern or by annotation, the form of the must-run, local-only and
 * remote-only criteria.
 */
public abstract class ClassCriteria implements Serializable {

    private final Set<String> includeClasses;
    private final Set<String> includeAnnotationClasses;

    /**
     * Copied into sorted sets, so equal criteria serialize alike.
     */
    ClassCriteria(Set<String> includeClasses, Set<String> includeAnnotationClasses) {
        this.includeClasses = new TreeSet<>(includeClasses);
        this.includeAnnotationClasses = new TreeSet<>(includeAnnotationClasses);
    }

    public Set<String> getIncludeClasses() {
        return includeClasses;
    }

    public Set<String> getIncludeAnnotationClasses() {
        return includeAnnotationClasses;
    }

    public boolean matches(Class<?> type) {
        return matches(includeClasses, includeAnnotationClasses, type.getName(), type.getAnnotations());
    }

    /**
     * A class matches by its name, with {@code *} as wildcard, or by a (meta-)annotation of its own.
     */
    static boolean matches(Set<String> classes, Set<String> annotationClasses, String className, Annotation[] annotations) {
        for (String pattern : classes) {
            // `Pattern.quote` wraps the text in `\Q...\E`, and each `*` becomes `\E.*\Q`, so only
            // the wildcard is live regex. For example, `com.foo.*Test` becomes
            // `\Qcom.foo.\E.*\QTest\E`, which matches `com.foo.BarTest` but not `com.foo.Bar`,
            // since `matches` needs the whole name. Each pattern is compiled again on every call.
            if (Pattern.compile(Pattern.quote(pattern).replace("*", "\\E.*\\Q")).matcher(className).matches()) {
                return true;
            }
        }
        // One visited set is shared by all of the class's annotations. Meta-annotations such as
        // `@Documented` are annotated with themselves, so without it the recursion would never
        // end, and each annotation type is examined at most once per class.
        Set<Class<?>> visited = new HashSet<>();
        // `getAnnotations` on a class also returns `@Inherited` annotations from its superclasses,
        // so those can make a class match too.
        for (Annotation annotation : annotations) {
            if (matchesAnnotation(annotationClasses, annotation.annotationType(), visited)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesAnnotation(Set<String> annotationClasses, Class<? extends Annotation> type, Set<Class<?>> visited) {
        // A type already seen yields false here; any match through it was already found on the
        // first visit.
        if (!visited.add(type)) {
            return false;
        }
        if (annotationClasses.contains(type.getName())) {
            return true;
        }
        for (Annotation meta : type.getAnnotations()) {
            if (matchesAnnotation(annotationClasses, meta.annotationType(), visited)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing concrete classes means local and remote criteria with identical sets are not
        // equal. `hashCode` below mixes in the class name to agree with this.
        return o != null && o.getClass() == getClass()
            && includeClasses.equals(((ClassCriteria) o).includeClasses)
            && includeAnnotationClasses.equals(((ClassCriteria) o).includeAnnotationClasses);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), includeClasses, includeAnnotationClasses);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{includeClasses=" + includeClasses + ", includeAnnotationClasses=" + includeAnnotationClasses + "}";
    }
}
