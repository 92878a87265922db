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
	 * Applied before setCancelable, because enabling it on Dialog also makes the dialog cancelable.
	 */
	boolean canceledOnTouchOutside() default true;
}
