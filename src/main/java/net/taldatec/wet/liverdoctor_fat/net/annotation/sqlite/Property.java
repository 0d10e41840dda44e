/*
 * Runtime field annotation that maps a field to a column; both the column name and the default
 * value are optional.
 */
package net.taldatec.wet.liverdoctor_fat.net.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解字段列
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    String column() default "";

    String defaultValue() default "";
}
