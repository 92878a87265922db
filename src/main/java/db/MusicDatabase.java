/*
 * Keeps the remote box's list of local music entries as FilePathItem rows in one SQLite table,
 * with an id, a parent id, a subitem CRC, a visit flag and the item's raw bytes. All instances
 * share one static handle. The constructor creates the file through the helper and then closes it,
 * so callers must call open() before reading or writing rows, and close() on any instance closes
 * the handle for all of them. Reads rebuild each item from its blob and then overwrite its fields
 * from the columns. Saves replace the whole table in one transaction.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import hub.FilePathItem;

import java.util.ArrayList;
import java.util.List;

import jieli.kay.devwlanctrl.debug.Jlog;

/**
 * 远端盒子保存的本地音乐，其数据库的管理。
 */

public class MusicDatabase {
	private static String TAG = MusicDatabase.class.getSimpleName();
	private static final String DB_NAME = "remote_filenames.db";
	private static final String REMOTE_MUSIC_FILE_PATH_ITEMS_TABLE = "remote_music_file_path_items";
	private static final int DB_VERSION = 1;
	private MyDBOpenHelper dbOpenHelper = null;
	/**
	 * Static, so open(), close() and the static methods of every instance act on this one handle.
	 */
	private static SQLiteDatabase dbWritable = null;

	private Context mContext;
	private String mDbPath;

	public MusicDatabase(Context ctx) {
		mContext = ctx;
		// Resolved once so that open() can reopen the same file directly, without the helper.
		mDbPath = mContext.getDatabasePath(DB_NAME).getAbsolutePath();
		dbOpenHelper = new MyDBOpenHelper(mContext, DB_NAME, null, DB_VERSION);
		// Makes the file exist and runs onCreate or onUpgrade when needed. The handle is closed
		// right after, so a new instance starts closed.
		dbWritable = dbOpenHelper.getWritableDatabase();
	
		if (dbWritable != null && dbWritable.isOpen()) {
			dbWritable.close();
		}
	}

