/*
 * Stores string rows in one SQLite table, either on the SD card or in phone storage, with the
 * database and table described entirely by constructor arguments. Each public write, update and
 * delete checks Brasaria_Statics.GetSDCardPath() together with IsSD to pick one store. The private
 * helper for that store then opens a fresh DK_UseSqlLite, does one operation and closes it. Reads
 * differ: GetData always reads the phone copy, then appends the SD copy when the same test passes.
 * DB_Field sets the column order used both to build inserts from a value array and to flatten rows
 * back into arrays.
 */
package brasaria.android.charging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import tools.android.logs.Logs;
import tools.android.sqlite.DK_UseSqlLite;

public class Brasaria_DB_GameInfo{
	
	private String DB_Name, Table_Name;
	/**
	 * Column names, in the order that db_value entries and the entries of each returned row
	 * follow.
	 */
	private String[] DB_Field;
	/**
	 * Passed unchanged to every open call as the schema description.
	 */
	private String[][] DB_Info;
	private int DB_Version;
	/**
	 * Only matters when an SD path exists; then it sends writes, updates and deletes to the SD
	 * file and makes GetData read that file too.
	 */
	private boolean IsSD;
	
	public Brasaria_DB_GameInfo(String db_name, String table_name, final String[] db_field, final String[][] db_info, int db_version, boolean issd) {
		this.DB_Name = db_name;
		this.Table_Name = table_name;
		this.DB_Field = db_field;
		this.DB_Info = db_info;
		this.DB_Version = db_version;
		this.IsSD = issd;
	}

	/**
	 * Returns the id from AddDatatoDB, or 0 when the insert throws; only one of the two stores is
	 * written per call.
	 */
	public long AddData(Context con, String[] db_value){
		long id = 0;
		if(Brasaria_Statics.GetSDCardPath() != null && IsSD){
			//保存到SD卡
			id = AddDataToSD(con, db_value);
		}else{
			//保存到手机上
			id = AddDataToPhone(con, db_value);
		}
		Logs.i("info", "AddData, id == " + id);
		return id;
	}
	
	/**
	 * Maps db_value[i] to DB_Field[i], so db_value needs at least as many entries as DB_Field;
	 * extra entries are ignored, and a shorter array ends in the catch, which returns 0.
	 */
	private long AddDataToSD(Context con, String[] db_value) {
		long id = 0;
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		try {
			sqllite.OpenDBFromSD("/brasaria/db/", DB_Name, DB_Version, DB_Info);
			ContentValues values = new ContentValues();
			for(int i=0; i < DB_Field.length; i++){
				values.put(DB_Field[i], db_value[i]);
			}
			id = sqllite.AddDatatoDB(values, Table_Name);
			sqllite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			// CloseDB runs on both the success and the failure path, so no handle stays open after
			// the call.
			sqllite.CloseDB();
		}
		return id;
	}

	/**
	 * Same insert as AddDataToSD, but opens the phone-storage database with OpenWriteDB.
	 */
	private long AddDataToPhone(Context con, String[] db_value) {
		long id = 0;
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		try {
			sqllite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			ContentValues values = new ContentValues();
			for(int i=0; i < DB_Field.length; i++){
				values.put(DB_Field[i], db_value[i]);
			}
			id = sqllite.AddDatatoDB(values, Table_Name);
			sqllite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			sqllite.CloseDB();
		}
		return id;
	}

