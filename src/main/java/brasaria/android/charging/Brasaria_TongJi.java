package brasaria.android.charging;

import android.content.Context;

/**
 * The statistics of one game session: a row per session in the game info database, keyed by the
 * time the game was entered.
 */
public class Brasaria_TongJi {
	public final String GameInfo_DB_Name = "GameInfo_v1.db";
	public final String GameInfo_DB_Table = "GameInfoTable";
	public final String[] GameInfo_DB_Field = {"game_stime", "game_go_charg_confirm"};
	public final String[][] GameInfo_DB_Info = {{GameInfo_DB_Table, "dk_id integer primary key autoincrement,game_stime text,game_go_charg_confirm text"}};
	public final int GameInfo_DB_Version = 1;

	public int Charg_Confirm_Number = 0;
	public String EnterGameTime;

	private Brasaria_DB_GameInfo GetDB() {
		return new Brasaria_DB_GameInfo(GameInfo_DB_Name, GameInfo_DB_Table, GameInfo_DB_Field, GameInfo_DB_Info, GameInfo_DB_Version, false);
	}

	/** Starts the session: its time, and its row. */
	public void EnterGame(Context context) {
		EnterGameTime = Brasaria_Statics.CreateSSID();
		Charg_Confirm_Number = 0;
		GetDB().AddData(context, new String[] {EnterGameTime, "" + Charg_Confirm_Number});
	}

	public void UpdateGameInfo(Context context, String key, String key_value, String field, String field_value) {
		GetDB().UpdateData(context, key, key_value, field, field_value);
	}
}
