/*
 * Attaches a global-layout listener to the activity's first content child and sets that child's
 * height each time the bottom of the visible window frame moves. The child then ends at the frame
 * or fills the root view. The only state is the last bottom seen, which stops repeat layouts for
 * the same frame.
 */
package com.branozo.cake.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen activity adjustResize does nothing, so the content would stay under the soft
 * keyboard. This resizes the content view to the visible frame whenever the layout changes.
 */
public class AndroidBug5497Workaround {
    private final View _childOfContent;
    private final FrameLayout.LayoutParams _params;
    private int _usableHeightPrevious;

    /**
     * The new object is kept alive only by the listener it registers, so the caller need not hold
     * it. Call it after setContentView: with no content child, nothing is registered.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        _childOfContent = content.getChildAt(0);
        _params = _childOfContent == null ? null : (FrameLayout.LayoutParams) _childOfContent.getLayoutParams();
        if (_childOfContent != null) {
            _childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        _childOfContent.getWindowVisibleDisplayFrame(r);
        // The frame's bottom is used rather than its height, so any area above the frame still
        // counts as usable.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != _usableHeightPrevious) {
            int usableHeightSansKeyboard = _childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root height 2000 and frame bottom 1200 give a difference of 800, which is
            // above 500, so the child gets 1200. A bottom of 1900 gives a difference of 100, which
            // restores the full 2000.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // the keyboard is probably showing
                _params.height = usableHeightSansKeyboard - heightDifference;
            } else {
                _params.height = usableHeightSansKeyboard;
            }
            _childOfContent.requestLayout();
            _usableHeightPrevious = usableHeightNow;
        }
    }
}
