/*
 * Receives WeChat payment results through the WeChat open SDK and passes the error code on to the
 * rest of the app. Both onCreate and onNewIntent hand the launching intent to the SDK, which calls
 * back onResp. onResp logs the result, broadcasts the error code, and then closes the activity.
 */
package com.torvenex.mgb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.uzmodules.uzWxPay.Util;

public class WXPayEntryActivity extends Activity implements
        IWXAPIEventHandler {
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI mWxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        String appId = Util.getAppId(getApplicationContext());
        // mWxApi is created here, and onNewIntent relies on it already being set.
        mWxApi = WXAPIFactory.createWXAPI(this, appId);
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent calls return this intent rather than
        // the first launch intent.
        setIntent(intent);
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("wxPay", String.valueOf(resp.errCode));
        Log.e("wxPay", String.valueOf(resp.errStr));
        // 发广播
        Intent respIntent = new Intent();
        respIntent.putExtra("errCode", resp.errCode);
        // The action is the package name followed by ".weixinpay", so receivers must register for
        // that exact string.
        respIntent.setAction(getPackageName() + ".weixinpay");
        sendBroadcast(respIntent);
        finish();
    }
}
