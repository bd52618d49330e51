/*
 * Keeps rows of the nine db_field text columns in a fixed SQLite table, either on the SD card or
 * in phone storage. Inserts and updates go to the SD copy whenever
 * Brasaria_Statics.GetSDCardPath() is non-null and to the phone copy otherwise, with no flag to
 * choose. The SD file sits in a folder named after a product id, and both reads combine the phone
 * copy with the SD copy for the given pdid. Each call opens its own DK_UseSqlLite and closes it
 * before returning.
 */
package brasaria.android.charging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import tools.android.logs.Logs;
import tools.android.sqlite.DK_UseSqlLite;

/*
 * 支付很多的数据库
 */
public class Brasaria_DB_SSID {

	/**
	 * Order is fixed: the updates and GetSSIDFail reach db_payres, db_billingtype and db_zoneid as
	 * indexes 6, 7 and 8, and both ssid_info arrays and returned rows follow this order.
	 */
	public static final String[] db_field = {
		"db_ctime", 	//创建SSID的时间
		"db_ssid",
		"db_pdid",
		"db_cdid",
		"db_pbid",
		"db_price",
		"db_payres",
		"db_billingtype",
		"db_zoneid"
	};
	
	private final String Brasaria_SSID_DB_Name = "Brasaria_SSID_INFO_v1.DB";
	private final String Brasaria_SSID_Table = "Brasaria_SSID_Table";
	/**
	 * Passed with the schema to every open call, on both storage paths.
	 */
	private int Brasaria_SSID_DB_Version = 1;
	/**
	 * One table: an autoincrement dk_id plus the nine db_field columns, all text, in db_field
	 * order.
	 */
	private String[][] Brasaria_SSID_DB_Info = {{Brasaria_SSID_Table,"dk_id integer primary key autoincrement," +
			db_field[0] + " text," +
			db_field[1] + " text," +
			db_field[2] + " text," +
			db_field[3] + " text," +
			db_field[4] + " text," +
			db_field[5] + " text," +
			db_field[6] + " text," +
			db_field[7] + " text," +
			db_field[8] + " text"}};
			
	public Brasaria_DB_SSID(){
		
	}
	
	//保存到Android 数据库
	public long AddAllSSID(Context con, String[] ssid_info){
		// Returns the AddDatatoDB id, or 0 on failure; only one store is written per call.
		long id = 0;
		String sdpath = Brasaria_Statics.GetSDCardPath();
		if(sdpath != null){
			//保存到SD中
			id = AddAllSSIDTOSD(con, ssid_info);
		}else{
			// 保存到手机上
			id = AddAllSSIDTOPHONE(con, ssid_info);
		}
		return id;
	}
	
	//保存到SD卡
	private long AddAllSSIDTOSD(Context con, String[] ssid_info){
		// ssid_info[i] fills db_field[i], so it needs at least nine entries, or the catch returns
		// 0.
		long id = 0;
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		try {
			// The SD folder is per product and uses Brasaria_Statics.PdId, while the update and
			// read methods use the pdid argument, so the two must match to reach the same file.
			sqllite.OpenDBFromSD("/brasaria/ssidinfo_" + Brasaria_Statics.PdId + "/", Brasaria_SSID_DB_Name, Brasaria_SSID_DB_Version, Brasaria_SSID_DB_Info);
			ContentValues values = new ContentValues();
			for(int i=0; i < db_field.length; i++){
				values.put(db_field[i], ssid_info[i]);
			}
			id = sqllite.AddDatatoDB(values, Brasaria_SSID_Table);
			sqllite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			sqllite.CloseDB();
		}
		return id;
	}
	
	//保存到手机
	private long AddAllSSIDTOPHONE(Context con, String[] ssid_info){
		long id = 0;
		// Phone-storage twin of the SD insert, opened with OpenWriteDB and the same schema.
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		try {
			sqllite.OpenWriteDB(Brasaria_SSID_DB_Name, Brasaria_SSID_DB_Version, Brasaria_SSID_DB_Info);
			ContentValues values = new ContentValues();
			for(int i=0; i < db_field.length; i++){
				values.put(db_field[i], ssid_info[i]);
			}
			id = sqllite.AddDatatoDB(values, Brasaria_SSID_Table);
			sqllite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			sqllite.CloseDB();
		}
		return id;
	}
	
