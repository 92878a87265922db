// Stand-in for AndBase's com.ab.activity.AbActivity (not served by any registry): only the members the app calls.
package com.ab.activity;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class AbActivity extends FragmentActivity {

	/** The application object, set in onCreate. */
	public Application abApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		abApplication = getApplication();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
