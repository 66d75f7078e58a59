/*
 * Runtime-visible annotation, allowed on fields and types, carrying a single required double named
 * value.
 */
package com.umeng.fb.example.proguard;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD, ElementType.TYPE})
public @interface Tolerance {
    double value();
}
