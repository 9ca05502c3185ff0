/*
 * Runs the launch sequence that leads to the game's Main activity. It fetches a remote config for
 * the app's version, which may turn off the health-advice screen, and shows a splash layout. On
 * each resume it schedules startGameActivity after 500 ms. While the first-launch flag is set, the
 * user must accept an agreement dialog, and refusing it leads to a tip dialog that can exit. After
 * acceptance, or on later launches, showHealthGameAdviceLin may show the advice panel for 2000 ms,
 * and then confirmStartGame opens Main with the launch extras. All delays share one Handler, whose
 * pending steps onPause clears.
 */
package com.branozo.cake;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.branozo.cake.utils.FullScreenUtil;
import com.branozo.cake.utils.SharedPreferencesUtil;
import com.branozo.cake.widgets.AgreementDialog;
import com.branozo.onesdk.platform.permission.PermissionHelper;
import com.branozo.onesdk.platform.permission.RequestPermissionListener;
import com.branozo.onesdk.utils.NetworkVolleyManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Permission and activity results are forwarded to this helper only while it is non-null.
     */
    private PermissionHelper _permissionHelper = null;
    /**
     * The permission listener replaces this list with the helper's re-check result before
     * requesting again.
     */
    private List<String> _permissionsNeeded;
    /**
     * Built once on first use and shown again on each later pass through startGameActivity while
     * the first-launch flag is set.
     */
    private AgreementDialog agreementDialog;

    /**
     * Created lazily in onResume; every delayed step is posted to it so onPause can drop them all
     * in one call.
     */
    private Handler handler;

    private LinearLayout splashLayout;
    private LinearLayout healthyGameAdviceLin;

    /**
     * Policy page addresses that the agreement dialog's link callbacks pass to
     * gotoPrivacyAgreement.
     */
    private final String PrivacyAgreement ="https://oper.cdn.example/package/app/policy/privacy.html";
    private final String TermsOfUse ="https://oper.cdn.example/package/app/policy/useragreement.html";
    private final String ChildPrivacyProtection ="https://oper.cdn.example/package/app/policy/childrenprivacypolicy.html";
    private AgreementDialog tipDialog;

    /**
     * onCreate appends the app's versionName to this prefix, so version 1.2 requests
     * ".../login_config_1.2".
     */
    private final String url = "https://config.cdn.example/online/object/login_config_";
    //是否隐藏健康提示
    private boolean hideHealthFlag = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty if the package lookup fails, and then only the bare prefix is requested.
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        }catch (Exception e){

        }

        // Fetched asynchronously while the UI is built; Volley delivers the callbacks on the main
        // thread, the same thread that reads hideHealthFlag.
        StringRequest   request = new StringRequest(url + version,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing key yields the default 1, so only an explicit 0 hides the
                            // advice screen; unparseable JSON also leaves the flag false.
                            int gameAdvice = jsonObject.optInt("gameadvice", 1);
                            if (gameAdvice == 0) {
                                // The flag is read only when showHealthGameAdviceLin runs, so a
                                // response that arrives after that point does not change this
                                // launch.
                                hideHealthFlag = true;
                            }
                        } catch (JSONException e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and timeout failures are ignored, which leaves the advice screen
                    // enabled.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        // Uses a 2500 ms timeout, one retry and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(2500,1, 1.0f));
        NetworkVolleyManager.getInstance(this).addToRequestQueue(request);


        FullScreenUtil.setFullScreen(this);

        // Layouts are looked up by name at runtime, so the named resource must exist in the
        // running package.
        int resLayoutId = getResources().getIdentifier("splash_activity", "layout", this.getPackageName());

        // Two package builds use an alternate splash layout; both layouts must contain the splash
        // and advice views looked up below.
        if ("com.branozo.cake.bilibili".equals(this.getPackageName()) || "com.branozo.cake.m4399".equals(this.getPackageName())) {
            resLayoutId = getResources().getIdentifier("splash_platform_activity", "layout", this.getPackageName());
        }

        View resLayoutView = LayoutInflater.from(this).inflate(resLayoutId, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Added on top of the activity's content rather than through setContentView, and fills it
        // in both directions.
        addContentView(resLayoutView, params);

        int splashId = LoadResourceUtil.getInstance().getId(this,"id_splash_layout");
        int healthyGameAdviceId = LoadResourceUtil.getInstance().getId(this,"healthy_game_advice_lin");
        splashLayout = findViewById(splashId);
        healthyGameAdviceLin = findViewById(healthyGameAdviceId);
        // Starts with the splash visible and the advice panel hidden; showHealthGameAdviceLin
        // later swaps them.
        splashLayout.setVisibility(View.VISIBLE);
        healthyGameAdviceLin.setVisibility(View.GONE);

        try {
            // Any failure from the reflective step is swallowed, so it cannot stop the splash.
            closeAndroidPDialog();
        }catch (Exception e){

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (_permissionHelper != null)
        {
            _permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler == null)
        {
            handler = new Handler();
        }

        // Posted again on every resume because onPause removes it. Returning from a policy page
        // therefore runs startGameActivity again and re-shows the cached agreement dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startGameActivity();
            }},500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The delayed steps are dropped here and posted again by onResume, so leaving or closing
        // the splash neither starts Main twice nor starts it after the splash is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private RequestPermissionListener _requestPermissionListener = new RequestPermissionListener() {
        @Override
        public void requestComplete(int code, String message) {
            // Granted and permanently denied both continue the launch. A plain denial re-checks
            // which permissions are still missing and asks for them again.
            if (code == PermissionHelper.CODE_GRANTED || code == PermissionHelper.CODE_DENIED_FOREVER)
            {
                startGameActivity();
            }
            else if (code == PermissionHelper.CODE_DENIED)
            {
                _permissionsNeeded = _permissionHelper.checkPermission(_permissionsNeeded);
                _permissionHelper.requestPermission(_permissionsNeeded);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Lets the helper see results from screens it opened before the default handling runs.
        if (_permissionHelper != null)
            _permissionHelper.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startGameActivity()
    {
        // The first-launch flag stays true until the user agrees, so every launch before that
        // shows the agreement dialog.
        if (SharedPreferencesUtil.getInstance(SplashActivity.this).getFirstFlag()){
            if (agreementDialog == null){
                agreementDialog = new AgreementDialog.Builder(SplashActivity.this)
                        .setAgreementClickCall(new AgreementDialog.AgreementClickCall() {
                            @Override
                            public void onAgreeButtonClick() {
                                // Cleared before the delay, so a pause during the 1000 ms wait
                                // still counts the agreement on the next launch.
                                SharedPreferencesUtil.getInstance(SplashActivity.this).putFirstFlag(false);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showHealthGameAdviceLin();
                                    }
                                },1000);
                            }

                            @Override
                            public void onDisagreeButtonClick() {
                                // Refusing does not exit directly; the tip dialog either gives a
                                // second chance or quits.
                                showTipDialog();
                            }

                            @Override
                            public void onUserButtonClick() {
                                gotoPrivacyAgreement(TermsOfUse);
                            }

                            @Override
                            public void onPrivacyButtonClick() {
                                gotoPrivacyAgreement(PrivacyAgreement);
                            }

                            @Override
                            public void onChildrenButtonClick() {
                                gotoPrivacyAgreement(ChildPrivacyProtection);
                            }
                        }).create();
            }
            agreementDialog.show();
        }else {
            // Returning users skip the dialog. They wait 500 ms from onResume plus this 1000 ms,
            // then 2000 ms more if the advice panel shows, about 3.5 s before Main.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHealthGameAdviceLin();
                }
            },1000);
        }
    }

    /**
     * Built once and reused. Its agree callback re-enters startGameActivity, which shows the
     * agreement dialog again because the flag is still set; its disagree callback finishes the
     * splash.
     */
    private void showTipDialog() {
        if (tipDialog == null){
            // This dialog shows no agreement links, so its three link callbacks are left empty.
            tipDialog = new AgreementDialog.Builder(this)
                    .setAgreementFlag(false)
                    .setTitle("温馨提示")
                    .setContent("我们非常重视对您个人信息的保护，承诺严格按照隐私权政策保护及处理您的信息，如不同意该政策，很遗憾我们将无法提供服务")
                    .setLeftBtnText("再次看看")
                    .setRightBtnText("退出应用")
                    .setAgreementClickCall(new AgreementDialog.AgreementClickCall() {
                        @Override
                        public void onAgreeButtonClick() {
                            startGameActivity();
                        }

                        @Override
                        public void onDisagreeButtonClick() {
                            finish();
                        }

                        @Override
                        public void onUserButtonClick() {
                        }

                        @Override
                        public void onPrivacyButtonClick() {
                        }

                        @Override
                        public void onChildrenButtonClick() {

                        }
                    }).create();
        }
        tipDialog.show();
    }

    /**
     * Goes straight to Main when the remote config hid the advice. Otherwise it swaps the splash
     * for the advice panel and continues after 2000 ms.
     */
    private void showHealthGameAdviceLin(){
        if (hideHealthFlag){
            confirmStartGame();
        }else {
            splashLayout.setVisibility(View.GONE);
            healthyGameAdviceLin.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    confirmStartGame();
                }
            }, 2000);
        }
    }

    /**
     * 确定开启游戏
     */
    private void confirmStartGame(){
        String packageName = this.getPackageName();
        // Extras from the launching intent are copied, so data passed to the app at launch reaches
        // Main.
        Intent mainIntent = new Intent(this, Main.class);
        if(getIntent() != null && getIntent().getExtras() != null)
        {
            mainIntent.putExtras(getIntent());
        }
        this.startActivity(mainIntent);
       // Fade animations are resolved by name; a missing resource yields id 0, which means no
       // animation for that side.
       overridePendingTransition(getResources().getIdentifier("alphain","anim",packageName), getResources().getIdentifier("alphaout","anim",packageName));
        // Finishing removes the splash from the back stack, so Back from Main does not return
        // here.
        SplashActivity.this.finish();
    }

    /**
     * android p 警告弹窗隐藏
     */
    private void closeAndroidPDialog(){
        // Each reflective block catches its own exceptions, so the second one runs even if the
        // first fails.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
        }
        try {
            // Gets the current ActivityThread through reflection and sets its
            // mHiddenApiWarningShown field to true, so the framework treats that warning as
            // already shown.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }

    /**
     * One package build opens policies in an in-app web view, passing the address in the "url"
     * extra. Other builds hand the address to whatever app handles ACTION_VIEW.
     */
    private void gotoPrivacyAgreement(String url) {
        if ("com.branozo.cake.mi".equals(this.getPackageName())){
            Intent intent = new Intent(this, CommonWebViewActivity.class);
            intent.putExtra("url", url);
            this.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            this.startActivity(intent);
        }
    }
}
