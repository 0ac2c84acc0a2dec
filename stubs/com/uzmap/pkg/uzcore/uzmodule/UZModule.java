/*
 * Stand-in for the hybrid-app engine's module base class: the context, the widget config and the
 * engine's path scheme ("fs://" is the app's files folder).
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.UZWidgetInfo;

import java.io.File;

public class UZModule {
	protected Context mContext;
	private final UZWidgetInfo widgetInfo;

	public UZModule(UZWebView webView) {
		mContext = webView.getContext();
		widgetInfo = UZWidgetInfo.read(mContext);
	}

	public String getFeatureValue(String feature, String key) {
		return widgetInfo.getFeatureValue(feature, key);
	}

	public UZWidgetInfo getWidgetInfo() {
		return widgetInfo;
	}

	public String makeRealPath(String path) {
		if (path.startsWith("fs://")) {
			return new File(mContext.getFilesDir(), path.substring("fs://".length())).getPath();
		}
		return path;
	}
}
