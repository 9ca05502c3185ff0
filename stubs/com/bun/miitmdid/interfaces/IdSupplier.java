// Stand-in for the phone's MSA identifier service (a device's service, not to be had here).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
