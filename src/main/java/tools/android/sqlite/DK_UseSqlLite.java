/*
 * Wraps one SQLite database per instance. One of the open methods must run first; after that,
 * inserts, raw SQL and queries all go to the stored handle, and CloseDB releases it. Tables come
 * from {name, column definitions} pairs and are created only when the database is new. On the app
 * path this happens in the helper's onCreate; on the external-storage path it happens when the
 * file's version reads 0.
 */
package tools.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * One SQLite database at a time, in the app's database storage or under the external storage
 * directory. Each {table, columns} of the info given is created when the database is new.
 */
public class DK_UseSqlLite {
	private Context mContext;
	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDB;

	public DK_UseSqlLite(Context context) {
		mContext = context;
	}

	private static void CreateTables(SQLiteDatabase db, String[][] info) {
		for (String[] table : info) {
			// table[1] is pasted in as the column list, so {"T", "name text"} becomes "create
			// table if not exists T (name text)".
			db.execSQL("create table if not exists " + table[0] + " (" + table[1] + ")");
		}
	}

	private SQLiteOpenHelper GetHelper(String name, int version, final String[][] info) {
		mHelper = new SQLiteOpenHelper(mContext, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				CreateTables(db, info);
			}

			// Upgrading does nothing, so a higher version number leaves the existing tables and
			// rows as they are.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return mHelper;
	}

	public void OpenWriteDB(String name, int version, String[][] info) {
		mDB = GetHelper(name, version, info).getWritableDatabase();
	}

	public void OpenReadDB(String name, int version, String[][] info) {
		mDB = GetHelper(name, version, info).getReadableDatabase();
	}

	public void OpenDBFromSD(String folder, String name, int version, String[][] info) {
		// folder is appended to the storage path as it stands, so it must carry its own leading
		// separator.
		File dir = new File(Environment.getExternalStorageDirectory() + folder);
		dir.mkdirs();
		mDB = SQLiteDatabase.openOrCreateDatabase(new File(dir, name), null);
		// A brand-new file reports user_version 0. Setting the version afterwards keeps the tables
		// from being created again on the next open.
		if (mDB.getVersion() == 0) {
			CreateTables(mDB, info);
			mDB.setVersion(version);
		}
	}

	public long AddDatatoDB(ContentValues values, String table) {
		return mDB.insert(table, null, values);
	}

	public void OperateSQL(String sql) {
		mDB.execSQL(sql);
	}

	public void OperateSQL(String sql, Object[] bindArgs) {
		mDB.execSQL(sql, bindArgs);
	}

	public Cursor QueryDB(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * Both fields are nulled, so a second call finds nothing to close.
	 */
	public void CloseDB() {
		if (mDB != null) {
			mDB.close();
			mDB = null;
		}
		if (mHelper != null) {
			mHelper.close();
			mHelper = null;
		}
	}

	public boolean DeleteDB(String name) {
		return mContext.deleteDatabase(name);
	}

	public boolean DeleteDBFromSD(String path) {
		return SQLiteDatabase.deleteDatabase(new File(path));
	}
}
