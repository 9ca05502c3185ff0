/*
 * Holds one Volley RequestQueue per application context. Callers reach it through getInstance and
 * hand requests to addToRequestQueue, and Volley then dispatches them on its own threads.
 */
package com.branozo.onesdk.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class NetworkVolleyManager {
    private static NetworkVolleyManager instance;

    private final Context appContext;
    private final RequestQueue requestQueue;

    private NetworkVolleyManager(Context appContext) {
        this.appContext = appContext;
        requestQueue = Volley.newRequestQueue(appContext);
    }

    public static synchronized NetworkVolleyManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new queue is built when the application context differs by identity from the cached
        // one; otherwise every caller shares the first queue.
        if (instance == null || instance.appContext != appContext) {
            instance = new NetworkVolleyManager(appContext);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
