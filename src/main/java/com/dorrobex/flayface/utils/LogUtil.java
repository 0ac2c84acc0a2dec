package com.dorrobex.flayface.utils;

import android.util.Log;

/**
 * Module log. Messages reach Android's log only while debug is on.
 */
public class LogUtil {
	private static final String TAG = "IFlayFace";
	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void logi(String msg) {
		if (debug) {
			Log.i(TAG, msg);
		}
	}
}
