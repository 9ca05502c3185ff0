/*
 * Callbacks reporting whether ad init, load and show succeeded, by ad and position name.
 */
package com.branozo.cake;

public interface AdvertisementListener {
    void onInitResult(boolean result, String adName);
    void onLoadResult(boolean result, String adName, String positionName);
    void onShowResult(boolean result, String adName, String positionName);
}
