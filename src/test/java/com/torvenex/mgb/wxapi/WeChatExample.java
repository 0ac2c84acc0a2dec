package com.torvenex.mgb.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The WeChat example: plays WeChat, which answers unpaid. For each answer in -Danswers (cancel or
 * fail, comma-separated) it sends the pay result to WXPayEntryActivity and prints the broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatExample {

	/** The intent that WeChat sends with a pay result, through the SDK's own channel. */
	static Intent payResult(int errCode) {
		Application app = RuntimeEnvironment.getApplication();
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		args.bundle = bundle;
		MMessageActV2.send(app, args);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Registers a receiver on the activity's broadcast action. */
	static void listen(BroadcastReceiver receiver) {
		Application app = RuntimeEnvironment.getApplication();
		app.registerReceiver(receiver, new IntentFilter(app.getPackageName() + ".weixinpay"),
				Context.RECEIVER_NOT_EXPORTED);
	}

	@Test
	public void run() {
		listen(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println(intent.getAction() + " errCode=" + intent.getIntExtra("errCode", 1));
			}
		});
		for (String answer : System.getProperty("answers", "cancel").split(",")) {
			int errCode = "fail".equals(answer) ? BaseResp.ErrCode.ERR_COMM : BaseResp.ErrCode.ERR_USER_CANCEL;
			WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(errCode))
					.create().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println(answer + ": finished=" + activity.isFinishing());
		}
	}
}
