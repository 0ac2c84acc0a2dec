/*
 * Stand-in for the hybrid-app engine's script call: the call's options, and the way its answer
 * goes back to whoever made the call.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
	public interface Answer {
		void answer(JSONObject ret, JSONObject err, boolean delete);
	}

	private final JSONObject options;
	private final Answer answer;

	public UZModuleContext(JSONObject options, Answer answer) {
		this.options = options;
		this.answer = answer;
	}

	public String optString(String name) {
		return options.optString(name);
	}

	public void success(JSONObject ret, boolean delete) {
		answer.answer(ret, null, delete);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		answer.answer(ret, err, delete);
	}
}
