/*
 * Drives SplashActivity through its agreement dialog, the health notice and the delayed start of
 * Main, moving time with Game.advance. It covers agreeing, declining, and leaving or closing
 * during the delays. It also covers the policy links, a ConfigServer value that hides the notice,
 * and Main.openWebView. The first-launch flag in SharedPreferencesUtil decides whether the dialog
 * appears; agreeing makes the next launch skip it, and one test sets the flag directly.
 */
package com.branozo.cake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.branozo.cake.utils.SharedPreferencesUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.servers.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        // Only Game.reset runs here, because some tests set the first-launch flag or a config host
        // before building the splash.
        Game.reset();
    }

    /**
     * Builds and resumes the splash with the given intent and moves 500 ms on, by which point the
     * tests expect the agreement dialog to be showing.
     */
    private SplashActivity launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Game.advance(500);
        return splash;
    }

    /**
     * ShadowDialog keeps the latest dialog even after it is dismissed, so only one that is still
     * showing is returned.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void firstLaunchAgreeShowsNoticeThenMainAndSecondLaunchSkipsDialog() {
        // The "from" extra is expected to be copied onto the intent that starts Main.
        SplashActivity splash = launch(new Intent().putExtra("from", "push"));
        Dialog agreement = shownDialog();
        assertEquals("同意", ((TextView) agreement.findViewById(R.id.agreement_left_btn)).getText().toString());
        // The agreement dialog is not cancelable, so it cannot be dismissed without using a
        // button.
        assertFalse(shadowOf(agreement).isCancelable());

        // Agreeing closes the dialog. At 1000 ms the notice is visible, the splash layout is gone
        // and Main has not started. 2000 ms later, 3000 ms after agreeing, Main starts and the
        // splash finishes.
        click(agreement, R.id.agreement_left_btn);
        assertFalse(agreement.isShowing());
        Game.advance(1000);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.healthy_game_advice_lin).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.id_splash_layout).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        Game.advance(2000);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals("push", main.getStringExtra("from"));
        assertTrue(splash.isFinishing());

        // Resetting ShadowDialog drops the earlier dialog, so shownDialog can only see one from
        // the second launch. That launch shows none and starts Main after 3000 ms.
        ShadowDialog.reset();
        SplashActivity again = launch(new Intent());
        assertNull(shownDialog());
        Game.advance(3000);
        assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void leavingDuringTheDelaysStartsMainOnceAndClosingStartsItNever() {
        // Marks the first launch as done so no agreement dialog appears.
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putFirstFlag(false);
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        Game.advance(1000);
        // Stopping and restarting 1000 ms in must still lead to exactly one start of Main after
        // 5000 ms.
        left.pause().stop().restart().start().resume();
        Game.advance(5000);
        assertEquals(Main.class.getName(), shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        // Finishing and destroying during the delay means Main is never started, even after the
        // delays have passed.
        ActivityController<SplashActivity> closed = Robolectric.buildActivity(SplashActivity.class).setup();
        Game.advance(1000);
        closed.get().finish();
        closed.pause().stop().destroy();
        Game.advance(5000);
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }

    @Test
    public void disagreeShowsTipWhoseButtonsLookAgainOrExit() {
        // Disagreeing opens a tip dialog with the expected title and the policy links hidden. Its
        // left button brings the agreement back. Disagreeing again and pressing the tip's right
        // button finishes the splash, and Main never starts.
        SplashActivity splash = launch(new Intent());
        Dialog agreement = shownDialog();
        click(agreement, R.id.agreement_right_btn);
        Dialog tip = shownDialog();
        assertEquals("温馨提示", ((TextView) tip.findViewById(R.id.agreement_title)).getText().toString());
        assertEquals(View.GONE, tip.findViewById(R.id.agreement_links).getVisibility());

        click(tip, R.id.agreement_left_btn);
        assertTrue(agreement.isShowing());

        click(agreement, R.id.agreement_right_btn);
        click(shownDialog(), R.id.agreement_right_btn);
        assertTrue(splash.isFinishing());
        Game.advance(5000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void policyLinksOpenTheirPages() {
        SplashActivity splash = launch(new Intent());
        Dialog agreement = shownDialog();
        // Each link id pairs with the page at the same index; each click opens that page under the
        // policy base URL, and the agreement stays open afterwards.
        int[] links = {R.id.agreement_user, R.id.agreement_privacy, R.id.agreement_children};
        String[] pages = {"useragreement.html", "privacy.html", "childrenprivacypolicy.html"};
        for (int i = 0; i < links.length; i++) {
            click(agreement, links[i]);
            Intent view = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://oper.cdn.example/package/app/policy/" + pages[i], view.getDataString());
        }
        assertTrue(agreement.isShowing());
    }

    @Test
    public void configGameAdviceZeroSkipsTheNotice() throws Exception {
        // The ConfigServer serves gameadvice 0. The test waits until the private hideHealthFlag
        // turns true before using the dialog. After agreeing, Main starts 1000 ms later while the
        // notice stays hidden.
        ConfigServer config = new ConfigServer("{\"gameadvice\":0}");
        Game.pointHost("config.cdn.example", config.baseUrl());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Field hide = SplashActivity.class.getDeclaredField("hideHealthFlag");
            hide.setAccessible(true);
            Game.await(() -> {
                try {
                    return hide.getBoolean(splash);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            });
            Game.advance(500);
            click(shownDialog(), R.id.agreement_left_btn);
            Game.advance(1000);
            assertEquals(View.GONE, splash.findViewById(R.id.healthy_game_advice_lin).getVisibility());
            assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stopped in finally so that a failing assertion still shuts the server down.
            config.stop();
        }
    }

    @Test
    public void openWebViewShowsTheUrlInApp() {
        // openWebView starts an activity, and CommonWebViewActivity is built from that same
        // intent. The URL must then be loaded in the WebView that is the first child of the
        // content view.
        Main main = Game.startMain();
        Game.call(Main.class, "openWebView", "https://example.org/notice");
        Intent intent = shadowOf(main).getNextStartedActivity();
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/notice", shadowOf(view).getLastLoadedUrl());
    }
}
