/*
 * Base class for typed ORMLite DAOs. The constructor obtains the shared DatabaseHelper, reads T
 * from the subclass's generic superclass, and asks the helper for a Dao for that entity.
 */
package com.lorratec.wifibox.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;

/**
 * 所有Dao的基类
 */

public class DatabaseDao<T, K> {

	protected Dao<T, K> dao = null;
	protected DatabaseHelper databaseHelper = null;
	protected Context context = null;

	private Class<T> entityClass;

	@SuppressWarnings("unchecked")
	public DatabaseDao(Context context) {
		databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		// This needs a subclass with concrete type arguments, such as extends DatabaseDao<User,
		// Integer>. A direct instance has no ParameterizedType, so the cast fails. If getDao
		// throws, dao stays null.
		entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]; // 获取父类参数化类型中的实际类型参数
		try {
			dao = databaseHelper.getDao(entityClass);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		this.context = context;
	}
}
