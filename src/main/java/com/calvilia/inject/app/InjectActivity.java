package com.calvilia.inject.app;

import android.app.Activity;
import android.os.Bundle;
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
public class InjectActivity extends Activity
{

	/**
	 * One shared toast, so a new message replaces the one showing instead of queueing.
	 */
	private Toast msgToast;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created before injection so toasts can be shown from code run during init.
		msgToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		// Content view must be set before Inject.init, otherwise view lookups find nothing.
		if (getClass().isAnnotationPresent(InjectContentView.class))
		{
			InjectContentView contentView = getClass().getAnnotation(InjectContentView.class);
			setContentView(contentView.layout());
		}
		Inject.init(this);
	}

	/**
	 * Reuses msgToast; only valid after onCreate has run.
	 */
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
