/*
 * start asks MdidSdkHelper once for the identifiers and returns at once. The listener stores them
 * later in static fields that the getters read, so a getter can still give the empty default after
 * start.
 */
package com.branozo.onesdk.third.msa;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * The device's advertising identifiers from the phone's MSA identifier service; "" until the
 * service has answered.
 */
public class MiitHelper {
    private static String oaid = "";
    private static String vaid = "";
    private static String aaid = "";

    public static void start(Context context) {
        MdidSdkHelper.InitSdk(context.getApplicationContext(), false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // When the device has no support or no supplier, the fields keep their earlier
                // values.
                if (isSupport && supplier != null) {
                    oaid = supplier.getOAID();
                    vaid = supplier.getVAID();
                    aaid = supplier.getAAID();
                }
            }
        });
    }

    public static String getOAID() {
        return oaid;
    }

    public static String getVAID() {
        return vaid;
    }

    public static String getAAID() {
        return aaid;
    }
}
