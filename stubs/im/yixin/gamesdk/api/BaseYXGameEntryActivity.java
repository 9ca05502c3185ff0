// Stand-in for the Yixin game SDK (a sign-in service that cannot be had here): the entry activity
// that the Yixin app starts. On create it turns the Intent it was started with into a request or a
// response and hands it to onReq / onResp.
package im.yixin.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.open.sdk.api.BaseReq;
import im.yixin.open.sdk.api.BaseResp;
import im.yixin.open.sdk.api.SendAuthToYX;
import im.yixin.open.sdk.api.SendMessageToYX;
import im.yixin.open.sdk.api.ShowYXMessageFromYX;
import im.yixin.open.sdk.api.YXMessage;

public abstract class BaseYXGameEntryActivity extends Activity {
    public static final String EXTRA_KIND = "yx_kind";
    public static final String KIND_REQ = "req";
    public static final String KIND_RESP = "resp";
    public static final String EXTRA_TYPE = "yx_type";
    public static final String EXTRA_TRANSACTION = "yx_transaction";
    public static final String EXTRA_ERR_CODE = "yx_err_code";
    public static final String EXTRA_CODE = "yx_code";
    public static final String EXTRA_TITLE = "yx_title";
    public static final String EXTRA_DESCRIPTION = "yx_description";
    public static final String EXTRA_EXT_INFO = "yx_ext_info";

    public abstract void onReq(BaseReq req);

    public abstract void onResp(BaseResp resp);

    public YXGameApi getIYXGameApi() {
        return YXGameApiFactory.getApi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        String transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        if (KIND_RESP.equals(intent.getStringExtra(EXTRA_KIND)) && type == 2) {
            SendAuthToYX.Resp resp = new SendAuthToYX.Resp();
            resp.transaction = transaction;
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            onResp(resp);
        } else if (KIND_REQ.equals(intent.getStringExtra(EXTRA_KIND))) {
            BaseReq req;
            if (type == 1) {
                SendMessageToYX.Req messageReq = new SendMessageToYX.Req();
                messageReq.message = new YXMessage();
                messageReq.message.title = intent.getStringExtra(EXTRA_TITLE);
                messageReq.message.description = intent.getStringExtra(EXTRA_DESCRIPTION);
                req = messageReq;
            } else if (type == 3) {
                ShowYXMessageFromYX.Req showReq = new ShowYXMessageFromYX.Req();
                showReq.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
                req = showReq;
            } else {
                return;
            }
            req.transaction = transaction;
            onReq(req);
        }
    }
}
