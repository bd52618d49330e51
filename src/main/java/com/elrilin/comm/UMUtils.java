/*
 * Keeps one Context in a static singleton so the static helpers can send analytics events through
 * MobclickAgent without being given a context. Init must run before either logEvent, because both
 * dereference the instance.
 */
package com.elrilin.comm;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UMUtils extends Activity {
	private Context mContext = null;
	public static UMUtils uniqueInstance = null;	

	public UMUtils(Context context) {
		mContext = context;
	}
	
	/**
	 * Only the first call takes effect, and contexts passed later are ignored.
	 */
	public static void Init(Context context){
		if(uniqueInstance == null)
			uniqueInstance = new UMUtils(context);
	}
	
	public static UMUtils Inst() {
		return uniqueInstance;
	}

	public Context getContext() {
		return mContext;
	}
	
	public static void logEvent(String event) {
		MobclickAgent.onEvent(UMUtils.Inst().getContext(), event);
	}
	
	/**
	 * Sends attributes under the key type and value under the key quantity.
	 */
	public static void logEvent(String event, String attributes, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", attributes);
		map.put("quantity", value);
		MobclickAgent.onEvent(UMUtils.Inst().getContext(), event, map);
	}
}
