package com.dorrobex.flayface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The face module's script calls, made as the engine makes them (see FaceExample), on images under fs://. */
@RunWith(RobolectricTestRunner.class)
public class UZIFlayFaceMoudleTest {
	private UZIFlayFaceMoudle module;

	@Before
	public void setUp() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		Files.write(new File(files, "ann.jpg").toPath(), "ann: round face, dark hair".getBytes());
		Files.write(new File(files, "bob.jpg").toPath(), "BOB - SQUARE FACE; FAIR HAIR".getBytes());
		Files.write(new File(files, "empty.jpg").toPath(), new byte[0]);
		module = FaceExample.module();
	}

	private JSONObject[] call(String name, String options) throws Exception {
		return FaceExample.call(module, name, options);
	}

	private JSONObject ok(String name, String options) throws Exception {
		JSONObject[] answer = call(name, options);
		assertEquals(null, answer[1]);
		assertTrue(answer[0].getBoolean("status"));
		return answer[0];
	}

	private JSONObject err(String name, String options) throws Exception {
		JSONObject[] answer = call(name, options);
		assertFalse(answer[0].getBoolean("status"));
		return answer[1];
	}

	private String group(String... gids) throws Exception {
		String groupId = ok("creatGroup", "{groupName:'team'}").getString("groupId");
		for (String gid : gids) {
			ok("onlineReg", "{url:'fs://" + gid + ".jpg',gid:'" + gid + "'}");
			ok("addToGroup", "{groupId:'" + groupId + "',gid:'" + gid + "'}");
		}
		return groupId;
	}

	@Test
	public void enrolsAFace() throws Exception {
		assertEquals("ann", ok("onlineReg", "{url:'fs://ann.jpg',gid:'ann'}").getString("gid"));
	}

	@Test
	public void verifiesAFaceAgainstItsModel() throws Exception {
		ok("onlineReg", "{url:'fs://ann.jpg',gid:'ann'}");
		// The same bytes score 100, which comes back as the string 100.0. bob's text is upper case
		// and shares few bytes with ann's, so its score falls below 100.
		assertEquals("100.0", ok("onlineVerify", "{url:'fs://ann.jpg',gid:'ann'}").getString("score"));
		double other = Double.parseDouble(ok("onlineVerify", "{url:'fs://bob.jpg',gid:'ann'}").getString("score"));
		assertTrue(other < 100);
	}

	@Test
	public void deletesAFaceModel() throws Exception {
		ok("onlineReg", "{url:'fs://ann.jpg',gid:'gone'}");
		ok("onlineDel", "{gid:'gone'}");
		// Once deleted, gone has no model, so verifying it gives a nonzero code, and a second
		// delete answers with the module's 删除失败 message.
		assertNotEquals(0, err("onlineVerify", "{url:'fs://ann.jpg',gid:'gone'}").getInt("code"));
		assertEquals("删除失败", err("onlineDel", "{gid:'gone'}").getString("msg"));
	}

	@Test
	public void makesAndDeletesAGroup() throws Exception {
		String first = group();
		// Group ids come from a counter that goes up with each group, so two groups never share an
		// id.
		assertFalse(first.equals(group()));
		// A delGroup success carries no key but status.
		assertEquals("{\"status\":true}", ok("delGroup", "{groupId:'" + first + "'}").toString());
		assertNotEquals(0, err("delGroup", "{groupId:'" + first + "'}").getInt("code"));
	}

	@Test
	public void addsToAndTakesOutOfAGroup() throws Exception {
		String groupId = group("ann");
		assertEquals("ann", ok("delFromGroup", "{groupId:'" + groupId + "',gid:'ann'}").getString("gid"));
		// Taking the same id out twice fails. Adding to an unknown group, or adding an id that has
		// no model, also fails.
		assertNotEquals(0, err("delFromGroup", "{groupId:'" + groupId + "',gid:'ann'}").getInt("code"));
		assertNotEquals(0, err("addToGroup", "{groupId:'none',gid:'ann'}").getInt("code"));
		assertNotEquals(0, err("addToGroup", "{groupId:'" + groupId + "',gid:'nobody'}").getInt("code"));
	}

	@Test
	public void findsAFaceInAGroup() throws Exception {
		String groupId = group("ann", "bob");
		JSONArray candidates = ok("detectN", "{url:'fs://bob.jpg',groupId:'" + groupId + "'}").getJSONArray("candidates");
		// Both members have models, so both come back, sorted by score from highest to lowest, and
		// bob's own image puts bob first.
		assertEquals(2, candidates.length());
		assertEquals("bob", candidates.getJSONObject(0).getString("user"));
		assertEquals("detect error", err("detectN", "{url:'fs://bob.jpg',groupId:'none'}").getString("msg"));
	}

	@Test
	public void reportsAMissingImage() throws Exception {
		// none.jpg is never written, so each of the three image calls reads a file that does not
		// exist.
		for (String name : new String[] {"onlineReg", "onlineVerify", "detectN"}) {
			JSONObject err = err(name, "{url:'fs://none.jpg',gid:'ann',groupId:'1'}");
			assertEquals("no img", err.getString("msg"));
			assertEquals(0, err.getInt("code"));
		}
	}

	@Test
	public void reportsAnEmptyRequiredOption() throws Exception {
		// Each call leaves out one option its method needs. JSONObject.optString gives an empty
		// string for a missing key.
		String[][] calls = {{"creatGroup", "{gid:'ann'}"}, {"delGroup", "{}"}, {"addToGroup", "{groupId:'1'}"},
				{"delFromGroup", "{gid:'ann'}"}};
		for (String[] call : calls) {
			assertEquals("parameter error", err(call[0], call[1]).getString("msg"));
		}
	}

	@Test
	public void reportsServiceFailures() throws Exception {
		// A zero-length image makes enrolment fail with a nonzero code.
		assertNotEquals(0, err("onlineReg", "{url:'fs://empty.jpg',gid:'ann'}").getInt("code"));
		module = FaceExample.module();
		// An empty appid leaves the verifier without an app id, so its init code is nonzero and
		// onlineReg answers "init error".
		SpeechUtility.createUtility(RuntimeEnvironment.getApplication(), "appid=");
		JSONObject err = err("onlineReg", "{url:'fs://ann.jpg',gid:'ann'}");
		assertEquals("init error", err.getString("msg"));
		assertNotEquals(0, err.getInt("code"));
	}
}
