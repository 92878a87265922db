/*
 * Shows a menu screen with four tiles, and each tile opens QuestionActivity with its own "sort"
 * string that picks the question set. The activity is its own click listener and tells the tiles
 * apart by view id; the back icon and the left title text both just finish the screen.
 */
package com.lorratec.wifibox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NewGameActivity extends BaseActivity implements View.OnClickListener {
	private ImageView id_iv_back;
	private TextView id_tv_center,id_tv_left;
	private MyApplication myApplication;
	private RelativeLayout english_rl,baike_rl,math_rl,shizi_rl;
	private Animation animation_big,animation_small;
	private byte[] buf = new byte[1];

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newgame);
		myApplication = (MyApplication) getApplication();
		initView();
		
	}
	
	private void initView(){
		id_iv_back = (ImageView)findViewById(R.id.id_iv_back);
		id_tv_left = (TextView)findViewById(R.id.id_tv_left);
		id_tv_center = (TextView)findViewById(R.id.id_tv_center);
		
		id_tv_center.setText(R.string.main_smartqustion_text);
		id_tv_left.setText(R.string.head_center_bogo);
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setVisibility(View.VISIBLE);
		
		//设置点击事件
    	id_tv_left.setOnClickListener(this);
    	id_iv_back.setOnClickListener(this);
    	
    	english_rl = (RelativeLayout) findViewById(R.id.rl_english);
    	baike_rl = (RelativeLayout) findViewById(R.id.rl_baike);
    	math_rl = (RelativeLayout) findViewById(R.id.rl_math);
    	shizi_rl = (RelativeLayout) findViewById(R.id.rl_shizi);

    	// All four tiles, as well as the back icon and the left title text, go through this
    	// activity's onClick.
    	english_rl.setOnClickListener(this);
    	baike_rl.setOnClickListener(this);
    	math_rl.setOnClickListener(this);
    	shizi_rl.setOnClickListener(this);
    	
        animation_big = AnimationUtils.loadAnimation(this, R.anim.anim_big);
    	animation_small = AnimationUtils.loadAnimation(this, R.anim.anim_small);
    	
	}
	@Override
	protected void onResume() {
		super.onResume();
		((MyApplication) getApplication()).isActiveShowPop(english_rl);
	}
	@Override
    public void onClick(View v) {
    	// Each tile case builds a new intent whose only extra is "sort"; QuestionActivity receives
    	// nothing else about which tile was pressed.
    	switch (v.getId()) {
		case R.id.rl_english:
			Intent intent = new Intent(this,QuestionActivity.class);
			intent.putExtra("sort", "英语");
			startActivity(intent);
			break;
		case R.id.rl_baike:
			Intent intent1 = new Intent(this,QuestionActivity.class);
			intent1.putExtra("sort", "百科");
			startActivity(intent1);
			break;
		case R.id.rl_math:
			Intent intent2 = new Intent(this,QuestionActivity.class);
			intent2.putExtra("sort", "数学");
			startActivity(intent2);
			break;
		case R.id.rl_shizi:
			Intent intent3 = new Intent(this,QuestionActivity.class);
			intent3.putExtra("sort", "识字");
			startActivity(intent3);
			break;
		case R.id.id_iv_back:
		// The back icon and the left title text share one case, so both close this screen in the
		// same way.
		case R.id.id_tv_left:
                finish();
			break;
		default:
			break;
		}
	}

}
