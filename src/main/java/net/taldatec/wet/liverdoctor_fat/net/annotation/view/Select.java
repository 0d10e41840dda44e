/*
 * Runtime field annotation that configures a selection control; selected must be given, and
 * noSelected is optional.
 */
package net.taldatec.wet.liverdoctor_fat.net.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 选择控件配置
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Select {
    String selected();

    String noSelected() default "";
}
