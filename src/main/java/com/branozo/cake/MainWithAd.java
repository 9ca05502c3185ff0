/*
 * Bridges native code to a rewarded-ad controller that this class reaches only through reflection.
 * onCreate records the instance and obtains the controller through its static getInstance. The
 * static wrappers forward to instance methods that look up initAd, isReady, loadAd and showAd by
 * name and invoke them. A dynamic proxy implements the listener interface so controller results
 * come back here, and load and show results are passed on to the two native callbacks. Reflection
 * failures are logged and become no-ops or a false result.
 */
package com.branozo.cake;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

/**
 * Activity that reaches the rewarded-ad controller only through reflection. The static entry
 * points below act on the most recently created instance, and they do nothing (or return false)
 * while no instance exists or after it is destroyed.
 */
public class MainWithAd extends LoginActivity{

    /**
     * Log tag shared by every message here, including those from the proxy handler.
     */
    static  String          TAG = "MainWithAd";
    /**
     * Most recently created activity; only that same instance clears it in onDestroy.
     */
    private static MainWithAd _instance;
    /**
     * Controller object returned by the reflected getInstance; it stays null if the lookup or call
     * in onCreate fails, and the ready, load and show helpers then do nothing.
     */
    private Object          _advertisementController = null;
    /**
     * Class object used for every later getMethod lookup, so the controller type is named in this
     * file only as a string.
     */
    private Class<?>        _adControllerCls;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the reflective lookup so the static wrappers see this instance even if
        // the controller cannot be created.
        _instance = this;

        try {
            _adControllerCls        = Class.forName("com.branozo.cake.MfpAdController");
            Method createAdInstance = _adControllerCls.getMethod("getInstance");
            // getInstance is static, so invoke receives null as its target.
            _advertisementController = createAdInstance.invoke(null);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps an older instance from unregistering a newer one that was created before
        // the older one was destroyed.
        if (_instance == this) {
            _instance = null;
        }
    }

    ////////////////////////////////////////////// AD AREA
    private void setAdController(String adAppId, String adAppKey){
        try {
            // The listener interface is loaded by name and implemented with a dynamic proxy, so
            // callbacks arrive as Method objects and are dispatched by name below.
            Class<?> cls     = Class.forName("com.branozo.cake.AdvertisementListener");
            Object adListener = Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    try {
                        // For init, the handler logs platform and result and builds a JSON record
                        // but calls no native callback.
                        if(method.getName().equals("onInitResult")){
                            boolean  bSuccess = (boolean)args[0];
                            String platform = (String)args[1];
                            Log.i(TAG, "init platform:" + platform +", result:" + bSuccess);
                            try {
                                JSONObject resultJsonObject = new JSONObject();
                                resultJsonObject.put("platform", platform);
                                resultJsonObject.put("result", bSuccess);
                                resultJsonObject.put("status", "init");
                            }catch (Exception e1){
                            }

                        }else  if(method.getName().equals("onLoadResult")){
                            boolean  bSuccess = (boolean)args[0];
                            String platform = (String)args[1];
                            String msg      = (String)args[2];
                            Log.i(TAG, "load platform:" + platform + ", result:" + bSuccess + ", msg:" + msg);
                            try {
                                JSONObject resultJsonObject = new JSONObject();
                                resultJsonObject.put("platform", platform);
                                resultJsonObject.put("result", bSuccess);
                                resultJsonObject.put("errorMsg", msg);
                                resultJsonObject.put("status", "load");
                                // The normal path and the catch path both call the native
                                // callback, so the native side hears the load result even if
                                // building the JSON throws.
                                nativeLoadCallback(bSuccess, msg);
                            }catch (Exception e1){
                                nativeLoadCallback(bSuccess, msg);
                            }

                        }else  if(method.getName().equals("onShowResult")){
                            boolean  bSuccess = (boolean)args[0];
                            String platform = (String)args[1];
                            String msg      = "";
                            // The message is optional: a two-argument call such as (true, "mfpad")
                            // reports an empty message, while a third argument is used as the
                            // error text.
                            if(args.length >= 3)
                                msg      = (String)args[2];
                            Log.i(TAG, "show platform:" + platform + ", result:" + bSuccess);
                            try {
                                JSONObject resultJsonObject = new JSONObject();
                                resultJsonObject.put("platform", platform);
                                resultJsonObject.put("result", bSuccess);
                                resultJsonObject.put("errorMsg", msg);
                                resultJsonObject.put("status", "show");
                                nativeShowCallback(bSuccess, msg);
                            }catch (Exception e1){
                                nativeShowCallback(bSuccess, msg);
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Every proxied call returns null, which the void listener methods ignore.
                    return null;
                }
            });

            // The signature must match the controller's initAd(Activity, String, String, listener)
            // exactly, or getMethod throws and the error is only logged.
            Method method = _adControllerCls.getMethod("initAd", Activity.class, String.class, String.class, cls);
            method.invoke(_advertisementController, this, adAppId, adAppKey, adListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean _isReady(String placementID){
        if(_advertisementController != null){
           try {
               Method method = _adControllerCls.getMethod("isReady", String.class);
               // The reflected boolean arrives boxed and the cast unboxes it; any lookup or
               // invocation error falls through to false.
               return (boolean)method.invoke(_advertisementController, placementID);
           }catch (Exception e){
               e.printStackTrace();
           }
        }
        return false;
    }


    private void _loadAd(String placementID){
         if(_advertisementController != null){
             try {
                 Method method = _adControllerCls.getMethod("loadAd", String.class);
                 method.invoke(_advertisementController, placementID);
             }catch (Exception e){
                 e.printStackTrace();
             }
         }
    }


    private void _showAd(String placementID){
        if(_advertisementController != null){
            try {
                Method method = _adControllerCls.getMethod("showAd", String.class);
                method.invoke(_advertisementController, placementID);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //// static method
    private  static void initAd(String adAppId, String adAppKey) {
        // Before any activity exists, or after the current one is destroyed, initialisation is
        // silently skipped.
        if(_instance != null) {
            _instance.setAdController(adAppId, adAppKey);
        }
    }

    private static boolean isReady(String placementID){
        if(_instance != null) {
            return _instance._isReady(placementID);
        }
        return false;
    }

    private static void loadAd(String placementID){
        if(_instance != null) {
            _instance._loadAd(placementID);
        }
    }

    private static void showAd(String placementID){
        if(_instance != null) {
            _instance._showAd(placementID);
        }
    }

    private static  native  void nativeLoadCallback(boolean bSuccess, String msg);
    private static  native  void nativeShowCallback(boolean bSuccess, String msg);

}
