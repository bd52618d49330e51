/*
 * Robolectric tests of the local records: orders kept by SSID, per-session game info, synok info
 * and encrypted records. Each kind is run on internal storage and, where the code supports it, on
 * external storage once that is mounted. Values with apostrophes check that updates and lookups
 * keep quotes intact.
 */
package brasaria.android.charging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final String[] fields = {"name", "score", "note"};
	private final String[][] info = {{"T", "dk_id integer primary key autoincrement,name text,score text,note text"}};

	/**
	 * Builds a row in the nine-field order layout. Index 1 is the ssid, 6 the pay result, 7 the
	 * field the update below replaces, and 8 the zone.
	 */
	private static String[] order(String ssid, String payres, String zone) {
		return new String[] {"t", ssid, "pd", "cd", "pb", "6", payres, "sms", zone};
	}

	// Adds three orders, marks the O'Neil one as failed, and reads them back on whichever store is in use.
	private void ssidJob() {
		Brasaria_Statics.PdId = "pd";
		Brasaria_DB_SSID db = new Brasaria_DB_SSID();
		assertTrue(db.AddAllSSID(context, order("1", "0", "z1")) > 0);
		db.AddAllSSID(context, order("O'Neil", "9", "z1"));
		db.AddAllSSID(context, order("3", "0", "z2"));
		// Sets pay result 2 and field 7 to "it's" on the order whose ssid is O'Neil under pd.
		db.UpdateAllSSID_PAYRES(context, "db_ssid", "O'Neil", "2", "it's", "pd");

		String[][] all = db.GetSSIDAll(context, "pd");
		assertEquals(3, all.length);
		assertArrayEquals(new String[] {"t", "O'Neil", "pd", "cd", "pb", "6", "2", "it's", "z1"}, all[1]);
		// Looks up zone z1 with pay results 0 and 2. The z2 order is left out, and the two z1
		// orders come back in insertion order.
		String[][] failed = db.GetSSIDFail(context, "0", "2", "pd", "z1");
		assertEquals(2, failed.length);
		assertEquals("1", failed[0][1]);
		assertEquals("O'Neil", failed[1][1]);
	}

	@Test
	public void ordersOnThePhone() {
		ssidJob();
		// Without mounted storage the orders go to the app's own database directory.
		assertTrue(context.getDatabasePath("Brasaria_SSID_INFO_v1.DB").exists());
		Brasaria_Statics.DeletePayDB(context, "Brasaria_SSID_INFO_v1.DB");
		assertFalse(context.getDatabasePath("Brasaria_SSID_INFO_v1.DB").exists());
	}

	@Test
	public void ordersOnTheCard() {
		// Once storage is mounted, the same job writes under brasaria/ssidinfo_<PdId> on the card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ssidJob();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "brasaria/ssidinfo_pd/Brasaria_SSID_INFO_v1.DB").exists());
	}

	@Test
	public void gameInfoOnThePhone() {
		Brasaria_DB_GameInfo db = new Brasaria_DB_GameInfo("G.db", "T", fields, info, 1, false);
		db.AddData(context, new String[] {"a", "1", "x"});
		db.AddData(context, new String[] {"b", "2", "y"});
		db.UpdateData(context, "name", "a", "score", "5");
		db.UpdateDataMore(context, "name", "b", new String[] {"score", "note"}, new String[] {"7", "O'Neil"});
		assertArrayEquals(new String[][] {{"a", "5", "x"}, {"b", "7", "O'Neil"}}, db.GetData(context));

		// The first delete removes the file and the second finds none. Reading a database that is
		// gone gives null, not an empty array.
		assertTrue(db.DeleteDB(context));
		assertFalse(db.DeleteDB(context));
		assertNull(db.GetData(context));
	}

	@Test
	public void gameInfoOnTheCardAfterThePhone() {
		// With the last argument true, the store moves to the card once it is mounted. Here the
		// first row goes to the phone and the second to the card. Reads merge both, phone rows
		// first, and deleting removes only the card copy.
		Brasaria_DB_GameInfo db = new Brasaria_DB_GameInfo("G.db", "T", fields, info, 1, true);
		db.AddData(context, new String[] {"phone", "1", "x"});
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		db.AddData(context, new String[] {"card", "2", "y"});
		db.UpdateData(context, "name", "card", "score", "3");
		db.UpdateDataMore(context, "name", "card", new String[] {"score", "note"}, new String[] {"4", "z"});
		assertArrayEquals(new String[][] {{"phone", "1", "x"}, {"card", "4", "z"}}, db.GetData(context));

		assertTrue(db.DeleteDB(context));
		assertArrayEquals(new String[][] {{"phone", "1", "x"}}, db.GetData(context));
	}

	@Test
	public void synokInfoLandsInItsDatabase() {
		Brasaria_SendSynokData synok = new Brasaria_SendSynokData();
		// One value per declared field, so the row matches whatever the synok field list holds.
		String[] row = new String[synok.SynokInfo_DB_Field.length];
		for (int i = 0; i < row.length; i++) {
			row[i] = "v" + i;
		}
		synok.AddSynokInfo(context, row);
		assertTrue(context.getDatabasePath("SynokInfo_v2.db").exists());
		assertArrayEquals(new String[][] {row}, new Brasaria_DB_GameInfo(synok.SynokInfo_DB_Name, synok.SynokInfo_DB_Table,
				synok.SynokInfo_DB_Field, synok.SynokInfo_DB_Info, synok.SynokInfo_DB_Version, false).GetData(context));
	}

	@Test
	public void encryptedRecordsNeedTheCardAndTheKey() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Records are read back only from the card. A wrong key gives null, and once the card is
		// removed even the right key gives null.
		Brasaria_Statics.SaveData(context, "record_test", "status=ok&price=6", Brasaria_Statics.Brasaria_kkey);
		assertNull(Brasaria_Statics.GetData(context, "record_test", "not the key"));
		assertEquals("status=ok&price=6", Brasaria_Statics.GetData(context, "record_test", Brasaria_Statics.Brasaria_kkey));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(Brasaria_Statics.GetData(context, "record_test", Brasaria_Statics.Brasaria_kkey));
	}
}
