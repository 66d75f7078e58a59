/*
 * Runtime-visible annotation that attaches a display text to a field; text has no default, so
 * every use must give one.
 */
package com.umeng.fb.example.proguard;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface FieldLabel {
    String text();
}
