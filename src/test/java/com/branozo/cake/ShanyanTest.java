/*
 * Tests ShanyanManager's one-key login with Main started by Game.startMain. It checks login after
 * init, login without init, and the retry timing of a failing init, counted from log lines. It
 * also checks the codes and messages its private listeners pass on to nativeLogin.
 */
package com.branozo.cake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShanyanTest {

    @Before
    public void setUp() throws Exception {
        Game.reset();
        Game.startMain();
    }

    @Test
    public void initThenOneKeyLoginGivesTheToken() {
        // init with an app id, followed by an idle step, comes before openLoginAuth, which then
        // answers success with a non-empty token and code 0.
        Game.call(ShanyanManager.class, "init", "appid");
        Game.idle();
        Game.call(ShanyanManager.class, "openLoginAuth");
        Object[] login = NativeCalls.last("nativeLogin");
        assertEquals(true, login[0]);
        assertFalse(((String) login[1]).isEmpty());
        assertEquals(0, login[2]);
    }

    @Test
    public void loginWithoutInitFailsWithThePhoneInfoCode() {
        Game.call(ShanyanManager.class, "openLoginAuth");
        Object[] login = NativeCalls.last("nativeLogin");
        assertEquals(false, login[0]);
        // Without init the expected code is 30000000 + 1023 = 30001023.
        assertEquals(30000000 + 1023, login[2]);
    }

    /**
     * Counts ShanyanManager log lines starting with "Init error!", one per failed init attempt.
     */
    private static long initErrors() {
        return ShadowLog.getLogsForTag(ShanyanManager.TAG).stream().filter(l -> l.msg.startsWith("Init error!")).count();
    }

    @Test
    public void failedInitRetriesAtZeroFiveAndTenSecondsThenOnceDirectly() {
        // An empty app id fails at once, giving a count of 1. The count is still 1 at 4900 ms and
        // 2 at 5000 ms, and reaches 4 by 15000 ms. A further 60000 ms adds none, so attempts stop
        // there.
        Game.call(ShanyanManager.class, "init", "");
        Game.idle();
        assertEquals(1, initErrors());
        Game.advance(4900);
        assertEquals(1, initErrors());
        Game.advance(100);
        assertEquals(2, initErrors());
        Game.advance(10000);
        assertEquals(4, initErrors());
        Game.advance(60000);
        assertEquals(4, initErrors());
    }

    /**
     * Reads a private listener field of the ShanyanManager singleton by reflection so its callback
     * can be invoked directly.
     */
    private static Object listener(String name) throws Exception {
        Field field = ShanyanManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(ShanyanManager.getInstance());
    }

    @Test
    public void loginListenerRules() throws Exception {
        ((OneKeyLoginListener) listener("_loginListener")).getOneKeyLoginStatus(1000, "{\"token\":\"\"}");
        // Code 1000 with an empty token still reports failure, with the code passed through
        // unchanged as 1000.
        assertEquals(false, NativeCalls.last("nativeLogin")[0]);
        assertEquals(1000, NativeCalls.last("nativeLogin")[2]);

        ((OneKeyLoginListener) listener("_loginListener")).getOneKeyLoginStatus(1011, "{\"message\":\"cancelled\"}");
        // Code 1011 passes the JSON message field through as the text.
        assertArrayEquals(new Object[]{false, "cancelled", 1011}, NativeCalls.last("nativeLogin"));

        ((OpenLoginAuthListener) listener("_loginAuthListener")).getOpenLoginAuthStatus(1023, "no page");
        // The auth-page listener's 1023 arrives as 20001023, with its text unchanged.
        assertArrayEquals(new Object[]{false, "no page", 20001023}, NativeCalls.last("nativeLogin"));
    }
}
