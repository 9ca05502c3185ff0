/*
 * Receives the messaging SDK's callbacks in an entry activity. An auth response with a granted
 * code starts a game login, other auth results show a toast, and the activity closes either way. A
 * show-message request relaunches the app's launcher activity, and message requests are only
 * logged.
 */
package com.branozo.cake.cloudgame.yxapi;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import im.yixin.gamesdk.api.BaseYXGameEntryActivity;
import im.yixin.open.sdk.api.BaseReq;
import im.yixin.open.sdk.api.BaseResp;
import im.yixin.open.sdk.api.SendAuthToYX;
import im.yixin.open.sdk.api.SendMessageToYX;
import im.yixin.open.sdk.api.ShowYXMessageFromYX;

public class YXEntryActivity extends BaseYXGameEntryActivity {

    private static final String TAG = "YXEntryActivity";
    
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.getType()) {
        // auth response
        case 2:
            SendAuthToYX.Resp res = (SendAuthToYX.Resp)resp;
            // Result 0 passes the code to the game SDK's login, while -2, -4 and -1 each show
            // their own toast.
            switch (res.errCode) {
            case 0:
                showMsg("获取Code成功");
                getIYXGameApi().login(this, res.code);
                break;
            case -2:
                Toast.makeText(this, "用户取消", Toast.LENGTH_LONG).show();
                break;
            case -4:
                Toast.makeText(this, "用户拒绝", Toast.LENGTH_LONG).show();
                break;
            case -1:
                Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
                break;
            }
            // Runs for every auth result, including unlisted codes, so the entry screen closes
            // after any auth response.
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i(TAG, "onReq called: " + "transaction=" + req.transaction);
        switch (req.getType()) {
        // send message request
        case 1:
            SendMessageToYX.Req messageReq = (SendMessageToYX.Req)req;
            showMsg("回调-SendMessageToYX.Req", "title=" + messageReq.message.title, "desc=" + messageReq.message.description,
                    "transcion=" + messageReq.transaction);
            break;
        // show platform message request
        case 3:
            final ShowYXMessageFromYX.Req showmessage = (ShowYXMessageFromYX.Req)req;
            showMsg("回调-ShowYXMessageFromYX.Req", "extend=" + showmessage.extInfo,
                    "transcion=" + showmessage.transaction);

            // Posted so it runs after onReq returns. CLEAR_TOP with NEW_TASK brings the app's
            // launcher activity forward and clears activities above it before this one closes.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage(
                            getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            });

            break;
        // Other request types are only logged and leave this activity open.
        default:
            break;
        }
    }

    /**
     * Joins a header with each message on its own line. For example, showMsg("f", "a", "b") logs
     * "------api:f-----\na\nb", and a call with no messages logs only the header.
     */
    public void showMsg(String func, String... msg) {
        StringBuffer msgBuf = new StringBuffer();
        msgBuf.append("------api:" + func + "-----");
        for (String m : msg) {
            msgBuf.append("\n");
            msgBuf.append(m);
        }
        Log.d(TAG, msgBuf.toString());
    }
}
