package com.calvilia.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入Dialog的布局
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectDialog
{
	/**
	 * Layout resource id set as the dialog content before injection runs.
	 */
	int layout();

	boolean cancelable() default true;

	/**
	 * Applied after setCancelable, which on Dialog also resets this flag.
	 */
	boolean canceledOnTouchOutside() default true;
}
