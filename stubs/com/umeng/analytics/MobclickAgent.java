/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which no registry here serves. It only
 * writes each event, with the context that sent it and its attributes, to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, context.getClass().getName() + " event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.i(TAG, context.getClass().getName() + " event " + eventId + " " + attributes);
	}
}
