/*
 * Lazily creates one shared instance whose getId resolves an id resource by its name, at run time,
 * in the app's own package.
 */
package com.branozo.cake;

import android.content.Context;

/**
 * Looks resources up by name in the app's package.
 */
public class LoadResourceUtil {
    private static LoadResourceUtil instance;

    public static LoadResourceUtil getInstance() {
        if (instance == null) {
            instance = new LoadResourceUtil();
        }
        return instance;
    }

    /**
     * The id resource of that name, or 0 when there is none.
     */
    public int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
