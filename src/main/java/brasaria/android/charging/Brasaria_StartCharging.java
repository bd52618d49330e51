/*
 * Runs one charging request. A fresh session key is made, and a worker thread posts the phone
 * info, the pay point and that key to the billing server. The answer is handed back to the main
 * looper. There, either the protocol is resolved and the mobile charging dialog is shown, or a
 * network-failure alert is shown. The single instance also holds the statistics session that the
 * game starts when it launches.
 */
package brasaria.android.charging;

import android.content.Context;
import android.os.Handler;

import java.net.URLEncoder;

import brasaria.android.https.Brasaria_Go_Cmwap;

public class Brasaria_StartCharging {
	private static Brasaria_StartCharging mInstance;

	public Brasaria_TongJi mTongJi = new Brasaria_TongJi();

	/**
	 * Made lazily under the class lock, so every caller shares one instance and therefore one
	 * mTongJi.
	 */
	public static synchronized Brasaria_StartCharging getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_StartCharging();
		}
		return mInstance;
	}

	/**
	 * Makes the session key, gets the protocol of the pay point pbid from the billing server at
	 * url off the main thread, then, on the main thread, shows the mobile dialog, or the alert
	 * when no protocol came.
	 */
	public void StartCharging(final Context context, final String url, final String pbid) {
		// The key is replaced before the request, so the server receives the sk that resolving
		// later uses; ChargingTest encrypts PRICE with Brasaria_Statics.SecretKey before
		// resolving.
		Brasaria_Statics.SecretKey = Brasaria_Statics.CreateSecretKey();
		// Dialogs must be built on the main thread, so the result comes back through this handler
		// rather than being used on the worker.
		final Handler main = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = null;
				try {
					String body = Brasaria_Statics.getPhoneInfo(context, Brasaria_Statics.PdId, Brasaria_Statics.CdId)
							+ "&pbid=" + URLEncoder.encode(pbid, "UTF-8")
							+ "&sk=" + URLEncoder.encode(Brasaria_Statics.SecretKey, "UTF-8");
					res = new Brasaria_Go_Cmwap(null).Get_Protocol(url, Brasaria_Statics.GetChId(context), body.getBytes("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String protocol = res;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (protocol == null) {
							Brasaria_Statics.SetDialog(context, Brasaria_Statics.Title_NetFail, Brasaria_Statics.Tip_GetProtocolFail,
									Brasaria_Statics.Button_Confirm, Brasaria_Statics.Button_Cancel, Brasaria_Statics.Type_Tip_GetProtocolFail);
							return;
						}
						// Resolving must come first, because the dialog reads the items and values
						// that resolving stores in static fields.
						Brasaria_Resolve_Protocol.Resolve_Protocol(protocol, context);
						new Brasaria_ShowDialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar).showDialog(
								Brasaria_GetResId.GetId(context, "brasaria_dialog_mobile", "layout"), 0, 0,
								Brasaria_ShowDialog.UI_Mobile, Brasaria_ShowDialog.AnimType_Show);
					}
				});
			}
		}).start();
	}
}
