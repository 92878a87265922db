/*
 * Wraps an ORMLite Dao for DbDevices rows, which the constructor gets from DatabaseHelper, and
 * turns each operation into one create, query, update or delete call. Lookups filter on the
 * DB_uid, DB_uuid, DB_version and DB_drid columns and return the first match. They return null
 * when nothing matches, an argument is out of range or the query fails. Each SQLException is
 * caught and printed, so callers see a failure only as a null result or unchanged data.
 * OrmLiteDbOP sets each row's Integer id before it calls add or update.
 */
package com.jieli.kay.devwidectrl.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.jieli.kay.devwidectrl.db.bean.DbDevices;

import java.sql.SQLException;
import java.util.List;

public class DeviceDao {

    private Dao<DbDevices, Integer> devideDaoOpe;// 这个实体类对应的操作类
    private DatabaseHelper helper;

    private String TAG = "DeviceDao";

    public DeviceDao(Context context) {
        helper = DatabaseHelper.getHelper(context);
        devideDaoOpe = helper.getDao(DbDevices.class);
    }

    /**
     * 增加一个设备
     *
     * @param device
     */
    public void add(DbDevices device) {
        try {
            // A plain insert: if a row with the same id already exists, the insert fails and the
            // exception is only printed.
            devideDaoOpe.create(device);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            // Loads every row through queryAll and then deletes that collection in one call.
            devideDaoOpe.delete(queryAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //所有Devices
    public List<DbDevices> queryAll() {
        List<DbDevices> list = null;
        try {
            list = devideDaoOpe.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 修改device
     *
     * @param d
     */
    public void update(DbDevices d) {
        try {
            // createOrUpdate inserts when no row has this id and overwrites the row when one does,
            // so this one method saves both new and existing devices; addDownloadDevice relies on
            // that.
            devideDaoOpe.createOrUpdate(d);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 映射UUID查询
     *
     * @return
     */
    public DbDevices queryUUID(String uui) {
        try {
            // When several rows share the uuid, only the first one returned by the database is
            // used.
            List<DbDevices> d = devideDaoOpe.queryBuilder().where().eq("DB_uuid", uui).query();
            if (d.size() > 0)
                return d.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据用户id和drid查询设备
     *
     * @param userid
     * @param drid
     * @return
     */

    public DbDevices query(int userid, int drid) {
        // A negative id skips the query and returns null. OrmLiteDbOP.queryUserId yields -1 for an
        // unknown user, so an unknown user gets null here.
        if (userid >= 0 && drid >= 0)
            try {
                List<DbDevices> d = devideDaoOpe.queryBuilder().where().eq("DB_uid", userid).and().eq("DB_drid", drid).query();
                if (d.size() > 0)
                    return d.get(0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return null;
    }

    public DbDevices queryDevice(int android, int userid, String uuid) {
        if (userid >= 0 && uuid != null)
            try {
                // The user id, uuid and Android version must all match; null uuid or negative
                // userid returns null without querying.
                List<DbDevices> d = devideDaoOpe.queryBuilder().where().eq("DB_uid", userid).and().eq("DB_uuid", uuid).and().eq("DB_version", android).query();
                if (d.size() > 0)
                    return d.get(0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return null;
    }

    public List<DbDevices> queryDevices(int android, int userid) {
        if (userid >= 0)
            try {
                List<DbDevices> d = devideDaoOpe.queryBuilder().where().eq("DB_uid", userid).and().eq("DB_version", android).query();
                // Returns null rather than an empty list when no row matches, so callers must test
                // for null.
                if (d.size() > 0)
                    return d;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return null;
    }

    /**
     * 查询用户的所有设备
     *
     * @param userid
     * @return
     */
    public List<DbDevices> queryAllUUID(int userid) {
        if (userid >= 0)
            try {
                // Unlike queryDevices, this does not filter on DB_version, so it returns the
                // user's devices for every version.
                List<DbDevices> d = devideDaoOpe.queryBuilder().where().eq("DB_uid", userid).query();
                if (d.size() > 0)
                    return d;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        return null;
    }

    /**
     * 根据uuid删除一个设备
     *
     * @param android
     * @param userid
     * @param uuid
     */
    public void delete(int android, int userid, String uuid) {
        try {
            // Unlike the query methods, this does not check userid, so -1 from an unknown user is
            // used as a filter value.
            DeleteBuilder<DbDevices, Integer> deleteBuilder = devideDaoOpe.deleteBuilder();
            Where<DbDevices, Integer> where = deleteBuilder.where();
            where.eq("DB_uid", userid).and().eq("DB_uuid", uuid).and().eq("DB_version", android);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将所有device的drid清零
     */
    public void updateDrid() {
        UpdateBuilder<DbDevices, Integer> updateBuilder = devideDaoOpe.updateBuilder();
        try {
            // The builder has no where clause, so DB_drid becomes 0 on every device row.
            // OrmLiteDbOP.queryDeviceDrid then reports -1 for all devices.
            updateBuilder.updateColumnValue("DB_drid", 0);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除用户在该版本下的所有设备
     *
     * @param android
     * @param userid
     */
    public void deleteDevs(int android, int userid) {
        try {
            // A negative userid, as produced for an unknown user name, skips the delete entirely.
            if (userid >= 0) {
                DeleteBuilder<DbDevices, Integer> deleteBuilder = devideDaoOpe.deleteBuilder();
                Where<DbDevices, Integer> where = deleteBuilder.where();
                where.eq("DB_uid", userid).and().eq("DB_version", android);
                deleteBuilder.delete();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
