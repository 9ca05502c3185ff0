// Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib), which cannot be had here.
// It keeps the running activity for getContext() and readies Cocos2dxHelper; the game's C++ side
// and its GL view are not part of it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        // Only an empty FrameLayout is shown, unlike cocos2d-x, whose activity builds a GL surface
        // view here.
        setContentView(new FrameLayout(this));
    }
}