	//更新SSID的流程
	public void UpdateAllSSID_PAYRES(Context con, final String ssidkey, final String ssid, final String payres, final String billingtype, final String pdid){
		// pdid picks the SD folder and is dropped on the phone path; rows match when column
		// ssidkey, placed in as a name, equals the escaped ssid value.
		String sdpath = Brasaria_Statics.GetSDCardPath();
		if(sdpath != null){
			//保存到SD中
			UpdateAllSSIDTOSD(con, ssidkey, ssid, payres, billingtype, pdid);
		}else{
			// 保存到手机上
			UpdateAllSSIDTOPHONE(con, ssidkey, ssid, payres, billingtype);
		}
	}
	
	private void UpdateAllSSIDTOSD(Context con, final String ssidkey, final String ssid, final String payres, final String billingtype, final String pdid) {
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		try {
			sqllite.OpenDBFromSD("/brasaria/ssidinfo_" + pdid + "/", Brasaria_SSID_DB_Name, Brasaria_SSID_DB_Version, Brasaria_SSID_DB_Info);			
			// Sets db_payres and db_billingtype in one statement. Example: payres ok, ssidkey
			// db_ssid and ssid s1 give "set db_payres='ok', db_billingtype=... where
			// db_ssid='s1'".
			String sql = "update " + Brasaria_SSID_Table + " set " + db_field[6] + "='" + EscapeSql(payres) + "', "+ db_field[7] + "='" + EscapeSql(billingtype) + "' where " + ssidkey + "='" +  EscapeSql(ssid) + "'";			
			Logs.i("info", "sql == " + sql);
			sqllite.OperateSQL(sql);
			sqllite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			sqllite.CloseDB();
		}
	}
	
