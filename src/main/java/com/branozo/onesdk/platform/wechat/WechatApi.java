/*
 * Wraps the WeChat open SDK behind one shared instance that is created on first use. register must
 * run first: it keeps the activity and listener and creates the IWXAPI. Until then, auth requests
 * and the installed check return false, and the share methods lack the api and activity they need.
 * Share and auth methods build SDK request objects and return whatever sendReq reports. The
 * results arrive later through dispatchResponse, which the entry activity calls and which routes
 * them to the listener.
 */
package com.branozo.onesdk.platform.wechat;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.InputStream;

public class WechatApi {

    /**
     * Created on the first getInstance call and held in a static field; each register call
     * overwrites its api, activity and listener.
     */
    private static WechatApi instance;

    private IWXAPI api = null;
    private WechatListener listener;

    private Activity activity = null;

    protected static WechatApi getInstance() {
        if (null == instance) {
            instance = new WechatApi();
        }
        return instance;
    }

    /**
     * Does nothing when WeChat is not installed or register has not run, because isWXAppInstalled
     * returns false in both cases.
     */
    protected void openWXApp() {
        if (isWXAppInstalled()) {
            getInstance().api.openWXApp();
        }
    }

    protected void register(Activity activity, String wechatAppId, WechatListener listener) {
        this.activity = activity;
        this.listener = listener;
        api = WXAPIFactory.createWXAPI(activity, wechatAppId, true);
        api.registerApp(wechatAppId);
    }

    /**
     * With no listener set, the response is dropped. Auth responses are unpacked into their code,
     * state, lang and country fields; every other response type is treated as a share result and
     * passed through whole.
     */
    protected void dispatchResponse(BaseResp resp) {
        if (null != listener) {
            if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                listener.onAuthCallback(resp.errCode, authResp.code, authResp.state, authResp.lang, authResp.country);
            } else {
                listener.onShareCallback(resp.errCode, resp);
            }
        }
    }

    /**
     * Returns false without contacting WeChat when the path does not name an existing file;
     * otherwise the message carries the path, not the image bytes.
     */
    protected boolean shareImage(int scene, String fileRelativePath) {
        File imageFile = new File(fileRelativePath);
        if (!imageFile.exists()) {
            return false;
        }
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(fileRelativePath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("img");
        req.message = msg;
        req.scene = scene;
        return api.sendReq(req);
    }

    protected boolean shareWebpage(int scene, String title, String description, String thumbIconRelativePath,
            String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.mediaTagName = "";

        Bitmap thumbBitmap;
        // 先尝试从assets中读取缩略图
        AssetManager assetManager = activity.getResources().getAssets();
        try {
            InputStream is = assetManager.open(thumbIconRelativePath);
            thumbBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            // assets中读取失败,则按文件路径读取
            File fileIcon = new File(thumbIconRelativePath);
            // Only the file fallback checks existence, and a missing file ends the share before
            // any request is built.
            if (!fileIcon.exists()) {
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 keeps full colour and alpha when the thumbnail is decoded from a file.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            thumbBitmap = BitmapFactory.decodeFile(thumbIconRelativePath, options);
        }
        msg.setThumbImage(thumbBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = scene;
        return api.sendReq(req);
    }

    /**
     * Returns false without sending when register has not created the API; the state set here is
     * later handed to the listener from the response by dispatchResponse.
     */
    protected boolean sendAuthRequest(String scope, String state) {
        if (null != api) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = scope;
            req.state = state;
            return api.sendReq(req);
        }
        return false;
    }

    /**
     * Joins the request type and the current time in milliseconds, so type "img" at 12345 ms gives
     * "img12345"; a null type leaves just the number.
     */
    private String buildTransactionId(String type) {
        return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
    }

    /**
     * Goes through the shared instance's API and reports false until register has created it.
     */
    protected boolean isWXAppInstalled() {
        if (null == getInstance().api) {
            return false;
        }
        return getInstance().api.isWXAppInstalled();
    }

}
