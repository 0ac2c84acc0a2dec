/* Stand-in for the face service SDK (not served by any registry): told when a verifier is ready. */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