	private void UpdateAllSSIDTOPHONE(Context con, final String ssidkey, final String ssid, final String payres, final String billingtype) {
		DK_UseSqlLite sqllite = new DK_UseSqlLite(con);
		try {
			sqllite.OpenWriteDB(Brasaria_SSID_DB_Name, Brasaria_SSID_DB_Version, Brasaria_SSID_DB_Info);			
			// Same statement as the SD path, run against the phone copy.
			String sql = "update " + Brasaria_SSID_Table + " set " + db_field[6] + "='" + EscapeSql(payres) + "', "+ db_field[7] + "='" + EscapeSql(billingtype) + "' where " + ssidkey + "='" +  EscapeSql(ssid) + "'";			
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
		// Example: a'b becomes a''b; null stays null and then concatenates into the SQL as the
		// text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns all rows, phone rows first and then those from the SD folder for pdid, as
	 * String[rows][9], or null when both stores yield none. Rows found in both stores appear
	 * twice, and an exception in one store keeps the rows already read.
	 */
	public String[][] GetSSIDAll(Context con, final String pdid){
		String[][] ssid_info = null;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		DK_UseSqlLite sqllite  = new DK_UseSqlLite(con);
		try {
			//从手机上读取数据
			sqllite.OpenReadDB(Brasaria_SSID_DB_Name, Brasaria_SSID_DB_Version, Brasaria_SSID_DB_Info);
			Cursor c = sqllite.QueryDB(Brasaria_SSID_Table, null, null, null, null, null, null, null);
			if(c != null) {
				int len = c.getCount();
				c.moveToFirst();
				for(int i=0; i<len ;i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					for(int j=0; j < db_field.length; j++){
						String temp = c.getString(c.getColumnIndex(db_field[j]));
						map.put(db_field[j], temp);
					}
					list.add(map);
					c.moveToNext();
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called outside the try so the phone handle is released even if the read threw.
		sqllite.CloseDB();
		String sdpath = Brasaria_Statics.GetSDCardPath();
		// The phone copy was read regardless; this adds the SD copy only when an SD path exists.
		if(sdpath != null){
			//从SD卡读取数据
			sqllite  = new DK_UseSqlLite(con);		
			try {
				sqllite.OpenDBFromSD("/brasaria/ssidinfo_" + pdid + "/", Brasaria_SSID_DB_Name, Brasaria_SSID_DB_Version, Brasaria_SSID_DB_Info);
				Cursor c = sqllite.QueryDB(Brasaria_SSID_Table, null, null, null, null, null, null, null);
				if(c != null) {
					int len = c.getCount();
					c.moveToFirst();
					for(int i=0; i<len ;i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						for(int j=0; j < db_field.length; j++){
							String temp = c.getString(c.getColumnIndex(db_field[j]));
							map.put(db_field[j], temp);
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
		// Example: two phone rows and one SD row give a 3-by-9 array in db_field order.
		if(list.size()>0){
			//获取数据以字符数组形式
			ssid_info = new String[list.size()][db_field.length];
			for(int i=0; i<list.size(); i++){
				HashMap<String, String> map = list.get(i);
				String[] temp = new String[db_field.length];
				for(int j=0; j<temp.length; j++){
					temp[j] = map.get(db_field[j]);
				}
				ssid_info[i] = temp;
			}
		}
		return ssid_info;
	}
	
	/**
	 * Selects rows whose db_payres equals payres_1 or payres_2 and whose db_zoneid equals gzoneid,
	 * reading both stores in the same order as GetSSIDAll.
	 */
	public String[][] GetSSIDFail(Context con, final String payres_1, final String payres_2, final String pdid, final String gzoneid){
		String[][] ssid_info = null;
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		DK_UseSqlLite sqllite  = new DK_UseSqlLite(con);
		try {
			//从手机上读取数据
			sqllite.OpenReadDB(Brasaria_SSID_DB_Name, Brasaria_SSID_DB_Version, Brasaria_SSID_DB_Info);
			// Values are bound in placeholder order: payres_1, payres_2, gzoneid. Example: a, b
			// and z match rows with db_payres a or b in zone z.
			Cursor c = sqllite.QueryDB(Brasaria_SSID_Table, null, "(" + db_field[6] + "=? or " + db_field[6] + "=?) and " + db_field[8] + "=?",new String[]{payres_1, payres_2, gzoneid}, null, null, null, null);
			if(c != null) {
				int len = c.getCount();
				c.moveToFirst();
				for(int i=0; i<len ;i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					for(int j=0; j < db_field.length; j++){
						String temp = c.getString(c.getColumnIndex(db_field[j]));
						map.put(db_field[j], temp);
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
		String sdpath = Brasaria_Statics.GetSDCardPath();
		// pdid only changes which SD folder is searched; the phone copy uses one fixed database
		// name with no per-product split.
		if(sdpath != null){
			//从SD卡读取数据
			sqllite  = new DK_UseSqlLite(con);		
			try {
				sqllite.OpenDBFromSD("/brasaria/ssidinfo_" + pdid + "/", Brasaria_SSID_DB_Name, Brasaria_SSID_DB_Version, Brasaria_SSID_DB_Info);
				Cursor c = sqllite.QueryDB(Brasaria_SSID_Table, null, "(" + db_field[6] + "=? or " + db_field[6] + "=?) and " + db_field[8] + "=?",new String[]{payres_1, payres_2, gzoneid}, null, null, null, null);
				if(c != null) {
					int len = c.getCount();
					c.moveToFirst();
					for(int i=0; i<len ;i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						for(int j=0; j < db_field.length; j++){
							String temp = c.getString(c.getColumnIndex(db_field[j]));
							map.put(db_field[j], temp);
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
		// When no row matches in either store, the result is null, not an empty array.
		if(list.size()>0){
			//获取数据以字符数组形式
			ssid_info = new String[list.size()][db_field.length];
			for(int i=0; i<list.size(); i++){
				HashMap<String, String> map = list.get(i);
				String[] temp = new String[db_field.length];
				for(int j=0; j<temp.length; j++){
					temp[j] = map.get(db_field[j]);
				}
				ssid_info[i] = temp;
			}
		}
		return ssid_info;
	}

}
