/*
 * Reads identity and connectivity details from the telephony and connectivity services of the
 * Activity given to the constructor, and toggles that Activity's keep-screen-on window flag. The
 * fingerprint joins build data, operator name, device ID, OS release and language into one
 * slash-separated string. The dual-SIM probes reach vendor-specific telephony classes and methods
 * by reflection. Each probe passes whatever subscriber IDs it finds through setDoubleSim into the
 * shared imsis list, and logs and swallows any failure, so a probe that does not match the device
 * leaves the list as it was.
 */
package com.elrilin.comm;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class DeviceHelper {
	/**
	 * Source of every system service and of the window, so it must be non-null for any method here
	 * to work.
	 */
	private Activity inst;
	/**
	 * Subscriber IDs from the latest dual-SIM probe that found at least one, in slot order;
	 * setDoubleSim keeps it at zero to two entries.
	 */
	private ArrayList<String> imsis;
	
	public DeviceHelper(Activity inst) {
		this.inst = inst;
		this.imsis = new ArrayList<String>();
	}
	
	public String getDeviceId(){
        TelephonyManager tm = (TelephonyManager)inst.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * Fields come in the order model, manufacturer, product, operator name, device ID, Android
	 * release and language; two slashes separate operator name and device ID, and a null device ID
	 * is appended as the text null.
	 */
	public String getDeviceFingerPrint(){
        TelephonyManager tm = (TelephonyManager)inst.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuilder sb = new StringBuilder();
		sb.append(Build.MODEL);
		sb.append("/");
		sb.append(Build.MANUFACTURER);
		sb.append("/");
		sb.append(Build.PRODUCT);
		sb.append("/");
		sb.append(tm.getNetworkOperatorName());
		sb.append("//");
		sb.append(tm.getDeviceId());
		sb.append("/Android/");
		sb.append(Build.VERSION.RELEASE);
		sb.append("/");
		sb.append(Locale.getDefault().getLanguage());
		return sb.toString();
	}
	
	// true when the SIM's IMSI prefix belongs to China Telecom
	public boolean isDianXin() {
		
		TelephonyManager tm = (TelephonyManager) inst.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		Log.i("DeviceHelper", "IMSI\u951b\ufffd" + imsi);
		
		// A null subscriber ID gives false instead of throwing.
		return imsi != null && (imsi.startsWith("46003") || imsi.startsWith("46005"));
	}
	
    /**
     * Returns a bitmask: 2 for connected Wi-Fi, 1 for connected mobile, plus 4 whenever either is
     * connected. For example, Wi-Fi only gives 2 + 4 = 6, both give 7, and no connection gives 0,
     * so 4 never appears on its own.
     */
    public int getNetworkStatus() {
		int bitmask = 0;
		ConnectivityManager cm = (ConnectivityManager) inst.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// wifi
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED)
			bitmask += 2;
		Log.i("DeviceHelper", "status wifi: " + wifi);

		// 3g
		// a device with no mobile radio has no mobile NetworkInfo
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();
		if (mobile == NetworkInfo.State.CONNECTED)
			bitmask += 1;
		Log.i("DeviceHelper", "status 3g: " + mobile);

		if (bitmask != 0)
			bitmask += 4;
		Log.i("DeviceHelper", "status bitmask: " + bitmask);
		return bitmask;
	}
    
    /**
     * Any nonzero keepOn sets the flag, and only 0 clears it.
     */
    public void setScreenKeepOn(int keepOn) {
    	if (keepOn == 0)
    		inst.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	else
    		inst.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	
	/* about multi sim card */
	// "46000", "46002", "46007" China Mobile
	// "46003", "46005" China Telecom
	private void setDoubleSim(String imsi1, String imsi2) {
		// When both IDs are empty the list keeps the result of an earlier probe instead of being
		// cleared. Otherwise it is replaced by the non-empty IDs in slot order, so an empty first
		// ID and an ID x give just [x].
		if (!TextUtils.isEmpty(imsi1) || !TextUtils.isEmpty(imsi2)) {
			imsis.clear();
			if (!TextUtils.isEmpty(imsi1)) {
				imsis.add(imsi1);
			}
			if (!TextUtils.isEmpty(imsi2)) {
				imsis.add(imsi2);
			}
		}
	}
	
	/**
	 * Reads the two slot numbers from static fields of the internal Phone class, then calls the
	 * hidden per-slot getSubscriberIdGemini on TelephonyManager for each slot. A missing class,
	 * field or method throws into the catch and leaves imsis unchanged.
	 */
	private void initMtkDoubleSim() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) inst.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");

			Field fields1 = phoneClass.getField("GEMINI_SIM_1");
			fields1.setAccessible(true);
			Integer simId_1 = (Integer) fields1.get(null);
			Field fields2 = phoneClass.getField("GEMINI_SIM_2");
			fields2.setAccessible(true);
			Integer simId_2 = (Integer) fields2.get(null);

			Method m = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini",int.class);
			String imsi_1 = (String) m.invoke(telephonyManager, simId_1);
			String imsi_2 = (String) m.invoke(telephonyManager, simId_2);
			setDoubleSim(imsi_1, imsi_2);
			Log.i("DeviceHelper", "initMtkDoubleSim imsi size: " + this.imsis.size());
		} catch (Exception e) {
			Log.i("DeviceHelper", "initMtkDoubleSim failed!");
		}
	}
	
	/**
	 * Uses the same slot lookup as initMtkDoubleSim, but gets a separate TelephonyManager for each
	 * slot through a static getDefault(int) and reads that manager's getSubscriberId.
	 */
	private void initMtkSecondDoubleSim() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) inst.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> phoneClass = Class.forName("com.android.internal.telephony.Phone");
			
			Field fields1 = phoneClass.getField("GEMINI_SIM_1");
			fields1.setAccessible(true);
			Integer simId_1 = (Integer) fields1.get(null);
			Field fields2 = phoneClass.getField("GEMINI_SIM_2");
			fields2.setAccessible(true);
			Integer simId_2 = (Integer) fields2.get(null);
			
			Method mx = TelephonyManager.class.getMethod("getDefault",int.class);
			TelephonyManager tm1 = (TelephonyManager)mx.invoke(telephonyManager, simId_1);
			TelephonyManager tm2 = (TelephonyManager)mx.invoke(telephonyManager, simId_2);
			
			String imsi_1 = tm1.getSubscriberId();
			String imsi_2 = tm2.getSubscriberId();
			setDoubleSim(imsi_1, imsi_2);
			
			
			Log.i("DeviceHelper", "initMtkSecondDoubleSim imsi size: " + this.imsis.size());
		} catch (Exception  e) {
			Log.i("DeviceHelper", "initMtkSecondDoubleSim failed!");
		} 
	}
	
	/**
	 * Asks the internal PhoneFactory for the service name of telephony instance 1. SIM one is read
	 * from the default telephony service and SIM two from the service under that name.
	 */
	private void initSpreadDoubleSim() {
		try {
			Class<?> clazz = Class.forName("com.android.internal.telephony.PhoneFactory");
			Method method = clazz.getMethod("getServiceName", String.class, int.class);
			String spreadTmService = (String) method.invoke(clazz, Context.TELEPHONY_SERVICE, 1);
			
			TelephonyManager telephonyManager = (TelephonyManager) inst.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi_1 = telephonyManager.getSubscriberId();
			
			// getSystemService returns null for an unregistered name, so the next call then throws
			// into the catch.
			TelephonyManager tm1 = (TelephonyManager) inst.getSystemService(spreadTmService);
			String imsi_2 = tm1.getSubscriberId();
			setDoubleSim(imsi_1, imsi_2);
			
			Log.i("DeviceHelper", "initSpreadDoubleSim imsi size: " + this.imsis.size());
		} catch (Exception e) {
			Log.i("DeviceHelper", "initSpreadDoubleSim failed!");
		}
	}
	
	/**
	 * Fetches the phone_msim service object and calls getSubscriberId on it by reflection, with
	 * slot indexes 0 and 1.
	 */
	public void initQualcommDoubleSim() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) inst.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> msimClass = Class.forName("android.telephony.MSimTelephonyManager");
			Object obj = inst.getSystemService("phone_msim");

			Integer simId_1 = 0; //  ps. subId = 0 is on SIM_1, subId = 1 is on SIM_2.
			Integer simId_2 = 1;
			Method m = msimClass.getMethod("getSubscriberId", int.class);
			String imsi_1 = (String) m.invoke(obj, simId_1);
			String imsi_2 = (String) m.invoke(obj, simId_2);
			setDoubleSim(imsi_1, imsi_2);
			Log.i("DeviceHelper", "initQualcommDoubleSim imsi size: " + this.imsis.size());
		} catch (Exception e) {
			Log.i("DeviceHelper", "initQualcommDoubleSim failed!");
		}
	}
}
