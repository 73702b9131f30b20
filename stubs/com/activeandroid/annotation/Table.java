package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for ActiveAndroid's @Table (the library is not served here): marks a Model subclass and
 * names its SQLite table; id is the name of the integer primary-key column.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();

    String id() default "Id";
}
