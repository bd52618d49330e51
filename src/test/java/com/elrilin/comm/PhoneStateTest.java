/*
 * Robolectric tests that build a real Activity, load its shadowed telephony, connectivity, wifi
 * and build services with chosen values, and check what DeviceHelper and Brasaria_Statics read
 * back. The start method builds the Activity before each test and keeps the TelephonyManager
 * shadow. The network and noMobile helpers rewrite the ConnectivityManager shadow's wifi and
 * mobile entries, so a test can change network state between assertions. Each test sets the shadow
 * values first and only then calls the code under test.
 */
package com.elrilin.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import brasaria.android.charging.Brasaria_Statics;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateTest {
	private Activity activity;
	private ShadowTelephonyManager phone;

	@Before
	public void start() {
		// setup() takes the Activity through create, start and resume, so getWindow and the system
		// services can be used; a fresh Activity is built for each test.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The shadow is kept so tests can set the device id, subscriber id, SIM operator and SIM
		// state that the helpers read back.
		phone = shadowOf(activity.getSystemService(TelephonyManager.class));
	}

	/**
	 * Both the wifi and mobile entries are replaced on each call, so a later call fully overrides
	 * an earlier one; apn becomes the mobile info's extra info.
	 */
	private void network(boolean wifi, boolean mobile, String apn) {
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
		NetworkInfo m = info(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(m).setExtraInfo(apn);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
	}

	// a device with no mobile radio, such as a wifi-only tablet
	private void noMobile(boolean wifi) {
		network(wifi, false, null);
		// This overwrites the mobile entry that network just set with null, so the code under test
		// meets no mobile NetworkInfo at all.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/**
	 * Gives CONNECTED for up and DISCONNECTED otherwise, for both the detailed and the coarse
	 * state, with subtype 0 and available set to true.
	 */
	private static NetworkInfo info(int type, boolean up) {
		return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void deviceHelperReadsThePhone() {
		DeviceHelper helper = new DeviceHelper(activity);
		ShadowBuild.setModel("M1");
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setProduct("prod");
		ShadowBuild.setVersionRelease("15");
		phone.setNetworkOperatorName("China Telecom");
		phone.setDeviceId("860000000000001");
		assertEquals("860000000000001", helper.getDeviceId());
		// The fingerprint is model, manufacturer, product, operator name, an empty field, device
		// id, "Android", release and default language, joined by slashes.
		assertEquals("M1/Maker/prod/China Telecom//860000000000001/Android/15/" + Locale.getDefault().getLanguage(),
				helper.getDeviceFingerPrint());

		phone.setSubscriberId("460030123456789");
		assertTrue(helper.isDianXin());
		phone.setSubscriberId("460000123456789");
		assertFalse(helper.isDianXin());
		// A null subscriber id must give false rather than throw.
		phone.setSubscriberId(null);
		assertFalse(helper.isDianXin());

		helper.initQualcommDoubleSim();
		// Failure is seen only through the log under tag DeviceHelper, since the call returns
		// nothing to check.
		assertTrue(ShadowLog.getLogsForTag("DeviceHelper").stream().anyMatch(l -> l.msg.equals("initQualcommDoubleSim failed!")));
	}

	@Test
	public void deviceHelperNetworkAndScreen() {
		DeviceHelper helper = new DeviceHelper(activity);
		network(false, false, null);
		assertEquals(0, helper.getNetworkStatus());
		network(true, false, null);
		// As traced: neither network up gives 0, wifi alone 6, wifi and mobile 7; with the mobile
		// entry null, wifi alone still gives 6.
		assertEquals(6, helper.getNetworkStatus());
		network(true, true, null);
		assertEquals(7, helper.getNetworkStatus());
		noMobile(false);
		assertEquals(0, helper.getNetworkStatus());
		noMobile(true);
		assertEquals(6, helper.getNetworkStatus());

		helper.setScreenKeepOn(1);
		// A nonzero argument sets FLAG_KEEP_SCREEN_ON on the window, and zero clears it.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		helper.setScreenKeepOn(0);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void netStateByWifiAndApn() {
		network(true, true, "cmwap");
		// Wifi wins here: mobile is up with a wap APN, yet the result is NetWifi.
		assertEquals(Brasaria_Statics.NetWifi, Brasaria_Statics.GetNetState(activity));
		network(false, true, "CMNET");
		assertEquals(Brasaria_Statics.NetCmnet, Brasaria_Statics.GetNetState(activity));
		// Without wifi, the mobile APN string picks the result, as the CMNET and 3GWAP cases show.
		network(false, true, "3GWAP");
		assertEquals(Brasaria_Statics.NetCmwap, Brasaria_Statics.GetNetState(activity));
		network(false, false, null);
		assertEquals(0, Brasaria_Statics.GetNetState(activity));
		noMobile(false);
		assertEquals(0, Brasaria_Statics.GetNetState(activity));
		// IsNET is asserted true in the same no-mobile state where GetNetState gave 0.
		assertTrue(Brasaria_Statics.IsNET(activity));
	}

	@Test
	public void simTypeAndState() {
		String[] codes = {"46000", "46002", "46007", "46001", "46003", "31026"};
		int[] types = {Brasaria_Statics.Type_CMCC, Brasaria_Statics.Type_CMCC, Brasaria_Statics.Type_CMCC,
				Brasaria_Statics.Type_CUTC, Brasaria_Statics.Type_CTC, Brasaria_Statics.Type_NONE};
		for (int i = 0; i < codes.length; i++) {
			phone.setSimOperator(codes[i]);
			// The operator code is used as the assertion message, so a failing row names itself.
			assertEquals(codes[i], types[i], Brasaria_Statics.getSimType(activity));
		}
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(Brasaria_Statics.IsCanUseSim(activity));
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(Brasaria_Statics.IsCanUseSim(activity));
	}

	@Test
	public void phoneInfoCarriesItsBase64Fields() {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:00:00:01");
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		// The MAC is set on the WifiManager connection info shadow and must come back unchanged.
		assertEquals("02:00:00:00:00:01", Brasaria_Statics.getLocalMacAddress(activity));

		phone.setSimOperator("46000");
		ShadowBuild.setModel("M1");
		// CdId is static and is set before getPhoneInfo; its encoded form is checked as the cd
		// field.
		Brasaria_Statics.CdId = "CD1";
		String info = Brasaria_Statics.getPhoneInfo(activity, "pd", "cd");
		// Only a prefix, one middle run and the suffix are checked; field values are Base64 and
		// then URL-encoded, as the %3D padding shows.
		assertTrue(info, info.startsWith("Key=i_sct|c_s_v|cd|ud|ptm|ptmi|p_c_l|s_o|ptsi|icid|ptu|s_v|f_os|h_u|j_c_u|j_c_m&KKey=ptm|ptmi&i_sct=1&"));
		assertTrue(info, info.contains("&c_s_v=MS4zLjA%3D&cd=Q0Qx&s_o=NDYwMDA%3D&ptu=TTE%3D&s_v="));
		assertTrue(info, info.endsWith("&j_c_m=MDI6MDA6MDA6MDA6MDA6MDE%3D"));
		// getPhoneInfo also stores its pd and cd arguments in the static fields Pdid and Cdid.
		assertEquals("pd", Brasaria_Statics.Pdid);
		assertEquals("cd", Brasaria_Statics.Cdid);
	}
}
