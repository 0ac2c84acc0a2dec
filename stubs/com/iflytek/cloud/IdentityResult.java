/* Stand-in for the face service SDK (not served by any registry): an answer's JSON text. */
package com.iflytek.cloud;

public class IdentityResult {
	private final String result;

	IdentityResult(String result) {
		this.result = result;
	}

	public String getResultString() {
		return result;
	}
}
