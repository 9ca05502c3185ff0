/*
 * Exercises LoginActivity's static signin and signout as the game calls them. signin starts the
 * entry activity through the SDK, the test builds that activity from the recorded Intent, and
 * results arrive through NativeCalls. Tests also feed error codes and request Intents to the entry
 * activity.
 */
package com.branozo.cake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.branozo.cake.cloudgame.yxapi.YXEntryActivity;
import com.branozo.onesdk.PlatformEnum;

import im.yixin.gamesdk.api.BaseYXGameEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Set by each test before signin, which reads started activities from it.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        Game.reset();
    }

    /** signin as the game calls it; returns the Intent with which the Yixin SDK started the entry activity. */
    private Intent signin() {
        Game.call(LoginActivity.class, "signin", "");
        Game.idle();
        // getNextStartedActivity removes the Intent it returns, so a later call sees only newer
        // starts, and null when there are none.
        return shadowOf(main).getNextStartedActivity();
    }

    private YXEntryActivity enter(Intent intent) {
        YXEntryActivity entry = Robolectric.buildActivity(YXEntryActivity.class, intent).setup().get();
        Game.idle();
        return entry;
    }

    @Test
    public void signinLogsInThroughTheEntryActivityAndASecondSigninAnswersAtOnce() {
        main = Game.startMain();
        Intent auth = signin();
        assertEquals(YXEntryActivity.class.getName(), auth.getComponent().getClassName());
        assertTrue(enter(auth).isFinishing());
        Object[] login = NativeCalls.last("nativeLoginComplete");
        assertEquals(true, login[0]);
        assertEquals(PlatformEnum.Netease.getChannel(), login[1]);
        // The login result holds a success flag, the channel, then two strings that must be
        // non-empty.
        assertFalse(((String) login[2]).isEmpty());
        assertFalse(((String) login[3]).isEmpty());

        NativeCalls.clear();
        // The second signin starts nothing and repeats the first login result element for element.
        assertNull(signin());
        assertArrayEquals(login, NativeCalls.last("nativeLoginComplete"));
    }

    @Test
    public void refusedAuthShowsItsToastAndLogsNobodyIn() {
        main = Game.startMain();
        Intent auth = signin();
        // Codes and toasts pair by index; the same Intent is reused, with its error extra
        // overwritten each round.
        int[] codes = {-2, -4, -1};
        String[] toasts = {"用户取消", "用户拒绝", "失败"};
        for (int i = 0; i < codes.length; i++) {
            auth.putExtra(BaseYXGameEntryActivity.EXTRA_ERR_CODE, codes[i]);
            assertTrue(enter(auth).isFinishing());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(NativeCalls.of("nativeLoginComplete").isEmpty());
    }

    @Test
    public void messageRequestRelaunchesTheApp() {
        main = Game.startMain();
        // A request-kind Intent carrying type 3 and "gift" ext info; the entry activity answers by
        // starting SplashActivity.
        Intent request = new Intent(main, YXEntryActivity.class)
                .putExtra(BaseYXGameEntryActivity.EXTRA_KIND, BaseYXGameEntryActivity.KIND_REQ)
                .putExtra(BaseYXGameEntryActivity.EXTRA_TYPE, 3)
                .putExtra(BaseYXGameEntryActivity.EXTRA_EXT_INFO, "gift");
        YXEntryActivity entry = enter(request);
        Intent relaunch = shadowOf(entry).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void signoutTellsTheGameOfThePlatformLogout() {
        main = Game.startMain();
        enter(signin());
        Game.call(LoginActivity.class, "signout");
        Game.idle();
        // Signout reports the action name with an empty argument, and the following signin goes
        // through the entry activity again.
        assertArrayEquals(new Object[]{"onPlatformLogout", ""}, NativeCalls.last("nativeCallAction"));
        assertEquals(YXEntryActivity.class.getName(), signin().getComponent().getClassName());
    }

    @Test
    public void signinWithoutAnActivityFailsAtOnce() {
        // Without startMain there is no activity, so signin answers at once, with no looper idle,
        // reporting a failure on the Null channel with empty strings.
        Game.call(LoginActivity.class, "signin", "");
        assertArrayEquals(new Object[]{false, PlatformEnum.Null.getChannel(), "", ""}, NativeCalls.last("nativeLoginComplete"));
    }
}
