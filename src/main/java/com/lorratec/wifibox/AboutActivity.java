package com.lorratec.wifibox;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * About screen, opened from the settings screens and the more tab. Shows the app's name and
 * version as the package manager reports them; the back arrow and the left label close it.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView id_tv_center, id_tv_left, id_tv_title;
	private ImageView id_iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_title = (TextView) findViewById(R.id.id_tv_title);
		// Both the arrow and the label close this screen, so both are made visible and clickable.
		id_tv_center.setText(R.string.title_activity_about);
		id_tv_left.setText(R.string.head_left_back);
		id_iv_back.setVisibility(View.VISIBLE);
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setOnClickListener(this);
		id_tv_left.setOnClickListener(this);

		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			// The label and versionName are read from the installed package, so the shown version
			// follows the build.
			id_tv_title.setText(pm.getApplicationLabel(getApplicationInfo()) + " " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_iv_back:
		case R.id.id_tv_left:
			finish();
			break;
		default:
			break;
		}
	}
}
