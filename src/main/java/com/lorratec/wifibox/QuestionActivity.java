/*
 * Runs a ten-level picture quiz whose category comes from the "sort" extra; each level is a
 * comma-separated row of numbers whose first three pick "answer_N" images and whose fourth is the
 * correct choice (1-3). Tapping the question area broadcasts a level command, then polls a stored
 * "quiz_state" value through mHandler until it reads 1, which resets the voice indicator. Tapping
 * an answer enlarges it toward the centre, plays a sound and, when the sound ends, broadcasts
 * right or wrong. Two seconds later it restores the layout. All timed steps run as mHandler
 * messages on the main thread; isGetState gates the polling loop and isLight blocks a second pick
 * until the layout is restored.
 */
package com.lorratec.wifibox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratec.wifibox.utils.SPUtils;

import java.util.Random;
import java.util.StringTokenizer;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {

	private TextView prompt_tv, level_tv;
	private ImageView voice_iv, answer1_btn, answer2_btn, answer3_btn,
			id_iv_back, bogo_iv;
	private RelativeLayout frame_voice, question_rl;
	private LinearLayout level_ll;
	private FrameLayout frame_answer;
	private Button pre_btn, next_btn;
	private AnimationDrawable drawable;
	private byte[] buf = new byte[1];
	/**
	 * 上个界面传过来的类型
	 */
	private String sort = "英语";
	private String[] questionStrs;
	private TextView id_tv_center;
	private TextView id_tv_left;
	private Animation animation_big, animation_small, animation_dismiss,
			animation_show;
	/**
	 * 正确答案（1-3）
	 */
	private int correctAnswer = 2;
	/**
	 * Holds 1-3 once an answer is tapped; it stays -1 until the first pick.
	 */
	private int selectAnswer = -1;
	private int imageWidth, imageHeight;
	private int currentLevel = 1;
	/**
	 * 三个答案的位置及中间位置
	 */
	private Point[] points = new Point[4];
	/**
	 * Shrink factor: each thumbnail is the bitmap size divided by 2.4, and lightAnswer scales back
	 * up by the same factor.
	 */
	private float radio = 2.4f;
	/**
	 * Gap between thumbnails in dp, turned into pixels with dip2px each time it is used.
	 */
	private int space = 8;
	private MyApplication myApplication;
	// 状态
	private final int GET_STATE = 0, SMALL_ANSWER = 1,
			PLAY_OVER = 4, PLAY_IS_CORRECT = 5;
	/**
	 * Every delayed step passes through here, so onDestroy can cancel all pending steps with one
	 * removeCallbacksAndMessages call.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_STATE:
				// A GET_STATE message already queued when polling is switched off is dropped here,
				// which ends the loop.
				if (isGetState) {
					getShowmeState();
				}
				break;
			case SMALL_ANSWER:
				smallAnswer(selectAnswer);
				break;
			case PLAY_OVER:
				drawable.stop();
				voice_iv.setImageResource(R.mipmap.chat2_pic_wifi3_left);
				prompt_tv.setVisibility(View.VISIBLE);
				break;
			case PLAY_IS_CORRECT:
				// Reached only from the sound's completion listener, so selectAnswer is the answer
				// just tapped.
				if (correctAnswer == selectAnswer) {
					answerIsCorrect(true);
				} else {
					answerIsCorrect(false);
				}
				// smallAnswer runs 2 s after the verdict; isLight stays true until then, so taps
				// on answers are ignored.
				mHandler.sendEmptyMessageDelayed(SMALL_ANSWER, 2000);
				break;
			}
		};
	};
	/**
	 * 是否选中
	 */
	private boolean isLight = false;

	/**
	 * isFirstGet makes the first poll after a question tap only broadcast, without reading
	 * quiz_state.
	 */
	private boolean isGetState = false, isFirstGet = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		myApplication = (MyApplication) getApplication();
		// questionStrs is loaded only for the four labels checked in initView.
		sort = getIntent().getStringExtra("sort");
		initView();
	}

	private void initView() {
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		id_tv_center.setText(sort);
		id_tv_left.setText("益智问答");
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setVisibility(View.VISIBLE);
		id_tv_left.setOnClickListener(this);
		id_iv_back.setOnClickListener(this);
		prompt_tv = (TextView) findViewById(R.id.tv_voice_prompt);
		frame_voice = (RelativeLayout) findViewById(R.id.frame_toast);
		voice_iv = (ImageView) findViewById(R.id.iv_voice);
		question_rl = (RelativeLayout) findViewById(R.id.rl_question);
		level_ll = (LinearLayout) findViewById(R.id.ll_level);
		frame_answer = (FrameLayout) findViewById(R.id.ll_answer);
		bogo_iv = (ImageView) findViewById(R.id.iv_bogo);
		pre_btn = (Button) findViewById(R.id.btn_pre);
		next_btn = (Button) findViewById(R.id.btn_next);
		level_tv = (TextView) findViewById(R.id.tv_level);
		level_tv.setText(currentLevel + "/10");
		level_tv.setTypeface(MyApplication.fontTypeface);
		next_btn.setTypeface(MyApplication.fontTypeface);
		pre_btn.setTypeface(MyApplication.fontTypeface);

		// Each category picks its logo image and its own question array, indexed by currentLevel -
		// 1 for levels 1-10.
		if (sort.equals("英语")) {
			bogo_iv.setImageResource(R.mipmap.english_bogo);
			questionStrs = getResources().getStringArray(
					R.array.english_questions);
		} else if (sort.equals("百科")) {
			bogo_iv.setImageResource(R.mipmap.baike_bogo);
			questionStrs = getResources().getStringArray(
					R.array.baike_questions);
		} else if (sort.equals("数学")) {
			bogo_iv.setImageResource(R.mipmap.math_bogo);
			questionStrs = getResources().getStringArray(
					R.array.math_questions);
		} else if (sort.equals("识字")) {
			bogo_iv.setImageResource(R.mipmap.shizi_bogo);
			questionStrs = getResources().getStringArray(
					R.array.shizi_questions);
		}

		// Must run after questionStrs is set, because it reads the row for the current level.
		addAnswerView();

		pre_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		question_rl.setOnClickListener(this);
		frame_voice.setOnClickListener(this);

		// Kept so that PLAY_OVER can stop the animation; the question tap replaces it with the
		// speaking animation's drawable.
		drawable = (AnimationDrawable) voice_iv.getDrawable();

		animation_big = AnimationUtils.loadAnimation(this,
				R.anim.anim_answerbig);
		animation_small = AnimationUtils.loadAnimation(this,
				R.anim.anim_answersmall);
		animation_dismiss = AnimationUtils.loadAnimation(this,
				R.anim.anim_answerdismiss);
		animation_show = AnimationUtils.loadAnimation(this,
				R.anim.anim_answershow);

	}

	MediaPlayer mCurrentMediaPlayer;

	/**
	 * Stops and releases any earlier player before creating a new one, so overlapping taps never
	 * leave two players running.
	 */
	private void playsound() {
		// 播放音效，结束后判断对错
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.stop();
			mCurrentMediaPlayer.release();
		}
		mCurrentMediaPlayer = MediaPlayer.create(this, R.raw.big);
		if (mCurrentMediaPlayer != null) {
			mCurrentMediaPlayer.start();
		}
		mCurrentMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The verdict is posted 200 ms after the sound ends rather than when the answer is
				// tapped.
				mHandler.sendEmptyMessageDelayed(PLAY_IS_CORRECT, 200);
			}
		});

	}

	/**
	 * Removes the previous level's three views, then rebuilds them centred in a row. points[0..2]
	 * hold each thumbnail's top-left corner and points[3] the corner where a full-size bitmap
	 * would sit centred on screen.
	 */
	private void addAnswerView() {
		if (answer1_btn != null) {
			frame_answer.removeView(answer1_btn);
		}
		if (answer2_btn != null) {
			frame_answer.removeView(answer2_btn);
		}
		if (answer3_btn != null) {
			frame_answer.removeView(answer3_btn);
		}

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）

		int[] res = StringtoInt(questionStrs[currentLevel - 1]);

		// Only the first answer's bitmap is measured; all three thumbnails get its size.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				getResId(res[0]));
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();

		int smallwid = (int) (imageWidth / radio);
		int smallhei = (int) (imageHeight / radio);

		// Centres the row of three thumbnails and two gaps: for width 1080, a 480 px wide image
		// (smallwid 200) and a 16 px gap, the result is (1080 - (600 + 32)) / 2 = 224.
		int leftmargin = (width - (smallwid * 3 + dip2px(this, space) * 2)) / 2;
		// Vertically centred, then pushed 20 dp lower.
		int topmargin = (height - smallhei) / 2 + dip2px(this, 20);
		// answer1
		points[0] = new Point(leftmargin, topmargin);
		addView(1, leftmargin, topmargin);

		// answer2
		points[1] = new Point(leftmargin + dip2px(this, space) + smallwid, topmargin);
		addView(2, leftmargin + dip2px(this, space) + smallwid, topmargin);

		// answer3
		points[2] = new Point(leftmargin + dip2px(this, space) * 2 + smallwid * 2,
				topmargin);
		addView(3, leftmargin + dip2px(this, space) * 2 + smallwid * 2, topmargin);

		// 中间放大后的位置
		points[3] = new Point((width - imageWidth) / 2, (height - imageHeight) / 2);

	}

	/**
	 * Resolves "answer_" + i by name at run time, so the numbers in the question rows must match
	 * existing mipmap names.
	 */
	private int getResId(int i) {
		ApplicationInfo appInfo = getApplicationInfo();
		int resID = getResources().getIdentifier("answer_" + i, "mipmap",
				appInfo.packageName);
		return resID;
	}

	private void setImageResource(ImageView v, int i) {
		ApplicationInfo appInfo = getApplicationInfo();
		int resID = getResources().getIdentifier("answer_" + i, "mipmap",
				appInfo.packageName);
		v.setImageResource(resID);
	}

	/**
	 * 按照逗号分离字符串
	 * 
	 */
	public int[] StringtoInt(String str) {
		// The array length is the string's character count, so it always has room for every token;
		// slots past the last number stay 0.
		int[] ret = new int[str.length()];
		int i = 0;
		StringTokenizer toKenizer = new StringTokenizer(str, ",");
		while (toKenizer.hasMoreElements()) {
			// StringTokenizer skips empty fields between consecutive commas, and a token that is
			// not a number throws NumberFormatException.
			ret[i++] = Integer.valueOf(toKenizer.nextToken());
		}
		return ret;
	}

	private void addView(int i, int x, int y) {
		ImageView view = new ImageView(this);
		// The view is added before its params are read so the frame supplies a
		// FrameLayout.LayoutParams for the cast below.
		frame_answer.addView(view);

		int[] res = StringtoInt(questionStrs[currentLevel - 1]);
		// Set again for each of the three views from the row's fourth number, which replaces any
		// value chosen earlier.
		correctAnswer = res[3];
		setImageResource(view, res[i - 1]);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
				.getLayoutParams();
		params.width = (int) (imageWidth / radio);
		params.height = (int) (imageHeight / radio);
		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);
		if (i == 1) {
			view.setId(R.id.btn_answer1);
			answer1_btn = view;
		} else if (i == 2) {
			view.setId(R.id.btn_answer2);
			answer2_btn = view;
		} else if (i == 3) {
			view.setId(R.id.btn_answer3);
			answer3_btn = view;
		}

		view.setOnClickListener(this);
	}

	/**
	 * 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel: 8 dp at density 2.0 gives (int)(16 + 0.5) = 16.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.isActiveShowPop(id_tv_center);
	}

	@Override
	protected void onDestroy() {
		isGetState = false;
		// Drops pending polls, verdicts and restores so none of them touches views after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void sendQuesCmd() {
		// Builds one code per category and level: 英语 gives 801-810, 百科 811-820, 数学 821-830, 识字
		// 831-840; for example, 百科 level 3 sends 813.
		int cmd = 800;
		if (sort.equals("英语")) {
			cmd += currentLevel;
		} else if (sort.equals("百科")) {
			cmd = 810 + currentLevel;
		} else if (sort.equals("数学")) {
			cmd = 820 + currentLevel;
		} else if (sort.equals("识字")) {
			cmd = 830 + currentLevel;
		}
		Log.e("question", "send cmd: " + cmd);
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.putExtra("msg", 52);
		intent.putExtra("cmd", cmd);
		sendBroadcast(intent);
	}

	/**
	 * 告诉机器人答案对错
	 * 
	 * @param correct
	 */
	private void answerIsCorrect(boolean correct) {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.putExtra("msg", 52);
		if (correct) {
			intent.putExtra("cmd", 850);
		} else {
			intent.putExtra("cmd", 860);
		}

		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_iv_back:
		case R.id.id_tv_left:
			Intent intent2 = new Intent("android.intent.action.MAIN");
			intent2.putExtra("msg", 52);
			intent2.putExtra("cmd", 1001);
			sendBroadcast(intent2);
			// Stops the polling loop before the screen closes.
			isGetState = false;
			mHandler.sendEmptyMessage(PLAY_OVER);// 恢复初始状态
			finish();
			break;
		case R.id.btn_answer1:
			// Ignores taps while an answer is enlarged; otherwise stops any polling, resets the
			// voice indicator and starts the zoom and sound.
			if (!isLight) {
				isGetState = false;
				mHandler.sendEmptyMessage(PLAY_OVER);// 恢复初始状态
				selectAnswer = 1;
				lightAnswer(1);
				playsound();
			}
			break;
		case R.id.btn_answer2:
			if (!isLight) {
				isGetState = false;
				mHandler.sendEmptyMessage(PLAY_OVER);// 恢复初始状态
				selectAnswer = 2;
				lightAnswer(2);
				playsound();
			}
			break;
		case R.id.btn_answer3:
			if (!isLight) {
				isGetState = false;
				mHandler.sendEmptyMessage(PLAY_OVER);// 恢复初始状态
				selectAnswer = 3;
				lightAnswer(3);
				playsound();
			}
			break;
		case R.id.rl_question:
		case R.id.frame_toast:
			prompt_tv.setVisibility(View.INVISIBLE);
			// Swaps in the speaking animation and starts it, then broadcasts the level code and
			// begins polling one second later.
			voice_iv.setImageResource(R.drawable.animation_speakquestion);
			drawable = (AnimationDrawable) voice_iv.getDrawable();
			drawable.start();
			sendQuesCmd();
			isGetState = true;
			isFirstGet = true;
			mHandler.sendEmptyMessageDelayed(GET_STATE, 1000);
			break;
		case R.id.btn_pre:
			isGetState = false;
			mHandler.sendEmptyMessage(PLAY_OVER);// 恢复初始状态
			// Levels wrap around: going back from 1 gives 10, and going forward from 10 gives 1.
			if (currentLevel == 1) {
				currentLevel = 10;
			} else {
				currentLevel--;
			}
			level_tv.setText(currentLevel + "/10");
			// addAnswerView below resets correctAnswer from the new row's fourth number.
			correctAnswer = new Random().nextInt(3) + 1;
			addAnswerView();
			break;
		case R.id.btn_next:
			isGetState = false;
			mHandler.sendEmptyMessage(PLAY_OVER);// 恢复初始状态
			if (currentLevel == 10) {
				currentLevel = 1;
			} else {
				currentLevel++;
			}
			level_tv.setText(currentLevel + "/10");
			correctAnswer = new Random().nextInt(3) + 1;
			addAnswerView();
			break;
		default:
			break;
		}

	}

	/**
	 * 点亮答案
	 * 
	 * @param i
	 */
	private void lightAnswer(int i) {
		// Clears leftover fill-after transforms first so each zoom starts from the layout
		// position.
		clearAnimation();
		isLight = true;
		// Scales from 1 to radio, bringing the thumbnail back to about the bitmap's own size;
		// fill-after keeps it enlarged until smallAnswer runs.
		Animation mScaleAnimation = new ScaleAnimation(1, radio, 1, radio,
				-1, 0.5f,
				-1, 0.5f);
		mScaleAnimation.setDuration(500);
		mScaleAnimation.setFillAfter(true);

		// Shifts by the offset from the chosen thumbnail's corner to points[3], the centred
		// full-size position.
		Animation mTranslateAnimation = new TranslateAnimation(0, points[3].x
				- points[i - 1].x, 0, points[3].y - points[i - 1].y);
		mTranslateAnimation.setDuration(500);

		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.setFillAfter(true);
		mAnimationSet.addAnimation(mTranslateAnimation);

		switch (i) {
		case 1:
			answer1_btn.startAnimation(mAnimationSet);
			answer2_btn.startAnimation(animation_dismiss);
			answer3_btn.startAnimation(animation_dismiss);
			break;
		case 2:
			answer2_btn.startAnimation(mAnimationSet);
			answer1_btn.startAnimation(animation_dismiss);
			answer3_btn.startAnimation(animation_dismiss);
			break;
		case 3:
			answer3_btn.startAnimation(mAnimationSet);
			answer2_btn.startAnimation(animation_dismiss);
			answer1_btn.startAnimation(animation_dismiss);
			break;
		}
		question_rl.startAnimation(animation_dismiss);
		level_ll.startAnimation(animation_dismiss);
		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

	}

	/**
	 * Cancels every animation on the five animated views; both the zoom and the restore call it
	 * first.
	 */
	private void clearAnimation() {
		answer1_btn.clearAnimation();
		answer2_btn.clearAnimation();
		answer3_btn.clearAnimation();
		question_rl.clearAnimation();
		level_ll.clearAnimation();
	}

	/**
	 * 恢复初始位置
	 * 
	 * @param i
	 */
	private void smallAnswer(int i) {
		// Clearing drops the enlarged fill-after state, and the 1-to-1 scale with zero translation
		// keeps the chosen answer at its layout position while the other views play the show
		// animation.
		clearAnimation();
		Animation mScaleAnimation = new ScaleAnimation(1, 1, 1, 1,
				-1, 0.5f,
				-1, 0.5f);
		mScaleAnimation.setDuration(500);
		mScaleAnimation.setFillAfter(true);

		Animation mTranslateAnimation = new TranslateAnimation(0, 0, 0, 0);
		mTranslateAnimation.setDuration(500);

		AnimationSet mAnimationSet = new AnimationSet(false);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.setFillAfter(true);
		mAnimationSet.addAnimation(mTranslateAnimation);

		switch (i) {
		case 1:
			answer1_btn.startAnimation(mAnimationSet);
			answer2_btn.startAnimation(animation_show);
			answer3_btn.startAnimation(animation_show);
			break;
		case 2:
			answer2_btn.startAnimation(mAnimationSet);
			answer1_btn.startAnimation(animation_show);
			answer3_btn.startAnimation(animation_show);
			break;
		case 3:
			answer3_btn.startAnimation(mAnimationSet);
			answer2_btn.startAnimation(animation_show);
			answer1_btn.startAnimation(animation_show);
			break;
		}
		question_rl.startAnimation(animation_show);
		level_ll.startAnimation(animation_show);
		// Only here is isLight cleared, so answer taps are accepted again.
		isLight = false;
	}

	/**
	 * Each poll broadcasts a query; state 0 schedules another poll in 500 ms, state 1 stops
	 * polling and resets the voice indicator, and any other value ends the loop without that
	 * reset.
	 */
	private void getShowmeState() {
		Intent intent2 = new Intent("android.intent.action.MAIN");
		intent2.putExtra("msg", 62);
		sendBroadcast(intent2);
		// The first poll skips reading the stored value and only reschedules, so the earliest
		// value checked is read about 1.5 s after the tap.
		if (isFirstGet) {
			isFirstGet = false;
			mHandler.sendEmptyMessageDelayed(GET_STATE, 500);
		} else {
			int state = (Integer) SPUtils.get(this, "quiz_state", 0);
			if (state == 0) {
				mHandler.sendEmptyMessageDelayed(GET_STATE, 500);
			} else if (state == 1) {
				isGetState = false;
				mHandler.sendEmptyMessage(PLAY_OVER);// 恢复初始状态
			}
		}
	}

}
