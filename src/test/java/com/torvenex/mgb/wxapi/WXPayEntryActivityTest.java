/*
 * Checks that WXPayEntryActivity turns each WeChat pay result into a broadcast carrying errCode
 * and then finishes, and that the manifest declares the app's permission. WeChatExample builds the
 * pay-result intents through the SDK's channel and listens on the package's weixinpay action.
 */
package com.torvenex.mgb.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.torvenex.mgb.Manifest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	@Test
	public void broadcastsEachPayResultAndFinishes() {
		final List<Integer> codes = new ArrayList<Integer>();
		WeChatExample.listen(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The default of 1 is never one of the codes sent, so a missing extra shows up as
				// 1.
				codes.add(intent.getIntExtra("errCode", 1));
			}
		});
		ActivityController<WXPayEntryActivity> controller =
				Robolectric.buildActivity(WXPayEntryActivity.class, WeChatExample.payResult(0)).create();
		// Broadcasts are delivered through the main looper, so it must go idle before the results
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		// The second result reaches the activity that already exists, and both codes must arrive
		// in the order they were sent.
		controller.newIntent(WeChatExample.payResult(-2));
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new Object[] {0, -2}, codes.toArray());
	}

	@Test
	public void manifestDeclaresTheAppsPermission() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(Manifest.permission.INTERACT_ACROSS_USERS_FULL, app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).permissions[0].name);
	}
}
