/*
 * Runtime field annotation that marks a one-to-many collection; manyColumn has no default and must
 * be given.
 */
package net.taldatec.wet.liverdoctor_fat.net.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 一对多
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OneToMany {
    String manyColumn();
}
