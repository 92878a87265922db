package com.calvilia.inject.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入View
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView
{
	/**
	 * Resource id used to look up the view for the annotated field.
	 */
	int id();

	/**
	 * enable state
	 * 
	 * @return true enable
	 */
	boolean enabled() default true;

	/**
	 * selected state
	 * 
	 * @return true selected
	 */
	boolean selected() default false;

	/**
	 * visibility state View.VISIBLE, View.INVISIBLE or View.GONE<br>
	 * <br>
	 * View.VISIBLE : the view will be showed<br>
	 * View.INVISIBLE : the view will be hidden, but still take room on UI<br>
	 * View.GONE : hide the view, and did not take room on UI<br>
	 */
	int visibility() default View.VISIBLE;

}
