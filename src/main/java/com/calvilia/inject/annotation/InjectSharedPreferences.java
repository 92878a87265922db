/*
 * Field annotation kept at runtime, carrying a required name and an int mode defaulting to 0.
 */
package com.calvilia.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入SharedPreferences
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectSharedPreferences
{
	int mode() default 0;

	String name();
}
