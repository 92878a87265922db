/*
 * Maps one row of JL_W_device_table through ORMLite annotations: the generated id, owner user id,
 * UUID, DB_drid number, app version, two key strings and descriptive device fields. Besides plain
 * accessors, getDeviceRepresentation and fromSrDeviceRepresentation turn the version, user id,
 * UUID and key into a comma-separated line and back.
 */
package jieli.kay.devwlanctrl.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 设备信息表
 */
@DatabaseTable(tableName = "JL_W_device_table")
public class DbDevices {
    /**
     * Filled in by the database on insert. Leave it at 0 on a new object so createOrUpdate inserts
     * rather than updates.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**用户ID*/
    @DatabaseField(columnName = "DB_uid")
    private int DB_uid;

    /**DEVICE_UUid*/
    @DatabaseField(columnName = "DB_uuid")
    private String DB_uuid;

    /**数据库ID编号*/
    @DatabaseField(columnName = "DB_drid")
    private int DB_drid;

    /**应用版本号*/
    @DatabaseField(columnName = "DB_version")
    private int DB_version;

    /**设备密钥*/
    @DatabaseField
    private String DB_dkey;

    /**加密设备密钥*/
    @DatabaseField(columnName = "DB_ekey")
    private String DB_ekey;

    /**设备类型*/
    @DatabaseField(columnName = "DB_type")
    private int type;

    /**设备厂商*/
    @DatabaseField(columnName = "DB_class")
    private String classBuf;

    /**设备型号*/
    @DatabaseField(columnName = "DB_num")
    private String numBuf;

    /**设备名字*/
    @DatabaseField(columnName = "DB_deviceName")
    private String deviceName;

    /**
     * ORMLite builds instances through this no-argument constructor when reading rows.
     */
    public DbDevices() {
    }

    /**
     * Stores dkey in both key fields, so a new device starts with DB_ekey equal to DB_dkey.
     * DB_drid and the descriptive fields keep their defaults.
     */
    public DbDevices(int version, int uid, String uuid, String dkey) {
        this.DB_version = version;
        this.DB_uid = uid;
        this.DB_uuid = uuid;
        this.DB_dkey = dkey;
        this.DB_ekey = dkey;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserid(int uid) {
        DB_uid = uid;
    }

    public int getUserid() {
        return DB_uid;
    }

    public void setDBDrid(int drid) {
        DB_drid = drid;
    }

    public int getDBDrid() {
        return DB_drid;
    }

    public void setDBuuid(String uuid) {
        DB_uuid = uuid;
    }

    public String getDBuuid() {
        return DB_uuid;
    }

    public void setDBversion(int version) {
        DB_version = version;
    }

    public int getDBversion() {
        return DB_version;
    }

    public void setDBdkey(String dkey) {
        DB_dkey = dkey;
    }

    public String getDBdkey() {
        return DB_dkey;
    }

    public void setDBekey(String ekey) {
        DB_ekey = ekey;
    }

    public String getDBekey() {
        return DB_ekey;
    }

    public void setDBtype(int type) {
        this.type = type;
    }

    public int getDBtype() {
        return type;
    }

    public void setDBclass(String classBuf) {
        this.classBuf = classBuf;
    }

    public String getDBclass() {
        return classBuf;
    }

    public void setDBnum(String numBuf) {
        this.numBuf = numBuf;
    }

    public String getDBnum() {
        return numBuf;
    }

    public void setDBdeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDBdeviceName() {
        return deviceName;
    }

    /**
     * Sets the four descriptive fields together. None of them appear in toString or
     * getDeviceRepresentation.
     */
    public void setDevicesMsg(int type, String classBuf, String numBuf, String deviceName){
        this.setDBtype(type);
        this.setDBclass(classBuf);
        this.setDBnum(numBuf);
        this.setDBdeviceName(deviceName);
    }

    @Override
    public String toString() {
        // Leaves out type, class, model number and name. The trailing newline puts one device per
        // line when several are concatenated.
        return "TBDevice [id=" + id + ", uid=" + DB_uid + ", uuid=" + DB_uuid +
                ", drid=" + DB_drid + ", version=" + DB_version + ", dekey=" + DB_dkey + ", enkey=" + DB_ekey + "]\n";
    }

    /**
     * 生成设备的字符串表示：版本号,用户ID,UUID,设备密钥
     * @return
     */
    public String getDeviceRepresentation() {
        // For version 2, user 5, UUID "u1" and key "k", this builds "2,5,u1,k\n". The id, DB_drid
        // and DB_ekey are not included.
        StringBuilder rep = new StringBuilder();
        rep.append(this.DB_version).append(",");
        rep.append(this.DB_uid).append(",");
        rep.append(this.DB_uuid).append(",");
        rep.append(this.DB_dkey);
        rep.append("\n");
        return rep.toString();
    }

    /**
     * Parses a string created by {@link #getDeviceRepresentation()}.
     *
     * @param str
     * @return {@link DbDevices}
     */
    public static DbDevices fromSrDeviceRepresentation(String str) {
        // Fields are read by position, so a UUID or key containing a comma shifts them. Fewer than
        // four parts throws ArrayIndexOutOfBoundsException, and a non-numeric first or second part
        // throws NumberFormatException.
        String parts[] = str.split(",");
        DbDevices sroffuser = new DbDevices();
        sroffuser.setDBversion(Integer.parseInt(parts[0]));
        sroffuser.setUserid(Integer.parseInt(parts[1]));

        sroffuser.setDBuuid(parts[2]);
        sroffuser.setDBdkey(parts[3]);
        // DB_ekey is set from the same part as DB_dkey, as in the four-argument constructor. The
        // id and DB_drid stay 0.
        sroffuser.setDBekey(parts[3]);

        return sroffuser;
    }
}
