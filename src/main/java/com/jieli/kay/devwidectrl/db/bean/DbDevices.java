/*
 * Maps one device record to the ORMLite table JL_N_device_table and converts it to and from a
 * comma-separated text line. Values come in three ways: through the four-argument constructor,
 * through setters such as setDevicesMsg, or through fromSrDeviceRepresentation.
 * getDeviceRepresentation writes back only version, uid, uuid and the decryption key. Type, class,
 * number, name, drid and the encrypted key are therefore not carried by the text form.
 */
package com.jieli.kay.devwidectrl.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "JL_N_device_table")
public class DbDevices {
/**
 * ORMLite builds rows read from the table through this no-argument constructor, so it has to stay.
 */
public DbDevices() {	}
	/**
	 * The argument order differs from the field order: drs goes to version and sr goes to uid. The
	 * encrypted key starts out equal to the decryption key.
	 */
	public DbDevices(int drs,int sr,String uuid,String dkey) {
		this.DB_version = drs;
		this.DB_uid = sr;
		this.DB_uuid = uuid;
		this.DB_dkey = dkey;
		this.DB_ekey = DB_dkey;
	}
	/**
	 * Primary key generated by the database; both constructors leave it at 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "DB_uid")
	private int DB_uid;
	@DatabaseField(columnName = "DB_drid")
	private int DB_drid;
	@DatabaseField(columnName = "DB_version")
	private int DB_version;
	@DatabaseField(columnName = "DB_uuid")
	private String DB_uuid;
	/**
	 * No columnName is given, so ORMLite names this column after the field, DB_dkey.
	 */
	@DatabaseField
	private String DB_dkey;
	@DatabaseField(columnName = "DB_ekey")
	private String DB_ekey;
	@DatabaseField(columnName = "DB_type")
	private int type;
	@DatabaseField(columnName = "DB_class")
	private String classBuf;
	@DatabaseField(columnName = "DB_num")
	private String numBuf;
	@DatabaseField(columnName = "DB_deviceName")
	private String deviceName;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * 用户 id
	 */
	public void setUserid(int sid) {
		this.DB_uid = sid;
	}
	public int getUserid(){
		return DB_uid;
	}
	/**
	 * 设备 id
	 */
	public void setDBDrid(int rid) {
		this.DB_drid = rid;
	}
	public int getDBDrid(){
		return DB_drid;
	}
	/**
	 * 设备uuid
	 */
	public void setDBuuid(String uuid) {
		this.DB_uuid = uuid;
	}
	public String getDBuuid(){
		return DB_uuid;
	}
	/**
	 * 用户版本
	 */
	public void setDBversion(int srs) {
		this.DB_version = srs;
	}
	public int getDBversion(){
		return DB_version;
	}
	/**
	 * Decryption key
	 */
	public void setDBdkey(String dk) {
		this.DB_dkey = dk;
	}
	public String getDBdkey(){
		return DB_dkey;
	}
	/**
	 * Encrypted key
	 */
	public void setDBekey(String ek) {
		this.DB_ekey = ek;
	}
	public String getDBekey(){
		return DB_ekey;
	}
	public void setDBtype(int tag) {
		this.type = tag;
	}
	public int getDBtype(){
		return type;
	}
	public void setDBclass(String stringBuf){
		this.classBuf = stringBuf;
	}
	public String getDBclass(){
		return classBuf;
	}
	public void setDBnum(String numBuf){
		this.numBuf = numBuf;
	}
	public String getDBnum(){
		return numBuf;
	}
	public void setDBdeviceName(String name){
		this.deviceName= name;
	}
	public String getDBdeviceName(){
		return deviceName;
	}

	@Override
	public String toString() {
		return "TBDevice [id=" + id + ", uid=" + DB_uid + ", uuid=" + DB_uuid + ", drid=" + DB_drid + ", version="
				+ DB_version + ", dekey=" + DB_dkey + ", enkey=" + DB_ekey + "]\n";
	}

	/**
	 * version,uid,uuid,dkey
	 */
	public String getDeviceRepresentation() {
		// Example: version 2, uid 7, uuid "ab" and dkey "k1" give "2,7,ab,k1" followed by a
		// newline; a null uuid or key is appended as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append(this.DB_version).append(",");
		sb.append(this.DB_uid).append(",");
		sb.append(this.DB_uuid).append(",");
		sb.append(this.DB_dkey);

		return (sb.toString() + "\n");
	}

	/***
	 * 
	 * @param userRepresentation
	 *            version,uid,uuid,dkey
	 * @return
	 */
	public static DbDevices fromSrDeviceRepresentation(String userRepresentation) {
		// Needs at least four comma-separated fields. Fewer throws ArrayIndexOutOfBoundsException,
		// and a non-integer first or second field throws NumberFormatException. A comma inside the
		// uuid or key shifts the fields, and fields past the fourth are ignored.
		String[] separated = userRepresentation.split(",");
		DbDevices device = new DbDevices();
		device.setDBversion(Integer.parseInt(separated[0]));
		device.setUserid(Integer.parseInt(separated[1]));
		device.setDBuuid(separated[2]);
		device.setDBdkey(separated[3]);//== Decryption key
		// Both keys get the same fourth field, as in the four-argument constructor.
		device.setDBekey(separated[3]);//== Encrypted key
		return device;
	}
	/**
	 * Fills only the descriptive columns; the ids, uuid and keys keep their current values.
	 */
	public void setDevicesMsg(int type,String classBuf,String numBuf,String deviceName){
		setDBtype(type);
		setDBclass(classBuf);
		setDBnum(numBuf);
		setDBdeviceName(deviceName);
	}
	
}
