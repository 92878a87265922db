/*
 * Reads and writes device rows through an ORMLite Dao taken from the shared DatabaseHelper in the
 * constructor. Devices are looked up by owner user id, UUID, app version and the DB_drid number,
 * not by the generated id. Each method catches SQLException and prints the stack trace. After
 * that, lookups return null and writes do nothing. Where several rows match, only the first row
 * the database returns is used.
 */
package jieli.kay.devwlanctrl.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import jieli.kay.devwlanctrl.db.bean.DbDevices;

public class DeviceDao {
    private String TAG="DeviceDao";
    /**
     * ORMLite Dao for the device table, keyed by the Integer generated id. Every query and write
     * in this class goes through it.
     */
    private Dao<DbDevices, Integer> devideDaoOpe;
    private DatabaseHelper helper;

    /**
     * 构造函数
     * @param context
     */
    public DeviceDao(Context context) {
        helper = DatabaseHelper.getHelper(context);
        devideDaoOpe = helper.getDao(DbDevices.class);
    }

    /**
     * 添加一个设备
     * @param Device
     */
    public void add(DbDevices Device) {
        try {
            // Inserts a new row, and ORMLite writes the generated id back into Device. Use update
            // for a row that may already exist.
            devideDaoOpe.create(Device);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有设备
     */
    public void deleteAll(){
        try {
            // Loads every row first and passes that list to delete. On an empty table the list is
            // empty and nothing is removed.
            devideDaoOpe.delete(queryAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有
     * @return
     */
    public List<DbDevices> queryAll() {
        // Stays null if the query throws. Callers therefore get null on failure but an empty list
        // for an empty table.
        List<DbDevices> dbDevices = null;
        try {
            dbDevices = devideDaoOpe.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dbDevices;
    }

    /**
     * 更新设备对象
     * @param Device
     */
    public void update(DbDevices Device ){
        try{
            // createOrUpdate updates the row whose id matches. A fresh object whose id is still 0
            // is inserted instead.
            devideDaoOpe.createOrUpdate(Device);
        }catch (SQLException e){

            e.printStackTrace();
        }
    }

    public DbDevices queryUUID(String uuid) {
        List<DbDevices> dbDevice;
        try {
            // Matches on UUID alone, across all users and versions.
            dbDevice = devideDaoOpe.queryBuilder().where()
                    .eq("DB_uuid", uuid).query();
            if (dbDevice.size() > 0) {
                return dbDevice.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据用户表ID和设备ID 查询
     */
    public DbDevices query(int userid, int drid){
        List<DbDevices> dbDevice;
        try{
            // Both conditions must hold. After updateDrid has reset every row, a drid of 0 matches
            // any device of that user.
            dbDevice = devideDaoOpe.queryBuilder().where()
            .eq("DB_uid",userid).and().eq("DB_drid",drid).query();
            if(dbDevice.size() > 0){
                return dbDevice.get(0);
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据版本号与用户ID，设备UUID查找设备
     * @param version
     * @param userid
     * @param uuid
     * @return
     */
    public DbDevices queryDevice(int version, int userid, String uuid) {
        List<DbDevices> dbDevice;
        try {
            // Uses the same three conditions that delete removes by. A non-null result therefore
            // means delete will affect at least that row.
            dbDevice = devideDaoOpe.queryBuilder().where()
                    .eq("DB_uid", userid).and().eq("DB_uuid", uuid)
                    .and().eq("DB_version", version).query();
            if (dbDevice.size() != 0) {
                return dbDevice.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询所有设备
     * @param version
     * @param userid
     * @return
     */
    public List<DbDevices> queryDevices(int version, int userid) {
        List<DbDevices> dbDevice = null;
        try {
            dbDevice = devideDaoOpe.queryBuilder().where()
                    .eq("DB_uid", userid).and().eq("DB_version", version).query();
            // An empty result becomes null, so callers must test for null rather than for an empty
            // list.
            if (dbDevice.size() > 0) {
                return dbDevice;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 查询所有设备
     * @param userid
     * @return
     */
    public List<DbDevices> queryAllUUID(int userid) {
        List<DbDevices> dbDevice = null;
        try {
            dbDevice = devideDaoOpe.queryBuilder().where().eq("DB_uid", userid).query();
            // Returns every device of the user regardless of version. As in queryDevices, no rows
            // gives null.
            if (dbDevice.size() > 0) {
                return dbDevice;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据用户表ID和设备Uuid删除设备
     * @param userid
     * @param uuid
     * @param version
     */
    public void delete(int version, int userid, String uuid) {
        try {
            DeleteBuilder<DbDevices, Integer> deleteBuilder = devideDaoOpe.deleteBuilder();
            // Removes every row matching all three values, not only the first one the lookups
            // would return.
            deleteBuilder.where().eq("DB_uid", userid).and().eq("DB_uuid", uuid).and().eq("DB_version", version);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新所有设备表的设备id
     */
    public void updateDrid(){
        // No where clause is added, so every row of the table, for all users and versions, gets
        // DB_drid 0.
        UpdateBuilder<DbDevices, Integer> updateBuilder = devideDaoOpe.updateBuilder();
        try{
            updateBuilder.updateColumnValue("DB_drid", 0);
            updateBuilder.update();
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /** 删除该用户某应用版本号的所有设备
     *
     * @param version
     * @param userid
     */
    public void deleteDevs(int version,int userid){
        try{
            DeleteBuilder<DbDevices, Integer> deleteBuilder = devideDaoOpe.deleteBuilder();
            // Rows of other versions for the same user are kept.
            deleteBuilder.where().eq("DB_uid",userid).and().eq("DB_version",version);
            deleteBuilder.delete();
        }catch (SQLException e){
            e.printStackTrace();
        }
    }
}
