// Stand-in for the Shanyan one-key login SDK (a sign-in service that cannot be had here).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
