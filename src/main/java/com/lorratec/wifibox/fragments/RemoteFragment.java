/*
 * Turns touches on four arrow images into one-byte drive codes broadcast in the app with msg 38
 * and cmd 70. A press stores its start time and a pressed flag, enlarges the arrow or an arrow
 * pair, and starts a sender thread unless one is marked running. While any arrow is held, that
 * thread calls sendBrocastBuffToApp every 100 ms; the method picks the code from the held arrows
 * and from whether each has been held longer than SHORT_CLICK_TIME. Releasing an arrow that became
 * a long click broadcasts the byte the code marks as stop. The pressed flags, times and buf are
 * shared between the main thread and the sender thread.
 */
package com.lorratec.wifibox.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.utils.CmdList;
import com.lorratec.wifibox.utils.Utils;

public class RemoteFragment extends android.support.v4.app.Fragment implements View.OnTouchListener, CmdList
{
	/**
	 * Direction marks set by clearAnim when an arrow is pressed alone and cleared by clearData on
	 * any release; a second press reads them to pair animations and choose changeDirection.
	 */
	private boolean left, right, up, down;
	private ImageView id_iv_down, id_iv_left, id_iv_right, id_iv_up;
	/**
	 * Single shared byte rewritten by the sender thread on each tick before it is put into the
	 * intent.
	 */
	private byte[] buf = new byte[1];
	/**
	 * True from when mThread starts the sender until clearData sees every arrow released; sendBuf
	 * starts no new thread while it is set.
	 */
	private boolean isWalk = false;

	// 设备行走状态
	private boolean isUPdowm = false;
	private boolean isDowndown = false;
	private boolean isLeftdown = false;
	private boolean isRightDown = false;

	/**
	 * -1 means the arrow is not held. Otherwise the low 32 bits of the press time are stored; int
	 * subtraction wraps, so differences stay correct for holds far shorter than 2^31 ms.
	 */
	private int upDown_time = -1;
	private int downDown_time = -1;
	private int rightDown_time = -1;
	private int leftDown_time = -1;

	/**
	 * Set by the sender once a hold passes SHORT_CLICK_TIME and reset on the next press of that
	 * arrow; a release sends the stop byte only when it is set.
	 */
	private boolean isUpLongClick = false;
	private boolean isDownLongClick = false;
	private boolean isLeftLongClick = false;
	private boolean isRightLongClick = false;

	/**
	 * Track whether each arrow is shown enlarged, so the big and small animations start once per
	 * change rather than on every call.
	 */
	private boolean isUpbig = false;
	private boolean isDownbig = false;
	private boolean isLeftbig = false;
	private boolean isRightbig = false;

	private final int SHORT_CLICK_TIME = 400;
	/**
	 * Set to 1 for up with left, 2 for up with right, 3 for down with left and 4 for down with
	 * right, whichever of the pair is pressed second; clearData resets it to 0.
	 */
	private int changeDirection;

