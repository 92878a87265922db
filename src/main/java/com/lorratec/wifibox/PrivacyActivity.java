package com.lorratec.wifibox;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Privacy policy screen, opened from the settings screens and the more tab. The policy text is in the
 * layout's string resources; the back arrow and the left label close it. The other plain text pages
 * (VipActivity, QuestionsActivity) are this screen with their own layout and title.
 */
public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Subclasses overwrite these in instance initializers. Those run after this class's field
	 * initializers and before onCreate, so setContentView gets the subclass layout and title.
	 */
	protected int layout = R.layout.activity_privacy, title = R.string.title_activity_privacy;
	private TextView id_tv_center, id_tv_left;
	private ImageView id_iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain id_iv_back, id_tv_left and id_tv_center; otherwise the calls
		// below get null views and throw.
		setContentView(layout);
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_center.setText(title);
		id_tv_left.setText(R.string.head_left_back);
		id_iv_back.setVisibility(View.VISIBLE);
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setOnClickListener(this);
		id_tv_left.setOnClickListener(this);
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
