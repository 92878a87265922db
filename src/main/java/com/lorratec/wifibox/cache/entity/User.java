/*
 * Holds the user's Wi-Fi SSID and password, connection type, and login and FTP credentials. The
 * no-argument constructor fills guest defaults, and the other copies a database User row field by
 * field.
 */
package com.lorratec.wifibox.cache.entity;

public class User implements Cloneable {
	public String ssid;
	public String ssidPwd;

	/**
	 * type holds one of these values; the no-argument constructor chooses TYPE_SP.
	 */
	public static int TYPE_SP = 0;
	public static int TYPE_AP = 1;

	public int type;

	public String loginName;
	public String loginPwd;
	public String loginFtpPwd;

	/**
	 * Neither constructor sets these fields, so they stay null until a caller assigns them.
	 */
	public String registerName;
	public String registerPwd;

	public User() {
		ssid = "";
		ssidPwd = "";
		type = TYPE_SP;

		loginName = "guest";
		loginPwd = "12345678";
		loginFtpPwd = "";
	}

	public User(com.lorratec.wifibox.db.entity.User user) {
		this.ssid = user.ssid;
		this.ssidPwd = user.ssidpwd;
		this.type = user.type;
		this.loginName = user.loginName;
		this.loginPwd = user.loginPwd;
		// ftp 密码
		this.loginFtpPwd = user.loginFtpPwd;
	}

	@Override
	public User clone() {
		User user = null;
		try {
			user = (User) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return user;
	}

}
