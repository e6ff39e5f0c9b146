/*
 * Receives WeChat's answers to SDK requests: every intent that starts or reaches this activity
 * goes to the WeChat API object from WechatHelper, which calls back onReq or onResp here;
 * responses go on to WechatHelper and the screen closes.
 */
package tw.phoenix.game.and.mxgl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's sign-in answers arrive here (and, through WXPayEntryActivity, its payment answers);
 * they are handed to WechatHelper.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatHelper.getApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current for the new delivery.
        setIntent(intent);
        WechatHelper.getApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatHelper.onResp(resp);
        finish();
    }
}
