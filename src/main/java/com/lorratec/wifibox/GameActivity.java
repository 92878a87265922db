/*
 * Drives a maze game from four arrow images. Pressing an arrow starts a background thread that,
 * every 100 ms while any arrow is held, encodes the held arrows and how long each has been held
 * into one byte and broadcasts it with command 70. Releasing an arrow after a long hold broadcasts
 * a stop byte through the same shared buffer. The start button reveals the controls, broadcasts a
 * start request and begins a handler-driven poll of a stored maze state. The poll repeats each
 * second while that state is 0x01 and restores the start layout when it reads 0x00; the stop
 * button ends the poll and hides the controls.
 */
package com.lorratec.wifibox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratec.wifibox.utils.CmdList;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;

public class GameActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		CmdList {
	private ImageView id_iv_back;
	private ImageView id_iv_up;
	private ImageView id_iv_down;
	private ImageView id_iv_left;
	private ImageView id_iv_right;
	private RelativeLayout control_layout;
	/**
	 * Shared by the sender thread and the stop command. Both write and broadcast it while holding
	 * the activity's lock.
	 */
	private byte[] buf = new byte[1];
	/**
	 * Direction flags set by clearAnim on a press and all reset by clearData on any release; in
	 * onTouch they choose which arrows are enlarged together.
	 */
	private boolean up;
	private boolean left;
	private boolean right;
	private boolean down;
	private RelativeLayout startText_layout;
	private Animation animation_big;
	private Animation animation_small;
	private TextView id_tv_left;
	private TextView id_tv_center;
	private MyApplication myApplication;
	/**
	 * True while a sender thread is meant to run; sendBuf starts a thread only when it is false,
	 * and clearData sets it false only once no arrow is held.
	 */
	private boolean isWalk = false;
	private int changeDirection;

	/**
	 * isUPdowm, isDowndown, isLeftdown and isRightDown record which arrows are physically held;
	 * the sender loop keeps running, and chooses its byte, from these four.
	 */
	private boolean isUPdowm = false;

	private boolean isDowndown = false;

	private boolean isLeftdown = false;

