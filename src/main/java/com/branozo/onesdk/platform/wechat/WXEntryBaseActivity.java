/*
 * Receives the callbacks that WeChat sends back into the app and passes them to the shared
 * WechatApi instance. On creation it reads the app id from manifest meta-data and builds and
 * registers its own IWXAPI. Only when registration succeeds does it let that API parse the
 * launching intent, which calls onReq or onResp on this activity. onNewIntent repeats the parsing
 * for later deliveries. Responses are forwarded for dispatch and end the activity, while incoming
 * requests are only logged.
 */
package com.branozo.onesdk.platform.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.branozo.onesdk.utils.AndroidUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {
    protected IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty layout gives the activity a content view; nothing is shown, since the activity
        // closes once a response arrives.
        super.setContentView(new LinearLayout(this));

        String appid = AndroidUtil.getMetaValue(this, "wechat_app_id");

        wxApi = WXAPIFactory.createWXAPI(this, appid, true);
        boolean registerResult = wxApi.registerApp(appid);
        if (registerResult) {
            Log.d("WXEntryBaseActivity ", "WXEntryBaseActivity api 注册成功");
            wxApi.handleIntent(getIntent(), this);
        } else {
            Log.d("WXEntryBaseActivity ", "WXEntryBaseActivity api 注册失败");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it instead of the one that created
        // the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
        case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
            Log.i("WXEntryBaseActivity ", "get message from wx, processed here");
            break;
        case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
            Log.i("WXEntryBaseActivity ", "show message from wx, processed here");
            break;
        default:
            break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WechatApi.getInstance().dispatchResponse(baseResp);
        // Every response, whether auth or share, closes this activity once it has been passed on.
        finish();
    }
}
