/*
 * Shows the description of one game. The caller passes the game's name and text as intent extras,
 * and the header and body views are filled from them in onCreate, before any click is handled. The
 * back arrow and the left label both just finish the screen.
 */
package com.lorratec.wifibox;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Explains one game of ThirdActivity: shows the "game" name and the "introduce" text it is given.
 * The left label names the games screen it returns to.
 */
public class IntroduceActivity extends BaseActivity implements View.OnClickListener {

	private TextView id_tv_center, id_tv_left, id_tv_title, id_tv_introduce;
	private ImageView id_iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_title = (TextView) findViewById(R.id.id_tv_title);
		id_tv_introduce = (TextView) findViewById(R.id.id_tv_introduce);

		// The same name fills both the header centre and the title; a missing extra comes back as
		// null, and TextView shows null as empty text.
		String game = getIntent().getStringExtra("game");
		id_tv_center.setText(game);
		id_tv_title.setText(game);
		id_tv_introduce.setText(getIntent().getStringExtra("introduce"));
		id_tv_left.setText(R.string.text_third);
		id_iv_back.setVisibility(View.VISIBLE);
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setOnClickListener(this);
		id_tv_left.setOnClickListener(this);
	}

	/**
	 * Both ids close this screen, which returns to whatever screen is below it on the back stack.
	 */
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