	private boolean isRightDown = false;
	/**
	 * Press timestamps in milliseconds truncated to int, with -1 meaning the arrow is not held;
	 * sendBrocastBuffToApp compares the elapsed time since each press with SHORT_CLICK_TIME.
	 */
	private int upDown_time = -1;
	private int downDown_time = -1;
	private int rightDown_time = -1;
	private int leftDown_time = -1;
	/**
	 * Hold length in ms that separates a short press from a long one: up to 400 ms the short code
	 * is sent, beyond it the long code is sent and the long-click flag is set.
	 */
	private final int SHORT_CLICK_TIME = 400;
	private Button startgame_btn;
	private Button stopgame_btn;
	/**
	 * Each flag is set by the sender once its arrow has been held past SHORT_CLICK_TIME and is
	 * cleared on the next press of that arrow; releasing the arrow broadcasts the stop byte only
	 * when its flag is set.
	 */
	private boolean isUpLongClick = false;
	private boolean isDownLongClick = false;
	private boolean isLeftLongClick = false;
	private boolean isRightLongClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		myApplication = (MyApplication) getApplication();
		initView();
	}

	private void initView() {
		id_iv_back = (ImageView) findViewById(R.id.id_iv_back);
		id_tv_left = (TextView) findViewById(R.id.id_tv_left);
		id_tv_center = (TextView) findViewById(R.id.id_tv_center);
		startgame_btn = (Button) findViewById(R.id.start_game_btn);
		stopgame_btn = (Button) findViewById(R.id.stop_game_btn);
		id_tv_center.setText("闯迷宫");
		id_tv_left.setText(R.string.head_center_bogo);
		id_tv_left.setVisibility(View.VISIBLE);
		id_iv_back.setVisibility(View.VISIBLE);

		id_tv_left.setOnClickListener(this);
		id_iv_back.setOnClickListener(this);
		startgame_btn.setOnClickListener(this);
		stopgame_btn.setOnClickListener(this);

		startText_layout = (RelativeLayout) findViewById(R.id.starttext_layout);
		control_layout = (RelativeLayout) findViewById(R.id.control_layout);
		id_iv_down = (ImageView) findViewById(R.id.id_iv_down);

		id_iv_left = (ImageView) findViewById(R.id.id_iv_left);

		id_iv_right = (ImageView) findViewById(R.id.id_iv_right);

		id_iv_up = (ImageView) findViewById(R.id.id_iv_up);
		id_iv_down.setOnTouchListener(this);
		id_iv_left.setOnTouchListener(this);
		id_iv_right.setOnTouchListener(this);
		id_iv_up.setOnTouchListener(this);
		animation_big = AnimationUtils.loadAnimation(this, R.anim.anim_big);
		animation_small = AnimationUtils.loadAnimation(this, R.anim.anim_small);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_game_btn:// 开始游戏
			startText_layout.setVisibility(View.GONE);
			control_layout.setVisibility(View.VISIBLE);
			Intent intent2 = new Intent("android.intent.action.MAIN");
			intent2.putExtra("msg", 52);
			intent2.putExtra("cmd", 403);
			sendBroadcast(intent2);
			// The first handler message arrives 2000 ms later, and isFirstGet makes that first
			// poll only send the request without reading the stored state.
			isGetState = true;
			isFirstGet = true;
			handler.sendEmptyMessageDelayed(1, 2000);
			break;
		case R.id.stop_game_btn:// 停止游戏
			// Clearing isGetState makes any poll message already queued do nothing, which ends the
			// polling loop.
			isGetState = false;
			startText_layout.setVisibility(View.VISIBLE);
			control_layout.setVisibility(View.GONE);
			Intent intent0 = new Intent("android.intent.action.MAIN");
			intent0.putExtra("msg", 52);
			intent0.putExtra("cmd", 401);
			sendBroadcast(intent0);

			break;
		case R.id.id_iv_back:
		case R.id.id_tv_left:
			finish();
			break;
		default:
			break;
		}
		// The click sound plays for every clicked view, including the back controls.
		Utils.playSound(this, R.raw.sound_tantiao);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((MyApplication) getApplication()).isActiveShowPop(id_tv_center);
	}

	@Override
	protected void onDestroy() {
		// Stops polling and drops every queued message, so no poll runs after destruction.
		isGetState = false;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Track whether each arrow is currently enlarged, so the grow animation starts once per press
	 * and the shrink animation only after a grow.
	 */
	private boolean isUpbig = false;
	private boolean isDownbig = false;
	private boolean isLeftbig = false;
	private boolean isRightbig = false;

	private void setBigAnim(View v) {
		switch (v.getId()) {
		case R.id.id_iv_down:
			if (!isDownbig) {
				id_iv_down.startAnimation(animation_big);
				isDownbig = true;
			}
			break;
		case R.id.id_iv_up:
			if (!isUpbig) {
				id_iv_up.startAnimation(animation_big);
				isUpbig = true;
			}
			break;
		case R.id.id_iv_right:
			if (!isRightbig) {
				id_iv_right.startAnimation(animation_big);
				isRightbig = true;
			}
			break;
		case R.id.id_iv_left:
			if (!isLeftbig) {
				id_iv_left.startAnimation(animation_big);
				isLeftbig = true;
			}
			break;
		default:
			break;
		}
	}

	private void setSmallAnim(View v) {
		switch (v.getId()) {
		case R.id.id_iv_down:
			if (isDownbig) {
				id_iv_down.startAnimation(animation_small);
				isDownbig = false;
			}
			break;
		case R.id.id_iv_up:
			if (isUpbig) {
				id_iv_up.startAnimation(animation_small);
				isUpbig = false;
			}
			break;
		case R.id.id_iv_right:
			if (isRightbig) {
				id_iv_right.startAnimation(animation_small);
				isRightbig = false;
			}
			break;
		case R.id.id_iv_left:
			if (isLeftbig) {
				id_iv_left.startAnimation(animation_small);
				isLeftbig = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A press records its time, marks the arrow held, enlarges arrows and makes sure a sender is
	 * running; a release or cancel clears the held flag and time, sends the stop byte only after a
	 * long hold, resets the direction flags and shrinks the arrow. Returning true consumes
	 * ACTION_DOWN, which Android requires for this view to keep receiving the later UP or CANCEL
	 * event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (v.getId()) {
		case R.id.id_iv_down:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isDownLongClick = false;
				// The truncated value is only used in differences taken in int arithmetic, which
				// wrap the same way, so elapsed times of a few seconds still come out right.
				downDown_time = (int) System.currentTimeMillis();
				isDowndown = true;
				Log.e("remoteFragment", "down is down");
				if (left) {
					changeDirection = 3;
				} else if (right) {
					changeDirection = 4;
				}
				// The first flag that is set picks the pair of arrows to enlarge; with none set,
				// clearAnim stops the other arrows' animations, sets this arrow's own flag and
				// plays the click sound, and only this arrow grows.
				if (down | left) {
					setBigAnim(id_iv_down);
					setBigAnim(id_iv_left);
				} else if (down | right) {
					setBigAnim(id_iv_down);
					setBigAnim(id_iv_right);
				} else if (up | down) {
					setBigAnim(id_iv_up);
					setBigAnim(id_iv_down);
				} else {
					clearAnim(R.id.id_iv_down);
					setBigAnim(id_iv_down);
				}
				// If a sender is already marked running, for instance while another arrow is held,
				// this press is picked up by that sender's next tick.
				sendBuf(R.id.id_iv_down);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isDowndown = false;
				// Example: a 250 ms tap sends only short codes on the ticks that fall inside it
				// and no stop byte; a 600 ms hold is flagged long by the sender and sends the stop
				// byte here.
				if (isDownLongClick) {
					sendStopCmd(70, buf);
				} 
				downDown_time = -1;
				Log.e("remoteFragment", "down is up");
				// clearData resets all four direction flags, not just this arrow's, and ends the
				// sender only when no arrow is still held.
				clearData();
				setSmallAnim(id_iv_down);
				
				break;

			default:
				break;
			}
			break;
		case R.id.id_iv_up:

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isUpLongClick = false;
				upDown_time = (int) System.currentTimeMillis();
				Log.e("remoteFragment", "down===============");
				isUPdowm = true;
				if (left) {
					changeDirection = 1;
				} else if (right) {
					changeDirection = 2;
				}
				// Same selection as for the down arrow, with up as the pressed arrow.
				if (up || left) {
					setBigAnim(id_iv_up);
					setBigAnim(id_iv_left);
				} else if (up || right) {
					setBigAnim(id_iv_up);
					setBigAnim(id_iv_right);
				} else if (up || down) {
					setBigAnim(id_iv_up);
					setBigAnim(id_iv_down);
				} else {
					clearAnim(R.id.id_iv_up);
					setBigAnim(id_iv_up);
				}
				sendBuf(R.id.id_iv_up);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isUPdowm = false;
				if (isUpLongClick) {
					sendStopCmd(70, buf);
				}
				upDown_time = -1;

				Log.e("remoteFragment", "up is up");
				clearData();
				setSmallAnim(id_iv_up);
				break;

			}

			break;
		case R.id.id_iv_left:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isLeftLongClick = false;
				leftDown_time = (int) System.currentTimeMillis();
				isLeftdown = true;
				Log.e("remoteFragment", "left is down");
				if (up) {
					changeDirection = 1;
				} else if (down) {
					changeDirection = 3;
				}
				if (left || up) {
					setBigAnim(id_iv_left);
					setBigAnim(id_iv_up);
				} else if (left || down) {
					setBigAnim(id_iv_left);
					setBigAnim(id_iv_down);
				} else if (left || right) {
					setBigAnim(id_iv_left);
					setBigAnim(id_iv_right);
				} else {
					clearAnim(R.id.id_iv_left);
					setBigAnim(id_iv_left);
				}
				sendBuf(R.id.id_iv_left);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isLeftdown = false;
		         if (isLeftLongClick) {
						sendStopCmd(70, buf);
					} 
		         leftDown_time = -1;
				Log.e("remoteFragment", "left is up");
				clearData();
				setSmallAnim(id_iv_left);
				break;
			default:
				break;
			}
			break;
		case R.id.id_iv_right:
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isRightLongClick = false;
				rightDown_time = (int) System.currentTimeMillis();
				isRightDown = true;
				Log.e("remoteFragment", "right is down");
				if (up) {
					changeDirection = 2;
				} else if (down) {
					changeDirection = 4;
				}
				if (right || up) {
					setBigAnim(id_iv_right);
					setBigAnim(id_iv_up);
				} else if (right || down) {
					setBigAnim(id_iv_right);
					setBigAnim(id_iv_down);
				} else if (left || right) {
					setBigAnim(id_iv_left);
					setBigAnim(id_iv_right);
				} else {
					clearAnim(R.id.id_iv_right);
					setBigAnim(id_iv_right);
				}
				sendBuf(R.id.id_iv_right);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				isRightDown = false;
				if (isRightLongClick) {
					sendStopCmd(70, buf);
				}
				rightDown_time = -1;
				Log.e("remoteFragment", "right is up");
				clearData();
				setSmallAnim(id_iv_right);
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Called on every release. Releasing one of two held arrows leaves isWalk true, so the sender
	 * keeps running with the arrow still held.
	 */
	private void clearData() {
		if (!isUPdowm && !isDowndown && !isLeftdown && !isRightDown) {
			isWalk = false;

		}
		changeDirection = 0;
		left = false;
		right = false;
		up = false;
		down = false;
	}

	/**
	 * Stops the running animations of the three other arrows, marks the pressed arrow's direction
	 * flag and plays the click sound; an unknown id only plays the sound.
	 */
	private void clearAnim(int id) {
		switch (id) {
		case R.id.id_iv_down:
			id_iv_up.clearAnimation();
			id_iv_left.clearAnimation();
			id_iv_right.clearAnimation();
			down = true;
			break;
		case R.id.id_iv_left:
			id_iv_down.clearAnimation();
			id_iv_up.clearAnimation();
			id_iv_right.clearAnimation();
			left = true;

			break;
		case R.id.id_iv_right:
			id_iv_down.clearAnimation();
			id_iv_left.clearAnimation();
			id_iv_up.clearAnimation();
			right = true;

			break;
		case R.id.id_iv_up:
			id_iv_down.clearAnimation();
			id_iv_left.clearAnimation();
			id_iv_right.clearAnimation();
			up = true;

			break;
		default:
			break;
		}
		Utils.playSound(this, R.raw.sound_tantiao);
	}

	/**
	 * The isWalk guard keeps a second press from starting another sender while one is running.
	 */
	private void sendBuf(int id) {
		if (isWalk != true) {
			mThread();
		}
	}

	/**
	 * isWalk is set before the thread starts so the loop condition holds on its first check and a
	 * quick second press does not start another thread. The loop ends once isWalk is cleared or no
	 * arrow is held, so a release takes effect within about 100 ms.
	 */
	private void mThread() {
		isWalk = true;
		new Thread() {

			@Override
			public void run() {
				// keep sending the drive command every 100 ms while a direction is held
				while (isWalk && (isUPdowm || isDowndown || isLeftdown || isRightDown)) {
					try {
						sendBrocastBuffToApp(70, buf);
						sleep(100);

					} catch (InterruptedException e) {
						// An interrupt only cuts the sleep short; the loop keeps going while its
						// condition holds.
						e.printStackTrace();
					}
				}
			}

		}.start();
	}

	/**
	 * Overwrites the shared buffer with 0x11, the same byte the sender writes when opposite arrows
	 * are held together, and broadcasts it as msg 38 with the given command.
	 */
	private synchronized void sendStopCmd(int cmd, byte buf[]) {
		Log.e("remote", "send stop cmd");
		buf[0] = 0x11;
		Intent ii = new Intent("android.intent.action.MAIN");
		ii.putExtra("msg", 38);
		ii.putExtra("buf", buf);
		ii.putExtra("cmd", cmd);
		sendBroadcast(ii);
	}

	/**
	 * Runs on the background thread. It reads press times and flags written by the UI thread and
	 * holds the same lock as the stop command.
	 */
	private synchronized void sendBrocastBuffToApp(int cmd, byte[] buf) {
		// Each tick first flags as long-clicked any arrow held past SHORT_CLICK_TIME, then picks
		// the byte. With up held, left or right makes a diagonal and down gives 0x11; otherwise
		// down is paired with left or right, then left alone (0x11 if right is also held), then
		// right alone. Each case has one code while every arrow involved is within 400 ms of its
		// press and another code after.
		Log.e("remote", "sendbuf");
		int currentTime = (int) System.currentTimeMillis();
		if (!isUpLongClick && upDown_time != -1 && (currentTime - upDown_time) > SHORT_CLICK_TIME) {
			isUpLongClick = true;
		}
		if (!isDownLongClick && downDown_time != -1 && (currentTime - downDown_time) > SHORT_CLICK_TIME) {
			isDownLongClick = true;
		}
		if (!isLeftLongClick && leftDown_time != -1 && (currentTime - leftDown_time) > SHORT_CLICK_TIME) {
			isLeftLongClick = true;
		}
		if (!isRightLongClick && rightDown_time != -1 && (currentTime - rightDown_time) > SHORT_CLICK_TIME) {
			isRightLongClick = true;
		}
		if ((isUPdowm || isDowndown || isLeftdown || isRightDown)) {
			if (isUPdowm) {
				if (isLeftdown) {
					// Example: up pressed at 0 ms and left at 300 ms; a tick at 350 ms finds
					// elapsed times 350 and 50, both within 400, and sends 0x06, while a tick at
					// 450 ms finds up at 450 and sends 0x0e from then on.
					if (upDown_time != -1 && (currentTime - upDown_time) <= SHORT_CLICK_TIME
							&& leftDown_time != -1 && (currentTime - leftDown_time) <= SHORT_CLICK_TIME)  {
						buf[0] = 0x06;// 上左
					} else {
						buf[0] = 0x0e;
					}

				} else if (isRightDown) {
					if (upDown_time != -1 && (currentTime - upDown_time) <= SHORT_CLICK_TIME
							&& rightDown_time != -1 && (currentTime - rightDown_time) <= SHORT_CLICK_TIME) {
						buf[0] = 0x05;// 上右
					} else {
						buf[0] = 0x0d;
					}
				} else {
					if (isDowndown) {
						buf[0] = 0x11;
					} else {
						if (upDown_time != -1 && (currentTime - upDown_time) <= SHORT_CLICK_TIME) {
							buf[0] = 0x01;
						}else {
							buf[0] = 0x09;
						}
					}
						
				}

			} else {
				if (isDowndown) {
					if (isLeftdown) {
						if (downDown_time != -1 && (currentTime - downDown_time) <= SHORT_CLICK_TIME
								&& leftDown_time != -1 && (currentTime - leftDown_time) <= SHORT_CLICK_TIME) {
							buf[0] = 0x08;// 下左
						}else {
							buf[0] = 0x10;
						}
						
					} else if (isRightDown) {
						if (downDown_time != -1 && (currentTime - downDown_time) <= SHORT_CLICK_TIME
								&& rightDown_time != -1 && (currentTime - rightDown_time) <= SHORT_CLICK_TIME) {
							buf[0] = 0x07;// 下右
						}else {
							buf[0] = 0x0f;
						}
						
					} else {
						// Example: down held alone from 0 ms sends 0x02 on ticks up to 400 ms and
						// 0x0a on later ticks.
						if (downDown_time != -1 && (currentTime - downDown_time) <= SHORT_CLICK_TIME) {
							buf[0] = 0x02;// 下
						}else {
							buf[0] = 0x0a;
						}
						
					}

				} else {
					if (isLeftdown) {
						if (isRightDown) {
							buf[0] = 0x11;
						} else {
							if (leftDown_time != -1 && (currentTime - leftDown_time) <= SHORT_CLICK_TIME) {
								buf[0] = 0x03;
							}else {
								buf[0] = 0x0b;
							}
						}

					} else {
						if (isRightDown) {
							if (rightDown_time != -1 && (currentTime - rightDown_time) <= SHORT_CLICK_TIME) {
								buf[0] = 0x04;
							}else {
								buf[0] = 0x0c;
							}
						}
					}
				}

			}
			Log.e("remotf", "send drive buf: " + buf[0]);

			// The broadcast happens only when some arrow is held, so a tick right after the last
			// release sends nothing.
			Intent ii = new Intent("android.intent.action.MAIN");
			ii.putExtra("msg", 38);
			ii.putExtra("buf", buf);
			ii.putExtra("cmd", cmd);
			sendBroadcast(ii);
		} 
	}

	/**
	 * True while the maze-state poll is active; each handler message checks it before polling, so
	 * clearing it ends the loop at the next queued message.
	 */
	private boolean isGetState = false;

	/**
	 * Each poll broadcasts msg 61 and then decides whether to schedule the next one. Example: with
	 * start pressed at 0 s, the poll at 2 s only sends the request; polls from 3 s on read
	 * maze_state, where 0x01 (also the default when nothing is stored) polls again a second later,
	 * 0x00 ends polling and restores the start layout, and any other value ends polling without
	 * changing the layout.
	 */
	private void getMazeState() {
		Intent intent2 = new Intent("android.intent.action.MAIN");
		intent2.putExtra("msg", 61);
		sendBroadcast(intent2);
		if (isFirstGet) {
			isFirstGet = false;
			handler.sendEmptyMessageDelayed(1, 1000);
			return;
		}
		int state = (Integer) SPUtils.get(this, "maze_state", 0x01);
		if (state == 0x01) {
			handler.sendEmptyMessageDelayed(1, 1000);
		} else if (state == 0x00) {
			isGetState = false;
			startText_layout.setVisibility(View.VISIBLE);
			control_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Set by the start button so that the first poll after it skips reading the stored state.
	 */
	private boolean isFirstGet = true;

	/**
	 * Built while the activity is constructed on the UI thread, so each poll and its view changes
	 * run there; message 1 is the only one handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isGetState) {
					getMazeState();
				}
				break;

			default:
				break;
			}
		};
	};
}
