/*
 * Stand-in for the face service SDK and its cloud server (neither can be had here): face models
 * and groups live in this process's memory, and images are compared byte by byte. Every answer
 * reaches its listener on the main looper, after the call returns.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class IdentityVerifier {
	private static final double THRESHOLD = 70;
	private static final Map<String, byte[]> MODELS = new HashMap<String, byte[]>();
	private static final Map<String, Set<String>> GROUPS = new HashMap<String, Set<String>>();
	private static int groupCount;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> session = new HashMap<String, String>();
	private IdentityListener listener;
	private String dataParams;
	private byte[] data;

	public static IdentityVerifier createVerifier(Context context, final InitListener listener) {
		IdentityVerifier verifier = new IdentityVerifier();
		final int code = TextUtils.isEmpty(SpeechUtility.appId) ? SpeechError.NO_APPID : 0;
		verifier.handler.post(() -> listener.onInit(code));
		return verifier;
	}

	public void setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			session.clear();
		} else {
			session.put(key, value);
		}
	}

	public void startWorking(IdentityListener listener) {
		this.listener = listener;
	}

	public void writeData(String scene, String params, byte[] buffer, int offset, int length) {
		dataParams = params;
		data = Arrays.copyOfRange(buffer, offset, offset + length);
	}

	public void stopWrite(String scene) {
		String authId = session.get("auth_id");
		String sst = session.get("sst");
		if ("enroll".equals(sst)) {
			if (data.length == 0) {
				result(listener, "ret", SpeechError.EMPTY_DATA);
			} else {
				MODELS.put(authId, data);
				result(listener, "ret", 0);
			}
		} else if ("verify".equals(sst)) {
			if (!MODELS.containsKey(authId)) {
				result(listener, "ret", SpeechError.NO_MODEL);
				return;
			}
			double score = score(MODELS.get(authId), data);
			result(listener, "ret", 0, "decision", score >= THRESHOLD ? "accepted" : "rejected",
					"fusion_score", score);
		} else if ("identify".equals(sst)) {
			Map<String, String> params = SpeechUtility.parse(dataParams);
			Set<String> group = GROUPS.get(params.get("group_id"));
			if (group == null) {
				result(listener, "ret", SpeechError.NO_GROUP);
				return;
			}
			List<JSONObject> candidates = new ArrayList<JSONObject>();
			for (String user : group) {
				if (MODELS.containsKey(user)) {
					candidates.add(json("user", user, "score", score(MODELS.get(user), data)));
				}
			}
			candidates.sort((a, b) -> Double.compare(b.optDouble("score"), a.optDouble("score")));
			int topc = Integer.parseInt(params.get("topc"));
			result(listener, "ret", 0, "ifv_result",
					json("candidates", candidates.subList(0, Math.min(topc, candidates.size()))));
		}
	}

	public void execute(String scene, String cmd, String params, IdentityListener listener) {
		Map<String, String> args = new HashMap<String, String>(session);
		args.putAll(SpeechUtility.parse(params));
		String authId = args.get("auth_id");
		String groupId = args.get("group_id");
		Set<String> group = GROUPS.get(groupId);
		boolean add = "add".equals(cmd);
		if ("ifr".equals(scene)) {
			result(listener, "ret", MODELS.remove(authId) != null ? 0 : SpeechError.NO_MODEL);
		} else if (add && "group".equals(args.get("scope"))) {
			groupId = String.valueOf(++groupCount);
			GROUPS.put(groupId, new HashSet<String>());
			result(listener, "ret", 0, "group_id", groupId);
		} else if (add) {
			if (group == null || !MODELS.containsKey(authId)) {
				result(listener, "ret", group == null ? SpeechError.NO_GROUP : SpeechError.NO_MODEL);
			} else {
				group.add(authId);
				result(listener, "ret", 0);
			}
		} else if ("group".equals(args.get("scope"))) {
			result(listener, "ret", GROUPS.remove(groupId) != null ? 0 : SpeechError.NO_GROUP);
		} else if (group != null && group.remove(authId)) {
			result(listener, "ret", 0, "user", authId);
		} else {
			result(listener, "ret", SpeechError.NOT_MEMBER);
		}
	}

	/** Shared bytes over the larger image's length, from 0 to 100; the same image scores 100. */
	private static double score(byte[] model, byte[] image) {
		int[] counts = new int[256];
		for (byte b : model) {
			counts[b & 0xff]++;
		}
		int shared = 0;
		for (byte b : image) {
			if (counts[b & 0xff]-- > 0) {
				shared++;
			}
		}
		return Math.round(10000.0 * shared / Math.max(model.length, image.length)) / 100.0;
	}

	private static JSONObject json(Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return new JSONObject(map);
	}

	private void result(final IdentityListener to, Object... pairs) {
		final String text = json(pairs).toString();
		handler.post(() -> to.onResult(new IdentityResult(text), true));
	}
}