	private Animation animation_big, animation_small;
	private MyApplication application;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.fragment_remote, container, false );
		init( view );
		return view;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		application = ( MyApplication ) getActivity().getApplication();
	}

	private void init( View view )
	{
		id_iv_down = ( ImageView ) view.findViewById( R.id.id_iv_down );
		id_iv_left = ( ImageView ) view.findViewById( R.id.id_iv_left );
		id_iv_right = ( ImageView ) view.findViewById( R.id.id_iv_right );
		id_iv_up = ( ImageView ) view.findViewById( R.id.id_iv_up );
		id_iv_down.setOnTouchListener( this );
		id_iv_left.setOnTouchListener( this );
		id_iv_right.setOnTouchListener( this );
		id_iv_up.setOnTouchListener( this );
		animation_big = AnimationUtils.loadAnimation( getActivity(),
				R.anim.anim_big );
		animation_small = AnimationUtils.loadAnimation( getActivity(),
				R.anim.anim_small );
	}

	private void setBigAnim( View v )
	{
		switch ( v.getId() )
		{
			case R.id.id_iv_down:
				if ( !isDownbig )
				{
					id_iv_down.startAnimation( animation_big );
					isDownbig = true;
				}
				break;
			case R.id.id_iv_left:
				if ( !isLeftbig )
				{
					id_iv_left.startAnimation( animation_big );
					isLeftbig = true;
				}
				break;
			case R.id.id_iv_right:
				if ( !isRightbig )
				{
					id_iv_right.startAnimation( animation_big );
					isRightbig = true;
				}
				break;
			case R.id.id_iv_up:
				if ( !isUpbig )
				{
					id_iv_up.startAnimation( animation_big );
					isUpbig = true;
				}
				break;
			default:
				break;
		}
	}

	private void setSmallAnim( View v )
	{
		switch ( v.getId() )
		{
			case R.id.id_iv_down:
				if ( isDownbig )
				{
					id_iv_down.startAnimation( animation_small );
					isDownbig = false;
				}
				break;
			case R.id.id_iv_left:
				if ( isLeftbig )
				{
					id_iv_left.startAnimation( animation_small );
					isLeftbig = false;
				}
				break;
			case R.id.id_iv_right:
				if ( isRightbig )
				{
					id_iv_right.startAnimation( animation_small );
					isRightbig = false;
				}
				break;
			case R.id.id_iv_up:
				if ( isUpbig )
				{
					id_iv_up.startAnimation( animation_small );
					isUpbig = false;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true for every event so each arrow keeps getting the rest of its gesture, including
	 * ACTION_UP and ACTION_CANCEL.
	 */
	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		final int action = event.getAction();
		switch ( v.getId() )
		{
			case R.id.id_iv_down:
				switch ( action )
				{
					case MotionEvent.ACTION_DOWN:
						isDownLongClick = false;
						downDown_time = ( int ) System.currentTimeMillis();
						isDowndown = true;
						Log.e( "remoteFragment", "down is down" );
						offLine();
						if ( left )
						{
							changeDirection = 3;
						} else if ( right )
						{
							changeDirection = 4;
						}
						// If no other direction is marked, clearAnim marks down and only down is
						// enlarged. A marked up, right or left is enlarged together with down
						// instead, with left checked first, then right, then up.
						if ( !down && !left )
						{
							if ( !down && !right )
							{
								if ( !up && !down )
								{
									clearAnim( R.id.id_iv_down );
									setBigAnim( id_iv_down );
								} else
								{
									setBigAnim( id_iv_up );
									setBigAnim( id_iv_down );
								}
							} else
							{
								setBigAnim( id_iv_down );
								setBigAnim( id_iv_right );
							}
						} else
						{
							setBigAnim( id_iv_down );
							setBigAnim( id_iv_left );
						}
						sendBuf( R.id.id_iv_down );
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// A short tap sends no stop byte; the sender stops sending on its own once
						// no arrow is held.
						if ( isDownLongClick )
						{
							sendStopCmd( 70, buf );
						}
						downDown_time = -1;
						isDowndown = false;
						Log.e( "remoteFragment", "down is up" );
						// clearData wipes every direction mark, so an arrow still held no longer
						// counts as marked when the next one is pressed.
						clearData();
						setSmallAnim( id_iv_down );
						break;
					default:
						break;
				}
				break;
			case R.id.id_iv_left:
				switch ( action )
				{
					case MotionEvent.ACTION_DOWN:
						isLeftLongClick = false;
						leftDown_time = ( int ) System.currentTimeMillis();
						isLeftdown = true;
						Log.e( "remoteFragment", "left is down" );
						offLine();
						if ( up )
						{
							changeDirection = 1;
						} else if ( down )
						{
							changeDirection = 3;
						}
						// Same pairing as the down case: a marked up is checked first, then down,
						// then right; only a lone press goes through clearAnim and the sound.
						if ( !left && !up )
						{
							if ( !left && !down )
							{
								if ( !left && !right )
								{
									clearAnim( R.id.id_iv_left );
									setBigAnim( id_iv_left );
								} else
								{
									setBigAnim( id_iv_left );
									setBigAnim( id_iv_right );
								}
							} else
							{
								setBigAnim( id_iv_left );
								setBigAnim( id_iv_down );
							}
						} else
						{
							setBigAnim( id_iv_left );
							setBigAnim( id_iv_up );
						}
						sendBuf( R.id.id_iv_left );
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if ( isLeftLongClick )
						{
							sendStopCmd( 70, buf );
						}
						leftDown_time = -1;
						isLeftdown = false;
						Log.e( "remoteFragment", "left is up" );
						clearData();
						setSmallAnim( id_iv_left );
						break;
					default:
						break;
				}
				break;
			case R.id.id_iv_right:
				switch ( action )
				{
					case MotionEvent.ACTION_DOWN:
						isRightLongClick = false;
						rightDown_time = ( int ) System.currentTimeMillis();
						isRightDown = true;
						Log.e( "remoteFragment", "right is down" );
						offLine();
						if ( up )
						{
							changeDirection = 2;
						} else if ( down )
						{
							changeDirection = 4;
						}
						// Pairs with a marked up first, then down, then left; note that the third
						// check tests left, so a marked left pairs with right here.
						if ( !right && !up )
						{
							if ( !right && !down )
							{
								if ( !left && !right )
								{
									clearAnim( R.id.id_iv_right );
									setBigAnim( id_iv_right );
								} else
								{
									setBigAnim( id_iv_left );
									setBigAnim( id_iv_right );
								}
							} else
							{
								setBigAnim( id_iv_right );
								setBigAnim( id_iv_down );
							}
						} else
						{
							setBigAnim( id_iv_right );
							setBigAnim( id_iv_up );
						}
						sendBuf( R.id.id_iv_right );
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if ( isRightLongClick )
						{
							sendStopCmd( 70, buf );
						}
						rightDown_time = -1;
						isRightDown = false;
						Log.e( "remoteFragment", "right is up" );
						clearData();
						setSmallAnim( id_iv_right );
						break;
					default:
						break;
				}
				break;
			case R.id.id_iv_up:
				switch ( event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
						isUpLongClick = false;
						upDown_time = ( int ) System.currentTimeMillis();
						Log.e( "remoteFragment", "down===============" );
						isUPdowm = true;
						offLine();
						if ( left )
						{
							changeDirection = 1;
						} else if ( right )
						{
							changeDirection = 2;
						}
						// Pairs with a marked left first, then right, then down, mirroring the
						// down case.
						if ( !up && !left )
						{
							if ( !up && !right )
							{
								if ( !up && !down )
								{
									clearAnim( R.id.id_iv_up );
									setBigAnim( id_iv_up );
								} else
								{
									setBigAnim( id_iv_up );
									setBigAnim( id_iv_down );
								}
							} else
							{
								setBigAnim( id_iv_up );
								setBigAnim( id_iv_right );
							}
						} else
						{
							setBigAnim( id_iv_up );
							setBigAnim( id_iv_left );
						}
						sendBuf( R.id.id_iv_up );
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if ( isUpLongClick )
						{
							sendStopCmd( 70, buf );
						}
						upDown_time = -1;
						isUPdowm = false;
						Log.e( "remoteFragment", "up is up" );
						clearData();
						setSmallAnim( id_iv_up );
						break;
					default:
						break;
				}
				break;
		}
		return true;
	}

	private void offLine()
	{
		if ( !application.isOffLine() )
		{
		}
	}

	private void clearData()
	{
		// isWalk is cleared only when all four arrows are released, so a release while another
		// arrow is held leaves the sender thread marked running.
		if ( !isUPdowm && !isDowndown && !isLeftdown && !isRightDown )
		{
			isWalk = false;
		}
		changeDirection = 0;
		left = false;
		right = false;
		up = false;
		down = false;
	}

	/**
	 * Stops any animation on the other three arrows, marks this arrow as the single direction, and
	 * plays the press sound.
	 */
	private void clearAnim( int id )
	{
		switch ( id )
		{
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
		Utils.playSound( getActivity(), R.raw.sound_tantiao );
	}

	/**
	 * Relies on clearData resetting isWalk after the last release so that the next press can start
	 * a fresh sender.
	 */
	private void sendBuf( int id )
	{
		if ( !isWalk )
		{ // 发送线程已在运行时不再重复启动
			mThread();
		}
	}

	private void mThread()
	{
		// Set on the calling thread before start so a second press right after this one does not
		// start another sender.
		isWalk = true;
		new Thread()
		{
			public void run()
			{
				while ( isWalk )
				{
					Log.e( "remote", "thread" );
					// The loop ends as soon as no arrow is held, even when isWalk is still true;
					// an interrupt is logged and the loop continues.
					if ( isUPdowm || isDowndown || isLeftdown || isRightDown )
					{
						try
						{
							sendBrocastBuffToApp( 70, buf );
							Thread.sleep( 100 );
						} catch ( InterruptedException e )
						{
							e.printStackTrace();
						}
					} else
					{
						break;
					}
				}
			}
		}.start();
	}

	private void sendStopCmd( int cmd, byte[] buf )
	{
		Log.e( "remote", "send stop cmd" );
		// The parameter is replaced by a new one-byte array, so the shared buf the sender writes
		// is left unchanged.
		buf = new byte[] { 17 };
		Intent ii = new Intent( Intent.ACTION_MAIN );
		ii.putExtra( "msg", 38 );
		ii.putExtra( "buf", buf );
		ii.putExtra( "cmd", cmd );
		Context context = getActivity();
		// getActivity is null once the fragment is detached; the broadcast is then dropped.
		if ( context != null )
		{
			ii.setPackage( context.getPackageName() );
			context.sendBroadcast( ii );
		}
	}

	private void sendBrocastBuffToApp( int cmd, byte[] buf )
	{
		Log.e( "remote", "sendbuf" );
		int currentTime = ( int ) System.currentTimeMillis();
		// Each timer is promoted to a long click at most once per press. For example, a press made
		// 450 ms ago is past the 400 ms limit, so its long-click flag is set.
		if ( !isUpLongClick && upDown_time != -1 )
		{
			if ( currentTime - upDown_time > SHORT_CLICK_TIME )
			{
				isUpLongClick = true;
			}
		}

		if ( !isDownLongClick && downDown_time != -1 )
		{
			if ( currentTime - downDown_time > SHORT_CLICK_TIME )
			{
				isDownLongClick = true;
			}
		}

		if ( !isLeftLongClick && leftDown_time != -1 )
		{
			if ( currentTime - leftDown_time > SHORT_CLICK_TIME )
			{
				isLeftLongClick = true;
			}
		}

		if ( !isRightLongClick && rightDown_time != -1 )
		{
			if ( currentTime - rightDown_time > SHORT_CLICK_TIME )
			{
				isRightLongClick = true;
			}
		}
		// Held arrows are checked with up first, then down, then left, then right. In a pair, the
		// code depends on whether both presses are still within 400 ms of now. For example, up
		// held 200 ms and left 100 ms gives 6, but up held 600 ms with left gives 14. Up with
		// down, and left with right, both give 17.
		if ( isUPdowm || isDowndown || isLeftdown || isRightDown )
		{
			if ( isUPdowm )// 前进
			{
				if ( isLeftdown )
				{
					if ( upDown_time != -1 && currentTime - upDown_time <= SHORT_CLICK_TIME && leftDown_time != -1 && currentTime - leftDown_time <= SHORT_CLICK_TIME )
					{
						buf[0] = ( byte ) 6;// 左外
					} else
					{
						buf[0] = ( byte ) 14;// 左前
					}
				} else if ( isRightDown )
				{
					if ( upDown_time != -1 && currentTime - upDown_time <= SHORT_CLICK_TIME && rightDown_time != -1 && currentTime - rightDown_time <= SHORT_CLICK_TIME )
					{
						buf[0] = ( byte ) 5;// 右外
					} else
					{
						buf[0] = ( byte ) 13;// 右前
					}
				} else if ( isDowndown )// 停止
				{
					buf[0] = ( byte ) 17;
				} else
				{
					// A lone up gives 1 while it has been held 400 ms or less, for example 1 at
					// 250 ms, and 9 from then on, for example 9 at 450 ms; down, left and right
					// follow the same short and long split.
					if ( upDown_time != -1 && currentTime - upDown_time <= SHORT_CLICK_TIME )
					{
						buf[0] = ( byte ) 1;// 单击向前
					} else
					{
						buf[0] = ( byte ) 9;// 前进
					}
				}
			} else if ( isDowndown )// 后退
			{
				if ( isLeftdown )
				{
					if ( downDown_time != -1 && currentTime - downDown_time <= SHORT_CLICK_TIME && leftDown_time != -1 && currentTime - leftDown_time <= SHORT_CLICK_TIME )
					{
						buf[0] = ( byte ) 8;// 左后
					} else
					{
						buf[0] = ( byte ) 16;// 左侧
					}
				} else if ( isRightDown )
				{
					if ( downDown_time != -1 && currentTime - downDown_time <= SHORT_CLICK_TIME && rightDown_time != -1 && currentTime - rightDown_time <= SHORT_CLICK_TIME )
					{
						buf[0] = ( byte ) 7;// 右后
					} else
					{
						buf[0] = ( byte ) 15;// 右侧
					}
				} else
				{
					if ( downDown_time != -1 && currentTime - downDown_time <= SHORT_CLICK_TIME )
					{
						buf[0] = ( byte ) 2;// 单击后退
					} else
					{
						buf[0] = ( byte ) 10;// 后退
					}
				}
			} else if ( isLeftdown )// 左移
			{
				if ( isRightDown )// 停止
				{
					buf[0] = ( byte ) 17;
				} else
				{
					if ( leftDown_time != -1 && currentTime - leftDown_time <= SHORT_CLICK_TIME )
					{
						buf[0] = ( byte ) 3;// 单击左移
					} else
					{
						buf[0] = ( byte ) 11;// 左移
					}
				}
			} else if ( isRightDown )// 右移
			{
				if ( rightDown_time != -1 && currentTime - rightDown_time <= SHORT_CLICK_TIME )
				{
					buf[0] = ( byte ) 4;// 单击右移
				} else
				{
					buf[0] = ( byte ) 12;// 右移
				}
			}
			Log.e( "remotf", "send drive buf: " + buf[0] );
			Intent ii = new Intent( Intent.ACTION_MAIN );
			ii.putExtra( "msg", 38 );
			ii.putExtra( "buf", buf );
			ii.putExtra( "cmd", cmd );
			// The sender thread can outlive the view, so the broadcast is skipped when the
			// fragment has no activity.
			Context context = getActivity();
			if ( context != null )
			{
				ii.setPackage( context.getPackageName() );
				context.sendBroadcast( ii );
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
