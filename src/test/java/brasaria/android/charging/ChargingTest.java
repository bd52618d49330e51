/*
 * Robolectric tests of the charging flow. A local billing server answers StartCharging, and a
 * hand-made protocol drives the mobile dialog. The statics that save records, read assets,
 * broadcast results and show progress are checked one at a time. Work posted from other threads is
 * awaited by idling the main looper in a polling loop. Many checks read shared static state
 * (resolved items, the secret key, the statistics singleton), so each test sets that state itself
 * before reading it.
 */
package brasaria.android.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import billingserver.BillingServer;

import com.elrilin.comm.GameActivity;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import tools.android.secret.DK_CreateSecret;

@RunWith(RobolectricTestRunner.class)
public class ChargingTest {
	/**
	 * The protocol is one "KEY: value" per line. CHARG_TYPE lists name(id) pairs split by '|',
	 * giving mobile with id 1 and card with id 2. The _0 and _1 suffixes number the mobile items
	 * and their SMS entries.
	 */
	static final String PROTOCOL = "status: 0\nPBNAME: Gold\nSSID: 202601010000000001\n"
			+ "CHARG_TYPE: mobile(1)|card(2)\nSYNOK: http://127.0.0.1/ok?a=1&ssid=9\n"
			+ "SYNQUERY: http://127.0.0.1/q?b=2&ssid=9\n"
			+ "MOBILE_CUE_0: cue zero\nMOBILE_TITLE_0: t0\nMOBILE_CUE_1: cue one\nMOBILE_TITLE_1: t1\n"
			+ "SMS_SPC_0: 1066\nSMS_MSG_0: m0\nSMS_SPC_1: 1067\nSMS_MSG_1: m1\n";

	private BillingServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Polls up to 400 times, 25 ms apart, which is about ten seconds. The main looper is idled
	 * before each check so that runnables posted by the worker get to run. The first non-null
	 * result ends the wait.
	 */
	private static <T> T waitFor(Callable<T> what) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = what.call();
			if (t != null) {
				return t;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	private static int id(String name) {
		return Brasaria_GetResId.GetId(RuntimeEnvironment.getApplication(), name, "id");
	}

	/**
	 * Idles first so that broadcasts queued by click handlers are recorded, then returns the
	 * newest one; it throws an index error if nothing was sent.
	 */
	private static Intent lastBroadcast() {
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void startChargingShowsTheMobileDialog() throws Exception {
		// Port 0 lets the server take any free port, which is read back through getPort for the
		// URL.
		server = new BillingServer(0);
		server.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Brasaria_StartCharging.getInstance().StartCharging(activity, "http://127.0.0.1:" + server.getPort() + "/protocol", "003");

		Dialog dialog = waitFor(() -> ShadowDialog.getLatestDialog());
		assertTrue(dialog instanceof Brasaria_ShowDialog && dialog.isShowing());
		String tip = ((TextView) dialog.findViewById(id("brasaria_textView_mobile_tip"))).getText().toString();
		// The tip must name the SMS number and the pay point's name in brackets, and the text from
		// the closing bracket on must contain 6.
		assertTrue(tip, tip.contains("SMS 1066000002") && tip.contains("[Level pack]"));
		assertTrue(tip, tip.substring(tip.indexOf(']')).contains("6"));
		// Only one mobile item is offered for this pay point, so the spinner holds a single entry.
		assertEquals(1, ((Spinner) dialog.findViewById(id("spinner_mobile"))).getAdapter().getCount());
	}

	@Test
	public void startChargingWithTheServerDownShowsTheAlert() throws Exception {
		int port;
		// The socket is bound and then closed at once, leaving a port nobody listens on. The
		// request is refused, and StartCharging takes its null-protocol path.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Brasaria_StartCharging.getInstance().StartCharging(activity, "http://127.0.0.1:" + port + "/protocol", "003");

		AlertDialog alert = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Brasaria_Statics.Tip_GetProtocolFail, shadowOf(alert).getMessage().toString());
	}

	@Test
	public void mobileDialogConfirmsAndCancels() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// PRICE is decrypted with the session key. The key is therefore fixed here, and the price
		// is encrypted with it, instead of letting StartCharging make a random one.
		Brasaria_Statics.SecretKey = "k3y$for#";
		Brasaria_Resolve_Protocol.Resolve_Protocol(PROTOCOL + "PRICE: " + DK_CreateSecret.EncryptByDESFromStringKey("4", "k3y$for#"), activity);
		Brasaria_ShowDialog dialog = new Brasaria_ShowDialog(activity, 0);
		dialog.showDialog(Brasaria_GetResId.GetId(activity, "brasaria_dialog_mobile", "layout"), 0, 0,
				Brasaria_ShowDialog.UI_Mobile, Brasaria_ShowDialog.AnimType_Show);
		((Spinner) dialog.findViewById(id("spinner_mobile"))).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		String tip = ((TextView) dialog.findViewById(id("brasaria_textView_mobile_tip"))).getText().toString();
		assertTrue(tip, tip.contains("cue one") && tip.contains("[Gold]"));

		dialog.findViewById(id("brasaria_mobile_button_confirm")).performClick();
		// Confirming broadcasts the go-mobile action to the charging activity, carrying the chosen
		// index, 1.
		Intent go = lastBroadcast();
		assertEquals(Brasaria_Statics.ACTION_SEND_CHARGING_ACTIVITY, go.getAction());
		assertEquals(Brasaria_Statics.ACTION_GO_MOBILE_CHARGING, go.getStringExtra("action"));
		assertEquals(1, go.getIntExtra("index", -1));
		// The confirm also raises the session's confirm count. GameActivity's EnterGame wrote row
		// 0 with 0, so the row now reads 1.
		Brasaria_TongJi tongji = Brasaria_StartCharging.getInstance().mTongJi;
		String[][] rows = new Brasaria_DB_GameInfo(tongji.GameInfo_DB_Name, tongji.GameInfo_DB_Table,
				tongji.GameInfo_DB_Field, tongji.GameInfo_DB_Info, tongji.GameInfo_DB_Version, false).GetData(activity);
		assertEquals("1", rows[0][1]);

		// Exit only asks first. The positive button of that alert is what closes charging, with
		// result 10001.
		dialog.findViewById(id("brasaria_mobile_button_exit")).performClick();
		AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Brasaria_Statics.Tip_CancelCharging, shadowOf(cancel).getMessage().toString());
		cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent close = lastBroadcast();
		assertEquals(Brasaria_Statics.ACTION_CLOSE_ACTIVITY, close.getStringExtra("action"));
		assertEquals(10001, close.getIntExtra("charging_res", 0));

