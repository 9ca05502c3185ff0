/*
 * Finds which of the asked permissions are missing, requests only those, and turns the grant
 * results into one of three codes. The activity must forward its onRequestPermissionsResult here;
 * results for other request codes are ignored.
 */
package com.branozo.onesdk.platform.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.branozo.onesdk.utils.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome through RequestPermissionListener.
 */
public class PermissionHelper {
    public static final int CODE_GRANTED = 100;
    public static final int CODE_DENIED_FOREVER = 200;
    public static final int CODE_DENIED = 301;
    /**
     * Tells this helper's results apart from other requests of the same activity.
     */
    private static final int REQUEST_CODE = 0x5f2;

    private final Activity _activity;
    private final RequestPermissionListener _listener;

    public PermissionHelper(Activity activity, RequestPermissionListener listener) {
        _activity = activity;
        _listener = listener;
    }

    /**
     * Returns the permissions of the list that are not granted yet.
     */
    public List<String> checkPermission(List<String> permissions) {
        List<String> missing = new ArrayList<String>();
        // A null list gives an empty result, which requestPermission treats as all granted.
        if (permissions != null) {
            for (String permission : permissions) {
                if (AndroidUtil.checkSelfPermission4ContextCompat(_activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing;
    }

    /**
     * Asks for the missing ones; with none missing, reports 100 at once.
     */
    public void requestPermission(List<String> permissions) {
        List<String> missing = checkPermission(permissions);
        if (missing.isEmpty()) {
            _listener.requestComplete(CODE_GRANTED, "granted");
            return;
        }
        // The outcome arrives later through onRequestPermissionsResult, not from this call.
        AndroidUtil.requestPermissions4ActivityCompat(_activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean askAgain = false;
        boolean denied = false;
        // An empty grantResults array leaves denied false, so it is reported as 100.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                // The system answers true for a denied permission while it will still show the
                // dialog again, and false once the user has chosen not to be asked.
                if (AndroidUtil.shouldShowRequestPermissionRationale4ActivityCompat(_activity, permissions[i])) {
                    askAgain = true;
                }
            }
        }
        // Example: with one permission granted and one denied with rationale true, the code is
        // 301. If every denied permission has rationale false, the code is 200.
        if (!denied) {
            _listener.requestComplete(CODE_GRANTED, "granted");
        } else if (askAgain) {
            _listener.requestComplete(CODE_DENIED, "denied");
        } else {
            _listener.requestComplete(CODE_DENIED_FOREVER, "denied forever");
        }
    }

    /**
     * The helper starts no activity of its own, so there is no result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
