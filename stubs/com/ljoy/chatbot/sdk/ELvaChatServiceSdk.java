// Stand-in for the customer-service chat SDK, which cannot be had here: it keeps the host activity.
package com.ljoy.chatbot.sdk;

import android.app.Activity;

public class ELvaChatServiceSdk {
    private static Activity hostActivity;

    public static void setHostActivity(Activity activity) {
        hostActivity = activity;
    }
}
