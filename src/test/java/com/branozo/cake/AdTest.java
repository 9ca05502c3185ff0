/*
 * Drives MainWithAd's static ad entry points the way native code would, then checks the return
 * values and the callbacks recorded by NativeCalls; each test starts from Game.reset.
 */
package com.branozo.cake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    @Before
    public void setUp() throws Exception {
        Game.reset();
    }

    /**
     * Idling after each call runs what the call posted to the main looper before the test asserts.
     */
    private static Object ad(String name, Object... args) {
        Object result = Game.call(MainWithAd.class, name, args);
        Game.idle();
        return result;
    }

    @Test
    public void loadReadyShowUsesTheAdUp() {
        Game.startMain();
        ad("initAd", "app", "key");
        ad("loadAd", "p1");
        assertArrayEquals(new Object[]{true, ""}, NativeCalls.last("nativeLoadCallback"));
        assertEquals(true, ad("isReady", "p1"));
        ad("showAd", "p1");
        assertArrayEquals(new Object[]{true, ""}, NativeCalls.last("nativeShowCallback"));

        // Clearing here makes the next nativeLoadCallback come from the reload that showing
        // started, not from the first load.
        NativeCalls.clear();
        assertEquals(false, ad("isReady", "p1"));
        assertArrayEquals(new Object[]{true, ""}, NativeCalls.last("nativeLoadCallback"));
    }

    @Test
    public void showingAnAdNotLoadedFailsAndStartsALoad() {
        Game.startMain();
        ad("initAd", "app", "key");
        ad("showAd", "p2");
        // Showing an unloaded placement answers with the not-loaded message, yet it also starts a
        // load that succeeds.
        assertArrayEquals(new Object[]{false, "广告未加载"}, NativeCalls.last("nativeShowCallback"));
        assertArrayEquals(new Object[]{true, ""}, NativeCalls.last("nativeLoadCallback"));
        assertEquals(true, ad("isReady", "p2"));
    }

    @Test
    public void failedInitLoadsAndShowsNothing() {
        Game.startMain();
        // An empty key makes initialization fail, after which no call reports back.
        ad("initAd", "app", "");
        ad("loadAd", "p1");
        ad("showAd", "p1");
        assertEquals(false, ad("isReady", "p1"));
        assertNull(NativeCalls.last("nativeLoadCallback"));
        assertNull(NativeCalls.last("nativeShowCallback"));
    }

    @Test
    public void callsBeforeMainDoNothing() {
        // Without startMain there is no activity, and neither load nor show reports anything.
        ad("initAd", "app", "key");
        ad("loadAd", "p1");
        ad("showAd", "p1");
        assertEquals(false, ad("isReady", "p1"));
        assertNull(NativeCalls.last("nativeLoadCallback"));
        assertNull(NativeCalls.last("nativeShowCallback"));
    }
}
