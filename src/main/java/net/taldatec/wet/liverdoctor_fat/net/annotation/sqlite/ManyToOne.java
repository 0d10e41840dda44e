/*
 * Runtime field annotation that marks a many-to-one reference, read through reflection; its column
 * name is optional.
 */
package net.taldatec.wet.liverdoctor_fat.net.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 多对一
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ManyToOne {
    String column() default "";
}
