// Stand-in for ActiveAndroid (com.activeandroid), not served on Maven Central: names the table of a Model class.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/** Table name. */
	String name();

	/** Name of the INTEGER PRIMARY KEY column that holds the model's id. */
	String id() default "Id";
}
