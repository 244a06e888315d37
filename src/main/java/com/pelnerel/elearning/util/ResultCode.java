/*
 * Marks a method with an int value that stays readable through reflection at run time; only
 * methods can carry it.
 */
package com.pelnerel.elearning.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ResultCode {
    int value();
}
