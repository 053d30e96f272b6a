package com.torronix.enterprise.immutables.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a value type whose immutable implementation is package-private and kept out of the
 * serialized form.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SerializationFriendlyHiddenImmutables {
}
