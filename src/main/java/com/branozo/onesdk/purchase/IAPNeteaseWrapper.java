/*
 * Purchase backend for the Netease platform, built on the Yixin game and pay SDKs. The constructor
 * reads the game id and private key from manifest meta-data. init starts the game SDK, whose
 * callback records the init state and reports it to the listener. A purchase needs a finished init
 * and a logged-in user. It then posts a signed trade request to the Netease pay server, hands the
 * returned trade id and gate URL to the pay SDK, and turns its completion code into a
 * PurchaseResult for the listener. onResume rechecks an order that is still marked as purchasing,
 * and exitGame sends quitting through the SDK's exit call.
 */
package com.branozo.onesdk.purchase;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.branozo.onesdk.PlatformEnum;
import com.branozo.onesdk.utils.AndroidUtil;
import com.branozo.onesdk.utils.Base64Util;
import com.branozo.onesdk.utils.NetworkVolleyManager;
import com.branozo.onesdk.utils.SignUtil;

import im.yixin.gamesdk.api.YXGameApi;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.paysdk.api.YXPayApi;
import im.yixin.paysdk.api.YXPayDelegate;
import im.yixin.paysdk.api.YXTrade;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPNeteaseWrapper extends IAPWrapper {
    private static final String TAG = "IAPNeteaseWrapper";
    private YXGameApi mApi = null;
    /**
     * These fields are static, so each new wrapper overwrites the values read by an earlier one.
     */
    private static String GAME_ID;
    private static String PRIVATE_KEY;

    public IAPNeteaseWrapper(Activity activity, PurchaseListener listener) {
        super(activity,listener);
        _platform = PlatformEnum.Netease;
        GAME_ID = AndroidUtil.getMetaValue(this._activity, "YX_GAME_ID");
        PRIVATE_KEY = AndroidUtil.getMetaValue(this._activity, "private_key");
    }

    @Override
    protected void onResume() {
        // Waits five seconds (5 * 1000 ms) and then tests _purchasing again, so an order that
        // finished during the delay is not checked.
        if (this._purchasing) {
            this._handler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                       if(_purchasing){
                             checkOrderAndReturnResult();
                       }
                  }
             }, 5 * 1000);
        }
    }

    @Override
    protected void init(String... params) {
        initSDK();
    }

    @Override
    protected void purchase(final String productId, final String productName,
            final String price, final String orderId, String serverId, String characterId) {
        // Before init succeeds, the call starts init and returns without reporting a result, so
        // the caller gets no payComplete for this attempt and must purchase again.
        if (!isInited()) {
            initSDK();
            return;
        }

        // When the SDK is not logged in, the purchase is reported as failed at once and login
        // starts afterwards; the purchase does not resume after login.
        if (mApi != null && !mApi.isLogin()) {
            // 如果当前未登录，充值前需要为用户账号登录进行验证
            PurchaseResult pr = getPurchaseResult(PurchaseState.Fail,productId,orderId);
            pr.setReason("当前未登录，请登录后重试");
            _listener.payComplete(pr);

            mApi.login(this._activity);
            return;
        }
        String app_id = GAME_ID;

        // The game id goes into the URL path, the POST body comes from getParams below, and the
        // response is parsed as JSON.
        StringRequest getURLRequest = new StringRequest(Request.Method.POST,
                "https://open.game.163.com/pay/games/" + app_id + "/add/trades",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // Text that is not JSON, or missing keys, throws JSONException, which
                            // is handled below as a failed purchase.
                            String trade_serialid = (String) jsonObject
                                    .get("trade_serialid");
                            String pay_url = (String) jsonObject.get("pay_url");
                            YXTrade trade = new YXTrade();

                            // 必填项
                            trade.setId(trade_serialid);
                            trade.setGateUrl(pay_url);
                            trade.setResult(0);

                            int boot_result = trade.getResult();

                            if (boot_result == -401) {
                                // token验证失败
                                Toast.makeText(_activity, "token验证失败，请先绑定OAUTH", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            YXPayApi api = new YXPayApi(_activity,
                                    new YXPayDelegate() {
                                        @Override
                                        public void onTradeComplete(int result) {
                                            // Built from the inherited _productId and _orderId
                                            // fields rather than the method parameters. The result
                                            // starts as Fail and is raised from there: 0 becomes
                                            // Success after the purchase log is sent, 1 becomes
                                            // Cancel, and any other value stays Fail. The raw
                                            // result code is attached in every case.
                                            PurchaseResult pr = getPurchaseResult(PurchaseState.Fail,_productId,_orderId);
                                            pr.setCode(String.valueOf(result));
                                            if (result == 0) {
                                                // 支付成功
                                                sendPurchaseLog();
                                                pr.setReason("支付成功");
                                                pr.setState(PurchaseState.Success);
                                            } else if (result == 1) {
                                                // 支付取消
                                                pr.setReason("用户取消");
                                                pr.setState(PurchaseState.Cancel);
                                            } else {
                                                // 支付过程中出现异常
                                                pr.setReason("支付异常");
                                            }
                                            _listener.payComplete(pr);
                                        }
                                    });
                            // 启动支付SDK
                            api.pay(trade);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PurchaseResult pr = getPurchaseResult(PurchaseState.Fail,_productId,_orderId);
                            pr.setReason("支付异常");
                            _listener.payComplete(pr);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                       // Network and HTTP errors are reported as a failed purchase, with the
                       // Volley error message as the reason.
                       PurchaseResult pr = getPurchaseResult(PurchaseState.Fail,productId,orderId);
                       pr.setReason(volleyError.getMessage());
                       _listener.payComplete(pr);
                    }
                }) {

            // Volley calls this while it builds the request body, so the order time is taken when
            // the request is sent, not when purchase is called.
            @Override
            protected Map<String, String> getParams() {
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String curtime = simpleDateFormat.format(date.getTime());
                int version = 16;
                // The signed text joins version 16, order id, time, product name, access token and
                // "1" with no separators. It is URL-encoded as UTF-8 and signed through SignUtil
                // with the hex private key from meta-data. If any step throws, sign stays empty
                // and the request is still sent.
                StringBuilder sb = new StringBuilder()
                        .append(version)
                        .append(orderId)
                        .append(curtime)
                        .append(productName)
                        .append(mApi.getToken())
                        .append("1");
                String sign = "";
                try {
                    String encode = URLEncoder.encode(sb.toString(), "UTF-8");
                    byte[] privateBuffer = Base64Util.encode(SignUtil.hexStrToBytes(PRIVATE_KEY));
                    byte[] signBuffer = SignUtil.sign(encode, privateBuffer);
                    byte[] signBase64Buffer = Base64Util.decode(signBuffer);
                    sign = SignUtil.bytesToHexStr(signBase64Buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new HashMap<>();
                params.put("v", String.valueOf(version));
                params.put("thirdpart_orderid", orderId);
                params.put("thirdpart_ordertime", curtime);
                params.put("tradeName", productName);
                params.put("price", price);
                params.put("access_token", mApi.getToken());
                params.put("goodscount", "'1");
                params.put("sign", sign);
                return params;
            }

            @Override
            public Priority getPriority() {
                // IMMEDIATE asks Volley to take this request ahead of lower-priority ones in the
                // queue.
                return Priority.IMMEDIATE;
            }
        };
        // Turns off Volley's response cache for this trade request.
        getURLRequest.setShouldCache(false);
        NetworkVolleyManager.getInstance(this._activity).addToRequestQueue(getURLRequest);

    }
 
    @Override
    protected boolean exitGame() {
        // With no SDK instance nothing happens, and true is returned in every case.
        if(mApi != null) {
            mApi.exit(_activity, new YXGameCallbackListener<Boolean>() {
                @Override
                public void callback(int type, Boolean aBoolean) {
                    // The app quits only when the SDK callback passes true.
                    if(aBoolean) {
                        AndroidUtil.quit(IAPNeteaseWrapper.this._activity);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Replaces mApi on every call, including the re-init started from purchase. Callback type 0
     * marks init as successful. Type 1000 also marks success and then reports a Cancel purchase,
     * with an empty order id and an empty product id when none is set. Type -2 marks init as
     * failed, and any other type is only logged.
     */
    private void initSDK() {
        //游戏内调用：YXGameApiFactory.init()初始化
        mApi = YXGameApiFactory.init(this._activity, new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int type, Void aVoid) {
                Log.e(TAG, "status:" + type);
                if(type == 0){
                    _initState = PurchaseInitState.InitedSuccess;
                    _listener.initComplete(_platform, _initState);
                }else if(type == 1000) {
                    _initState = PurchaseInitState.InitedSuccess;
                    _listener.initComplete(_platform, _initState);
                    PurchaseResult pr = getPurchaseResult(PurchaseState.Cancel, TextUtils.isEmpty(_productId) ? "" :_productId, "");
                    _listener.payComplete(pr);
                }else {
                    if(type ==  -2) {
                        _initState = PurchaseInitState.InitedFail;
                        _listener.initComplete(_platform, _initState);
                    }
                }
            }
        });
    }
   
}
