/*
 * Wraps an ORMLite Dao for DbUsers rows, which the constructor gets from DatabaseHelper. It looks
 * users up by id, by srid, by name plus version and by most recent login, and it also inserts,
 * updates, deletes and resets rows. Each lookup returns the first matching row, or null or -1 when
 * none matches or the query fails. SQLExceptions are caught and printed instead of thrown.
 * OrmLiteDbOP uses queryName to turn a user name and Android version into the id that keys device
 * rows.
 */
package com.jieli.kay.devwidectrl.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jieli.kay.devwidectrl.db.bean.DbUsers;

import java.sql.SQLException;
import java.util.List;

public class UsersDao {
    private Dao<DbUsers, Integer> userDaoOpe;
    private DatabaseHelper helper;
    private Context context;

    public UsersDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getHelper(context);
        userDaoOpe = helper.getDao(DbUsers.class);
    }

    /**
     * 添加一个用户
     *
     * @param user
     */
    public void add(DbUsers user) {
        try {
            // Fields of an existing row with the same id are not changed;
            // OrmLiteDbOP.addUserInform uses updategrade for users that already exist.
            userDaoOpe.createIfNotExists(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询用户
     *
     * @param UserId
     * @return
     */
    public DbUsers get(int UserId) {
        DbUsers user = null;
        try {
            // queryForId returns null when no row has this id.
            user = userDaoOpe.queryForId(UserId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    public int queryUserId(int SridId) {
        try {
            // Returns the first user with this srid, or -1. After updateSrid sets every srid to 0,
            // SridId 0 matches every user.
            List<DbUsers> d = userDaoOpe.queryBuilder().where().eq("DB_srid", SridId).query();
            if (d.size() > 0) {
                return d.get(0).getId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public DbUsers queryUser(int UserId) {
        try {
            // Filters on the DB_id column instead of using queryForId and returns null when no row
            // matches.
            List<DbUsers> d = userDaoOpe.queryBuilder().where().eq("DB_id", UserId).query();
            if (d.size() > 0) {
                return d.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查手机端名字
     *
     * @param And_version
     * @param curr_user
     * @return
     */
    public DbUsers queryName(int And_version, String curr_user) {
        try {
            // Both the name and the version must match, so the same name under another Android
            // version is a separate user.
            List<DbUsers> d = userDaoOpe.queryBuilder().where().eq("DB_name", curr_user).and().eq("u_version", And_version).query();
            if (d.size() > 0) {
                return d.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据srid和版本查询用户
     * @param And_version
     * @param sr_id
     * @return
     */
    public DbUsers query(int And_version, int sr_id) {
        try {
            List<DbUsers> d = userDaoOpe.queryBuilder().where().eq("DB_srid", sr_id).and().eq("u_version", And_version).query();
            if (d.size() > 0) {
                return d.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除用户
     * @param android
     * @param userid
     */
    public void deleteUser(int android, int userid) {
        try {
            // Deletes only the first row that matches both id and version.
            List<DbUsers> d = userDaoOpe.queryBuilder().where().eq("DB_id", userid).and().eq("u_version", android).query();
            if (d.size() > 0) {
                userDaoOpe.delete(d.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新用户
     */
    public void updateUser(DbUsers user) {
        try {
            // update changes only a row that already exists; updategrade below inserts a row when
            // its id is absent.
            userDaoOpe.update(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void updategrade(DbUsers user) {
        try {
            userDaoOpe.createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改user表 将所有srid清空
     */
    public void updateSrid() {
        UpdateBuilder<DbUsers, Integer> updateBuilder = userDaoOpe.updateBuilder();
        try {
            // There is no where clause, so DB_srid becomes 0 for every user row.
            updateBuilder.updateColumnValue("DB_srid", 0);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 全部删除
     */
    public void deleteAll() {
        try {
            // Loads every row through queryAll and then deletes that collection.
            userDaoOpe.delete(queryAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全部查询
     *
     * @return
     */
    public List<DbUsers> queryAll() {
        List<DbUsers> list = null;
        try {
            list = userDaoOpe.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询最后更新用户
     *
     * @return
     */
    public int queryLastUser() {
        try {
            // Sorting on lastest in descending order puts the most recently saved user first,
            // because addUserInform stores the time in milliseconds. An empty table or a failed
            // query gives -1.
            List<DbUsers> d = userDaoOpe.queryBuilder().orderBy("lastest", false).query();
            if (d.size() > 0)
                return d.get(0).getId();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
