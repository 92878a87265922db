package com.calvilia.inject.app;

import android.app.Dialog;
import android.content.Context;

import com.calvilia.inject.Inject;

public class InjectDialog extends Dialog
{
	public InjectDialog(Context context)
	{
		// Delegates so the annotation is read, the layout set and the views injected.
		this(context, 0);
	}

	public InjectDialog(Context context, int theme)
	{
		super(context, theme);
		if (getClass().isAnnotationPresent(com.calvilia.inject.annotation.InjectDialog.class))
		{
			com.calvilia.inject.annotation.InjectDialog injectDialog = getClass().getAnnotation(com.calvilia.inject.annotation.InjectDialog.class);
			setContentView(injectDialog.layout());
			// Views are injected from the decor view, so setContentView must come first.
			Inject.init(this, getWindow().getDecorView());
			// CanceledOnTouchOutside is set first because enabling it also changes cancelable, which
			// is set next.
			setCanceledOnTouchOutside(injectDialog.canceledOnTouchOutside());
			setCancelable(injectDialog.cancelable());
		}
	}

}