	public void open() {
		// Reopens only when there is no handle or it is closed, so repeated calls keep the current
		// handle.
		if (dbWritable == null || !dbWritable.isOpen()) {
			dbWritable = SQLiteDatabase.openDatabase(mDbPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} 
	}

	public void close() {
		if (dbWritable != null && dbWritable.isOpen()) {
			dbWritable.close();
		}
	}

	public static boolean isOpen() {
		if (dbWritable != null) {
			return dbWritable.isOpen();
		}
		return false;
	}

	/**
	 * These transaction wrappers do nothing while the handle is closed. Begin and end must be
	 * called on the same open handle.
	 */
	public void beginTransaction() {
		if (dbWritable != null && dbWritable.isOpen()) {
			dbWritable.beginTransaction();
		}
	}

	public void setTransactionSuccessful() {
		if (dbWritable != null && dbWritable.isOpen()) {
			dbWritable.setTransactionSuccessful();
		}
	}

	public void endTransaction() {
		if (dbWritable != null && dbWritable.isOpen()) {
			dbWritable.endTransaction();
		}
	}

	/**
	 * Returns 0 when the statement runs, including when the table already exists. Returns -1 when
	 * the handle is closed or execSQL throws, and the exception is swallowed.
	 */
	public static long createFilePathItemTable() {
		long result = -1;
		if (!isOpen()) {
			Jlog.e(TAG, "Database is unusable, open it first!");
		} else {
			String sqlCmd = String
					.format("CREATE TABLE IF NOT EXISTS [%s] (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s BOOLEAN, %s INTEGER, %s BLOB )",
							getFilesTypeTable(), "_id",
							"_parent_id", "_subitem_crc",
							"_visit", "_rawdata" );
			try {
				// createTable
				dbWritable.execSQL(sqlCmd);
				result = 0;
			} catch (Exception e) {
				
			}
		}
		return result;
	}

	/**
	 * Replaces the whole table: drop, recreate, then insert each non-null item inside one
	 * transaction. If any step throws, nothing is committed and the old rows stay. Needs an open
	 * handle, because there is no isOpen() check here. Returns 0 on success and -1 if any step throws.
	 */
	public long saveFilePathItemList(List<FilePathItem> fileList) {
		long result = 0;
		try {
			dbWritable.beginTransaction();
			String sqlCmdRemove = "DROP TABLE IF EXISTS " + getFilesTypeTable();
			dbWritable.execSQL(sqlCmdRemove);
			String sqlCmd = String
					.format("CREATE TABLE IF NOT EXISTS [%s] (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s BOOLEAN, %s INTEGER, %s BLOB )",
							getFilesTypeTable(), "_id",
							"_parent_id", "_subitem_crc",
							"_visit", "_rawdata" );
			dbWritable.execSQL(sqlCmd);
			String cmdhead = "insert into " + getFilesTypeTable()
					+ "('_id', '_parent_id', '_subitem_crc', '_visit', '_rawdata')values(?,?,?,?,?)";
			Object[] objs = null;
			int nCount = fileList.size();
			for (int i = 0; i < nCount; i++) {
				FilePathItem item = fileList.get(i);
				if (item != null) {
					// The item's own mId is bound to _id, so stored ids match the list. A repeated
					// id breaks the primary key, throws, and rolls back the whole save.
					objs = new Object[] { item.mId, item.mParentId,
							item.mSubItemsCrc, item.mIsJustVisit, item.mRawDataBuf };
					dbWritable.execSQL(cmdhead, objs);
				}
			}
			dbWritable.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		} finally {
			// When setTransactionSuccessful was not reached, ending here rolls back the drop, the
			// create and all inserts.
			dbWritable.endTransaction();
		}
		return result;
	}

	public List<FilePathItem> getDBFilePathItemList() {
		List<FilePathItem> fileList = null;
		// Returns null when closed, and an empty list when the table has no rows.
		if (!isOpen()) {
			Jlog.e(TAG, "Database is unusable, open it first!");
		} else {
			fileList = new ArrayList<FilePathItem>();
			// Makes sure the table exists so the query does not fail on a fresh database.
			createFilePathItemTable();
			// An empty projection array selects every column.
			Cursor cursor = dbWritable.query(getFilesTypeTable(), new String[]{}, null, null, null, null, null);
			while (cursor.moveToNext()) {
				byte[] rawbuf = cursor.getBlob(cursor.getColumnIndex("_rawdata"));
				// Rows whose blob FilePathItem.create turns into null are left out.
				FilePathItem item = FilePathItem.create(rawbuf);
				if(item != null){
					item.mId = cursor.getInt(cursor.getColumnIndex("_id"));
					item.mParentId = cursor.getInt(cursor.getColumnIndex("_parent_id"));
					// Stored as an integer and narrowed back to a short. For _visit, any nonzero
					// value reads as true.
					item.mSubItemsCrc = (short) cursor.getInt(cursor.getColumnIndex("_subitem_crc"));
					item.mIsJustVisit = cursor.getInt(cursor.getColumnIndex("_visit")) == 0 ? false : true;
					fileList.add(item);
				}
			}
			cursor.close();
			for(FilePathItem it : fileList){
				Jlog.w("db", "===>" +it.toString());
			}
		}
		return fileList;
	}

	public long insertFilePathItem(FilePathItem item, int typeOftable) {
		long result = -1;
		if (!isOpen() || item ==null) {
			Jlog.e(TAG, "Database is unusable, open it first!");
		} else {		
			ContentValues cv = new ContentValues();
			// A null _id lets SQLite assign the next autoincrement id, so item.mId is ignored. The
			// result is the new row id, or -1.
			cv.put("_id", (Integer)null);
			cv.put("_parent_id", item.mParentId);
			cv.put("_subitem_crc", item.mSubItemsCrc);
			cv.put("_visit", item.mIsJustVisit);
			cv.put("_rawdata", item.mRawDataBuf);
			result = dbWritable.insert("[" + getFilesTypeTable() + "]", null, cv);
		}
		return result;
	}
	
	/**
	 * Finds the row by item.mId and rewrites only the CRC, visit flag and raw data. The parent id
	 * is kept. Returns the number of rows changed, or 0 when closed or when item is null.
	 */
	public int updateFilePathItem(FilePathItem item, int typeOftable) {
		int result = 0;
		if (!isOpen() || item ==null) {
			Jlog.e(TAG, "Database is unusable, open it first!");
		} else {
			String  WHERECAUSE = "_id" + "=?";
			String[] WHEREARGS = new String[]{Integer.toString(item.mId)};
			ContentValues cv = new ContentValues();
			cv.put("_subitem_crc", item.mSubItemsCrc);
			cv.put("_visit", item.mIsJustVisit);
			cv.put("_rawdata", item.mRawDataBuf);
			result = dbWritable.update("[" + getFilesTypeTable() + "]", cv, WHERECAUSE, WHEREARGS);
		}
		return result;
	}
	
	/**
	 * Deletes by item.mId and returns the number of rows removed, or 0 when closed or when item is
	 * null.
	 */
	public int deleteFilePathItem(FilePathItem item, int typeOftable) {
		int result = 0;
		if (!isOpen() || item ==null) {
			Jlog.e(TAG, "Database is unusable, open it first!");
		} else {
			String  WHERECAUSE = "_id" + "=?";
			String[] WHEREARGS = new String[]{Integer.toString(item.mId)};
			result = dbWritable.delete("[" + getFilesTypeTable() + "]", WHERECAUSE, WHEREARGS);
		}
		return result;
	}

	/**
	 * 清空文件相关的表。
	 * @return 删除的行数
	 */
	public int removeAll() {
		// Goes through the helper rather than the shared handle, so it does not depend on open().
		// The null where clause removes every row but keeps the table.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		return db.delete("[" + REMOTE_MUSIC_FILE_PATH_ITEMS_TABLE + "]", null, null);
	}
	
	private static String getFilesTypeTable() {
		return REMOTE_MUSIC_FILE_PATH_ITEMS_TABLE;
	}

	private static class MyDBOpenHelper extends SQLiteOpenHelper {
		String TAG = "MyDBHelper";

		public MyDBOpenHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(ctx, name, factory, version);
		}

		/**
		 * Creates no table; the table is made on demand by createFilePathItemTable or
		 * saveFilePathItemList. The new database becomes the shared handle.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			dbWritable = db;
			Jlog.v(TAG, "onCreate");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table and all saved entries.
			db.execSQL("DROP TABLE IF EXISTS " + REMOTE_MUSIC_FILE_PATH_ITEMS_TABLE);
		    onCreate(db);
			Jlog.v("TAG", "onUpgrade");
		}

	}
}
