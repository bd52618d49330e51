/*
 * Stores one sync record per call in a local database whose name, table, column list, SQLite-style
 * create string and version are fixed here, passing them to Brasaria_DB_GameInfo along with the
 * row values.
 */
package brasaria.android.charging;

import android.content.Context;

public class Brasaria_SendSynokData
{
	public final String SynokInfo_DB_Name = "SynokInfo_v2.db";
	public final String SynokInfo_DB_Table = "SynokInfoTable";
	/**
	 * The sixteen text columns in the same order as the create string, without the autoincrement
	 * dk_id key.
	 */
	public final String[] SynokInfo_DB_Field = {"orderid","orderstate","userid","mobile","cdid","pbid","smsso","lasttime","pdid","gs","gu","imei","cardno","billingtype","jcm","price"};
	/**
	 * One entry per table, pairing the table name with its column definitions.
	 */
	public final String[][] SynokInfo_DB_Info = {{SynokInfo_DB_Table,"dk_id integer primary key autoincrement,orderid text,orderstate text,userid text,mobile text,cdid text,pbid text,smsso text,lasttime text,pdid text,gs text,gu text,imei text,cardno text,billingtype text,jcm text,price text"}};
	public final int SynokInfo_DB_Version = 2;
	
	public void AddSynokInfo(Context context,String[] info)
	{
		// A new helper is built on every call and none of its state is kept here.
		Brasaria_DB_GameInfo addsynokinfo = new Brasaria_DB_GameInfo(SynokInfo_DB_Name, SynokInfo_DB_Table, SynokInfo_DB_Field, SynokInfo_DB_Info, SynokInfo_DB_Version, false);
		addsynokinfo.AddData(context, info);
	}
	
}
