package com.calvilia.inject.app;

import android.app.Dialog;
import android.content.Context;

import com.calvilia.inject.Inject;

public class InjectDialog extends Dialog
{
	public InjectDialog(Context context)
	{
		// This constructor never reads the annotation, so no layout is set and nothing is
		// injected.
		super(context, 0);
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
			// Cancelable is set first because it also changes canceledOnTouchOutside, which is set
			// next.
			setCancelable(injectDialog.cancelable());
			setCanceledOnTouchOutside(injectDialog.canceledOnTouchOutside());
		}
	}

}
