/*
 * Maps one user row of the ORMLite table JL_W_user_table, whose name column is unique. Its
 * version, id, name and password can also travel as one comma-separated line:
 * getUserRepresentation writes it and fromSrUserRepresentation parses those four fields back,
 * leaving srid and last-login time at their defaults.
 */
package jieli.kay.devwlanctrl.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户信息表
 */
@DatabaseTable(tableName = "JL_W_user_table")
public class DbUsers {
    /**
     * ORMLite assigns this key when the row is created, so an id passed to the constructor or
     * setId is replaced on insert.
     */
    @DatabaseField(generatedId = true,columnName = "DB_id")
    private int id;

    /**用户名*/
    @DatabaseField(columnName = "DB_name", unique = true)
    private String DB_name;

    /**数据库ID编号*/
    @DatabaseField(columnName = "DB_srid")
    private int DB_srid;

    /**应用程序版本号*/
    @DatabaseField(columnName = "u_version")
    private int u_version;

    /**登陆密码*/
    @DatabaseField(columnName = "DB_pwd")
    private String DB_pwd;

    /**上一次登陆时间*/
    @DatabaseField(columnName = "lastest")
    private long isLast;

    public DbUsers() {
    }

    /**
     * Leaves DB_srid and the last-login time at 0.
     */
    public DbUsers(int version, int id, String name, String pwd) {
        this.u_version = version;
        this.id = id;
        this.DB_name = name;
        this.DB_pwd = pwd;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUversion(){
        return u_version;
    }

    public void setUversion(int version){
        this.u_version = version;
    }

    public void setDBSrid(int id) {
        this.DB_srid = id;
    }

    public int getDBSrid() {
        return DB_srid;
    }

    public void setDBUname(String name) {
        this.DB_name = name;
    }

    public String getDBUname() {
        return DB_name;
    }

    public void setDBpwd(String pwd) {
        this.DB_pwd = pwd;
    }

    public String getDBpwd() {
        return DB_pwd;
    }

    public void setLastUser(long isLast){
        this.isLast = isLast;
    }
    public long getLastUser(){
        return isLast;
    }
    @Override
    public String toString() {
        return "User [id=" + id + ", ver=" + u_version + ", srid=" + DB_srid + ", name=" + DB_name + ", settime="
                + isLast + "]\n";
    }

    /**
     *构造用户码
     * @return
     */
    public String getUserRepresentation() {
        // Fields are written as version, id, name, password; for example version 3, id 7, name
        // "a", password "b" gives "3,7,a,b\n".
        StringBuilder rep = new StringBuilder();
        rep.append(this.u_version).append(",");
        rep.append(this.id).append(",");
        rep.append(this.DB_name).append(",");
        rep.append(this.DB_pwd);
        rep.append("\n");
        return rep.toString();
    }

    /**
     * 提取账号
     *
     * @param str 用户
     * @return {@link DbUsers}
     */
    public static DbUsers fromSrUserRepresentation(String str) {
        // Needs at least four fields; fewer throws ArrayIndexOutOfBoundsException, and a
        // non-integer first or second field throws NumberFormatException.
        String parts[] = str.split(",");
        DbUsers sroffuser = new DbUsers();
        sroffuser.setUversion(Integer.parseInt(parts[0]));
        sroffuser.setId(Integer.parseInt(parts[1]));

        sroffuser.setDBUname(parts[2]);
        sroffuser.setDBpwd(parts[3]);

        return sroffuser;
    }
}
