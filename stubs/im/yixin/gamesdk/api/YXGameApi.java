// Stand-in for the Yixin game SDK (a sign-in service that cannot be had here). login(Activity) does
// what the Yixin app would: it starts the app's Yixin entry activity with an auth answer carrying a
// code it makes. login(Activity, code) logs in with an account and a token made from that code and
// tells every listener; logout tells them too; exit answers that the player confirmed.
package im.yixin.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class YXGameApi {
    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAIL = 2;
    public static final int LOGOUT = 3;

    final Context appContext;
    private final List<YXGameCallbackListener<Void>> listeners = new ArrayList<>();
    private String account;
    private String token;

    YXGameApi(Context appContext) {
        this.appContext = appContext;
    }

    void addListener(YXGameCallbackListener<Void> listener) {
        listeners.add(listener);
    }

    private void tell(int type) {
        for (YXGameCallbackListener<Void> listener : new ArrayList<>(listeners)) {
            listener.callback(type, null);
        }
    }

    public void login(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(activity, findEntryActivity(activity));
        intent.putExtra(BaseYXGameEntryActivity.EXTRA_KIND, BaseYXGameEntryActivity.KIND_RESP);
        intent.putExtra(BaseYXGameEntryActivity.EXTRA_TYPE, 2);
        intent.putExtra(BaseYXGameEntryActivity.EXTRA_ERR_CODE, 0);
        intent.putExtra(BaseYXGameEntryActivity.EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
        activity.startActivity(intent);
    }

    public void login(Activity activity, String code) {
        if (TextUtils.isEmpty(code)) {
            tell(LOGIN_FAIL);
            return;
        }
        UUID id = UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8));
        account = "yx" + Long.toHexString(id.getMostSignificantBits() & 0xffffffffL);
        token = id.toString().replace("-", "");
        tell(LOGIN_SUCCESS);
    }

    public boolean isLogin() {
        return token != null;
    }

    public String getToken() {
        return token;
    }

    public String getAccountId() {
        return account;
    }

    public void logout() {
        account = null;
        token = null;
        tell(LOGOUT);
    }

    public void exit(Activity activity, YXGameCallbackListener<Boolean> listener) {
        listener.callback(0, true);
    }

    private static String findEntryActivity(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo a : info.activities) {
                try {
                    if (BaseYXGameEntryActivity.class.isAssignableFrom(Class.forName(a.name))) {
                        return a.name;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        throw new IllegalStateException("no Yixin entry activity declared in the manifest");
    }
}
