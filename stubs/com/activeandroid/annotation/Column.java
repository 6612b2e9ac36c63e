// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: marks a Model field stored in a column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only name; ActiveAndroid's Column declares more elements.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/** Column name; empty means the field's name. */
	String name() default "";
}
