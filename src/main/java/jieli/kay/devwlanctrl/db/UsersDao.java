/*
 * Reads and writes user rows through an ORMLite Dao taken from the shared DatabaseHelper when the
 * object is built. Users are found by generated id, by DB_srid, by name within an app version, or
 * by the lastest column for the most recent login. Each method catches SQLException and prints it.
 * After that, lookups return null, or -1 for the methods that return an id, and writes do nothing.
 * Where several rows match, only the first row the database returns is used.
 */
package jieli.kay.devwlanctrl.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import jieli.kay.devwlanctrl.db.bean.DbUsers;

/**
 * 用户信息表的增删改查功能
 */
public class UsersDao {
    private Dao<DbUsers, Integer> userDaoOpe;
    private DatabaseHelper helper;
    private Context context;

    /**
     *  构造函数
     * @param context
     */
    public UsersDao(Context context) {
        this.context = context;
        helper = DatabaseHelper.getHelper(context);
        userDaoOpe = helper.getDao(DbUsers.class);
    }

    /**
     *  添加用户
     * @param dbUsers
     */
    public void add(DbUsers dbUsers) {
        try {
            // createIfNotExists inserts only when no row with this id exists. For an existing id
            // the stored row is left unchanged, so use updategrade to overwrite it.
            userDaoOpe.createIfNotExists(dbUsers);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户
     * @param id
     * @return
     */
    public DbUsers get(int id) {
        DbUsers Usr = null;
        try {
            // queryForId returns null when no row has this id, the same value returned when the
            // query fails.
            Usr = userDaoOpe.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Usr;
    }

    /**
     * 查询srid为**的里面，绑定的用户表id
     * @param srid
     * @return id
     */
    public int queryUserId(int srid){
        List<DbUsers> dbUser;
        DbUsers dbUsr;
        try {
            // Returns the generated id of the first user with this srid.
            dbUser = userDaoOpe.queryBuilder().where().eq("DB_srid",srid).query();
            if(dbUser.size() > 0){
                dbUsr = dbUser.get(0);
                return dbUsr.getId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // -1 is the not-found value, returned both for no match and for a failed query.
        return -1;
    }

    /**
     * 通过用户表ID匹配到DB_id
     *
     * @param ID
     * @return
     */
    public DbUsers queryUser(int ID) {
        List<DbUsers> dbUser;
        try {
            dbUser = userDaoOpe.queryBuilder().where().eq("DB_id", ID).query();
            if (dbUser.size() > 0) {
                return dbUser.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 根据版本号与用户名查询用户
     * @param version
     * @return
     */
    public DbUsers queryName(int version,String name){
        List<DbUsers> dbUser;
        try {
            // Name and version must both match. For example, a user "a" stored with version 1 is
            // not found when asked for version 2.
            dbUser = userDaoOpe.queryBuilder().where().eq("DB_name",name).and().eq("u_version",version).query();
            if (dbUser.size() > 0) {
                return dbUser.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 更新用户对象
     * @param Usr
     */
    public void updateUser(DbUsers Usr ){
        try{
            // update only changes an existing row matched by id. Unlike updategrade, it inserts
            // nothing when the row is absent.
            userDaoOpe.update(Usr);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     *  修改用户
     * @param Usr
     */
    public void updategrade(DbUsers Usr) {
        try {
            userDaoOpe.createOrUpdate(Usr);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新所有用户表的srid
     */
    public void updateSrid() {
        UpdateBuilder<DbUsers, Integer> updateBuilder = userDaoOpe.updateBuilder();
        try {
            // With no where clause, every user row gets DB_srid 0. Afterwards query and
            // queryUserId find a user only for srid 0.
            updateBuilder.updateColumnValue("DB_srid", 0);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有
     */
    public void deleteAll() {
        try {
            // Deletes the rows returned by queryAll. An empty table gives an empty list, and
            // nothing is deleted.
            userDaoOpe.delete(queryAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有数据
     *
     * @return
     */
    public List<DbUsers> queryAll(){
        List<DbUsers> dbUsers = null;
        try{
            dbUsers = userDaoOpe.queryForAll();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return dbUsers;
    }

    /**
     * 根据版本号与SRID 查询用户
     * @param version
     * @param srid
     * @return
     */
    public DbUsers query(int version, int srid) {
        List<DbUsers> dbUser;
        try {
            dbUser = userDaoOpe.queryBuilder().where().eq("DB_srid", srid).and()
                    .eq("u_version", version).query();
            if (dbUser.size() > 0) {
                return dbUser.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除用户
     * @param ver 版本号
     * @param user 用户ID
     */
    public void deleteUser(int ver, int user) {
        List<DbUsers> dbUsers;
        try {
            // Both id and version must agree, so a wrong version deletes nothing. Only the first
            // match is removed.
            dbUsers = userDaoOpe.queryBuilder().where().eq("DB_id", user).and().eq("u_version", ver).query();
            if (dbUsers.size() > 0)
                userDaoOpe.delete(dbUsers.get(0));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取上一次登陆的用户
     */
    public int queryLastUser(){
        List<DbUsers> dbUsers;
        try{
            // Sorts descending on lastest, so the first row holds the largest value. Its id is
            // returned, or -1 when the table is empty.
            dbUsers = userDaoOpe.queryBuilder().orderBy("lastest",false).query();
            if(dbUsers.size() >0){
               return dbUsers.get(0).getId();
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
        return -1;
    }
}
