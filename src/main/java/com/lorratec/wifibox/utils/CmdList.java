/*
 * Declares integer codes for lights, movement, motor readings, tap and long-press app commands,
 * and remote-control bytes. Many groups reuse the same small values: LIGHTS, LIGHTS_OFF,
 * FOOT_LIGHTS, ACTION and ACTION_STOP are all 0. A code therefore only has meaning in the group
 * the reader expects.
 */
package com.lorratec.wifibox.utils;

public interface CmdList {

	/**
	 * Interface fields are implicitly public static final, and these compile-time constants are
	 * copied into each class that reads them, so a changed value takes effect only after those
	 * classes are recompiled.
	 */
	static final int LIGHTS = 0; // 灯
	static final int LIGHTS_OFF = 0; // 关闭灯
	static final int LIGHTS_ON = 1; // 打开灯
	static final int LIGHTS_SHINE = 2; // 闪烁

	static final int FOOT_LIGHTS = 0; // 脚灯
	static final int HEART_LIGHTS = 1; // 心灯
	static final int LEFT_LIGHTS = 2; // 左灯
	static final int RIGHT_LIGHTS = 3; // 右灯
	static final int LOGO_LIGHTS = 4; // Logo灯

	static final int ACTION = 0; // 动作

	static final int CTRL_LIGHTS = 1; // 灯控
	static final int CTRL_ACTION = 2; // 动作控制

	// 动作控制
	static final int ACTION_STOP = 0x00; // 停止
	/**
	 * Movement codes cover 0x00 to 0x08 with no gaps.
	 */
	static final int ACTION_FORWARD = 0x01; // 前进
	static final int ACTION_BACK = 0x02; // 后退
	static final int ACTION_LEFT = 0x03; // 左进
	static final int ACTION_RIGHT = 0x04; // 右进
	static final int ACTION_RIGHT_FORWARD = 0x05; // 右前
	static final int ACTION_LEFT_FORWARD = 0x06; // 左前
	static final int ACTION_RIGHT_BACK = 0x08; // 右后
	static final int ACTION_LEFT_BACK = 0x07; // 左后

	static final int MOTOR_V = 0x45; // 电机电压
	static final int MOTOR_A = 0x46; // 电机电流

	/**
	 * 0x12 is 18, one past APP_CMD_STOP 17, so it lies outside the tap and long-press range 1 to
	 * 17.
	 */
	static final int APP_CMD_NONE = 0x12;

	// 点击控制
	static final int APP_CMD_LINE_F = 1;
	static final int APP_CMD_LINE_R = 2;
	static final int APP_CMD_CYCLE_L = 3;
	static final int APP_CMD_CYCLE_R = 4;
	static final int APP_CMD_F_RIGHT = 5;
	static final int APP_CMD_F_LEFT = 6;
	static final int APP_CMD_R_RIGHT = 7;
	static final int APP_CMD_R_LEFT = 8;
	static final int APP_CMD_STOP = 17;

	// 长按控制
	static final int APP_CMD_LONG_LINE_F = 9;
	static final int APP_CMD_LONG_LINE_R = 10;
	static final int APP_CMD_LONG_CYCLE_L = 11;
	static final int APP_CMD_LONG_CYCLE_R = 12;
	static final int APP_CMD_LONG_F_RIGHT = 13;
	static final int APP_CMD_LONG_F_LEFT = 14;
	static final int APP_CMD_LONG_R_RIGHT = 15;
	static final int APP_CMD_LONG_R_LEFT = 16;

	public static final int DEVIECE_CLASS_REMOTE = 0x33; // 遥控
	public static final int DEVIECE_CLASS_REMOTE_DIRECTION = 0x32; // 遥控方向器

	public static final int CMD_REMOTE = 0x30; // 遥控命令
}
