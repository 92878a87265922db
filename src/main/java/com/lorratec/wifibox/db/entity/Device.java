/*
 * ORMLite mapping for one device row, keyed by deviceId. DeviceDao copies each column to and from
 * the cached device object field by field, so a column added here must also be copied in both load
 * and save, or it is lost on the next reload.
 */
package com.lorratec.wifibox.db.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Device {

	@DatabaseField(id = true, unique = true)
	public String deviceId;
	@DatabaseField
	public int version;
	@DatabaseField
	public int port;
	@DatabaseField
	public String ip;
	@DatabaseField
	public String classBuf;
	@DatabaseField
	public String numBuf;
	@DatabaseField
	public byte buf;
	@DatabaseField
	public String uuid;
	@DatabaseField
	public String uuid32;
	@DatabaseField
	public String key;
	@DatabaseField
	public int conn_state;
	@DatabaseField
	public int net_type;
	@DatabaseField
	public int activation_state;
	@DatabaseField
	public String deviceName;
	@DatabaseField
	public int u_tag;
}
