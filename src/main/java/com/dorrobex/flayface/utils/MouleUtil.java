/*
 * Wraps the two ways a script call is answered through UZModuleContext, and reads an image stream
 * into bytes. A success passes a JSON object built from the given map with status set to true,
 * while an error passes a ret object holding only status false and puts the map in err, so a
 * caller checks status in ret and reads msg or other keys from err.
 */
package com.dorrobex.flayface.utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a script call through its UZModuleContext: ret always carries "status", err carries the
 * failure.
 */
public class MouleUtil {

	public static void succes(UZModuleContext moduleContext) {
		succes(moduleContext, new HashMap<String, Object>(), true);
	}

	public static void succes(UZModuleContext moduleContext, HashMap<String, Object> par, boolean delete) {
		moduleContext.success(status(new JSONObject(par), true), delete);
	}

	public static void error(UZModuleContext moduleContext, HashMap<String, Object> par, boolean delete) {
		moduleContext.error(status(new JSONObject(), false), new JSONObject(par), delete);
	}

	public static void error(UZModuleContext moduleContext, String msg) {
		HashMap<String, Object> par = new HashMap<String, Object>();
		par.put("msg", msg);
		error(moduleContext, par, false);
	}

	public static void paramterError(UZModuleContext moduleContext) {
		error(moduleContext, "parameter error");
	}

	private static JSONObject status(JSONObject ret, boolean status) {
		try {
			ret.put("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 读取整个流并关闭; 流为空时返回null
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		if (input == null) {
			return null;
		}
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read gives -1 only at the end of the stream, and the finally block closes the
			// caller's stream even when a read throws.
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			return output.toByteArray();
		} finally {
			input.close();
		}
	}
}
