// Stand-in for the Yixin game SDK (a sign-in service that cannot be had here). init gives the one
// YXGameApi of the running app and keeps every listener it is given; it answers 0, or -2 when the
// app's manifest has no YX_GAME_ID meta-data.
package im.yixin.gamesdk.api;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.Context;

public class YXGameApiFactory {
    public static final int INIT_SUCCESS = 0;
    public static final int INIT_NO_GAME_ID = -2;

    private static YXGameApi api;

    public static YXGameApi init(Activity activity, YXGameCallbackListener<Void> listener) {
        Context app = activity.getApplicationContext();
        if (api == null || api.appContext != app) {
            api = new YXGameApi(app);
        }
        api.addListener(listener);
        listener.callback(hasGameId(activity) ? INIT_SUCCESS : INIT_NO_GAME_ID, null);
        return api;
    }

    static YXGameApi getApi() {
        return api;
    }

    private static boolean hasGameId(Activity activity) {
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.get("YX_GAME_ID") != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
