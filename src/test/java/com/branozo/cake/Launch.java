/*
 * Prints a flat view of each screen rather than asserting. It builds the launcher activity, waits,
 * and accepts the agreement dialog if one shows. It then follows the splash's next Intent into
 * Main.
 */
package com.branozo.cake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.servers.ConfigServer;

/**
 * The start: launches the app from the manifest's launcher Intent on Robolectric's phone, with the
 * config server's stand-in, agrees to the agreement and prints what each screen shows until Main
 * runs. Run as: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Game.reset();
        // The ConfigServer answers config requests with {"gameadvice":1}, and pointHost routes the
        // app's fixed config host to it.
        ConfigServer config = new ConfigServer("{\"gameadvice\":1}");
        Game.pointHost("config.cdn.example", config.baseUrl());
        try {
            android.content.Context context = RuntimeEnvironment.getApplication();
            // The launcher Intent comes from the manifest, so the test starts whichever activity
            // the manifest marks as launcher.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            // The sleep gives background threads real time, while advance moves only the main
            // looper's clock.
            Thread.sleep(300);
            Game.advance(500);
            print("launch", splash);

            Dialog agreement = ShadowDialog.getLatestDialog();
            if (agreement != null && agreement.isShowing()) {
                // Clicking the agreement's left button, then advancing, lets what follows the
                // click run before printing.
                agreement.findViewById(R.id.agreement_left_btn).performClick();
                Game.advance(1000);
                print("after agree + 1 s", splash);
            }
            Game.advance(2000);
            // Robolectric records the next activity rather than starting it, so Main is built here
            // from that Intent.
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("splash finishing: " + splash.isFinishing() + ", next: "
                    + (next == null ? "none" : next.getComponent().getClassName()));
            if (next != null) {
                Activity main = Robolectric.buildActivity(Main.class, next).setup().get();
                print("main", main);
            }
        } finally {
            // Stopping in finally frees the server even when a step throws.
            config.stop();
        }
    }

    private static void print(String when, Activity activity) {
        System.out.println("== " + when + ": " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            dump(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void dump(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app's resource package, get an entry name;
        // framework and other ids print without one.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (id != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + view.getClass().getSimpleName() + (id == null ? "" : " #" + id)
                    + (text == null ? "" : " \"" + text + "\""));
        }
        // Children use the same indent, so the output is a flat list in tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent);
            }
        }
    }
}
