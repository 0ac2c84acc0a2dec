/* Stand-in for the face service SDK (not served by any registry): the codes this stand-in uses. */
package com.iflytek.cloud;

public class SpeechError {
	static final int NO_APPID = 10001;
	static final int EMPTY_DATA = 10002;
	static final int NO_MODEL = 10003;
	static final int NO_GROUP = 10004;
	static final int NOT_MEMBER = 10005;
	private static final String[] TEXTS = {"no app id", "empty image", "no face model for this id",
			"no such group", "not a member of the group"};
	private final int code;

	public SpeechError(int code) {
		this.code = code;
	}

	public String getPlainDescription(boolean withCode) {
		int index = code - NO_APPID;
		String text = index >= 0 && index < TEXTS.length ? TEXTS[index] : "error";
		return withCode ? text + " (" + code + ")" : text;
	}
}
