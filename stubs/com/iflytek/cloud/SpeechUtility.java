/* Stand-in for the face service SDK (not served by any registry): keeps the app id. */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechUtility {
	static String appId;

	public static SpeechUtility createUtility(Context context, String params) {
		appId = parse(params).get("appid");
		return new SpeechUtility();
	}

	/** "k=v,k=v" to a map; empty items are skipped. */
	static Map<String, String> parse(String params) {
		Map<String, String> map = new HashMap<String, String>();
		for (String item : params.split(",")) {
			String[] pair = item.split("=", 2);
			if (pair.length == 2) {
				map.put(pair[0], pair[1]);
			}
		}
		return map;
	}
}