		// Back on the dialog raises a new cancel alert rather than showing the earlier one again.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != cancel);
		assertEquals(Brasaria_Statics.Tip_CancelCharging, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void resolveProtocolReadsItemsAndSavesTheRecords() {
		// The records are written encrypted to external storage, which needs the mounted state
		// (RecordsTest shows reads failing once it is removed).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Brasaria_Resolve_Protocol.Resolve_Protocol(PROTOCOL, RuntimeEnvironment.getApplication());

		assertEquals(2, Brasaria_Resolve_Protocol.mChargType_Item.length);
		assertEquals("card", Brasaria_Resolve_Protocol.mChargType_Item[1].Get_ChargType_Name());
		assertEquals("2", Brasaria_Resolve_Protocol.mChargType_Item[1].Get_ChargType_Id());
		assertEquals(2, Brasaria_Resolve_Protocol.mMobile_Item.length);
		assertEquals("t1", Brasaria_Resolve_Protocol.mMobile_Item[1].Get_MOBILE_TITLE());
		assertEquals(2, Brasaria_Resolve_Protocol.mMobile_Item[0].SMS_Item.length);
		assertEquals("m1", Brasaria_Resolve_Protocol.mMobile_Item[0].SMS_Item[1].Get_SMS_MSG());
		assertEquals("Gold", Brasaria_Statics.PbName);
		assertEquals("http://127.0.0.1/ok?a=1&ssid=9",
				Brasaria_Statics.GetData(RuntimeEnvironment.getApplication(), "record_synok", Brasaria_Statics.Brasaria_kkey));
		// The ok URL is stored whole, but the query URL is kept only up to and including "ssid=",
		// so its value 9 is dropped.
		assertEquals("http://127.0.0.1/q?b=2&ssid=",
				Brasaria_Statics.GetData(RuntimeEnvironment.getApplication(), "record_synquery", Brasaria_Statics.Brasaria_kkey));
	}

	@Test
	public void assetsGiveThePayPointAndTheChannel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With UseDefaultP on, the pay point comes from the assets: under PdId "PD", pbid "003"
		// gives "PD03".
		Brasaria_Statics.UseDefaultP = true;
		Brasaria_Statics.PdId = "PD";
		assertEquals("PD03", Brasaria_Statics.GetDefaultP(activity, "003"));
		assertEquals("1000001", Brasaria_Statics.GetChId(activity));
		assertTrue(Brasaria_Statics.HavePK(activity, "res_dp"));
		assertFalse(Brasaria_Statics.HavePK(activity, "nothing"));
	}

	@Test
	public void dialogHelpersBroadcastAndShowProgress() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Confirming a success alert broadcasts result 10000, where the cancel path above gives
		// 10001.
		Brasaria_Statics.SetDialog(activity, "t", "m", "yes", "no", Brasaria_Statics.Type_Tip_Charging_Success);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(10000, lastBroadcast().getIntExtra("charging_res", 0));

		Brasaria_Statics.StartProgress(activity, "t", "m", false);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotNull(progress);
		assertTrue(progress.isShowing());
		// StopProgress takes no argument, so it closes whichever progress dialog StartProgress
		// last showed.
		Brasaria_Statics.StopProgress();
		assertFalse(progress.isShowing());
	}
}