	/**
	 * Returns every row as String[rows][DB_Field.length], phone rows first and SD rows after, or
	 * null when neither store yields a row. Rows are not merged, so a row kept in both stores
	 * appears twice, and an exception in one store keeps the rows already collected.
	 */
	public String[][] GetData(Context con){
		String[][] db_info = null;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		DK_UseSqlLite sqllite  = new DK_UseSqlLite(con);
		try {
			//从手机上读取数据
			sqllite.OpenReadDB(DB_Name, DB_Version, DB_Info);
			Cursor c = sqllite.QueryDB(Table_Name, null, null, null, null, null, null, null);
			if(c != null) {
				int len = c.getCount();
				// moveToFirst plus a loop bounded by the count visits each row once;
				// getColumnIndex finds each field by name, so the table's own column order does
				// not matter.
				c.moveToFirst();
				for(int i=0; i<len ;i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					for(int j=0; j < DB_Field.length; j++){
						String temp = c.getString(c.getColumnIndex(DB_Field[j]));
						map.put(DB_Field[j], temp);
					}
					list.add(map);
					c.moveToNext();
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called outside the try so it runs whether or not the phone read threw.
		sqllite.CloseDB();
		// Unlike the writes, the phone read above still happens when this test passes.
		if(Brasaria_Statics.GetSDCardPath() != null && IsSD){
			//从SD卡读取数据
			sqllite  = new DK_UseSqlLite(con);		
			try {
				sqllite.OpenDBFromSD("/brasaria/db/", DB_Name, DB_Version, DB_Info);
				Cursor c = sqllite.QueryDB(Table_Name, null, null, null, null, null, null, null);
				if(c != null) {
					int len = c.getCount();
					c.moveToFirst();
					for(int i=0; i<len ;i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						for(int j=0; j < DB_Field.length; j++){
							String temp = c.getString(c.getColumnIndex(DB_Field[j]));
							map.put(DB_Field[j], temp);
						}
						list.add(map);
						c.moveToNext();
					}
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqllite.CloseDB();
		}
		// Copies each map back in DB_Field order; for example, two phone rows and one SD row over
		// three fields give a 3-by-3 array.
		if(list.size()>0){
			//获取数据以字符数组形式
			db_info = new String[list.size()][DB_Field.length];
			for(int i=0; i<list.size(); i++){
				HashMap<String, String> map = list.get(i);
				String[] temp = new String[DB_Field.length];
				for(int j=0; j<temp.length; j++){
					temp[j] = map.get(DB_Field[j]);
				}
				db_info[i] = temp;
			}
		}
		return db_info;
	}
	
	/**
	 * Sets one column to field_value in the rows where key equals key_value; key and field are
	 * column names placed into the SQL as they are, while both values go in quoted after
	 * EscapeSql.
	 */
	public void UpdateData(Context con, final String key, final String key_value, final String field, final String field_value){
		if(Brasaria_Statics.GetSDCardPath() != null && IsSD){
			//保存到SD中
			UpdateDataToSD(con, key, key_value, field, field_value);
		}else{
			// 保存到手机上
			UpdateDataToPhone(con, key, key_value, field, field_value);
		}
	}
	
	private void UpdateDataToSD(Context con, final String key, final String key_value, final String field, final String field_value) {
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		try {
			sqllite.OpenDBFromSD("/brasaria/db/", DB_Name, DB_Version, DB_Info);			
			// Example: a field_value of O'Neil is written as 'O''Neil'; a null value concatenates
			// as the text null inside the quotes.
			final String sql = "update " + Table_Name + " set " + field + "='" + EscapeSql(field_value) + "' where " + key + "='" +  EscapeSql(key_value) + "'";
			Logs.i("info", "sql == " + sql);
			sqllite.OperateSQL(sql);
			sqllite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			sqllite.CloseDB();
		}
	}

	private void UpdateDataToPhone(Context con, final String key, final String key_value, final String field, final String field_value) {
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		try {
			sqllite.OpenWriteDB(DB_Name, DB_Version, DB_Info);			
			final String sql = "update " + Table_Name + " set " + field + "='" + EscapeSql(field_value) + "' where " + key + "='" +  EscapeSql(key_value) + "'";
			Logs.i("info", "sql == " + sql);
			sqllite.OperateSQL(sql);
			sqllite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			sqllite.CloseDB();
		}
	}

	// Doubles single quotes so a value can't break out of its SQL string literal
	private static String EscapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Multi-column form of UpdateData with the same store choice; field and field_value are read
	 * pairwise, so field_value needs at least field.length entries.
	 */
	public void UpdateDataMore(Context con, final String key, final String key_value, final String[] field, final String[] field_value){
		if(Brasaria_Statics.GetSDCardPath() != null && IsSD){
			//保存到SD中
			UpdateDataMoreToSD(con, key, key_value, field, field_value);
		}else{
			// 保存到手机上
			UpdateDataMoreToPhone(con, key, key_value, field, field_value);
		}
	}
	
	private void UpdateDataMoreToSD(Context con, final String key, final String key_value, final String[] field, final String[] field_value) {
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		try {
			sqllite.OpenDBFromSD("/brasaria/db/", DB_Name, DB_Version, DB_Info);
			UpdateMore(sqllite, key, key_value, field, field_value);
			sqllite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			sqllite.CloseDB();
		}
	}

	private void UpdateDataMoreToPhone(Context con, final String key, final String key_value, final String[] field, final String[] field_value) {
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		try {
			sqllite.OpenWriteDB(DB_Name, DB_Version, DB_Info);
			UpdateMore(sqllite, key, key_value, field, field_value);
			sqllite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			sqllite.CloseDB();
		}
	}

	// Sets every field[i] to field_value[i] in the rows where key equals key_value; the values
	// are bound, the field and key names go into the SQL as they are.
	private void UpdateMore(DK_UseSqlLite sqllite, final String key, final String key_value, final String[] field, final String[] field_value) {
		StringBuilder sql = new StringBuilder("update " + Table_Name + " set ");
		// One slot per field plus a final slot for key_value, matching the order of the ? marks.
		// Example: fields a and b give "update T set a=?, b=? where k=?" with args {va, vb,
		// key_value}.
		Object[] args = new Object[field.length + 1];
		for(int i=0; i < field.length; i++){
			sql.append(i == 0 ? "" : ", ").append(field[i]).append("=?");
			args[i] = field_value[i];
		}
		sql.append(" where ").append(key).append("=?");
		args[field.length] = key_value;
		Logs.i("info", "sql == " + sql);
		sqllite.OperateSQL(sql.toString(), args);
	}

	/**
	 * Returns whether the delete helper deleted the database.
	 */
	public boolean DeleteDB(Context con) {
		// Uses the same SD test as the writes, so it removes only the copy those writes go to, not
		// both.
		boolean isok = false;		
		String sdpath = Brasaria_Statics.GetSDCardPath();
		if(sdpath !=null && IsSD){
			isok = DeleteDBFromSD(con, sdpath);
		}else{
			isok = DeleteDBFromPhone(con);
		}
		return isok;
	}
	
	private boolean DeleteDBFromSD(Context con, final String sdpath) {
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		// The path is the SD root plus "/brasaria/db/" plus the database name, the same relative
		// folder used when opening it.
		return sqllite.DeleteDBFromSD(sdpath + "/brasaria/db/" + DB_Name);
	}

	private boolean DeleteDBFromPhone(Context con) {
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		// Deletes by database name alone, with no folder, through DK_UseSqlLite.DeleteDB.
		return sqllite.DeleteDB(DB_Name);
	}

}
