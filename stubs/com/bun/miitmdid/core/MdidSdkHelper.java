// Stand-in for the phone's MSA identifier service (a device's service, not to be had here). It
// answers at once with identifiers made from this device: the OAID from ANDROID_ID, the VAID from
// ANDROID_ID and the vendor, the AAID from ANDROID_ID and the app's package.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static final int INIT_OK = 0;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        // These identifiers are name-based UUIDs hashed from ANDROID_ID, unlike the MSA SDK, which
        // reads them from the phone maker's identifier service.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String oaid = id("oaid", androidId);
        final String vaid = id("vaid", androidId + Build.MANUFACTURER);
        final String aaid = id("aaid", androidId + context.getPackageName());
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return vaid;
            }

            @Override
            public String getAAID() {
                return aaid;
            }
        });
        return INIT_OK;
    }

    private static String id(String kind, String seed) {
        return UUID.nameUUIDFromBytes((kind + ":" + seed).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
