/*
 * Lets the user pick a route shape or letter and sends it to the rest of the app as a byte buffer
 * broadcast with msg 37. For the square, triangle and figure-eight, onClick fills points with
 * corner coordinates. go turns each leg into packed command ints through setGo, goRight and
 * goLeft, and getBuf serializes them. The circle and the letters send fixed byte arrays instead. A
 * letter touch also shows that letter's rotating stop button and starts a Handler poll, which
 * broadcasts msg 60 and reads "showme_state" until it is 1. points, passedRoute and totalTime are
 * shared between go and getBuf, and getBuf must reset them before the next shape is built.
 */
package com.lorratec.wifibox.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorratec.wifibox.MyApplication;
import com.lorratec.wifibox.R;
import com.lorratec.wifibox.calc.Point;
import com.lorratec.wifibox.calc.RoutingUtils;
import com.lorratec.wifibox.calc.Turning;
import com.lorratec.wifibox.utils.L;
import com.lorratec.wifibox.utils.SPUtils;
import com.lorratec.wifibox.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InsideFragment extends Fragment implements OnClickListener, OnTouchListener {

	/**
	 * The four shape images take clicks through onClick, while P, L, C and the V, U, Z images
	 * below take touches through onTouch.
	 */
	private ImageView id_iv_square, id_iv_cycle, id_iv_triangle, id_iv_eight, id_iv_P, id_iv_L, id_iv_C;

	private ImageView id_iv_V, id_iv_U, id_iv_Z;

	/**
	 * Packed command ints appended in order by setGo, goRight and goLeft; getBuf writes them out
	 * and then empties the list.
	 */
	private List<Integer> passedRoute = new ArrayList<Integer>();
	/**
	 * Corner points of the shape being built; go reads them from index 0, so the list must be
	 * empty when a shape is clicked, which getBuf ensures by clearing it.
	 */
	private List<Point> points = new ArrayList<Point>();

	private MyApplication application;
	/**
	 * One scale animation, loaded once in init and shared by every shape and letter image.
	 */
	private Animation animation;
	/**
	 * Replaced by a freshly loaded rotate animation each time a stop button is shown.
	 */
	private Animation rotateAcnimation;

	/**
	 * Byte pieces gathered by getBuf before they are joined into one buffer.
	 */
	private java.util.List<byte[]> listBuf = new ArrayList<byte[]>();

	/**
	 * Running clock for the route being built; each command adds its start value into its low
	 * bits, and the final value is the first field getBuf writes.
	 */
	private int totalTime = 0;
	private int totalComSize = 0;

	/**
	 * What code for the delayed messages that drive the state poll.
	 */
	private static final int USE_SHOWME = 1;

	/**
	 * One stop layout and button per letter; showStopLayout addresses them by index, P=1, Z=2,
	 * L=3, C=4, U=5, V=6.
	 */
	private FrameLayout p_stoplayout, z_stoplayout, l_stoplayout, c_stoplayout, u_stoplayout, v_stoplayout;
	private ImageButton p_stopround, z_stopround, l_stopround, c_stopround, u_stopround, v_stopround;
	/**
	 * Shared by all six stop layouts: tapping any of them broadcasts msg 52 with cmd 1000, then
	 * hides every stop layout.
	 */
	private OnClickListener stopClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("msg", 52);
			intent.putExtra("cmd", 1000);
			getActivity().sendBroadcast(intent);
			showStopLayout(0);
		}
	};
	/**
	 * Gates the poll: set by a letter touch and cleared only when getShowmeState reads state 1.
	 */
	private boolean isGetState = false;
	/**
	 * The first poll after a touch only broadcasts the query and does not read the stored state.
	 */
	private boolean isFirstGet = true;

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USE_SHOWME:
				// A message that arrives after isGetState was cleared is dropped, which is how the
				// poll chain ends.
				if (isGetState) getShowmeState();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_inside, container, false);
		init(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set here, after onCreateView has run, so init cannot use it.
		application = (MyApplication) getActivity().getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * Looks up every view and wires the listeners, then starts with all stop layouts hidden.
	 */
	private void init(View view) {
		id_iv_square = (ImageView) view.findViewById(R.id.id_iv_square);
		id_iv_cycle = (ImageView) view.findViewById(R.id.id_iv_cycle);
		id_iv_triangle = (ImageView) view.findViewById(R.id.id_iv_triangle);
		id_iv_eight = (ImageView) view.findViewById(R.id.id_iv_eight);
		id_iv_square.setOnClickListener(this);
		id_iv_cycle.setOnClickListener(this);
		id_iv_triangle.setOnClickListener(this);
		id_iv_eight.setOnClickListener(this);

		id_iv_P = (ImageView) view.findViewById(R.id.id_iv_P);
		id_iv_Z = (ImageView) view.findViewById(R.id.id_iv_Z);
		id_iv_L = (ImageView) view.findViewById(R.id.id_iv_L);
		id_iv_C = (ImageView) view.findViewById(R.id.id_iv_C);
		id_iv_U = (ImageView) view.findViewById(R.id.id_iv_U);
		id_iv_V = (ImageView) view.findViewById(R.id.id_iv_V);

		id_iv_P.setOnTouchListener(this);
		id_iv_Z.setOnTouchListener(this);
		id_iv_L.setOnTouchListener(this);
		id_iv_C.setOnTouchListener(this);
		id_iv_U.setOnTouchListener(this);
		id_iv_V.setOnTouchListener(this);
		p_stoplayout = (FrameLayout) view.findViewById(R.id.p_stop_layout);
		z_stoplayout = (FrameLayout) view.findViewById(R.id.z_stop_layout);
		l_stoplayout = (FrameLayout) view.findViewById(R.id.L_stop_layout);
		c_stoplayout = (FrameLayout) view.findViewById(R.id.C_stop_layout);
		u_stoplayout = (FrameLayout) view.findViewById(R.id.U_stop_layout);
		v_stoplayout = (FrameLayout) view.findViewById(R.id.V_stop_layout);
		p_stopround = (ImageButton) view.findViewById(R.id.p_stop_round);
		z_stopround = (ImageButton) view.findViewById(R.id.z_stop_round);
		l_stopround = (ImageButton) view.findViewById(R.id.L_stop_round);
		c_stopround = (ImageButton) view.findViewById(R.id.C_stop_round);
		u_stopround = (ImageButton) view.findViewById(R.id.U_stop_round);
		v_stopround = (ImageButton) view.findViewById(R.id.V_stop_round);
		p_stoplayout.setOnClickListener(stopClickListener);
		z_stoplayout.setOnClickListener(stopClickListener);
		l_stoplayout.setOnClickListener(stopClickListener);
		c_stoplayout.setOnClickListener(stopClickListener);
		u_stoplayout.setOnClickListener(stopClickListener);
		v_stoplayout.setOnClickListener(stopClickListener);

		// Loaded once here; showStopLayout(0) must run after the stop views are found, because it
		// touches all of them.
		animation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_scale);
		showStopLayout(0);
	}

	/**
	 * Hides all six stop layouts and stops their rotation first, so at most one is ever visible.
	 * It then shows the layout for ret 1 to 6; 0 or any other value leaves them all hidden.
	 */
	private void showStopLayout(int ret) {
		p_stopround.clearAnimation();
		p_stoplayout.setVisibility(View.INVISIBLE);
		z_stopround.clearAnimation();
		z_stoplayout.setVisibility(View.INVISIBLE);
		l_stopround.clearAnimation();
		l_stoplayout.setVisibility(View.INVISIBLE);
		c_stopround.clearAnimation();
		c_stoplayout.setVisibility(View.INVISIBLE);
		u_stopround.clearAnimation();
		u_stoplayout.setVisibility(View.INVISIBLE);
		v_stopround.clearAnimation();
		v_stoplayout.setVisibility(View.INVISIBLE);
		switch (ret) {
		case 1:
			Log.e("inside", "show p");
			p_stoplayout.setVisibility(View.VISIBLE);
			showRoundAnimation(p_stopround);
			break;
		case 2:
			z_stoplayout.setVisibility(View.VISIBLE);
			showRoundAnimation(z_stopround);
			break;
		case 3:
			l_stoplayout.setVisibility(View.VISIBLE);
			showRoundAnimation(l_stopround);
			break;
		case 4:
			c_stoplayout.setVisibility(View.VISIBLE);
			showRoundAnimation(c_stopround);
			break;
		case 5:
			u_stoplayout.setVisibility(View.VISIBLE);
			showRoundAnimation(u_stopround);
			break;
		case 6:
			v_stoplayout.setVisibility(View.VISIBLE);
			showRoundAnimation(v_stopround);
			break;

		default:
			break;
		}
	}

	/**
	 * Loads a new rotate animation on each call. The linear interpolator keeps the spin at a
	 * constant speed instead of easing in and out.
	 */
	private void showRoundAnimation(View view) {
		rotateAcnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.rotate_anim);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAcnimation.setInterpolator(lir);
		view.startAnimation(rotateAcnimation);
	}

	/**
	 * Square, triangle and eight go through go and getBuf; the circle sends a fixed buffer. The
	 * sound plays for every click, including ids that match no case.
	 */
	@Override
	public void onClick(View v) {
		Point p1, p2, p3, p4, p5;
		switch (v.getId()) {
		case R.id.id_iv_square:
			offLine();
			id_iv_square.startAnimation(animation);
			clearAnim(R.id.id_iv_square);
			// Five points, with the last equal to the first, give go four legs and three turns
			// between them, so passedRoute ends with 4*2 + 3*2 = 14 ints.
			p1 = new Point(0, 0);
			p2 = new Point(2, 0);
			p3 = new Point(2, 2);
			p4 = new Point(0, 2);
			p5 = new Point(0, 0);
			points.add(p1);
			points.add(p2);
			points.add(p3);
			points.add(p4);
			points.add(p5);
			go(points, 5);
			getBuf();
			break;
		case R.id.id_iv_cycle:
			offLine();
			id_iv_cycle.startAnimation(animation);
			clearAnim(R.id.id_iv_cycle);
			// No route is computed here; the fixed circle bytes are logged and broadcast as they
			// are, and points stays untouched.
			byte[] circle = MyCirclePath();
			String s1 = "";
			for (int i = 0; i < circle.length; i++) {
				s1 += circle[i] + " ";
			}
			L.e("lym", "circle:\n" + s1);
			sendBrocastBuffToApp(37, circle);
			break;
		case R.id.id_iv_triangle:
			offLine();
			id_iv_triangle.startAnimation(animation);
			clearAnim(R.id.id_iv_triangle);
			p1 = new Point(0, 0);
			p2 = new Point(2, 0);
			p3 = new Point(1, 2);
			p4 = new Point(0, 0);
			points.add(p1);
			points.add(p2);
			points.add(p3);
			points.add(p4);
			// Four points give three legs and two turns, which is 10 ints in passedRoute.
			go(points, 4);
			getBuf();
			break;
		case R.id.id_iv_eight:
			offLine();
			id_iv_eight.startAnimation(animation);
			clearAnim(R.id.id_iv_eight);
			// The points are added as p1, p3, p2, p4, p5, so the route visits (2,2), (2,0), (0,2),
			// (0,0), (2,2); the two middle legs are the crossing diagonals.
			p1 = new Point(2, 2);
			p2 = new Point(0, 2);
			p3 = new Point(2, 0);
			p4 = new Point(0, 0);
			p5 = new Point(2, 2);
			points.add(p1);
			points.add(p3);
			points.add(p2);
			points.add(p4);
			points.add(p5);
			go(points, 5);
			getBuf();
			break;
		default:
			break;
		}
		Utils.playSound(getActivity(), R.raw.sound_tantiao);
	}

	/**
	 * Lays the buffer out as the final totalTime, the number of command ints, each command int in
	 * order, then 0x7f. Each field goes through Utils.intToBytes, and Utils.sysCopy produces the
	 * single array that is broadcast.
	 */
	private void getBuf() {
		listBuf.clear();// 一定要清0 否则老数据会影响得到的新值
		// totalTime is read after go has run, so it already holds the time reached after the last
		// command.
		byte[] bufTime = Utils.intToBytes(totalTime);
		byte[] bufCount = Utils.intToBytes(passedRoute.size());
		listBuf.add(bufTime);
		listBuf.add(bufCount);
		byte[] buf;
		Integer val;
		// Walks passedRoute in insertion order, so the device-bound order matches the order in
		// which go produced the commands.
		for (Iterator iterator = passedRoute.iterator(); iterator.hasNext();) {
			val = (Integer) iterator.next();
			buf = Utils.intToBytes(val);
			listBuf.add(buf);
		}
		byte[] buffer = Utils.intToBytes(0x7f);
		listBuf.add(buffer);
		byte[] newByte = Utils.sysCopy(listBuf);
		String s = "";
		for (int i = 0; i < newByte.length; i++) {
			s += newByte[i] + " ";
		}
		L.e("lym", "====>buf:" + s);
		sendBrocastBuffToApp(37, newByte);
		// Resets the shared state so the next shape starts at time 0 with empty lists.
		points.clear();
		passedRoute.clear();
		totalTime = 0;
	}

	private void offLine() {
		if (!application.isOffLine()) {
			// 当前不做模式切换
		}
	}

	// 划过后清除前面图片上的划过效果
	private void clearAnim(int id) {
		// Clears the scale effect on the other images of the same group only; shapes and letters
		// do not clear each other, and an unknown id clears nothing.
		switch (id) {
		case R.id.id_iv_square:
			id_iv_cycle.clearAnimation();
			id_iv_triangle.clearAnimation();
			id_iv_eight.clearAnimation();
			break;
		case R.id.id_iv_cycle:
			id_iv_square.clearAnimation();
			id_iv_triangle.clearAnimation();
			id_iv_eight.clearAnimation();
			break;
		case R.id.id_iv_triangle:
			id_iv_square.clearAnimation();
			id_iv_eight.clearAnimation();
			id_iv_cycle.clearAnimation();
			break;
		case R.id.id_iv_eight:
			id_iv_square.clearAnimation();
			id_iv_cycle.clearAnimation();
			id_iv_triangle.clearAnimation();
			break;
		case R.id.id_iv_P:
			id_iv_Z.clearAnimation();
			id_iv_L.clearAnimation();
			id_iv_C.clearAnimation();
			id_iv_U.clearAnimation();
			id_iv_V.clearAnimation();
			break;
		case R.id.id_iv_Z:
			id_iv_P.clearAnimation();
			id_iv_L.clearAnimation();
			id_iv_C.clearAnimation();
			id_iv_U.clearAnimation();
			id_iv_V.clearAnimation();
			break;
		case R.id.id_iv_L:
			id_iv_Z.clearAnimation();
			id_iv_P.clearAnimation();
			id_iv_C.clearAnimation();
			id_iv_U.clearAnimation();
			id_iv_V.clearAnimation();
			break;
		case R.id.id_iv_C:
			id_iv_Z.clearAnimation();
			id_iv_L.clearAnimation();
			id_iv_P.clearAnimation();
			id_iv_U.clearAnimation();
			id_iv_V.clearAnimation();
			break;
		case R.id.id_iv_U:
			id_iv_Z.clearAnimation();
			id_iv_L.clearAnimation();
			id_iv_C.clearAnimation();
			id_iv_P.clearAnimation();
			id_iv_V.clearAnimation();
			break;
		case R.id.id_iv_V:
			id_iv_Z.clearAnimation();
			id_iv_L.clearAnimation();
			id_iv_C.clearAnimation();
			id_iv_U.clearAnimation();
			id_iv_P.clearAnimation();
			break;

		default:
			break;
		}

	}

	private byte[] MySquarePath() {
		byte[] buf = new byte[48];
		buf[3] = 0x42;
		buf[7] = 0x09;
		buf[buf.length - 4] = 0x7F;
		buf[buf.length - 3] = 0x7F;
		buf[buf.length - 2] = 0x7F;
		buf[buf.length - 1] = 0x7F;
		int first, second = 9, value = 0, four = 11;
		boolean isMyNext = true;
		for (int i = 0; i < 9; i++) {
			first = 8 + i * 4;
			buf[first] = 0x02;
			if (isMyNext) {
				isMyNext = false;
				buf[second] = 0x01;
				buf[four] = (byte) value;
				value += 10;
			} else {
				isMyNext = true;
				if (second != 41) buf[second] = 0x03;
				buf[four] = (byte) value;
				value += 5;
			}
			second += 4;
			four += 4;
			buf[41] = 0x00;
		}
		return buf;
	}

	private byte[] MyTrianglePath() {
		byte[] buf = new byte[40];
		buf[3] = 0x38;
		buf[7] = 0x07;
		buf[buf.length - 4] = 0x7F;
		buf[buf.length - 3] = 0x7F;
		buf[buf.length - 2] = 0x7F;
		buf[buf.length - 1] = 0x7F;
		int first, second = 9, value = 0, four = 11;
		boolean isMyNext = true;
		for (int i = 0; i < 7; i++) {
			first = 8 + i * 4;
			buf[first] = 0x02;
			if (isMyNext) {
				isMyNext = false;
				buf[second] = 0x01;
				buf[four] = (byte) value;
				value += 10;
			} else {
				isMyNext = true;
				buf[second] = 0x03;
				buf[four] = (byte) value;
				value += 7;
			}
			second += 4;
			four += 4;
			buf[33] = 0x03;
		}
		return buf;
	}

	/**
	 * Java zero-fills the new 20-byte array, so only the positions set here are non-zero, and the
	 * last four bytes are 0x7F.
	 */
	private byte[] MyCirclePath() {
		byte[] buf = new byte[20];
		buf[3] = 0x23;
		buf[7] = 0x02;
		buf[8] = 0x02;
		buf[9] = 0x05;
		buf[10] = 0x19;
		buf[12] = 0x02;
		buf[15] = 0x20;
		buf[buf.length - 4] = 0x7F;
		buf[buf.length - 3] = 0x7F;
		buf[buf.length - 2] = 0x7F;
		buf[buf.length - 1] = 0x7F;
		return buf;
	}

	/**
	 * Returns a new fixed array on each call, which onTouch broadcasts unchanged with msg 37; the
	 * other path_ methods below follow the same pattern.
	 */
	private byte[] path_C() {
		byte[] buf = new byte[] { 0x00, 0x00, 0x00, 0x18, 0x00, 0x00, 0x00, 0x07, 0x02, 0x04, 0x3C, 0x00, 0x0A, 0x00, 0x00, 0x05, 0x02, 0x09, 0x24, 0x07, (byte) 0x0A, 0x00,
				0x00, 0x0C, 0x02, 0x04, 0x4D, 0x0E, (byte) 0x0A, 0x00, 0x00, 0x14, 0x02, 0x00, 0x00, 0x16 };
		return buf;
	}

	private byte[] path_V() {
		byte[] buf = new byte[] { 0x00, 0x00, 0x00, 0x27, 0x00, 0x00, 0x00, 0x0B, 0x02, 0x03, 0x17, 0x00, 0x0A, 0x00, 0x00, 0x05, 0x02, 0x01, 0x10, 0x07, (byte) 0x0A, 0x00,
				0x00, 0x0C, 0x02, 0x03, 0x44, 0x0E, (byte) 0x0A, 0x00, 0x00, 0x14, 0x02, 0x01, 0x10, 0x16, (byte) 0x0A, 0x00, 0x00, 0x1B, 0x02, 0x04, 0x5A, 0x1D, (byte) 0x0A, 0x00,
				0x00, 0x23, 0x02, 0x00, 0x00, 0x25 };
		return buf;
	}

	private byte[] path_U() {
		byte[] buf = new byte[] { 0x00, 0x00, 0x00, 0x1E, 0x00, 0x00, 0x00, 0x09, 0x02, 0x01, 0x09, 0x00, 0x0A, 0x00, 0x00, 0x05, 0x02, 0x0B, 0x10, 0x07, (byte) 0x0A, 0x00,
				0x00, 0x0C, 0x02, 0x01, 0x09, 0x0E, (byte) 0x0A, 0x00, 0x00, 0x13, 0x02, 0x04, 0x5A, 0x15, (byte) 0x0A, 0x00, 0x00, 0x1A, 0x02, 0x00, 0x00, 0x1C, };
		return buf;
	}

	private byte[] path_P() {
		byte[] buf = new byte[] { 0x00, 0x00, 0x00, 0x27, 0x00, 0x00, 0x00, 0x0B, 0x02, 0x03, 0x5A, 0x00, 0x0A, 0x00, 0x00, 0x05, 0x02, 0x01, 0x0C, 0x07, (byte) 0x0A, 0x00,
				0x00, 0x0C, 0x02, 0x04, 0x2D, 0x0E, (byte) 0x0A, 0x00, 0x00, 0x14, 0x02, 0x0a, 0x10, 0x16, (byte) 0x0A, 0x00, 0x00, 0x1B, 0x02, 0x03, 0x2D, 0x1D, (byte) 0x0A, 0x00,
				0x00, 0x23, 0x02, 0x00, 0x00, 0x25, };
		return buf;
	}

	private byte[] path_L() {
		byte[] buf = new byte[] { 0x00, 0x00, 0x00, 0x1E, 0x00, 0x00, 0x00, 0x09, 0x02, 0x01, 0x10, 0x00, 0x0A, 0x00, 0x00, 0x05, 0x02, 0x03, 0x2D, 0x07, (byte) 0x0A, 0x00,
				0x00, 0x0C, 0x02, 0x01, 0x08, 0x0E, (byte) 0x0A, 0x00, 0x00, 0x13, 0x02, 0x04, 0x2D, 0x15, (byte) 0x0A, 0x00, 0x00, 0x1A, 0x02, 0x00, 0x00, 0x1C, };
		return buf;
	}

	private byte[] path_Z() {
		byte[] buf = new byte[] { 0x00, 0x00, 0x00, 0x36, 0x00, 0x00, 0x00, 0x0F, 0x02, 0x03, 0x2D, 0x00, 0x0A, 0x00, 0x00, 0x05, 0x02, 0x01, 0x08, 0x07, (byte) 0x0A, 0x00,
				0x00, 0x0C, 0x02, 0x04, 0x44, 0x0E, (byte) 0x0A, 0x00, 0x00, 0x14, 0x02, 0x01, 0x11, 0x16, (byte) 0x0A, 0x00, 0x00, 0x1B, 0x02, 0x03, 0x44, 0x1D, (byte) 0x0A, 0x00,
				0x00, 0x23, 0x02, 0x01, 0x08, 0x25, (byte) 0x0A, 0x00, 0x00, 0x2A, 0x02, 0x04, 0x2D, 0x2C, (byte) 0x0A, 0x00, 0x00, 0x32, 0x02, 0x00, 0x00, 0x34, };
		return buf;
	}

	private byte[] MyEightPath() {
		byte[] buf = new byte[24];
		buf[3] = 0x7f;
		buf[7] = 0x03;
		buf[8] = 0x02;
		buf[9] = 0x05;
		buf[12] = 0x02;
		buf[13] = 0x06;
		buf[15] = 0x3c;

		buf[16] = 0x02;

		buf[20] = 120;
		buf[buf.length - 4] = 0x7F;
		buf[buf.length - 3] = 0x7F;
		buf[buf.length - 2] = 0x7F;
		buf[buf.length - 1] = 0x7F;

		return buf;
	}

	// 按相邻点依次生成直行和转向指令
	private void go(List<Point> re, int len) {
		// len must not exceed re.size(). n points give n-1 straight commands and n-2 turns, each
		// sent as a pair of ints.
		L.e("lym", "my len" + len + "===point size" + re.size());
		for (int i = 0; i < len - 1; i++) {
			Point p1 = re.get(i);
			Point p2 = re.get(i + 1);
			L.e("lym", "point=====" + p1.getX() + p1.getY() + "::" + p2.getX() + p2.getY());
			double s1 = RoutingUtils.getDistance(p1, p2);
			// Math.floor(x + 0.5) rounds half up. For example, a leg with s1 = 2 gives 80*2 + 0.5
			// = 160.5, which floors to 160 before setGo scales it.
			setGo((int) Math.floor(80 * s1 + 0.5));

			System.out.printf("go %d \n", (int) Math.floor(80 * s1 + 0.5));
			L.e("lym", "go====" + (int) Math.floor(80 * s1 + 0.5));
			// A turn is only computed when a third point exists, so no turn is sent after the
			// final leg.
			if (i < len - 2) {
				Point p3 = re.get(i + 2);
				Turning turn = RoutingUtils.computeTurning(p1, p2, p3);

				double s2 = RoutingUtils.getDistance(p2, p3);

				// Both Turning values are divided by the product of the two leg lengths. A
				// positive product leaves the sign of cross unchanged, and that sign alone picks
				// the turn direction.
				double cross = turn.getDirection() / (s1 * s2);
				double rad = turn.getAngle() / (s1 * s2);
				// A cross of exactly zero, as on a straight continuation, is sent as a right turn.
				if (cross >= 0) {
					goRight(RoutingUtils.computeTimeByAngle(rad));
					System.out.printf("turn right %d \n", RoutingUtils.computeTimeByAngle(rad));
					L.e("lym", "turn right====" + RoutingUtils.computeTimeByAngle(rad));
				} else {
					goLeft(RoutingUtils.computeTimeByAngle(rad));
					System.out.printf("turn lef %d \n", RoutingUtils.computeTimeByAngle(rad));
					L.e("lym", "turn lef====" + RoutingUtils.computeTimeByAngle(rad));
				}
			}
		}
	}

	private void goRight(int time) {
		// Packs the command by integer addition: 0x0204 in the upper half, the turn time shifted
		// up one byte, and the current totalTime in the low byte. Left turns use 0x0203 instead.
		passedRoute.add(0x2040000 + totalTime + (time << 8));
		// time/3 is integer division before the 0.7 scale. For example, time 30 gives 10*0.7 = 7,
		// so totalTime grows by 7.
		totalTime = (int) (totalTime + time / 3 * 0.7);
		totalComSize++;// 指令数加1
		// Each move is followed by an entry with only 0x0200 in the upper half and the new
		// totalTime. totalTime then gains 2 more before the next command.
		passedRoute.add(0x2000000 + totalTime);
		totalTime += 2;
		totalComSize++;// 指令数加1
	}

	private void goLeft(int time) {
		// Same layout and timing as goRight, except that the command half is 0x0203.
		passedRoute.add(0x2030000 + totalTime + (time << 8));
		totalTime = (int) (totalTime + time / 3 * 0.7);
		totalComSize++;// 指令数加1
		passedRoute.add(0x2000000 + totalTime);
		totalTime += 2;
		totalComSize++;// 指令数加1
	}

	private void setGo(int time) {
		// Scales the rounded distance down by ten first. For example, 160 becomes 16, so 16<<8 =
		// 0x1000 is added to 0x2010000 plus the start time.
		time = (int) (time * 0.1);
		passedRoute.add(0x2010000 + totalTime + (time << 8));
		// (time/3) is integer division. For time 16 that gives 5*2.1 = 10.5, and with totalTime 0
		// the cast leaves 10; the stop entry then pushes it to 12.
		totalTime = (int) (totalTime + (time / 3) * 2.1);
		totalComSize++;// 指令数加1
		passedRoute.add(0x2000000 + totalTime);
		totalTime += 2;
		totalComSize++;// 指令数加1
	}

	/**
	 * @param msg
	 *            发送的标识
	 * @param buf
	 *            发送的buf
	 */
	private void sendBrocastBuffToApp(int msg, byte[] buf) {
		// Every buffer leaves the fragment this way, as an ACTION_MAIN broadcast with an int "msg"
		// and a byte[] "buf". It needs the fragment to be attached, because it calls
		// getActivity().
		Intent ii = new Intent(Intent.ACTION_MAIN);
		ii.putExtra("msg", msg);
		ii.putExtra("buf", buf);
		getActivity().sendBroadcast(ii);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On ACTION_DOWN, a letter sends its fixed path, shows its stop button and starts the
		// poll. On ACTION_UP it only stops its own scale effect.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.id_iv_P:
				id_iv_P.startAnimation(animation);
				clearAnim(R.id.id_iv_P);
				byte[] P = path_P();
				sendBrocastBuffToApp(37, P);
				// The index here must match the case numbers in showStopLayout, or a different
				// letter's stop button would spin.
				showStopLayout(1);
				isGetState = true;
				// Resetting isFirstGet makes the first poll after every touch a query-only round.
				isFirstGet = true;
				// The first poll runs 2 s after the touch, and each later one 1 s after the
				// previous one.
				handler.sendEmptyMessageDelayed(USE_SHOWME, 2000);
				break;
			case R.id.id_iv_Z:
				id_iv_Z.startAnimation(animation);
				clearAnim(R.id.id_iv_Z);
				byte[] Z = path_Z();
				sendBrocastBuffToApp(37, Z);
				showStopLayout(2);
				isGetState = true;
				isFirstGet = true;
				handler.sendEmptyMessageDelayed(USE_SHOWME, 2000);
				break;
			case R.id.id_iv_L:
				id_iv_L.startAnimation(animation);
				clearAnim(R.id.id_iv_L);
				byte[] L = path_L();
				sendBrocastBuffToApp(37, L);
				showStopLayout(3);
				isGetState = true;
				isFirstGet = true;
				handler.sendEmptyMessageDelayed(USE_SHOWME, 2000);
				break;
			case R.id.id_iv_C:
				id_iv_C.startAnimation(animation);
				clearAnim(R.id.id_iv_C);
				byte[] c = path_C();
				sendBrocastBuffToApp(37, c);
				showStopLayout(4);
				isGetState = true;
				isFirstGet = true;
				handler.sendEmptyMessageDelayed(USE_SHOWME, 2000);
				break;
			case R.id.id_iv_U:
				id_iv_U.startAnimation(animation);
				clearAnim(R.id.id_iv_U);
				byte[] u = path_U();
				sendBrocastBuffToApp(37, u);
				showStopLayout(5);
				isGetState = true;
				isFirstGet = true;
				handler.sendEmptyMessageDelayed(USE_SHOWME, 2000);
				break;
			case R.id.id_iv_V:
				id_iv_V.startAnimation(animation);
				clearAnim(R.id.id_iv_V);
				byte[] path_v = path_V();
				sendBrocastBuffToApp(37, path_v);
				showStopLayout(6);
				isGetState = true;
				isFirstGet = true;
				handler.sendEmptyMessageDelayed(USE_SHOWME, 2000);
				break;

			default:
				break;
			}
			// Plays for every ACTION_DOWN, even on a view that matches no case.
			Utils.playSound(getActivity(), R.raw.sound_tantiao);
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.id_iv_P:
				id_iv_P.clearAnimation();
				break;
			case R.id.id_iv_Z:
				id_iv_Z.clearAnimation();
				break;
			case R.id.id_iv_L:
				id_iv_L.clearAnimation();
				break;
			case R.id.id_iv_C:
				id_iv_C.clearAnimation();
				break;
			case R.id.id_iv_U:
				id_iv_U.clearAnimation();
				break;
			case R.id.id_iv_V:
				id_iv_V.clearAnimation();
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	/**
	 * Does nothing once the fragment is detached, which also ends the chain of delayed messages.
	 * For example, with a touch at 0 s, the query is broadcast at 2 s, then again at 3 s, when the
	 * stored state is first read.
	 */
	private void getShowmeState() {
		if (getActivity() != null) {
			Intent intent2 = new Intent(Intent.ACTION_MAIN);
			intent2.putExtra("msg", 60);
			// The msg 60 query is broadcast on every poll, before the stored state is checked.
			getActivity().sendBroadcast(intent2);
			if (isFirstGet) {
				isFirstGet = false;
				handler.sendEmptyMessageDelayed(USE_SHOWME, 1 * 1000);
			} else {
				// Reads the last stored "showme_state", default 0. A value of 0 polls again after
				// 1 s; 1 ends polling and hides the stop button; any other value ends the chain
				// without hiding it.
				int state = (Integer) SPUtils.get(getActivity(), "showme_state", 0);
				if (state == 0) handler.sendEmptyMessageDelayed(USE_SHOWME, 1 * 1000);
				else if (state == 1) {
					isGetState = false;
					showStopLayout(0);
				}
			}
		}
	}
}
