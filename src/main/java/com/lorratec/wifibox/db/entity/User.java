/*
 * Stored user keyed by ssid. The copying constructor takes all six fields from the cache user,
 * while UserDao's load and save move only ssid, ssidpwd and type, leaving the three login columns
 * out of that path.
 */
package com.lorratec.wifibox.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class User {
	@DatabaseField(id = true)
	public String ssid;
	@DatabaseField
	public String ssidpwd;
	@DatabaseField
	public int type;
	@DatabaseField
	public String loginName;
	@DatabaseField
	public String loginPwd;
	@DatabaseField
	public String loginFtpPwd;

	public User() {
		super();
	}

	public User(com.lorratec.wifibox.cache.entity.User user) {
		super();
		this.ssid = user.ssid;
		this.ssidpwd = user.ssidPwd;
		this.type = user.type;
		this.loginName = user.loginName;
		this.loginPwd = user.loginPwd;
		this.loginFtpPwd = user.loginFtpPwd;
	}

}
