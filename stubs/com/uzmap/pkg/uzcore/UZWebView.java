/*
 * Stand-in for the hybrid-app engine's web view (the host that loads this module is not here):
 * only the context that the module takes from it.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {
	private final Context context;

	public UZWebView(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
