/*
 * Relays a splash ad's load results and its show, click and dismiss events to the
 * ATSplashAdListener held in G, and hands the adapter the container view it should draw into. The
 * expected order is a(ViewGroup) to store the container, then a(ATBaseAdAdapter) to give that
 * container and an AdapterEventListener to a CustomSplashAdapter. Adapter callbacks then come back
 * through notifyAdShow, a(CustomSplashAdapter) and b. Load success or failure drops the container,
 * and failure, dismiss and e() also drop G, so later events reach no listener.
 */
package com.anythink.splashad.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.AdError;
import com.anythink.core.b.a.f;
import com.anythink.core.b.f_2;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.anythink.splashad.unitgroup.api.CustomSplashEventListener;

/**
 * 将Splash Adapter的事件转发给ATSplashAdListener。
 */
public final class c extends f_2 {
    // 销毁广告对象
    boolean F;

    /**
     * Set by the first dismiss and by e(); while true, b does nothing, so b's onAdDismiss and
     * destory run at most once.
     */
    boolean a_5;

    /**
     * Receives the forwarded events; because every use checks it for null, a cleared listener
     * silently drops an event instead of failing.
     */
    ATSplashAdListener G;

    private ViewGroup container;

    /**
     * Returns at once after e(). Otherwise G is read inside the Runnable, not here, so a listener
     * cleared before the Runnable runs gets no onAdShow.
     */
    private void notifyAdShow(final CustomSplashAdapter customSplashAdapter) {
        if (F) {
            return;
        }

        com.anythink.core.b.g.a.a.a().a(new Runnable() {
            @Override
            public void run() {
                if (G != null) {
                    G.onAdShow(ATAdInfo.fromAdapter(customSplashAdapter));
                }
            }
        });

    }

    /**
     * Handles a click: with a non-null adapter it reports the adapter's tracking info with event
     * code 6 and writes a log entry before G hears of it; a null adapter skips both, but G is
     * still called.
     */
    public final void a(CustomSplashAdapter customSplashAdapter) {
        if (F) {
            return;
        }
        //click track
        if (customSplashAdapter != null) {
            com.anythink.core.b.c.c trackingInfo = customSplashAdapter.getTrackingInfo();
            com.anythink.core.b.f.a.a(b_3).a(6, trackingInfo);
            customSplashAdapter.log(com.anythink.core.b.a.d.e.d, com.anythink.core.b.a.d.e.f, "");
        }
        if (G != null) {
            G.onAdClick(ATAdInfo.fromAdapter(customSplashAdapter));
        }
    }

    /**
     * Handles a dismiss. The listener is told before G is cleared and before destory, so ATAdInfo
     * is built from the adapter while it is still intact.
     */
    public final void b(final CustomSplashAdapter customSplashAdapter) {
        if (F) {
            return;
        }

        if (!a_5) {
            a_5 = true;
            if (customSplashAdapter != null && customSplashAdapter.getTrackingInfo() != null) {
                customSplashAdapter.log(com.anythink.core.b.a.d.e.e, com.anythink.core.b.a.d.e.f, "");
            }
            container = null;
            if (G != null) {
                G.onAdDismiss(ATAdInfo.fromAdapter(customSplashAdapter));
            }
            G = null;
            if (customSplashAdapter != null) {
                customSplashAdapter.destory();
            }
        }
    }


    protected c(Context context) {
        super(context);
    }

    @Override
    protected final void a(ATBaseAdAdapter aTBaseAdAdapter, AdError adError) {
        // After the superclass handles the failure, a splash adapter's impression listener is
        // removed so the failed adapter cannot call back into this object.
        super.a(aTBaseAdAdapter, adError);
        // Clean impression listeners
        if (aTBaseAdAdapter instanceof CustomSplashAdapter) {
            CustomSplashAdapter adapter = (CustomSplashAdapter) aTBaseAdAdapter;
            adapter.cleanImpressionListener();
        }
    }

    // 广告对象加载成功回调
    @Override
    public final void a() {
        // The container is dropped only after the listener is told. By then a(ATBaseAdAdapter) has
        // already handed it to the adapter.
        f.a().a(new Runnable() {
            @Override
            public void run() {
                if (G != null) {
                    G.onAdLoaded();
                }
                container = null;
            }
        });
    }


    // 广告对象加载失败回调
    @Override
    public final void a(final AdError adError) {
        // On failure the container is hidden as well as dropped, and G is cleared after being
        // told, so a late event from the adapter reaches no listener.
        f.a().a(new Runnable() {
            @Override
            public void run() {
                if (G != null) {
                    G.onNoAdError(adError);
                }
                if (container != null) {
                    container.setVisibility(View.INVISIBLE);
                }
                container = null;
                G = null;
            }
        });
    }

    @Override
    public final void b() {
        // NO-OP.
    }

    private void dismissUnchecked(final CustomSplashAdapter customSplashAdapter) {
        if (!a_5) {
            a_5 = true;
            if (customSplashAdapter != null && customSplashAdapter.getTrackingInfo() != null) {
                customSplashAdapter.log(com.anythink.core.b.a.d.e.e, com.anythink.core.b.a.d.e.f, "");
            }
            container = null;
            if (G != null) {
                G.onAdDismiss(ATAdInfo.fromAdapter(customSplashAdapter));
            }
            G = null;
            if (customSplashAdapter != null) {
                customSplashAdapter.destory();
            }
        }
    }

    @Override
    public final void a(ATBaseAdAdapter aTBaseAdAdapter) {
        // The container must have been set through a(ViewGroup) before this call, otherwise the
        // adapter receives null.
        if (aTBaseAdAdapter instanceof CustomSplashAdapter) {
            CustomSplashAdapter splashAdapter = (CustomSplashAdapter) aTBaseAdAdapter;
            //Init custom container view for it
            splashAdapter.initAdContainer(container);
            splashAdapter.initSplashImpressionListener(new AdapterEventListener(splashAdapter));
        }
    }

    /**
     * Tears the object down: F stops show, click and dismiss handling, and a_5 keeps a later
     * dismiss from calling destory; load callbacks still run but find G null.
     */
    @Override
    public final void e() {
        F = true;
        a_5 = true;
        G = null;
        container = null;
    }

    private void setListener(ATSplashAdListener splashAdListener) {
        this.G = splashAdListener;
    }

    /**
     * Replaces any earlier container; it is read only when a(ATBaseAdAdapter) runs, so calling
     * this afterwards does not reach the adapter.
     */
    public final void a(ViewGroup viewGroup) {
        this.container = viewGroup;
    }

    /**
     * Ties one adapter to this object so each callback passes that adapter to the matching
     * handler.
     */
    private final class AdapterEventListener implements CustomSplashEventListener {
        CustomSplashAdapter adapter;

        public AdapterEventListener(CustomSplashAdapter splashAdapter) {
            adapter = splashAdapter;
        }

        @Override
        public void onSplashAdShow() {
            notifyAdShow(adapter);
        }

        @Override
        public void onSplashAdClicked() {
            c.this.a(adapter);
        }

        @Override
        public void onSplashAdDismiss() {
            // G is cleared below even when b returned early because F or a_5 was already set.
            c.this.b(adapter);
            if (adapter != null) {
                // Clear impression listeners
                adapter.cleanImpressionListener();
            }
            // Nullize
            c.this.G = null;
        }
    }
}
