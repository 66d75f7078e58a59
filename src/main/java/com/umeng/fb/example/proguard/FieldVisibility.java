/*
 * Runtime-visible field annotation with two flags, enabled and shown, each true unless a use sets
 * it false.
 */
package com.umeng.fb.example.proguard;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface FieldVisibility {
    boolean enabled() default true;

    boolean shown() default true;
}
