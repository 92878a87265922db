/*
 * Creates and upgrades the SQLite database jl_wide_ctrl.db through ORMLite and hands out one
 * shared helper. Callers reach it through getHelper, and that one instance then serves every
 * getDao call. A schema version change is applied by dropping and recreating both tables. SQL
 * failures are printed and not rethrown, so callers see missing tables or null DAOs rather than
 * exceptions.
 */
package com.jieli.kay.devwidectrl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import com.jieli.kay.devwidectrl.db.bean.DbDevices;
import com.jieli.kay.devwidectrl.db.bean.DbUsers;

/**
 * ORMLite helper of the cloud library: users and devices (JL_N_* tables), one instance per process.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "jl_wide_ctrl.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Set by the first getHelper call and then kept for the life of the process; the synchronized
     * getter keeps two threads from building two helpers.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the long-lived instance holds no reference
            // to whichever screen first asked for it.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs when the database file is first created. Both calls sit in one try, so if the users
     * table fails, the devices table is not attempted.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DbUsers.class);
            TableUtils.createTable(connectionSource, DbDevices.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any rise of DATABASE_VERSION wipes every stored user and device. Both tables are dropped,
     * with missing tables ignored, and onCreate then rebuilds them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, DbUsers.class, true);
            TableUtils.dropTable(connectionSource, DbDevices.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * As the base method, but a failure is printed and gives null, as in the DAOs that call it.
     */
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        try {
            return super.getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}
