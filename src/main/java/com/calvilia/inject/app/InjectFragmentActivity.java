package com.calvilia.inject.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectContentView;

/**
 * get Extra by {@link InjectExtra} <br>
 * get {@link Resources} by {@link InjectResource}) <br>
 * get {@link SystemService} by {@link InjectSystemService}) <br>
 * get {@link SharedPreferences} by {@link InjectSharedPreferences}) <br>
 * show {@link Toast} by {@link #showLongToast(int)} / {@link #showLongToast(String)} /
 * {@link #showShortToast(int)} / {@link #showShortToast(String)}
 * 
 */
public class InjectFragmentActivity extends FragmentActivity
{

	private Toast msgToast;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created first so injected code can show toasts right away.
		msgToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		// Content view must exist before Inject.init looks up annotated views.
		if (getClass().isAnnotationPresent(InjectContentView.class))
		{
			InjectContentView contentView = getClass().getAnnotation(InjectContentView.class);
			setContentView(contentView.layout());
		}
		Inject.init(this);
	}

	private void showToast(String text)
	{
		msgToast.setText(text);
		msgToast.show();
	}

	public void showLongToast(int resId)
	{
		showLongToast(getString(resId));
	}

	public void showLongToast(String text)
	{
		msgToast.setDuration(Toast.LENGTH_LONG);
		showToast(text);
	}

	public void showShortToast(int resId)
	{
		showShortToast(getString(resId));
	}

	public void showShortToast(String text)
	{
		msgToast.setDuration(Toast.LENGTH_SHORT);
		showToast(text);
	}
}
