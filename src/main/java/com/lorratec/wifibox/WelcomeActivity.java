/*
 * Runs once at launch. It logs the device build details under the "BUILD" tag, calls
 * NativeManager.getInstanse, sets the welcome layout, and then starts MainActivity with
 * TITLE_TRANSPARENT_FLAG set to 0. It then finishes itself, so back navigation from MainActivity
 * does not return to this screen.
 */
package com.lorratec.wifibox;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.ab.activity.AbActivity;
import com.jieli.toylib.NativeManager;

public class WelcomeActivity extends AbActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String os_arch = System.getProperty("os.arch");
		Log.i("BUILD", "\n\n-----------------------------------------------\n\n");
		Log.i("BUILD", "\tID:            " + Build.ID);
		Log.i("BUILD", "\tARCH:          " + os_arch);
		Log.i("BUILD", "\tABI:           " + Build.CPU_ABI);
		Log.i("BUILD", "\tABI2:          " + Build.CPU_ABI2);
		
		Log.i("BUILD", "\tDEVICE:        " + Build.DEVICE);
		Log.i("BUILD", "\tHARDWARE:      " + Build.HARDWARE);
		Log.i("BUILD", "\tSERIAL:        " + Build.SERIAL);
		Log.i("BUILD", "\tRADIO:         " + Build.getRadioVersion());
		Log.i("BUILD", "\tManuFacturer:  " + Build.MANUFACTURER);
		Log.i("BUILD", "\tBoard:         " + Build.BOARD);
		
		Log.i("BUILD", "\tDisplay:       " + Build.DISPLAY);
		Log.d("BUILD", "\n\n----------------------------------------------\n\n");

		// The return value is discarded; only the call's side effects matter here.
		NativeManager.getInstanse();
		
		setContentView(R.layout.activity_welcome);

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("TITLE_TRANSPARENT_FLAG", 0);
		startActivity(intent);
		// Called right after startActivity, so this activity leaves the back stack once the
		// handoff is made.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
