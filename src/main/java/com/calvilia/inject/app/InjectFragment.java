/*
 * Inflates the layout named by a class-level InjectContentView in onCreateView, then in
 * onActivityCreated builds one reusable Toast and hands the fragment and its root view to
 * Inject.init. The toast helpers all set text and duration on that one Toast, so calling them
 * before onActivityCreated finds msgToast still null.
 */
package com.calvilia.inject.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calvilia.inject.Inject;
import com.calvilia.inject.annotation.InjectContentView;

/**
 * get {@link Resources} by {@link InjectResource}) <br>
 * get {@link SystemService} by {@link InjectSystemService}) <br>
 * get {@link SharedPreferences} by {@link InjectSharedPreferences}) <br>
 * show {@link Toast} by {@link #showLongToast(int)} / {@link #showLongToast(String)} /
 * {@link #showShortToast(int)} / {@link #showShortToast(String)}
 * 
 */
public class InjectFragment extends Fragment
{

	private Toast msgToast;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		msgToast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);

		// getView() is the view onCreateView returned, null when the class has no
		// InjectContentView.
		Inject.init(this, getView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		if (getClass().isAnnotationPresent(InjectContentView.class))
		{
			InjectContentView contentView = getClass().getAnnotation(InjectContentView.class);
			// attachToRoot is false because the fragment manager adds the returned view to
			// container itself.
			view = inflater.inflate(contentView.layout(), container, false);
		}
		else
		{
			view = super.onCreateView(inflater, container, savedInstanceState);
		}
		return view;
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
		// Duration is reset on every call because the Toast is shared.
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
