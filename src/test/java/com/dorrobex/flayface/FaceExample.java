package com.dorrobex.flayface;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The face example: plays the engine. One module on a UZWebView of the app's context; each line of
 * the file named by -Dcalls is a script call, NAME {json options}; each answer is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceExample {

	static UZIFlayFaceMoudle module() {
		return new UZIFlayFaceMoudle(new UZWebView(RuntimeEnvironment.getApplication()));
	}

	/** Calls jsmethod_NAME as the engine does and runs the main looper; gives {ret, err}. */
	static JSONObject[] call(UZIFlayFaceMoudle module, String name, String options) throws Exception {
		final JSONObject[] answer = new JSONObject[2];
		UZModuleContext context = new UZModuleContext(new JSONObject(options), (ret, err, delete) -> {
			answer[0] = ret;
			answer[1] = err;
		});
		UZIFlayFaceMoudle.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, context);
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	@Test
	public void run() throws Exception {
		UZIFlayFaceMoudle module = module();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			String[] call = line.trim().split("\\s+", 2);
			if (!call[0].isEmpty()) {
				JSONObject[] answer = call(module, call[0], call.length > 1 ? call[1] : "{}");
				System.out.println(call[0] + " ret=" + answer[0] + " err=" + answer[1]);
			}
		}
	}
}
