/* Stand-in for the face service SDK (not served by any registry): gets a session's answer. */
package com.iflytek.cloud;

import android.os.Bundle;

public interface IdentityListener {
	void onResult(IdentityResult result, boolean islast);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);

	void onError(SpeechError error);
}
