/*
 * Maps one user account to the ORMLite table JL_N_user_table and converts it to and from a
 * comma-separated line of version, id, name and password. The srid and the lastest time value live
 * only in the table and in toString, not in the text form.
 */
package com.jieli.kay.devwidectrl.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * 
 * id = 数据库主键, u_version = 用户版本号, id = 用户id, name = 用户帐号名, pwd = 对应密码;
 * 
 */
@DatabaseTable(tableName = "JL_N_user_table")
public class DbUsers {
	public DbUsers() {	}
	/**
	 * userid is stored in id, which is also the database-generated primary key, so the user id and
	 * the row key share one field.
	 */
	public DbUsers(int version,int userid,String name,String pwd) {
		this.u_version = version;
		this.id = userid;
		this.DB_name = name;
		this.DB_pwd = pwd;
	}
	@DatabaseField(generatedId = true, columnName = "DB_id")
	private int id;
	
	@DatabaseField(columnName = "u_version")
	private int u_version;
	@DatabaseField(columnName = "DB_srid")
	private int DB_srid;
	/**
	 * unique = true makes ORMLite declare a unique constraint on this column, so the database
	 * rejects a second row with the same account name.
	 */
	@DatabaseField(columnName = "DB_name", unique = true)
	private String DB_name;
	@DatabaseField(columnName = "DB_pwd")
	private String DB_pwd;
	@DatabaseField(columnName = "lastest")
	private long isLast; //根据时间判断那个是最新设置的
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUversion(){
		return u_version;
	}
	public void setUversion(int sr){
		this.u_version = sr;
	}
	/**
	 * 用户 srid
	 */
	public void setDBSrid(int rid) {
		this.DB_srid = rid;
	}
	public int getDBSrid(){
		return DB_srid;
	}
	/**
	 * 用户帐号名称
	 */
	public void setDBUname(String name) {
		this.DB_name = name;
	}
	public String getDBUname(){
		return DB_name;
	}
	/**
	 * 用户密码
	 */
	public void setDBpwd(String pwd) {
		this.DB_pwd = pwd;
	}
	public String getDBpwd(){
		return DB_pwd;
	}
	public void setLastUser(long time){
		this.isLast = time;
	}
	public long getLastUser(){
		return isLast;
	}

	@Override
	public String toString() {
		// Leaves out the password.
		return "User [id=" + id + ", ver=" + u_version + ", srid=" + DB_srid + ", name=" + DB_name
				+ ", settime=" + isLast +"]\n";
	}

	/**
	 * version, uid, uname, pwd
	 */
	public String getUserRepresentation() {
		// Example: version 1, id 3, name "u1" and pwd "p" give "1,3,u1,p" followed by a newline;
		// the password is written as stored.
		StringBuilder sb = new StringBuilder();
		sb.append(this.u_version).append(",");
		sb.append(this.id).append(",");
		sb.append(this.DB_name).append(",");
		sb.append(this.DB_pwd);

		return (sb.toString() + "\n");
	}
	/***
	 * 
	 * @param userRepresentation version,uid,uname,pwd
	 * @return
	 */
	public static DbUsers fromSrUserRepresentation(String userRepresentation) {
		// Follows the same rules as the device format. It needs at least four fields, with
		// integers in the first two, and no commas inside the name or password; otherwise it
		// throws or the fields shift.
		String[] separated = userRepresentation.split(",");
		DbUsers user = new DbUsers();
		user.setUversion(Integer.parseInt(separated[0]));
		user.setId(Integer.parseInt(separated[1]));
		user.setDBUname(separated[2]);
		user.setDBpwd(separated[3]);
		return user;
	}
}
