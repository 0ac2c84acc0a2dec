/*
 * Stand-in for the hybrid-app engine's widget info, and the one reader of the app's widget config
 * (assets/widget/config.xml): its debug preference and each feature's params.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class UZWidgetInfo {
	public boolean debug;
	private final Map<String, String> params = new HashMap<String, String>();

	public String getFeatureValue(String feature, String key) {
		return params.get(feature + "/" + key);
	}

	public static UZWidgetInfo read(Context context) {
		UZWidgetInfo info = new UZWidgetInfo();
		try (InputStream in = context.getAssets().open("widget/config.xml")) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			String feature = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getAttributeValue(null, "name");
				String value = parser.getAttributeValue(null, "value");
				if ("preference".equals(parser.getName()) && "debug".equals(name)) {
					info.debug = Boolean.parseBoolean(value);
				} else if ("feature".equals(parser.getName())) {
					feature = name;
				} else if ("param".equals(parser.getName())) {
					info.params.put(feature + "/" + name, value);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("widget config unreadable", e);
		}
		return info;
	}
}
