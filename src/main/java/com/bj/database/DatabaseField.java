package com.bj.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column of a public bean field. fieldType codes: 1 int, 2 long, 11 String, 21 Date (epoch millis).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {
	String name();

	int fieldType() default 11;

	boolean primaryKey() default false;
}
