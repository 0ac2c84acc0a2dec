/*
 * Stand-in for the hybrid-app engine's WeChat Pay module: the WeChat app id from the widget config.
 */
package com.uzmap.pkg.uzmodules.uzWxPay;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWidgetInfo;

public class Util {
	public static String getAppId(Context context) {
		return UZWidgetInfo.read(context).getFeatureValue("wxPay", "appId");
	}
}
