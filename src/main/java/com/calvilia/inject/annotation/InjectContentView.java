/*
 * Class annotation whose layout id the base activities pass to setContentView and InjectFragment
 * inflates in onCreateView.
 */
package com.calvilia.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入布局
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectContentView
{
	int layout();
}
